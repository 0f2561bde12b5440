package branorix.nrt.wizard.storelistwizard;

import branorix.nrt.glue.Registry;

/**
 * This class runs when the user is at the last page (which shows the
 * user that the wizard is parsing through the list). It is responsible
 * for doing the work of automatically advancing to the end of
 * the list.
 */

public class ListEndAdvancer implements Runnable {
  private Thread thread;

  private AutoMoveToEndPage endPage;

  private boolean running;

  public ListEndAdvancer(AutoMoveToEndPage endPage) {
    this.endPage = endPage;
    thread = new Thread(this, "AdvanceToEndOfListThread");
    // The thread runs at minimum priority so the polling loop yields to the interface thread.
    thread.setPriority(Thread.MIN_PRIORITY);
  }

  /**
   * Each instance can be started only once, because a second Thread.start throws
   * IllegalThreadStateException.
   */
  public void start() {
    running = true;
    thread.start();
  }

  // PRE : True.
  // POST : Stop the method from running.

  public void stop() {
    // Clear the flag before interrupting, so the interrupted wait falls through to a loop check
    // that sees false.
    running = false;
    if (thread != null) {
      thread.interrupt();
      try {
	// The join returns only after run has finished, including its refreshState call.
	thread.join();
      } catch (InterruptedException ie) {}
    }
  }

  public void run() {
    while (running) {
      // Advance until we reach the end of the list.

      try {
	// Any exception from these steps is swallowed and the loop tries again, so only the end
	// condition or stop() ends it.
	if (endPage.conditionHolds())
	  break;
	endPage.applyEvents();
	endPage.getController().waitHeuristic(Registry.hints.getHeuristicWaitInterval());
      } catch (Exception e) {
      }
    }
    // This runs both when the end condition is reached and when stop() ends the loop.
    endPage.refreshState();
  }
}
