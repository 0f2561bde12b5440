/*
 * Runs a background thread that flips the on flag FLASH_DELAY_MS after a wake call and asks the
 * owning Screen to repaint, giving a blink phase that isOn reports. start launches the thread only
 * while none is recorded, and wake sets pending and notifies it. stop clears the thread reference,
 * which the loop checks after waiting and after sleeping in order to exit, and resets on to true.
 */
package branorix.clientapis.emulator.ke;

public class KeFlasher implements Runnable {
    private static final int FLASH_DELAY_MS = 400;
    private Screen owner;
    private boolean on;
    private boolean pending;
    private Thread thread;

    public KeFlasher(Screen owner) {
        this.owner = owner;
        on = true;
        pending = false;
        thread = null;
    }

    public void start() {
        synchronized (this) {
            if (thread == null) {
                thread = new Thread(this, "KeFlasher");
                thread.start();
            }
        }
    }

    /**
     * Each cycle waits unless a wake is pending, sleeps, flips on, clears pending and repaints.
     */
    public void run() {
        do {
            synchronized (this) {
                if (!pending)
                    try {
                        wait();
                    } catch (Exception exception) {
                        // An interrupted wait restarts the loop without flipping.
                        continue;
                    }
                if (thread != Thread.currentThread())
                    return;
            }
            try {
                Thread.currentThread();
                Thread.sleep(FLASH_DELAY_MS);
            } catch (Exception exception1) {}
            // After stop during the sleep, the thread repaints once to show on reset to true, then
            // exits without flipping.
            if (thread != Thread.currentThread()) {
                owner.requestPaint(true);
                return;
            }
            on = !on;
            pending = false;
            owner.requestPaint(true);
        } while (true);
    }

    public boolean isOn() {
        return on;
    }

    public void wake() {
        synchronized (this) {
            pending = true;
            notify();
        }
    }

    /**
     * Nulling thread is the exit signal, and notify wakes a waiting run so it sees it. A later
     * start can then create a new thread.
     */
    public synchronized void stop() {
        if (thread != null) {
            thread = null;
            on = true;
            notify();
        }
    }
}
