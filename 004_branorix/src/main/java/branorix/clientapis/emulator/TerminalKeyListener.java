package branorix.clientapis.emulator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This class receives alphanumeric keyboard events from the AWT system
 * and translates them to 3270 input.
 *
 */
class TerminalKeyListener extends KeyAdapter {
	private KixEmulator emulator;			// Emulator to send keys to.
	private KeyboardLockListener lockListener;	// Who to notify when an action cannot be completed
												// because the keyboard is locked.

	// Raw key codes of the minus and equals keys, handled besides the AWT constants.
	private static final int MINUS_KEY_CODE = 0xbd;
	private static final int EQUALS_KEY_CODE = 0xbb;

	/**
	 * Creates a new alphanumeric keyboard listener.
	 */
	public TerminalKeyListener(KixEmulator emulator, KeyboardLockListener lockListener) {
		super();
		this.emulator = emulator;
		this.lockListener = lockListener;
	}

	//-------------------------------------------------

	/**
	 * Invoked when a key has been typed.
	 * This event occurs when a key press is followed by a key release.
	 */
	public void keyTyped(KeyEvent e) {
		if(e.isConsumed()) {
			return;
		}

		if( !emulator.isConnected() ) {
			return;
		}

		e.consume();

		switch(emulator.getTerminalMode()) {
			case 0:
			case 2:
				try {
					switch(e.getKeyChar()) {
						// Handle all keys that AWT defines as control and other unprintables:
						// ^A, ^E, ^F, ^H, ^I, ^J, ^M, ^P, ^Q, ^R, ^S, ^[, Delete.
						// All others output charcter data.
						case '\u0001':
						case '\u0005':
						case '\u0006':
						case '\b':
						case '\t':
						case '\n':
						case '\r':
						case '\u0010':
						case '\u0011':
						case '\u0012':
						case '\u0013':
						case '\u001b':
						case '\u007f':	break;
						default:  emulator.typeChar(e.getKeyChar());
								  break;
						}
					}
					catch(IllegalStateException ex) {		// Input was refused by the emulator
						lockListener.keyboardLocked();
					}

				break;
			default:		// Type into NVT
						char ch = e.getKeyChar();
						if(ch == '\n') {
							ch = '\r';
						}
						emulator.typeCharNVT(ch);
						break;
			}

	}

	/**
	 * Invoked when a key has been released.
	 */
	public void keyReleased(KeyEvent e) {
		if(e.isConsumed()) {
			return;
		}

		if( !emulator.isConnected() ) {
			return;
		}

		switch(emulator.getTerminalMode()) {
			case 0:
			case 2:
				e.consume();
				break;
			default:
							break;
		}
	}

