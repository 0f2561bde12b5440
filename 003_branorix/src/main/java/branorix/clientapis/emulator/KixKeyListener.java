package branorix.clientapis.emulator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener implementation for the Kix Java emulator.
 * 
 * This class processes keyboard events.
 *
 */
class KixKeyListener extends KeyAdapter {

	private _Na78 screen;
	private KeyErrorListener  errorListener;
	
	private static final int KEY_MINUS = 189;
	private static final int KEY_EQUALS = 187;

	/**
	 * Constructs key listener.
	 */
	public KixKeyListener(_Na78 newScreen,
																					KeyErrorListener newErrorListener)
	{
		screen = newScreen;
		errorListener = newErrorListener;
	}

	/**
	 * Handle key release event from the event queue.
	 *
	 * @param e 			the key event to process
	 */
	public void keyReleased(KeyEvent e) {
        if (e.isConsumed()) return;
        if (!screen._446()) return;
        switch(screen._530()) {
        case 0:
        case 2:
            e.consume();
            break;
        }
	}

	/* (non-javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
	public void keyTyped(KeyEvent e) {
        if (e.isConsumed()) return;
        if (!screen._446()) return;
        e.consume();
        switch (screen._530()) {
        case 0:
        case 2:
            try {
                char c = e.getKeyChar();
                switch(c) {
                // control characters are not typed into the screen
                case '\u0001':
                case '\u0005':
                case '\u0006':
                case KeyEvent.VK_ENTER:
                case '\r':
                case '\u0010':
                case KeyEvent.VK_TAB:
                case KeyEvent.VK_BACK_SPACE:
                case KeyEvent.VK_ESCAPE:
                case KeyEvent.VK_CONTROL:
                case KeyEvent.VK_ALT:
                case KeyEvent.VK_PAUSE:
                case KeyEvent.VK_DELETE:
                    break;
                default:
                    screen._463(e.getKeyChar());
                    return;
                }
            }catch(IllegalStateException ise) {
                errorListener.onIllegalState();
            }
            break;
        default: {
                char c = e.getKeyChar();
                if (c == '\n') c = '\r';
                screen._521(c);
            }
            return;
        }
    }

	/**
	 * Handle key pressed event from the event queue.
	 *
	 * @param e 		the key event to process
	 */
	public void keyPressed(KeyEvent e) {
        
        if (e.isConsumed()) return;
        if (!screen._446()) return;
        
        switch (screen._530()) {
        case 0:
        case 2:
            e.consume();
            break;
        default:
            return;
        }

        try {
            int code = e.getKeyCode();
            if (!(e.isControlDown()
                    || e.isAltDown()
                    || e.isShiftDown())) {
                // no modifier keys depressed
                switch (code) {
                case KeyEvent.VK_TAB:
                    screen._527();
                    return;
                case KeyEvent.VK_BACK_SPACE:
                    screen._460();
                    return;
                case KeyEvent.VK_ENTER:
                    screen._467();
                    return;

                case KeyEvent.VK_ESCAPE:
                    screen._380();
                    return;

                case KeyEvent.VK_HOME:
                    screen._507();
                    return;

                case KeyEvent.VK_LEFT:
                    screen._464();
                    return;

                case KeyEvent.VK_RIGHT:
                    screen._386();
                    return;

                case KeyEvent.VK_UP:
                    screen._427();
                    return;

                case KeyEvent.VK_DOWN:
                    screen._361();
                    return;

                case KeyEvent.VK_F1:
                    screen._449(1);
                    return;

                case KeyEvent.VK_F2:
                    screen._449(2);
                    return;

                case KeyEvent.VK_F3:
                    screen._449(3);
                    return;

                case KeyEvent.VK_F4:
                    screen._449(4);
                    return;

                case KeyEvent.VK_F5:
                    screen._449(5);
                    return;

                case KeyEvent.VK_F6:
                    screen._449(6);
                    return;

                case KeyEvent.VK_F7:
                    screen._449(7);
                    return;

                case KeyEvent.VK_F8:
                    screen._449(8);
                    return;

                case KeyEvent.VK_F9:
                    screen._449(9);
                    return;

                case KeyEvent.VK_F10:
                    screen._449(10);
                    return;

                case KeyEvent.VK_F11:
                    screen._449(11);
                    return;

                case KeyEvent.VK_F12:
                    screen._449(12);
                    return;

                case KeyEvent.VK_INSERT:
                    screen._489(!screen._510());
                    return;

                case KeyEvent.VK_DELETE:
                    screen._409();
                    return;

                default: // regular characters
                }
            } else if (!(e.isControlDown()
                            || e.isAltDown())
                    && e.isShiftDown()) {
                // shift key modifier
                switch (code) {

                case KeyEvent.VK_TAB:
                    screen._370();
                    return;

                case KeyEvent.VK_BACK_SPACE:
                    screen._460();
                    return;

                case KeyEvent.VK_F1:
                    screen._449(13);
                    return;

                case KeyEvent.VK_F2:
                    screen._449(14);
                    return;

                case KeyEvent.VK_F3:
                    screen._449(15);
                    return;

                case KeyEvent.VK_F4:
                    screen._449(16);
                    return;

                case KeyEvent.VK_F5:
                    screen._449(17);
                    return;

                case KeyEvent.VK_F6:
                    screen._449(18);
                    return;

                case KeyEvent.VK_F7:
                    screen._449(19);
                    return;

                case KeyEvent.VK_F8:
                    screen._449(20);
                    return;

                case KeyEvent.VK_F9:
                    screen._449(21);
                    return;

                case KeyEvent.VK_F10:
                    screen._449(22);
                    return;

                case KeyEvent.VK_F11:
                    screen._449(23);
                    return;

                case KeyEvent.VK_F12:
                    screen._449(24);
                    return;

                default: // regular characters
                }
            } else if (e.isControlDown()
                    && !(e.isAltDown()
                            || e.isShiftDown())) {
                // control key modifier
                switch (code) {
                case KeyEvent.VK_ENTER:
                    screen._376();
                    return;
                case KeyEvent.VK_A:
                    screen._358();
                    return;
                case KeyEvent.VK_S:
                    if (screen._353()) {
                        screen._405();
                    }

                    return;

                case KeyEvent.VK_E:
                    // fallthrough
                case KeyEvent.VK_END:
                    screen._461();
                    return;

				case KeyEvent.VK_F: // FIND key
                    screen._493();
					return;

                case KeyEvent.VK_H:
                    screen._507();
                    return;
                
                case KeyEvent.VK_I:
                    screen._489(!screen._510());
					return;

                case KeyEvent.VK_1:
                    screen._449(1);
                    return;

                case KeyEvent.VK_2:
                    screen._449(2);
                    return;

                case KeyEvent.VK_3:
                    screen._449(3);
                    return;

                case KeyEvent.VK_4:
                    screen._449(4);
                    return;

                case KeyEvent.VK_5:
                    screen._449(5);
                    return;

                case KeyEvent.VK_6:
                    screen._449(6);
                    return;

                case KeyEvent.VK_7:
                    screen._449(7);
                    return;

                case KeyEvent.VK_8:
                    screen._449(8);
                    return;

                case KeyEvent.VK_9:
                    screen._449(9);
                    return;

                case KeyEvent.VK_0:
                    screen._449(10);
                    return;

                case KeyEvent.VK_EQUALS:
                case KEY_EQUALS:
                    // raw key code some toolkits report for '='
                    screen._449(12);
                    return;

                case KeyEvent.VK_SUBTRACT:
                case KEY_MINUS:
                    // raw key code some toolkits report for '-'
                    screen._449(11);
                    return;

                case KeyEvent.VK_R:
                    screen._389();
                    return;

                case KeyEvent.VK_F1:
                    screen._452(1);
                    return;

                case KeyEvent.VK_F2:
                    screen._452(2);
                    return;

                case KeyEvent.VK_F3:
                    screen._452(3);
                    return;

                default: // regular characters
                }
            } else if (!e.isControlDown()
                    && e.isAltDown()
                    && !e.isShiftDown()) {
                // alt key modifier
                switch (code) {
                case KeyEvent.VK_END:
                    screen._431();
                    return;

                default: // regular characters
                }
            }
        } catch (IllegalStateException ise) {
            errorListener.onIllegalState();
        }
    }
}
