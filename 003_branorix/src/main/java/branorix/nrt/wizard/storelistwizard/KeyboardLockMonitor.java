/*
 * Records the longest interval, in milliseconds, that the emulator keyboard stays locked between a
 * lock or screen change and the next host screen change.
 */
package branorix.nrt.wizard.storelistwizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import branorix.clientapis.emulator.KixEmulator;
import branorix.clientapis.emulator.KixEmulatorEvent;
import branorix.clientapis.emulator.KixEmulatorListener;

public class KeyboardLockMonitor implements KixEmulatorListener, PropertyChangeListener {
    private KixEmulator emulator;
    private boolean unusedFlag;
    private boolean keyboardLocked;
    private long lockStart;
    private int maxLockTime;

    public KeyboardLockMonitor(KixEmulator e) {
        emulator = e;
        keyboardLocked = false;
        maxLockTime = 0;
    }

    public void propertyChange(PropertyChangeEvent ev) {
        if(ev.getPropertyName().equals("keyboardLockState")) {
            Boolean state = (Boolean)ev.getNewValue();
            // A false value is ignored here; only a screen change reporting an unlocked keyboard
            // clears the flag.
            if(state.booleanValue()) {
                keyboardLocked = true;
                lockStart = System.currentTimeMillis();
            }
        }
    }

    public void hostChangedScreen(KixEmulatorEvent event) {
        long now = System.currentTimeMillis();
        if(keyboardLocked) {
            long l = now-lockStart;
            // For example, locked at 1000 ms and a screen change at 1450 ms gives 450, which is
            // kept only if above the old maximum.
            maxLockTime = (int)Math.max(maxLockTime,l);
        }
        if(event.hostUnlockedKeyboard())
            keyboardLocked = false;
        // Restarting the clock here means a lock spanning several screens counts as its longest
        // screen-to-screen gap, not its total.
        lockStart = now;
    }

    public int getMaxLockTime() {
        return maxLockTime;
    }
}
