package branorix.clientapis.emulator.ke;

import java.util.EventObject;

/**
 * This event occurs when the state of a terminal changes, like when
 * the host has changed the screen or in the case of an error in the
 * host's data stream.
 *
*/
public class DeviceEvent extends EventObject {

  private int type;

  /**
   * The event number for when the session state changes.
   */
  public static final int SESSION_STATE_CHANGED = 0;

  /**
   * The event number for when the host has changed the screen.
   */
  public static final int HOST_CHANGED_SCREEN = 1;

  /**
   * The event number for when a range of screen cells has changed.
   */
  public static final int CELLS_CHANGED = 2;

  /**
   * The event number for when insert mode is switched on or off.
   */
  public static final int INSERT_MODE_CHANGED = 3;

  /**
   * The event number for when an error occurs in the host's data stream.
   */
  public static final int DATA_STREAM_ERROR = 4;

  /**
   * The event number for when the keyboard is locked or unlocked.
   */
  public static final int KEYBOARD_LOCK_CHANGED = 5;

  /**
   * The event number for when the terminal mode changes.
   */
  public static final int TERMINAL_MODE_CHANGED = 6;

  /**
   * Only the fields set by the constructor that matches the event's type carry meaning; the rest
   * keep their defaults of zero or false.
   */
  private int oldSessionState;

  private int newSessionState;

  private int errorCode;

  private boolean wasKeyboardLocked;

  private boolean keyboardLocked;

  private boolean fromHost;

  private short start;

  private short cellCount;

  private int oldMode;
  private int newMode;

  private boolean enabled;

  /**
   * Creates a DeviceEvent.
   *
   * @param source The object on which the event occurred.
   * @param type The event number.
   */
  public DeviceEvent(Object source, int type) {
    super(source);
    this.type = type;
  }

  /**
   * Creates a DeviceEvent.
   *
   * @param source  The object on which the event occurred.
   * @param type    The event number.
   */
  public DeviceEvent(Object source, int type, int oldSessionState, int newSessionState, int errorCode) {
    // Session state form: the old and new states and an error code.
    super(source);
    this.type = type;
    this.oldSessionState = oldSessionState;
    this.newSessionState = newSessionState;
    this.errorCode = errorCode;
  }

  /**
   * Creates a DeviceEvent.
   *
   * @param source  The object on which the event occurred.
   * @param type    The event number.
   */
  public DeviceEvent
    (Object source, int type, boolean wasKeyboardLocked, boolean keyboardLocked, boolean fromHost) {
    // Keyboard lock form: the lock state before and after the change, and the fromHost flag.
    super(source);
    this.type = type;
    this.wasKeyboardLocked = wasKeyboardLocked;
    this.keyboardLocked = keyboardLocked;
    this.fromHost = fromHost;
  }

  /**
   * Creates a DeviceEvent.
   *
   * @param source  The object on which the event occurred.
   * @param type    The event number.
   */
  public DeviceEvent(Object source, int type, short start, short cellCount) {
    // Cell range form: cellCount cells beginning at offset start.
    super(source);
    this.type = type;
    this.start = start;
    this.cellCount = cellCount;

  }

  /**
   * Creates a DeviceEvent.
   *
   * @param source  The object on which the event occurred.
   * @param type    The event number.
   */
  public DeviceEvent(Object source, int type, boolean enabled) {
    // Single-flag form, read back through isEnabled.
    super(source);
    this.type = type;
    this.enabled = enabled;
  }

  /**
   * Creates a terminal mode change event (TERMINAL_MODE_CHANGED) carrying the old and the new terminal mode.
   *
   * @param source  The object on which the event occurred.
   */
  public static DeviceEvent of(Object source, int oldMode, int newMode) {
    // Built through the type-only constructor, so every field other than the two modes keeps its
    // default.
    DeviceEvent event = new DeviceEvent(source, TERMINAL_MODE_CHANGED);
    event.oldMode = oldMode;
    event.newMode = newMode;
    return event;
  }

  public int getType() {
    return this.type;
  }

  public int getOldSessionState() {
    return this.oldSessionState;
  }

  public int getNewSessionState() {
    return this.newSessionState;
  }

  public int getErrorCode() {
    return this.errorCode;
  }

  public boolean isEnabled() {
    return this.enabled;
  }

  public boolean isKeyboardLocked() {
    return this.keyboardLocked;
  }

  public boolean wasKeyboardLocked() {
    return this.wasKeyboardLocked;
  }

  public short getStart() {
    return this.start;
  }

  public short getCellCount() {
    return this.cellCount;
  }

  public boolean isFromHost() {
    return  this.fromHost;
  }

  public int getOldMode() {
    return this.oldMode;
  }

  public int getNewMode() {
    return this.newMode;
  }
}
