package branorix.emu;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import branorix.clientapis.emulator._Pt21;

///////////////////////////////////////////////////////////////////////
// KeyHandler: Keyboard listener.
///////////////////////////////////////////////////////////////////////

public class KeyHandler extends KeyAdapter {

    /////////////////
    // Constructor //
    /////////////////


    public KeyHandler(_Pt21 emulator) {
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

	if (emulator._217() == false) return;

	//
	// Mark as handled
	//

        event.consume();

	//
	// Handle keyboard event
	//

	switch (emulator._301()) {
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
		    emulator._234(event.getKeyChar());                    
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
	    emulator._292(c);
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

	if (emulator._217() == false) return;

	//
	// Handle keyboard event
	//

	switch (emulator._301()) {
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

	if (emulator._217() == false) return;

	//
	// Handle keyboard event
	//

	switch (emulator._301()) {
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
			emulator._220(1);      break;
		    case KeyEvent.VK_2:
			emulator._220(2);      break;
		    case KeyEvent.VK_3:
			emulator._220(3);      break;
		    case KeyEvent.VK_4:
			emulator._220(4);      break;
		    case KeyEvent.VK_5:
			emulator._220(5);      break;
		    case KeyEvent.VK_6:
			emulator._220(6);      break;
		    case KeyEvent.VK_7:
			emulator._220(7);      break;
		    case KeyEvent.VK_8:
			emulator._220(8);      break;
		    case KeyEvent.VK_9:
			emulator._220(9);      break;
		    case KeyEvent.VK_0:
			emulator._220(10);     break;
		    case OEM_MINUS:
		    case KeyEvent.VK_SUBTRACT:
			emulator._220(11);     break;
		    case OEM_PLUS:
		    case KeyEvent.VK_EQUALS:
			emulator._220(12);     break;

			//
			// Function Keys
			//
		    case KeyEvent.VK_F1:
			emulator._223(1);             break;
		    case KeyEvent.VK_F2:
			emulator._223(2);             break;
		    case KeyEvent.VK_F3:
			emulator._223(3);             break;

			//
			// Special keys
			//
		    case KeyEvent.VK_ENTER:
			emulator._147();                      break;
		    case KeyEvent.VK_H:
			emulator._278();                      break;                        
		    case KeyEvent.VK_END:
			break;

			//
			// ^ Alphabetical keys
			//
		    case KeyEvent.VK_A:
			emulator._129();                      break;
		    case KeyEvent.VK_I:
			emulator._260(!emulator._281());  break;
		    case KeyEvent.VK_S:
			if (emulator._124()) {
			    emulator._176();                  break;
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
			emulator._202();                   break;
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
			emulator._220(13);     break;
		    case KeyEvent.VK_F2:
			emulator._220(14);     break;
		    case KeyEvent.VK_F3:
			emulator._220(15);     break;
		    case KeyEvent.VK_F4:
			emulator._220(16);     break;
		    case KeyEvent.VK_F5:
			emulator._220(17);     break;
		    case KeyEvent.VK_F6:
			emulator._220(18);     break;
		    case KeyEvent.VK_F7: 
			emulator._220(19);     break;
		    case KeyEvent.VK_F8:
			emulator._220(20);     break;
		    case KeyEvent.VK_F9:
			emulator._220(21);     break;
		    case KeyEvent.VK_F10:
			emulator._220(22);     break;
		    case KeyEvent.VK_F11:
			emulator._220(23);     break;
		    case KeyEvent.VK_F12:
			emulator._220(24);     break;
			//
			// Controls
			//
		    case KeyEvent.VK_TAB:
			emulator._141();                      break;
		    case KeyEvent.VK_BACK_SPACE:
			emulator._231();                       break;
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
			emulator._220(1);       break;
		    case KeyEvent.VK_F2:
			emulator._220(2);       break;
		    case KeyEvent.VK_F3:
			emulator._220(3);       break;
		    case KeyEvent.VK_F4:
			emulator._220(4);       break;
		    case KeyEvent.VK_F5:
			emulator._220(5);       break;
		    case KeyEvent.VK_F6:
			emulator._220(6);       break;
		    case KeyEvent.VK_F7: 
			emulator._220(7);       break;
		    case KeyEvent.VK_F8:
			emulator._220(8);       break;
		    case KeyEvent.VK_F9:
			emulator._220(9);       break;
		    case KeyEvent.VK_F10:
			emulator._220(10);      break;
		    case KeyEvent.VK_F11:
			emulator._220(11);      break;
		    case KeyEvent.VK_F12:
			emulator._220(12);      break;

			//
			// Special Keys
			//
		    case KeyEvent.VK_ENTER:
			emulator._238();                   break;
		    case KeyEvent.VK_HOME:
			emulator._278();                   break;
		    case KeyEvent.VK_PAUSE:
			emulator._151();                    break;
		    case KeyEvent.VK_END:
			emulator._232();                    break;
		    case KeyEvent.VK_SCROLL_LOCK:
			emulator._160();                  break;
		    case KeyEvent.VK_DELETE:
			emulator._180();                  break;
		    case KeyEvent.VK_LEFT:
			emulator._235();                     break;
		    case KeyEvent.VK_RIGHT:
			emulator._157();                   break;
		    case KeyEvent.VK_UP:
			emulator._198();                       break;
		    case KeyEvent.VK_DOWN:
			emulator._132();                     break;
		    case KeyEvent.VK_BACK_SPACE:
			emulator._231();                break;
		    case KeyEvent.VK_TAB:
			emulator._298();                       break;
		    case KeyEvent.VK_INSERT:
			emulator._260(!emulator._281());   break;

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

    private _Pt21 emulator;

    //
    // Constants
    //

    private static final int OEM_MINUS = 0xbd;
    private static final int OEM_PLUS  = 0xbb;
}
