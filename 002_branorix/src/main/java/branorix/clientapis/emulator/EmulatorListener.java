package branorix.clientapis.emulator;

import java.util.EventListener;

/**
 * This listener handles emulator events.
 * It is called when an event occurs.  Note
 * this event is delivered on the event multicaster's
 * own thread.
 * @see     branorix.clientapis.emulator.EmulatorEvent
 */
public interface EmulatorListener extends EventListener
{
	/**
	 * Called on the multicaster thread. If it throws, the exception is printed and the next
	 * listener still runs.
	 */
	public void handleEvent(EmulatorEvent e);
}
