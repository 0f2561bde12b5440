package branorix.clientapis.emulator.ke;

/**
 * Toggles visible at most once per FLASH_INTERVAL ms, and only after requestRefresh, then asks the
 * owner to redraw.
 */
public class Flasher implements Runnable {

  private static final int FLASH_INTERVAL = 400;

  private _Pt38 owner;
  private boolean visible;
  private boolean refreshRequested;
  private Thread thread;

  public Flasher(_Pt38 owner) {
    this.owner = owner;
    this.visible = true;
    this.refreshRequested = false;
    thread = null;
  }

  public void start() {
    synchronized (this) {
      // Only one thread runs at a time. After stop clears thread, start creates a new one.
      if (thread == null) {
        thread = new Thread(this, "KeFlasher");
        thread.start();
      }
    }
  }

  public void run() {

    while (true) {

      synchronized (this) {

        if (refreshRequested == false) {
          try {
            // If the wait is interrupted, the loop goes back and checks the flag again.
            wait();
          } catch (Exception e) {
            continue;
          }
        }

        // stop nulls thread and notifies; this check lets the old thread exit instead of blinking.
        if (thread != Thread.currentThread()) {
          return;
        }
      }

      //A request has been made to repaint with the blink
      //attribute; to keep the blink frequency from being
      //too fast, we wait a little before repainting

      try {
        Thread.currentThread().sleep(FLASH_INTERVAL);
      } catch (Exception e) {
      }

      //try again; gives us a chance to back out even if we've
      // been notified

      if (thread != Thread.currentThread()) {
        // A final redraw so that the visible = true set by stop is shown.
        owner._411(true);
        return;
      }

      //Toggle the blink phase and re-draw the terminal

      visible = !visible;
      refreshRequested = false;

      owner._411(true);
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public void requestRefresh() {
    synchronized (this) {
      refreshRequested = true;
      notify();
    }
  }

  public synchronized void stop() {
    if (thread != null) {
      thread = null;
      // Leaves the flashing content visible once blinking stops.
      visible = true;
      notify();
    }
  }
}
