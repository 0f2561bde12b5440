package branorix.clientapis.emulator;

//
// package private, single-method listener
//
interface KeyErrorListener  
{
	/**
	 * Called by the key listener when a key action throws IllegalStateException.
	 */
	public void onIllegalState();



}
