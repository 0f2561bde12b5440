package branorix.nrt.wizard.storelistwizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import branorix.clientapis.emulator._Na230;
import branorix.clientapis.emulator._Na77;
import branorix.clientapis.emulator._Na78;

public class KeyboardLockMonitor implements _Na77, PropertyChangeListener {
    private _Na78 emulator;
    private boolean unusedFlag;
    private boolean keyboardLocked;
    private long lockStart;
    private int maxLockTime;

    public KeyboardLockMonitor(_Na78 e) {
        emulator = e;
        keyboardLocked = false;
        maxLockTime = 0;
    }

    public void propertyChange(PropertyChangeEvent ev) {
        if(ev.getPropertyName().equals("keyboardLockState")) {
            Boolean state = (Boolean)ev.getNewValue();
            if(state.booleanValue())
                keyboardLocked = false;
        }
    }

    public void _351(_Na230 enn) {
        long now = System.currentTimeMillis();
        if(keyboardLocked) {
            long l = now-lockStart;
            maxLockTime = (int)Math.max(maxLockTime,l);
        }
        if(enn._1292())
            keyboardLocked = true;
        lockStart = now;
    }

    public int getMaxLockTime() {
        return maxLockTime;
    }
}
