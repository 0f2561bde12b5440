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
   * Invoked when there is a serial event associated with the opening of 
   * the device.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onOpen(DeviceEvent event);

  /**
   * Invoked when there is a serial event associated with the closing of 
   * the device.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onClose(DeviceEvent event);

  /**
   * Invoked when there is a serial event associated with any errors
   * affecting the device.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onError(DeviceEvent event);

  /**
   * Invoked when there is a serial event associated with the
   * availability of serial data.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onData(DeviceEvent event);

  /**
   * Invoked when there is a serial event associated with the ready
   * state of the device (for both reading and writing).
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onReady(DeviceEvent event);

  /**
   * Invoked when there is a serial event in which the serial status has
   * changed.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onStatus(DeviceEvent event);

  /**
   * Invoked when there is a serial event associated with the unrecoverable
   * failure of the device.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onReset(DeviceEvent event);
}
