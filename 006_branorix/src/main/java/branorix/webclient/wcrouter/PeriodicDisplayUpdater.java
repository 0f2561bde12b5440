package branorix.webclient.wcrouter;

/**
 * This class causes a GUI window to periodically update itself.  It runs
 * in a separate thread which sleeps between calls to update the window status.
 */
public class PeriodicDisplayUpdater implements Runnable {

    private int intervalMillis;
    private Thread thread;
    private DetailsPanel target;
    private boolean active, stopRequested = false;
    private boolean suspended;
    private Object lock = new Object();

    /**
     * Initializes the updater.
     * @param	w		Window to update at each interval.
     * @param	interval	Interval for updates in seconds.
     */
    public PeriodicDisplayUpdater(DetailsPanel w, int interval) {

        // Seconds are converted to milliseconds. Example: 30 becomes 30000.
        intervalMillis = interval * 1000;
        thread = new Thread(this, "DisplayInformation");
        thread.setPriority(Thread.MIN_PRIORITY);
        target = w;
    }

    /**
     * Starts the updater.
     */
    public void start() {
        active = true;
        suspended = false;
        thread.start();
    }

    /**
     * Stops the updater.
     */
    public void stop() {

        // Interrupts any sleep or wait, then blocks on lock until run() leaves its loop and
        // notifies.
        synchronized(lock) {

            active = false;
            stopRequested = true;
            thread.interrupt();
            try {
                lock.wait();
            }
            catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Runs the thread, updating the window at each interval until stopped.
     */
    public void run() {

        while (stopRequested == false) {

            try {

                if (active == true) {
                    // An interrupt during the sleep skips this refresh and re-checks the flags.
                    // setIntervalSeconds relies on this to apply a new interval at once.
                    Thread.sleep(intervalMillis);
                    refresh();
                }
                else {
                    // While inactive, the thread parks here until the next interrupt.
                    synchronized(thread) {
                        try {
                            thread.wait();
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }
            }
            catch (InterruptedException e) {
            }
        }

        // Releases stop(), which is waiting on the same lock.
        synchronized(lock) {
            lock.notify();
        }
    }

    /**
     * Tells the window to update itself.
     */
    public void refresh() {
        target.cleanup();
    }

    /**
     * Sets the interval for display updates.  Unless the updates are suspended,
     * they are restarted if stopped and continue at the specified interval.
     * @param	seconds	Number of seconds between display updates.
     */
    public void setIntervalSeconds(int seconds) {

        intervalMillis = seconds * 1000;

        // When suspended, active is cleared and the interrupt parks the thread. Otherwise the
        // interrupt restarts the sleep with the new interval.
        if (suspended == true) {
            active = false;
            thread.interrupt();
        }
        else {

            if (active == false) {
                active = true;
            }

            thread.interrupt();
        }
    }

    /**
     * Returns the display update interval in seconds.
     * @return	Display update interval in seconds.
     */
    public int getIntervalSeconds() {
        // Integer division, so 1500 ms reports as 1.
        return intervalMillis / 1000;
    }

    /**
     * Stops or starts the periodic updating of the display.
     * @param flag	true to stop the display updates, or
     * 	false to start them again.
     */
    public void setSuspended(boolean flag) {
        // Only records the flag. It takes effect on the next setIntervalSeconds call.
        suspended = flag;
    }

    /**
     * Indicates the current suspend state of the display updates.
     * @return	true if the display updates are suspended.
     */
    public boolean isSuspended() {
        return suspended;
    }
}
