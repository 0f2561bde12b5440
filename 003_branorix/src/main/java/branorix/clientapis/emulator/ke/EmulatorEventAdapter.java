/*
 * Implements every listener callback as an empty method, so a subclass overrides only the ones it
 * handles.
 */
package branorix.clientapis.emulator.ke;

public class EmulatorEventAdapter implements EmulatorEventListener {
    public void onEventA(EmulatorEvent e) {
    }

    public void onEventB(EmulatorEvent e) {
    }

    public void onEventC(EmulatorEvent e) {
    }

    public void onEventD(EmulatorEvent e) {
    }

    public void onEventE(EmulatorEvent e) {
    }

    public void onEventF(EmulatorEvent e) {
    }

    public void onEventG(EmulatorEvent e) {
    }
}
