/*
 * Translates AWT keyboard events into calls on a KixEmulator while it is connected. In terminal
 * modes 0 and 2, three handlers split the work. keyPressed maps editing, cursor, PF, PA and other
 * function keys by key code and modifier set. keyTyped passes printable characters to typeChar,
 * and keyReleased only consumes the event. In every other mode only keyTyped acts, sending each
 * character through typeCharNVT. Each handler first skips events already consumed or arriving
 * while disconnected. An IllegalStateException from the emulator in mode 0 or 2 is reported
 * through handler._142() instead of escaping to the event thread.
 */
package branorix.clientapis.emulator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EmulatorKeyListener extends KeyAdapter {
    /**
     * Target of every key action; set once by the constructor.
     */
    private KixEmulator emulator;
    /**
     * Told through _142() when an emulator call made for mode 0 or 2 throws IllegalStateException.
     */
    private _We20 handler;
    // raw key codes some platforms report for the minus and equals keys
    private static final int WIN_KEY_MINUS = 189,
                             WIN_KEY_PLUS = 187;

    public EmulatorKeyListener(KixEmulator emulator, _We20 handler) {
        this.emulator = emulator;
        this.handler = handler;
    }

    /**
     * A Ctrl+letter press also delivers a typed event whose char is a control code, e.g. Ctrl+R
     * types '\022'. keyPressed has already acted on that press, so those codes are dropped here to
     * avoid a second action.
     */
    public void keyTyped(KeyEvent ev) {
        if (ev.isConsumed())
            return;
        if (!emulator.isConnected())
            return;

        // Consumed before the mode switch, so the event is claimed in every mode, the typeCharNVT
        // path included.
        ev.consume();
        switch (emulator.getTerminalMode()) {
        case 0:
        case 2:
            try {
                switch (ev.getKeyChar()) {
                // control characters are handled in keyPressed
                case '\b':
                case '\n':
                case '\t':
                case '\033':
                case '\001':
                case '\005':
                case '\006':
                case '\r':
                case '\020':
                case '\021':
                case '\022':
                case '\023':
                case '\177':
                    // Leads to the return below without touching the emulator.
                    break;

                default:
                    // Every other char goes to typeChar; if that throws IllegalStateException, the
                    // handler is told instead.
                    emulator.typeChar(ev.getKeyChar());
                    return;
                }
            } catch (IllegalStateException e) {
                handler._142();
            }
            return;

        default: // NVT mode
            char c = ev.getKeyChar();
            // Enter arrives as '\n' here and is sent as '\r'; every other char, control codes
            // included, passes through unchanged.
            if (c == '\n')
                c = '\r';
            emulator.typeCharNVT(c);
        }
        return;
    }

    /**
     * Swallows releases in modes 0 and 2 so no later listener reacts to them; other modes leave
     * the event untouched.
     */
    public void keyReleased(KeyEvent ev) {
        if (ev.isConsumed())
            return;
        if (!emulator.isConnected())
            return;
        switch (emulator.getTerminalMode()) {
        case 0:
        case 2:
            ev.consume();
            return;

        default:
            return;
        }
    }

    /**
     * Dispatches by key code within exactly one of four modifier sets: none, Shift only, Ctrl only
     * or Alt only. Any other combination, such as Ctrl+Shift, and any unlisted code do nothing,
     * yet the event has already been consumed.
     */
    public void keyPressed(KeyEvent ev) {
        if (ev.isConsumed())
            return;
        if (!emulator.isConnected())
            return;
        switch (emulator.getTerminalMode()) {
        case 0:
        case 2:
            ev.consume();
            try {
                // Codes are AWT virtual key constants, e.g. 112 to 123 are F1 to F12 and 37 to 40
                // the arrow keys.
                int code = ev.getKeyCode();
                if (!ev.isControlDown() && !ev.isAltDown() && !ev.isShiftDown()) {
                    switch (code) {
                    case 8: // '\b'
                        emulator.backspace();
                        return;

                    case 9: // '\t'
                        emulator.tab();
                        return;

                    case 10: // '\n'
                        emulator.pressEnter();
                        return;

                    // Escape acts as the clear key.
                    case 27: // '\033'
                        emulator.pressClear();
                        return;

                    case 127:
                        emulator.delete();
                        return;

                    case 36: // Home
                        emulator.home();
                        return;

                    case 38: // Up
                        emulator.cursorUp();
                        return;

                    case 40: // Down
                        emulator.cursorDown();
                        return;

                    case 37: // Left
                        emulator.cursorLeft();
                        return;

                    case 39: // Right
                        emulator.cursorRight();
                        return;

                    // 155 is the Insert key; each press flips insert mode.
                    case 155:
                        emulator.setInserting(!emulator.isInserting());
                        return;

                    // Plain F1 to F12 give PF1 to PF12.
                    case 112:
                        emulator.pressPF(1);
                        return;

                    case 113:
                        emulator.pressPF(2);
                        return;

                    case 114:
                        emulator.pressPF(3);
                        return;

                    case 115:
                        emulator.pressPF(4);
                        return;

                    case 116:
                        emulator.pressPF(5);
                        return;

                    case 117:
                        emulator.pressPF(6);
                        return;

                    case 118:
                        emulator.pressPF(7);
                        return;

                    case 119:
                        emulator.pressPF(8);
                        return;

                    case 120:
                        emulator.pressPF(9);
                        return;

                    case 121:
                        emulator.pressPF(10);
                        return;

                    case 122:
                        emulator.pressPF(11);
                        return;

                    case 123:
                        emulator.pressPF(12);
                        return;
                    }
                } else if (!ev.isControlDown() && !ev.isAltDown() && ev.isShiftDown()) {
                    switch (code) {
                    // Shift+Backspace behaves like plain Backspace, while Shift+Tab moves
                    // backwards.
                    case 8: // '\b'
                        emulator.backspace();
                        return;

                    case 9: // '\t'
                        emulator.backtab();
                        return;

                    // Shifted function keys add 12: Shift+F5, code 116, gives PF17.
                    case 112:
                        emulator.pressPF(13);
                        return;

                    case 113:
                        emulator.pressPF(14);
                        return;

                    case 114:
                        emulator.pressPF(15);
                        return;

                    case 115:
                        emulator.pressPF(16);
                        return;

                    case 116:
                        emulator.pressPF(17);
                        return;

                    case 117:
                        emulator.pressPF(18);
                        return;

                    case 118:
                        emulator.pressPF(19);
                        return;

                    case 119:
                        emulator.pressPF(20);
                        return;

                    case 120:
                        emulator.pressPF(21);
                        return;

                    case 121:
                        emulator.pressPF(22);
                        return;

                    case 122:
                        emulator.pressPF(23);
                        return;

                    case 123:
                        emulator.pressPF(24);
                        return;
                    }
                } else if (ev.isControlDown() && !ev.isAltDown() && !ev.isShiftDown()) {
                    switch (code) {
                    // Ctrl+Enter issues newline rather than the enter action.
                    case 10: // '\n'
                        emulator.newline();
                        return;

                    // Ctrl+End and Ctrl+E both erase to the end of the field.
                    case 35: // End
                        emulator.eraseEndOfField();
                        return;

                    case 69: // 'E'
                        emulator.eraseEndOfField();
                        return;

                    case 72: // 'H'
                        emulator.home();
                        return;

                    case 65: // 'A'
                        emulator.pressATTN();
                        return;

                    // The digit row reaches PF1 to PF10 without function keys: Ctrl+1 is PF1 and
                    // Ctrl+0, code 48, is PF10.
                    case 48: // '0'
                        emulator.pressPF(10);
                        return;

                    // Ctrl+F1 to Ctrl+F3 send PA1 to PA3.
                    case 112:
                        emulator.pressPA(1);
                        return;

                    case 113:
                        emulator.pressPA(2);
                        return;

                    case 114:
                        emulator.pressPA(3);
                        return;

                    case 49: // '1'
                        emulator.pressPF(1);
                        return;

                    case 50: // '2'
                        emulator.pressPF(2);
                        return;

                    case 51: // '3'
                        emulator.pressPF(3);
                        return;

                    case 52: // '4'
                        emulator.pressPF(4);
                        return;

                    case 53: // '5'
                        emulator.pressPF(5);
                        return;

                    case 54: // '6'
                        emulator.pressPF(6);
                        return;

                    case 55: // '7'
                        emulator.pressPF(7);
                        return;

                    case 56: // '8'
                        emulator.pressPF(8);
                        return;

                    case 57: // '9'
                        emulator.pressPF(9);
                        return;

                    case 82: // 'R'
                        emulator.pressReset();
                        return;

                    case 83: // 'S'
                        // Ctrl+S does nothing unless the emulator allows sysreq.
                        if (emulator.isSysreqAllowed())
                            emulator.pressSysreq();
                        return;

                    case 70: // 'F'
                        emulator.pressCursorSelect();
                        return;

                    // 109 is the keypad minus. With the platform code this makes Ctrl+minus PF11,
                    // and Ctrl+= below PF12, so the digit row continues to PF12 after Ctrl+0.
                    case 109:
                    case WIN_KEY_MINUS:
                        emulator.pressPF(11);
                        return;

                    case 61: // '='
                    case WIN_KEY_PLUS:
                        emulator.pressPF(12);
                        return;

                    case 73: // 'I'
                        emulator.setInserting(!emulator.isInserting());
                        return;
                    }
                } else if (!ev.isControlDown() && ev.isAltDown() && !ev.isShiftDown())
                    switch (code) {
                    // Alt+End calls eraseInput, distinct from the eraseEndOfField that Ctrl+End
                    // triggers.
                    case 35: // End
                        emulator.eraseInput();
                        return;
                    }
            } catch (IllegalStateException e) {
                // Covers every emulator call above; the event is already consumed, so the failure
                // only reaches handler._142().
                handler._142();
            }
            return;

        default:
            return;
        }
    }
}
