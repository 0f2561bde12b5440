/*
 * Emulates a 3270-style display terminal. The screen is held as four parallel per-cell arrays
 * (character, highlight, color, character set) plus a sorted list of field attribute positions.
 * Inbound host records arrive through ConnectionCallbacks into processData, which picks the
 * command, NVT or SCS parser by mode; the parsers write cells at writeAddress and may build a
 * reply in inBuf for the NetworkLayer. Keyboard actions such as typeChar, tab or pfKey edit the
 * same arrays, and AID keys send the modified fields back. Each change is queued as a DeviceEvent
 * and reaches listeners only when flushEvents runs. Mutators lock userObject, so a caller-supplied
 * lock is shared with the network thread.
 */
package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

import branorix.util.HexDumpWriter;
import branorix.util.CodepageManager;
import branorix.util.Codepage;

public class Tn3270Terminal
    implements Serializable
{

    /**
     * Character per cell, indexed row * columns + column. A 0 marks an empty cell, and a field's
     * own cell holds its attribute byte, whose bit 0 is the flag that applyWcc clears and
     * buildAidWithPositions tests. Arrays are sized modelSize, but most loops stop at viewSize, so
     * only the first viewSize cells are active.
     */
    private transient char chars[];

    /**
     * Highlight value per cell. It is set from curHighlight when data is written, or from extended
     * attributes at a field start.
     */
    private transient char highlights[];

    private transient char colors[];

    /**
     * Character-set value per cell. In double-byte mode writeCharacter also uses a field's
     * attribute value as an index into codepages.
     */
    private transient short charSets[];

    /**
     * Changed only through setKeyboardLocked so that every change queues a lock event. It is true
     * after construction and after deserialization until the host or reset unlocks it.
     */
    private transient boolean keyboardLocked;

    /**
     * Cleared at the start of each inbound record in processData and set by bit 4 of the write
     * control byte in applyWcc.
     */
    private transient boolean alarmSounded;

    /**
     * Geometry of the chosen model. modelSize = modelCols * modelRows, for example 80 * 24 = 1920
     * for MODEL_2, and the cell arrays are allocated at that size.
     */
    private transient short modelCols;

    private transient short modelRows;

    private transient short modelSize;

    /**
     * Active screen geometry chosen by updateViewSize: either the model geometry or a fixed 80x24.
     * Cursor arithmetic, wrapping and clearing all use these values.
     */
    private transient short viewCols;

    private transient short viewRows;

    private transient short viewSize;

    /**
     * Field attribute positions, kept in offset order by insertSorted. findAtOrBefore(offset)
     * gives the field that owns a cell. Walks start at getHead().getPrev(), step with getPrev, and
     * end at a sentinel node. In getSbcsText each getPrev step reaches the field that follows in
     * screen order.
     */
    private transient FieldList fields;

    /**
     * Cursor offset within the view. NVT processing also uses it to carry writeAddress through
     * scrollIfNeeded.
     */
    private transient short cursor;

    /**
     * In SCS mode, the offset where user input begins. processData sets it to the cursor after
     * each inbound SCS block, and sendUnformattedInput sends non-empty cells from here on.
     */
    private transient short modifiedScanStart;

    /**
     * Current character attributes set by set-attribute orders (40) and stamped on each data cell
     * written. processData resets all three to 0 at the start of every record.
     */
    private transient char curHighlight;

    private transient char curColor;

    private transient short curCharSet;

    /**
     * Buffer address where the next inbound byte is written. processData starts it at the cursor;
     * address orders (17), repeat and erase orders, and program tab move it.
     */
    private transient short writeAddress;

    /**
     * Slot indexes into codepages. The single-byte codepage is in slot 0; a two-byte codepage is
     * also stored in slot 248, the slot used when a field's attribute value is 248.
     */
    private transient short sbcsIndex;

    private transient short dbcsIndex;

    /**
     * Live network session. It is created by connect, set back to null by closeConnection, and
     * stays null for a terminal built from a ValueSource.
     */
    private transient NetworkLayer connection;

    /**
     * Collects characters typed in NVT mode. typeNvtChar sends them only when carriage return is
     * typed.
     */
    private transient OutboundBuffer outbound;

    /**
     * AID byte placed at the front of the next reply. pfKey and clear set it from user input;
     * processCommand sets 96 before host-requested reads.
     */
    private transient short aid;

    /**
     * Replaces the message template in getErrorMessage when errorCode is ERR_DISCONNECTED.
     */
    private transient String disconnectReason;

    /**
     * When set, logScreen prints a screen snapshot on each AID key press and each host screen
     * change.
     */
    private transient PrintWriter logWriter;

    /**
     * Lock object for every synchronized block and the object handed back by getUserObject. It
     * defaults to this terminal, and a caller can replace it to share the lock with its own code.
     */
    private transient Object userObject;

    /**
     * Holds the inbound record during processData, with inPos as the read position and inEnd as
     * the exclusive end. The same field is reused as the reply buffer: sendAid, sendFieldBuffer
     * and sendExtendedReadBuffer each replace it with a new 8192-entry array and build the reply
     * in it.
     */
    private transient short inBuf[];

    private transient int inPos;

    private transient int inEnd;

    /**
     * Set by the parsers and tested at the end of processData to decide whether a
     * HOST_CHANGED_SCREEN event is queued.
     */
    private transient boolean screenChanged;

    /**
     * True only while processNestedCommand runs a command embedded in a structured field. Erase
     * commands then keep the current view size instead of recomputing it.
     */
    private transient boolean nestedCommand;

    /**
     * One of the MODE_ values. It is MODE_NONE between connect and the first inbound record.
     */
    private transient int mode;

    /**
     * Kept distinct from the data-mode values 0 to 2 that the network layer passes to processData,
     * so the first record always counts as a mode change.
     */
    public static final int MODE_NONE = 72;

    public static final int MODE_3270 = 0;

    public static final int MODE_NVT = 1;

    public static final int MODE_SCS = 2;

    /**
     * inPos of the last byte written as cell data, or -1 at the start of each record.
     * processProgramTab compares it with inPos - 1 to tell whether the program tab directly
     * follows written text.
     */
    private transient int lastWritePos;

    /**
     * Reply format chosen by setReplyMode. 0 is the default; 2 enables per-attribute set-attribute
     * orders in replies; -105 is the byte value 151 and makes buildFieldBuffer address each field
     * at its attribute cell.
     */
    private transient byte replyMode;

    /**
     * Attribute type bytes (65, 66, 67) that emitReplyAttrs may report. It is set only for reply
     * modes 2 and 151 and is cleared on every setReplyMode call.
     */
    private transient short replyAttrs[];

    private static final byte REPLY_MODE_FIELD = 0;

    private static final byte REPLY_MODE_CHARACTER = 1;

    private static final byte REPLY_MODE_EXTENDED = 2;

    /**
     * Equals (byte)151, the mode byte setReplyMode receives for this format.
     */
    private static final byte REPLY_MODE_ALT = -105;

    /**
     * Codes accepted by setModel. The numbering does not follow the model number: MODEL_3 is 6 and
     * MODEL_4 is 2.
     */
    public static final int MODEL_2 = 0;

    public static final int MODEL_2_E = 1;

    public static final int MODEL_4 = 2;

    public static final int MODEL_4_E = 3;

    public static final int MODEL_5 = 4;

    public static final int MODEL_5_E = 5;

    public static final int MODEL_3 = 6;

    public static final int MODEL_3_E = 7;

    public static final int MAX_PORT = 65535;

    private static final int DEFAULT_TIMEOUT = 300;

    /**
     * Query reply codes answered when no two-byte codepage is loaded. Each code has a case in
     * readQuery, and appendReply128 lists these codes in its summary block.
     */
    private static final short QCODES_SBCS[] = {
        128, 134, 135, 166, 129, 136
    };

    /**
     * Same list plus 145 and 133, used when codepages[dbcsIndex] is non-null.
     */
    private static final short QCODES_DBCS[] = {
        128, 134, 135, 166, 129, 145, 133, 136
    };

    /**
     * 256 codepage slots. This class fills only slot 0 and, for a two-byte host codepage, slot
     * 248.
     */
    private transient Codepage codepages[];

    /**
     * True when the host codepage is two-byte. Text extraction, typing, deleting and cursor moves
     * then take the cell-type aware paths built on getCellType.
     */
    private transient boolean dbcsMode;

    /**
     * Set by a 14 order and cleared by a 15 order in inbound write data. While true,
     * writeCharacter and processRepeatToAddress read two bytes per character.
     */
    private transient boolean shiftOut;

    private boolean insertMode;

    /**
     * When true, updateViewSize always uses the model geometry, even when an erase command asks
     * for the default size.
     */
    private boolean useAltSize;

    private boolean secureConnection;

    private String host;

    private int port;

    private String modelName;

    private int modelCode;

    private int timeout;

    private String deviceName;

    /**
     * When true, processData also unlocks the keyboard on a switch into 3270 mode, not only into
     * NVT or SCS.
     */
    private boolean unlockAlways;

    private static final String KEYBOARD_LOCKED = "Keyboard locked";

    private static final String INVALID_OPERATION = "Invalid operation";

    private boolean validateCerts;

    private boolean eorEnabled;

    private transient boolean dataTracing;

    /**
     * Created fresh by setDataTracing(true), handed to each connection, cleared at connect, and
     * printed by dumpScreen.
     */
    private transient DataStreamTrace dataTrace;

    private transient Vector listeners;

    /**
     * Events queued during an action, delivered first-in first-out by flushEvents.
     */
    private transient Vector pendingEvents;

    /**
     * Changed only through setSessionState, which queues an event with the old and new state.
     */
    private transient int sessionState;

    public static final int STATE_DISCONNECTED = 0;

    public static final int STATE_DISCONNECTING = 1;

    public static final int STATE_CONNECTING = 2;

    public static final int STATE_CONNECTED = 3;

    /**
     * Index into ERROR_MESSAGES. changeState sets it only when the new state is
     * STATE_DISCONNECTED.
     */
    private transient int errorCode;

    public static final int ERR_NONE = 0;

    public static final int ERR_CONNECT_FAILED = 1;

    public static final int ERR_DISCONNECTED = 2;

    public static final int ERR_HOST_CLOSED = 3;

    public static final int ERR_TIMEOUT = 4;

    public static final int ERR_NOT_TN3270 = 5;

    public static final int ERR_SECURITY = 6;

    public static final int ERR_DEVICE_IN_USE = 7;

    public static final int ERR_INVALID_NETNAME = 8;

    public static final int ERR_INVALID_DEVICE_TYPE = 9;

    public static final int ERR_NOT_TERMINAL = 10;

    public static final int ERR_FAILED = 11;

    public static final int ERR_INTERNAL = 12;

    public static final int ERR_UNKNOWN = 13;

    /**
     * Host code values that dup and fieldMark decode through the single-byte codepage before
     * typing them.
     */
    private static final short DUP_CHAR = 28;

    private static final short FM_CHAR = 30;

    /**
     * Last set-attribute values written into the reply being built. They are reset to 0 at the
     * start of each buffer build, so emitReplyAttrs emits an order only when a cell's value
     * differs from the previous one.
     */
    private char sentColor;

    private char sentHighlight;

    private short sentCharSet;

    protected static final int CODE_0 = 0;

    protected static final int CODE_1 = 1;

    protected static final int CODE_2 = 2;

    protected static final int CODE_3 = 3;

    protected static final int CODE_4 = 4;

    protected static final int CODE_5 = 5;

    /**
     * Set when a vertical DBCS move backed the cursor off the second half of a double-byte pair.
     * restoreDbcsCursor moves it forward again before the next vertical move, so repeated up or
     * down moves keep the column.
     */
    private boolean cursorAdjusted;

    /**
     * Indexed by errorCode. getErrorMessage fills {0} with the host, {1} with the port and {2}
     * with the device name.
     */
    private static final String ERROR_MESSAGES[] = {
        "Dummy - 0", "Connection to {0}:{1} could not be established.", "Connection to {0}:{1} terminated.", "Connection terminated by {0}:{1}.", "Connection to {0}:{1} timed out.", "{0}:{1} is not a TN3270 host.", "Security failure connecting to {0}:{1}.", "Connection to {0}:{1} failed: Device in use.", "Connection to {0}:{1} failed: Invalid Netname.", "Connection to {0}:{1} failed: Invalid Device Type.", "Connection to {0}:{1} failed: {2} cannot be accessed as a terminal.", "Connection to {0}:{1} failed.", "Internal Logic Error", "Connection to {0}:{1} failed: Unknown error."
    };

    /**
     * Sets defaults and loads the "default" codepage into slot 0. fields must exist before
     * setModel, because setModel ends in resetBuffer, which clears it; modelCode is still 0 here,
     * so buffers are built for MODEL_2. sessionState is already 0, so changeState only records
     * ERR_NONE and queues no event.
     */
    public Tn3270Terminal()
    {
        dbcsMode = false;
        shiftOut = false;
        insertMode = false;
        useAltSize = false;
        secureConnection = false;
        timeout = DEFAULT_TIMEOUT;
        unlockAlways = false;
        validateCerts = true;
        eorEnabled = true;
        dataTracing = false;
        errorCode = 0;
        cursorAdjusted = false;
        sbcsIndex = 0;
        dbcsIndex = 248;
        curHighlight = 0;
        curColor = 0;
        curCharSet = 0;
        codepages = new Codepage[256];
        codepages[sbcsIndex] = CodepageManager.getCodepage("default");
        listeners = new Vector();
        pendingEvents = new Vector();
        userObject = this;
        keyboardLocked = true;
        fields = new FieldList(this);
        setModel(modelCode);
        changeState(STATE_DISCONNECTED, ERR_NONE);
    }

    /**
     * Builds a terminal from a captured screen. restoreState copies the geometry, characters and
     * field offsets. mode keeps its default 0 (MODE_3270) and no connection is created. The
     * CONNECTED state event is queued and waits for the next flushEvents.
     */
    public Tn3270Terminal(ValueSource source)
    {
        dbcsMode = false;
        shiftOut = false;
        insertMode = false;
        useAltSize = false;
        secureConnection = false;
        timeout = DEFAULT_TIMEOUT;
        unlockAlways = false;
        validateCerts = true;
        eorEnabled = true;
        dataTracing = false;
        errorCode = 0;
        cursorAdjusted = false;
        sbcsIndex = 0;
        dbcsIndex = 248;
        curHighlight = 0;
        curColor = 0;
        curCharSet = 0;
        codepages = new Codepage[256];
        codepages[sbcsIndex] = CodepageManager.getCodepage("default");
        userObject = this;
        listeners = new Vector();
        pendingEvents = new Vector();
        restoreState(source);
        setSessionState(STATE_CONNECTED);
    }

    /**
     * The name is checked before the state, so an unknown codepage throws IllegalArgumentException
     * even while connected. A two-byte codepage is stored in both slots and switches dbcsMode on.
     */
    public void setHostCodepage(String name)
    {
        Codepage codepage = CodepageManager.getCodepage(name);
        if(codepage == null)
            throw new IllegalArgumentException((new StringBuffer(String.valueOf(name))).append(" is not a valid codepage").toString());
        if(!isDisconnected())
            throw new IllegalStateException("State must be DISCONNECTED before calling setHostCodepage()");
        codepages[sbcsIndex] = codepage;
        dbcsMode = codepage.isTwoByte();
        if(dbcsMode)
            codepages[dbcsIndex] = codepage;
    }

    public String getHostCodepage()
    {
        return codepages[sbcsIndex].getName();
    }

    /**
     * Reads the extra objects in the same order writeObject wrote them: the user object, then the
     * codepage name. codepages and dbcsIndex must be rebuilt before setHostCodepage indexes them.
     * That call's DISCONNECTED check passes because the transient sessionState reads back as 0.
     * applyModelSize then reallocates the cell arrays from the serialized modelCode.
     */
    private void readObject(ObjectInputStream objectinputstream)
        throws IOException, ClassNotFoundException
    {
        objectinputstream.defaultReadObject();
        userObject = objectinputstream.readObject();
        // Transient state is not restored by deserialization.
        codepages = new Codepage[256];
        dbcsIndex = 248;
        setHostCodepage((String)objectinputstream.readObject());
        fields = new FieldList(this);
        listeners = new Vector();
        cursor = 0;
        keyboardLocked = true;
        alarmSounded = false;
        curHighlight = 0;
        curColor = 0;
        curCharSet = 0;
        writeAddress = 0;
        connection = null;
        aid = 96;
        inBuf = null;
        inPos = 0;
        inEnd = 0;
        replyMode = 0;
        pendingEvents = new Vector();
        applyModelSize();
    }

    /**
     * A user object that cannot be serialized is replaced by this terminal, so the restored
     * instance locks on itself. The codepage is stored by name and looked up again on reading.
     */
    private void writeObject(ObjectOutputStream objectoutputstream)
        throws IOException, ClassNotFoundException
    {
        objectoutputstream.defaultWriteObject();
        if(userObject instanceof Serializable)
            objectoutputstream.writeObject(userObject);
        else
            objectoutputstream.writeObject(this);
        objectoutputstream.writeObject(codepages[sbcsIndex].getName());
    }

    public Object getUserObject()
    {
        return userObject;
    }

    public void setUserObject(Object obj)
    {
        userObject = obj;
    }

    /**
     * modelSize is computed as a short, and the attribute arrays start zeroed while the characters
     * come from the source. Each stored offset becomes a field through insertSorted. The view is
     * then 80x24 unless useAltSize is set.
     */
    private void restoreState(ValueSource source)
    {
        modelCols = source.getModelCols();
        modelRows = source.getModelRows();
        modelSize = (short)(modelCols * modelRows);
        chars = source.getChars();
        highlights = new char[modelSize];
        colors = new char[modelSize];
        charSets = new short[modelSize];
        short fieldCount = source.getFieldCount();
        short fieldOffsets[] = source.getFieldOffsets();
        fields = new FieldList(this);
        for(int i = 0; i < fieldCount; i++)
        {
            FieldNode field = new FieldNode(this, fieldOffsets[i]);
            fields.insertSorted(field);
        }

        updateViewSize(false);
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String s)
    {
        host = s;
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Accepts 0 through 65535 inclusive. Any other value throws and leaves the old port in place.
     */
    public void setPort(int i)
    {
        if(i < 0 || i > MAX_PORT)
        {
            throw new IllegalArgumentException((new StringBuffer("port out of range: ")).append(i).toString());
        } else
        {
            port = i;
            return;
        }
    }

    /**
     * Unknown codes throw before any state changes. The name chosen here is passed to the network
     * layer by connect. Every successful call reallocates the arrays and clears the screen; for
     * example MODEL_4_E gives "4-E" and 80 x 43 = 3440 cells.
     */
    public void setModel(int model)
    {
        switch(model)
        {
        case MODEL_2:
            modelName = "2";
            break;

        case MODEL_2_E:
            modelName = "2-E";
            break;

        case MODEL_4:
            modelName = "4";
            break;

        case MODEL_4_E:
            modelName = "4-E";
            break;

        case MODEL_5:
            modelName = "5";
            break;

        case MODEL_5_E:
            modelName = "5-E";
            break;

        case MODEL_3:
            modelName = "3";
            break;

        case MODEL_3_E:
            modelName = "3-E";
            break;

        default:
            throw new IllegalArgumentException((new StringBuffer("model = ")).append(model).toString());
        }
        modelCode = model;
        applyModelSize();
        resetBuffer();
    }

    /**
     * Each -E variant shares the geometry of its base model. New arrays are allocated, so the
     * previous screen content is lost. The view is then reset through updateViewSize(false).
     */
    private void applyModelSize()
    {
        switch(modelCode)
        {
        case MODEL_2:
            modelCols = 80;
            modelRows = 24;
            break;

        case MODEL_2_E:
            modelCols = 80;
            modelRows = 24;
            break;

        case MODEL_4:
            modelCols = 80;
            modelRows = 43;
            break;

        case MODEL_4_E:
            modelCols = 80;
            modelRows = 43;
            break;

        case MODEL_5:
            modelCols = 132;
            modelRows = 27;
            break;

        case MODEL_5_E:
            modelCols = 132;
            modelRows = 27;
            break;

        case MODEL_3:
            modelCols = 80;
            modelRows = 32;
            break;

        case MODEL_3_E:
            modelCols = 80;
            modelRows = 32;
            break;
        }
        // The short product is safe for these models: the largest is 132 x 27 = 3564 cells.
        modelSize = (short)(modelCols * modelRows);
        chars = new char[modelSize];
        highlights = new char[modelSize];
        colors = new char[modelSize];
        charSets = new short[modelSize];
        updateViewSize(false);
    }

    public int getModel()
    {
        return modelCode;
    }

    /**
     * flag is true for erase commands that request the alternate size, and for NVT or SCS mode.
     * Otherwise the view is 80x24, which fits within every model's arrays because each model has
     * at least 80 columns and 24 rows.
     */
    private void updateViewSize(boolean flag)
    {
        if(flag || useAltSize)
        {
            viewCols = modelCols;
            viewRows = modelRows;
            viewSize = modelSize;
        } else
        {
            viewCols = 80;
            viewRows = 24;
            viewSize = 1920;
        }
    }

    public void setUseAltSize(boolean flag)
    {
        useAltSize = flag;
    }

    public void setSecureConnection(boolean flag)
    {
        secureConnection = flag;
    }

    public boolean isUseAltSize()
    {
        return useAltSize;
    }

    /**
     * Requires DISCONNECTED. mode is set straight to MODE_NONE, with no mode event, so the first
     * inbound record triggers a mode switch and the CONNECTED state inside processData.
     * flushEvents runs before the network layer starts, so listeners see CONNECTING before any
     * callback can arrive.
     */
    public void connect()
    {
        synchronized(userObject)
        {
            if(!isDisconnected())
                throw new IllegalStateException("State must be DISCONNECTED before calling connect()");
            setSessionState(STATE_CONNECTING);
            mode = MODE_NONE;
            AudioSink callbacks = new ConnectionCallbacks();
            flushEvents();
            connection = new NetworkLayer(callbacks);
            if(dataTrace != null)
                dataTrace.clear();
            connection.setTrace(dataTrace);
            outbound = new OutboundBuffer();
            connection.setTimeout(timeout);
            connection.connect(host, port, modelName, deviceName, validateCerts, secureConnection);
        }
    }

    /**
     * Only allowed while CONNECTED. The reason text later replaces the ERR_DISCONNECTED message.
     * The DISCONNECTING event stays queued until the next flushEvents, because this method does
     * not flush.
     */
    public void disconnect(String s)
    {
        synchronized(userObject)
        {
            if(!isConnected())
                throw new IllegalStateException();
            disconnectReason = s;
            setSessionState(STATE_DISCONNECTING);
            closeConnection();
        }
    }

    /**
     * Zero is accepted. A live connection gets the new value at once; otherwise connect applies
     * it.
     */
    public void setTimeout(int i)
    {
        if(i < 0)
            throw new IllegalArgumentException((new StringBuffer("timeout = ")).append(i).toString());
        timeout = i;
        if(connection != null)
            connection.setTimeout(timeout);
    }

    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Clearing the field makes getConnectionInfo return null and lets connect create a fresh
     * network layer.
     */
    private void closeConnection()
    {
        if(connection != null)
        {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * Returns the offsets of all field attributes as computed by FieldList.indices.
     */
    public short[] getFieldOffsets()
    {
        return fields.indices();
    }

    /**
     * Returns the live array, not a copy, so writes by the caller change the screen without any
     * event.
     */
    public char[] getChars()
    {
        return chars;
    }

    public char[] getHighlights()
    {
        return highlights;
    }

    public short[] getCharSets()
    {
        return charSets;
    }

    public char[] getColors()
    {
        return colors;
    }

    /**
     * Offsets wrap modulo viewSize, so a range that runs past the last cell continues at cell 0.
     */
    public String getText(int i, int j)
    {
        Object obj = null;
        if(!dbcsMode)
            obj = getSbcsText(i, j);
        else
            obj = getDbcsText(i, j);
        return ((String) (obj));
    }

    /**
     * Attribute cells and empty cells both come out as spaces, so the result has exactly j
     * characters. The starting field is moved to the following field unless offset i is itself an
     * attribute; each time k reaches that field's offset, a space is written and the walk advances
     * again. With fields at 0 and 80, getText(0, 160) has spaces at positions 0 and 80.
     */
    private String getSbcsText(int i, int j)
    {
        StringBuffer stringbuffer = new StringBuffer();
        FieldNode field = null;
        if(!fields.isEmpty())
        {
            field = fields.findAtOrBefore((short)(i % viewSize));
            if(field.getIndex() != i)
            {
                field = field.getPrev();
                if(field.isSentinel())
                    field = field.getPrev();
            }
        }
        for(int k = i; k < i + j; k++)
            if(!fields.isEmpty() && field.getIndex() == k % viewSize)
            {
                stringbuffer.append(' ');
                field = field.getPrev();
                if(field.isSentinel())
                    field = field.getPrev();
            } else
            if(chars[k % viewSize] == 0)
                stringbuffer.append(' ');
            else
                stringbuffer.append(chars[k % viewSize]);

        return stringbuffer.toString();
    }

    /**
     * Appends by cell type: attribute cells (0) become spaces, plain cells (3) their character or
     * a space, first halves of pairs (1) their character, while second halves (2) and shift cells
     * (4, 5) add nothing. The result can therefore be shorter than j. A first half in the last
     * position is dropped, so a pair is never cut; cell types 3,1,2,3 give three characters.
     */
    private String getDbcsText(int i, int j)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int k = 0; k < j; k++)
        {
            short word0 = (short)((k + i) % viewSize);
            int l = getCellType(word0);
            if(l == 1 && k < j - 1)
                stringbuffer.append(chars[word0]);
            else
            if(l == 0)
                stringbuffer.append(' ');
            else
            if(l == 3)
                if(chars[word0] == 0)
                    stringbuffer.append(' ');
                else
                    stringbuffer.append(chars[word0]);
        }

        return stringbuffer.toString();
    }

    public short getViewRows()
    {
        return viewRows;
    }

    public short getViewCols()
    {
        return viewCols;
    }

    public short getViewSize()
    {
        return viewSize;
    }

    public short getModelRows()
    {
        return modelRows;
    }

    public short getModelCols()
    {
        return modelCols;
    }

    public short getModelSize()
    {
        return modelSize;
    }

    public short getCursor()
    {
        return cursor;
    }

    /**
     * flag true deletes at the cursor; false deletes the cell before it. In DBCS mode either half
     * of a pair removes both cells, starting at the first half. A shift cell is removed together
     * with an adjacent shift cell: the next cell if it is one, otherwise the previous one, and the
     * call fails if neither is. Afterwards the cursor is moved off a second half.
     */
    public void deleteChar(boolean flag)
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException("Keyboard locked");
            short word0 = 1;
            if(!dbcsMode)
            {
                short word1;
                if(flag)
                    word1 = cursor;
                else
                    word1 = (short)((cursor - 1 + viewSize) % viewSize);
                deleteAt(flag, word1, word0);
            } else
            {
                short word2;
                if(flag)
                    word2 = cursor;
                else
                    word2 = (short)((cursor - 1 + viewSize) % viewSize);
                int i = getCellType(word2);
                if(i == 1 || i == 2)
                    word0++;
                if(i == 2)
                    word2 = (short)((word2 - 1 + viewSize) % viewSize);
                if(i == 4 || i == 5)
                {
                    int j = getCellType((short)((word2 + 1) % viewSize));
                    if(j != 4 && j != 5)
                    {
                        short word3 = (short)((word2 + viewSize - 1) % viewSize);
                        int k = getCellType(word3);
                        if(k != 4 && k != 5)
                            throw new IllegalStateException("Invalid operation");
                        word0 = 2;
                        word2 = word3;
                    } else
                    {
                        word0 = 2;
                    }
                }
                deleteAt(flag, word2, word0);
                clearDbcsCursorAdjust();
                if(getCellType(cursor) == 2)
                    cursor = (short)((cursor - 1 + viewSize) % viewSize);
            }
            flushEvents();
        }
    }

    /**
     * Fails on an attribute cell or a protected field. The field's last cell comes from prevIndex
     * and is unwrapped by viewSize when the field wraps. Cells shift left by count and the freed
     * tail is zeroed. For example, in a field ending at 19, deleting one cell at 12 copies 13..19
     * down to 12..18 and zeroes 19.
     */
    private void deleteAt(boolean flag, short word0, short word1)
    {
        boolean flag1 = false;
        FieldNode field = fields.findAtOrBefore(word0);
        if(field.getIndex() == word0 || field.isProtected())
            throw new IllegalStateException("Invalid operation");
        short word2 = field.prevIndex();
        field.setDirty();
        if(word2 < word0)
            word2 = (short)(word2 + viewSize);
        for(short word3 = word0; word3 < word2 + 1 - word1; word3 = (short)(word3 + 1))
            chars[word3 % viewSize] = chars[(word3 + word1) % viewSize];

        for(short word4 = 0; word4 < word1; word4 = (short)(word4 + 1))
            chars[(word2 - word4) % viewSize] = 0;

        // For a backspace the old cursor cell is reported too, because the cursor leaves it.
        short word5 = cursor;
        cursor = word0;
        if(!flag)
            markChanged(word5, word5);
        markChanged(word0, word2);
    }

    public void toggleInsert()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            setInsertMode(!isInsertMode());
            flushEvents();
        }
    }

    /**
     * With flag true the target is the field from findPrevEditable, unless the cursor sits on an
     * unprotected field's attribute, in which case that field is the target. home relies on this,
     * starting from the last cell. With false the cursor goes to the start of the current
     * unprotected field, or, when already there, to the field from findNextEditable. The cursor
     * ends on the target's first data cell and is left alone when no target exists.
     */
    private void moveToField(boolean flag)
    {
        FieldNode field = fields.findAtOrBefore(cursor);
        FieldNode otherField;
        if(flag)
        {
            if(field.isProtected() || cursor != field.getIndex())
                otherField = field.findPrevEditable();
            else
                otherField = field;
        } else
        if(cursor == field.nextIndex() || cursor == field.getIndex() || field.isProtected())
            otherField = field.findNextEditable();
        else
            otherField = field;
        if(otherField != null)
            cursor = otherField.nextIndex();
    }

    public void home()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            if(dbcsMode)
                clearDbcsCursorAdjust();
            // Starting from the last cell makes the search wrap around to the beginning of the
            // screen.
            cursor = (short)(viewSize - 1);
            moveToField(true);
            flushEvents();
        }
    }

    public void newLine()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            // Moves to column 0 of the next row. With 80 columns, cursor 85 becomes 85 + 80 - 5 =
            // 160, and the modulo wraps the last row to row 0.
            cursor = (short)(cursor + viewCols - cursor % viewCols);
            cursor %= viewSize;
            FieldNode field = fields.findAtOrBefore(cursor);
            if(field.isProtected() || cursor == field.getIndex())
                moveToField(true);
            flushEvents();
        }
    }

    public void tab(boolean flag)
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            if(dbcsMode)
                clearDbcsCursorAdjust();
            moveToField(flag);
            flushEvents();
        }
    }

    /**
     * Valid indexes are 0 to 28. In 3270 mode the keyboard is locked and events are flushed before
     * the reply is sent, so listeners see the lock first. SCS mode accepts only index 0 and sends
     * unformatted text; any other index, or any other mode, throws.
     */
    public void pfKey(int i)
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            // Map the key index to its 3270 AID byte.
            switch(i)
            {
            case 0: // '\0'
                aid = 125;
                break;

            case 1: // '\001'
                aid = 241;
                break;

            case 2: // '\002'
                aid = 242;
                break;

            case 3: // '\003'
                aid = 243;
                break;

            case 4: // '\004'
                aid = 244;
                break;

            case 5: // '\005'
                aid = 245;
                break;

            case 6: // '\006'
                aid = 246;
                break;

            case 7: // '\007'
                aid = 247;
                break;

            case 8: // '\b'
                aid = 248;
                break;

            case 9: // '\t'
                aid = 249;
                break;

            case 10: // '\n'
                aid = 122;
                break;

            case 11: // '\013'
                aid = 123;
                break;

            case 12: // '\f'
                aid = 124;
                break;

            case 13: // '\r'
                aid = 193;
                break;

            case 14: // '\016'
                aid = 194;
                break;

            case 15: // '\017'
                aid = 195;
                break;

            case 16: // '\020'
                aid = 196;
                break;

            case 17: // '\021'
                aid = 197;
                break;

            case 18: // '\022'
                aid = 198;
                break;

            case 19: // '\023'
                aid = 199;
                break;

            case 20: // '\024'
                aid = 200;
                break;

            case 21: // '\025'
                aid = 201;
                break;

            case 22: // '\026'
                aid = 74;
                break;

            case 23: // '\027'
                aid = 75;
                break;

            case 24: // '\030'
                aid = 76;
                break;

            case 25: // '\031'
                aid = 108;
                break;

            case 26: // '\032'
                aid = 110;
                break;

            case 27: // '\033'
                aid = 107;
                break;

            case 28: // '\034'
                aid = 126;
                break;

            default:
                throw new IllegalArgumentException((new StringBuffer("PFKey = ")).append(i).toString());
            }
            if(mode == MODE_3270)
            {
                setKeyboardLocked(true, false);
                logScreen(true);
                flushEvents();
                sendAid();
            } else
            {
                if(mode != MODE_SCS || aid != 125)
                    throw new IllegalStateException();
                setKeyboardLocked(true, false);
                flushEvents();
                sendUnformattedInput();
            }
        }
    }

    /**
     * Encodes non-empty cells from modifiedScanStart to the end of the view through the
     * single-byte codepage, stopping after 256. For example, 20 cells from 1900 with 5 non-empty
     * ones send 5 codes.
     */
    private void sendUnformattedInput()
    {
        short aword0[] = new short[256];
        int i = 0;
        for(int j = modifiedScanStart; j < viewSize; j++)
        {
            if(chars[j] != 0)
                aword0[i++] = codepages[sbcsIndex].encode((short)chars[j]);
            if(i == 256)
                break;
        }

        connection.sendData(aword0, i);
    }

    /**
     * The reverse of the usual guard: it throws when the keyboard is already unlocked.
     */
    public void reset()
    {
        synchronized(userObject)
        {
            if(!isKeyboardLocked())
                throw new IllegalStateException();
            setKeyboardLocked(false, false);
            flushEvents();
        }
    }

    /**
     * Requires an unlocked keyboard and always clears cells and fields. In 3270 mode the keyboard
     * is locked and AID 109 is sent as a single byte, because sendAid treats 107 to 110 that way.
     * In SCS mode the input scan restarts at 0.
     */
    public void clear()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            resetBuffer();
            if(mode == MODE_3270)
            {
                setKeyboardLocked(true, false);
                aid = 109;
                logScreen(true);
                sendAid();
            } else
            if(mode == MODE_SCS)
            {
                modifiedScanStart = 0;
                markChanged((short)0, viewSize);
            }
            flushEvents();
        }
    }

    /**
     * Throws instead of returning false when not connected or in NVT mode.
     */
    public boolean isSysReqAvailable()
    {
        if(isConnected() && mode != MODE_NVT)
            return connection.isSysreqAvailable();
        else
            throw new IllegalStateException("SYSREQ not available");
    }

    /**
     * Flips between 3270 and SCS mode; setMode resizes the view and clears the screen. It does not
     * check the session state before using the connection.
     */
    public void sysReq()
    {
        synchronized(userObject)
        {
            connection.toggleSysreq();
            if(mode == MODE_3270)
                setMode(MODE_SCS);
            else
                setMode(MODE_3270);
            setKeyboardLocked(false, false);
            modifiedScanStart = 0;
            markChanged((short)0, viewSize);
            flushEvents();
        }
    }

    /**
     * Unlocks the keyboard right after the interrupt is sent.
     */
    public void attention()
    {
        synchronized(userObject)
        {
            connection.interrupt();
            setKeyboardLocked(false, false);
            flushEvents();
        }
    }

    /**
     * NVT and SCS use the full model geometry, 3270 uses the default size, and each of these
     * clears the screen. Switching to MODE_NONE keeps the screen. A mode event is queued only when
     * the mode actually changes.
     */
    private void setMode(int newMode)
    {
        if(mode != newMode)
        {
            switch(newMode)
            {
            case MODE_NVT:
            case MODE_SCS:
                updateViewSize(true);
                resetBuffer();
                break;

            case MODE_NONE:
                break;

            default:
                updateViewSize(false);
                resetBuffer();
                break;
            }
            int oldMode = mode;
            mode = newMode;
            emitModeChange(oldMode, newMode);
        }
    }

    /**
     * The cursor ends on the input field chosen by cursorAfterLastField. Starting at -1 with end
     * viewSize makes countCells report viewSize + 2 cells, which covers the whole view.
     */
    public void eraseInput()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            eraseUnprotected();
            cursorAfterLastField();
            markChanged((short)-1, viewSize);
            flushEvents();
        }
    }

    /**
     * Ignores NUL and line feed. Carriage return moves to the start of the next row and sends the
     * buffered input followed by CR LF; other characters are written at the cursor and buffered.
     * With an 80x24 view, CR at 1915 gives 1840 + 80 = 1920, which scrolls one row and leaves the
     * cursor at 1840.
     */
    public void typeNvtChar(char c)
    {
        synchronized(userObject)
        {
            switch(mode)
            {
            case MODE_NVT:
                short word0 = cursor;
                switch(c)
                {
                case 0: // '\0'
                    return;

                case 10: // '\n'
                    return;

                case 13: // '\r'
                    cursor = (short)((cursor / viewCols) * viewCols);
                    cursor += viewCols;
                    outbound.put((short)c);
                    outbound.put((short)10);
                    outbound.send();
                    break;

                default:
                    chars[cursor++] = c;
                    outbound.put((short)c);
                    break;
                }
                if(scrollIfNeeded())
                    markChanged((short)0, viewSize);
                else
                    markChanged(word0, cursor);
                flushEvents();
                break;

            default:
                throw new IllegalStateException("Not NVT Mode");
            }
        }
    }

    /**
     * Fails on an attribute cell, a locked keyboard, or a character the field rejects. After
     * placing, a cursor on an unprotected field's attribute steps past it. A protected numeric
     * field sends it to the first data cell after the field from findPrevEditable. Any other
     * protected field leaves it on the attribute.
     */
    public void typeChar(char c)
    {
        synchronized(userObject)
        {
            switch(mode)
            {
            case MODE_3270:
            case MODE_SCS:
                if(isKeyboardLocked())
                    throw new IllegalStateException("Illegal attempt to press char key while keyboard locked");
                short word0 = cursor;
                FieldNode field = fields.findAtOrBefore(cursor);
                if(field.getIndex() != cursor && field.acceptsChar(c))
                {
                    short word1;
                    if(isInsertMode())
                        word1 = insertChar(c, field);
                    else
                        word1 = placeChar(c, field);
                    FieldNode otherField = fields.findAtOrBefore(cursor);
                    if(otherField.getIndex() == cursor)
                        if(!otherField.isProtected())
                            cursor = (short)((cursor + 1) % viewSize);
                        else
                        if(otherField.isNumeric())
                            cursor = (short)((otherField.findPrevEditable().getIndex() + 1) % viewSize);
                    markChanged(word0, word1);
                    flushEvents();
                    break;
                }
                throw new IllegalStateException((new StringBuffer("Invalid attempt to enter character at offset ")).append(cursor).toString());

            default:
                throw new IllegalStateException("Not 3270 Mode");
            }
        }
    }

    /**
     * Accepts 0 to modelSize - 1, then moves the cursor with the DBCS pair adjustment.
     */
    public void setCursor(int i)
    {
        synchronized(userObject)
        {
            if(i < 0 || i >= modelSize)
                throw new IllegalArgumentException("Offset is invalid");
            moveCursor((short)i);
            flushEvents();
        }
    }

    /**
     * In DBCS mode a target on the second half of a pair is moved back one cell and remembered in
     * cursorAdjusted.
     */
    private void moveCursor(short word0)
    {
        if(word0 != cursor)
        {
            short word1 = cursor;
            if(dbcsMode)
                clearDbcsCursorAdjust();
            cursor = word0;
            if(dbcsMode)
                backUpDbcsCursor();
            markChanged(word1, word1);
        }
    }

    /**
     * The room is the number of cells from the offset up to the following field's attribute, or to
     * the end of the screen when findAtOrBefore yields the sentinel. Characters that canTypeAt
     * refuses are skipped without using room. The result is true only when the room ran out: with
     * fields at 100 and 200 and offset 150, the room is 50, so 10 characters return false and 60
     * type 50 and return true.
     */
    public boolean typeText(short word0, String s)
    {
        boolean flag;
        synchronized(userObject)
        {
            if(word0 < 0 || word0 >= viewSize)
                throw new IllegalArgumentException((new StringBuffer("OffSet = ")).append(word0).toString());
            if(s == null)
                throw new IllegalArgumentException("Chars = null");
            FieldNode field = fields.findAtOrBefore(word0);
            int i;
            if(!field.isSentinel())
            {
                short word1;
                if(field.getPrev().isSentinel())
                    word1 = field.getPrev().getPrev().getIndex();
                else
                    word1 = field.getPrev().getIndex();
                if(word1 >= word0)
                    i = word1 - word0;
                else
                    i = (viewSize + word1) - word0;
            } else
            {
                i = viewSize - word0;
            }
            moveCursor(word0);
            int j = 0;
            do
            {
                if(j >= s.length() || i <= 0)
                    break;
                if(canTypeAt(cursor, s.charAt(j)))
                {
                    typeChar(s.charAt(j));
                    i--;
                }
                j++;
            } while(true);
            if(i > 0)
                flag = false;
            else
                flag = true;
        }
        return flag;
    }

    public void moveRight()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            if(!dbcsMode)
                cursor = (short)((cursor + 1) % viewSize);
            else
                advanceCursorDbcs();
            flushEvents();
        }
    }

    /**
     * Skips the second half of a pair, so the cursor lands only on first halves or single cells.
     */
    private void advanceCursorDbcs()
    {
        clearDbcsCursorAdjust();
        cursor = (short)((cursor + 1) % viewSize);
        if(getCellType(cursor) == 2)
            cursor = (short)((cursor + 1) % viewSize);
    }

    public void moveLeft()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            if(!dbcsMode)
                cursor = (short)((cursor + viewSize - 1) % viewSize);
            else
                retreatCursorDbcs();
            flushEvents();
        }
    }

    private void retreatCursorDbcs()
    {
        clearDbcsCursorAdjust();
        cursor = (short)((cursor + viewSize - 1) % viewSize);
        if(getCellType(cursor) == 2)
            cursor = (short)((cursor + viewSize - 1) % viewSize);
    }

    /**
     * Wraps through the buffer: with an 80x24 view, 1900 + 80 = 1980 becomes 60.
     */
    public void moveDown()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            if(!dbcsMode)
                cursor = (short)((cursor + viewCols) % viewSize);
            else
                moveDownDbcs();
            flushEvents();
        }
    }

    /**
     * Undoes any earlier back-up first, so the column holds: after 85 was backed to 84, the next
     * move restores 85, goes to 165, and backs up to 164 only if 165 is a second half.
     */
    private void moveDownDbcs()
    {
        restoreDbcsCursor();
        cursor = (short)((cursor + viewCols) % viewSize);
        backUpDbcsCursor();
    }

    public void moveUp()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            markChanged(cursor, cursor);
            if(!dbcsMode)
                cursor = (short)((cursor + viewSize - viewCols) % viewSize);
            else
                moveUpDbcs();
            flushEvents();
        }
    }

    private void moveUpDbcs()
    {
        restoreDbcsCursor();
        cursor = (short)((cursor + viewSize - viewCols) % viewSize);
        backUpDbcsCursor();
    }

    /**
     * Places the cursor on the first data cell after the field that findPrevEditable returns from
     * the list head, or at 0 when there is no such field.
     */
    private void cursorAfterLastField()
    {
        FieldNode field = fields.getHead().findPrevEditable();
        if(field != null)
            cursor = (short)((field.getIndex() + 1) % viewSize);
        else
            cursor = 0;
        if(dbcsMode)
            clearDbcsCursorAdjust();
    }

    /**
     * Shifts the character rows up one row per pass until the cursor is back inside the view, and
     * reports whether any scroll happened. Only characters move; attribute arrays are left as they
     * were.
     */
    private boolean scrollIfNeeded()
    {
        boolean flag = false;
        for(; cursor >= viewSize; flag = true)
        {
            System.arraycopy(chars, viewCols, chars, 0, viewSize - viewCols);
            for(int i = viewSize - viewCols; i < viewSize; i++)
                chars[i] = 0;

            cursor -= viewCols;
        }

        return flag;
    }

    /**
     * Carriage return goes to column 0 and line feed down one row without changing the column;
     * other bytes are stored as characters. The cursor follows writeAddress after every byte so
     * scrollIfNeeded can pull the text up when output runs past the last row.
     */
    private void processNvtData()
    {
        while(inPos < inEnd) 
        {
            switch(inBuf[inPos])
            {
            case 0: // '\0'
                break;

            case 13: // '\r'
                writeAddress = (short)((writeAddress / viewCols) * viewCols);
                break;

            case 10: // '\n'
                writeAddress += viewCols;
                break;

            default:
                chars[writeAddress++] = (char)inBuf[inPos];
                break;
            }
            cursor = writeAddress;
            scrollIfNeeded();
            writeAddress = cursor;
            inPos++;
        }
        setKeyboardLocked(false, true);
        screenChanged = true;
    }

    /**
     * Byte 21 blanks the rest of the current row and moves to the start of the next one, wrapping
     * to row 0 instead of scrolling. With 80 columns, address 85 clears 85..159 and moves to 160.
     * Other bytes are decoded through the single-byte codepage.
     */
    private void processScsData()
    {
        while(inPos < inEnd) 
        {
            switch(inBuf[inPos])
            {
            case 0: // '\0'
                break;

            case 21: // '\025'
                int i = (writeAddress / viewCols) * viewCols + viewCols;
                for(int j = writeAddress; j < i; j++)
                    chars[j % viewSize] = 0;

                writeAddress = (short)(i % viewSize);
                break;

            default:
                chars[writeAddress++] = (char)codepages[sbcsIndex].decode(inBuf[inPos]);
                writeAddress = (short)(writeAddress % viewSize);
                break;
            }
            cursor = writeAddress;
            inPos++;
        }
        setKeyboardLocked(false, true);
        screenChanged = true;
    }

    /**
     * The first byte picks the command, and each command is accepted under two or more byte
     * values. Structured fields go to processStructuredFields. Two read groups reply at once with
     * AID 96: a full attribute dump or the modified fields. Byte 110 sends the modified fields
     * with the current AID. 15 and 111 erase all input and unlock. The write and erase-write
     * groups consume a control byte and then parse orders. Unknown bytes throw for processData to
     * handle.
     */
    private void processCommand()
    {
        switch(inBuf[inPos++])
        {
        case 243: 
        case 17: // '\021'
            processStructuredFields();
            break;

        case 242: 
        case 2: // '\002'
            aid = 96;
            sendExtendedReadBuffer();
            break;

        case 246: 
        case 46: // '.'
        case 6: // '\006'
            aid = 96;
            sendAid();
            break;

        case 110: // 'n'
            sendFieldBuffer();
            break;

        default:
            throw new IllegalStateException((new StringBuffer("Invalid command [0x")).append(Integer.toString(inBuf[inPos - 1], 16)).append("] at 0x").append(Integer.toString(inPos - 1, 16)).toString());

        case 15: // '\017'
        case 111: // 'o'
            applyWcc(inBuf[inPos]);
            inPos++;
            eraseUnprotected();
            cursorAfterLastField();
            setKeyboardLocked(false, true);
            aid = 96;
            break;

        case 241: 
        case 1: // '\001'
            applyWcc(inBuf[inPos]);
            inPos++;
            processWriteData();
            screenChanged = true;
            break;

        case 245: 
        case 5: // '\005'
        case 13: // '\r'
        case 126: // '~'
            if(!nestedCommand)
            {
                // Bytes 126 and 13 ask for the model geometry and 5 and 245 for the default size.
                // Inside a nested command the view size is left unchanged.
                boolean flag = inBuf[inPos - 1] == 126 || inBuf[inPos - 1] == 13;
                updateViewSize(flag);
            }
            resetBuffer();
            applyWcc(inBuf[inPos]);
            inPos++;
            processWriteData();
            screenChanged = true;
            break;
        }
    }

    /**
     * Entry point for every inbound record from the network callback. Per-record state is reset
     * first. The first record after connect always differs from MODE_NONE, which moves the session
     * to CONNECTED. A parse failure, which is an IllegalStateException, locks the keyboard, prints
     * a hex dump of the record and queues an error event. The finally block delivers everything
     * queued during the record.
     */
    protected void processData(int dataMode, short data[], int start, int end)
    {
        synchronized(userObject)
        {
            boolean wasLocked = false;
            screenChanged = false;
            wasLocked = keyboardLocked;
            inBuf = data;
            inEnd = end;
            inPos = start;
            nestedCommand = false;
            alarmSounded = false;
            lastWritePos = -1;
            curHighlight = 0;
            curColor = 0;
            curCharSet = 0;
            writeAddress = cursor;
            if(mode != dataMode)
            {
                if(mode == MODE_NONE)
                    setSessionState(STATE_CONNECTED);
                setMode(dataMode);
                screenChanged = true;
                // In 3270 mode the host unlocks the keyboard through the write control byte, so
                // only NVT, SCS or unlockAlways unlock it here.
                if(dataMode != MODE_3270 || unlockAlways)
                    setKeyboardLocked(false, true);
            }
            try
            {
                switch(mode)
                {
                case MODE_3270:
                    processCommand();
                    break;

                case MODE_NVT:
                    processNvtData();
                    break;

                case MODE_SCS:
                    processScsData();
                    break;
                }
                if(mode == MODE_SCS)
                    modifiedScanStart = cursor;
                // The event carries the lock state from before the record and the state after it,
                // so listeners can tell whether the host unlocked the keyboard.
                if(screenChanged)
                    emitScreenChange(wasLocked, keyboardLocked);
            }
            catch(IllegalStateException illegalstateexception)
            {
                setKeyboardLocked(true, true);
                System.err.println(illegalstateexception.getMessage());
                dumpInbound(inBuf, inEnd);
                emitError();
            }
            finally
            {
                flushEvents();
            }
        }
    }

    /**
     * Each structured field starts with a two-byte big-endian length that counts the length bytes
     * and the ID byte, so handlers get length - 3 payload bytes. A length of 0 means the field
     * runs to the end of the record. A length below 3 stops the record and queues an error event.
     * An unknown ID is skipped by its length.
     */
    private void processStructuredFields()
    {
        do
        {
            if(inPos >= inEnd)
                break;
            // Java evaluates left to right, so the first byte is the high byte: bytes 0 and 5 give
            // a length of 5, for example ID 9 with a 2-byte payload.
            int i = (inBuf[inPos++] << 8) + inBuf[inPos++];
            if(i == 0)
                i = inEnd - (inPos - 2);
            if(i < 3)
            {
                System.err.println((new StringBuffer("Invalid Write Structured Field Length")).append(i).toString());
                dumpInbound(inBuf, inEnd);
                emitError();
                inPos = inEnd;
                break;
            }
            switch(inBuf[inPos++])
            {
            case 64: // '@'
                processNestedCommand(i - 3);
                break;

            case 3: // '\003'
                eraseReset(i - 3);
                screenChanged = true;
                break;

            case 9: // '\t'
                setReplyMode(i - 3);
                break;

            case 1: // '\001'
                readPartition(i - 3);
                break;

            default:
                System.err.println((new StringBuffer("Unknown Structured Field ID 0x")).append(Integer.toHexString(inBuf[inPos - 1])).toString());
                dumpInbound(inBuf, inEnd);
                inPos += i - 3;
                break;
            }
        } while(true);
    }

    /**
     * The high bit of the first payload byte selects the model geometry instead of 80x24. The
     * screen and fields are then cleared.
     */
    private void eraseReset(int i)
    {
        boolean flag = (inBuf[inPos++] & 0x80) != 0;
        updateViewSize(flag);
        resetBuffer();
    }

    /**
     * Skips one byte and reads the mode byte. For modes 2 and 151, the remaining len - 2 bytes are
     * the attribute types to report: len 4 with types 65 and 66 makes replies carry highlight and
     * color orders. An unrecognized mode keeps the old replyMode but still drops the attribute
     * list.
     */
    private void setReplyMode(int len)
    {
        inPos++;
        short mode = inBuf[inPos++];
        int attrCount = 0;
        replyAttrs = null;
        switch(mode)
        {
        default:
            System.err.println((new StringBuffer("Unexpected RM:")).append(mode).toString());
            break;

        case 0: // '\0'
            replyMode = 0;
            break;

        case 1: // '\001'
            replyMode = 1;
            break;

        case 2: // '\002'
            replyMode = 2;
            attrCount = len - 2;
            break;

        case 151: 
            replyMode = -105;
            attrCount = len - 2;
            break;
        }
        if(attrCount > 0)
        {
            replyAttrs = new short[attrCount];
            for(int a = 0; a < attrCount; a++)
                replyAttrs[a] = inBuf[inPos++];

        }
    }

    /**
     * Reads a partition byte and a request type. Type 2 answers with every supported query code,
     * and type 3 passes the code list to readQueryList before skipping past it. Any other type
     * queues an error event and skips the payload.
     */
    private void readPartition(int len)
    {
        short pid = inBuf[inPos++];
        switch(inBuf[inPos++])
        {
        case 2: // '\002'
            short qcodes[] = QCODES_SBCS;
            if(codepages[dbcsIndex] != null)
                qcodes = QCODES_DBCS;
            readQuery(pid, qcodes, 0, qcodes.length);
            break;

        case 3: // '\003'
            readQueryList(pid, len - 2);
            inPos += len - 2;
            break;

        default:
            System.err.println((new StringBuffer("Unrecognized WSF Read Partition ")).append(inBuf[inPos - 1]).toString());
            dumpInbound(inBuf, inEnd);
            emitError();
            inPos += len - 2;
            break;
        }
    }

    /**
     * Limits inEnd to the nested payload, skips one byte, and runs the embedded command as if it
     * were a whole record. The finally block restores the outer end and clears nestedCommand even
     * when the command throws, so parsing of the outer record resumes correctly.
     */
    private void processNestedCommand(int i)
    {
        int j = inEnd;
        inEnd = inPos + i;
        inPos++;
        nestedCommand = true;
        try
        {
            processCommand();
        }
        finally
        {
            nestedCommand = false;
            inEnd = j;
        }
    }

    /**
     * The reply starts with byte 136 and then adds one block per requested code. Each appendReply
     * method returns the next free position in the 8192-entry buffer. Codes without a case are
     * reported on standard error and left out, so the reply is sent even if only that first byte
     * is in it.
     */
    private void readQuery(int pid, short qcodes[], int start, int count)
    {
        if(pid != 255)
        {
            System.err.println((new StringBuffer("Invalid PID in Read Partition Query: ")).append(pid).toString());
            dumpInbound(inBuf, inEnd);
            emitError();
        }
        short reply[] = new short[8192];
        int len = 0;
        reply[len++] = 136;
        for(int q = start; q < start + count; q++)
            switch(qcodes[q])
            {
            case 128: // '\200'
                len = appendReply128(reply, len);
                break;

            case 134: // '\206'
                len = appendReply134(reply, len);
                break;

            case 135: // '\207'
                len = appendReply135(reply, len);
                break;

            case 166: 
                len = appendReply166(reply, len);
                break;

            case 129: // '\201'
                len = appendReply129(reply, len);
                break;

            case 136: // '\210'
                len = appendReply136(reply, len);
                break;

            case 145: 
                len = appendReply145(reply, len);
                break;

            case 133: // '\205'
                len = appendReply133(reply, len);
                break;

            default:
                System.err.println((new StringBuffer("Unsupported QCODE 0x")).append(Integer.toHexString(qcodes[q])).toString());
                break;
            }

        connection.sendData(reply, len);
    }

    /**
     * The top two bits of the first list byte choose the answer: 0 or 1 answers only the len - 1
     * codes listed after that byte, read straight from the inbound record; 2 or 3 answers the full
     * supported list. For example, a first byte of 0x80 gives 2.
     */
    private void readQueryList(int pid, int len)
    {
        if(pid != 255)
        {
            System.err.println((new StringBuffer("Invalid PID in Read Partition Query List: ")).append(pid).toString());
            dumpInbound(inBuf, inEnd);
            emitError();
        }
        switch(inBuf[inPos] >> 6 & 3)
        {
        case 0: // '\0'
            readQuery(pid, inBuf, inPos + 1, len - 1);
            break;

        case 1: // '\001'
            readQuery(pid, inBuf, inPos + 1, len - 1);
            break;

        case 2: // '\002'
            short qcodes[] = QCODES_SBCS;
            if(codepages[dbcsIndex] != null)
                qcodes = QCODES_DBCS;
            readQuery(pid, qcodes, 0, qcodes.length);
            break;

        case 3: // '\003'
        default:
            short supportedQcodes[] = QCODES_SBCS;
            if(codepages[dbcsIndex] != null)
                supportedQcodes = QCODES_DBCS;
            readQuery(pid, supportedQcodes, 0, supportedQcodes.length);
            break;
        }
    }

    /**
     * Each block starts with a two-byte length that counts itself, then byte 129 and the block's
     * code. This block lists every supported code, so its length is codes + 4: 10 with the six
     * single-byte codes and 12 with the eight double-byte ones.
     */
    private int appendReply128(short reply[], int pos)
    {
        short qcodes[] = QCODES_SBCS;
        if(codepages[dbcsIndex] != null)
            qcodes = QCODES_DBCS;
        int length = qcodes.length + 4;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 128;
        for(int q = 0; q < qcodes.length; q++)
            reply[pos++] = qcodes[q];

        return pos;
    }

    /**
     * The length 38 is 2 + 2 + 4 + 30. The byte 16 equals the number of two-byte pairs that
     * follow: the (0, 244) pair plus 15 pairs mapping each value 241..255 to itself.
     */
    private int appendReply134(short reply[], int pos)
    {
        short length = 38;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 134;
        reply[pos++] = 0;
        reply[pos++] = 16;
        reply[pos++] = 0;
        reply[pos++] = 244;
        for(int color = 241; color <= 255; color++)
        {
            reply[pos++] = (short)color;
            reply[pos++] = (short)color;
        }

        return pos;
    }

    /**
     * The length 13 is 2 + 2 + 2 + 7 one-byte values: a default value followed by three
     * value/action pairs.
     */
    private int appendReply135(short reply[], int pos)
    {
        short length = 13;
        int defaultAction = 240;
        int blink = 241;
        int blinkAction = 241;
        int reverse = 242;
        int reverseAction = 242;
        int underscore = 244;
        int underscoreAction = 244;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 135;
        reply[pos++] = 4;
        reply[pos++] = 0;
        reply[pos++] = (short)defaultAction;
        reply[pos++] = (short)blink;
        reply[pos++] = (short)blinkAction;
        reply[pos++] = (short)reverse;
        reply[pos++] = (short)reverseAction;
        reply[pos++] = (short)underscore;
        reply[pos++] = (short)underscoreAction;
        return pos;
    }

    /**
     * Reports the fixed 80x24 size first and the model geometry second. The inner byte 11 counts
     * itself and the ten bytes after it, and the block length 17 is the 6-byte head plus those 11.
     */
    private int appendReply166(short reply[], int pos)
    {
        byte length = 17;
        byte sizesParameterId = 1;
        int defaultCols = 80;
        int defaultRows = 24;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 166;
        reply[pos++] = 0;
        reply[pos++] = 0;
        reply[pos++] = 11;
        reply[pos++] = (short)sizesParameterId;
        reply[pos++] = 0;
        reply[pos++] = (short)(defaultCols >> 8);
        reply[pos++] = (short)(defaultCols & 0xff);
        reply[pos++] = (short)(defaultRows >> 8);
        reply[pos++] = (short)(defaultRows & 0xff);
        reply[pos++] = (short)(modelCols >> 8);
        reply[pos++] = (short)(modelCols & 0xff);
        reply[pos++] = (short)(modelRows >> 8);
        reply[pos++] = (short)(modelRows & 0xff);
        return pos;
    }

    /**
     * Width and height come from the model, so a 132x27 model reports 132 and 27. The length 27 is
     * the 4-byte head plus 23 parameter bytes.
     */
    private int appendReply129(short reply[], int pos)
    {
        short length = 27;
        int addressingFlags = 1;
        int cellFlags = 0;
        int width = modelCols;
        int height = modelRows;
        int units = 1;
        int xrNumerator = 1;
        int xrDenominator = 4;
        int yrNumerator = 1;
        int yrDenominator = 4;
        int cellWidth = 6;
        int cellHeight = 13;
        int unspecified = 0;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 129;
        reply[pos++] = (short)addressingFlags;
        reply[pos++] = (short)cellFlags;
        reply[pos++] = (short)(width >> 8);
        reply[pos++] = (short)(width & 0xff);
        reply[pos++] = (short)(height >> 8);
        reply[pos++] = (short)(height & 0xff);
        reply[pos++] = (short)units;
        reply[pos++] = (short)(xrNumerator >> 8);
        reply[pos++] = (short)(xrNumerator & 0xff);
        reply[pos++] = (short)(xrDenominator >> 8);
        reply[pos++] = (short)(xrDenominator & 0xff);
        reply[pos++] = (short)(yrNumerator >> 8);
        reply[pos++] = (short)(yrNumerator & 0xff);
        reply[pos++] = (short)(yrDenominator >> 8);
        reply[pos++] = (short)(yrDenominator & 0xff);
        reply[pos++] = (short)cellWidth;
        reply[pos++] = (short)cellHeight;
        reply[pos++] = (short)(unspecified >> 8);
        reply[pos++] = (short)(unspecified & 0xff);
        reply[pos++] = (short)(unspecified >> 8);
        reply[pos++] = (short)(unspecified & 0xff);
        reply[pos++] = (short)(unspecified >> 8);
        reply[pos++] = (short)(unspecified & 0xff);
        return pos;
    }

    /**
     * The two mode bytes after the 0 name the extra reply formats that setReplyMode can handle.
     */
    private int appendReply136(short reply[], int pos)
    {
        short length = 7;
        int extendedFieldMode = 1;
        int characterMode = 2;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 136;
        reply[pos++] = 0;
        reply[pos++] = (short)extendedFieldMode;
        reply[pos++] = (short)characterMode;
        return pos;
    }

    /**
     * Fixed content of 11 bytes counted like the other blocks. It is in the default list only when
     * a two-byte codepage is loaded.
     */
    private int appendReply145(short reply[], int pos)
    {
        short length = 11;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 145;
        reply[pos++] = 0;
        reply[pos++] = 3;
        reply[pos++] = 1;
        reply[pos++] = 248;
        reply[pos++] = 3;
        reply[pos++] = 2;
        reply[pos++] = 1;
        return pos;
    }

    /**
     * Fixed content of 16 bytes counted like the other blocks, and also listed by default only
     * with a two-byte codepage.
     */
    private int appendReply133(short reply[], int pos)
    {
        short length = 16;
        int cellWidth = 6;
        int flags = 12;
        reply[pos++] = (short)(length >> 8);
        reply[pos++] = (short)(length & 0xff);
        reply[pos++] = 129;
        reply[pos++] = 133;
        reply[pos++] = (short)flags;
        reply[pos++] = 0;
        reply[pos++] = (short)cellWidth;
        reply[pos++] = 13;
        reply[pos++] = 0;
        reply[pos++] = 0;
        reply[pos++] = 0;
        reply[pos++] = 0;
        reply[pos++] = 3;
        reply[pos++] = 0;
        reply[pos++] = 32;
        reply[pos++] = 248;
        return pos;
    }

    /**
     * Maps a network loss reason to an ERR_ code, using ERR_UNKNOWN for any reason without a case,
     * and then ends the session. changeState records the code before the state event is built, so
     * listeners receive it. setSessionState also resets the mode and locks the keyboard.
     */
    protected void reportError(int reason)
    {
        synchronized(userObject)
        {
            int error = ERR_UNKNOWN;
            switch(reason)
            {
            case NetworkLayer.LOSS_CLOSED:
                error = ERR_DISCONNECTED;
                break;

            case 3: // '\003'
                error = ERR_TIMEOUT;
                break;

            case 4: // '\004'
                error = ERR_NOT_TN3270;
                break;

            case NetworkLayer.LOSS_DEVICE_IN_USE:
                error = ERR_DEVICE_IN_USE;
                break;

            case NetworkLayer.LOSS_INV_NAME:
                error = ERR_INVALID_NETNAME;
                break;

            case NetworkLayer.LOSS_INV_DEVICE_TYPE:
                error = ERR_INVALID_DEVICE_TYPE;
                break;

            case NetworkLayer.LOSS_TYPE_NAME_ERROR:
                error = ERR_NOT_TERMINAL;
                break;

            case NetworkLayer.LOSS_UNKNOWN_ERROR:
                error = ERR_FAILED;
                break;

            case NetworkLayer.LOSS_UNSUPPORTED_REQ:
                error = ERR_INTERNAL;
                break;

            case NetworkLayer.LOSS_CONNECTED:
                error = ERR_HOST_CLOSED;
                break;

            case NetworkLayer.LOSS_NONE:
                error = ERR_CONNECT_FAILED;
                break;

            case NetworkLayer.LOSS_CONN_PARTNER:
            case NetworkLayer.LOSS_INV_ASSOCIATE:
                error = ERR_UNKNOWN;
                break;
            }
            changeState(STATE_DISCONNECTED, error);
            flushEvents();
        }
    }

    /**
     * Returns raw characters, NULs included, from the offset to the cell before the following
     * field's attribute, wrapping past the last cell. An offset on an attribute returns one space,
     * and with no field at or before it the read runs to the end of the screen. A positive count
     * stops early: with fields at 100 and 200, offset 150 gives 50 characters with -1 and 10 with
     * 10.
     */
    public String getFieldText(short word0, short word1)
    {
        StringBuffer stringbuffer = new StringBuffer();
        synchronized(userObject)
        {
            boolean flag = false;
            short word2 = (short)(word0 % viewSize);
            FieldNode field = fields.findAtOrBefore(word0);
            short word3;
            if(field.isSentinel())
            {
                word3 = (short)(viewSize - 1);
            } else
            {
                if(field.getIndex() == word2)
                {
                    stringbuffer.append(' ');
                    String s = stringbuffer.toString();
                    return s;
                }
                if(!field.getPrev().isSentinel())
                    word3 = (short)(field.getPrev().getIndex() - 1);
                else
                    word3 = (short)(field.getPrev().getPrev().getIndex() - 1);
                if(word3 < word2)
                    word3 += viewSize;
            }
            for(short word4 = word2; word4 <= word3; word4++)
            {
                stringbuffer.append(chars[(short)(word4 % viewSize)]);
                if(word1 != -1)
                {
                    word1--;
                    if(word1 == 0)
                        break;
                }
            }

        }
        return stringbuffer.toString();
    }

    public void clearField()
    {
        clearFieldAt(cursor);
    }

    /**
     * Clears only from the offset to the field's last cell, not the whole field. It fails on an
     * attribute cell or a protected field. In a mixed DBCS field, a 15 is written back at the
     * offset when that cell held one or began a pair.
     */
    public void clearFieldAt(short word0)
    {
        synchronized(userObject)
        {
            boolean flag = false;
            short word1 = (short)(word0 % viewSize);
            FieldNode field = fields.findAtOrBefore(word1);
            if(field.getIndex() == word1)
                throw new IllegalStateException();
            short word2 = field.prevIndex();
            if(word2 < word1)
                word2 += viewSize;
            if(field.isProtected())
                throw new IllegalStateException();
            boolean flag1 = false;
            if(dbcsMode)
            {
                if(field.getFlag() && (getCellType(word1) == 1 || chars[word1] == '\017'))
                    flag1 = true;
                clearDbcsCursorAdjust();
            }
            for(short word3 = word1; word3 <= word2; word3++)
                chars[(short)(word3 % viewSize)] = 0;

            if(flag1)
                chars[word1] = 15;
            field.setDirty();
            markChanged(word1, (short)(word2 % viewSize));
            flushEvents();
        }
    }

    /**
     * Runs until the record ends, each order moving inPos past its own bytes. Address order 17
     * reads a two-byte address through KeEncoding.combine and rejects any value beyond the view.
     * Orders 41 and 29 create a field at writeAddress if there is none and store its attribute. 14
     * and 15 write shift cells, and 19 places the cursor. Any other byte is data and deletes a
     * field it overwrites.
     */
    private void processWriteData()
    {
        do
        {
            if(inPos >= inEnd)
                break;
            if(writeAddress >= viewSize)
                throw new IllegalStateException((new StringBuffer("Bad buffer address [")).append(writeAddress).append("] at 0x").append(Integer.toString(inPos, 16)).toString());
            switch(inBuf[inPos])
            {
            case 40: // '('
                processSetAttribute();
                break;

            case 44: // ','
                processModifyField();
                break;

            case 5: // '\005'
                processProgramTab();
                break;

            case 17: // '\021'
                short word0 = KeEncoding.combine(inBuf[inPos + 1], inBuf[inPos + 2]);
                if(word0 >= viewSize)
                    throw new IllegalStateException((new StringBuffer("Bad buffer address [")).append(word0).append("] at 0x").append(Integer.toString(inPos, 16)).toString());
                writeAddress = word0;
                inPos += 3;
                break;

            case 8: // '\b'
                inPos++;
                // The following byte is replaced in the buffer by the encoding of character 42, so
                // the next pass writes it as ordinary data.
                inBuf[inPos] = codepages[sbcsIndex].encode((short)42);
                break;

            case 60: // '<'
                processRepeatToAddress();
                break;

            case 41: // ')'
                if(!fields.contains(writeAddress))
                {
                    FieldNode field = new FieldNode(this, writeAddress);
                    fields.insertSorted(field);
                }
                highlights[writeAddress] = 0;
                colors[writeAddress] = 0;
                charSets[writeAddress] = 0;
                inPos++;
                processStartFieldExtended();
                writeAddress = (short)((writeAddress + 1) % viewSize);
                break;

            case 29: // '\035'
                if(!fields.contains(writeAddress))
                {
                    FieldNode otherField = new FieldNode(this, writeAddress);
                    fields.insertSorted(otherField);
                }
                chars[writeAddress] = (char)inBuf[inPos + 1];
                highlights[writeAddress] = 0;
                colors[writeAddress] = 0;
                charSets[writeAddress] = 0;
                writeAddress = (short)((writeAddress + 1) % viewSize);
                inPos += 2;
                break;

            case 18: // '\022'
                processEraseUnprotected();
                break;

            case 14: // '\016'
                if(fields.contains(writeAddress))
                    fields.removeIndex(writeAddress);
                chars[writeAddress] = 14;
                lastWritePos = inPos;
                shiftOut = true;
                writeAddress = (short)((writeAddress + 1) % viewSize);
                inPos++;
                break;

            case 15: // '\017'
                if(fields.contains(writeAddress))
                    fields.removeIndex(writeAddress);
                chars[writeAddress] = 15;
                lastWritePos = inPos;
                shiftOut = false;
                writeAddress = (short)((writeAddress + 1) % viewSize);
                inPos++;
                break;

            case 19: // '\023'
                cursor = writeAddress;
                inPos++;
                break;

            default:
                if(fields.contains(writeAddress))
                    fields.removeIndex(writeAddress);
                if(!dbcsMode)
                {
                    chars[writeAddress] = (char)codepages[sbcsIndex].decode(inBuf[inPos]);
                    highlights[writeAddress] = curHighlight;
                    colors[writeAddress] = curColor;
                    charSets[writeAddress] = curCharSet;
                    lastWritePos = inPos;
                    writeAddress = (short)((writeAddress + 1) % viewSize);
                    inPos++;
                } else
                {
                    writeCharacter();
                }
                break;
            }
        } while(true);
    }

    /**
     * When the field's attribute value is 248, or a 14 order is in effect, two bytes form a
     * big-endian code: 0x42 then 0x81 gives 0x4281. It is decoded through the two-byte codepage
     * into the first cell. Otherwise one byte is decoded through the codepage slot named by the
     * attribute value.
     */
    private void writeCharacter()
    {
        charSets[writeAddress] = curCharSet;
        short word0 = fields.findAtOrBefore(writeAddress).getAttrOf(writeAddress);
        if(word0 == 248 || shiftOut)
        {
            short word1 = (short)(inBuf[inPos++] * 256 + inBuf[inPos++]);
            char c = (char)codepages[dbcsIndex].decode(word1);
            chars[writeAddress] = c;
            highlights[writeAddress] = curHighlight;
            colors[writeAddress] = curColor;
            lastWritePos = inPos;
            writeAddress = (short)((writeAddress + 1) % viewSize);
            // The second half of a pair holds '.' as a placeholder. getDbcsText skips it and
            // appendFieldCharsDbcs steps over it.
            chars[writeAddress] = 46;
            highlights[writeAddress] = curHighlight;
            colors[writeAddress] = curColor;
            charSets[writeAddress] = curCharSet;
        } else
        {
            chars[writeAddress] = (char)codepages[word0].decode(inBuf[inPos]);
            highlights[writeAddress] = curHighlight;
            colors[writeAddress] = curColor;
            lastWritePos = inPos;
            inPos++;
        }
        writeAddress = (short)((writeAddress + 1) % viewSize);
    }

    /**
     * Bit 1 clears bit 0 of every field's attribute, the flag that buildAidWithPositions checks.
     * Bit 2 unlocks the keyboard and bit 4 records the alarm. A control byte of 3 does the first
     * two.
     */
    private void applyWcc(short word0)
    {
        if((word0 & 1) != 0)
        {
            for(FieldNode field = fields.getHead().getPrev(); !field.isSentinel(); field = field.getPrev())
                chars[field.getIndex()] = (char)(chars[field.getIndex()] & 0xfffe);

        }
        if((word0 & 2) != 0)
            setKeyboardLocked(false, true);
        if((word0 & 4) != 0)
            alarmSounded = true;
    }

    /**
     * Reads a pair count and then that many type/value pairs for the field at writeAddress. Every
     * case consumes exactly one value byte, so the pairs stay aligned even when a type is skipped.
     * Type 192 replaces the attribute byte itself, and 254 sets the field's mixed flag only in
     * DBCS mode.
     */
    private void processStartFieldExtended()
    {
        short word0 = inBuf[inPos++];
        for(short word1 = word0; word1-- != 0;)
            switch(inBuf[inPos++])
            {
            default:
                inPos++;
                System.err.println((new StringBuffer("Skipping unsupported extended attribute 0x")).append(Integer.toString(inBuf[inPos - 2], 16)).toString());
                break;

            case 0: // '\0'
                highlights[writeAddress] = 0;
                colors[writeAddress] = 0;
                charSets[writeAddress] = 0;
                inPos++;
                break;

            case 192: 
                chars[writeAddress] = (char)inBuf[inPos];
                inPos++;
                break;

            case 65: // 'A'
                highlights[writeAddress] = (char)inBuf[inPos];
                inPos++;
                break;

            case 66: // 'B'
                colors[writeAddress] = (char)inBuf[inPos];
                inPos++;
                break;

            case 67: // 'C'
                charSets[writeAddress] = inBuf[inPos];
                inPos++;
                break;

            case 194: 
                inPos++;
                break;

            case 254: 
                boolean flag = inBuf[inPos] == 1;
                if(dbcsMode)
                    fields.findAtOrBefore(writeAddress).setFlag(flag);
                inPos++;
                break;
            }

    }

    /**
     * Reads one type/value pair that sets the attributes for the data written after it. Type 0
     * resets all three, and unknown types still consume their value byte.
     */
    private void processSetAttribute()
    {
        inPos++;
        switch(inBuf[inPos++])
        {
        default:
            break;

        case 0: // '\0'
            curColor = 0;
            curHighlight = 0;
            curCharSet = 0;
            break;

        case 65: // 'A'
            curHighlight = (char)inBuf[inPos];
            break;

        case 66: // 'B'
            curColor = (char)inBuf[inPos];
            break;

        case 67: // 'C'
            curCharSet = inBuf[inPos];
            break;
        }
        inPos++;
    }

    /**
     * Applies only when a field starts exactly at writeAddress; otherwise its count pairs are
     * skipped. Types 192, 0, 65 and 66 change the attribute, and other types are skipped with
     * their value. writeAddress then moves past the attribute cell.
     */
    private void processModifyField()
    {
        inPos++;
        short word0 = inBuf[inPos++];
        FieldNode field = fields.findAtOrBefore(writeAddress);
        if(field.getIndex() != writeAddress)
        {
            inPos = (short)(inPos + word0 * 2);
            return;
        }
        if(word0 == 0 && field.getIndex() == writeAddress)
        {
            writeAddress = (short)((writeAddress + 1) % viewSize);
            inPos++;
            return;
        }
        for(short word1 = word0; word1-- != 0;)
            switch(inBuf[inPos++])
            {
            default:
                inPos++;
                break;

            case 192: 
                chars[writeAddress] = (char)inBuf[inPos];
                inPos++;
                break;

            case 0: // '\0'
                highlights[writeAddress] = 0;
                colors[writeAddress] = 0;
                charSets[writeAddress] = 0;
                inPos++;
                break;

            case 65: // 'A'
                highlights[writeAddress] = (char)inBuf[inPos];
                inPos++;
                break;

            case 66: // 'B'
                colors[writeAddress] = (char)inBuf[inPos];
                inPos++;
                break;
            }

        writeAddress = (short)((writeAddress + 1) % viewSize);
    }

    /**
     * The new address is the first data cell of the next unprotected field, or of the current one
     * when writeAddress is on its unprotected attribute. A target that wraps before writeAddress
     * becomes 0. When the tab directly follows written text inside a field, the rest of that field
     * is blanked: text ending at 14 in a field ending at 19 clears 15..19.
     */
    private void processProgramTab()
    {
        FieldNode field = fields.findAtOrBefore(writeAddress);
        boolean flag = false;
        short word0 = 0;
        if(lastWritePos == inPos - 1 && field.getIndex() != writeAddress)
            flag = true;
        if(!field.isSentinel())
        {
            FieldNode otherField;
            if(!field.isProtected() && writeAddress == field.getIndex())
            {
                otherField = field;
                flag = false;
            } else
            {
                otherField = field.findPrevEditable();
            }
            if(otherField != null)
            {
                word0 = otherField.nextIndex();
                if(word0 < writeAddress)
                    word0 = 0;
            }
        }
        if(flag == true)
        {
            short word1 = writeAddress;
            short word2 = field.prevIndex();
            if(word2 < word1)
                word2 = (short)(viewSize - 1);
            for(short word3 = word1; word3 <= word2; word3++)
            {
                chars[word3] = 0;
                highlights[word3] = 0;
                colors[word3] = 0;
                charSets[word3] = 0;
            }

            // When blanking reaches the last cell, lastWritePos is updated so a program tab right
            // after this one also counts as following text.
            if(word2 == (short)(viewSize - 1))
                lastWritePos = inPos;
        }
        writeAddress = word0;
        inPos++;
    }

    /**
     * Fills from writeAddress up to, but not including, the stop address. A stop address beyond
     * the view is reported and skipped. When the stop equals writeAddress, the whole screen is
     * filled and every field removed. Otherwise the range is unwrapped: from 1900 to 20 in a
     * 1920-cell view it fills 1900..1919 and 0..19 and removes the fields inside it.
     */
    private void processRepeatToAddress()
    {
        inPos++;
        short word0 = KeEncoding.combine(inBuf[inPos], inBuf[inPos + 1]);
        inPos += 2;
        if(word0 > viewSize - 1)
        {
            System.err.println((new StringBuffer("Bad repeat-to-address offset ")).append(word0).toString());
            inPos++;
            return;
        }
        if(inBuf[inPos] == 8)
        {
            inPos++;
            inBuf[inPos] = codepages[sbcsIndex].encode((short)42);
        }
        char c = ' ';
        boolean flag = false;
        if(!dbcsMode)
        {
            c = (char)codepages[sbcsIndex].decode(inBuf[inPos]);
            inPos++;
        } else
        {
            charSets[writeAddress] = curCharSet;
            short word1 = fields.findAtOrBefore(writeAddress).getAttrOf(writeAddress);
            if(word1 == 248 || shiftOut)
            {
                flag = true;
                short word2 = (short)(inBuf[inPos++] * 256 + inBuf[inPos++]);
                c = (char)codepages[dbcsIndex].decode(word2);
            } else
            {
                c = (char)codepages[sbcsIndex].decode(inBuf[inPos]);
                inPos++;
            }
        }
        if(word0 == writeAddress)
        {
            for(short word3 = 0; word3 < viewSize; word3++)
            {
                chars[word3] = c;
                highlights[word3] = curHighlight;
                colors[word3] = curColor;
                charSets[word3] = curCharSet;
                // For a double-byte fill, each character takes two cells, the second holding the
                // '.' placeholder.
                if(flag)
                {
                    word3++;
                    chars[word3] = '.';
                    highlights[word3] = curHighlight;
                    colors[word3] = curColor;
                    charSets[word3] = curCharSet;
                }
            }

            fields.clear();
        } else
        {
            if(word0 < writeAddress)
                word0 += viewSize;
            for(short word4 = writeAddress; word4 < word0; word4++)
            {
                int i = word4 % viewSize;
                chars[i] = c;
                highlights[i] = curHighlight;
                colors[i] = curColor;
                charSets[i] = curCharSet;
                if(flag)
                {
                    word4++;
                    int j = word4 % viewSize;
                    chars[j] = '.';
                    highlights[j] = curHighlight;
                    colors[j] = curColor;
                    charSets[j] = curCharSet;
                }
            }

            fields.removeRange(writeAddress, (short)((word0 - 1) % viewSize));
        }
        writeAddress = (short)(word0 % viewSize);
    }

    /**
     * Clears the unprotected data cells from writeAddress up to the stop address, leaving
     * attribute cells and protected fields as they are. A stop at or before the current address
     * wraps around, so equal addresses clear the whole view. writeAddress ends on the stop
     * address.
     */
    private void processEraseUnprotected()
    {
        inPos++;
        short word0 = KeEncoding.combine(inBuf[inPos], inBuf[inPos + 1]);
        inPos += 2;
        short word1 = writeAddress;
        if(word0 <= word1)
            word0 += viewSize;
        for(short word2 = word1; word2 < word0; word2++)
        {
            short word3 = (short)(word2 % viewSize);
            FieldNode field = fields.findAtOrBefore(word3);
            if(!field.isProtected() && field.getIndex() != word3)
            {
                chars[word3] = 0;
                colors[word3] = 0;
                highlights[word3] = 0;
                charSets[word3] = 0;
            }
        }

        writeAddress = (short)(word0 % viewSize);
    }

    /**
     * Replaces inBuf with a new reply buffer, so any unread inbound bytes are discarded and the
     * parser loop for the record ends. AID 126 sends only positions, 107 to 110 send the AID byte
     * alone, and every other AID sends the modified fields.
     */
    private void sendAid()
    {
        inBuf = new short[8192];
        inPos = 0;
        switch(aid)
        {
        case 126: // '~'
            buildAidWithPositions();
            break;

        case 107: // 'k'
        case 108: // 'l'
        case 109: // 'm'
        case 110: // 'n'
            inBuf[inPos] = aid;
            inPos++;
            break;

        default:
            buildFieldBuffer();
            break;
        }
        connection.sendData(inBuf, inPos);
    }

    private void sendFieldBuffer()
    {
        inBuf = new short[8192];
        inPos = 0;
        buildFieldBuffer();
        connection.sendData(inBuf, inPos);
    }

    /**
     * Writes the AID, the cursor address, and then an address order (17) with the first data cell
     * of each field whose attribute has bit 0 set.
     */
    private void buildAidWithPositions()
    {
        inBuf[inPos] = aid;
        inPos++;
        KeEncoding.encodePair(inBuf, inPos, cursor);
        inPos += 2;
        for(FieldNode field = fields.getHead().getPrev(); !field.isSentinel(); field = field.getPrev())
            if((chars[field.getIndex()] & 1) != 0)
            {
                inBuf[inPos] = 17;
                inPos++;
                KeEncoding.encodePair(inBuf, inPos, (short)((field.getIndex() + 1) % viewSize));
                inPos += 2;
            }

    }

    /**
     * Writes the AID and cursor address, then every dirty field. A field gets an address order for
     * its first data cell followed by its text. In reply mode 151 the address is the attribute
     * cell itself, followed by one character-set pair. The first node visited is handled even when
     * it is the sentinel, and its text then goes out without an address order.
     */
    private void buildFieldBuffer()
    {
        inBuf[inPos] = aid;
        inPos++;
        KeEncoding.encodePair(inBuf, inPos, cursor);
        inPos += 2;
        FieldNode field = fields.getHead().getPrev();
        sentColor = 0;
        sentHighlight = 0;
        sentCharSet = 0;
        do
        {
            if(field.isDirty())
            {
                if(!field.isSentinel())
                {
                    inBuf[inPos] = 17;
                    inPos++;
                    short word0 = (short)((field.getIndex() + 1) % viewSize);
                    if(replyMode == -105)
                        word0 = field.getIndex();
                    KeEncoding.encodePair(inBuf, inPos, word0);
                    inPos += 2;
                    if(replyMode == -105)
                    {
                        inBuf[inPos++] = 41;
                        inBuf[inPos++] = 1;
                        inBuf[inPos++] = 67;
                        inBuf[inPos++] = charSets[field.getIndex()];
                    }
                }
                if(!dbcsMode)
                    appendFieldChars(field);
                else
                    appendFieldCharsDbcs(field);
            }
            field = field.getPrev();
        } while(!field.isSentinel());
    }

    /**
     * Acts only in reply mode 2 with an attribute list. For each listed type, it emits a
     * set-attribute order (40) only when the cell's value differs from the last one sent. With
     * list {66} and colors 0, 0, 242, 242, one order appears, before the third character.
     */
    private void emitReplyAttrs(FieldNode field, short word0)
    {
        if(replyMode != 2 || replyAttrs == null)
            return;
        for(int i = 0; i < replyAttrs.length; i++)
            switch(replyAttrs[i])
            {
            case 65: // 'A'
                char c = highlights[word0];
                if(sentHighlight != c)
                {
                    inBuf[inPos++] = 40;
                    inBuf[inPos++] = 65;
                    inBuf[inPos++] = (short)c;
                    sentHighlight = c;
                }
                break;

            case 66: // 'B'
                char c1 = colors[word0];
                if(sentColor != c1)
                {
                    inBuf[inPos++] = 40;
                    inBuf[inPos++] = 66;
                    inBuf[inPos++] = (short)c1;
                    sentColor = c1;
                }
                break;

            case 67: // 'C'
                short word1 = charSets[word0];
                if(sentCharSet != word1)
                {
                    inBuf[inPos++] = 40;
                    inBuf[inPos++] = 67;
                    inBuf[inPos++] = word1;
                    sentCharSet = word1;
                }
                break;
            }

    }

    /**
     * Sends only non-empty cells, encoded through the single-byte codepage, so blank cells inside
     * a field are left out of the reply.
     */
    private void appendFieldChars(FieldNode field)
    {
        short word0 = field.nextIndex();
        short word1 = field.span();
        for(short word2 = 0; word2 < word1; word2++)
        {
            short word3 = (short)((word0 + word2) % viewSize);
            if(chars[word3] == 0)
                continue;
            emitReplyAttrs(field, word3);
            inBuf[inPos] = codepages[sbcsIndex].encode((short)chars[word3]);
            inPos++;
        }

    }

    /**
     * Starts in two-byte state when the first data cell begins a pair. Cells holding 15 or 14 are
     * sent as shift bytes and toggle the state. In two-byte state each character is encoded to a
     * code split high byte first, 0x4281 becoming 0x42 and 0x81, and the placeholder cell after it
     * is skipped.
     */
    private void appendFieldCharsDbcs(FieldNode field)
    {
        short word0 = field.nextIndex();
        short word1 = field.span();
        boolean flag = false;
        if(getCellType(word0) == 1)
            flag = true;
        for(short word2 = 0; word2 < word1; word2++)
        {
            short word3 = (short)((word0 + word2) % viewSize);
            if(chars[word3] == '\017')
            {
                inBuf[inPos++] = 15;
                flag = false;
            } else
            if(chars[word3] == '\016')
            {
                inBuf[inPos++] = 14;
                flag = true;
            } else
            if(!flag)
            {
                if(chars[word3] != 0)
                {
                    emitReplyAttrs(field, word3);
                    inBuf[inPos++] = codepages[sbcsIndex].encode((short)chars[word3]);
                }
            } else
            {
                if(chars[word3] != 0)
                {
                    char c = (char)codepages[dbcsIndex].encode((short)chars[word3]);
                    short word4 = (short)(c >> 8 & 0xff);
                    short word5 = (short)(c & 0xff);
                    emitReplyAttrs(field, word3);
                    inBuf[inPos++] = word4;
                    inBuf[inPos++] = word5;
                }
                word2++;
            }
        }

    }

    /**
     * Returns false on an attribute cell; otherwise the owning field decides through acceptsChar.
     */
    public boolean canTypeAt(short word0, char c)
    {
        FieldNode field = fields.findAtOrBefore(word0);
        if(field.getIndex() == word0)
            return false;
        return field.acceptsChar(c);
    }

    /**
     * In a non-mixed DBCS field, attribute value 248 accepts only characters whose encoding has a
     * high byte, written as a pair. Other fields reject such characters. Mixed fields go to
     * placeMixedChar. The returned offset is the last cell changed, which typeChar uses as the end
     * of its change event.
     */
    private short placeChar(char c, FieldNode field)
    {
        short word0 = 0;
        if(!dbcsMode)
            word0 = placeSimpleChar(c, field);
        else
        if(!field.getFlag())
        {
            if(field.getAttr() == 248)
            {
                short word1 = codepages[sbcsIndex].encode((short)c);
                if(codepages[sbcsIndex].hasHighByte(word1))
                    word0 = placeDbcsPair(c, field);
                else
                    throw new IllegalStateException(INVALID_OPERATION);
            } else
            {
                short word2 = codepages[sbcsIndex].encode((short)c);
                if(codepages[sbcsIndex].hasHighByte(word2))
                    throw new IllegalStateException(INVALID_OPERATION);
                word0 = placeSimpleChar(c, field);
            }
        } else
        {
            word0 = placeMixedChar(c, field);
        }
        field.setDirty();
        return word0;
    }

    private short placeSimpleChar(char c, FieldNode field)
    {
        short word0 = cursor;
        chars[cursor] = c;
        highlights[cursor] = 0;
        colors[cursor] = 0;
        charSets[cursor] = 0;
        cursor = (short)((cursor + 1) % viewSize);
        return word0;
    }

    /**
     * Writes the character in the first cell and a space in the second, then moves the cursor two
     * cells.
     */
    private short placeDbcsPair(char c, FieldNode field)
    {
        short word0 = cursor;
        short word1 = (short)((cursor + 1) % viewSize);
        chars[cursor] = c;
        highlights[cursor] = 0;
        colors[cursor] = 0;
        charSets[cursor] = 0;
        chars[word1] = 32;
        highlights[word1] = 0;
        colors[word1] = 0;
        charSets[word1] = 0;
        cursor = (short)((cursor + 2) % viewSize);
        return word0;
    }

    /**
     * Chooses where the character goes from whether the cursor is inside an open 14 span and
     * whether the character is double-byte. Outside a span, a double-byte character lands one cell
     * to the right and a 14 is written at the cursor to open the span. Inside a span, a
     * single-byte character lands one cell to the right and a 15 is written at the cursor to close
     * it.
     */
    private short placeMixedChar(char c, FieldNode field)
    {
        short word0 = 0;
        short word1 = 0;
        short word2 = cursor;
        short word3 = (short)((word2 + 1) % viewSize);
        word1 = word2;
        short word4 = findShiftOut(word1);
        short word5 = codepages[sbcsIndex].encode((short)c);
        if(codepages[sbcsIndex].hasHighByte(word5))
        {
            if(word4 == -1)
            {
                if(chars[word2] == '\016')
                    word0 = placeMixedAt(c, field, word3);
                else
                if(chars[word2] == '\017')
                    word0 = placeMixedAt(c, field, word2);
                else
                {
                    word0 = placeMixedAt(c, field, word3);
                    chars[word2] = 14;
                }
            } else
            {
                word0 = placeMixedAt(c, field, word2);
            }
        } else
        if(word4 == -1)
        {
            if(chars[word2] == '\016')
                word0 = placeMixedAt(c, field, word2);
            else
            if(chars[word2] == '\017')
                word0 = placeMixedAt(c, field, word3);
            else
                word0 = placeMixedAt(c, field, word2);
        } else
        {
            word0 = placeMixedAt(c, field, word3);
            chars[word2] = 15;
        }
        return word0;
    }

    /**
     * Writes the character at the given cell and pushes any shift code or pair it displaces
     * further right by calling itself. The displaced cells are written first and the current cell
     * last. It may move the cursor past what it wrote and returns the last cell touched, which
     * becomes the end of the change event.
     */
    private short placeMixedAt(char c, FieldNode field, short word0)
    {
        short word1 = 0;
        word1 = word0;
        short word2 = 0;
        short word3 = 0;
        word2 = (short)((word0 + 1) % viewSize);
        word3 = (short)((word2 + 1) % viewSize);
        short word4 = codepages[sbcsIndex].encode((short)c);
        boolean flag = codepages[sbcsIndex].hasHighByte(word4);
        char char1 = chars[word0];
        if(char1 == '\016')
        {
            if(c != '\016')
                if(c == '\017')
                {
                    word1 = placeMixedAt(' ', field, word2);
                    setMixedCell(field, c, word0);
                } else
                if(flag)
                {
                    word1 = placeMixedAt('\017', field, word3);
                    setMixedCell(field, ' ', word2);
                    setMixedCell(field, c, word0);
                    cursor = word3;
                } else
                {
                    word1 = placeMixedAt('\016', field, word2);
                    setMixedCell(field, c, word0);
                    cursor = word2;
                }
        } else
        if(char1 == '\017')
        {
            if(c == '\016')
                setMixedCell(field, ' ', word0);
            else
            if(c != '\017')
                if(flag)
                {
                    word1 = placeMixedAt('\017', field, word3);
                    setMixedCell(field, ' ', word2);
                    setMixedCell(field, c, word0);
                    cursor = word3;
                } else
                {
                    setMixedCell(field, c, word0);
                }
        } else
        {
            int i = getCellType(word0);
            if(i == 1)
            {
                if(c == '\016')
                {
                    word1 = placeMixedAt('\016', field, word2);
                    setMixedCell(field, ' ', word0);
                } else
                if(c != '\017')
                    if(flag)
                    {
                        setMixedCell(field, ' ', word2);
                        setMixedCell(field, c, word0);
                        cursor = word3;
                        word1 = word2;
                    } else
                    {
                        setMixedCell(field, '\016', word2);
                        setMixedCell(field, c, word0);
                        word1 = word2;
                    }
            } else
            if(i == 2)
            {
                if(c == '\016')
                {
                    setMixedCell(field, c, word0);
                } else
                if(c == '\017')
                {
                    word1 = placeMixedAt(' ', field, word2);
                    setMixedCell(field, c, word0);
                } else
                if(!flag)
                {
                    word1 = placeMixedAt('\016', field, word2);
                    setMixedCell(field, c, word0);
                    cursor = word2;
                }
            } else
            if(c != '\016')
                if(c == '\017')
                {
                    setMixedCell(field, c, word0);
                } else
                if(flag)
                {
                    word1 = placeMixedAt('\017', field, word3);
                    setMixedCell(field, ' ', word2);
                    setMixedCell(field, c, word0);
                    cursor = word3;
                } else
                {
                    setMixedCell(field, c, word0);
                    cursor = word2;
                }
        }
        return word1;
    }

    /**
     * Every write in a mixed field goes through this check. A cell outside the given field, or an
     * attribute cell, makes the keystroke fail with an IllegalStateException that reaches the
     * caller of typeChar.
     */
    private void setMixedCell(FieldNode field, char c, short word0)
    {
        FieldNode otherField = fields.findAtOrBefore(word0);
        if(otherField != field || otherField.getIndex() == word0)
        {
            throw new IllegalStateException(INVALID_OPERATION);
        } else
        {
            chars[word0] = c;
            colors[word0] = 0;
            highlights[word0] = 0;
            charSets[word0] = 0;
            return;
        }
    }

    /**
     * Uses the same dispatch as placeChar but inserts: attribute value 248 needs a full pair,
     * mixed fields go to insertMixedChar, and everything else goes to insertCharAt.
     */
    private short insertChar(char c, FieldNode field)
    {
        short word0 = 0;
        if(!dbcsMode)
            word0 = insertCharAt(c, field);
        else
        if(!field.getFlag())
        {
            if(field.getAttr() == 248)
                word0 = insertDbcsPair(c, field);
            else
                word0 = insertCharAt(c, field);
        } else
        {
            word0 = insertMixedChar(c, field);
        }
        return word0;
    }

    /**
     * Builds the cell sequence needed at the cursor. Inside a span or on a 15: a double-byte
     * character takes itself plus a space; a single-byte one takes 15, itself, 14, closing and
     * reopening the span. Outside, a double-byte character takes 14, itself, a space and 15 (four
     * cells); a single-byte one takes one cell. The area is opened with shiftRight, and the cursor
     * stops on a final shift cell.
     */
    private short insertMixedChar(char c, FieldNode field)
    {
        short word0 = 0;
        int c3 = getCellType(cursor);
        short word1 = codepages[sbcsIndex].encode((short)c);
        boolean flag = codepages[sbcsIndex].hasHighByte(word1);
        StringBuffer stringbuffer = new StringBuffer();
        int word3 = 0;
        if(c3 == 1 || chars[cursor] == '\017')
        {
            if(flag)
            {
                word3 = 2;
                stringbuffer.append(c);
                stringbuffer.append(' ');
            } else
            {
                word3 = 3;
                stringbuffer.append('\017');
                stringbuffer.append(c);
                stringbuffer.append('\016');
            }
        } else
        if(flag)
        {
            word3 = 4;
            stringbuffer.append('\016');
            stringbuffer.append(c);
            stringbuffer.append(' ');
            stringbuffer.append('\017');
        } else
        {
            word3 = 1;
            stringbuffer.append(c);
        }
        // -1 means the field has no room for the sequence. Otherwise the result is the end of the
        // area that shiftRight moves text into.
        word0 = field.findPosition(cursor, word3);
        if(word0 == -1)
            throw new IllegalStateException(INVALID_OPERATION);
        shiftRight(cursor, word0);
        for(int i = 0; i < stringbuffer.length(); i++)
        {
            setMixedCell(field, stringbuffer.charAt(i), cursor);
            if(i < stringbuffer.length() - 1 || chars[cursor] != '\017' && chars[cursor] != '\016')
                cursor = (short)((cursor + 1) % viewSize);
        }

        field.setDirty();
        return word0;
    }

    /**
     * Moves the cells before the end position to the right until the gap at the start is wide
     * enough. Empty cells outside a span widen the gap instead of being moved; inside a 14..15
     * span they are moved too, so pairs keep their places. For cells 10..14 holding A, B, empty,
     * C, empty, the result leaves 10 and 11 empty with A, B, C at 12..14.
     */
    private void shiftRight(short word0, short word1)
    {
        short word2 = word1;
        boolean flag = false;
        if(word2 < word0)
            word2 += viewSize;
        short word3 = 1;
        while(word2 >= word0 + word3) 
        {
            short word4 = (short)(word2 % viewSize);
            short word5 = (short)((word2 - word3) % viewSize);
            if(chars[word5] == 0 && !flag)
                word3++;
            else
            {
                if(chars[word5] == '\017')
                    flag = true;
                else
                if(chars[word5] == '\016')
                    flag = false;
                chars[word4] = chars[word5];
                highlights[word4] = highlights[word5];
                colors[word4] = colors[word5];
                charSets[word4] = charSets[word5];
                chars[word5] = 0;
                word2--;
            }
        }
    }

    /**
     * Fails unless the character is double-byte and the field has room for two cells. It then
     * makes two single inserts, the character and then a space, each shifting the field's text one
     * cell.
     */
    private short insertDbcsPair(char c, FieldNode field)
    {
        boolean flag = false;
        short word0 = codepages[sbcsIndex].encode((short)c);
        flag = codepages[sbcsIndex].hasHighByte(word0);
        short word1 = 0;
        word1 = field.findPosition(cursor, 2);
        if(!flag || word1 == -1)
        {
            throw new IllegalStateException(INVALID_OPERATION);
        } else
        {
            insertCharAt(c, field);
            insertCharAt(' ', field);
            return word1;
        }
    }

    /**
     * Finds the first empty cell from the cursor to the field's last cell and fails when there is
     * none, meaning the field is full. Every cell up to that empty one moves right by one, and the
     * new character takes the cursor cell with zeroed attributes. With "ABC" at 11..13 and the
     * cursor at 11, X goes to 11, ABC to 12..14, and 14 is returned.
     */
    private short insertCharAt(char c, FieldNode field)
    {
        short word0 = cursor;
        short word1 = field.prevIndex();
        if(word1 < word0)
            word1 += viewSize;
        short word2 = -1;
        for(short word3 = word0; word3 <= word1; word3++)
            if(chars[word3 % viewSize] == 0)
            {
                word2 = word3;
                break;
            }

        if(word2 == -1)
            throw new IllegalStateException();
        field.setDirty();
        char c3 = c;
        char c4 = '\0';
        char c5 = '\0';
        short c6 = 0;
        for(short word4 = word0; word4 <= word2; word4++)
        {
            int i = word4 % viewSize;
            char c7 = chars[i];
            char c8 = highlights[i];
            char c9 = colors[i];
            short c10 = charSets[i];
            chars[i] = c3;
            highlights[i] = c4;
            colors[i] = c5;
            charSets[i] = c6;
            c3 = c7;
            c4 = c8;
            c5 = c9;
            c6 = c10;
        }

        cursor = (short)((cursor + 1) % viewSize);
        word2 = (short)(word2 % viewSize);
        return word2;
    }

    public FieldList getFieldList()
    {
        return fields;
    }

    /**
     * Clears the fields and only the first viewSize cells, then puts the cursor and writeAddress
     * at 0.
     */
    private void resetBuffer()
    {
        fields.clear();
        for(int i = 0; i < viewSize; i++)
        {
            chars[i] = 0;
            highlights[i] = 0;
            colors[i] = 0;
            charSets[i] = 0;
        }

        writeAddress = 0;
        cursor = 0;
    }

    private void sendExtendedReadBuffer()
    {
        inBuf = new short[8192];
        inPos = 0;
        buildAttributeBuffer();
        connection.sendData(inBuf, inPos);
    }

    /**
     * Dumps every cell of the view, not just modified fields, and NUL cells are encoded too. An
     * attribute cell with color, highlight, character set or the mixed flag, in a non-zero reply
     * mode, becomes an extended field order (41). Its pair count is reserved first and written
     * back once known: a color alone gives 2 pairs, 192 plus 66. Other attribute cells become
     * order 29 with the attribute byte.
     */
    private void buildAttributeBuffer()
    {
        inBuf[inPos++] = aid;
        KeEncoding.encodePair(inBuf, inPos, cursor);
        inPos += 2;
        sentColor = 0;
        sentHighlight = 0;
        sentCharSet = 0;
        for(short word0 = 0; word0 < viewSize; word0++)
        {
            FieldNode field = fields.findAtOrBefore(word0);
            if(field.getIndex() == word0)
            {
                if(replyMode != 0 && (colors[word0] != 0 || highlights[word0] != 0 || charSets[word0] != 0 || field.getFlag()))
                {
                    inBuf[inPos++] = 41;
                    short word1 = 1;
                    int i = inPos++;
                    inBuf[inPos++] = 192;
                    inBuf[inPos++] = (short)chars[word0];
                    if(colors[word0] != 0)
                    {
                        inBuf[inPos++] = 66;
                        inBuf[inPos++] = (short)colors[word0];
                        word1++;
                    }
                    if(highlights[word0] != 0)
                    {
                        inBuf[inPos++] = 65;
                        inBuf[inPos++] = (short)highlights[word0];
                        word1++;
                    }
                    if(charSets[word0] != 0)
                    {
                        inBuf[inPos++] = 67;
                        inBuf[inPos++] = charSets[word0];
                        word1++;
                    }
                    if(field.getFlag())
                    {
                        inBuf[inPos++] = 254;
                        inBuf[inPos++] = 1;
                        word1++;
                    }
                    inBuf[i] = word1;
                } else
                {
                    inBuf[inPos++] = 29;
                    inBuf[inPos++] = (short)chars[word0];
                }
            } else
            {
                emitReplyAttrs(field, word0);
                inBuf[inPos++] = codepages[sbcsIndex].encode((short)chars[word0]);
            }
        }

    }

    /**
     * With no fields, the whole view is cleared. Otherwise each unprotected field is cleared from
     * its first to its last data cell, splitting into an end-of-screen part and a from-zero part
     * when the field wraps, and loses its dirty mark.
     */
    private void eraseUnprotected()
    {
        FieldNode field = fields.getHead().getPrev();
        if(fields.isEmpty())
        {
            for(int i = 0; i < viewSize; i++)
            {
                chars[i] = 0;
                colors[i] = 0;
                highlights[i] = 0;
                charSets[i] = 0;
            }

            return;
        }
        do
        {
            if(field.isSentinel())
                break;
            if(!field.isProtected())
            {
                short word0 = field.nextIndex();
                short word1 = field.prevIndex();
                if(word1 < word0)
                {
                    for(short word2 = word0; word2 < viewSize; word2++)
                    {
                        chars[word2] = 0;
                        colors[word2] = 0;
                        highlights[word2] = 0;
                        charSets[word2] = 0;
                    }

                    word0 = 0;
                }
                for(short word3 = word0; word3 <= word1; word3++)
                {
                    chars[word3] = 0;
                    colors[word3] = 0;
                    highlights[word3] = 0;
                    charSets[word3] = 0;
                }

                field.clearDirty();
            }
            field = field.getPrev();
        } while(true);
    }

    public boolean isInsertMode()
    {
        return insertMode;
    }

    /**
     * Queues an event only when the mode actually changes.
     */
    private void setInsertMode(boolean on)
    {
        if(isInsertMode() == on)
        {
            return;
        } else
        {
            DeviceEvent event = new DeviceEvent(this, DeviceEvent.INSERT_MODE_CHANGED, on);
            insertMode = on;
            pendingEvents.addElement(event);
            return;
        }
    }

    public boolean isKeyboardLocked()
    {
        return keyboardLocked;
    }

    /**
     * fromHost is carried in the event so listeners can tell host unlocks from user actions. An
     * unchanged state queues nothing.
     */
    private void setKeyboardLocked(boolean locked, boolean fromHost)
    {
        boolean wasLocked = isKeyboardLocked();
        if(isKeyboardLocked() == locked)
        {
            return;
        } else
        {
            keyboardLocked = locked;
            pendingEvents.addElement(new DeviceEvent(this, DeviceEvent.KEYBOARD_LOCK_CHANGED, wasLocked, locked, fromHost));
            return;
        }
    }

    public boolean isAlarmSounded()
    {
        return alarmSounded;
    }

    public int getSessionState()
    {
        return sessionState;
    }

    /**
     * The error code is recorded only for DISCONNECTED, and before the state event is built, so
     * that event carries it.
     */
    private void changeState(int state, int error)
    {
        if(state == STATE_DISCONNECTED)
            setErrorCode(error);
        setSessionState(state);
    }

    private void emitScreenChange(boolean wasLocked, boolean locked)
    {
        pendingEvents.addElement(new DeviceEvent(this, DeviceEvent.HOST_CHANGED_SCREEN, wasLocked, locked, true));
    }

    /**
     * Going to DISCONNECTED first resets the mode to MODE_NONE and locks the keyboard, so those
     * events come before the state event. The event holds the previous state, the new state and
     * the current error code.
     */
    private void setSessionState(int state)
    {
        if(state == sessionState)
        {
            return;
        } else
        {
            if(state == STATE_DISCONNECTED)
            {
                setMode(MODE_NONE);
                setKeyboardLocked(true, true);
            }
            DeviceEvent event = new DeviceEvent(this, DeviceEvent.SESSION_STATE_CHANGED, sessionState, state, getErrorCode());
            sessionState = state;
            pendingEvents.addElement(event);
            return;
        }
    }

    public boolean isConnected()
    {
        boolean flag = true;
        if(sessionState != STATE_CONNECTED)
            flag = false;
        return flag;
    }

    public boolean isConnecting()
    {
        boolean flag = true;
        if(sessionState != STATE_CONNECTING)
            flag = false;
        return flag;
    }

    public boolean isDisconnecting()
    {
        boolean flag = true;
        if(sessionState != STATE_DISCONNECTING)
            flag = false;
        return flag;
    }

    public boolean isDisconnected()
    {
        boolean flag = true;
        if(sessionState != STATE_DISCONNECTED)
            flag = false;
        return flag;
    }

    /**
     * Returns 1-based values: with 80 columns, offset 85 is row 2, and getColumn gives column 6.
     */
    public short getRow(short offset)
    {
        if(offset >= 0 && offset < viewSize)
            return (short)(offset / viewCols + 1);
        else
            throw new IllegalArgumentException("Offset is invalid");
    }

    public short getColumn(short offset)
    {
        if(offset >= 0 && offset < viewSize)
            return (short)(offset % viewCols + 1);
        else
            throw new IllegalArgumentException("Offset is invalid");
    }

    /**
     * Copies count characters from any array, wrapping the index by viewSize rather than by that
     * array's length.
     */
    public char[] copyChars(char source[], int start, int count)
    {
        char copy[] = new char[count];
        for(int k = 0; k < count; k++)
            copy[k] = source[(start + k) % viewSize];

        return copy;
    }

    /**
     * Writes characters straight into the cells with no protection or field checks, clearing their
     * attributes and wrapping past the end. Only the field owning the start offset is marked
     * dirty. The change event waits for the next flushEvents, because this method does not flush.
     */
    public void setText(short start, char text[])
    {
        for(int i = 0; i < text.length; i++)
        {
            short offset = (short)((start + i) % viewSize);
            chars[offset] = text[i];
            highlights[offset] = 0;
            colors[offset] = 0;
            charSets[offset] = 0;
        }

        fields.findAtOrBefore(start).setDirty();
        markChanged(start, (short)((start + text.length - 1) % viewSize));
    }

    public String getConnectionInfo()
    {
        if(connection == null)
            return null;
        else
            return connection.getDeviceName();
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String s)
    {
        deviceName = s;
    }

    /**
     * Dumps the record from index 0, not from inPos. Each entry is narrowed to its low byte for
     * the hex dump.
     */
    private void dumpInbound(short data[], int count)
    {
        dumpBytes(data, 0, count);
    }

    private void dumpBytes(short data[], int start, int count)
    {
        byte bytes[] = new byte[count];
        for(int k = 0; k < count; k++)
            bytes[k] = (byte)data[start + k];

        HexDumpWriter dumper = new HexDumpWriter(System.err);
        dumper.dump(bytes, 0, count);
        dumper.flush();
    }

    /**
     * The same listener is never added twice.
     */
    public void addListener(DeviceListener listener)
    {
        synchronized(userObject)
        {
            if(!listeners.contains(listener))
                listeners.addElement(listener);
        }
    }

    public void removeListener(DeviceListener listener)
    {
        synchronized(userObject)
        {
            if(listeners.contains(listener))
                listeners.removeElement(listener);
        }
    }

    /**
     * Queues a change event with the start offset and the inclusive, wrapping cell count from
     * countCells.
     */
    private void markChanged(short start, short end)
    {
        pendingEvents.addElement(new DeviceEvent(this, DeviceEvent.CELLS_CHANGED, start, countCells(start, end)));
    }

    private void emitModeChange(int oldMode, int newMode)
    {
        pendingEvents.addElement(DeviceEvent.of(this, oldMode, newMode));
    }

    private void emitError()
    {
        pendingEvents.addElement(new DeviceEvent(this, DeviceEvent.DATA_STREAM_ERROR));
    }

    /**
     * The listener list is copied under the lock, so listeners can add or remove listeners while
     * events are delivered. A listener removed during delivery is skipped for the remaining events
     * by the contains check. Events queued by a listener during delivery are delivered in the same
     * loop. A screen-change event is logged before it reaches listeners.
     */
    private void flushEvents()
    {
        Vector listenersCopy = null;
        synchronized(userObject)
        {
            listenersCopy = (Vector)listeners.clone();
        }
        while(!pendingEvents.isEmpty()) 
        {
            DeviceEvent event = (DeviceEvent)pendingEvents.elementAt(0);
            pendingEvents.removeElementAt(0);
            if(logWriter != null)
                switch(event.getType())
                {
                case DeviceEvent.HOST_CHANGED_SCREEN:
                    logScreen(false);
                    break;
                }
            for(int i = 0; i < listenersCopy.size(); i++)
            {
                DeviceListener listener = (DeviceListener)listenersCopy.elementAt(i);
                if(!listeners.contains(listener))
                    continue;
                switch(event.getType())
                {
                case DeviceEvent.CELLS_CHANGED:
                    listener.cellsChanged(event);
                    break;

                case DeviceEvent.HOST_CHANGED_SCREEN:
                    listener.hostChangedScreen(event);
                    break;

                case DeviceEvent.SESSION_STATE_CHANGED:
                    listener.sessionStateChanged(event);
                    break;

                case DeviceEvent.KEYBOARD_LOCK_CHANGED:
                    listener.keyboardLockChanged(event);
                    break;

                case DeviceEvent.INSERT_MODE_CHANGED:
                    listener.insertModeChanged(event);
                    break;

                case DeviceEvent.TERMINAL_MODE_CHANGED:
                    listener.terminalModeChanged(event);
                    break;

                case DeviceEvent.DATA_STREAM_ERROR:
                    listener.dataStreamError(event);
                    break;
                }
            }

        }
    }

    private void setErrorCode(int i)
    {
        errorCode = i;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    /**
     * Writes the decoded DUP character by insert or overwrite, depending on insert mode. The
     * cursor then steps back onto it, and moveToField(true) moves to the field a forward tab from
     * that cell would reach. The change event covers the cells from the old cursor to the last one
     * written.
     */
    public void dup()
    {
        synchronized(userObject)
        {
            if(isKeyboardLocked())
                throw new IllegalStateException();
            FieldNode field = fields.findAtOrBefore(cursor);
            if(field.getIndex() == cursor || field.isProtected())
            {
                throw new IllegalStateException();
            } else
            {
                short word0 = cursor;
                short word1 = 0;
                if(isInsertMode())
                    word1 = insertChar((char)codepages[sbcsIndex].decode(DUP_CHAR), field);
                else
                    word1 = placeChar((char)codepages[sbcsIndex].decode(DUP_CHAR), field);
                cursor = (short)((cursor + viewSize - 1) % viewSize);
                moveToField(true);
                markChanged(word0, word1);
                flushEvents();
                return;
            }
        }
    }

    /**
     * Goes through typeChar, so its mode, lock and field checks all apply.
     */
    public void fieldMark()
    {
        typeChar((char)codepages[sbcsIndex].decode(FM_CHAR));
    }

    public boolean isUnlockAlways()
    {
        return unlockAlways;
    }

    public void setUnlockAlways(boolean flag)
    {
        unlockAlways = flag;
    }

    /**
     * Requires a connected, unlocked 3270 session and a cursor in a field for which
     * isAutoSkipOrHidden is true. The first data cell decides the action: NUL or space marks the
     * field dirty and sends key 28, and '&' does the same with key 0. '>' and '?' toggle into each
     * other, with the field marked clean or dirty. Any other character throws.
     */
    public void selectField()
    {
        synchronized(userObject)
        {
            if(!isConnected() || mode != MODE_3270 || isKeyboardLocked())
                throw new IllegalStateException();
            FieldNode field = fields.findAtOrBefore(cursor);
            if(field.isSentinel())
                throw new IllegalStateException();
            if(!field.isAutoSkipOrHidden())
                throw new IllegalStateException();
            short word1 = field.nextIndex();
            switch(chars[word1])
            {
            case 0: // '\0'
            case 32: // ' '
                field.setDirty();
                pfKey(28);
                break;

            case 38: // '&'
                field.setDirty();
                pfKey(0);
                break;

            case 62: // '>'
                chars[word1] = 63;
                field.clearDirty();
                break;

            case 63: // '?'
                chars[word1] = 62;
                field.setDirty();
                break;

            default:
                throw new IllegalStateException();
            }
            markChanged(word1, word1);
            flushEvents();
        }
    }

    Codepage getSbcsCodepage()
    {
        return codepages[sbcsIndex];
    }

    boolean isDbcsMode()
    {
        return dbcsMode;
    }

    /**
     * Scans from the field's first data cell up to the offset, remembering the last 14 and
     * forgetting it at each later 15, and returns that position or -1. An attribute cell or a cell
     * holding a shift code gives -1. With a 14 at 12, offset 16 gives 12, unless a 15 sits at
     * 13..15.
     */
    protected short findShiftOut(short word0)
    {
        short word1 = -1;
        FieldNode field = fields.findAtOrBefore(word0);
        short word2 = field.nextIndex();
        if(field.getIndex() == word0)
            word1 = -1;
        else
        if(chars[word0] == '\016')
            word1 = -1;
        else
        if(chars[word0] == '\017')
        {
            word1 = -1;
        } else
        {
            for(short word3 = word2; word3 != word0; word3 = (short)((word3 + 1) % getViewSize()))
                if(chars[word3] == '\016')
                    word1 = word3;
                else
                if(chars[word3] == '\017')
                    word1 = -1;

        }
        return word1;
    }

    /**
     * Returns 0 for an attribute cell, 1 for the first half of a pair, 2 for the second half, 3
     * for an ordinary cell, and 4 or 5 for cells holding 14 or 15. In fields with attribute value
     * 248, halves follow parity from the attribute: with the attribute at 10, cell 11 is 1 and 12
     * is 2. In mixed fields they follow parity from the opening 14: a 14 at 12 makes 13 a first
     * half and 14 a second half.
     */
    protected int getCellType(short word0)
    {
        int i = 3;
        FieldNode field = fields.findAtOrBefore(word0);
        short word1 = field.getIndex();
        if(word1 == word0)
            i = 0;
        else
        if(field.getAttrOf(word0) == 248)
        {
            if(word0 % 2 == word1 % 2)
                i = 2;
            else
                i = 1;
        } else
        if(field.getFlag())
        {
            if(chars[word0] == '\016')
                i = 4;
            else
            if(chars[word0] == '\017')
                i = 5;
            else
            {
                short word2 = findShiftOut(word0);
                if(word2 != -1)
                    if(word2 % 2 != word0 % 2)
                        i = 1;
                    else
                        i = 2;
            }
        }
        return i;
    }

    /**
     * Backs the cursor off a second half and records it so restoreDbcsCursor can undo the step on
     * the next vertical move.
     */
    private void backUpDbcsCursor()
    {
        if(getCellType(cursor) == 2)
        {
            cursor = (short)((cursor + viewSize - 1) % viewSize);
            cursorAdjusted = true;
        }
    }

    private void restoreDbcsCursor()
    {
        if(cursorAdjusted)
        {
            cursor = (short)((cursor + 1) % viewSize);
            cursorAdjusted = false;
        }
    }

    private void clearDbcsCursorAdjust()
    {
        cursorAdjusted = false;
    }

    /**
     * Counts cells inclusively and wraps: in a 1920-cell view, 1910 to 5 gives 5 + 1920 - 1910 + 1
     * = 16.
     */
    private short countCells(short start, short end)
    {
        short count = 0;
        if(end >= start)
            count = (short)(end - start + 1);
        else
            count = (short)((end + viewSize) - start + 1);
        return count;
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * For ERR_DISCONNECTED, a stored disconnect reason replaces the template. The port is passed
     * as a string, so MessageFormat prints 65535, not 65,535. For example, the timeout template
     * with port 23 gives "Connection to <host>:23 timed out."
     */
    public String getErrorMessage()
    {
        String s = ERROR_MESSAGES[errorCode];
        if(errorCode == 2 && disconnectReason != null)
            s = disconnectReason;
        Object aobj[] = new Object[3];
        aobj[0] = getHost();
        aobj[1] = Integer.toString(getPort());
        aobj[2] = getDeviceName();
        return MessageFormat.format(s, aobj);
    }

    public boolean isValidateCerts()
    {
        return validateCerts;
    }

    public void setValidateCerts(boolean flag)
    {
        validateCerts = flag;
    }

    /**
     * Flushes the previous writer before switching, so log output already buffered is not lost.
     */
    public synchronized void setLogWriter(PrintWriter printwriter)
    {
        synchronized(userObject)
        {
            if(logWriter != null)
                logWriter.flush();
            logWriter = printwriter;
        }
    }

    public boolean isEorEnabled()
    {
        return eorEnabled;
    }

    public void setEorEnabled(boolean flag)
    {
        eorEnabled = flag;
    }

    public boolean isDataTracing()
    {
        return dataTracing;
    }

    /**
     * Each time tracing is turned on, a new empty trace is created, so earlier trace content is
     * dropped. A live connection is switched to the new trace or to none.
     */
    public void setDataTracing(boolean flag)
    {
        if(dataTracing != flag)
        {
            dataTracing = flag;
            if(flag)
                dataTrace = new DataStreamTrace();
            else
                dataTrace = null;
            if(connection != null)
                connection.setTrace(dataTrace);
        }
    }

    /**
     * Prints a digit ruler (column mod 10) above and below the rows, then the 1-based cursor
     * position and one entry per field with its offset, length and attribute summary. Unprotected
     * fields show as "UNPROT". The data trace and the network layer state follow when they exist.
     */
    public void dumpScreen(PrintWriter printwriter)
    {
        DumpUtil.printTitle(printwriter, "Start of Screen Dump");
        for(int i = 1; i <= getModelCols(); i++)
            printwriter.print(Integer.toString(i % 10));

        printwriter.println();
        dumpRows(printwriter, "", false);
        for(int j = 1; j <= getModelCols(); j++)
            printwriter.print(Integer.toString(j % 10));

        printwriter.println();
        DumpUtil.printTitle(printwriter, "End of Screen Dump");
        printwriter.println();
        printwriter.println((new StringBuffer("Cursor row:    ")).append(cursor / getModelCols() + 1).toString());
        printwriter.println((new StringBuffer("Cursor column: ")).append(cursor % getModelCols() + 1).toString());
        if(!fields.isEmpty())
        {
            FieldNode field = fields.getHead().getPrev();
            int k = 0;
            do
            {
                if(field.isSentinel())
                    break;
                printwriter.println((new StringBuffer("Field Number:  ")).append(k).toString());
                printwriter.println((new StringBuffer("      Offset:  ")).append(field.getIndex()).toString());
                printwriter.println((new StringBuffer("      Length:  ")).append(field.span()).append(" (Excluding attribute byte)").toString());
                StringBuffer stringbuffer = new StringBuffer();
                if(!field.isProtected())
                    stringbuffer.append("UN");
                stringbuffer.append("PROT");
                if(field.isHidden())
                    stringbuffer.append(",NON");
                if(field.isIntensified())
                    stringbuffer.append(",INT");
                if(field.isNumeric())
                    stringbuffer.append(",NUM");
                if(field.isAutoSkipOrHidden())
                    stringbuffer.append(",DET");
                printwriter.println((new StringBuffer("      Attrs:   ")).append(stringbuffer).toString());
                field = field.getPrev();
                k++;
            } while(true);
        } else
        {
            printwriter.println("There are no fields");
        }
        printwriter.println();
        if(dataTrace != null)
            dataTrace.dump(printwriter, codepages[sbcsIndex]);
        if(connection != null)
        {
            connection.dump(printwriter);
            return;
        }
        printwriter.println();
        printwriter.println("Network layer does not exist");
        printwriter.println();
    }

    /**
     * Prints each model row through getText, every line starting with the prefix. With flag true
     * the rows are framed by asterisks, and each border line is cols + 2 asterisks wide.
     */
    private void dumpRows(PrintWriter printwriter, String s, boolean flag)
    {
        short word0 = getModelRows();
        short word1 = getModelCols();
        if(flag)
        {
            printwriter.print(s);
            for(int i = 0; i < word1 + 2; i++)
                printwriter.print("*");

            printwriter.println();
        }
        for(short word2 = 0; word2 < word0; word2++)
        {
            printwriter.print(s);
            if(flag)
                printwriter.print('*');
            String s1 = getText(word2 * word1, word1);
            printwriter.print(s1);
            if(flag)
                printwriter.print('*');
            printwriter.println();
        }

        if(flag)
        {
            printwriter.print(s);
            for(int j = 0; j < word1 + 2; j++)
                printwriter.print("*");

            printwriter.println();
        }
    }

    /**
     * flag true logs an AID key press indented by eight spaces, flag false a host screen change.
     * Both logs include a time in milliseconds, the framed screen and the 1-based cursor position.
     * The log then ends with either the keyboard lock state or the AID value.
     */
    private void logScreen(boolean flag)
    {
        synchronized(userObject)
        {
            if(logWriter != null)
            {
                String s = "";
                if(flag)
                    s = "        ";
                logWriter.print(s);
                if(flag)
                    logWriter.println("User pressed AID");
                else
                    logWriter.println("Host changed screen");
                logWriter.print(s);
                logWriter.println((new StringBuffer("Time: ")).append(System.currentTimeMillis()).toString());
                dumpRows(logWriter, s, true);
                logWriter.print(s);
                short word0 = getModelCols();
                logWriter.println((new StringBuffer("Cursor row:")).append(cursor / word0 + 1).append(" column:").append(cursor % word0 + 1).toString());
                if(!flag)
                {
                    logWriter.print(s);
                    logWriter.println((new StringBuffer("Keyboard locked: ")).append(isKeyboardLocked()).toString());
                } else
                {
                    logWriter.print(s);
                    logWriter.println((new StringBuffer("User pressed AID ")).append(aid).toString());
                }
                logWriter.println();
                logWriter.flush();
            }
        }
    }

    /**
     * Static access points that ConnectionCallbacks and OutboundBuffer use to reach private
     * members of their terminal.
     */
    static void changeStateOf(Tn3270Terminal tn3270terminal, int i, int j)
    {
        tn3270terminal.changeState(i, j);
    }

    static void flushEventsOf(Tn3270Terminal tn3270terminal)
    {
        tn3270terminal.flushEvents();
    }

    static NetworkLayer connectionOf(Tn3270Terminal tn3270terminal)
    {
        return tn3270terminal.connection;
    }

    /**
     * Adapts the network layer's callbacks to the terminal: inbound records go to processData,
     * loss reasons to reportError, and start ends the session. Each call takes the terminal's lock
     * through the method it calls, or directly in start.
     */
    private final class ConnectionCallbacks
        implements AudioSink
    {

        public void stop(int i)
        {
            terminal.reportError(i);
        }

        public void write(int i, short aword0[], int j, int k)
        {
            terminal.processData(i, aword0, j, k);
        }

        /**
         * Always ends the session: code 1 records ERR_SECURITY, any other code records
         * ERR_CONNECT_FAILED, and the events are delivered before the lock is released.
         */
        public void start(int i)
        {
            synchronized(terminal.getUserObject())
            {
                if(i == 1)
                    Tn3270Terminal.changeStateOf(terminal, STATE_DISCONNECTED, ERR_SECURITY);
                else
                    Tn3270Terminal.changeStateOf(terminal, STATE_DISCONNECTED, ERR_CONNECT_FAILED);
                Tn3270Terminal.flushEventsOf(terminal);
            }
        }

        private final Tn3270Terminal terminal;

        ConnectionCallbacks()
        {
            terminal = Tn3270Terminal.this;
        }
    }


    /**
     * Fixed-size buffer of 8192 codes for NVT keystrokes. send hands the contents to the
     * terminal's current connection and starts over at 0.
     */
    private class OutboundBuffer
    {

        public void put(short word0)
        {
            buf[len++] = word0;
        }

        /**
         * Copies j codes from offset i of the given array after those already held.
         */
        public void putRange(short aword0[], int i, int j)
        {
            System.arraycopy(aword0, i, buf, len, j);
            len += j;
        }

        public void putAll(short aword0[])
        {
            putRange(aword0, 0, aword0.length);
        }

        /**
         * Resets the length after sending, so the next keystroke starts a new block.
         */
        public void send()
        {
            Tn3270Terminal.connectionOf(terminal).sendData(buf, len);
            len = 0;
        }

        short buf[];

        int len;

        private final Tn3270Terminal terminal;

        public OutboundBuffer()
        {
            terminal = Tn3270Terminal.this;
            buf = new short[8192];
            len = 0;
        }
    }


}
