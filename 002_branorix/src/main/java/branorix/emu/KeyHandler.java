package branorix.emu;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import branorix.clientapis.emulator.KixEmulator;

///////////////////////////////////////////////////////////////////////
// KeyHandler: Keyboard listener.
///////////////////////////////////////////////////////////////////////

public class KeyHandler extends KeyAdapter {

    /////////////////
    // Constructor //
    /////////////////


    public KeyHandler(KixEmulator emulator) {
	//
	// super
	//
	super();


	//
	// emulator
	//
	this.emulator = emulator;
    }


    ////////////////////////
    // KeyListener Events //
    ////////////////////////


    //
    // keyTyped
    //

    public void keyTyped(KeyEvent event) {
        if (event.isConsumed()) return;

	//
	// Ignore keys when the Emulator is deconfigured.
	//

	if (emulator.isConnected() == false) return;

	//
	// Mark as handled
	//

        event.consume();

	//
	// Handle keyboard event
	//

	switch (emulator.getTerminalMode()) {
        case 0:
        case 2:
	    //
	    // Filter out control characters.
	    //

	    try {
		char c = event.getKeyChar();
		switch (c) {
		case '\u0001':
		case '\u0005':
		case '\b':      // BACKSPACE
		case '\t':      // TAB
		case '\n':      // ENTER
		case '\r':      // ENTER
		case '\u0010':
		case '\u0011':
		case '\u0012':
		case '\u0013':
		case '\u001b':  // ESCAPE
		case '\u007f':  // DEL
		    // Do nothing.
		    break;
		default:
		    emulator.typeChar(event.getKeyChar());                    
		}
	    }
	    catch (IllegalStateException e) {
		// Treat as a beep
		Toolkit.getDefaultToolkit().beep();
	    }
	    break;
        default:
	    char c = event.getKeyChar();
	    if (c == '\n') {
		c = '\r';
	    }
	    emulator.typeCharNVT(c);
            break;
	}
    }


    //
    // keyReleased
    //

    public void keyReleased(KeyEvent event) {
        if (event.isConsumed()) return;

	//
	// Ignore keys when the Emulator is deconfigured.
	//

	if (emulator.isConnected() == false) return;

	//
	// Handle keyboard event
	//

	switch (emulator.getTerminalMode()) {
        case 0:
        case 2:
	    event.consume();
	    break;
	default:
	    break;
	}
    }

    //
    // keyPressed
    //

