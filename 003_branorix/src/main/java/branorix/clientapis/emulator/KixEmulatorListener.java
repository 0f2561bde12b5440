package branorix.clientapis.emulator;

import java.util.EventListener;

/**
 * <p>Interface that a client implements so that it can receive Kix events
 * from the emulator.
 * </p>
 */
public interface KixEmulatorListener extends EventListener{
	/**
	 * Each registered listener gets this call with the event the emulator creates.
	 */
	public void hostChangedScreen(KixEmulatorEvent event);
}
