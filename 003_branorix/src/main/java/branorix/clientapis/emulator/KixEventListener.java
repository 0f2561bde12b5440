package branorix.clientapis.emulator;

import java.util.EventListener;

/**
 * <p>Interface that a client implements so that it can receive Kix events
 * from the emulator.
 * </p>
 */
public interface KixEventListener extends EventListener{
	public void handle(KixEvent event);
}
