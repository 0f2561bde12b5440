package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

import branorix.util._Na112;
import branorix.util._Na155;
import branorix.util._Na167;

/**
 * Represents the state of a 3270 terminal and communicates with the outer
 * world through events. Data can be entered on the terminal through a
 * series of method calls.
 */
public class Terminal3270
        implements Serializable {

    private transient char[] chars;
    private transient char[] colors;
    private transient char[] highlights;
    private transient short[] charsets;

    private transient boolean keyboardLocked;
    private transient boolean resetPending;

    /**
     * Member data **
     */
    private transient short columns, rows, bufferSize;

    private transient short activeColumns, activeRows, activeSize;
    private transient short cursorPos;
    private transient short writePos;

    /**
     * The worker fields for input processing**
     */
    private transient _Na134 fields;
    private transient short readStart;

    /**
     * The extended character attribute worker fields
     **/
    private transient char curColor = 0;
    private transient char curHighlight = 0;
    private transient short curCharset = 0;

    private transient _Na155[] codepages;
    private final transient int primaryIdx = 0;
    private static final int CONST_248 = 248;
    private final transient int altCodepageIdx = CONST_248;

    private transient Object lock;

    private transient _Na83 network;
    private transient OutBuffer outBuffer;
    private transient short aidCode;
    private transient String disconnectMessage;
    private transient PrintWriter traceWriter;
    private transient short[] inBuf;
    private transient int inPos;
    private transient int inLimit;
    private transient boolean screenChanged;
    private transient boolean nestedCommand;
    private transient int lastWriteIdx;

    private transient boolean dbcs = false;
    private transient boolean inDbcsRun = false;

    private boolean insertMode = false;
    private boolean useModelSize = false;
    private boolean secure = false;
    private transient int mode;

    // Modes.
    public static final int MODE_NONE = 72;
    public static final int MODE_3270 = 0;
    public static final int MODE_NVT = 1;
    public static final int MODE_UNFORMATTED = 2;

    /**
     * QUERY REPLY parameters**
     */
    private transient byte replyMode = 0;
    private transient short[] replyModeParams;

    private static final byte REPLY_MODE_OFF = 0;
    private static final byte REPLY_MODE_CHARACTER = 1;
    private static final byte REPLY_MODE_FIELD = 2;
    private static final byte REPLY_MODE_EXTENDED_FIELD = (byte) 0x97;

    public static final int CONST_0 = 0;
    public static final int CONST_1 = 1;
    public static final int CONST_2 = 2;
    public static final int CONST_3 = 3;
    public static final int CONST_4 = 4;
    public static final int CONST_5 = 5;
    public static final int CONST_6 = 6;
    public static final int CONST_7 = 7;
    public static final int MAX_PORT = 65535;
    private static final int DEFAULT_TIMEOUT = 300;
    // Query reply ids reported in the query list.
    private static final short[] QUERY_LIST_BASIC = new short[]{0x80, 0x86,
            0x87, (short) 0xA6, 0x81, (short) 0x88};
    private static final short[] QUERY_LIST_EXTENDED = new short[]{0x80, 0x86,
            0x87, (short) 0xA6, 0x81, (short) 0x91, 0x85, (short) 0x88};

    /**
     * The host model code **
     */
    private String hostName;
    private int port;
    private String modelCode;
    private int model;
    private int timeout = DEFAULT_TIMEOUT;
    private String deviceName;
    private boolean forceFlush = false;
    private static final String MSG_KEYBOARD_LOCKED = "Keyboard locked";
    private static final String MSG_INVALID_OPERATION = "Invalid operation";

    private boolean reportFailure = true;
    private boolean keyClickEnabled = true;

    private transient boolean traceEnabled = false;
    private transient _Na73 trace;

    private transient Vector listeners;
    private transient Vector events;
    private transient int connectionState;

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_DISCONNECTING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private transient int errorIndex = 0;

    public static final int ERR_0 = 0;

    public static final int ERR_1 = 1;

    public static final int ERR_2 = 2;

    public static final int ERR_3 = 3;

    public static final int ERR_4 = 4;

    public static final int ERR_5 = 5;

    public static final int ERR_6 = 6;

    public static final int ERR_7 = 7;

    public static final int ERR_8 = 8;

    public static final int ERR_9 = 9;

    public static final int ERR_10 = 10;

    public static final int ERR_11 = 11;

    public static final int ERR_12 = 12;

    public static final int ERR_13 = 13;

    private static final short DUP_CHAR = 28;
    private static final short FM_CHAR = 30;

    private char lastHighlight;
    private char lastColor;
    private short lastCharset;

    protected static final int EVENT_0 = 0;
    protected static final int EVENT_1 = 1;
    protected static final int EVENT_2 = 2;
    protected static final int EVENT_3 = 3;
    protected static final int EVENT_4 = 4;
    protected static final int EVENT_5 = 5;

    private boolean wrapPending = false;

    /**
     * Error message formats, indexed by the error index.
     **/
    private static final String[] ERROR_MESSAGES = {"Dummy - 0",
            "Connection to {0}:{1} could not be established.",
            "Connection to {0}:{1} terminated.",
            "Connection terminated by {0}:{1}.",
            "Connection to {0}:{1} timed out.",
            "{0}:{1} is not a TN3270 host.",
            "Security failure connecting to {0}:{1}.",
            "Connection to {0}:{1} failed: Device in use.",
            "Connection to {0}:{1} failed: Invalid Netname.",
            "Connection to {0}:{1} failed: Invalid Device Type.",
            "Connection to {0}:{1} failed: {2} cannot be accessed as a " +
                    "terminal.",
            "Connection to {0}:{1} failed.", "Internal Logic Error"};


    /**
     * Constructs a disconnected terminal.
     */
    public Terminal3270() {
        codepages = new _Na155[256];
        codepages[primaryIdx] = _Na167._950("default");

        listeners = new Vector();
        events = new Vector();
        lock = this;
        keyboardLocked = true;
        fields = new _Na134(this);
        setStateWithError(STATE_DISCONNECTED, ERR_0);
    }

    public Terminal3270(_Na54 screen) {
        codepages = new _Na155[256];
        codepages[primaryIdx] = _Na167._950("default");

        lock = this;
        listeners = new Vector();
        events = new Vector();
        configure(screen);
        setConnectionState(STATE_CONNECTED);
    }

    public void setHostCodepage(String codepage) {
        _Na155 cp = _Na167._950(codepage);

        if (cp == null) {
            throw new IllegalArgumentException(codepage +
                    " is not a valid codepage");
        }

        if (!isDisconnected()) {
            throw new IllegalStateException("State must be DISCONNECTED " +
                    "before calling setHostCodepage()");
        }

        codepages[primaryIdx] = cp;
        dbcs = cp._888();

        if (dbcs) {
            codepages[altCodepageIdx] = cp;
        }
    }

    public String getHostCodepage() {
        return codepages[primaryIdx]._890();
    }

    /**
     * Handle deserialization
     */
    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        lock = in.readObject();
        codepages = new _Na155[256];
        setHostCodepage((String) in.readObject());

        fields = new _Na134(this);
        listeners = new Vector();
        cursorPos = 0;
        keyboardLocked = true;
        resetPending = false;
        curColor = 0;
        curHighlight = 0;
        curCharset = 0;
        writePos = 0;

        network = null;
        aidCode = 0x60;
        inBuf = null;
        inPos = 0;
        inLimit = 0;
        replyMode = 0;
        events = new Vector();
        applyModelSize();
    }

    /**
     * Handle serialization
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException, ClassNotFoundException {
        out.defaultWriteObject();

        if (lock instanceof Serializable) {
            out.writeObject(lock);
        } else {
            out.writeObject(this);
        }

        out.writeObject(codepages[primaryIdx]._890());
    }

    /**
     * Returns the lock object for synchronization
     */
    public Object getLock() {
        return lock;
    }

    /**
     * Sets the lock object to be used for synchronization
     */
    public void setLock(Object lock) {
        this.lock = lock;
    }

    // This method configures the Terminal3270 instance from the
    // passed in _Na54 object.
    private void configure(_Na54 screen) {
        columns = screen._256();
        rows = screen._252();
        bufferSize = (short) (columns * rows);
        chars = screen._254();
        colors = new char[bufferSize];
        highlights = new char[bufferSize];
        charsets = new short[bufferSize];

        short numFields = screen._253();
        short[] fieldOffsets = screen._255();

        fields = new _Na134(this);

        for (int i = 0; i < numFields; i++) {
            _Na51 field = new _Na51(this, fieldOffsets[i]);
            fields._813(field);
        }

        resizeView(false);
    }

    /**
     * Gets the TN3270 host name to connect to
     *
     * @return Returns the host name to which this will
     * connect
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * Sets the hostname
     *
     * @param hostName The hostName to set.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * Gets the host port number
     *
     * @return Returns the port.
     */
    public int getPort() {
        return port;
    }

    /**
     * Sets the host port number
     *
     * @param port The port to set.
     */
    public void setPort(int port) {
        if (port < 0 || port > MAX_PORT) {
            throw new IllegalArgumentException("port out of range: " + port);
        }
        this.port = port;
    }

    /**
     * Sets the model of the terminal
     *
     * @param model The model constant of the terminal
     */
    public void setModel(int model) {
        switch (model) {
            case CONST_0:
                modelCode = "2";
                break;

            case CONST_1:
                modelCode = "2-E";
                break;

            case CONST_2:
                modelCode = "4";
                break;

            case CONST_3:
                modelCode = "4-E";
                break;

            case CONST_4:
                modelCode = "5";
                break;

            case CONST_5:
                modelCode = "5-E";
                break;

            case CONST_6:
                modelCode = "3";
                break;

            case CONST_7:
                modelCode = "3-E";
                break;

            default:
                throw new IllegalArgumentException("model = " + model);
        }

        this.model = model;
        applyModelSize();
        clearFormat();
    }

    private void applyModelSize() {
        switch (model) {
            case CONST_0:
                columns = 80;
                rows = 24;
                break;

            case CONST_1:
                columns = 80;
                rows = 24;
                break;

            case CONST_2:
                columns = 80;
                rows = 43;
                break;

            case CONST_3:
                columns = 80;
                rows = 43;
                break;

            case CONST_4:
                columns = 132;
                rows = 27;
                break;

            case CONST_5:
                columns = 132;
                rows = 27;
                break;

            case CONST_6:
                columns = 80;
                rows = 32;
                break;

            case CONST_7:
                columns = 80;
                rows = 32;
                break;

            default:
                break;
        }

        bufferSize = (short) (columns * rows);

        chars = new char[bufferSize];
        colors = new char[bufferSize];
        highlights = new char[bufferSize];
        charsets = new short[bufferSize];

        resizeView(false);
    }

    /**
     * Gets the model constant
     *
     * @return Returns the model
     */
    public int getModel() {
        return model;
    }

    /**
     * Sets the active view size to 80 x 24, or to the model size when the
     * alternative size is requested or the model size is in use.
     *
     * @param alt true if the 'alternative' view size is to be applied
     */
    private void resizeView(boolean alt) {
        if (!alt && !useModelSize) {
            activeColumns = 80;
            activeRows = 24;
            activeSize = 80 * 24;
        } else {
            activeColumns = columns;
            activeRows = rows;
            activeSize = bufferSize;
        }
    }

    /**
     * If false, the default view size is 80 x 24, otherwise it is the size
     * corresponding to the model.
     *
     * @param useModelSize whether to use model values for size
     */
    public void setUseModelSize(boolean useModelSize) {
        this.useModelSize = useModelSize;
    }

    /**
     * Sets whether a secure connection is requested.
     *
     * @param secure will we use secure or non-secure connection
     */
    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Returns true if the model size is used as the default view size,
     * else 80 x 24 is used
     *
     * @return true if the model size is used
     */
    public boolean isUseModelSize() {
        return useModelSize;
    }

    public void connect() {
        synchronized (lock) {
            if (!isDisconnected()) {
                throw new IllegalStateException("State must be DISCONNECTED " +
                        "before calling connect()");
            }
            setConnectionState(STATE_CONNECTING);
            this.mode = MODE_NONE;
            NetworkHandler nh = new NetworkHandler();
            dispatchEvents();
            network = new _Na83(nh);

            if (this.trace != null) {
                this.trace._339();
            }

            network._576(trace);
            outBuffer = new OutBuffer();
            network._580(this.timeout);
            network._553(hostName, port, modelCode, this.deviceName,
                    this.reportFailure, this.secure);
        }
    }

    /**
     * Disconnects from the host. The message replaces the default
     * "terminated" error message.
     */
    public void disconnect(String message) {
        synchronized (lock) {
            if (!isConnected()) {
                throw new IllegalStateException();
            }
            this.disconnectMessage = message;
            setConnectionState(STATE_DISCONNECTING);
            closeNetwork();
        }
    }

    public void setTimeout(int millis) {
        if (millis < 0) {
            throw new IllegalArgumentException("timeout = " + millis);
        }
        this.timeout = millis;

        if (network != null) {
            network._580(this.timeout);
        }
    }

    public int getTimeout() {
        return this.timeout;
    }

    private void closeNetwork() {
        if (network != null) {
            network._547();
            network = null;
        }
    }

    /**
     * Returns the field attributes.
     */
    public short[] getFieldAttributes() {
        return fields._811();
    }

    /**
     * Returns the internal buffer for 3270 field text.
     *
     * @return the internal buffer used by this class -- changes to
     * the contents of this buffer will modify the state of this object.
     */
    public char[] getChars() {
        return chars;
    }

    /**
     * Returns the internal buffer for the 3270 field colors.
     *
     * @return the internal buffer used by this class -- changes to
     * the contents of this buffer will modify the state of this object.
     */
    public char[] getColors() {
        return colors;
    }

    /**
     * Returns the internal buffer for the 3270 field character set.
     *
     * @return the internal buffer used by this class -- changes to
     * the contents of this buffer will modify the state of this object.
     */
    public short[] getCharsets() {
        return charsets;
    }

    /**
     * Returns the internal buffer for the 3270 field extended highlighting.
     *
     * @return the internal buffer used by this class -- changes to
     * the contents of this buffer will modify the state of this object.
     */
    public char[] getHighlights() {
        return highlights;
    }

    /**
     * Return screen text starting at the given offset through
     * (offset + len - 1).  The offset wraps around the screen, so
     * positions are taken modulo the active size of the screen.
     *
     * @param offset The offset into the screen.
     * @param len    The number of chars to fetch, beginning at the offset.
     */
    public String getText(int offset, int len) {
        if (!dbcs) {
            return getTextSingle(offset, len);
        } else {
            return getTextDbcs(offset, len);
        }
    }

    private String getTextSingle(int offset, int len) {
        StringBuffer result = new StringBuffer();

        _Na51 next = null;

        if (!fields._810()) {
            next = fields._816((short) (offset % activeSize));

            if (next._223() != offset) {
                next = next._220();

                if (next._232()) {
                    next = next._220();
                }
            }
        }

        for (int i = offset; i < offset + len; i++) {
            if (!fields._810() && next._223() == (i % activeSize)) {
                result.append(' ');
                next = next._220();

                if (next._232()) {
                    next = next._220();
                }
            } else if (chars[i % activeSize] == '\u0000') {
                result.append(' ');
            } else {
                result.append(chars[i % activeSize]);
            }
        }

        return result.toString();
    }

    private String getTextDbcs(int offset, int len) {
        StringBuffer result = new StringBuffer();

        for (int i = 0; i < len; i++) {
            int pos = (i + offset) % activeSize;
            int state = getDbcsState((short) pos);

            if (state == 1 && i < len - 1) {
                result.append(chars[pos]);
            } else if (state == 0) {
                result.append(' ');
            } else if (state == 3) {
                if (chars[pos] == '\u0000') {
                    result.append(' ');
                } else {
                    result.append(chars[pos]);
                }
            }
        }

        return result.toString();
    }

    /**
     * Return the logical number of rows in the buffer.
     * The result may be 24, 43, 27, or 32, depending on the currently
     * selected TN3270 model.
     *
     * @return the number of logical rows in the buffer
     */
    public short getActiveRows() {
        return activeRows;
    }

    /**
     * Return the logical number of columns in the buffer.
     * The result may be 80 or 132, depending on the currently
     * selected TN3270 model.
     *
     * @return the number of logical columns in the buffer
     */
    public short getActiveColumns() {
        return activeColumns;
    }


    /**
     * Returns the active buffer size, the product of activeRows()
     * and activeColumns().
     *
     * @return the active size of the buffer.
     */
    public short getActiveSize() {
        return activeSize;
    }

    /**
     * Returns the number of rows in the buffer (regardless of the active
     * size).
     *
     * @return the number of rows in the buffer.
     */
    public short getRows() {
        return rows;
    }

    /**
     * Returns the number of columns in the buffer (regardless of the
     * active size).
     *
     * @return the number of columns in the buffer.
     */
    public short getColumns() {
        return columns;
    }

    /**
     * Returns the total size of the buffer in chars.
     *
     * @return total size of the buffer in chars.
     */
    public short getBufferSize() {
        return bufferSize;
    }

    /**
     * Gets the cursor position as an offset (aka buffer address).
     *
     * @return the cursor position
     */
    public short getCursorPos() {
        return cursorPos;
    }

    /**
     * Deletes the character at the cursor (forward) or before it.
     */
    public void deleteChar(boolean forward) {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException(MSG_KEYBOARD_LOCKED);
            }

            short numDelete = 1;

            if (!dbcs) {
                short deletePos = (short) (forward ? cursorPos
                        : (cursorPos - CONST_1 + activeSize) % activeSize);

                deleteChars(forward, deletePos, numDelete);
            } else {
                short deletePos = (short) (forward ? cursorPos
                        : (cursorPos - CONST_1 + activeSize) % activeSize);

                int state = getDbcsState(deletePos);

                if (state == 1 || state == CONST_2) {
                    numDelete += CONST_1;
                }

                if (state == CONST_2) {
                    deletePos = (short) ((deletePos - CONST_1 + activeSize) % activeSize);
                }

                if (state == 4 || state == 5) {
                    int state2 = getDbcsState((short) ((deletePos + CONST_1) %
                            activeSize));

                    if (state2 == 4 || state2 == 5) {
                        numDelete = 2;
                    } else {
                        short nextPos = (short) ((deletePos + activeSize - CONST_1)
                                % activeSize);
                        int state3 = getDbcsState(nextPos);

                        if (state3 == 4 || state3 == 5) {
                            numDelete = 2;
                            deletePos = nextPos;
                        } else {
                            throw new IllegalStateException(
                                    MSG_INVALID_OPERATION);
                        }
                    }
                }

                deleteChars(forward, deletePos, numDelete);
                clearWrapPending();

                if (getDbcsState(cursorPos) == CONST_2) {
                    cursorPos = (short) ((cursorPos - CONST_1 +
                            activeSize) % activeSize);
                }
            }

            dispatchEvents();
        }
    }

    // Deletes numDelete characters at deletePos, shifting the rest of the
    // field left and padding its end with nulls. The cursor is left at
    // deletePos.
    private void deleteChars(boolean forward, short deletePos,
                             short numDelete) {
        _Na51 field = fields._816(deletePos);

        if (field._223() != deletePos && !field._243()) {
            short end = field._233();
            field._231();

            if (end < deletePos) {
                // Cannot be equal to screen size, only larger.
                end += activeSize;
            }

            // Shift characters to the left starting "numDelete" later than
            // deletePos. We only shift to "end", since we will pad the end
            // with null chars.
            for (short i = deletePos; i < end + 1 - numDelete; i++) {
                chars[i % activeSize] = chars[(i + numDelete) % activeSize];
            }

            // Pad the end with NULL chars.
            for (short i = 0; i < numDelete; i++) {
                chars[(end - i) % activeSize] = 0;
            }

            // Remember the old cursor position before moving the cursor.
            short oldPos = cursorPos;
            cursorPos = deletePos;

            if (!forward) {
                notifyChanged(oldPos, oldPos);
            }

            notifyChanged(deletePos, end);
        } else {
            throw new IllegalStateException(MSG_INVALID_OPERATION);
        }
    }

    /**
     * Toggles the screen insert mode
     */
    public void toggleInsert() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            changeInsertMode(!isInsertMode());
            dispatchEvents();
        }
    }

    // Moves the cursor to the start of the next or previous unprotected
    // field.
    private void seekField(boolean forward) {
        _Na51 field = fields._816(cursorPos);
        _Na51 nextField;

        if (forward) { // seekForward

            if (!field._243() && cursorPos == field._223()) {
                nextField = field;
            } else {
                nextField = field._241();
            }
        } else { // seekBackward

            if (cursorPos == field._236() || cursorPos == field._223() ||
                    field._243()) {
                nextField = field._229();
            } else {
                nextField = field;
            }
        }

        if (nextField != null) {
            cursorPos = nextField._236();
        }
    }

    /**
     * Moves the cursor to the first unprotected field of the screen.
     */
    public void home() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            if (this.dbcs) {
                clearWrapPending();
            }

            cursorPos = (short) (activeSize - CONST_1);
            seekField(true);
            dispatchEvents();
        }
    }

    /**
     * Moves the cursor to the next line.
     */
    public void toNextLine() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            // positioning the cursor to the next line after the current
            // cursor position.
            cursorPos = (short) (cursorPos + activeColumns -
                    cursorPos % activeColumns);

            cursorPos %= activeSize;

            // If the new position is protected or an attribute byte, move
            // on to the next unprotected field.
            _Na51 nextField = fields._816(cursorPos);

            if (nextField._243() || cursorPos == nextField._223()) {
                seekField(true);
            }

            dispatchEvents();
        }
    }

    /**
     * Moves the cursor to the next or previous field.
     */
    public void moveField(boolean isNext) {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            if (dbcs) {
                clearWrapPending();
            }

            seekField(isNext);
            dispatchEvents();
        }
    }

    /**
     * Indicates an AID key is pressed, including PFs, PAs, ENTER and CLEAR,
     * and sends the reply to the host.
     *
     * @param aidCode The index of the AID key to be sent.
     */
    public void pressPfKey(int aidCode) {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            switch (aidCode) {
                case CONST_0:
                    this.aidCode = 0x7D;
                    break; // ENTER
                case CONST_1:
                    this.aidCode = (short) 0xF1;
                    break;

                case CONST_2:
                    this.aidCode = (short) 0xF2;
                    break;

                case CONST_3:
                    this.aidCode = (short) 0xF3;
                    break;

                case CONST_4:
                    this.aidCode = (short) 0xF4;
                    break;

                case CONST_5:
                    this.aidCode = (short) 0xF5;
                    break;

                case CONST_6:
                    this.aidCode = (short) 0xF6;
                    break;

                case CONST_7:
                    this.aidCode = (short) 0xF7;
                    break;

                case 8:
                    this.aidCode = (short) 0xF8;
                    break;

                case 9:
                    this.aidCode = (short) 0xF9;
                    break;

                case 10:
                    this.aidCode = 0x7A;
                    break;

                case 11:
                    this.aidCode = 0x7B;
                    break;

                case 12:
                    this.aidCode = 0x7C;
                    break;

                case 13:
                    this.aidCode = (short) 0xC1;
                    break;

                case 14:
                    this.aidCode = (short) 0xC2;
                    break;

                case 15:
                    this.aidCode = (short) 0xC3;
                    break;

                case 16:
                    this.aidCode = (short) 0xC4;
                    break;

                case 17:
                    this.aidCode = (short) 0xC5;
                    break;

                case 18:
                    this.aidCode = (short) 0xC6;
                    break;

                case 19:
                    this.aidCode = (short) 0xC7;
                    break;

                case 20:
                    this.aidCode = (short) 0xC8;
                    break;

                case 21:
                    this.aidCode = (short) 0xC9;
                    break;

                case 22:
                    this.aidCode = 0x4A;
                    break;

                case 23:
                    this.aidCode = 0x4B;
                    break;

                case 24:
                    this.aidCode = 0x4C;
                    break;

                case 25:
                    this.aidCode = 0x6C;
                    break;

                case 26:
                    this.aidCode = 0x6E;
                    break;

                case 27:
                    this.aidCode = 0x6B;
                    break;

                case 28:
                    this.aidCode = 0x7E;
                    break;

                default:
                    throw new IllegalArgumentException("PFKey = " + aidCode);
            }

            if (mode == MODE_3270) {
                setKeyboardLocked(true, false);
                dumpTrace(true);
                dispatchEvents();
                sendAid();
            } else if (mode == MODE_UNFORMATTED && this.aidCode == 0x7D) {
                // ENTER
                setKeyboardLocked(true, false);
                dispatchEvents();
                sendSscpData();
            } else {
                throw new IllegalStateException();
            }
        }
    }

    private void sendSscpData() {
        short[] buf = new short[256];
        int pos = 0;

        for (int i = readStart; i < activeSize; i++) {
            if (chars[i] != 0) {
                buf[pos++] = codepages[primaryIdx]._887((short) chars[i]);
            }

            if (pos == 256) {
                break;
            }
        }

        network._552(buf, pos);
    }

    /**
     * Unlocks the keyboard.
     */
    public void unlockKeyboard() {
        synchronized (lock) {
            if (!isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            setKeyboardLocked(false, false);
            dispatchEvents();
        }
    }

    /**
     * Clears the screen. In 3270 mode the reply AID code is 0x6D.
     */
    public void clearScreen() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            clearFormat();

            if (mode == MODE_3270) {
                setKeyboardLocked(true, false);
                aidCode = 0x6D;
                dumpTrace(true);
                sendAid();
            } else if (mode == MODE_UNFORMATTED) {
                readStart = 0;
                notifyChanged((short) 0, activeSize);
            }

            dispatchEvents();
        }
    }

    public boolean isSysReqSet() {
        if (!isConnected() || mode == MODE_NVT) {
            throw new IllegalStateException("SYSREQ not available");
        }

        return network._571();
    }

    /**
     * Notifies the network layer and switches between 3270 and unformatted
     * mode, unlocking the keyboard.
     */
    public void attention() {
        synchronized (lock) {
            network._558();

            if (mode == MODE_3270) {
                setMode(MODE_UNFORMATTED);
            } else {
                setMode(MODE_3270);
            }

            setKeyboardLocked(false, false);
            readStart = 0;
            notifyChanged((short) 0, activeSize);
            dispatchEvents();
        }
    }

    public void interrupt() {
        synchronized (lock) {
            network._562();
            setKeyboardLocked(false, false);
            dispatchEvents();
        }
    }

    private void setMode(int newMode) {
        if (mode != newMode) {
            // Setting mode may cancel any view size changes.
            switch (newMode) {
                case MODE_NVT:
                case MODE_UNFORMATTED:
                    resizeView(true);
                    clearFormat();
                    break;

                case MODE_NONE:
                    break;

                default:
                    resizeView(false);
                    clearFormat();
                    break;
            }

            int oldMode = mode;
            mode = newMode;
            notifyStateChange(oldMode, newMode);
        }
    }

    /**
     * Buffer Erase area that is not protected.
     */
    public void eraseAllUnprotected() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            clearUnprotectedChars();
            moveToFirstField();
            notifyChanged((short) 0xFFFF, activeSize);
            dispatchEvents();
        }
    }

    public void writeNvtChar(char nvtChar) {
        synchronized (lock) {
            if (mode != MODE_NVT) {
                throw new IllegalStateException("Not NVT Mode");
            }

            short oldPos = cursorPos;

            switch (nvtChar) {
                case '\0':
                    return;

                case '\n':
                    return;

                case '\r':
                    cursorPos = (short) (cursorPos / activeColumns *
                            activeColumns);
                    cursorPos += activeColumns;
                    outBuffer.put((short) nvtChar);
                    outBuffer.put((short) '\n');
                    outBuffer.flush();
                    break;

                default:
                    chars[cursorPos++] = nvtChar;
                    outBuffer.put((short) nvtChar);
                    break;
            }

            if (scrollIfPastEnd()) {
                notifyChanged((short) 0, activeSize);
            } else {
                notifyChanged(oldPos, cursorPos);
            }

            dispatchEvents();
        }
    }

    public void typeChar(char c) {
        synchronized (lock) {
            if (mode != MODE_3270 && mode != MODE_UNFORMATTED) {
                throw new IllegalStateException("Not 3270 Mode");
            }

            if (isKeyboardLocked()) {
                throw new IllegalStateException("Illegal attempt to press " +
                        "char key while keyboard locked");
            }

            short oldPos = cursorPos;
            _Na51 field = fields._816(cursorPos);

            if (field._223() == cursorPos || !field._221(c)) {
                throw new IllegalStateException("Invalid attempt to enter " +
                        "character at offset " + cursorPos);
            }

            short newPos;

            if (isInsertMode()) {
                newPos = enterCharInsert(c, field);
            } else {
                newPos = enterChar(c, field);
            }

            _Na51 next = fields._816(cursorPos);

            if (next._223() == cursorPos) {
                if (!next._243()) {
                    cursorPos = (short) ((cursorPos + 1) % activeSize);
                } else if (next._238()) {
                    cursorPos = (short) ((next._241()._223() + CONST_1) %
                            activeSize);
                }
            }

            notifyChanged(oldPos, newPos);
            dispatchEvents();
        }
    }

    private void setCursorInternal(short newPos) {
        if (newPos != cursorPos) {
            short oldPos = cursorPos;

            if (dbcs) {
                clearWrapPending();
            }

            cursorPos = newPos;

            if (dbcs) {
                backUpForDbcs();
            }

            notifyChanged(oldPos, oldPos);
        }
    }

    public boolean typeStringAt(short newPos, String s) {
        synchronized (lock) {
            if (newPos < 0 || newPos >= activeSize) {
                throw new IllegalArgumentException("OffSet = " + newPos);
            }

            if (s == null) {
                throw new IllegalArgumentException("Chars = null");
            }

            _Na51 field = fields._816(newPos);
            int maxRemainingChars;

            if (field._232()) {
                maxRemainingChars = activeSize - newPos;
            } else {
                short nextFieldPos;

                if (field._220()._232()) {
                    nextFieldPos = field._220()._220()._223();
                } else {
                    nextFieldPos = field._220()._223();
                }

                if (nextFieldPos >= newPos) {
                    maxRemainingChars = nextFieldPos - newPos;
                } else {
                    // wrap around
                    maxRemainingChars = activeSize + nextFieldPos - newPos;
                }
            }

            setCursorInternal(newPos);

            // remaining chars determines maximum number of chars to enter into
            //  this field
            int remainingChars = maxRemainingChars;

            for (int i = 0; i < s.length() && remainingChars > 0; i++) {
                if (canAccept(cursorPos, s.charAt(i))) {
                    typeChar(s.charAt(i));
                    remainingChars--;
                }
            }

            boolean isCompleted = remainingChars > 0 ? false : true;

            return isCompleted;
        }
    }

    public void moveRight() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            if (!dbcs) {
                cursorPos = (short) ((cursorPos + 1) % activeSize);
            } else {
                moveRightDbcs();
            }

            dispatchEvents();
        }
    }

    private void moveRightDbcs() {
        clearWrapPending();
        cursorPos = (short) ((cursorPos + 1) % this.activeSize);

        if (getDbcsState(cursorPos) == CONST_2) {
            cursorPos = (short) ((cursorPos + CONST_1) % activeSize);
        }
    }

    public void moveLeft() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            if (!dbcs) {
                cursorPos = (short) ((cursorPos + activeSize - CONST_1) %
                        activeSize);
            } else {
                moveLeftDbcs();
            }

            dispatchEvents();
        }
    }

    private void moveLeftDbcs() {
        clearWrapPending();
        cursorPos = (short) ((cursorPos + activeSize - 1) % activeSize);

        if (getDbcsState(cursorPos) == CONST_2) {
            cursorPos = (short) ((cursorPos + activeSize - CONST_1) %
                    this.activeSize);
        }
    }

    public void moveDown() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            if (!dbcs) {
                cursorPos = (short) ((cursorPos + activeColumns) % activeSize);
            } else {
                moveDownDbcs();
            }

            dispatchEvents();
        }
    }

    private void moveDownDbcs() {
        advanceAfterDbcs();
        cursorPos = (short) ((cursorPos + this.activeColumns) % this.activeSize);
        backUpForDbcs();
    }

    public void moveUp() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            notifyChanged(cursorPos, cursorPos);

            if (!dbcs) {
                cursorPos = (short) ((cursorPos + activeSize - activeColumns) %
                        activeSize);
            } else {
                moveUpDbcs();
            }

            dispatchEvents();
        }
    }

    private void moveUpDbcs() {
        advanceAfterDbcs();
        cursorPos = (short) ((cursorPos + activeSize -
                this.activeColumns) % this.activeSize);
        backUpForDbcs();
    }

    private void moveToFirstField() {
        _Na51 first = fields._817()._241();

        if (first != null) {
            cursorPos = (short) ((first._223() + CONST_1) % activeSize);
        } else {
            cursorPos = 0;
        }

        if (dbcs) {
            clearWrapPending();
        }
    }

    private boolean scrollIfPastEnd() {
        boolean scrolled = false;

        while (cursorPos >= activeSize) {
            scrolled = true;
            System.arraycopy(chars, activeColumns, chars, 0, activeSize -
                    activeColumns);

            for (int k = activeSize - activeColumns; k < activeSize;
                    k++) {
                chars[k] = 0;
            }

            cursorPos -= activeColumns;
        }

        return scrolled;
    }

    private void processNvtInput() {
        while (inPos < inLimit) {
            switch (inBuf[inPos]) {
                case '\n':
                    writePos += activeColumns;
                    break;

                case '\r':
                    writePos = (short) (writePos / activeColumns *
                            activeColumns);
                    break;

                case '\0':
                    break;

                default:
                    chars[writePos++] = (char) inBuf[inPos];
                    break;
            }

            cursorPos = writePos;
            scrollIfPastEnd();
            writePos = cursorPos;
            inPos++;
        }

        setKeyboardLocked(false, true);
        screenChanged = true;
    }

    private void processUnformatted() {
        while (inPos < inLimit) {
            switch (inBuf[inPos]) {
                case 0x15: { // EBCDIC new line
                    int endOfRow = (writePos / activeColumns) * activeColumns +
                            activeColumns;

                    for (int k = writePos; k < endOfRow; k++) {
                        chars[k % activeSize] = 0;
                    }

                    writePos = (short) (endOfRow % activeSize);
                    break;
                }

                case '\0':
                    break;

                default:
                    chars[writePos++] = (char) codepages[primaryIdx]._886(
                            inBuf[inPos]);
                    writePos %= activeSize;
                    break;
            }

            cursorPos = writePos;
            inPos++;
        }

        setKeyboardLocked(false, true);
        screenChanged = true;
    }

    private void processCommand() {
        switch (inBuf[inPos++]) {
            case 0xF5:
            case 0x05:
            case 0x7E:
            case 0x0D: {
                if (!nestedCommand) {
                    boolean useAlternate = inBuf[inPos - 1] == 0x7E ||
                            inBuf[inPos - 1] == 0x0D;
                    resizeView(useAlternate);
                }

                clearFormat();
                processWcc(inBuf[inPos]);
                inPos++;
                processWriteData();
                screenChanged = true;
            }
            break;

            case 0xF1:
            case 0x01: {
                processWcc(inBuf[inPos]);
                inPos++;
                processWriteData();
                screenChanged = true;
            }
            break;

            case 0x6E:
                sendReadModified();
                break;

            case 0x6F:
            case 0x0F:
                processWcc(inBuf[inPos]);
                inPos++;
                clearUnprotectedChars();
                moveToFirstField();
                setKeyboardLocked(false, true);
                aidCode = 0x60;
                break;

            case 0xF6:
            case 0x06:
            case 0x2E:
                aidCode = 0x60;
                sendAid();
                break;

            case 0xF2:
            case 0x02:
                aidCode = 0x60;
                sendReadBuffer();
                break;

            case 0xF3:
            case 0x11:
                processStructuredFields();
                break;

            default:
                throw new IllegalStateException(
                        "Invalid command [0x" + Integer.toString(
                                inBuf[inPos - CONST_1], 16) +
                                "] at 0x" +
                                Integer.toString(inPos - CONST_1, 16));
        }
    }

    /**
     * Called by the network layer to receive data.
     *
     * @param newMode - Predefined Modes
     * @param buf     - Buffer with received data
     */
    protected void receive(int newMode, short[] buf, int offset, int len) {
        synchronized (lock) {
            screenChanged = false;

            boolean oldKeyboardLocked = keyboardLocked;
            inBuf = buf;
            inLimit = len;
            inPos = offset;
            resetPending = false;
            nestedCommand = false;
            lastWriteIdx = -1;
            curColor = 0;
            curHighlight = 0;
            curCharset = 0;
            writePos = cursorPos;

            if (mode != newMode) {
                if (mode == MODE_NONE) {
                    setConnectionState(STATE_CONNECTED);
                }

                setMode(newMode);
                screenChanged = true;

                // Unlock the keyboard on a mode change, except when entering
                // 3270 mode without forced flush.
                if (newMode != MODE_3270 || forceFlush) {
                    setKeyboardLocked(false, true);
                }
            }

            try {
                switch (mode) {
                    case MODE_NVT:
                        processNvtInput();
                        break;

                    case MODE_3270:
                        processCommand();
                        break;

                    case MODE_UNFORMATTED:
                        processUnformatted();
                        break;

                    default:
                        break;
                }

                if (mode == MODE_UNFORMATTED) {
                    readStart = cursorPos;
                }

                if (screenChanged) {
                    notifyScreenUpdate(oldKeyboardLocked, keyboardLocked);
                }
            } catch (IllegalStateException e) {
                setKeyboardLocked(true, true);
                System.err.println(e.getMessage());
                hexDump(inBuf, inLimit);
                notifyError();
            } finally {
                dispatchEvents();
            }
        }
    }

    private void processStructuredFields() {
        while (inPos < inLimit) {
            int dataLen = (inBuf[inPos++] << 8) + inBuf[inPos++];

            if (dataLen == 0) {
                dataLen = inLimit - (inPos - 2);
            }

            if (dataLen < CONST_3) {
                System.err.println("Invalid Write Structured Field Length" +
                    dataLen);
                    
                hexDump(inBuf, inLimit);
                notifyError();
                inPos = inLimit;
                return;
            }

            // Structured field id
            switch (inBuf[inPos++]) {
                case 0x01:
                    readPartition(dataLen - CONST_3);
                    break;

                case 0x03:
                    eraseReset(dataLen - CONST_3);
                    screenChanged = true;
                    break;

                case 0x09:
                    setReplyMode(dataLen - CONST_3);
                    break;

                case 0x40:
                    processTransparent(dataLen - CONST_3);
                    break;

                default:
                    System.err.println("Unknown Structured Field ID 0x" +
                        Integer.toHexString(inBuf[inPos - CONST_1]));
                    hexDump(inBuf, inLimit);
                    inPos += dataLen - CONST_3;
                    break;
            }
        }
    }

    private void eraseReset(int dataLen) {
        resizeView((inBuf[inPos++] & 0x80) != 0);
        clearFormat();
    }

    private void setReplyMode(int dataLen) {
        // Skip ID of data partition.
        inPos++;

        short rm = inBuf[inPos++];
        int paramLen = 0;
        replyModeParams = null;

        switch (rm) {
            case 0:
                replyMode = REPLY_MODE_OFF; // OFF
                break;

            case 1:
                replyMode = REPLY_MODE_CHARACTER; // CHAR
                break;

            case 2:
                replyMode = REPLY_MODE_FIELD; // FIELD
                paramLen = dataLen - 2;
                break;

            case 0x97:
                replyMode = REPLY_MODE_EXTENDED_FIELD; // EXT FIELD
                paramLen = dataLen - 2;
                break;

            default:
                System.err.println("Unexpected RM:" + rm);
        }

        if (paramLen > 0) {
            replyModeParams = new short[paramLen];

            for (int i = 0; i < paramLen; i++) {
                replyModeParams[i] = inBuf[inPos++];
            }
        }
    }

    private void readPartition(int dataLen) {
        short pid = inBuf[inPos++];
        int rpType = inBuf[inPos++];

        switch (rpType) {
            case CONST_2: {
                short[] qlist = codepages[altCodepageIdx] != null
                        ? QUERY_LIST_EXTENDED : QUERY_LIST_BASIC;
                sendQueryList(pid, qlist, 0, qlist.length);
            }
            break;

            case CONST_3:
                readPartitionQueryList(pid, dataLen - 2);
                inPos += dataLen - 2;
                break;

            default:
                System.err.println("Unrecognized WSF Read Partition " +
                    inBuf[inPos - CONST_1]);
                hexDump(inBuf, inLimit);
                notifyError();
                inPos += dataLen - 2;
                break;
        }
    }

    /**
     * Processes a command embedded in a structured field.
     */
    private void processTransparent(int dataLen) {
        int saveLimit = inLimit;
        inLimit = inPos + dataLen;

        inPos++;

        nestedCommand = true;

        try {
            processCommand();
        } finally {
            nestedCommand = false;
            inLimit = saveLimit;
        }
    }

    private void sendQueryList(int pid, short[] qlist, int offset, int qlen) {
        if (pid != 0xFF) {
            System.err.println("Invalid PID in Read Partition Query: " + pid);
            hexDump(inBuf, inLimit);
            notifyError();
        }

        short[] outBuf = new short[8192];
        int pos = 0;
        outBuf[pos++] = 0x88;

        for (int i = offset; i < offset + qlen; i++) {
            switch (qlist[i]) {
                case 0x80:
                    pos = appendSummaryReply(outBuf, pos);
                    break;

                case 0x81:
                    pos = appendReply129(outBuf, pos);
                    break;

                case 0x85:
                    pos = appendReply133(outBuf, pos);
                    break;

                case 0x86:
                    pos = appendReply134(outBuf, pos);
                    break;

                case 0x87:
                    pos = appendReply135(outBuf, pos);
                    break;

                case (short) 0x88:
                    pos = appendReply136(outBuf, pos);
                    break;

                case (short) 0x91:
                    pos = appendReply145(outBuf, pos);
                    break;

                case (short) 0xA6:
                    pos = appendReply166(outBuf, pos);
                    break;

                default:
                    System.err.println("Unsupported QCODE 0x" +
                        Integer.toHexString(qlist[i]));
                    break;
            }
        }

        network._552(outBuf, pos);
    }

    private void readPartitionQueryList(int pid, int dataLen) {
        if (pid != 0xFF) {
            System.err.println("Invalid PID in Read Partition Query List: " +
                pid);
                
            hexDump(inBuf, inLimit);
            notifyError();
        }

        // Get QCODE list type; lists 0 and 1 use the given QCODEs, the
        // others reply with the full query list.
        switch ((inBuf[inPos] >> 6) & 3) {
            case 0:
                sendQueryList(pid, inBuf, inPos + 1, dataLen - 1);

                break;

            case 1:
                sendQueryList(pid, inBuf, inPos + 1, dataLen - 1);

                break;

            case 2: {
                short[] qlist = codepages[altCodepageIdx] != null
                        ? QUERY_LIST_EXTENDED : QUERY_LIST_BASIC;
                sendQueryList(pid, qlist, 0, qlist.length);
            }
            break;

            case 3:
            default: {
                short[] qlist = codepages[altCodepageIdx] != null
                        ? QUERY_LIST_EXTENDED : QUERY_LIST_BASIC;
                sendQueryList(pid, qlist, 0, qlist.length);
            }
            break;
        }
    }

    private int appendSummaryReply(short[] outBuf, int pos) {
        short[] qlist = codepages[altCodepageIdx] != null
                ? QUERY_LIST_EXTENDED : QUERY_LIST_BASIC;
        int dataLen = qlist.length + 4;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = 0x80;

        for (int i = 0; i < qlist.length; i++) {
            outBuf[pos++] = qlist[i];
        }

        return pos;
    }

    private int appendReply134(short[] outBuf, int pos) {
        int dataLen = 38;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = 0x86;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x10;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = (short) 0xF4;

        for (int i = 0xF1; i <= 0xFF; i++) {
            outBuf[pos++] = (short) i;
            outBuf[pos++] = (short) i;
        }

        return pos;
    }

    private int appendReply135(short[] outBuf, int pos) {
        int dataLen = 13;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = 0x87;
        outBuf[pos++] = CONST_4;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = (short) 0xF0;
        outBuf[pos++] = (short) 0xF1;
        outBuf[pos++] = (short) 0xF1;
        outBuf[pos++] = (short) 0xF2;
        outBuf[pos++] = (short) 0xF2;
        outBuf[pos++] = (short) 0xF4;
        outBuf[pos++] = (short) 0xF4;
        return pos;
    }

    private int appendReply166(short[] outBuf, int pos) {
        int dataLen = 17;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = (short) 0xA6;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x0B;
        outBuf[pos++] = CONST_1;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = (short) (80 >> 8);
        outBuf[pos++] = (short) (80 & 0xFF);
        outBuf[pos++] = (short) (24 >> 8);
        outBuf[pos++] = (short) (24 & 0xFF);
        outBuf[pos++] = (short) (columns >> 8);
        outBuf[pos++] = (short) (columns & 0xFF);
        outBuf[pos++] = (short) (rows >> 8);
        outBuf[pos++] = (short) (rows & 0xFF);
        return pos;
    }

    private int appendReply129(short[] outBuf, int pos) {
        int dataLen = 27;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = 0x81;
        outBuf[pos++] = 0x01;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = (short) (columns >> 8);
        outBuf[pos++] = (short) (columns & 0xFF);
        outBuf[pos++] = (short) (rows >> 8);
        outBuf[pos++] = (short) (rows & 0xFF);
        outBuf[pos++] = CONST_1;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x01;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x04;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x01;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x04;
        outBuf[pos++] = 0x06;
        outBuf[pos++] = 0x0D;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        return pos;
    }

    private int appendReply136(short[] outBuf, int pos) {
        int dataLen = 7;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = (short) 0x88;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x01;
        outBuf[pos++] = CONST_2;
        return pos;
    }

    private int appendReply145(short[] outBuf, int pos) {
        int dataLen = 11;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = (short) 0x91;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = CONST_3;
        outBuf[pos++] = CONST_1;
        outBuf[pos++] = (short) 0xF8;
        outBuf[pos++] = CONST_3;
        outBuf[pos++] = CONST_2;
        outBuf[pos++] = CONST_1;
        return pos;
    }

    private int appendReply133(short[] outBuf, int pos) {
        int dataLen = 16;
        outBuf[pos++] = (short) (dataLen >> 8);
        outBuf[pos++] = (short) (dataLen & 0xFF);
        outBuf[pos++] = 0x81;
        outBuf[pos++] = (short) 0x85;
        outBuf[pos++] = 0x0C;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x06;
        outBuf[pos++] = 0x0D;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = CONST_3;
        outBuf[pos++] = 0x00;
        outBuf[pos++] = 0x20;
        outBuf[pos++] = 0xF8;
        return pos;
    }

    /**
     * Handles a failure to connect reported by the network layer.
     *
     * @param failMode The reason of the failure to connect
     */
    protected void connectFailed(int failMode) {
        synchronized (lock) {
            int errState;

            switch (failMode) {
                case 0:
                    errState = ERR_1;
                    break;

                case 1:
                    errState = ERR_3;
                    break;

                case 2:
                    errState = ERR_2;
                    break;

                case 3:
                    errState = ERR_4;
                    break;

                case 4:
                    errState = ERR_5;
                    break;

                case 10:
                case 12:
                    errState = ERR_13;
                    break;

                case 11:
                    errState = ERR_7;
                    break;

                case 13:
                    errState = ERR_8;
                    break;

                case 14:
                    errState = ERR_9;
                    break;

                case 15:
                    errState = ERR_10;
                    break;

                case 16:
                    errState = ERR_11;
                    break;

                case 17:
                    errState = ERR_12;
                    break;

                default:
                    errState = ERR_13;
            }

            setStateWithError(STATE_DISCONNECTED, errState);
            dispatchEvents();
        }
    }

    public String getFieldText(short offset, short maxLength) {
        StringBuffer result = new StringBuffer();

        synchronized (lock) {
            _Na51 field = fields._816(offset);

            offset %= activeSize;

            short end;

            if (field._232()) {
                end = (short) (activeSize - CONST_1);
            } else if (field._223() == offset) {
                // Zero length field
                result.append(' ');

                return result.toString();
            } else {
                if (!field._220()._232()) {
                    end = (short) (field._220()._223() - CONST_1);
                } else {
                    end = (short) (field._220()._220()._223() - CONST_1);
                }

                if (end < offset) {
                    end += activeSize;
                }
            }

            for (short i = offset; i <= end; i++) {
                result.append(chars[(short) (i % activeSize)]);

                if (maxLength != -1) {
                    if (--maxLength == 0) {
                        break;
                    }
                }
            }
        }

        return result.toString();
    }

    public void eraseFieldAtCursor() {
        eraseField(this.cursorPos);
    }

    public void eraseField(short offset) {
        synchronized (lock) {
            offset %= activeSize;

            _Na51 field = fields._816(offset);

            if (field._223() == offset) {
                throw new IllegalStateException();
            }

            short endPos = field._233();

            if (endPos < offset) {
                endPos += activeSize;
            }

            if (!field._243()) {
                boolean doubleByteAttr = false;

                if (dbcs) {
                    // If in a D/B run or at an SI in a D/B field, keep an SI
                    // at the start of the cleared text.
                    if (field._235() && (getDbcsState(offset) == 1 ||
                            chars[offset] == 0x0F)) {
                        doubleByteAttr = true;
                    }

                    clearWrapPending();
                }

                // Remove the characters of the field.
                for (short k = offset; k <= endPos; k++) {
                    chars[(short) (k % activeSize)] = 0;
                }

                if (doubleByteAttr) {
                    chars[offset] = 0x0F;
                }

                field._231();

                notifyChanged(offset, (short) (endPos % activeSize));
                dispatchEvents();
            } else {
                throw new IllegalStateException();
            }
        }
    }

    private void processWriteData() {
        while (inPos < inLimit) {
            if (writePos >= activeSize) {
                throw new IllegalStateException("Bad buffer address [" +
                    writePos + "] at 0x" + Integer.toString(inPos, 16));
            }

            switch (inBuf[inPos]) {
                case 0x1D: {
                    if (!fields._809(writePos)) {
                        // this char is not a field attr
                        _Na51 field = new _Na51(this, writePos);
                        fields._813(field);
                    }

                    chars[writePos] = (char) inBuf[inPos + CONST_1];
                    colors[writePos] = (char) 0;
                    highlights[writePos] = 0;
                    charsets[writePos] = 0;

                    writePos = (short) ((writePos + CONST_1) % activeSize);
                    inPos += CONST_2;
                }
                break;

            case 0x13:
                cursorPos = writePos;
                inPos++;

                break;

            case 0x11:
                short newPos = _Na91._609(inBuf[inPos + CONST_1],
                        inBuf[inPos + CONST_2]);

                if (newPos >= activeSize) {
                    throw new IllegalStateException("Bad buffer address [" +
                        newPos + "] at 0x" + Integer.toString(inPos, 16));
                }

                writePos = newPos;
                inPos += 3;

                break;

            case 0x3C:
                processRepeatToAddress();

                break;

            case 0x12:
                processEraseUnprotectedTo();

                break;

            case 0x28:
                processExtendedAttr();

                break;

            case 0x2C:
                processModifyField();

                break;

            case 0x0F:
                if (fields._809(writePos)) {
                    // There is an attribute
                    // clear the attribute byte in the generic content, and pave
                    // over the internal representation in the attr.
                    fields._814(writePos);
                }

                chars[writePos] = 0x0F;
                lastWriteIdx = inPos;
                inDbcsRun = false;
                writePos = (short) ((writePos + CONST_1) % activeSize);
                inPos++;

                break;

            case 0x0E:
                if (fields._809(writePos)) {
                    // There is an attribute
                    // clear the attribute byte in the generic content, and pave
                    // over the internal representation in the attr.
                    fields._814(writePos);
                }

                chars[writePos] = 0x0E;
                lastWriteIdx = inPos;
                inDbcsRun = true;
                writePos = (short) ((writePos + CONST_1) % activeSize);
                inPos++;

                break;

            case 0x08:
                inPos++;
                inBuf[inPos] = codepages[primaryIdx]._887((short) '*');

                break;

            case 0x05:
                processProgramTab();

                break;

            case 0x29:
                if (!fields._809(writePos)) {
                    // this char is not a field attr
                    _Na51 field = new _Na51(this, writePos);
                    fields._813(field);
                }

                colors[writePos] = (char) 0;
                highlights[writePos] = 0;
                charsets[writePos] = 0;
                inPos++;
                processExtendedAttrs();
                writePos = (short) ((writePos + CONST_1) % activeSize);

                break;

            default:  // This is a char

                if (fields._809(writePos)) {
                    // There is an attribute
                    // clear the attribute byte in the generic content, and pave
                    // over the internal representation in the attr.
                    fields._814(writePos);
                }

                if (dbcs) {
                    writeDbcsChar();
                } else {
                    chars[writePos] = (char) codepages[primaryIdx]._886(
                            inBuf[inPos]);
                    colors[writePos] = curColor;
                    highlights[writePos] = curHighlight;
                    charsets[writePos] = curCharset;
                    lastWriteIdx = inPos;

                    writePos = (short) ((writePos + CONST_1) % activeSize);
                    inPos++;
                }
            }
        }
    }

    private void writeDbcsChar() {
        // Watch for field relative selection of codepage.
        charsets[writePos] = curCharset;

        _Na51 currentField = fields._816(writePos);
        short cpIdx = currentField._225(writePos);

        if (cpIdx == CONST_248 || inDbcsRun) {
            // This is one DBCS run here
            short leftByte = inBuf[inPos++];
            short rightByte = inBuf[inPos++];

            short doubleByte = (short) (leftByte * 256 + rightByte);

            char achar = (char) codepages[altCodepageIdx]._886(doubleByte);

            chars[writePos] = achar;

            // Fill attr after left byte
            colors[writePos] = curColor;
            highlights[writePos] = curHighlight;
            lastWriteIdx = inPos;

            writePos = (short) ((writePos + CONST_1) % activeSize);

            chars[writePos] = '.';

            // Fill attr after right byte
            colors[writePos] = curColor;
            highlights[writePos] = curHighlight;
            charsets[writePos] = curCharset;
        } else {
            // Take one byte from the field's codepage
            char achar = (char) codepages[cpIdx]._886(inBuf[inPos]);
            chars[writePos] = achar;
            colors[writePos] = curColor;
            highlights[writePos] = curHighlight;
            lastWriteIdx = inPos;

            inPos++;
        }

        writePos = (short) ((writePos + CONST_1) % activeSize);
    }

    private void processWcc(short wcc) {
        if ((wcc & CONST_1) != 0) {
            _Na51 field = fields._817()._220();

            while (!field._232()) {
                chars[field._223()] &= ~CONST_1;
                field = field._220();
            }
        }

        if ((wcc & CONST_2) != 0) {
            setKeyboardLocked(false, true);
        }

        if ((wcc & CONST_2 * CONST_2) != 0) {
            resetPending = true;
        }
    }

    private void processExtendedAttrs() {
        short numPairs = inBuf[inPos++];

        while (numPairs-- != 0) {
            switch (inBuf[inPos++]) {
                case 0xC0: // Field attribute
                    chars[writePos] = (char) inBuf[inPos];
                    inPos++;
                    break;

                case 0x00:
                    colors[writePos] = 0;

                    highlights[writePos] = 0;
                    charsets[writePos] = 0;
                    inPos++;
                    break;

                case 0x41:
                    colors[writePos] = (char) inBuf[inPos];
                    inPos++;
                    break;

                case 0x42:
                    highlights[writePos] = (char) inBuf[inPos];
                    inPos++;
                    break;

                case 0x43:
                    charsets[writePos] = inBuf[inPos];
                    inPos++;
                    break;

                case 0xC2:
                    inPos++;

                    break;

                case 0xFE:

                    boolean dbcsAttr = (inBuf[inPos] == CONST_1);

                    if (dbcs) {
                        fields._816(writePos)._227(dbcsAttr);
                    }

                    inPos++;
                    break;

                default:
                    inPos++;
                    System.err.println("Skipping unsupported extended " +
                        "attribute 0x" +
                        Integer.toString(inBuf[inPos - CONST_2], 16));
                    break;
            }
        }
    }

    private void processExtendedAttr() {
        inPos++;

        int attr = inBuf[inPos++];

        switch (attr) {
            case 0x00:
                curHighlight = 0;

                curColor = 0;
                curCharset = 0;
                break;

            case 0x41:
                curColor = (char) inBuf[inPos];
                break;

            case 0x42:
                curHighlight = (char) inBuf[inPos];
                break;

            case 0x43:
                curCharset = inBuf[inPos];
                break;

            default:
                break;
        }

        inPos++;
    }

    private void processModifyField() {
        inPos++;

        short numPairs = inBuf[inPos++];
        _Na51 field = fields._816(writePos);

        if (field._223() != writePos) {
            inPos = (short) (inPos + numPairs * 2);
            return;
        }

        if (numPairs == 0 && field._223() == writePos) {
            writePos = (short) ((writePos + CONST_1) % activeSize);
            inPos++;
            return;
        }

        while (numPairs-- != 0) {
            switch (inBuf[inPos++]) {
                case 0xC0: // Field attribute
                    chars[writePos] = (char) inBuf[inPos];
                    inPos++;
                    break;

                case 0x00:
                    colors[writePos] = 0;
                    highlights[writePos] = 0;

                    charsets[writePos] = 0;
                    inPos++;
                    break;

                case 0x41:
                    colors[writePos] = (char) inBuf[inPos];
                    inPos++;
                    break;

                case 0x42:
                    highlights[writePos] = (char) inBuf[inPos];
                    inPos++;
                    break;

                default:
                    inPos++;

                    break;
            }
        }

        writePos = (short) ((writePos + CONST_1) % activeSize);
    }

    private void processProgramTab() {
        // Figure out where to go in the screen based on whether or not
        // to back fill.
        boolean fillFieldWithNulls = false;

        // Start by looking for a field at the current location.
        _Na51 field = fields._816(writePos);
        fillFieldWithNulls = (lastWriteIdx ==
                (inPos - 1)) && (field._223() != writePos);

        short insertPos = 0;

        if (!field._232()) {
            _Na51 newField;

            if (field._243() || writePos != field._223()) {
                newField = field._241();
            } else {
                newField = field;
                fillFieldWithNulls = false;
            }

            if (newField != null) {
                insertPos = newField._236();

                if (insertPos < writePos) {
                    insertPos = 0;
                }
            }
        }

        if (fillFieldWithNulls) {
            short start = writePos;
            short end = field._233();

            if (end < start) {
                end = (short) (activeSize - 1);
            }

            for (short k = start; k <= end; k++) {
                chars[k] = 0;
                colors[k] = 0;
                highlights[k] = 0;
                charsets[k] = 0;
            }

            if (end == (short) (activeSize - 1)) {
                lastWriteIdx = inPos;
            }
        }

        writePos = insertPos;
        inPos++;
    }

    private void processRepeatToAddress() {
        inPos++;

        short destPos = _Na91._609(inBuf[inPos], inBuf[inPos + CONST_1]);

        inPos += CONST_2;

        if (destPos > (activeSize - CONST_1)) {
            System.err.println("Bad repeat-to-address offset " + destPos);
            inPos++;
            return;
        }

        if (inBuf[inPos] == 0x08) {
            inPos++;
            inBuf[inPos] = codepages[primaryIdx]._887((short) '*');
        }

        char ch;
        boolean repeatDbcs = false;

        if (!dbcs) {
            ch = (char) codepages[primaryIdx]._886(inBuf[inPos]);
            inPos++;
        } else {
            charsets[writePos] = curCharset;

            _Na51 currentField = fields._816(writePos);
            short cpIdx = currentField._225(writePos);

            if (cpIdx == CONST_248 || inDbcsRun) {
                // This is one DBCS run here
                short leftByte = inBuf[inPos++];
                short rightByte = inBuf[inPos++];

                short doubleByte = (short) (leftByte * 256 + rightByte);
                ch = (char) codepages[altCodepageIdx]._886(doubleByte);
                repeatDbcs = true;
            } else {
                ch = (char) codepages[primaryIdx]._886(inBuf[inPos]);
                inPos++;
            }
        }

        if (destPos == writePos) {
            for (short i = 0; i < activeSize; i++) {
                chars[i] = ch;
                colors[i] = curColor;
                highlights[i] = curHighlight;
                charsets[i] = curCharset;

                if (repeatDbcs) {
                    i++;
                    chars[i] = '.';
                    colors[i] = curColor;
                    highlights[i] = curHighlight;
                    charsets[i] = curCharset;
                }
            }

            fields._812();
        } else {
            if (destPos < writePos) {
                destPos += activeSize;
            }

            int loc;

            for (short k = writePos; k < destPos; k++) {
                loc = k % activeSize;
                chars[loc] = ch;
                colors[loc] = curColor;
                highlights[loc] = curHighlight;
                charsets[loc] = curCharset;

                if (repeatDbcs) {
                    k++;
                    loc = k % activeSize;
                    chars[loc] = '.';
                    colors[loc] = curColor;
                    highlights[loc] = curHighlight;
                    charsets[loc] = curCharset;
                }
            }

            // May cross field boundary
            fields._818(writePos, (short) ((destPos - CONST_1) % activeSize));
        }

        writePos = (short) ((destPos) % activeSize);
    }

    private void processEraseUnprotectedTo() {
        inPos++;
        short eraseToPos = _Na91._609(inBuf[inPos], inBuf[inPos + CONST_1]);
        inPos += CONST_2;

        // Variable only introduced to make the following conditionals
        // more easily understood.
        short start = writePos;
        short end = eraseToPos;

        if (end <= start) {
            end += activeSize;
        }

        for (short k = start; k < end; k++) {
            short pos = (short) (k % activeSize);
            _Na51 field = fields._816(pos);

            // Clear unprotected positions that are not attribute bytes.
            if (!field._243() && field._223() != pos) {
                chars[pos] = 0;
                highlights[pos] = 0;
                colors[pos] = 0;
                charsets[pos] = 0;
            }
        }

        writePos = (short) (eraseToPos % activeSize);
    }

    private void sendAid() {
        inBuf = new short[8192];
        inPos = 0;

        switch (aidCode) {
            case 0x7E:
                buildSelectorPenReply();
                break;

            // Only the AID is sent for these.
            case 0x6B:
            case 0x6C:
            case 0x6D:
            case 0x6E:
                inBuf[inPos] = aidCode;
                inPos++;
                break;

            default:
                buildReadModified();
                break;
        }

        network._552(inBuf, inPos);
    }

    private void sendReadModified() {
        inBuf = new short[8192];
        inPos = 0;
        buildReadModified();
        network._552(inBuf, inPos);
    }

    private void buildSelectorPenReply() {
        inBuf[inPos] = aidCode;
        inPos++;

        _Na91._611(inBuf, inPos, cursorPos);
        inPos += CONST_2;

        _Na51 field = fields._817()._220();

        while (!field._232()) {
            if ((chars[field._223()] & CONST_1) != 0) {
                inBuf[inPos] = 0x11;
                inPos++;

                _Na91._611(inBuf, inPos,
                        (short) ((field._223() + CONST_1) % activeSize));
                inPos += CONST_2;
            }

            field = field._220();
        }
    }

    private void buildReadModified() {
        inBuf[inPos] = aidCode;
        inPos++;
        _Na91._611(inBuf, inPos, cursorPos);
        inPos += CONST_2;

        _Na51 field = fields._817()._220();

        lastHighlight = 0;
        lastColor = 0;
        lastCharset = 0;

        do {
            if (field._217()) {
                if (!field._232()) {
                    inBuf[inPos] = 0x11;
                    inPos++;

                    // Address the first data position, or the attribute
                    // byte itself in extended field reply mode.
                    short q = (short) ((field._223() + CONST_1) % activeSize);

                    if (replyMode == REPLY_MODE_EXTENDED_FIELD) {
                        q = field._223();
                    }

                    _Na91._611(inBuf, inPos, q);
                    inPos += CONST_2;

                    if (replyMode == REPLY_MODE_EXTENDED_FIELD) {
                        inBuf[inPos++] = 0x29;
                        inBuf[inPos++] = CONST_1;
                        inBuf[inPos++] = 0x43;
                        inBuf[inPos++] = charsets[field._223()];
                    }
                }

                if (!dbcs) {
                    readFieldSingle(field);
                } else {
                    readFieldDbcs(field);
                }
            }

            field = field._220();
        } while (!field._232());
    }

    private void writeAttrsIfChanged(_Na51 field, short pos) {
        if (replyMode != REPLY_MODE_FIELD) {
            return;
        }

        for (int k = 0; k < replyModeParams.length; k++) {
            char c;

            switch (replyModeParams[k]) {
                case 0x41:
                    c = colors[pos];

                    if (lastColor != c) {
                        inBuf[inPos++] = 0x28;
                        inBuf[inPos++] = 0x41;
                        inBuf[inPos++] = (short) c;
                        lastColor = c;
                    }

                    break;

                case 0x42:
                    c = highlights[pos];

                    if (lastHighlight != c) {
                        inBuf[inPos++] = 0x28;
                        inBuf[inPos++] = 0x42;
                        inBuf[inPos++] = (short) c;
                        lastHighlight = c;
                    }

                    break;

                case 0x43:

                    short charset = charsets[pos];

                    if (lastCharset != charset) {
                        inBuf[inPos++] = 0x28;
                        inBuf[inPos++] = 0x43;
                        inBuf[inPos++] = charset;
                        lastCharset = charset;
                    }

                    break;

                default:
                    break;
            }
        }
    }

    private void readFieldSingle(_Na51 field) {
        short start = field._236();
        short numChars = field._244();

        for (short k = 0; k < numChars; k++) {
            short loc = (short) ((start + k) % activeSize);

            if (chars[loc] != 0) {
                writeAttrsIfChanged(field, loc);
                inBuf[inPos] = codepages[primaryIdx]._887((short) chars[loc]);
                inPos++;
            }
        }
    }

    private void readFieldDbcs(_Na51 field) {
        short start = field._236();
        short numChars = field._244();

        int state = 0;
        short loc;

        // A field that starts inside a double-byte run starts in
        // double-byte state.
        if (getDbcsState(start) == 1) {
            state = 1;
        }

        for (int k = 0; k < numChars; k++) {
            loc = (short) ((start + k) % activeSize);

            if (chars[loc] == 0x0F) {
                inBuf[inPos++] = 0x0F;
                state = 0;
            } else if (chars[loc] == 0x0E) {
                inBuf[inPos++] = 0x0E;
                state = 1;
            } else if (state == 0) {
                if (chars[loc] != 0) {
                    writeAttrsIfChanged(field, loc);
                    inBuf[inPos++] =
                    codepages[primaryIdx]._887((short) chars[loc]);
                }
            } else {
                if (chars[loc] != 0) {
                    char b;
                    short left;
                    short right;
                    b = (char) codepages[altCodepageIdx]._887(
                            (short) chars[loc]);
                    left = (short) (((int) b >> 8) & 0xFF);
                    right = (short) (b & 0xFF);
                    writeAttrsIfChanged(field, loc);
                    inBuf[inPos++] = left; // Left byte
                    inBuf[inPos++] = right; // Right byte
                }

                k++; // Skip the second position of the double-byte char
            }
        }
    }

    /**
     * This allows the user to check whether or not a character
     * is currently allowed to be entered by field level validation.
     */
    public boolean canAccept(short offset, char achar) {
        _Na51 field = fields._816(offset);

        // If the offset is at the attr byte (which the cursor never enters),
        // then this is not a valid "accept".
        if (field._223() == offset) {
            return false;
        }

        return field._221(achar);
    }

    private short enterChar(char c, _Na51 field) {
        short nextPos;

        if (!dbcs) {
            // Put into the screen buffer and advance the cursor.
            nextPos = writeSingle(c, field);
        } else {
            if (field._235()) {
                nextPos = enterDbcsInsertField(c, field);
            } else {
                if (field._234() == 248) {
                    // Default codepage is DBCS
                    short alt = codepages[primaryIdx]._887((short) c);

                    if (codepages[primaryIdx]._889(alt)) {
                        nextPos = writeDbcsPair(c, field);
                    } else {
                        throw new IllegalStateException(MSG_INVALID_OPERATION);
                    }
                } else {
                    // Default codepage is SBCS
                    short alt = codepages[primaryIdx]._887((short) c);

                    if (codepages[primaryIdx]._889(alt)) {
                        throw new IllegalStateException(MSG_INVALID_OPERATION);
                    } else {
                        nextPos = writeSingle(c, field);
                    }
                }
            }
        }

        field._231();

        return nextPos;
    }

    private short writeSingle(char c, _Na51 field) {
        short nextPos = cursorPos;

        // Put into the buffer, clearing any extended attributes
        chars[cursorPos] = c;
        colors[cursorPos] = 0;
        highlights[cursorPos] = 0;
        charsets[cursorPos] = 0;
        cursorPos = (short) ((cursorPos + CONST_1) % this.activeSize);

        return nextPos;
    }

    private short writeDbcsPair(char c, _Na51 field) {
        short nextPos = cursorPos;

        short rightPos = (short) ((cursorPos + CONST_1) % this.activeSize);
        chars[cursorPos] = c;

        // Fill attr after left byte
        colors[cursorPos] = 0;
        highlights[cursorPos] = 0;
        charsets[cursorPos] = 0;

        // Fill right pos with a space
        chars[rightPos] = ' ';

        // Fill attr after right byte
        colors[rightPos] = 0;
        highlights[rightPos] = 0;
        charsets[rightPos] = 0;

        // Advance cursor past both positions.
        cursorPos = (short) ((cursorPos + 2) % this.activeSize);

        return nextPos;
    }

    private short enterDbcsInsertField(char c, _Na51 field) {
        // We are here because the D/B Insert field attribute is in
        // effect on this field.

        short nextPos = this.cursorPos;
        short leftPos = nextPos;
        short rightPos = (short) ((leftPos + CONST_1) % activeSize);

        short alt;
        short leadPos = findDbcsLead(leftPos);

        alt = codepages[primaryIdx]._887((short) c);

        if (codepages[primaryIdx]._889(alt)) {
            // Entering a dbcs character
            if (leadPos == -1) {
                if (chars[leftPos] == 0x0E) {
                    leftPos = rightPos;
                    rightPos = (short) ((leftPos + CONST_1) % activeSize);
                    nextPos = enterDbcsRecursive(c, field, leftPos);
                } else if (chars[leftPos] == 0x0F) {
                    nextPos = enterDbcsRecursive(c, field, leftPos);
                } else {
                    // Move to next position to enter DBCS character.
                    nextPos = enterDbcsRecursive(c, field, rightPos);

                    // We were not in a dbcs run, so start one at leftPos.
                    chars[leftPos] = 0x0E;
                }
            } else {
                // We are in a dbcs run!
                nextPos = enterDbcsRecursive(c, field, leftPos);
            }
        } else {
            // Entering a single byte character
            if (leadPos == -1) {
                if (chars[leftPos] == 0x0E) {
                    nextPos = enterDbcsRecursive(c, field, leftPos);
                } else if (chars[leftPos] == 0x0F) {
                    // Move to next position to enter single byte character.
                    nextPos = enterDbcsRecursive(c, field, rightPos);
                } else {
                    nextPos = enterDbcsRecursive(c, field, leftPos);
                }
            } else {
                // In a dbcs run: enter at the next position and end the run
                // at leftPos.
                nextPos = enterDbcsRecursive(c, field, rightPos);
                chars[leftPos] = 0x0F;
            }
        }

        return nextPos;
    }

    private short enterDbcsRecursive(final char enterChar,
                                     final _Na51 field, final short curPosition) {
        short retval = curPosition;

        short curPosition1 = (short) ((curPosition + CONST_1) % activeSize);
        short nextFreeNonDbcs = (short) ((curPosition1 + CONST_1) % activeSize);

        boolean enterIsDbcs;
        {
            short alt;
            alt = codepages[primaryIdx]._887((short) enterChar);
            enterIsDbcs = codepages[primaryIdx]._889(alt);
        }

        if (chars[curPosition] == 0x0E) {
            // At an SO
            if (enterChar != 0x0E) {
                if (enterChar == 0x0F) {
                    retval = enterDbcsRecursive(' ', field, curPosition1);
                    setCharAt(field, enterChar, curPosition);
                } else if (enterIsDbcs) {
                    retval = enterDbcsRecursive((char) 0x0F, field, nextFreeNonDbcs);
                    setCharAt(field, ' ', curPosition1);
                    setCharAt(field, enterChar, curPosition);
                    cursorPos = nextFreeNonDbcs;
                } else {
                    retval = enterDbcsRecursive((char) 0x0E, field, curPosition1);
                    setCharAt(field, enterChar, curPosition);
                    cursorPos = curPosition1;
                }
            }
        } else if (chars[curPosition] == 0x0F) {
            // At an SI
            if (enterChar == 0x0E) {
                setCharAt(field, ' ', curPosition);
            } else if (enterChar != 0x0F) {
                if (enterIsDbcs) {
                    retval = enterDbcsRecursive((char) 0x0F, field, nextFreeNonDbcs);
                    setCharAt(field, ' ', curPosition1);
                    setCharAt(field, enterChar, curPosition);
                    cursorPos = nextFreeNonDbcs;
                } else {
                    setCharAt(field, enterChar, curPosition);
                }
            }
        } else { // not at SO and not at SI
            int dbcsType = getDbcsState(curPosition);

            if (dbcsType == 1) {
                if (enterChar == 0x0E) {
                    retval = enterDbcsRecursive((char) 0x0E, field, curPosition1);
                    setCharAt(field, ' ', curPosition);
                } else if (enterChar != 0x0F) {
                    if (enterIsDbcs) {
                        setCharAt(field, ' ', curPosition1);
                        setCharAt(field, enterChar, curPosition);
                        cursorPos = nextFreeNonDbcs;
                        retval = curPosition1;
                    } else {
                        setCharAt(field, (char) 0x0E, curPosition1);
                        setCharAt(field, enterChar, curPosition);
                        retval = curPosition1;
                    }
                }
            } else if (dbcsType == CONST_2) {
                if (enterChar == 0x0E) {
                    setCharAt(field, enterChar, curPosition);
                } else if (enterChar == 0x0F) {
                    retval = enterDbcsRecursive(' ', field, curPosition1);
                    setCharAt(field, enterChar, curPosition);
                } else if (!enterIsDbcs) {
                    retval = enterDbcsRecursive((char) 0x0E, field, curPosition1);
                    setCharAt(field, enterChar, curPosition);
                    cursorPos = curPosition1;
                }
            } else if (enterChar != 0x0E) {
                // This is an SBCS position
                if (enterChar == 0x0F) {
                    setCharAt(field, enterChar, curPosition);
                } else if (enterIsDbcs) {
                    retval = enterDbcsRecursive((char) 0x0F, field, nextFreeNonDbcs);
                    setCharAt(field, ' ', curPosition1);
                    setCharAt(field, enterChar, curPosition);
                    cursorPos = nextFreeNonDbcs;
                } else {
                    // Enter single byte character
                    setCharAt(field, enterChar, curPosition);
                    cursorPos = curPosition1;
                }
            }
        }

        return retval;
    }

    private void setCharAt(_Na51 field, char c, short pos) {
        _Na51 modField = fields._816(pos);

        if (modField == field && modField._223() != pos) {
            // If it's in the same field, and not the attr byte, we can
            // go ahead and touch it.
            chars[pos] = c;

            highlights[pos] = 0;
            colors[pos] = 0;
            charsets[pos] = 0;
        } else {
            throw new IllegalStateException(MSG_INVALID_OPERATION);
        }
    }

    private short enterCharInsert(char c, _Na51 field) {
        short nextPos;

        if (!dbcs) {
            nextPos = insertCharShift(c, field);
        } else {
            if (field._235()) {
                nextPos = insertDbcsInsertMode(c, field);
            } else {
                if (field._234() == 248) {
                    nextPos = insertDbcsPair(c, field);
                } else {
                    nextPos = insertCharShift(c, field);
                }
            }
        }

        return nextPos;
    }

    private short insertDbcsInsertMode(char c, _Na51 field) {
        // D/B Insert field attribute is in effect on this field.
        final int currbyte = getDbcsState(cursorPos);
        short alt;
        final boolean thissbcs;
        alt = codepages[primaryIdx]._887((short) c);
        thissbcs = !codepages[primaryIdx]._889(alt);

        int insertState;
        StringBuffer sblist = new StringBuffer();

        if (currbyte == 1 || chars[cursorPos] == 0x0F) {
            // Insert into a double byte run or at an SI
            if (thissbcs) {
                insertState = CONST_3;
                sblist.append((char) 0x0F);
                sblist.append(c);
                sblist.append((char) 0x0E);
            } else {
                insertState = CONST_2;
                sblist.append(c);
                sblist.append(' ');
            }
        } else {
            // Insert into a single byte position
            if (thissbcs) {
                insertState = CONST_1;
                sblist.append(c);
            } else {
                insertState = 4;
                sblist.append((char) 0x0E);
                sblist.append(c);
                sblist.append(' ');
                sblist.append((char) 0x0F);
            }
        }

        final short newPos;

        if ((newPos = field._237(cursorPos, insertState)) == -1) {
            throw new IllegalStateException(MSG_INVALID_OPERATION);
        }

        shiftForInsert(cursorPos, newPos);

        // Now enter the desired chars
        for (int k = 0; k < sblist.length(); k++) {
            setCharAt(field, sblist.charAt(k), cursorPos);

            // The cursor stays on a final SI or SO.
            if (k < (sblist.length() - CONST_1) ||
                    (chars[cursorPos] != 0x0F) && (chars[cursorPos] != 0x0E)) {
                cursorPos = (short) ((cursorPos + CONST_1) % this.activeSize);
            }
        }

        field._231();

        return newPos;
    }

    // Shifts the characters from start up to end to the right to make room
    // for an insert. Nulls outside a double-byte run are absorbed.
    private void shiftForInsert(short start, short end) {
        short dstPos = end;
        boolean inRun = false;

        if (dstPos < start) {
            dstPos += activeSize;
        }

        short gap = 1;

        while (dstPos >= start + gap) {
            short to = (short) (dstPos % activeSize);
            short from = (short) ((dstPos - gap) % activeSize);

            if ((chars[from] == 0) && !inRun) {
                gap++;
                continue;
            }

            if (chars[from] == 0x0F) {
                inRun = true;
            } else if (chars[from] == 0x0E) {
                inRun = false;
            }

            chars[to] = chars[from];
            colors[to] = colors[from];
            highlights[to] = highlights[from];
            charsets[to] = charsets[from];
            chars[from] = 0;
            dstPos--;
        }
    }

    private short insertDbcsPair(char c, _Na51 field) {
        short alt = codepages[primaryIdx]._887((short) c);
        boolean isDbcs = codepages[primaryIdx]._889(alt);
        short newPos = field._237(cursorPos, CONST_2);

        if (isDbcs && newPos != -1) {
            insertCharShift(c, field);
            insertCharShift(' ', field);
            return newPos;
        }

        throw new IllegalStateException(MSG_INVALID_OPERATION);
    }

    private short insertCharShift(char c, _Na51 field) {
        short nullPos = -1;

        // Search from the current position to the end of the field
        // looking for a null character to shift to.
        short fstart = this.cursorPos;
        short fend = field._233();

        if (fend < fstart) {
            // Cannot be equal to screen size, only larger.
            fend += this.activeSize;
        }

        for (short k = fstart; k <= fend; k++) {
            if (chars[k % this.activeSize] == 0) {
                nullPos = k;

                break;
            }
        }

        // If a null pos hasn't been found, the field cannot accept
        // an insert.
        if (nullPos == -1) {
            throw new IllegalStateException();
        }

        field._231();

        // Character to be shifted and placed in the char array.
        char c1 = c;
        // Color for char to be placed in.
        char c2 = 0;
        // Highlight for char to be placed in.
        char c3 = 0;
        // Charset for char to be placed in.
        short c4 = 0;

        // Shift existing data and insert char at fstart.
        for (short k = fstart; k <= nullPos; k++) {
            short j = (short) (k % activeSize);
            char sc1 = chars[j];
            char sc2 = colors[j];
            char sc3 = highlights[j];
            short sc4 = charsets[j];
            chars[j] = c1;
            colors[j] = c2;
            highlights[j] = c3;
            charsets[j] = c4;
            c1 = sc1;
            c2 = sc2;
            c3 = sc3;
            c4 = sc4;
        }

        this.cursorPos = (short) ((this.cursorPos + CONST_1) % this.activeSize);

        return (short) (nullPos % this.activeSize);
    }

    /**
     * This allows you to gain access to the internal fields.
     *
     * @return the internal representation of fields
     */
    public _Na134 getFields() {
        return fields;
    }

    /**
     * Clear screen from the internal perspective ,does not coordinate with
     * the server (sending stuff, etc... that needs to be done elsewhere),
     * just clears the internal representation of the block.  Does NOT
     * wake the keyboard, but does reset the fields and the block.
     */
    private void clearFormat() {
        fields._812();

        for (int i = 0; i < activeSize; i++) {
            chars[i] = 0;
            colors[i] = 0;
            highlights[i] = 0;
            charsets[i] = 0;
        }

        writePos = 0;
        cursorPos = 0;
    }

    private void sendReadBuffer() {
        inBuf = new short[8192];
        inPos = 0;
        buildReadBuffer();
        network._552(inBuf, inPos);
    }

    /**
     * Builds a reply containing the whole buffer.
     */
    private void buildReadBuffer() {
        inBuf[inPos++] = aidCode;
        _Na91._611(inBuf, inPos, cursorPos);
        inPos += CONST_2;

        lastHighlight = 0;
        lastColor = 0;
        lastCharset = 0;

        for (short k = 0; k < activeSize; k++) {

            _Na51 field = fields._816(k);

            if (field._223() == k) {
                if ((replyMode != REPLY_MODE_OFF) &&
                        ((highlights[k] != 0) || (colors[k] != 0) ||
                                (charsets[k] != 0) || field._235())) {
                    inBuf[inPos++] = 0x29;

                    short numAttr = CONST_1;

                    int i2 = inPos++;

                    inBuf[inPos++] = 0xC0;
                    inBuf[inPos++] = (short) chars[k];

                    if (highlights[k] != 0) {
                        inBuf[inPos++] = 0x42;
                        inBuf[inPos++] = (short) highlights[k];
                        numAttr++;
                    }

                    if (colors[k] != 0) {
                        inBuf[inPos++] = 0x41;
                        inBuf[inPos++] = (short) colors[k];
                        numAttr++;
                    }

                    if (charsets[k] != 0) {
                        inBuf[inPos++] = 0x43;
                        inBuf[inPos++] = charsets[k];
                        numAttr++;
                    }

                    if (field._235()) {
                        inBuf[inPos++] = (short) 0xFE;
                        inBuf[inPos++] = CONST_1;
                        numAttr++;
                    }

                    inBuf[i2] = numAttr;
                } else {
                    inBuf[inPos++] = 0x1D;
                    inBuf[inPos++] = (short) chars[k];
                }
            } else {
                writeAttrsIfChanged(field, k);
                inBuf[inPos++] = codepages[primaryIdx]._887((short) chars[k]);
            }
        }
    }

    private void clearUnprotectedChars() {
        _Na51 field = fields._817()._220();

        // Without fields the whole array is cleared, otherwise only the
        // unprotected fields are.
        if (fields._810()) {
            for (int i = 0; i < activeSize; i++) {
                chars[i] = 0;
                highlights[i] = 0;
                colors[i] = 0;
                charsets[i] = 0;
            }

            return;
        }

        while (!field._232()) {
            if (!field._243()) {
                short start = field._236();
                short end = field._233();

                if (end < start) {
                    for (short k = start; k < activeSize; k++) {
                        chars[k] = 0;
                        highlights[k] = 0;
                        colors[k] = 0;
                        charsets[k] = 0;
                    }

                    start = 0;
                }

                for (short k = start; k <= end; k++) {
                    chars[k] = 0;
                    highlights[k] = 0;
                    colors[k] = 0;
                    charsets[k] = 0;
                }

                field._224();
            }

            field = field._220();
        }
    }

    public boolean isInsertMode() {
        return insertMode;
    }

    private void changeInsertMode(boolean isChanged) {
        if (isInsertMode() != isChanged) {
            _Na174 event = new _Na174(this, 3, isChanged);
            insertMode = isChanged;
            events.addElement(event);
        }
    }

    public boolean isKeyboardLocked() {
        return keyboardLocked;
    }

    private void setKeyboardLocked(boolean isChanged, boolean isReceive) {
        boolean oldKeyboardLocked = isKeyboardLocked();

        if (isKeyboardLocked() != isChanged) {
            keyboardLocked = isChanged;

            _Na174 event =
                    new _Na174(this, 5, oldKeyboardLocked, isChanged, isReceive);

            events.addElement(event);
        }
    }

    public boolean isResetPending() {
        return this.resetPending;
    }

    public int getConnectionState() {
        return connectionState;
    }

    private void setStateWithError(int state, int errorIndex) {
        if (state == STATE_DISCONNECTED) {
            setErrorIndex(errorIndex);
        }

        setConnectionState(state);
    }

    private void notifyScreenUpdate(boolean oldKeyboardLocked,
                                    boolean newKeyboardLocked) {
        _Na174 event =
                new _Na174(this, 1, oldKeyboardLocked, newKeyboardLocked, true);

        events.addElement(event);
    }

    private void setConnectionState(int connectionState) {
        if (connectionState != this.connectionState) {
            if (connectionState == STATE_DISCONNECTED) {
                setMode(MODE_NONE);
                setKeyboardLocked(true, true);
            }

            _Na174 event = new _Na174(this, EVENT_0,
                        this.connectionState, connectionState, getErrorIndex());

            this.connectionState = connectionState;
            events.addElement(event);
        }
    }

    public boolean isConnected() {
        return (this.connectionState == STATE_CONNECTED);
    }

    public boolean isConnecting() {
        return (this.connectionState == STATE_CONNECTING);
    }

    public boolean isDisconnecting() {
        return (this.connectionState == STATE_DISCONNECTING);
    }

    public boolean isDisconnected() {
        return (this.connectionState == STATE_DISCONNECTED);
    }

    /**
     * Convert an offset value into a one based row.
     *
     * @param offset the offset value to be converted
     */
    public short getRow(short offset) {
        if (offset < 0 || offset >= activeSize) {
            throw new IllegalArgumentException("Offset is invalid");
        }

        return (short) ((offset / activeColumns) + 1);
    }

    /**
     * Convert an offset value into a one based column.
     *
     * @param offset The offset value to be converted
     */
    public short getColumn(short offset) {
        if (offset < 0 || offset >= activeSize) {
            throw new IllegalArgumentException("Offset is invalid");
        }

        return (short) ((offset % activeColumns) + 1);
    }

    public char[] copyChars(char[] buf, int offset, int len) {
        char[] result = new char[len];

        for (int i = 0; i < len; i++) {
            result[i] = buf[(i + offset) % activeSize];
        }

        return result;
    }

    public void setChars(short start, char[] updates) {
        for (int i = 0; i < updates.length; i++) {
            int cur = (start + i) % activeSize;
            chars[cur] = updates[i];
            colors[cur] = 0;
            highlights[cur] = 0;
            charsets[cur] = 0;
        }

        fields._816(start)._231();
        notifyChanged(start, (short) ((start + updates.length - 1) %
                activeSize));
    }

    public String getNetworkStatus() {
        if (network == null) {
            return null;
        }

        return network._575();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String name) {
        this.deviceName = name;
    }

    private void hexDump(short[] inBuf,
                         int inLimit) {
        dumpBytes(inBuf, 0, inLimit);
    }

    private void dumpBytes(short[] buf, int offset, int len) {
        byte[] bytes = new byte[len];

        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) buf[offset + i];
        }

        _Na112 dump = new _Na112(System.err);
        dump._672(bytes, 0, len);
        dump.flush();
    }

    public void addListener(_Na19 listener) {
        synchronized (lock) {
            if (!this.listeners.contains(listener)) {
                this.listeners.addElement(listener);
            }
        }
    }

    public void removeListener(_Na19 listener) {
        synchronized (lock) {
            if (this.listeners.contains(listener)) {
                this.listeners.removeElement(listener);
            }
        }
    }

    private void notifyChanged(short start, short end) {
        _Na174 event = new _Na174(this, EVENT_2, start, spanLength(start,
                        end));

        events.addElement(event);
    }

    private void notifyStateChange(int oldMode, int newMode) {
        _Na174 event = _Na174._965(this, oldMode, newMode);

        events.addElement(event);
    }

    private void notifyError() {
        _Na174 event = new _Na174(this, EVENT_4);
        events.addElement(event);
    }

    /**
     * Dispatch queued events to the _Na19 listeners
     */
    private void dispatchEvents() {
        Vector clone;

        synchronized (lock) {
            clone = (Vector) this.listeners.clone();
        }

        // Dispatch each event in turn
        while (!events.isEmpty()) {
            _Na174 event = (_Na174) events.elementAt(0);
            events.removeElementAt(0);

            if (traceWriter != null) {
                switch (event._969()) {
                    case EVENT_1:
                        dumpTrace(false);
                        break;

                    default:
                        break;
                }
            }

            // dispatch event to all listeners
            for (int i = 0; i < clone.size(); i++) {
                _Na19 listener = (_Na19) clone.elementAt(i);

                // Only dispatch if still a member. This avoids notifying
                // removed listeners.
                if (listeners.contains(listener)) {
                    switch (event._969()) {
                        case EVENT_0: {
                            listener._62(event);
                            break;
                        }

                        case EVENT_1:
                            listener._59(event);
                            break;

                        case EVENT_2:
                            listener._57(event);
                            break;

                        case EVENT_3:
                            listener._60(event);
                            break;

                        case EVENT_4:
                            listener._56(event);
                            break;

                        case EVENT_5:
                            listener._58(event);
                            break;

                        case 6:
                            listener._61(event);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    private void setErrorIndex(int errorIndex) {
        this.errorIndex = errorIndex;
    }

    public int getErrorIndex() {
        return this.errorIndex;
    }

    /**
     * Enters a DUP char at the cursor and moves to the next field.
     */
    public void dup() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            _Na51 field = fields._816(cursorPos);

            if (field._223() == cursorPos || field._243()) {
                throw new IllegalStateException();
            }

            short nextPos;
            short oldCursorPos = cursorPos;

            if (isInsertMode()) {
                nextPos = enterCharInsert(
                        (char) codepages[primaryIdx]._886((short) DUP_CHAR),
                        field);
            } else {
                nextPos = enterChar((char) codepages[primaryIdx]._886(
                            (short) DUP_CHAR), field);
            }

            cursorPos = (short) ((cursorPos + activeSize - CONST_1) %
                    activeSize);
            seekField(true);
            notifyChanged(oldCursorPos, nextPos);
            dispatchEvents();
        }
    }

    /**
     * Types a FM char at current cursor.
     */
    public void fieldMark() {
        typeChar((char) codepages[primaryIdx]._886((short) FM_CHAR));
    }

    public void setCursorOffset(int offset) {
        synchronized (lock) {
            if (offset < 0 || offset >= this.bufferSize) {
                throw new IllegalArgumentException("Offset is invalid");
            }

            this.setCursorInternal((short) offset);
            dispatchEvents();
        }
    }

    public boolean isForceFlush() {
        return this.forceFlush;
    }

    public void setForceFlush(boolean forceFlush) {
        this.forceFlush = forceFlush;
    }

    /**
     * Toggles the field between SELECTED and UNSELECTED in the case when
     * the Selector Pen feature is applicable.
     *
     * @exception IllegalStateException Selector Pen feature is not
     * applicable.
     */
    public void toggleSelect() {
        synchronized (lock) {
            if (!this.isConnected() || this.mode != MODE_3270 ||
                    this.isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            _Na51 field = this.fields._816(cursorPos);

            if (field._232()) {
                throw new IllegalStateException();
            }

            if (!field._216()) {
                throw new IllegalStateException();
            }

            short attrPos = field._236();

            switch (chars[attrPos]) {
                case 0:
                case ' ':
                    field._231();
                    pressPfKey(28);
                    break;

                case '>':
                    chars[attrPos] = '?';
                    field._224();

                    break;

                case '?':
                    chars[attrPos] = '>';
                    field._231();

                    break;

                case '&':
                    field._231();
                    pressPfKey(0); // Enter Key

                    break;

                default:
                    throw new IllegalStateException();
            }

            notifyChanged(attrPos, attrPos);
            dispatchEvents();
        }
    }


    _Na155 getCodepage() {
        return codepages[primaryIdx];
    }

    boolean isDbcs() {
        return dbcs;
    }

    protected short findDbcsLead(short maxPos) {
        short retEntry = -1;
        _Na51 field = fields._816(maxPos);
        short start = field._236();

        if (field._223() == maxPos) {
            // Position is the attribute field char
            retEntry = -1;
        } else if (chars[maxPos] == 0x0E) {
            // At an SO
            retEntry = -1;
        } else if (chars[maxPos] == 0x0F) {
            // At an SI
            retEntry = -1;
        } else {
            // not At an SO, nor at an SI
            for (short k = start; k != maxPos; k = (short) ((k + 1) %
                    getActiveSize())) {
                if (chars[k] == 0x0E) {
                    // remember the SO of the current run
                    retEntry = k;
                } else if (chars[k] == 0x0F) {
                    // This will terminate the current run
                    retEntry = -1;
                }
            }
        }

        return retEntry;
    }

    protected int getDbcsState(short offset) {
        int state = 3;
        _Na51 field = fields._816(offset);
        short stPos = field._223();

        if (stPos == offset) {
            // Offset is the attribute field char
            state = 0;
        } else {
            // the prevailing codepage, either sticky or default...
            if (field._225(offset) == CONST_248) {
                if (offset % 2 == stPos % 2) {
                    // Same parity as the attribute byte
                    state = CONST_2;
                } else {
                    state = 1;
                }
            } else {
                if (field._235()) {
                    if (chars[offset] == 0x0E) {
                        // At an SO
                        state = 4;
                    } else if (chars[offset] == 0x0F) {
                        // At an SI
                        state = 5;
                    } else {
                        // not At an SO, nor at an SI
                        short leadPos = findDbcsLead(offset);

                        if (leadPos != -1) {
                            if (leadPos % 2 != offset % 2) {
                                state = 1;
                            } else {
                                state = CONST_2;
                            }
                        }
                    }
                } else {
                    state = 3; // Must be an insensitive state
                }
            }
        }

        return state;
    }

    private void backUpForDbcs() {
        if (getDbcsState(cursorPos) == CONST_2) {
            cursorPos = (short) ((cursorPos + activeSize - CONST_1) %
                    this.activeSize);
            wrapPending = true;
        }
    }

    private void advanceAfterDbcs() {
        if (wrapPending) {
            cursorPos = (short) ((cursorPos + 1) % this.activeSize);
            wrapPending = false;
        }
    }

    private void clearWrapPending() {
        this.wrapPending = false;
    }

    private short spanLength(short start, short end) {
        short len;

        if (end >= start) {
            len = (short) (end - start + CONST_1);
        } else {
            len = (short) (end + this.activeSize - start + 1);
        }

        return len;
    }

    /**
     * Returns the current mode
     *
     * @return Returns the mode
     **/
    public int getMode() {
        return this.mode;
    }

    public String getErrorMessage() {
        String key = ERROR_MESSAGES[this.errorIndex];

        if ((this.errorIndex == ERR_2) && (this.disconnectMessage != null)) {
            key = this.disconnectMessage;
        }

        String[] args = new String[CONST_3];
        args[0] = this.getHostName();
        args[CONST_1] = Integer.toString(this.getPort());
        args[CONST_2] = this.getDeviceName();

        return MessageFormat.format(key, args);
    }

    public boolean isReportFailure() {
        return reportFailure;
    }

    public void setReportFailure(boolean reportFailure) {
        this.reportFailure = reportFailure;
    }

    public synchronized void setTraceWriter(PrintWriter traceWriter) {
        synchronized (lock) {
            if (this.traceWriter != null) {
                this.traceWriter.flush();
            }

            this.traceWriter = traceWriter;
        }
    }

    public boolean isKeyClickEnabled() {
        return keyClickEnabled;
    }

    public void setKeyClickEnabled(boolean keyClickEnabled) {
        this.keyClickEnabled = keyClickEnabled;
    }

    public boolean isTraceEnabled() {
        return this.traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        if (this.traceEnabled != traceEnabled) {
            this.traceEnabled = traceEnabled;

            if (this.traceEnabled) {
                this.trace = new _Na73();
            } else {
                this.trace = null;
            }

            if (this.network != null) {
                this.network._576(this.trace);
            }
        }
    }

    public void dumpScreen(PrintWriter wr) {
        _Na117._719(wr, "Start of Screen Dump");

        for (int i = 1; i <= this.columns; i++) {
            wr.print(Integer.toString(i % 10));
        }

        wr.println();

        this.printScreen(wr, "", false);

        for (int i = 1; i <= this.columns; i++) {
            wr.print(Integer.toString(i % 10));
        }

        wr.println();
        _Na117._719(wr, "End of Screen Dump");
        wr.println();
        wr.println("Cursor row:    " + (this.cursorPos / this.columns + 1));
        wr.println("Cursor column: " + (this.cursorPos % this.columns + 1));

        if (!this.fields._810()) {
            int fieldNo = 0;
            _Na51 field = this.fields._817()._220();

            while (!field._232()) {
                wr.println("Field Number:  " + fieldNo);
                wr.println("      Offset:  " + field._223());
                wr.println("      Length:  " + field._244() +
                    " (Excluding attribute byte)");

                StringBuffer attrs = new StringBuffer();

                if (!field._243()) {
                    attrs.append("UN");
                }

                attrs.append("PROT");

                if (field._212()) {
                    attrs.append(",NON");
                }

                if (field._239()) {
                    attrs.append(",INT");
                }

                if (field._238()) {
                    attrs.append(",NUM");
                }

                if (field._216()) {
                    attrs.append(",DET");
                }

                wr.println("      Attrs:   " + attrs);
                field = field._220();
                fieldNo++;
            }
        } else {
            wr.println("There are no fields");
        }

        wr.println();
        if (this.trace != null) {
            this.trace._343(wr, codepages[primaryIdx]);
        }

        if (this.network != null) {
            this.network._564(wr);
        } else {
            wr.println();
            wr.println("Network layer does not exist");
            wr.println();
        }
    }

    private void printScreen(PrintWriter wr, String prefix, boolean addStars) {
        short rowCount = this.getRows();
        short colCount = this.getColumns();

        if (addStars) {
            wr.print(prefix);

            // Print a row of stars
            for (int j = 0; j < colCount + 2; j++) {
                wr.print("*");
            }

            wr.println();
        }

        for (int i = 0; i < rowCount; i++) {
            // Print a row of data between stars
            wr.print(prefix);

            if (addStars) {
                wr.print('*');
            }

            wr.print(this.getText(i * colCount, colCount));

            if (addStars) {
                wr.print('*');
            }

            wr.println();
        }

        if (addStars) {
            wr.print(prefix);

            // Print a row of stars
            for (int j = 0; j < colCount + 2; j++) {
                wr.print("*");
            }

            wr.println();
        }
    }

    private void dumpTrace(boolean cursorAid) {
        synchronized (lock) {
            if (this.traceWriter != null) {
                String prefix = "";

                if (cursorAid) {
                    prefix = "        ";
                }

                this.traceWriter.print(prefix);

                if (cursorAid) {
                    this.traceWriter.println("User pressed AID");
                } else {
                    this.traceWriter.println("Host changed screen");
                }

                this.traceWriter.print(prefix);
                this.traceWriter.println("Time: " + System.currentTimeMillis());

                this.printScreen(this.traceWriter, prefix, true);

                this.traceWriter.print(prefix);

                short colCount = this.getColumns();

                this.traceWriter.println("Cursor row:" +
                    (this.getCursorPos() / colCount + 1) +
                    " column:" +
                    (this.getCursorPos() % colCount + 1));

                if (!cursorAid) {
                    this.traceWriter.print(prefix);
                    this.traceWriter.println("Keyboard locked: " +
                        this.isKeyboardLocked());
                } else {
                    this.traceWriter.print(prefix);
                    this.traceWriter.println("User pressed AID " +
                        this.aidCode);
                }

                this.traceWriter.println();
                this.traceWriter.flush();
            }
        }
    }

    private final class NetworkHandler
            implements _Na87 {
        private final Terminal3270 outer;

        public void _593(int rc) {
            outer.connectFailed(rc);
        }

        public void _591(int newMode, short[] buf, int offset, int len) {
            outer.receive(newMode, buf, offset, len);
        }

        public void _592(int reason) {
            synchronized (outer.getLock()) {
                // Reason 1 is reported as a security failure.
                if (reason == 1) {
                    outer.setStateWithError(STATE_DISCONNECTED, ERR_6);
                } else {
                    outer.setStateWithError(STATE_DISCONNECTED, ERR_1);
                }

                outer.dispatchEvents();
            }
        }

        NetworkHandler() {
            outer = Terminal3270.this;
        }
    }

    private class OutBuffer {
        private final Terminal3270 outer;
        short[] data;
        int count;

        public OutBuffer() {
            outer = Terminal3270.this;
            this.data = new short[8192];
            this.count = 0;
        }

        public void put(short s) {
            this.data[this.count++] = s;
        }

        public void put(short[] buf, int offset, int len) {
            System.arraycopy(buf, offset, this.data, this.count, len);
            this.count += len;
        }

        public void put(short[] buf) {
            this.put(buf, 0, buf.length);
        }

        public void flush() {
            this.outer.network._552(this.data, this.count);
            this.count = 0;
        }
    }
}
