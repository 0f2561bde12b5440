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
  public void sessionStateChanged(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void hostChangedScreen(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void keyboardLockChanged(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void cellsChanged(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void insertModeChanged(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void dataStreamError(DeviceEvent event) {}

  /**
   * Does nothing.
   *
   * @param event The DeviceEvent that occurred.
   */
  public void terminalModeChanged(DeviceEvent event) {}
}