    public void keyPressed(KeyEvent event) {
        if (event.isConsumed()) return;

	//
	// Ignore keys when the Emulator is deconfigured.
	//

	if (emulator.isConnected() == false) return;

	//
	// Handle keyboard event
	//

	switch (emulator.getTerminalMode()) {
        case 0:
        case 2:
	    event.consume();
	    try {
		boolean handled = false;
		int keycode = event.getKeyCode();

		//
		// ^ key combinations. 
		//

		if ((!handled) &&
			event.isControlDown() && 
			(!event.isAltDown()) && 
			(!event.isShiftDown())) {
		    handled = true;
		    switch (keycode) {
			//
			// Regular keys
			//
		    case KeyEvent.VK_1:
			emulator.pressPF(1);      break;
		    case KeyEvent.VK_2:
			emulator.pressPF(2);      break;
		    case KeyEvent.VK_3:
			emulator.pressPF(3);      break;
		    case KeyEvent.VK_4:
			emulator.pressPF(4);      break;
		    case KeyEvent.VK_5:
			emulator.pressPF(5);      break;
		    case KeyEvent.VK_6:
			emulator.pressPF(6);      break;
		    case KeyEvent.VK_7:
			emulator.pressPF(7);      break;
		    case KeyEvent.VK_8:
			emulator.pressPF(8);      break;
		    case KeyEvent.VK_9:
			emulator.pressPF(9);      break;
		    case KeyEvent.VK_0:
			emulator.pressPF(10);     break;
		    case OEM_MINUS:
		    case KeyEvent.VK_SUBTRACT:
			emulator.pressPF(11);     break;
		    case OEM_PLUS:
		    case KeyEvent.VK_EQUALS:
			emulator.pressPF(12);     break;

			//
			// Function Keys
			//
		    case KeyEvent.VK_F1:
			emulator.pressPA(1);             break;
		    case KeyEvent.VK_F2:
			emulator.pressPA(2);             break;
		    case KeyEvent.VK_F3:
			emulator.pressPA(3);             break;

			//
			// Special keys
			//
		    case KeyEvent.VK_ENTER:
			emulator.newline();                      break;
		    case KeyEvent.VK_H:
			emulator.home();                      break;                        
		    case KeyEvent.VK_END:
			break;

			//
			// ^ Alphabetical keys
			//
		    case KeyEvent.VK_A:
			emulator.pressATTN();                      break;
		    case KeyEvent.VK_I:
			emulator.setInserting(!emulator.isInserting());  break;
		    case KeyEvent.VK_S:
			if (emulator.isSysreqAllowed()) {
			    emulator.pressSysreq();                  break;
			}
			break;
		    default:
			handled = false;
			break;
		    }
		}

		//
		// Alt-[Key] combos
		//

		if ((!handled) &&
			(!event.isControlDown()) && 
			event.isAltDown() &&             
			(!event.isShiftDown())) {
		    handled = true;
		    switch (keycode) {
			//
			// Controls
			//
		    case KeyEvent.VK_END:
			emulator.eraseInput();                   break;
		    default:
			handled = false;
			break;
		    }
		}

		//
		// Shift-[Key] combos
		//

		if ((!handled) &&
			(!event.isControlDown()) && 
			(!event.isAltDown()) && 
			event.isShiftDown()) {
		    handled = true;
		    switch (keycode) {
			//
			// Function keys
			//
		    case KeyEvent.VK_F1:
			emulator.pressPF(13);     break;
		    case KeyEvent.VK_F2:
			emulator.pressPF(14);     break;
		    case KeyEvent.VK_F3:
			emulator.pressPF(15);     break;
		    case KeyEvent.VK_F4:
			emulator.pressPF(16);     break;
		    case KeyEvent.VK_F5:
			emulator.pressPF(17);     break;
		    case KeyEvent.VK_F6:
			emulator.pressPF(18);     break;
		    case KeyEvent.VK_F7: 
			emulator.pressPF(19);     break;
		    case KeyEvent.VK_F8:
			emulator.pressPF(20);     break;
		    case KeyEvent.VK_F9:
			emulator.pressPF(21);     break;
		    case KeyEvent.VK_F10:
			emulator.pressPF(22);     break;
		    case KeyEvent.VK_F11:
			emulator.pressPF(23);     break;
		    case KeyEvent.VK_F12:
			emulator.pressPF(24);     break;
			//
			// Controls
			//
		    case KeyEvent.VK_TAB:
			emulator.backtab();                      break;
		    case KeyEvent.VK_BACK_SPACE:
			emulator.backspace();                       break;
		    default:
			handled = false;
			break;
		    }
		}

		//
		// Regular keys
		//

		if ((!handled) &&
			(!event.isControlDown()) && 
			(!event.isAltDown()) && 
			(!event.isShiftDown())) {
		    handled = true;
		    switch (keycode) {
			//
			// Function keys
			//
		    case KeyEvent.VK_F1:          
			emulator.pressPF(1);       break;
		    case KeyEvent.VK_F2:
			emulator.pressPF(2);       break;
		    case KeyEvent.VK_F3:
			emulator.pressPF(3);       break;
		    case KeyEvent.VK_F4:
			emulator.pressPF(4);       break;
		    case KeyEvent.VK_F5:
			emulator.pressPF(5);       break;
		    case KeyEvent.VK_F6:
			emulator.pressPF(6);       break;
		    case KeyEvent.VK_F7: 
			emulator.pressPF(7);       break;
		    case KeyEvent.VK_F8:
			emulator.pressPF(8);       break;
		    case KeyEvent.VK_F9:
			emulator.pressPF(9);       break;
		    case KeyEvent.VK_F10:
			emulator.pressPF(10);      break;
		    case KeyEvent.VK_F11:
			emulator.pressPF(11);      break;
		    case KeyEvent.VK_F12:
			emulator.pressPF(12);      break;

			//
			// Special Keys
			//
		    case KeyEvent.VK_ENTER:
			emulator.pressEnter();                   break;
		    case KeyEvent.VK_HOME:
			emulator.home();                   break;
		    case KeyEvent.VK_PAUSE:
			emulator.pressClear();                    break;
		    case KeyEvent.VK_END:
			emulator.eraseEndOfField();                    break;
		    case KeyEvent.VK_SCROLL_LOCK:
			emulator.pressReset();                  break;
		    case KeyEvent.VK_DELETE:
			emulator.delete();                  break;
		    case KeyEvent.VK_LEFT:
			emulator.cursorLeft();                     break;
		    case KeyEvent.VK_RIGHT:
			emulator.cursorRight();                   break;
		    case KeyEvent.VK_UP:
			emulator.cursorUp();                       break;
		    case KeyEvent.VK_DOWN:
			emulator.cursorDown();                     break;
		    case KeyEvent.VK_BACK_SPACE:
			emulator.backspace();                break;
		    case KeyEvent.VK_TAB:
			emulator.tab();                       break;
		    case KeyEvent.VK_INSERT:
			emulator.setInserting(!emulator.isInserting());   break;

			//
			// Deal with modifier keys
			//
		    case KeyEvent.VK_CONTROL: break;
		    case KeyEvent.VK_ALT:     break;
		    case KeyEvent.VK_SHIFT:   break;

		    default:
			handled = false;
			break;
		    }
		}
	    }
	    catch (IllegalStateException e) {
		// Treat as a beep
		Toolkit.getDefaultToolkit().beep();
	    }
	    break;
	default:
	    break;
	}
    }

    ////////////////
    // Data Fields 
    ////////////////

    //
    // Ordinary data fields
    //

    private KixEmulator emulator;

    //
    // Constants
    //

    private static final int OEM_MINUS = 0xbd;
    private static final int OEM_PLUS  = 0xbb;
}
