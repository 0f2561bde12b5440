package branorix.clientapis.emulator.ke;

/**
 * An implementation of DeviceListener whose methods do nothing.
 *
 */
public class DeviceAdapter implements DeviceListener {

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onOpen(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onClose(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onReset(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onData(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onReady(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onError(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void onStatus(DeviceEvent event) {}
}