	/**
	 * Invoked when a key has been pressed.
	 */
	public void keyPressed(KeyEvent e) {
		// To handle special key combinations
		if(e.isConsumed()) {
			return;
		}

		if( !emulator.isConnected() ) {
			return;
		}

		switch(emulator.getTerminalMode()) {
			case 0:
			case 2:
				e.consume();
				try {
					int keycode = e.getKeyCode();
					if(!e.isControlDown() && !e.isAltDown() && !e.isShiftDown()) {							// Unmodified
						switch(keycode) {
							case KeyEvent.VK_ENTER:			emulator.pressEnter();
															break;
							case KeyEvent.VK_BACK_SPACE:	emulator.backspace();
															break;
							case KeyEvent.VK_DELETE:		emulator.delete();
															break;
							case KeyEvent.VK_TAB:			emulator.tab();
															break;
							case KeyEvent.VK_HOME:			emulator.home();
															break;
							case KeyEvent.VK_INSERT:		// Toggles insert/replace mode
															emulator.setInserting(!emulator.isInserting());
															break;
							case KeyEvent.VK_DOWN: 			emulator.cursorDown();
															break;
							case KeyEvent.VK_RIGHT:			emulator.cursorRight();
															break;
							case KeyEvent.VK_LEFT:			emulator.cursorLeft();
															break;
							case KeyEvent.VK_UP:			emulator.cursorUp();
															break;

							case KeyEvent.VK_ESCAPE: 		emulator.pressClear();
															break;
							case KeyEvent.VK_F1:			emulator.pressPF(1);
															break;
							case KeyEvent.VK_F2:			emulator.pressPF(2);
															break;
							case KeyEvent.VK_F3:			emulator.pressPF(3);
															break;
							case KeyEvent.VK_F4:			emulator.pressPF(4);
															break;
							case KeyEvent.VK_F5:			emulator.pressPF(5);
															break;
							case KeyEvent.VK_F6:			emulator.pressPF(6);
															break;
							case KeyEvent.VK_F7:			emulator.pressPF(7);
															break;
							case KeyEvent.VK_F8:			emulator.pressPF(8);
															break;
							case KeyEvent.VK_F9:			emulator.pressPF(9);
															break;
							case KeyEvent.VK_F10:			emulator.pressPF(10);
															break;
							case KeyEvent.VK_F11:			emulator.pressPF(11);
															break;
							case KeyEvent.VK_F12:			emulator.pressPF(12);
															break;
							}
						}
					else if( !e.isControlDown() && !e.isAltDown() && e.isShiftDown()) {							// Shift
						switch(keycode) {
							case KeyEvent.VK_BACK_SPACE:	emulator.backspace();
															break;
							case KeyEvent.VK_TAB:			emulator.backtab();
															break;
							case KeyEvent.VK_F1:			emulator.pressPF(13);
															break;
							case KeyEvent.VK_F2:			emulator.pressPF(14);
															break;
							case KeyEvent.VK_F3:			emulator.pressPF(15);
															break;
							case KeyEvent.VK_F4:			emulator.pressPF(16);
															break;
							case KeyEvent.VK_F5:			emulator.pressPF(17);
															break;
							case KeyEvent.VK_F6:			emulator.pressPF(18);
															break;
							case KeyEvent.VK_F7:			emulator.pressPF(19);
															break;
							case KeyEvent.VK_F8:			emulator.pressPF(20);
															break;
							case KeyEvent.VK_F9:			emulator.pressPF(21);
															break;
							case KeyEvent.VK_F10:			emulator.pressPF(22);
															break;
							case KeyEvent.VK_F11:			emulator.pressPF(23);
															break;
							case KeyEvent.VK_F12:			emulator.pressPF(24);
															break;
							}
						}
					else if( e.isControlDown() && !e.isAltDown() && !e.isShiftDown()) {							// Ctrl
						switch(keycode) {
							case KeyEvent.VK_ENTER:			emulator.newline();
															break;
							case KeyEvent.VK_END:			emulator.eraseEndOfField();
															break;
							case KeyEvent.VK_0:				emulator.pressPF(10);
															break;
							case KeyEvent.VK_1:				emulator.pressPF(1);
															break;
							case KeyEvent.VK_2:				emulator.pressPF(2);
															break;
							case KeyEvent.VK_3:				emulator.pressPF(3);
															break;
							case KeyEvent.VK_4:				emulator.pressPF(4);
															break;
							case KeyEvent.VK_5:				emulator.pressPF(5);
															break;
							case KeyEvent.VK_6:				emulator.pressPF(6);
															break;
							case KeyEvent.VK_7:				emulator.pressPF(7);
															break;
							case KeyEvent.VK_8:				emulator.pressPF(8);
															break;
							case KeyEvent.VK_9:				emulator.pressPF(9);
															break;
							case KeyEvent.VK_EQUALS:
							case EQUALS_KEY_CODE:			emulator.pressPF(12);
															break;
							case KeyEvent.VK_A:				emulator.pressATTN();
															break;
							case KeyEvent.VK_E:				emulator.eraseEndOfField();
															break;
							case KeyEvent.VK_F:				emulator.pressCursorSelect();
															break;
							case KeyEvent.VK_H:				emulator.home();
															break;
							case KeyEvent.VK_I:				emulator.setInserting(!emulator.isInserting());
															break;
							case KeyEvent.VK_R:				emulator.pressReset();
															break;
							case KeyEvent.VK_S:
								if(emulator.isSysreqAllowed()) {
									emulator.pressSysreq();
								}
															break;
							case KeyEvent.VK_SUBTRACT:
							case MINUS_KEY_CODE:			emulator.pressPF(11);
															break;
							case KeyEvent.VK_F1:			emulator.pressPA(1);
															break;
							case KeyEvent.VK_F2:			emulator.pressPA(2);
															break;
							case KeyEvent.VK_F3:			emulator.pressPA(3);
															break;
							default:
															break;
						}
					}
				else if( !e.isControlDown() && e.isAltDown() && !e.isShiftDown()) {							// Alt
					switch(keycode) {
						case KeyEvent.VK_END:			emulator.eraseInput();
														break;
						}
					}
				}
				catch(IllegalStateException ex) {		// Action was refused by the emulator
					lockListener.keyboardLocked();
				}
				break;
			default:
				break;
			}
	}
}
