/*
 * A listener interface with seven callbacks, each receiving an EmulatorEvent. It extends the
 * standard EventListener marker.
 */
package branorix.clientapis.emulator.ke;

import java.util.EventListener;

public interface EmulatorEventListener extends EventListener {
    void onEventA(EmulatorEvent e);

    void onEventB(EmulatorEvent e);

    void onEventC(EmulatorEvent e);

    void onEventD(EmulatorEvent e);

    void onEventE(EmulatorEvent e);

    void onEventF(EmulatorEvent e);

    void onEventG(EmulatorEvent e);
}
