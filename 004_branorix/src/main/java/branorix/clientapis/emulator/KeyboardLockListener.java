package branorix.clientapis.emulator;

/**
 * This interface handles notifications of keyboard locking.
 */
interface KeyboardLockListener {
	/**
	 * Notification mechanism for when the keyboard becomes locked.
	 */
	public void keyboardLocked();
}
