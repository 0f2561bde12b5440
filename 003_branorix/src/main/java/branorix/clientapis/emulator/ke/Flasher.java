/*
 * Runs a background thread that toggles a visibility flag every 400 ms, but only after request has
 * been called. Each toggle clears the request, so the thread waits again until the next request.
 * owner._78(true) is called after each toggle and when a stop is seen after the sleep. start
 * creates at most one thread. stop clears the thread reference, which makes the running loop
 * return at its next check, and resets the flag to visible.
 */
package branorix.clientapis.emulator.ke;

public class Flasher implements Runnable {
    private static final int FLASH_INTERVAL_MS = 400;

    private _Na23 owner;
    private boolean visible;
    private boolean requested;

    private Thread thread;

    public Flasher(_Na23 kec) {
        owner = kec;
        visible = true;
        requested = false;
        thread = null;
    }

    public void start() {
        synchronized (this) {
            if (thread != null) {
                return;
            }
            thread = new Thread(this, "KeFlasher");
            thread.start();
        }
    }

    public void run() {
        while (true) {
            synchronized (this) {
                // The break ends the wait after any single wakeup, including the notify from stop
                // while requested is still false, so the stop check below runs.
                while (!requested) {
                    try {
                        wait();
                        break;
                    } catch (Exception e) {
                        //ignore
                    }
                }
                // The thread reference differs from the running thread after stop, or after a
                // later start has replaced it.
                if (thread != Thread.currentThread()) {
                    return;
                }
            }
            try {
                Thread.currentThread().sleep(FLASH_INTERVAL_MS);
            } catch (Exception e) {
                //ignore
            }
            // A stop that happened during the sleep still notifies the owner once, then returns
            // without toggling.
            if (thread != Thread.currentThread()) {
                owner._78(true);
                return;
            }
            visible = !visible;
            // Clearing the request makes the next loop wait for another request before toggling
            // again.
            requested = false;
            owner._78(true);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void request() {
        synchronized (this) {
            requested = true;
            this.notify();
        }
    }

    /**
     * After stop, start can create a new thread; the old one exits on its own next check.
     */
    public synchronized void stop() {
        if (thread != null) {
            thread = null;
            visible = true;
            this.notify();
        }
    }
}
