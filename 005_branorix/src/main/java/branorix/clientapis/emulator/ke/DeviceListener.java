package branorix.clientapis.emulator.ke;

import java.util.EventListener;

/**
 * The interface for the listener of a DeviceEvent.
 *
 * @see DeviceEvent
 *
*/
public interface DeviceListener extends EventListener {

  /**
   * Invoked when the session state of the terminal changes.  The event
   * holds the old and the new session state and the error code.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void sessionStateChanged(DeviceEvent event);

  /**
   * Invoked when the host has changed the screen.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void hostChangedScreen(DeviceEvent event);

  /**
   * Invoked when an error occurs in the host's data stream.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void dataStreamError(DeviceEvent event);

  /**
   * Invoked when a range of screen cells has changed.  The event holds
   * the start offset and the number of cells.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void cellsChanged(DeviceEvent event);

  /**
   * Invoked when insert mode is switched on or off.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void insertModeChanged(DeviceEvent event);

  /**
   * Invoked when the terminal mode changes.  The event holds the old
   * and the new mode.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void terminalModeChanged(DeviceEvent event);

  /**
   * Invoked when the keyboard is locked or unlocked.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void keyboardLockChanged(DeviceEvent event);
}
