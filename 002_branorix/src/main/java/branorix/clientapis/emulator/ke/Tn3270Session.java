/*
 * Emulates a 3270 display terminal. It keeps the screen as parallel per-cell arrays for
 * characters, foreground, highlight and color values, plus a field list. It applies host records
 * to that screen and turns user actions into buffer edits and outbound replies. Host data reaches
 * receive through the inner ConnectionHandler, and receive dispatches on the emulation mode to the
 * 3270 command and order parser, the NVT text path or the unformatted path. Public operations lock
 * the owner object, and most of them refuse input while the keyboard is locked; AID keys and clear
 * build a reply in inBuf and hand it to the connection. State changes are queued as SessionEvent
 * objects in pendingEvents and reach listeners only when fireEvents drains the queue.
 */
package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

import branorix.util.CodepageRegistry;
import branorix.util.HexDumpWriter;
import branorix.util.HostCodepage;

public class Tn3270Session implements Serializable {
	/**
	 * Event type codes carried by SessionEvent and switched on in fireEvents; fireEvents also
	 * routes type 6 to emulationModeChanged.
	 */
	protected static final int EVENT_STATE_CHANGE = 0;
	protected static final int EVENT_SCREEN_UPDATE = 1;
	protected static final int EVENT_BUFFER_CHANGE = 2;
	protected static final int EVENT_MODE_CHANGE = 3;
	protected static final int EVENT_ERROR = 4;
	protected static final int EVENT_KEYBOARD_LOCK = 5;

	/**
	 * Each ERR_ value is an index into ERROR_MESSAGES, so the two lists must stay in the same
	 * order; getStatusText formats the entry at errorIndex.
	 */
	public static final int ERR_DUMMY = 0;
	public static final int ERR_CONNECT_FAILED = 1;
	public static final int ERR_TERMINATED = 2;
	public static final int ERR_TERMINATED_BY_HOST = 3;
	public static final int ERR_TIMED_OUT = 4;
	public static final int ERR_NOT_TN3270 = 5;
	public static final int ERR_SECURITY = 6;
	public static final int ERR_DEVICE_IN_USE = 7;
	public static final int ERR_INVALID_NETNAME = 8;
	public static final int ERR_INVALID_DEVICE_TYPE = 9;
	public static final int ERR_CANNOT_ACCESS_TERMINAL = 10;
	public static final int ERR_FAILED = 11;
	public static final int ERR_INTERNAL_LOGIC = 12;
	public static final int ERR_UNKNOWN = 13;

	/**
	 * Values held in connState; setConnState queues a state-change event whenever it moves between
	 * them.
	 */
	public static final int CONN_DISCONNECTED = 0;
	public static final int CONN_DISCONNECTING = 1;
	public static final int CONN_CONNECTING = 2;
	public static final int CONN_ACTIVE = 3;
	/**
	 * Emulation modes held in emuMode. MODE_HALTED is set by connect and by a move to
	 * CONN_DISCONNECTED, and the first receive after it sets the state to CONN_ACTIVE.
	 */
	public static final int MODE_3270 = 0;
	public static final int MODE_NVT = 1;
	public static final int MODE_UNFORMATTED = 2;
	public static final int MODE_HALTED = 72;

	/**
	 * Model codes accepted by setModel, which maps each to the model name passed to the
	 * connection; applyModelSize maps the same codes to rows and columns.
	 */
	public static final int MODEL_2 = 0;
	public static final int MODEL_2E = 1;
	public static final int MODEL_4 = 2;
	public static final int MODEL_4E = 3;
	public static final int MODEL_5 = 4;
	public static final int MODEL_5E = 5;
	public static final int MODEL_3 = 6;
	public static final int MODEL_3E = 7;
	public static final int MAX_PORT = 65535;
	/**
	 * Reply modes chosen by processSetReplyMode. RM_FIELD_ATTRS is -105 because it holds the mode
	 * code 151 cast to a byte.
	 */
	private static final byte RM_FIELD = 0;
	private static final byte RM_EXTENDED_FIELD = 1;
	private static final byte RM_CHARACTER = 2;
	private static final byte RM_FIELD_ATTRS = -105;
	/**
	 * Host codepage values converted through the primary codepage by insertDup and insertFieldMark
	 * before they are placed in the buffer.
	 */
	private static final short DUP_CHAR = 28;
	private static final short FM_CHAR = 30;
	/**
	 * Default for timeout, in the seconds unit that setTimeout takes.
	 */
	private static final int DEFAULT_TIMEOUT = 300;
	/**
	 * Query codes answered by readPartitionQuery when the host asks for everything. The extended
	 * list, which adds 145 and 133, is used only when a codepage is installed at dbcsCp.
	 */
	private static final short[] BASIC_QCODES = { 128, 134, 135, 166, 129, 136 };
	private static final short[] EXTENDED_QCODES = { 128, 134, 135, 166, 129, 145, 133, 136 };
	/**
	 * MessageFormat patterns in which {0} is the host, {1} the port and {2} the device name,
	 * filled in by getStatusText.
	 */
	private static final String[] ERROR_MESSAGES = { "Dummy - 0", "Connection to {0}:{1} could not be established.", "Connection to {0}:{1} terminated.",
			"Connection terminated by {0}:{1}.", "Connection to {0}:{1} timed out.", "{0}:{1} is not a TN3270 host.", "Security failure connecting to {0}:{1}.",
			"Connection to {0}:{1} failed: Device in use.", "Connection to {0}:{1} failed: Invalid Netname.", "Connection to {0}:{1} failed: Invalid Device Type.",
			"Connection to {0}:{1} failed: {2} cannot be accessed as a terminal.", "Connection to {0}:{1} failed.", "Internal Logic Error",
			"Connection to {0}:{1} failed: Unknown error." };

	/**
	 * Per-cell screen arrays, sized to maxBufferSize, of which the first bufferSize cells are in
	 * use. A field's attribute byte lives in chars at the field offset: processControlFlags clears
	 * bit 0 of that cell and readModifiedFields tests it.
	 */
	private transient char[] chars;
	private transient char[] foregrounds;
	private transient char[] highlights;
	private transient short[] colors;
	private transient boolean keyboardLocked;
	private transient boolean alarmSounded;
	/**
	 * Model dimensions; maxBufferSize is their product and sets the array lengths.
	 */
	private transient short modelCols;
	private transient short modelRows;
	private transient short maxBufferSize;
	/**
	 * Active display geometry: either 80x24 with 1920 cells, or the full model size, as chosen by
	 * updateSizes.
	 */
	private transient short dispCols;
	private transient short dispRows;
	private transient short bufferSize;
	private transient FieldList fields;
	/**
	 * Cursor is a linear offset into the buffer, with row = cursor / dispCols.
	 */
	private transient short cursor;
	/**
	 * In unformatted mode, marks where user-typed text begins; receive sets it to the cursor after
	 * host output, and sendUnformatted sends from here.
	 */
	private transient short readStart;
	/**
	 * Indexes into codepages. dbcsCp is 0xf8, the same value that getCellType and writeDbcsOrSbcs
	 * compare against a field's codepage to detect double-byte cells.
	 */
	private transient short primaryCp = 0;
	private transient short dbcsCp = 0xf8;
	/**
	 * Character attributes set by the set-attribute order and stamped on each cell written
	 * afterwards; receive resets them to zero for every record.
	 */
	private transient char curFg = 0;
	private transient char curHl = 0;
	private transient short curColor = 0;
	/**
	 * Write position while host orders are parsed; receive starts it at the cursor.
	 */
	private transient short bufferAddr;
	private transient Tn3270Connection connection;
	private transient OutboundBuffer outBuffer;
	/**
	 * AID byte placed first in every read reply. It is set by pressAid, by clearScreen, or to 0x60
	 * when the host asks for a read.
	 */
	private transient short aid;
	/**
	 * Reason passed to disconnect; getStatusText shows it only when errorIndex is ERR_TERMINATED.
	 */
	private transient String statusText;
	private transient PrintWriter traceWriter;
	private transient Object owner;
	/**
	 * Current input record and read position while parsing. The read builders reuse these same
	 * fields for the outgoing reply, replacing inBuf with a fresh 8192-entry array.
	 */
	private transient short[] inBuf;
	private transient int inPos;
	private transient int inLen;
	/**
	 * dataChanged decides whether receive queues a screen-update event. inExtended is true while
	 * processExtended runs a nested command.
	 */
	private transient boolean dataChanged;
	private transient boolean inExtended;
	private transient int emuMode;
	/**
	 * Input position of the last character or shift order written; processProgramTab uses it to
	 * detect a tab that immediately follows written data.
	 */
	private transient int lastOrderPos;
	private transient byte replyMode = 0;
	/**
	 * Attribute types the host listed in character reply mode; writeAttrChanges emits orders only
	 * for these.
	 */
	private transient short[] replyAttrs;
	private transient HostCodepage[] codepages;
	/**
	 * dbcs follows the primary codepage. shiftOut is set by the 0x0e order and cleared by 0x0f,
	 * and receive does not reset it, so it carries over between records.
	 */
	private transient boolean dbcs = false;
	/**
	 * While true, writeDbcsOrSbcs and processRepeatToAddress read data as two-byte characters even
	 * in fields whose codepage is not 0xf8.
	 */
	private transient boolean shiftOut = false;
	private transient int errorIndex = 0;
	private transient int connState;
	private transient TraceLog traceLog;
	/**
	 * FIFO queue of events waiting for fireEvents, and the registered SessionListener objects.
	 */
	private transient Vector pendingEvents;
	private transient Vector listeners;
	private transient boolean traceOn = false;
	/**
	 * Attributes last emitted into a reply. They are reset before each reply is built, so
	 * writeAttrChanges writes an order only when a cell's value differs from the previous one.
	 */
	private char lastHl;
	private char lastFg;
	private short lastColor;
	/**
	 * Set when adjustLeft pulled the cursor back off a right half, so the next vertical move can
	 * restore the original column.
	 */
	private boolean skipAdjust = false;
	private boolean useEor = true;
	private boolean traceEnabled = true;
	private String deviceName;
	private int timeout = DEFAULT_TIMEOUT;
	private int model;
	private int port;
	private String modelName;
	private String host;
	private boolean sslEnabled = false;
	private boolean altSizeEnabled = false;
	private boolean insertMode = false;
	private boolean forceRefresh = false;

	/**
	 * Starts disconnected with a locked keyboard and the default codepage. The screen arrays stay
	 * null until setModel or deserialization calls applyModelSize.
	 */
	public Tn3270Session() {
		codepages = new HostCodepage[256];
		codepages[primaryCp] = CodepageRegistry.getHostCodepage("default");
		listeners = new Vector();
		pendingEvents = new Vector();
		owner = this;
		keyboardLocked = true;
		fields = new FieldList(this);
		// connState already starts at CONN_DISCONNECTED, so this only records ERR_DUMMY as the
		// error index and queues no state event.
		setStateWithError(CONN_DISCONNECTED, ERR_DUMMY);
	}

	/**
	 * Builds a session from a ScreenConfig snapshot instead of a connection. The field starts are
	 * inserted, emuMode is left at its default of MODE_3270, and the state is marked active.
	 */
	public Tn3270Session(ScreenConfig config) {
		codepages = new HostCodepage[256];
		codepages[primaryCp] = CodepageRegistry.getHostCodepage("default");
		owner = this;
		listeners = new Vector();
		pendingEvents = new Vector();
		configure(config);
		// The state-change event queued here is delivered only when a later call runs fireEvents.
		setConnState(CONN_ACTIVE);
	}

	/**
	 * Throws IllegalArgumentException for an unknown name and IllegalStateException unless
	 * disconnected; the name is checked before the state.
	 */
	public void setHostCodepage(String name) {
		HostCodepage codepage = CodepageRegistry.getHostCodepage(name);

		if (codepage == null)
			throw new IllegalArgumentException(name + " is not a valid codepage");

		if (!isDisconnected())
			throw new IllegalStateException("State must be DISCONNECTED before calling setHostCodepage()");

		// A double-byte codepage is installed in both slots, so the dbcsCp lookups and the
		// codepages[dbcsCp] != null checks in the query replies see it.
		codepages[primaryCp] = codepage;
		dbcs = codepage.isDbcs();

		if (dbcs)
			codepages[dbcsCp] = codepage;
	}

	public String getHostCodepage() {
		return codepages[primaryCp].getName();
	}

	/**
	 * Rebuilds all transient state; the stream must hold the owner object and then the codepage
	 * name, in the order writeObject wrote them.
	 */
	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		owner = stream.readObject();
		codepages = new HostCodepage[256];
		dbcsCp = 0xf8;
		// The transient connState deserializes as 0, which is CONN_DISCONNECTED, so the state
		// check in setHostCodepage passes here.
		setHostCodepage((String) stream.readObject());
		fields = new FieldList(this);
		listeners = new Vector();
		cursor = 0;
		keyboardLocked = true;
		alarmSounded = false;
		curFg = 0;
		curHl = 0;
		curColor = 0;
		bufferAddr = 0;
		connection = null;
		aid = 0x60;
		inBuf = null;
		inPos = 0;
		inLen = 0;
		replyMode = 0;
		pendingEvents = new Vector();
		// Reallocates the screen arrays from the serialized model, which leaves the restored
		// screen blank.
		applyModelSize();
	}

	/**
	 * Writes the owner when it is Serializable and the session itself otherwise, so readObject
	 * always gets an object to lock on.
	 */
	private void writeObject(ObjectOutputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultWriteObject();

		// Serialized fields go first, so readObject can consume them with defaultReadObject before
		// reading the two extra objects.
		if (owner instanceof Serializable)
			stream.writeObject(owner);
		else
			stream.writeObject(this);

		stream.writeObject(codepages[primaryCp].getName());
	}

	public Object getOwner() {
		return owner;
	}

	public void setOwner(Object owner) {
		this.owner = owner;
	}

	/**
	 * Takes geometry, screen characters and field starts from the config. The attribute arrays are
	 * fresh and zeroed.
	 */
	private void configure(ScreenConfig config) {
		modelCols = config.getModelCols();
		modelRows = config.getModelRows();
		maxBufferSize = (short) (modelCols * modelRows);
		// Whatever array getScreen returns becomes the character buffer, so its length should be
		// at least maxBufferSize.
		chars = config.getScreen();
		foregrounds = new char[maxBufferSize];
		highlights = new char[maxBufferSize];
		colors = new short[maxBufferSize];

		short numFields = config.getNumberOfFields();
		short[] fieldStarts = config.getFieldStarts();
		fields = new FieldList(this);

		for (int i = 0; i < numFields; i++) {
			ScreenField field = new ScreenField(this, fieldStarts[i]);
			fields.insertField(field);
		}

		// With altSizeEnabled false, this leaves the display at 80x24 whatever the model is.
		updateSizes(false);
	}

	public String getHost() {
		return host;
	}

	public void setHost(String newHost) {
		host = newHost;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int newPort) {
		if (newPort < 0 || newPort > MAX_PORT)
			throw new IllegalArgumentException("port out of range: " + newPort);

		port = newPort;
	}

	/**
	 * An unknown code throws before any state changes. A valid code resizes and clears the buffer,
	 * discarding the current screen contents.
	 */
	public void setModel(int newModel) {
		switch (newModel) {
		case MODEL_2:
			modelName = "2";
			break;

		case MODEL_2E:
			modelName = "2-E";
			break;

		case MODEL_4:
			modelName = "4";
			break;

		case MODEL_4E:
			modelName = "4-E";
			break;

		case MODEL_5:
			modelName = "5";
			break;

		case MODEL_5E:
			modelName = "5-E";
			break;

		case MODEL_3:
			modelName = "3";
			break;

		case MODEL_3E:
			modelName = "3-E";
			break;

		default:
			throw new IllegalArgumentException("model = " + newModel);
		}

		// applyModelSize reads this field, so it must be stored before that call.
		model = newModel;
		applyModelSize();
		clearBuffer();
	}

	/**
	 * Models come in base and E pairs that share the same geometry. For example, MODEL_5 gives 132
	 * columns by 27 rows, which is 3564 cells.
	 */
	private void applyModelSize() {
		switch (model) {
		case MODEL_2:
			modelCols = 80;
			modelRows = 24;
			break;

		case MODEL_2E:
			modelCols = 80;
			modelRows = 24;
			break;

		case MODEL_4:
			modelCols = 80;
			modelRows = 43;
			break;

		case MODEL_4E:
			modelCols = 80;
			modelRows = 43;
			break;

		case MODEL_5:
			modelCols = 132;
			modelRows = 27;
			break;

		case MODEL_5E:
			modelCols = 132;
			modelRows = 27;
			break;

		case MODEL_3:
			modelCols = 80;
			modelRows = 32;
			break;

		case MODEL_3E:
			modelCols = 80;
			modelRows = 32;
			break;
		}

		// The product is cast to short, which holds the largest model here (3564) without
		// overflow.
		maxBufferSize = (short) (modelCols * modelRows);
		chars = new char[maxBufferSize];
		foregrounds = new char[maxBufferSize];
		highlights = new char[maxBufferSize];
		colors = new short[maxBufferSize];
		updateSizes(false);
	}

	public int getModel() {
		return model;
	}

	/**
	 * When forceAltSize and altSizeEnabled are both false, the display is pinned to 80x24, which
	 * is 1920 cells; otherwise it takes the full model geometry. For example, MODEL_4 with
	 * alternate size gives 80x43, which is 3440 cells.
	 */
	private void updateSizes(boolean forceAltSize) {
		if (!forceAltSize && !altSizeEnabled) {
			dispCols = 80;
			dispRows = 24;
			bufferSize = 1920;
		} else {
			dispCols = modelCols;
			dispRows = modelRows;
			bufferSize = maxBufferSize;
		}
	}

	public void setAltSizeEnabled(boolean enabled) {
		altSizeEnabled = enabled;
	}

	public void setSslEnabled(boolean enabled) {
		sslEnabled = enabled;
	}

	public boolean isAltSizeEnabled() {
		return altSizeEnabled;
	}

	/**
	 * Requires the disconnected state. The connecting state is fired to listeners before the
	 * network is started, and later callbacks come back through a ConnectionHandler bound to this
	 * session.
	 */
	public void connect() {
		synchronized (owner) {
			if (!isDisconnected())
				throw new IllegalStateException("State must be DISCONNECTED before calling connect()");

			setConnState(Tn3270Session.CONN_CONNECTING);
			// Assigned directly rather than through setEmuMode, so no mode event is queued and the
			// buffer is not cleared; the first receive moves out of MODE_HALTED.
			emuMode = MODE_HALTED;
			ConnectionHandler client = new ConnectionHandler();
			// Listeners see CONN_CONNECTING before start() can deliver a failure or data.
			fireEvents();
			connection = new Tn3270Connection(client);

			if (traceLog != null)
				traceLog.reset();

			connection.setTraceLog(traceLog);
			outBuffer = new OutboundBuffer();
			connection.setTimeout(timeout);
			connection.start(host, port, modelName, deviceName, useEor, sslEnabled);
		}
	}

	/**
	 * Only legal while active. It closes the network at once, and the queued state event is
	 * delivered by the next fireEvents call.
	 */
	public void disconnect(String reason) {
		synchronized (owner) {
			if (!isActive())
				throw new IllegalStateException();

			// getStatusText shows this text only when errorIndex is ERR_TERMINATED.
			statusText = reason;
			setConnState(CONN_DISCONNECTING);
			closeNetwork();
		}
	}

	public void setTimeout(int seconds) {
		if (seconds < 0)
			throw new IllegalArgumentException("timeout = " + seconds);

		timeout = seconds;

		if (connection != null)
			connection.setTimeout(timeout);
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Drops the reference after closing, so later connection-dependent calls such as
	 * getNetworkInfo see null.
	 */
	private void closeNetwork() {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}

	public short[] getFieldStarts() {
		return fields.getFieldOffsets();
	}

	public char[] getChars() {
		return chars;
	}

	public char[] getForegrounds() {
		return foregrounds;
	}

	public short[] getColors() {
		return colors;
	}

	public char[] getHighlights() {
		return highlights;
	}

	/**
	 * Returns count characters starting at begin, wrapping past the end of the buffer, with DBCS
	 * sessions taking the cell-type aware path.
	 */
	public String getText(int begin, int count) {
		if (!dbcs)
			return getTextSbcs(begin, count);
		else
			return getTextDbcs(begin, count);
	}

	/**
	 * Attribute cells and null cells both render as spaces. A field pointer is advanced in step
	 * with the scan so that each attribute cell is recognised without a lookup per cell.
	 */
	private String getTextSbcs(int begin, int count) {
		StringBuffer buffer = new StringBuffer();
		ScreenField field = null;

		// The pointer starts at the first field whose offset is at or after begin. The entry that
		// reports isLastFieldInBuffer is stepped over, so only real field starts are compared.
		if (!fields.isBufferEmpty()) {
			field = fields.getFieldAt((short) (begin % bufferSize));

			if (field.getOffset() != begin) {
				field = field.getNextField();

				if (field.isLastFieldInBuffer())
					field = field.getNextField();
			}
		}

		// For example, with a field at offset 10, getText(0, 20) yields the ten characters at
		// cells 0 to 9, then a space for the attribute cell, then cells 11 to 19.
		for (int i = begin; i < begin + count; i++) {
			if (!fields.isBufferEmpty() && field.getOffset() == i % bufferSize) {
				buffer.append(' ');
				field = field.getNextField();

				if (field.isLastFieldInBuffer())
					field = field.getNextField();
			} else if (chars[i % bufferSize] == 0) {
				buffer.append(' ');
			} else {
				buffer.append(chars[i % bufferSize]);
			}
		}

		return buffer.toString();
	}

	/**
	 * Each double-byte character appears once, taken from its left half. Right halves and shift
	 * cells produce nothing, so the result can be shorter than count.
	 */
	private String getTextDbcs(int begin, int count) {
		StringBuffer buffer = new StringBuffer();
		int cellType;

		for (int i = 0; i < count; i++) {
			short offset = (short) ((i + begin) % bufferSize);
			cellType = getCellType(offset);

			// A left half in the last requested position is dropped, because its right half falls
			// outside the range.
			if (cellType == 1 && i < count - 1) {
				buffer.append(chars[offset]);
			} else if (cellType == 0) {
				buffer.append(' ');
			} else if (cellType == 3) {
				if (chars[offset] == 0) {
					buffer.append(' ');
				} else {
					buffer.append(chars[offset]);
				}
			}
		}

		return buffer.toString();
	}

	public short getDisplayRows() {
		return dispRows;
	}

	public short getDisplayCols() {
		return dispCols;
	}

	public short getBufferSize() {
		return bufferSize;
	}

	public short getRows() {
		return modelRows;
	}

	public short getCols() {
		return modelCols;
	}

	public short getMaxBufferSize() {
		return maxBufferSize;
	}

	public short getCursor() {
		return cursor;
	}

	/**
	 * Deletes at the cursor when atCursor is true, and otherwise deletes the cell before it. The
	 * cell before cell 0 is bufferSize - 1.
	 */
	public void deleteChar(boolean atCursor) {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException("Keyboard locked");

			short deleteCount = 1;
			short deleteOffset;

			// The single-byte path deletes exactly one cell.
			if (!dbcs) {
				if (atCursor)
					deleteOffset = cursor;
				else
					deleteOffset = (short) ((cursor - 1 + bufferSize) % bufferSize);

				deleteRange(atCursor, deleteOffset, deleteCount);
			} else {
				if (atCursor)
					deleteOffset = cursor;
				else
					deleteOffset = (short) ((cursor - 1 + bufferSize) % bufferSize);

				// A double-byte character is deleted as a pair: on a left half the count becomes
				// 2, and on a right half the start also moves back one. For example, a right half
				// at 41 deletes cells 40 and 41.
				int t = getCellType(deleteOffset);

				if (t == 1 || t == 2)
					deleteCount++;

				if (t == 2)
					deleteOffset = (short) ((deleteOffset - 1 + bufferSize) % bufferSize);

				// A shift cell is deleted only together with an adjacent shift cell, after or
				// before it; a lone shift cell cannot be removed, so the call throws.
				if (t == 4 || t == 5) {
					t = getCellType((short) ((deleteOffset + 1) % bufferSize));

					if (t == 4 || t == 5) {
						deleteCount = 2;
					} else {
						t = getCellType((short) ((deleteOffset + bufferSize - 1) % bufferSize));

						if (t == 4 || t == 5) {
							deleteCount = 2;
							deleteOffset = (short) ((deleteOffset + bufferSize - 1) % bufferSize);
						} else {
							throw new IllegalStateException("Invalid operation");
						}
					}
				}

				// Afterwards the cursor is moved off any right half it landed on, keeping it on a
				// character boundary.
				deleteRange(atCursor, deleteOffset, deleteCount);
				clearAdjust();

				// Moving left by one reaches the left half, because in this layout a right half
				// always sits just after its left half.
				if (getCellType(cursor) == 2) {
					cursor = (short) ((cursor - 1 + bufferSize) % bufferSize);
				}
			}

			fireEvents();
		}
	}

	/**
	 * Shifts the rest of the field left by count and nulls the freed cells at the field end. It
	 * throws on an attribute cell or a protected field, and it sets the field's modified flag.
	 */
	private void deleteRange(boolean atCursor, short offset, short count) {
		ScreenField field = fields.getFieldAt(offset);

		if (field.getOffset() == offset || field.isProtected())
			throw new IllegalStateException("Invalid operation");

		// The field end is unwrapped past the buffer end when the field wraps, so the loops below
		// can run on plain increasing offsets and take them modulo bufferSize.
		short fieldEnd = field.getLastDataOffsetWrapped();
		field.setMdt();

		if (fieldEnd < offset)
			fieldEnd += bufferSize;

		// For example, with data cells 10 to 19 and a delete at 12 with count 1, cells 12 to 18
		// take the values of 13 to 19.
		for (short i = offset; i < fieldEnd + 1 - count; i++) {
			chars[i % bufferSize] = chars[(i + count) % bufferSize];
		}

		// The last count cells of the field are then nulled; in the example, only cell 19.
		for (short i = 0; i < count; i++) {
			chars[(fieldEnd - i) % bufferSize] = 0;
		}

		short oldCursor = cursor;
		cursor = offset;

		// When backspacing, the old cursor cell also needs repainting, because the cursor leaves
		// it.
		if (!atCursor)
			queueBufferChange(oldCursor, oldCursor);

		queueBufferChange(offset, fieldEnd);
	}

	public void toggleInsert() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			setInsertMode(!isInsertMode());
			fireEvents();
		}
	}

	/**
	 * Forward: from the attribute cell of an unprotected field, that field itself is the target;
	 * from anywhere else, the target is the next unprotected field. Backward: from the attribute
	 * cell, the first data cell, or any cell of a protected field, the target is the previous
	 * unprotected field; otherwise it is the current field. The cursor moves to the target's first
	 * data cell.
	 */
	private void moveCursorToField(boolean goForward) {
		ScreenField d1 = fields.getFieldAt(cursor);
		ScreenField target = null;

		// The tests treat the cursor sitting exactly on an unprotected attribute cell as already
		// belonging to that field.
		if (goForward) {
			if (d1.isProtected() || cursor != d1.getOffset())
				target = d1.getNextUnprotectedField();
			else
				target = d1;
		} else {
			// Backward from inside a field's data returns to the start of the same field, and only
			// a second press moves to the previous field.
			if (cursor == d1.getFirstDataOffset() || cursor == d1.getOffset() || d1.isProtected())
				target = d1.getPriorUnprotectedField();
			else
				target = d1;
		}

		// A null target, meaning no unprotected field was found, leaves the cursor where it was.
		if (target != null)
			cursor = target.getFirstDataOffset();
	}

	/**
	 * Needs an unlocked keyboard.
	 */
	public void moveToFirstField() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);

			if (dbcs)
				clearAdjust();

			// Starting on the last cell makes the forward search wrap, so it finds the first
			// unprotected field from the top of the screen.
			cursor = (short) (bufferSize - 1);
			moveCursorToField(true);
			fireEvents();
		}
	}

	/**
	 * Moves to column 0 of the next display row, wrapping from the last row to cell 0. It then
	 * moves on to an input field if the landing cell is protected or is an attribute cell.
	 */
	public void newLine() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);
			// For example, with 80 columns, cursor 85 becomes 160, and cursor 1900 becomes 1920,
			// which the modulo below turns into 0.
			cursor = (short) (cursor + dispCols - (cursor % dispCols));
			cursor %= bufferSize;

			ScreenField d1 = fields.getFieldAt(cursor);

			// This skips protected areas and attribute cells, so the cursor ends on a cell that
			// can take input whenever an unprotected field exists.
			if (d1.isProtected() || cursor == d1.getOffset())
				moveCursorToField(true);

			fireEvents();
		}
	}

	public void moveToField(boolean goForward) {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);

			if (dbcs)
				clearAdjust();

			moveCursorToField(goForward);
			fireEvents();
		}
	}

	/**
	 * Maps key indexes 0 to 28 to AID byte values; any other index throws. The aid field is
	 * updated before the mode is checked.
	 */
	public void pressAid(int aidKey) {
		synchronized (owner) {
			switch (aidKey) {
			case 0:
				aid = (short) 0x7d;
				break;

			case 1:
				aid = (short) 0xf1;
				break;

			case 2:
				aid = (short) 0xf2;
				break;

			case 3:
				aid = (short) 0xf3;
				break;

			case 4:
				aid = (short) 0xf4;
				break;

			case 5:
				aid = (short) 0xf5;
				break;

			case 6:
				aid = (short) 0xf6;
				break;

			case 7:
				aid = (short) 0xf7;
				break;

			case 8:
				aid = (short) 0xf8;
				break;

			case 9:
				aid = (short) 0xf9;
				break;

			case 10:
				aid = (short) 0x7a;
				break;

			case 11:
				aid = (short) 0x7b;
				break;

			case 12:
				aid = (short) 0x7c;
				break;

			case 13:
				aid = (short) 0xc1;
				break;

			case 14:
				aid = (short) 0xc2;
				break;

			case 15:
				aid = (short) 0xc3;
				break;

			case 16:
				aid = (short) 0xc4;
				break;

			case 17:
				aid = (short) 0xc5;
				break;

			case 18:
				aid = (short) 0xc6;
				break;

			case 19:
				aid = (short) 0xc7;
				break;

			case 20:
				aid = (short) 0xc8;
				break;

			case 21:
				aid = (short) 0xc9;
				break;

			case 22:
				aid = (short) 0x4a;
				break;

			case 23:
				aid = (short) 0x4b;
				break;

			case 24:
				aid = (short) 0x4c;
				break;

			case 25:
				aid = (short) 0x6c;
				break;

			case 26:
				aid = (short) 0x6e;
				break;

			case 27:
				aid = (short) 0x6b;
				break;

			case 28:
				aid = (short) 0x7e;
				break;

			default:
				throw new IllegalArgumentException("PFKey = " + aidKey);
			}

			// In 3270 mode the keyboard locks and the lock event is fired before the reply is
			// sent, so listeners see the lock before the host can answer.
			if (emuMode == MODE_3270) {
				setKeyboardLocked(true, false);
				traceSnapshot(true);
				fireEvents();
				readModified();
			} else if (emuMode == MODE_UNFORMATTED && aid == 0x7d) {
				setKeyboardLocked(true, false);
				fireEvents();
				sendUnformatted();
			} else
				throw new IllegalStateException();
		}
	}

	/**
	 * Converts the non-null cells from readStart to the end of the buffer into host codepage bytes
	 * and sends them. For example, with readStart 1840 and only "ls" typed there, two bytes are
	 * sent.
	 */
	private void sendUnformatted() {
		short[] writeData = new short[256];
		int p = 0;

		// Null cells are skipped rather than sent, so gaps in the typed text close up.
		for (int i = readStart; i < bufferSize; i++) {
			if (chars[i] != 0)
				writeData[p++] = codepages[primaryCp].toEbcdic((short) chars[i]);

			// Send at most 256 bytes
			if (p == 256)
				break;
		}

		connection.send(writeData, p);
	}

	/**
	 * Throws if the keyboard is already unlocked.
	 */
	public void unlockKeyboard() {
		synchronized (owner) {
			if (!isKeyboardLocked())
				throw new IllegalStateException();

			setKeyboardLocked(false, false);
			fireEvents();
		}
	}

	/**
	 * Clears the buffer and all fields, then behaves by mode: in 3270 mode it locks the keyboard
	 * and sends a short read; in unformatted mode it resets readStart and repaints.
	 */
	public void clearScreen() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			clearBuffer();

			if (emuMode == MODE_3270) {
				setKeyboardLocked(true, false);
				// readModified treats AID 0x6d as one of the values for which only the AID byte is
				// sent, without cursor or field data.
				aid = (short) 0x6d;
				traceSnapshot(true);
				readModified();
			} else if (emuMode == MODE_UNFORMATTED) {
				// Resetting readStart makes the whole cleared buffer the region that
				// sendUnformatted will send.
				readStart = 0;
				queueBufferChange((short) 0, bufferSize);
			}

			fireEvents();
		}
	}

	/**
	 * Does not take the owner lock. It requires an active session that is not in NVT mode, and it
	 * returns whatever the connection reports.
	 */
	public boolean sysReq() {
		if (!isActive() || emuMode == MODE_NVT)
			throw new IllegalStateException("SYSREQ not available");

		return connection.sysReq();
	}

	/**
	 * Signals the host, then toggles between 3270 and unformatted mode. setEmuMode clears the
	 * buffer on that change, so the screen starts empty with the keyboard unlocked.
	 */
	public void attention() {
		synchronized (owner) {
			connection.signalAttention();

			// Any mode other than MODE_3270, including NVT, switches to MODE_3270 here.
			if (emuMode == MODE_3270)
				setEmuMode(MODE_UNFORMATTED);
			else
				setEmuMode(MODE_3270);

			setKeyboardLocked(false, false);
			readStart = 0;
			queueBufferChange((short) 0, bufferSize);
			fireEvents();
		}
	}

	/**
	 * Unlike most operations, this works even while the keyboard is locked, and it unlocks it
	 * afterwards.
	 */
	public void sendBreak() {
		synchronized (owner) {
			connection.sendBreak();
			setKeyboardLocked(false, false);
			fireEvents();
		}
	}

	/**
	 * A no-op when the mode is unchanged. MODE_HALTED keeps the buffer, NVT and unformatted take
	 * the full model size, and other modes use 80x24 unless alternate size is enabled. Every real
	 * change clears the buffer and queues a mode-change event.
	 */
	private void setEmuMode(int newMode) {
		if (emuMode != newMode) {
			// Java switches on the value, so placing the default label before the NVT case does
			// not change which branch runs.
			switch (newMode) {
			case MODE_HALTED:
				break;

			default:
				updateSizes(false);
				clearBuffer();
				break;

			case MODE_NVT:
			case MODE_UNFORMATTED:
				updateSizes(true);
				clearBuffer();
				break;
			}

			// The old mode is captured before emuMode is updated, so the event carries both
			// values.
			int oldMode = emuMode;
			emuMode = newMode;
			queueModeChange(oldMode, newMode);
		}
	}

	/**
	 * Clears every unprotected field, resets their modified flags, and puts the cursor in the
	 * first unprotected field.
	 */
	public void eraseUnprotected() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			eraseUnprotectedFields();
			cursorToFirstField();
			// The queued range spans the whole buffer, so listeners repaint everything.
			queueBufferChange((short) -1, bufferSize);
			fireEvents();
		}
	}

	/**
	 * Echoes the character locally and buffers it for the host. Only a carriage return flushes, so
	 * ordinary characters stay in outBuffer until the next return.
	 */
	public void sendNvtChar(char c) {
		synchronized (owner) {
			if (emuMode != MODE_NVT)
				throw new IllegalStateException("Not NVT Mode");

			short begin = cursor;

			// Nul and line feed are ignored, because a carriage return already sends its own line
			// feed and advances the row.
			switch (c) {
			case 0x0:
			case 0xa:
				return;

			// For example, with 80 columns, cursor 85 moves to 80 and then to 160, and the host
			// receives the carriage return followed by a line feed.
			case 0xd:
				cursor = (short) ((cursor / dispCols) * dispCols);
				cursor += dispCols;
				outBuffer.put((short) c);
				outBuffer.put((short) 0xa);
				outBuffer.flush();
				break;

			// No codepage conversion happens here: NVT characters are stored and sent as they are.
			default:
				chars[cursor++] = c;
				outBuffer.put((short) c);
			}

			// When the cursor runs past the end, wrapCursor scrolls the screen up, so the whole
			// buffer is repainted instead of just the typed range.
			if (wrapCursor())
				queueBufferChange((short) 0, bufferSize);
			else
				queueBufferChange(begin, cursor);

			fireEvents();
		}
	}

	/**
	 * Types one character at the cursor in 3270 or unformatted mode. It throws when the keyboard
	 * is locked, when the cursor is on an attribute cell, or when the field rejects the character.
	 */
	public void sendChar(char c) {
		synchronized (owner) {
			if (emuMode != MODE_3270 && emuMode != MODE_UNFORMATTED)
				throw new IllegalStateException("Not 3270 Mode");

			if (isKeyboardLocked())
				throw new IllegalStateException("Illegal attempt to press char key while keyboard locked");

			short begin = cursor;
			ScreenField currentField = fields.getFieldAt(cursor);

			// canAcceptChar is the field's own validation of the character for that field.
			if ((currentField.getOffset() == cursor) || (currentField.canAcceptChar(c) == false))
				throw new IllegalStateException("Invalid attempt to enter character at offset " + cursor);

			short end = 0;

			// Both paths advance the cursor and return the last changed offset, which becomes the
			// end of the repaint range.
			if (isInsertMode())
				end = insertChar(c, currentField);
			else
				end = placeCharInField(c, currentField);

			ScreenField field = fields.getFieldAt(cursor);

			// If typing moved the cursor onto the next field's attribute cell, an unprotected
			// field is entered by stepping past its attribute. A protected numeric field instead
			// makes the cursor jump past the attribute of the next unprotected field. A protected
			// non-numeric field leaves the cursor on the attribute cell.
			if (field.getOffset() == cursor) {
				if (!field.isProtected())
					cursor = (short) ((cursor + 1) % bufferSize);
				else if (field.isNumeric())
					cursor = (short) ((field.getNextUnprotectedField().getOffset() + 1) % bufferSize);
			}

			queueBufferChange(begin, end);
			fireEvents();
		}
	}

	/**
	 * Repositions the cursor and repaints its old cell. In DBCS sessions a landing on a right half
	 * is pulled back to the left half, recording skipAdjust.
	 */
	private void moveCursorTo(short offset) {
		if (offset != cursor) {
			short start = cursor;

			if (dbcs)
				clearAdjust();

			cursor = offset;

			// clearAdjust above discards any earlier adjustment, so only this move can set
			// skipAdjust.
			if (dbcs)
				adjustLeft();

			queueBufferChange(start, start);
		}
	}

	/**
	 * Types text into the field at offset through sendChar, so each character passes the same
	 * checks and keyboard-lock rule. Characters the field refuses are skipped without using up
	 * space. The result is true once the field's space is filled.
	 */
	public boolean setText(short offset, String text) {
		synchronized (owner) {
			if (offset < 0 || offset >= bufferSize)
				throw new IllegalArgumentException("OffSet = " + offset);

			if (text == null)
				throw new IllegalArgumentException("Chars = null");

			ScreenField field = fields.getFieldAt(offset);
			int count;

			// count is the number of cells from offset up to the next field's attribute cell, or
			// up to the buffer end when the entry at offset reports isLastFieldInBuffer.
			if (field.isLastFieldInBuffer()) {
				count = bufferSize - offset;
			} else {
				short k;

				// The entry that reports isLastFieldInBuffer is not a real boundary, so the field
				// after it supplies the limit.
				if (field.getNextField().isLastFieldInBuffer())
					k = field.getNextField().getNextField().getOffset();
				else
					k = field.getNextField().getOffset();

				// A limit before offset means the field wraps. For example, with 1920 cells,
				// offset 1900 and the next field at 5, count is 5 + 1920 - 1900 = 25.
				if (k >= offset)
					count = k - offset;
				else
					count = k + bufferSize - offset;
			}

			moveCursorTo(offset);

			int i = 0;

			// For example, with count 8, a five-character text that is fully accepted leaves count
			// at 3, and the method returns false.
			while (i < text.length() && count > 0) {
				if (canAcceptChar(cursor, text.charAt(i))) {
					sendChar(text.charAt(i));
					count--;
				}

				i++;
			}

			return (count <= 0);
		}
	}

	/**
	 * Moves one cell right, wrapping from the last cell to 0. In DBCS sessions it steps over right
	 * halves.
	 */
	public void cursorRight() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);

			if (!dbcs)
				cursor = (short) ((cursor + 1) % bufferSize);
			else
				moveRight3270();

			fireEvents();
		}
	}

	/**
	 * Clears skipAdjust, because a horizontal move ends any remembered column.
	 */
	private void moveRight3270() {
		clearAdjust();
		cursor = (short) ((cursor + 1) % bufferSize);

		// Landing on a right half means the cell before is a left half, so one more step lands
		// past the whole character.
		if (getCellType(cursor) == 2)
			cursor = (short) ((cursor + 1) % bufferSize);
	}

	public void cursorLeft() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);

			if (!dbcs)
				cursor = (short) ((cursor + bufferSize - 1) % bufferSize);
			else
				moveLeft3270();

			fireEvents();
		}
	}

	private void moveLeft3270() {
		clearAdjust();
		cursor = (short) ((cursor + bufferSize - 1) % bufferSize);

		if (getCellType(cursor) == 2)
			cursor = (short) ((cursor + bufferSize - 1) % bufferSize);
	}

	public void cursorDown() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);

			if (!dbcs)
				cursor = (short) ((cursor + dispCols) % bufferSize);
			else
				moveDown3270();

			fireEvents();
		}
	}

	/**
	 * adjustRight restores the column that adjustLeft took away on the previous vertical move, so
	 * repeated down moves keep the same column. For example, cursor 91, a right half, was pulled
	 * back to 90; the next down first returns to 91, then adds 80 to reach 171, and adjusts again
	 * only if 171 is also a right half.
	 */
	private void moveDown3270() {
		adjustRight();
		cursor = (short) ((cursor + dispCols) % bufferSize);
		adjustLeft();
	}

	public void cursorUp() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			queueBufferChange(cursor, cursor);

			if (!dbcs)
				cursor = (short) ((cursor + bufferSize - dispCols) % bufferSize);
			else
				moveUp3270();

			fireEvents();
		}
	}

	/**
	 * The same column-keeping sequence as moveDown3270, but moving one display row up.
	 */
	private void moveUp3270() {
		adjustRight();
		cursor = (short) ((cursor + bufferSize - dispCols) % bufferSize);
		adjustLeft();
	}

	/**
	 * Puts the cursor on the first data cell of the first unprotected field, or on cell 0 when
	 * there is none.
	 */
	private void cursorToFirstField() {
		ScreenField field = fields.getFirstField().getNextUnprotectedField();

		if (field != null)
			cursor = (short) ((field.getOffset() + 1) % bufferSize);
		else
			cursor = 0;

		if (dbcs)
			clearAdjust();
	}

	/**
	 * Scrolls the screen up one display row at a time until the cursor lies inside the buffer. The
	 * result tells whether any scroll happened.
	 */
	private boolean wrapCursor() {
		boolean didWrap = false;

		while (cursor >= bufferSize) {
			didWrap = true;

			// For example, with 1920 cells and 80 columns, cells 80 to 1919 move to 0 to 1839, the
			// last row is nulled, and a cursor at 1920 becomes 1840.
			System.arraycopy(chars, dispCols, chars, 0, bufferSize - dispCols);

			for (int i = (bufferSize - dispCols); i < bufferSize; i++) {
				chars[i] = 0;
			}

			cursor -= dispCols;
		}

		return didWrap;
	}

	/**
	 * Writes an NVT record as raw characters: line feed moves down one row, carriage return moves
	 * to column 0, and nul is ignored. The keyboard is unlocked at the end.
	 */
	private void processNvt() {
		while (inPos < inLen) {
			switch (inBuf[inPos]) {
			case 0x0:
				break;

			// A line feed can push bufferAddr past the end; the wrapCursor call below scrolls it
			// back inside the buffer.
			case 0xa:
				bufferAddr += dispCols;
				break;

			case 0xd:
				bufferAddr = (short) ((bufferAddr / dispCols) * dispCols);
				break;

			// Characters are stored without codepage conversion, matching sendNvtChar.
			default:
				chars[bufferAddr++] = (char) inBuf[inPos];
			}

			// The cursor tracks the write position so that wrapCursor, which works on cursor, can
			// scroll for it.
			cursor = bufferAddr;
			wrapCursor();
			bufferAddr = cursor;
			++inPos;
		}

		setKeyboardLocked(false, true);
		dataChanged = true;
	}

	/**
	 * Writes an unformatted record: bytes are converted from the host codepage, 0x15 ends the
	 * line, and nul is ignored. The write position wraps to cell 0 instead of scrolling.
	 */
	private void processUnformatted() {
		while (inPos < inLen) {
			switch (inBuf[inPos]) {
			case 0:
				break;

			// Nulls the rest of the current row and moves to the next row start. For example, with
			// 80 columns, bufferAddr 85 clears cells 85 to 159 and moves to 160.
			case 0x15: {
				int lineLimit = ((bufferAddr / dispCols) * dispCols) + dispCols;

				for (int i = bufferAddr; i < lineLimit; i++) {
					chars[i % bufferSize] = 0;
				}

				bufferAddr = (short) (lineLimit % bufferSize);
				break;
			}

			// The modulo wraps the position to 0 past the last cell, unlike processNvt, which
			// scrolls.
			default:
				chars[bufferAddr++] = (char) codepages[primaryCp].fromEbcdic(inBuf[inPos]);
				bufferAddr %= bufferSize;
			}

			cursor = bufferAddr;
			inPos++;
		}

		setKeyboardLocked(false, true);
		dataChanged = true;
	}

	/**
	 * Reads the command byte and dispatches on it. Write commands read a control-flags byte and
	 * then the orders; read commands build and send a reply; an unknown byte throws, and receive
	 * catches that.
	 */
	private void processCommand() {
		switch (inBuf[inPos++]) {
		case 0x01:
		case 0xf1:
			processControlFlags(inBuf[inPos]);
			++inPos;
			processOrders();
			dataChanged = true;
			break;

		// These commands clear the buffer before writing. Outside a structured field, 0x7e and
		// 0x0d select the full model size and 0x05 and 0xf5 select 80x24. Inside one, inExtended
		// leaves the size to the erase/reset field.
		case 0x05:
		case 0x0d:
		case 0x7e:
		case 0xf5:
			// inPos was already advanced past the command byte, so the command byte is read back
			// at inPos - 1.
			if (!inExtended)
				updateSizes(inBuf[inPos - 1] == 0x7e || inBuf[inPos - 1] == 0xd);

			clearBuffer();
			processControlFlags(inBuf[inPos]);
			++inPos;
			processOrders();
			dataChanged = true;
			break;

		// Reads reset aid to 0x60 so that the reply is not tagged with the last key the user
		// pressed.
		case 0x02:
		case 0xf2:
			aid = 0x60;
			sendReadBuffer();
			break;

		case 0x06:
		case 0x2e:
		case 0xf6:
			aid = 0x60;
			readModified();
			break;

		// Clears unprotected fields, puts the cursor in the first input field, and unlocks, after
		// applying the control flags.
		case 0x0f:
		case 0x6f:
			processControlFlags(inBuf[inPos]);
			++inPos;
			eraseUnprotectedFields();
			cursorToFirstField();
			setKeyboardLocked(false, true);
			aid = 0x60;
			break;

		case 0x11:
		case 0xf3:
			processWsf();
			break;

		case 0x6e:
			readModifiedAll();
			break;

		default:
			// The message reports the offending byte and its offset in hex.
			throw new IllegalStateException("Invalid command [0x" + Integer.toString(inBuf[inPos - 1], 16) + "] at 0x" + Integer.toString(inPos - 1, 16));
		}
	}

	/**
	 * Entry point for host records. It resets per-record parse state, handles a change of
	 * emulation mode, runs the parser for the mode, and queues a screen update if anything
	 * changed. It takes the owner lock, so it serialises with user operations.
	 */
	protected void receive(int emuMode, short[] data, int offset, int len) {
		synchronized (owner) {
			dataChanged = false;
			boolean wasKeyboardLocked = keyboardLocked;
			inBuf = data;
			inLen = len;
			inPos = offset;
			alarmSounded = false;
			inExtended = false;
			// -1 means no character has been written yet in this record, so a program tab at the
			// very start cannot count as following data.
			lastOrderPos = -1;
			curFg = 0;
			curHl = 0;
			curColor = 0;
			bufferAddr = cursor;

			// A record in a different mode switches the session. Leaving MODE_HALTED, as the first
			// record after connect does, also marks the connection active.
			if (this.emuMode != emuMode) {
				if (this.emuMode == MODE_HALTED)
					setConnState(CONN_ACTIVE);

				setEmuMode(emuMode);
				dataChanged = true;

				// The keyboard is unlocked on entering a non-3270 mode. A new 3270 mode stays
				// locked unless forceRefresh is set, so the host's own write flags decide.
				if ((emuMode != MODE_3270) || forceRefresh)
					setKeyboardLocked(false, true);
			}

			try {
				switch (this.emuMode) {
				case MODE_3270:
					processCommand();
					break;

				case MODE_NVT:
					processNvt();
					break;

				case MODE_UNFORMATTED:
					processUnformatted();
					break;
				}

				// Unformatted input starts where host output ended, so only what the user types
				// after it is sent back.
				if (this.emuMode == MODE_UNFORMATTED)
					readStart = cursor;

				if (dataChanged)
					queueScreenChange(wasKeyboardLocked, keyboardLocked);
			} catch (IllegalStateException ex) {
				setKeyboardLocked(true, true);
				System.err.println(ex.getMessage());
				dumpRaw(inBuf, inLen);
				queueError();
			} finally {
				// Events are fired even when parsing failed, so listeners still see the lock and
				// error events.
				fireEvents();
			}
		}
	}

	/**
	 * Walks the structured fields in the record. Each starts with a two-byte length that counts
	 * the length and id bytes, then an id byte, so the body is sfLen - 3 bytes.
	 */
	private void processWsf() {
		while (inPos < inLen) {
			// The two length bytes are read high first. For example, 0x00 0x07 gives a length of 7
			// and a body of 4 bytes.
			int sfLen = (inBuf[inPos++] << 8) + inBuf[inPos++];

			// A length of zero means the field runs to the end of the record; inPos - 2 points
			// back at the length bytes just read.
			if (sfLen == 0)
				sfLen = inLen - (inPos - 2);

			// A length under 3 cannot even hold its own header, so the rest of the record is
			// abandoned.
			if (sfLen < 3) {
				System.err.println("Invalid Write Structured Field Length" + sfLen);
				dumpRaw(inBuf, inLen);
				queueError();
				inPos = inLen;
				return;
			}

			switch (inBuf[inPos++]) {
			case 0x01:
				processReadPartition(sfLen - 3);
				break;

			case 0x03:
				processEraseReset(sfLen - 3);
				dataChanged = true;
				break;

			case 0x09:
				processSetReplyMode(sfLen - 3);
				break;

			case 0x40:
				processExtended(sfLen - 3);
				break;

			// An unknown id is logged and skipped using its declared length, so parsing continues
			// with the next field.
			default:
				System.err.println("Unknown Structured Field ID 0x" + Integer.toHexString(inBuf[inPos - 1]));
				dumpRaw(inBuf, inLen);
				inPos += (sfLen - 3);
			}
		}
	}

	/**
	 * Only the first body byte is read: its high bit selects the full model size, and otherwise
	 * the display is 80x24.
	 */
	private void processEraseReset(int sfLen) {
		updateSizes((inBuf[inPos++] & 0x80) != 0);
		clearBuffer();
	}

	/**
	 * The body is a partition id, a mode byte and, for modes 2 and 151, a list of attribute types.
	 * paramCount is the body length minus those two leading bytes; for example, a 4-byte body
	 * carries 2 types.
	 */
	private void processSetReplyMode(int sfLen) {
		++inPos; // partition id
		short mode = inBuf[inPos++];
		int paramCount = 0;
		replyAttrs = null;

		switch (mode) {
		case 0:
			replyMode = RM_FIELD;
			break;

		case 1:
			replyMode = RM_EXTENDED_FIELD;
			break;

		case 2:
			replyMode = RM_CHARACTER;
			// Only modes 2 and 151 read attribute types; for the other modes replyAttrs stays
			// null, so writeAttrChanges emits nothing.
			paramCount = sfLen - 2;
			break;

		case 151:
			replyMode = RM_FIELD_ATTRS;
			paramCount = sfLen - 2;
			break;

		default:
			System.err.println("Unexpected RM:" + mode);
			break;
		}

		if (paramCount > 0) {
			replyAttrs = new short[paramCount];

			for (int i = 0; i < paramCount; i++) {
				replyAttrs[i] = inBuf[inPos++];
			}
		}
	}

	/**
	 * Reads the partition id and the request type. A full query answers with the standard code
	 * list; a query list answers from what the host listed.
	 */
	private void processReadPartition(int sfLen) {
		short pid = inBuf[inPos++];

		switch (inBuf[inPos++]) {
		case 0x02: {
			short[] codes;

			if (codepages[dbcsCp] != null)
				codes = EXTENDED_QCODES;
			else
				codes = BASIC_QCODES;

			readPartitionQuery(pid, codes, 0, codes.length);
			break;
		}

		// readPartitionQueryList reads the list without moving inPos, so the position is advanced
		// past the body here.
		case 0x03:
			readPartitionQueryList(pid, sfLen - 2);
			inPos += sfLen - 2;
			break;

		default:
			System.err.println("Unrecognized WSF Read Partition " + inBuf[inPos - 1]);
			dumpRaw(inBuf, inLen);
			queueError();
			inPos += sfLen - 2;
			break;
		}
	}

	/**
	 * Runs a command embedded in a structured field. inLen is narrowed to the end of the field so
	 * the nested parse cannot read past it, and it is restored in finally even when the command
	 * throws.
	 */
	private void processExtended(int len) {
		int saveLen = inLen;
		// inPos points just after the id byte, so inPos + len is where this field ends.
		inLen = inPos + len;
		++inPos;
		inExtended = true;

		try {
			processCommand();
		} finally {
			inExtended = false;
			inLen = saveLen;
		}
	}

	/**
	 * Builds the query reply: a leading 0x88 byte followed by one reply per requested code. Each
	 * writer appends at p and returns the new end. An unexpected partition id is logged and
	 * flagged as an error, but the reply is still sent.
	 */
	private void readPartitionQuery(int pid, short[] queryList, int start, int len) {
		if (pid != 0xff) {
			System.err.println("Invalid PID in Read Partition Query: " + pid);
			dumpRaw(inBuf, inLen);
			queueError();
		}

		// The 8192-entry buffer holds the reply; unsupported codes are logged and add nothing.
		short[] outData = new short[8192];
		int p = 0;
		outData[p++] = 0x88;

		for (int i = start; i < start + len; i++) {
			switch (queryList[i]) {
			case 0x80:
				p = writeQcode128(outData, p);
				break;

			case 0x81:
				p = writeQcode129(outData, p);
				break;

			case 0x85:
				p = writeQcode133(outData, p);
				break;

			case 0x86:
				p = writeQcode134(outData, p);
				break;

			case 0x87:
				p = writeQcode135(outData, p);
				break;

			case 0x88:
				p = writeQcode136(outData, p);
				break;

			case 0x91:
				p = writeQcode145(outData, p);
				break;

			case 0xa6:
				p = writeQcode166(outData, p);
				break;

			default:
				System.err.println("Unsupported QCODE 0x" + Integer.toHexString(queryList[i]));
				break;
			}
		}

		connection.send(outData, p);
	}

	/**
	 * The top two bits of the first list byte choose the answer: values 0 and 1 answer exactly the
	 * codes that follow that byte, and values 2 and 3 answer the full list, as a plain query
	 * would.
	 */
	private void readPartitionQueryList(int pid, int remaining) {
		if (pid != 0xff) {
			System.err.println("Invalid PID in Read Partition Query List: " + pid);
			dumpRaw(inBuf, inLen);
			queueError();
		}

		short[] codes;

		// For example, a first byte of 0x80 gives (0x80 >> 6) & 3 = 2, so the full list is sent.
		switch ((inBuf[inPos] >> 6) & 0x03) {
		case 0:
			readPartitionQuery(pid, inBuf, inPos + 1, remaining - 1);
			break;

		case 1:
			readPartitionQuery(pid, inBuf, inPos + 1, remaining - 1);
			break;

		case 2:
			if (codepages[dbcsCp] != null)
				codes = EXTENDED_QCODES;
			else
				codes = BASIC_QCODES;

			readPartitionQuery(pid, codes, 0, codes.length);
			break;

		default:
			if (codepages[dbcsCp] != null)
				codes = EXTENDED_QCODES;
			else
				codes = BASIC_QCODES;

			readPartitionQuery(pid, codes, 0, codes.length);
		}
	}

	/**
	 * Each writer emits a two-byte length covering its whole reply, then 0x81 and its own code,
	 * then its data.
	 */
	private int writeQcode128(short[] outData, int p) {
		short[] codeList;

		if (codepages[dbcsCp] != null)
			codeList = EXTENDED_QCODES;
		else
			codeList = BASIC_QCODES;

		// The length counts the two length bytes, 0x81, the code, and the code list. For example,
		// the 6-entry basic list gives 10, and the 8-entry extended list gives 12.
		int len = codeList.length + 4;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x80;

		for (int i = 0; i < codeList.length; i++) {
			outData[p++] = codeList[i];
		}

		return p;
	}

	/**
	 * Fixed-length reply; the declared length must match the entries written.
	 */
	private int writeQcode134(short[] outData, int p) {
		// 38 is 8 fixed bytes plus 15 values from 0xf1 to 0xff, each written twice.
		int len = 38;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x86;
		outData[p++] = 0x00;
		outData[p++] = 0x10;
		outData[p++] = 0x00;
		outData[p++] = 0xf4;

		for (int i = 0xf1; i <= 0xff; i++) {
			outData[p++] = (short) i;
			outData[p++] = (short) i;
		}

		return p;
	}

	/**
	 * Fixed-length reply: 4 header bytes and 9 data bytes make 13.
	 */
	private int writeQcode135(short[] outData, int p) {
		int len = 13;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x87;
		outData[p++] = 0x04;
		outData[p++] = 0x00;
		outData[p++] = 0xf0;
		outData[p++] = 0xf1;
		outData[p++] = 0xf1;
		outData[p++] = 0xf2;
		outData[p++] = 0xf2;
		outData[p++] = 0xf4;
		outData[p++] = 0xf4;
		return p;
	}

	/**
	 * 17 bytes: 4 header bytes, 5 fixed bytes, then an 80x24 size followed by the model size, each
	 * dimension written high byte first.
	 */
	private int writeQcode166(short[] outData, int p) {
		int len = 17;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0xa6;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x0b;
		outData[p++] = 0x01;
		outData[p++] = 0x00;
		// For MODEL_5, the model columns are written as 0x00 0x84, which is 132, and the rows as
		// 0x00 0x1b, which is 27.
		int wdth = 80;
		outData[p++] = (short) (wdth >> 8);
		outData[p++] = (short) (wdth & 0xff);
		int hght = 24;
		outData[p++] = (short) (hght >> 8);
		outData[p++] = (short) (hght & 0xff);
		outData[p++] = (short) (modelCols >> 8);
		outData[p++] = (short) (modelCols & 0xff);
		outData[p++] = (short) (modelRows >> 8);
		outData[p++] = (short) (modelRows & 0xff);
		return p;
	}

	/**
	 * Reports the model geometry and fixed cell dimensions.
	 */
	private int writeQcode129(short[] outData, int p) {
		// 27 is 2 length bytes, 2 code bytes, 2 fixed bytes, 4 size bytes, 1 byte, two 4-byte
		// pairs and 8 trailing bytes.
		int len = 27;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x81;
		outData[p++] = 0x01;
		outData[p++] = 0x00;
		short w = modelCols;
		outData[p++] = (short) (w >> 8);
		outData[p++] = (short) (w & 0xff);
		short h = modelRows;
		outData[p++] = (short) (h >> 8);
		outData[p++] = (short) (h & 0xff);
		outData[p++] = 0x01;
		int sh = 1;
		int sw = 4;
		outData[p++] = (short) (sh >> 8);
		outData[p++] = (short) (sh & 0xff);
		outData[p++] = (short) (sw >> 8);
		outData[p++] = (short) (sw & 0xff);
		int ch = 1;
		int cw = 4;
		outData[p++] = (short) (ch >> 8);
		outData[p++] = (short) (ch & 0xff);
		outData[p++] = (short) (cw >> 8);
		outData[p++] = (short) (cw & 0xff);
		outData[p++] = 0x06;
		outData[p++] = 0x0d;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		return p;
	}

	/**
	 * Fixed 7-byte reply.
	 */
	private int writeQcode136(short[] outData, int p) {
		int len = 7;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x88;
		outData[p++] = 0x00;
		outData[p++] = 0x01;
		outData[p++] = 0x02;
		return p;
	}

	/**
	 * Fixed 11-byte reply; it is sent only in the extended list, when a codepage exists at dbcsCp.
	 */
	private int writeQcode145(short[] outData, int p) {
		int len = 11;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x91;
		outData[p++] = 0x00;
		outData[p++] = 0x03;
		outData[p++] = 0x01;
		outData[p++] = 0xf8;
		outData[p++] = 0x03;
		outData[p++] = 0x02;
		outData[p++] = 0x01;
		return p;
	}

	/**
	 * Fixed 16-byte reply; it is also part of the extended list only.
	 */
	private int writeQcode133(short[] outData, int p) {
		int len = 16;
		outData[p++] = (short) (len >> 8);
		outData[p++] = (short) (len & 0xff);
		outData[p++] = 0x81;
		outData[p++] = 0x85;
		outData[p++] = 0x0c;
		outData[p++] = 0x00;
		outData[p++] = 0x06;
		outData[p++] = 0x0d;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x00;
		outData[p++] = 0x03;
		outData[p++] = 0x00;
		outData[p++] = 0x20;
		outData[p++] = 0xf8;
		return p;
	}

	/**
	 * Maps the connection's reason code to an ERR_ index and moves to CONN_DISCONNECTED. That
	 * switches to MODE_HALTED and locks the keyboard before the events are fired.
	 */
	protected void setErrorState(int reason) {
		synchronized (owner) {
			int index;

			switch (reason) {
			case 0:
				index = ERR_CONNECT_FAILED;
				break;

			case 1:
				index = ERR_TERMINATED_BY_HOST;
				break;

			case 2:
				index = ERR_TERMINATED;
				break;

			case 3:
				index = ERR_TIMED_OUT;
				break;

			case 4:
				index = ERR_NOT_TN3270;
				break;

			case 10:
			case 12:
				index = ERR_UNKNOWN;
				break;

			case 11:
				index = ERR_DEVICE_IN_USE;
				break;

			case 13:
				index = ERR_INVALID_NETNAME;
				break;

			case 14:
				index = ERR_INVALID_DEVICE_TYPE;
				break;

			case 15:
				index = ERR_CANNOT_ACCESS_TERMINAL;
				break;

			case 16:
				index = ERR_FAILED;
				break;

			case 17:
				index = ERR_INTERNAL_LOGIC;
				break;

			// Codes with no case of their own, such as 5 to 9, fall back to ERR_UNKNOWN.
			default:
				index = ERR_UNKNOWN;
			}

			setStateWithError(CONN_DISCONNECTED, index);
			fireEvents();
		}
	}

	/**
	 * Returns raw cell characters from start to the end of its field, wrapping if needed. Nulls
	 * are not turned into spaces. A start on an attribute cell gives a single space.
	 */
	public String getTextRange(short start, short len) {
		StringBuffer buffer = new StringBuffer();

		synchronized (owner) {
			short startByteOffset = (short) (start % bufferSize);
			short endByteOffset = 0;
			ScreenField d1 = fields.getFieldAt(start);

			// When the entry reports isLastFieldInBuffer, the text runs to the end of the buffer
			// instead of to a field boundary.
			if (d1.isLastFieldInBuffer()) {
				endByteOffset = (short) (bufferSize - 1);
			} else if (d1.getOffset() == startByteOffset) {
				buffer.append(' ');
				return buffer.toString();
			} else if (!d1.getNextField().isLastFieldInBuffer()) {
				endByteOffset = (short) (d1.getNextField().getOffset() - 1);
			} else {
				endByteOffset = (short) (d1.getNextField().getNextField().getOffset() - 1);
			}

			if (endByteOffset < startByteOffset)
				endByteOffset += bufferSize;

			for (short i = startByteOffset; i <= endByteOffset; i++) {
				buffer.append(chars[(short) (i % bufferSize)]);
				// A len of -1 means no limit; any other value stops the copy after len characters.
				// For example, start 12 in a field ending at 19 with len 3 returns cells 12 to 14.
				if (len != -1) {
					--len;
					if (len == 0)
						break;
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Erases from the cursor to the end of its field; see eraseFieldFrom.
	 */
	public void eraseToFieldEnd() {
		eraseFieldFrom(cursor);
	}

	/**
	 * Nulls from start to the end of an unprotected field and sets its modified flag. It throws
	 * when start is an attribute cell or the field is protected.
	 */
	public void eraseFieldFrom(short start) {
		synchronized (owner) {
			short startByteOffset = (short) (start % bufferSize);
			ScreenField field = fields.getFieldAt(startByteOffset);

			if (field.getOffset() == startByteOffset)
				throw new IllegalStateException();

			short endByteOffset = field.getLastDataOffsetWrapped();

			if (endByteOffset < startByteOffset)
				endByteOffset += bufferSize;

			if (field.isProtected())
				throw new IllegalStateException();

			boolean keepShiftIn = false;

			// In a mixed DBCS field, starting on a left half or on a shift-in keeps a shift-in at
			// start, so a shift-out run opened before start is still closed.
			if (dbcs) {
				if (field.isDbcsField()) {
					int t = getCellType(startByteOffset);

					if (t == 1 || chars[startByteOffset] == 0xf)
						keepShiftIn = true;
				}

				clearAdjust();
			}

			for (short i = startByteOffset; i <= endByteOffset; i++) {
				chars[(short) (i % bufferSize)] = 0;
			}

			// The shift-in is written after the nulling loop, so the loop cannot wipe it.
			if (keepShiftIn)
				chars[startByteOffset] = 0xf;

			field.setMdt();
			queueBufferChange(startByteOffset, (short) (endByteOffset % bufferSize));
			fireEvents();
		}
	}

	/**
	 * Applies write orders and data until the record ends. Each case advances inPos past exactly
	 * what it consumed and moves bufferAddr as it writes.
	 */
	private void processOrders() {
		while (inPos < inLen) {
			if (bufferAddr >= bufferSize)
				throw new IllegalStateException("Bad buffer address [" + bufferAddr + "] at 0x" + Integer.toString(inPos, 16));

			switch (inBuf[inPos]) {
			case 0x05:
				processProgramTab();
				break;

			case 0x08:
				// Graphic escape: the following character is mapped to an asterisk
				++inPos;
				inBuf[inPos] = codepages[primaryCp].toEbcdic((short) 42);
				break;

			// Shift orders occupy a cell and replace any field start there. They set shiftOut,
			// which later data bytes in this and following records honour.
			case 0x0e:
				if (fields.isFieldStart(bufferAddr))
					fields.removeField(bufferAddr);

				chars[bufferAddr] = 0xe;
				lastOrderPos = inPos;
				shiftOut = true;
				bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
				++inPos;
				break;

			case 0x0f:
				if (fields.isFieldStart(bufferAddr))
					fields.removeField(bufferAddr);

				chars[bufferAddr] = 0xf;
				lastOrderPos = inPos;
				shiftOut = false;
				bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
				++inPos;
				break;

			// Takes the next two bytes as an address, decoded by AddressCodec, and moves the write
			// position there. An address beyond the buffer throws.
			case 0x11: {
				short pos = AddressCodec.bytesToAddr(inBuf[inPos + 1], inBuf[inPos + 2]);
				if (pos >= bufferSize)
					throw new IllegalStateException("Bad buffer address [" + pos + "] at 0x" + Integer.toString(inPos, 16));

				bufferAddr = pos;
				inPos += 3;
				break;
			}

			case 0x12:
				processEraseUnprotectedTo();
				break;

			// Puts the cursor at the current write position without consuming a cell.
			case 0x13:
				cursor = bufferAddr;
				++inPos;
				break;

			// Starts a field at the write position. The following byte is stored as the attribute
			// in chars, and the cell's extended attributes are reset.
			case 0x1d:
				if (!fields.isFieldStart(bufferAddr))
					fields.insertField(new ScreenField(this, bufferAddr));

				chars[bufferAddr] = (char) inBuf[inPos + 1];
				foregrounds[bufferAddr] = 0;
				highlights[bufferAddr] = 0;
				colors[bufferAddr] = 0;
				bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
				inPos += 2;
				break;

			case 0x28:
				processSetAttribute();
				break;

			// Starts a field whose attributes come from the count and type/value pairs that
			// follow. processExtendedAttrs consumes those pairs.
			case 0x29:
				if (!fields.isFieldStart(bufferAddr))
					fields.insertField(new ScreenField(this, bufferAddr));

				foregrounds[bufferAddr] = 0;
				highlights[bufferAddr] = 0;
				colors[bufferAddr] = 0;
				++inPos;
				processExtendedAttrs();
				bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
				break;

			case 0x2c:
				processModifyField();
				break;

			case 0x3c:
				processRepeatToAddress();
				break;

			// A data byte written over an existing field start removes that field before the cell
			// is overwritten.
			default:
				if (fields.isFieldStart(bufferAddr))
					fields.removeField(bufferAddr);

				writeDbcsOrSbcs();
				break;
			}
		}
	}

	/**
	 * Writes one data byte, or one two-byte character, at bufferAddr, converting it from the host
	 * codepage and stamping the current attributes.
	 */
	private void writeDbcsOrSbcs() {
		if (!dbcs) {
			chars[bufferAddr] = (char) codepages[primaryCp].fromEbcdic(inBuf[inPos]);
			foregrounds[bufferAddr] = curFg;
			highlights[bufferAddr] = curHl;
			colors[bufferAddr] = curColor;
			lastOrderPos = inPos;
			bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
			++inPos;
		} else {
			colors[bufferAddr] = curColor;

			ScreenField field = fields.getFieldAt(bufferAddr);
			short codepage = field.getCodepage(bufferAddr);

			// Two input bytes form one code. For example, 0x45 followed by 0x41 gives 0x4541,
			// which is converted through the double-byte codepage.
			if (codepage == 0xf8 || shiftOut) {
				short unicode = (short) ((inBuf[inPos++] * 256) + inBuf[inPos++]);
				char c = (char) codepages[dbcsCp].fromEbcdic(unicode);
				chars[bufferAddr] = c;
				foregrounds[bufferAddr] = curFg;
				highlights[bufferAddr] = curHl;
				lastOrderPos = inPos;
				// The character takes two cells: the left cell holds it and the right cell holds
				// the 0x2e filler, so bufferAddr advances twice in total.
				bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
				// Filler byte for double width DBCS
				chars[bufferAddr] = 0x2e;
				foregrounds[bufferAddr] = curFg;
				highlights[bufferAddr] = curHl;
				colors[bufferAddr] = curColor;
			} else {
				chars[bufferAddr] = (char) codepages[codepage].fromEbcdic(inBuf[inPos]);
				foregrounds[bufferAddr] = curFg;
				highlights[bufferAddr] = curHl;
				lastOrderPos = inPos;
				++inPos;
			}

			bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
		}
	}

	/**
	 * Bit 0 clears bit 0 of every field's attribute cell, bit 1 unlocks the keyboard, and bit 2
	 * records that the alarm sounded. For example, flags 0x06 unlock the keyboard and sound the
	 * alarm, and leave attribute cells as they are.
	 */
	private void processControlFlags(short controlFlags) {
		if ((controlFlags & 0x01) != 0) {
			ScreenField currentField = fields.getFirstField().getNextField();

			// The walk starts after the first entry and stops at the entry that reports
			// isLastFieldInBuffer.
			while (!currentField.isLastFieldInBuffer()) {
				chars[currentField.getOffset()] &= ~1;
				currentField = currentField.getNextField();
			}
		}

		if ((controlFlags & 0x02) != 0)
			setKeyboardLocked(false, true);

		if ((controlFlags & 0x04) != 0)
			alarmSounded = true;
	}

	/**
	 * Reads a pair count, then that many type/value pairs, applying them to the attribute cell at
	 * bufferAddr. Every pair consumes two bytes, including unknown types, so the position stays
	 * aligned.
	 */
	private void processExtendedAttrs() {
		for (short i = inBuf[inPos++]; i != 0; --i) {
			switch (inBuf[inPos++]) {
			case 0x41:
				foregrounds[bufferAddr] = (char) inBuf[inPos];
				++inPos;
				break;

			case 0x42:
				highlights[bufferAddr] = (char) inBuf[inPos];
				++inPos;
				break;

			case 0x43:
				colors[bufferAddr] = inBuf[inPos];
				++inPos;
				break;

			case 0xc0:
				chars[bufferAddr] = (char) inBuf[inPos];
				++inPos;
				break;

			case 0xc2:
				++inPos;
				break;

			// The field is marked as DBCS only when the session codepage is DBCS; otherwise the
			// value is read and ignored.
			case 0xfe: {
				boolean state = inBuf[inPos] == 1;

				if (dbcs)
					fields.getFieldAt(bufferAddr).setDbcsField(state);

				++inPos;
				break;
			}

			// Java selects by value, so the default label before case 0x00 does not change
			// behaviour; the unknown type is reported from inPos - 2.
			default:
				++inPos;
				System.err.println("Skipping unsupported extended attribute 0x" + Integer.toString(inBuf[inPos - 2], 16));
				break;

			case 0x00:
				foregrounds[bufferAddr] = 0;
				highlights[bufferAddr] = 0;
				colors[bufferAddr] = 0;
				++inPos;
				break;
			}
		}
	}

	/**
	 * The order is three bytes: order, type, value. The attribute it sets persists for the rest of
	 * the record, or until a type 0 resets all three.
	 */
	private void processSetAttribute() {
		++inPos;

		switch (inBuf[inPos++]) {
		case 0x00:
			curHl = 0;
			curFg = 0;
			curColor = 0;
			break;

		case 0x41:
			curFg = (char) inBuf[inPos];
			break;

		case 0x42:
			curHl = (char) inBuf[inPos];
			break;

		case 0x43:
			curColor = inBuf[inPos];
			break;

		default:
			break;
		}

		++inPos;
	}

	/**
	 * Changes attributes only when bufferAddr is a field start; elsewhere the pairs are skipped.
	 * Types other than 0x00, 0x41, 0x42 and 0xc0 have their value skipped.
	 */
	private void processModifyField() {
		++inPos; // skip order
		short pairCount = inBuf[inPos++];

		ScreenField field = fields.getFieldAt(bufferAddr);

		// Each pair is two bytes, so a count of 3 skips 6.
		if (field.getOffset() != bufferAddr) {
			inPos = (short) (inPos + pairCount * 2);
			return;
		}

		// With no pairs, the write position still moves past the attribute cell.
		if (pairCount == 0 && field.getOffset() == bufferAddr) {
			bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
			++inPos;
			return;
		}

		while (pairCount-- != 0) {
			switch (inBuf[inPos++]) {
			case 0x00:
				foregrounds[bufferAddr] = 0;
				highlights[bufferAddr] = 0;
				colors[bufferAddr] = 0;
				++inPos;
				break;

			case 0x41:
				foregrounds[bufferAddr] = (char) inBuf[inPos];
				++inPos;
				break;

			case 0x42:
				highlights[bufferAddr] = (char) inBuf[inPos];
				++inPos;
				break;

			case 0xc0:
				chars[bufferAddr] = (char) inBuf[inPos];
				++inPos;
				break;

			default:
				++inPos;
			}
		}

		bufferAddr = (short) ((bufferAddr + 1) % bufferSize);
	}

	/**
	 * Moves bufferAddr to the first data cell of the next unprotected field, or to 0 when none
	 * follows. A tab directly after written data inside a field also nulls the rest of that field.
	 */
	private void processProgramTab() {
		ScreenField field = fields.getFieldAt(bufferAddr);
		// lastOrderPos == inPos - 1 means the byte just before this tab was written data or a
		// shift order.
		boolean eraseToBufferEnd = (lastOrderPos == inPos - 1) && (field.getOffset() != bufferAddr);
		short newBufferAddr = 0;

		if (field.isLastFieldInBuffer() == false) {
			ScreenField target = null;

			// Standing on an unprotected field's attribute cell, the tab targets that same field
			// and erases nothing.
			if (!field.isProtected() && bufferAddr == field.getOffset()) {
				target = field;
				eraseToBufferEnd = false;
			} else
				target = field.getNextUnprotectedField();

			if (target != null) {
				newBufferAddr = target.getFirstDataOffset();

				// A target before the current position means the search wrapped, so the tab stops
				// at 0 instead.
				if ((newBufferAddr < bufferAddr))
					newBufferAddr = 0;
			}
		}

		// The erase ends at the field's last data cell, or at the buffer end when the field wraps.
		// It clears attributes as well as characters.
		if (eraseToBufferEnd) {
			short start = bufferAddr;
			short end = field.getLastDataOffsetWrapped();

			if (end < start)
				end = (short) (bufferSize - 1);

			for (short i = start; i <= end; i++) {
				chars[i] = 0;
				foregrounds[i] = 0;
				highlights[i] = 0;
				colors[i] = 0;
			}

			// After erasing to the buffer end, lastOrderPos is set to this tab, so an immediately
			// following tab also counts as following data.
			if (end == (short) (bufferSize - 1))
				lastOrderPos = inPos;
		}

		bufferAddr = newBufferAddr;
		++inPos;
	}

	/**
	 * Fills from bufferAddr up to, but not including, the stop address with one character,
	 * wrapping past the end. The stop address becomes the new write position, and fields inside
	 * the range are removed.
	 */
	private void processRepeatToAddress() {
		// RA x'3C'
		// 2 bytes of address
		// at least one byte of data, can be 3270PC graphic escape sequence
		++inPos; // skip over RA
		short stopByteOffset = AddressCodec.bytesToAddr(inBuf[inPos], inBuf[inPos + 1]);
		inPos += 2;

		// A stop address outside the buffer skips one data byte. Nothing is written and bufferAddr
		// is unchanged.
		if (stopByteOffset > bufferSize - 1) {
			System.err.println("Bad repeat-to-address offset " + stopByteOffset);
			++inPos;
		} else {
			if (inBuf[inPos] == 8) {
				++inPos;
				// Map 3270PC graphic escape to asterisk.
				inBuf[inPos] = codepages[primaryCp].toEbcdic((short) 42);
			}

			char chToRepeat = 0;
			boolean rightSide = false;

			// The repeated character is decoded the same way writeDbcsOrSbcs decodes data, either
			// one byte or a two-byte code, depending on the field codepage and shiftOut.
			if (!dbcs) {
				chToRepeat = (char) codepages[primaryCp].fromEbcdic(inBuf[inPos]);
				++inPos;
			} else {
				colors[bufferAddr] = curColor;
				ScreenField field = fields.getFieldAt(bufferAddr);
				short codepage = field.getCodepage(bufferAddr);

				if (codepage != 0xf8 && !shiftOut) {
					chToRepeat = (char) codepages[primaryCp].fromEbcdic(inBuf[inPos]);
					++inPos;
				} else {
					// A two-byte character fills two cells per repeat, with 0x2e filler in each
					// right cell.
					short unicode = (short) ((inBuf[inPos++] * 256) + inBuf[inPos++]);
					chToRepeat = (char) codepages[dbcsCp].fromEbcdic(unicode);
					rightSide = true;
				}
			}

			int end = stopByteOffset;

			// A stop equal to the start fills the entire buffer and removes every field.
			if (stopByteOffset == bufferAddr) {
				for (short i = 0; i < bufferSize; i++) {
					chars[i] = chToRepeat;
					foregrounds[i] = curFg;
					highlights[i] = curHl;
					colors[i] = curColor;

					if (rightSide) {
						i++;
						chars[i] = 0x2e;
						foregrounds[i] = curFg;
						highlights[i] = curHl;
						colors[i] = curColor;
					}
				}

				fields.clearBuffer();
			} else {
				// The stop is unwrapped, so the loop runs on plain offsets. For example, with 1920
				// cells, bufferAddr 100 and stop 50 fill cells 100 to 1919 and 0 to 49, and
				// bufferAddr becomes 50.
				if (end < bufferAddr)
					end += bufferSize;

				for (short i = bufferAddr; i < end; i++) {
					chars[i % bufferSize] = chToRepeat;
					foregrounds[i % bufferSize] = curFg;
					highlights[i % bufferSize] = curHl;
					colors[i % bufferSize] = curColor;

					if (rightSide) {
						i++;
						chars[i % bufferSize] = 0x2e;
						foregrounds[i % bufferSize] = curFg;
						highlights[i % bufferSize] = curHl;
						colors[i % bufferSize] = curColor;
					}
				}

				// Fields are removed from the first filled cell through the last one.
				fields.removeFields(bufferAddr, (short) ((end - 1) % bufferSize));
			}

			bufferAddr = (short) (end % bufferSize);
		}
	}

	/**
	 * Nulls the data cells of unprotected fields from bufferAddr up to the stop address, and
	 * leaves protected fields and attribute cells alone. The write position ends at the stop.
	 */
	private void processEraseUnprotectedTo() {
		++inPos;
		short stopByteOffset = AddressCodec.bytesToAddr(inBuf[inPos], inBuf[inPos + 1]);
		inPos += 2;

		short startByteOffset = bufferAddr;
		short end = stopByteOffset;

		// A stop at or before the start wraps; equality means one full pass around the buffer.
		if (end <= startByteOffset)
			end += bufferSize;

		for (short i = startByteOffset; i < end; i++) {
			short offset = (short) (i % bufferSize);
			ScreenField field = fields.getFieldAt(offset);

			if (!field.isProtected() && field.getOffset() != offset) {
				chars[offset] = 0;
				highlights[offset] = 0;
				foregrounds[offset] = 0;
				colors[offset] = 0;
			}
		}

		bufferAddr = (short) (end % bufferSize);
	}

	/**
	 * Starts a fresh 8192-entry reply in inBuf and fills it according to the AID. Four AID values
	 * send that byte alone, 0x7e sends only field addresses, and the rest send modified field
	 * data.
	 */
	private void readModified() {
		inBuf = new short[8192];
		inPos = 0;

		// For the four short AIDs the reply carries no cursor address and no data.
		switch (aid) {
		case 0x6b:
		case 0x6c:
		case 0x6d:
		case 0x6e:
			inBuf[inPos] = aid;
			++inPos;
			break;

		case 0x7e:
			readModifiedFields();
			break;

		default:
			buildReadData();
		}

		connection.send(inBuf, inPos);
	}

	/**
	 * Sends modified field data whatever the AID is, as the host's read-modified-all command
	 * requires of buildReadData.
	 */
	private void readModifiedAll() {
		inBuf = new short[8192];
		inPos = 0;
		buildReadData();
		connection.send(inBuf, inPos);
	}

	/**
	 * Appends the AID, the cursor address, and a set-address order with the first data cell for
	 * each field whose attribute cell has bit 0 set; no field data is included.
	 */
	private void readModifiedFields() {
		inBuf[inPos] = aid;
		++inPos;
		AddressCodec.addrToBytes(inBuf, inPos, cursor);
		inPos += 2;

		ScreenField field = fields.getFirstField().getNextField();

		// Bit 0 of the attribute byte in chars is tested here, not the field's isMdt.
		while (!field.isLastFieldInBuffer()) {
			if ((chars[field.getOffset()] & 1) != 0) {
				inBuf[inPos] = 0x11;
				++inPos;
				AddressCodec.addrToBytes(inBuf, inPos, (short) ((field.getOffset() + 1) % bufferSize));
				inPos += 2;
			}

			field = field.getNextField();
		}
	}

	/**
	 * Appends the AID and cursor address, then, for each field whose isMdt is true, a set-address
	 * order and the field's non-null characters.
	 */
	private void buildReadData() {
		inBuf[inPos] = aid;
		++inPos;
		AddressCodec.addrToBytes(inBuf, inPos, cursor);
		inPos += 2;
		ScreenField field = fields.getFirstField().getNextField();
		lastHl = 0;
		lastFg = 0;
		lastColor = 0;

		// The body runs before the test, so the first entry is examined even when it is the one
		// that reports isLastFieldInBuffer.
		do {
			if (field.isMdt()) {
				if (!field.isLastFieldInBuffer()) {
					inBuf[inPos] = 0x11;
					++inPos;

					short offset = (short) ((field.getOffset() + 1) % bufferSize);

					// In RM_FIELD_ATTRS mode the address is the attribute cell itself, followed by
					// an order carrying one color pair for that field.
					if (replyMode == RM_FIELD_ATTRS)
						offset = field.getOffset();

					AddressCodec.addrToBytes(inBuf, inPos, offset);
					inPos += 2;

					if (replyMode == RM_FIELD_ATTRS) {
						inBuf[inPos++] = 0x29;
						inBuf[inPos++] = 1;
						inBuf[inPos++] = 0x43;
						inBuf[inPos++] = colors[field.getOffset()];
					}
				}

				if (!dbcs)
					appendFieldSbcs(field);
				else
					appendFieldDbcs(field);
			}

			field = field.getNextField();
		} while (!field.isLastFieldInBuffer());
	}

	/**
	 * Acts only in RM_CHARACTER mode with a type list. For each listed type whose value at offset
	 * differs from the last one sent, it writes a three-byte set-attribute order. For example, a
	 * foreground of 0xf2 after 0 emits 0x28 0x41 0xf2.
	 */
	private void writeAttrChanges(ScreenField field, short offset) {
		if (replyMode != RM_CHARACTER || replyAttrs == null)
			return;

		for (int i = 0; i < replyAttrs.length; i++) {
			switch (replyAttrs[i]) {
			case 0x41: {
				char fg = foregrounds[offset];

				if (lastFg != fg) {
					inBuf[inPos++] = 0x28;
					inBuf[inPos++] = 0x41;
					inBuf[inPos++] = (short) fg;
					lastFg = fg;
				}

				break;
			}

			case 0x42: {
				char hi = highlights[offset];

				if (lastHl != hi) {
					inBuf[inPos++] = 0x28;
					inBuf[inPos++] = 0x42;
					inBuf[inPos++] = (short) hi;
					lastHl = hi;
				}

				break;
			}

			case 0x43: {
				short color = colors[offset];

				if (lastColor != color) {
					inBuf[inPos++] = 0x28;
					inBuf[inPos++] = 0x43;
					inBuf[inPos++] = color;
					lastColor = color;
				}

				break;
			}
			}
		}
	}

	/**
	 * Sends the field's non-null characters converted to the host codepage. Nulls are dropped, so
	 * "AB", a null, then "C" goes out as three bytes.
	 */
	private void appendFieldSbcs(ScreenField field) {
		short startByteOffset = field.getFirstDataOffset();
		short count = field.getNumberOfDataBytes();

		for (short offset = 0; offset < count; offset++) {
			short current = (short) ((startByteOffset + offset) % bufferSize);

			if (chars[current] == 0)
				continue;

			writeAttrChanges(field, current);
			inBuf[inPos] = codepages[primaryCp].toEbcdic((short) chars[current]);
			++inPos;
		}
	}

	/**
	 * Copies shift bytes as they are and tracks whether a shift-out run is open. Inside a run,
	 * each character is split into high and low bytes and its right cell is skipped.
	 */
	private void appendFieldDbcs(ScreenField field) {
		short startByteOffset = field.getFirstDataOffset();
		short count = field.getNumberOfDataBytes();
		boolean doubleByte = false;

		if (getCellType(startByteOffset) == 1)
			doubleByte = true;

		for (short offset = 0; offset < count; offset++) {
			short current = (short) ((startByteOffset + offset) % bufferSize);

			// A shift-in closes the run and a shift-out opens it; neither has a codepage
			// conversion.
			if (chars[current] == 0xf) {
				doubleByte = false;
				inBuf[inPos++] = 0xf;
				continue;
			}

			if (chars[current] == 0xe) {
				doubleByte = true;
				inBuf[inPos++] = 0xe;
				continue;
			}

			if (!doubleByte) {
				if (chars[current] != 0) {
					writeAttrChanges(field, current);
					inBuf[inPos++] = codepages[primaryCp].toEbcdic((short) chars[current]);
				}
			} else {
				if (chars[current] != 0) {
					char c = (char) codepages[dbcsCp].toEbcdic((short) chars[current]);
					short high = (short) ((c >> 8) & 0xff);
					short low = (short) (c & 0xff);
					writeAttrChanges(field, current);
					inBuf[inPos++] = high;
					inBuf[inPos++] = low;
				}

				// Skips the right-half cell, so each double-byte character is sent once.
				++offset;
			}
		}
	}

	/**
	 * False on an attribute cell; otherwise the field decides.
	 */
	public boolean canAcceptChar(short offset, char c) {
		ScreenField d1 = fields.getFieldAt(offset);

		if (d1.getOffset() == offset)
			return false;

		return d1.canAcceptChar(c);
	}

	/**
	 * Writes one character in overwrite mode, choosing the placement by field kind, and sets the
	 * field's modified flag. It returns the last changed offset for the repaint range.
	 */
	private short placeCharInField(char c, ScreenField field) {
		short nextCursor = 0;

		if (!dbcs)
			nextCursor = placeCharSbcs(c, field);
		else if (field.isDbcsField())
			nextCursor = placeCharMixed(c, field);
		else if (field.getFieldCodepage() == 0xf8) {
			// A field with codepage 0xf8 holds only double-byte characters, so a single-byte one
			// is refused.
			short ebcdic = codepages[primaryCp].toEbcdic((short) c);

			if (!codepages[primaryCp].isDoubleByte(ebcdic))
				throw new IllegalStateException("Invalid operation");

			nextCursor = placeCharWithPad(c, field);
		} else {
			short ebcdic = codepages[primaryCp].toEbcdic((short) c);

			if (codepages[primaryCp].isDoubleByte(ebcdic))
				throw new IllegalStateException("Invalid operation");
			else
				nextCursor = placeCharSbcs(c, field);
		}

		field.setMdt();
		return nextCursor;
	}

	/**
	 * Overwrites the cursor cell with zeroed attributes and advances one cell. It returns the
	 * written offset.
	 */
	private short placeCharSbcs(char c, ScreenField field) {
		short nextCursor = cursor;
		chars[cursor] = c;
		foregrounds[cursor] = 0;
		highlights[cursor] = 0;
		colors[cursor] = 0;
		cursor = (short) ((cursor + 1) % bufferSize);
		return nextCursor;
	}

	/**
	 * A double-byte character takes the cursor cell plus a right cell padded with 0x20, and the
	 * cursor advances two cells.
	 */
	private short placeCharWithPad(char c, ScreenField field) {
		short nextCursor = cursor;
		short rightCell = (short) ((cursor + 1) % bufferSize);

		chars[cursor] = c;
		foregrounds[cursor] = 0;
		highlights[cursor] = 0;
		colors[cursor] = 0;

		chars[rightCell] = 0x20;
		foregrounds[rightCell] = 0;
		highlights[rightCell] = 0;
		colors[rightCell] = 0;

		cursor = (short) ((cursor + 2) % bufferSize);
		return nextCursor;
	}

	/**
	 * Places a character in a mixed field, adding a shift-out or shift-in where the character type
	 * changes. prior is -1 when the cursor is not inside an open shift-out run.
	 */
	private short placeCharMixed(char c, ScreenField field) {
		short nextCursor = cursor;
		short rightCell = (short) ((cursor + 1) % bufferSize);
		short lightCursor = cursor;

		// For example, with a field whose data starts at 11, a shift-out at 13 and the cursor at
		// 15, prior is 13.
		short prior = findShiftRunStart(cursor);
		short ebcdic = codepages[primaryCp].toEbcdic((short) c);
		boolean doubleByte = codepages[primaryCp].isDoubleByte(ebcdic);

		// A double-byte character outside a run puts a shift-out at the cursor and the character
		// after it. A shift-out already at the cursor is reused, and a shift-in at the cursor is
		// overwritten through placeCharRecursive.
		if (doubleByte) {
			if (prior == -1) {
				if (chars[lightCursor] == 0xe) {
					nextCursor = placeCharRecursive(c, field, rightCell);
				} else if (chars[lightCursor] == 0xf) {
					nextCursor = placeCharRecursive(c, field, lightCursor);
				} else {
					nextCursor = placeCharRecursive(c, field, rightCell);
					chars[lightCursor] = 0xe;
				}
			} else
				nextCursor = placeCharRecursive(c, field, lightCursor);
		} else {
			// A single-byte character inside a run puts a shift-in at the cursor and the character
			// in the next cell, closing the run first.
			if (prior == -1) {
				if (chars[lightCursor] == 0xe) {
					nextCursor = placeCharRecursive(c, field, lightCursor);
				} else if (chars[lightCursor] == 0xf) {
					nextCursor = placeCharRecursive(c, field, rightCell);
				} else {
					nextCursor = placeCharRecursive(c, field, lightCursor);
				}
			} else {
				nextCursor = placeCharRecursive(c, field, rightCell);
				chars[lightCursor] = 0xf;
			}
		}

		return nextCursor;
	}

	/**
	 * Writes c at lightCursor, then keeps the shift structure valid by recursively placing a pad,
	 * shift-out or shift-in in the cells that follow. It updates the cursor and returns the offset
	 * reported as the end of the change.
	 */
	private short placeCharRecursive(char c, ScreenField field, short lightCursor) {
		short nextCursor = lightCursor;
		short rightCell = (short) ((lightCursor + 1) % bufferSize);
		short nextNext = (short) ((rightCell + 1) % bufferSize);
		short ebcdic = codepages[primaryCp].toEbcdic((short) c);
		boolean doubleByte = codepages[primaryCp].isDoubleByte(ebcdic);
		char lightCh = chars[lightCursor];

		// The cases are keyed on what the target cell holds now: a shift-out, a shift-in, or a
		// cell whose getCellType is left half, right half, or anything else.
		if (lightCh == 0xe) {
			if (c == 0xe) {
			} else if (c == 0xf) {
				nextCursor = placeCharRecursive((char) 0x20, field, rightCell);
				setCellChecked(field, c, lightCursor);
			} else if (doubleByte) {
				nextCursor = placeCharRecursive((char) 0xf, field, nextNext);
				setCellChecked(field, (char) 0x20, rightCell);
				setCellChecked(field, c, lightCursor);
				cursor = nextNext;
			} else {
				nextCursor = placeCharRecursive((char) 0xe, field, rightCell);
				setCellChecked(field, c, lightCursor);
				cursor = rightCell;
			}
		} else if (lightCh == 0xf) {
			if (c == 0xe) {
				setCellChecked(field, (char) 0x20, lightCursor);
			} else if (c == 0xf) {
			} else if (doubleByte) {
				nextCursor = placeCharRecursive((char) 0xf, field, nextNext);
				setCellChecked(field, (char) 0x20, rightCell);
				setCellChecked(field, c, lightCursor);
				cursor = nextNext;
			} else {
				setCellChecked(field, c, lightCursor);
			}
		} else {
			// setCellChecked throws if any written cell leaves the field or hits an attribute
			// cell, so overflow at the field end aborts the placement.
			int t = getCellType(lightCursor);

			// On a left half, a single-byte character overwrites it and turns its right half into
			// a shift-out; a double-byte character simply replaces the pair.
			if (t == 1) {
				if (c == 0xe) {
					nextCursor = placeCharRecursive((char) 0xe, field, rightCell);
					setCellChecked(field, (char) 0x20, lightCursor);
				} else if (c == 0xf) {
				} else if (doubleByte) {
					setCellChecked(field, (char) 0x20, rightCell);
					setCellChecked(field, c, lightCursor);
					cursor = nextNext;
					nextCursor = rightCell;
				} else {
					setCellChecked(field, (char) 0xe, rightCell);
					setCellChecked(field, c, lightCursor);
					nextCursor = rightCell;
				}
			} else if (t == 2) {
				if (c == 0xe) {
					setCellChecked(field, c, lightCursor);
				} else if (c == 0xf) {
					nextCursor = placeCharRecursive((char) 0x20, field, rightCell);
					setCellChecked(field, c, lightCursor);
				} else if (!doubleByte) {
					nextCursor = placeCharRecursive((char) 0xe, field, rightCell);
					setCellChecked(field, c, lightCursor);
					cursor = rightCell;
				}
			} else {
				if (c == 0xe) {
				} else if (c == 0xf) {
					setCellChecked(field, c, lightCursor);
				} else if (doubleByte) {
					nextCursor = placeCharRecursive((char) 0xf, field, nextNext);
					setCellChecked(field, (char) 0x20, rightCell);
					setCellChecked(field, c, lightCursor);
					cursor = nextNext;
				} else {
					setCellChecked(field, c, lightCursor);
					cursor = rightCell;
				}
			}
		}

		return nextCursor;
	}

	/**
	 * Writes one cell with cleared attributes. It throws unless offset is a data cell of the same
	 * field, which keeps multi-cell placements inside one field.
	 */
	private void setCellChecked(ScreenField field, char c, short offset) {
		ScreenField d1 = fields.getFieldAt(offset);

		if (d1 != field || d1.getOffset() == offset)
			throw new IllegalStateException("Invalid operation");

		chars[offset] = c;
		highlights[offset] = 0;
		foregrounds[offset] = 0;
		colors[offset] = 0;
	}

	/**
	 * Insert-mode counterpart of placeCharInField, with the same dispatch on field kind; it
	 * returns the end of the changed range.
	 */
	private short insertChar(char c, ScreenField field) {
		short nextCursor = 0;

		if (!dbcs)
			nextCursor = insertCharShift(c, field);
		else if (field.isDbcsField())
			nextCursor = insertDbcsWithShifts(c, field);
		else if (field.getFieldCodepage() == 0xf8)
			nextCursor = insertDbcsField(c, field);
		else
			nextCursor = insertCharShift(c, field);

		return nextCursor;
	}

	/**
	 * Builds the cells to insert from where the cursor is and the character type, opens that many
	 * cells by shifting the field right, and writes them. For example, a double-byte character
	 * outside a run needs four cells: shift-out, character, pad and shift-in.
	 */
	private short insertDbcsWithShifts(char c, ScreenField field) {
		int curCellType = getCellType(cursor);

		char lightCh = chars[cursor];
		short ebcdic = codepages[primaryCp].toEbcdic((short) c);
		boolean doubleByte = codepages[primaryCp].isDoubleByte(ebcdic);
		int len;
		StringBuffer sb = null;

		// Inside a run, a double-byte character needs only itself and a pad, while a single-byte
		// one must close the run and reopen it: shift-in, character, shift-out.
		if (curCellType == 1 || lightCh == 0x0f) {
			if (doubleByte) {
				len = 2;
				sb = new StringBuffer();
				sb.append(c);
				sb.append((char) 0x20);
			} else {
				len = 3;
				sb = new StringBuffer();
				sb.append((char) 0x0f);
				sb.append(c);
				sb.append((char) 0x0e);
			}
		} else {
			if (doubleByte) {
				len = 4;
				sb = new StringBuffer();
				sb.append((char) 0x0e);
				sb.append(c);
				sb.append((char) 0x20);
				sb.append((char) 0x0f);
			} else {
				len = 1;
				sb = new StringBuffer();
				sb.append(c);
			}
		}

		// findLeftmostDbcsInsertCell returns -1 when the field lacks room for len cells, and the
		// insert is refused.
		short leftShift = field.findLeftmostDbcsInsertCell(cursor, len);

		if (leftShift == -1)
			throw new IllegalStateException("Invalid operation");

		// Moves the existing content right to open the cells at the cursor.
		shiftFieldRight(cursor, leftShift);

		for (int i = 0; i < sb.length(); i++) {
			setCellChecked(field, sb.charAt(i), cursor);

			// The cursor is not advanced past a trailing shift cell, so the next typed character
			// lands before it and stays inside the run or outside it.
			if (i < sb.length() - 1 || (chars[cursor] != 0xf && chars[cursor] != 0xe))
				cursor = (short) ((cursor + 1) % bufferSize);
		}

		field.setMdt();
		return leftShift;
	}

	/**
	 * Walks from leftShift back to start, copying each cell right by shiftCount. Null cells
	 * outside a run are absorbed, growing the shift distance instead of being copied.
	 */
	private void shiftFieldRight(short start, short leftShift) {
		short offset = leftShift;
		boolean onShiftRun = false;

		if (offset < start)
			offset = (short) (offset + bufferSize);

		short shiftCount = 1;

		while (offset >= start + shiftCount) {
			short dst = (short) (offset % bufferSize);
			short src = (short) ((offset - shiftCount) % bufferSize);

			// Moving leftward, a shift-in marks entry into a run and a shift-out marks its start,
			// so nulls inside a run are kept and copied.
			if (chars[src] == 0 && onShiftRun == false) {
				++shiftCount;
				continue;
			}

			if (chars[src] == 0xf)
				onShiftRun = true;
			else if (chars[src] == 0xe)
				onShiftRun = false;

			chars[dst] = chars[src];
			foregrounds[dst] = foregrounds[src];
			highlights[dst] = highlights[src];
			colors[dst] = colors[src];
			chars[src] = 0;
			offset--;
		}
	}

	/**
	 * A field with codepage 0xf8 takes only double-byte characters, inserted as the character plus
	 * a space pad through two single-cell inserts.
	 */
	private short insertDbcsField(char c, ScreenField field) {
		short ebcdic = codepages[primaryCp].toEbcdic((short) c);
		boolean doubleByte = codepages[primaryCp].isDoubleByte(ebcdic);

		short leftShift = field.findLeftmostDbcsInsertCell(cursor, 2);

		if (doubleByte == false || leftShift == -1)
			throw new IllegalStateException("Invalid operation");

		insertCharShift(c, field);
		insertCharShift(' ', field);
		return leftShift;
	}

	/**
	 * Finds the first null between the cursor and the field end, ripples every cell from the
	 * cursor up to it one place right, and puts c at the cursor. It throws if the field has no
	 * null, and it returns the offset of the null that was consumed.
	 */
	private short insertCharShift(char c, ScreenField field) {
		short insertedAt = -1;
		short startByteOffset = cursor;
		short endByteOffset = field.getLastDataOffsetWrapped();

		if (endByteOffset < startByteOffset)
			endByteOffset += bufferSize;

		// For example, "AB" followed by a null, with the cursor on A, becomes "XAB" when X is
		// inserted, and the function returns the former null's offset.
		for (short i = startByteOffset; i <= endByteOffset; i++) {
			if (chars[i % bufferSize] == 0) {
				insertedAt = i;
				break;
			}
		}

		if (insertedAt == -1)
			throw new IllegalStateException();

		field.setMdt();

		char newch = c;
		char newfg = 0;
		char newhl = 0;
		short newco = 0;

		// Each cell takes the previous cell's old values; the first cell gets c with zeroed
		// attributes.
		for (short i = startByteOffset; i <= insertedAt; i++) {
			int off = i % bufferSize;
			char oldch = chars[off];
			char oldfg = foregrounds[off];
			char oldhl = highlights[off];
			short oldco = colors[off];
			chars[off] = newch;
			foregrounds[off] = newfg;
			highlights[off] = newhl;
			colors[off] = newco;
			newch = oldch;
			newfg = oldfg;
			newhl = oldhl;
			newco = oldco;
		}

		cursor = (short) ((cursor + 1) % bufferSize);
		return (short) (insertedAt % bufferSize);
	}

	public FieldList getFields() {
		return fields;
	}

	/**
	 * Clears only the first bufferSize cells and all fields, and homes both the cursor and the
	 * write position.
	 */
	private void clearBuffer() {
		fields.clearBuffer();

		for (int i = 0; i < bufferSize; i++) {
			chars[i] = 0;
			foregrounds[i] = 0;
			highlights[i] = 0;
			colors[i] = 0;
		}

		bufferAddr = 0;
		cursor = 0;
	}

	/**
	 * Replies with the whole buffer in a fresh 8192-entry inBuf.
	 */
	private void sendReadBuffer() {
		inBuf = new short[8192];
		inPos = 0;
		buildReadBufferData();
		connection.send(inBuf, inPos);
	}

	/**
	 * Writes the AID, the cursor address, and then every cell in order. Attribute cells become
	 * field orders and other cells become host codepage bytes, including nulls.
	 */
	private void buildReadBufferData() {
		inBuf[inPos++] = aid;
		AddressCodec.addrToBytes(inBuf, inPos, cursor);
		inPos += 2;
		lastHl = 0;
		lastFg = 0;
		lastColor = 0;

		for (short offset = 0; offset < bufferSize; offset++) {
			ScreenField field = fields.getFieldAt(offset);

			if (field.getOffset() == offset) {
				// Unless the reply mode is RM_FIELD, an attribute cell with extended attributes or
				// DBCS marking is sent as an extended field order; otherwise a plain two-byte
				// field order is used.
				if (replyMode != RM_FIELD && (highlights[offset] != 0 || foregrounds[offset] != 0 || colors[offset] != 0 || field.isDbcsField())) {
					inBuf[inPos++] = 0x29;
					short attrCount = 1;
					int countPos = inPos++;
					inBuf[inPos++] = 0xc0;
					inBuf[inPos++] = (short) chars[offset];

					if (highlights[offset] != 0) {
						inBuf[inPos++] = 0x42;
						inBuf[inPos++] = (short) highlights[offset];
						++attrCount;
					}

					if (foregrounds[offset] != 0) {
						inBuf[inPos++] = 0x41;
						inBuf[inPos++] = (short) foregrounds[offset];
						++attrCount;
					}

					if (colors[offset] != 0) {
						inBuf[inPos++] = 0x43;
						inBuf[inPos++] = colors[offset];
						++attrCount;
					}

					if (field.isDbcsField()) {
						inBuf[inPos++] = 0xfe;
						inBuf[inPos++] = 1;
						++attrCount;
					}

					// The pair count is patched in after the pairs are written. For example, a
					// highlight plus a color gives 3 pairs, counting the attribute-byte pair.
					inBuf[countPos] = attrCount;
				} else {
					inBuf[inPos++] = 0x1d;
					inBuf[inPos++] = (short) chars[offset];
				}
			} else {
				// Data cells may be preceded by set-attribute orders in character reply mode.
				writeAttrChanges(field, offset);
				inBuf[inPos++] = codepages[primaryCp].toEbcdic((short) chars[offset]);
			}
		}
	}

	/**
	 * Nulls every unprotected field's data and clears its modified flag. With no fields, the
	 * entire buffer is nulled.
	 */
	private void eraseUnprotectedFields() {
		ScreenField field = fields.getFirstField().getNextField();

		// The field pointer is fetched before this check but is used only when fields exist.
		if (fields.isBufferEmpty()) {
			for (int i = 0; i < bufferSize; i++) {
				chars[i] = 0;
				highlights[i] = 0;
				foregrounds[i] = 0;
				colors[i] = 0;
			}

			return;
		}

		while (!field.isLastFieldInBuffer()) {
			if (!field.isProtected()) {
				short start = field.getFirstDataOffset();
				short end = field.getLastDataOffsetWrapped();

				// A field that wraps is cleared in two passes: from its start to the buffer end,
				// then from 0 to its end.
				if (end < start) {
					for (short i = start; i < bufferSize; i++) {
						chars[i] = 0;
						highlights[i] = 0;
						foregrounds[i] = 0;
						colors[i] = 0;
					}

					start = 0;
				}

				for (short i = start; i <= end; i++) {
					chars[i] = 0;
					highlights[i] = 0;
					foregrounds[i] = 0;
					colors[i] = 0;
				}

				field.clearMdt();
			}

			field = field.getNextField();
		}
	}

	public boolean isInsertMode() {
		return insertMode;
	}

	/**
	 * Queues an event only on a real change. The event is built with the new value before the
	 * field is updated.
	 */
	private void setInsertMode(boolean insertMode) {
		if (isInsertMode() != insertMode) {
			SessionEvent event = new SessionEvent(this, EVENT_MODE_CHANGE, insertMode);
			this.insertMode = insertMode;
			pendingEvents.addElement(event);
		}
	}

	public boolean isKeyboardLocked() {
		return keyboardLocked;
	}

	/**
	 * Queues an event only on a change. forced separates changes driven by the host or the
	 * connection (true) from changes driven by user actions (false).
	 */
	private void setKeyboardLocked(boolean lockState, boolean forced) {
		boolean wasLocked = isKeyboardLocked();

		if (isKeyboardLocked() != lockState) {
			keyboardLocked = lockState;
			SessionEvent event = new SessionEvent(this, EVENT_KEYBOARD_LOCK, wasLocked, lockState, forced);
			pendingEvents.addElement(event);
		}
	}

	public boolean isAlarmSounded() {
		return alarmSounded;
	}

	public int getConnStateValue() {
		return connState;
	}

	/**
	 * The error index is recorded only for a disconnect, and before setConnState, so the queued
	 * state event carries it.
	 */
	private void setStateWithError(int newState, int errorIndex) {
		if (newState == CONN_DISCONNECTED)
			setErrorIndex(errorIndex);

		setConnState(newState);
	}

	private void queueScreenChange(boolean wasKeyboardLocked, boolean isKeyboardLocked) {
		SessionEvent event = new SessionEvent(this, Tn3270Session.EVENT_SCREEN_UPDATE, wasKeyboardLocked, isKeyboardLocked, true);
		pendingEvents.addElement(event);
	}

	/**
	 * Moving to disconnected first halts emulation, which keeps the buffer, and locks the
	 * keyboard, so those events queue ahead of the state event.
	 */
	private void setConnState(int newState) {
		if (newState != connState) {
			if (newState == CONN_DISCONNECTED) {
				setEmuMode(MODE_HALTED); // queues a mode change event
				setKeyboardLocked(true, true);
			}

			// The event is built before connState changes, so it carries both the old and the new
			// state.
			SessionEvent event = new SessionEvent(this, EVENT_STATE_CHANGE, connState, newState, getErrorIndex());
			connState = newState;
			pendingEvents.addElement(event);
		}
	}

	public boolean isActive() {
		return (connState != CONN_ACTIVE) ? false : true;
	}

	public boolean isConnecting() {
		return (connState != CONN_CONNECTING) ? false : true;
	}

	public boolean isDisconnecting() {
		return (connState != CONN_DISCONNECTING) ? false : true;
	}

	public boolean isDisconnected() {
		return (connState != CONN_DISCONNECTED) ? false : true;
	}

	/**
	 * Row and column are 1-based and use display columns. For example, with 80 columns, offset 85
	 * is row 2, column 6.
	 */
	public short getRowOf(short bufferOffset) {
		if (bufferOffset < 0 || bufferOffset >= bufferSize)
			throw new IllegalArgumentException("Offset is invalid");

		return (short) ((bufferOffset / dispCols) + 1);
	}

	public short getColOf(short bufferOffset) {
		if (bufferOffset < 0 || bufferOffset >= bufferSize)
			throw new IllegalArgumentException("Offset is invalid");

		return (short) ((bufferOffset % dispCols) + 1);
	}

	/**
	 * Copies len entries from source, starting at offsetStart and wrapping at bufferSize. For
	 * example, start 1910 with len 20 and 1920 cells reads 1910 to 1919 and then 0 to 9.
	 */
	public char[] copyCharsWrapped(char[] source, int offsetStart, int len) {
		char[] copy = new char[len];

		for (int i = 0; i < len; i++)
			copy[i] = source[(offsetStart + i) % bufferSize];

		return copy;
	}

	/**
	 * Writes characters with cleared attributes, wrapping at the buffer end, and sets the modified
	 * flag of the field at bufferOffset. It takes no lock and fires nothing; the change event
	 * waits for the next fireEvents.
	 */
	public void setChars(short bufferOffset, char[] inputChars) {
		for (int i = 0; i < inputChars.length; i++) {
			short j = (short) ((bufferOffset + i) % bufferSize);
			chars[j] = inputChars[i];
			foregrounds[j] = 0;
			highlights[j] = 0;
			colors[j] = 0;
		}

		// Only the field that contains the first written cell is marked modified.
		ScreenField field = fields.getFieldAt(bufferOffset);
		field.setMdt();
		queueBufferChange(bufferOffset, (short) ((bufferOffset + inputChars.length - 1) % bufferSize));
	}

	public String getNetworkInfo() {
		if (connection == null)
			return null;

		return connection.getInfo();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Dumps len entries of the array from index 0.
	 */
	private void dumpRaw(short[] data, int len) {
		dumpRawBytes(data, 0, len);
	}

	/**
	 * Each entry is cut to its low 8 bits for the hex dump on standard error.
	 */
	private void dumpRawBytes(short[] data, int start, int len) {
		byte[] bytes = new byte[len];
		int i;

		for (i = 0; i < len; i++) {
			bytes[i] = (byte) data[start + i];
		}

		HexDumpWriter dump = new HexDumpWriter(System.err);
		dump.write(bytes, 0, len);
		dump.flush();
	}

	/**
	 * Duplicate registrations are ignored.
	 */
	public void addListener(SessionListener listener) {
		synchronized (owner) {
			if (listeners.contains(listener) == false)
				listeners.addElement(listener);
		}
	}

	public void removeListener(SessionListener listener) {
		synchronized (owner) {
			if (listeners.contains(listener) == true)
				listeners.removeElement(listener);
		}
	}

	/**
	 * The length wraps through computeLength, so a range that crosses the buffer end is reported
	 * from begin.
	 */
	private void queueBufferChange(short begin, short end) {
		SessionEvent event = new SessionEvent(this, EVENT_BUFFER_CHANGE, begin, computeLength(begin, end));
		pendingEvents.addElement(event);
	}

	private void queueModeChange(int oldMode, int newMode) {
		SessionEvent event = SessionEvent.createModeChangeEvent(this, oldMode, newMode);
		pendingEvents.addElement(event);
	}

	private void queueError() {
		SessionEvent event = new SessionEvent(this, EVENT_ERROR);
		pendingEvents.addElement(event);
	}

	/**
	 * Drains pendingEvents in order, delivering each event to every listener. A screen update is
	 * also written to the trace before it is delivered.
	 */
	private void fireEvents() {
		Vector eventListeners = null;

		synchronized (owner) {
			// The listener list is copied under the lock, so listeners may add or remove
			// themselves while events are delivered.
			eventListeners = (Vector) listeners.clone();
		}

		while (!pendingEvents.isEmpty()) {
			SessionEvent event = (SessionEvent) pendingEvents.elementAt(0);
			pendingEvents.removeElementAt(0);

			if (traceWriter != null) {
				switch (event.getEventType()) {
				case EVENT_SCREEN_UPDATE:
					traceSnapshot(false);
					break;
				}
			}

			for (int i = 0; i < eventListeners.size(); i++) {
				SessionListener listener = (SessionListener) eventListeners.elementAt(i);

				// A listener removed during delivery is skipped for the remaining events.
				if (listeners.contains(listener) == false)
					continue;

				switch (event.getEventType()) {
				case EVENT_STATE_CHANGE:
					listener.connectionStateChanged(event);
					break;

				case EVENT_SCREEN_UPDATE:
					listener.screenUpdate(event);
					break;

				case EVENT_BUFFER_CHANGE:
					listener.bufferChanged(event);
					break;

				case EVENT_MODE_CHANGE:
					listener.insertModeChanged(event);
					break;

				case EVENT_ERROR:
					listener.error(event);
					break;

				case EVENT_KEYBOARD_LOCK:
					listener.keyboardLockChanged(event);
					break;

				// Type 6 goes to emulationModeChanged.
				case 6:
					listener.emulationModeChanged(event);
					break;
				}
			}
		}
	}

	private void setErrorIndex(int errorIndex) {
		this.errorIndex = errorIndex;
	}

	public int getErrorIndex() {
		return errorIndex;
	}

	/**
	 * Enters the duplicate character at the cursor in an unprotected field, then moves to the next
	 * input field. Its events wait for the next fireEvents call.
	 */
	public void insertDup() {
		synchronized (owner) {
			if (isKeyboardLocked())
				throw new IllegalStateException();

			ScreenField field = fields.getFieldAt(cursor);

			if (field.getOffset() == cursor || field.isProtected())
				throw new IllegalStateException();

			short begin = cursor;
			short end = 0;

			if (isInsertMode())
				end = insertChar((char) codepages[primaryCp].fromEbcdic((short) DUP_CHAR), field);
			else
				end = placeCharInField((char) codepages[primaryCp].fromEbcdic((short) DUP_CHAR), field);

			// Stepping back onto the cell just written means it is not an attribute cell, so the
			// forward search leaves this field for the next unprotected one.
			cursor = (short) ((cursor + bufferSize - 1) % bufferSize);
			moveCursorToField(true);
			queueBufferChange(begin, end);
		}
	}

	/**
	 * Types the field-mark character through sendChar, with all of its checks.
	 */
	public void insertFieldMark() {
		sendChar((char) codepages[primaryCp].fromEbcdic((short) FM_CHAR));
	}

	/**
	 * Moves the cursor without needing an unlocked keyboard.
	 */
	public void setCursorOffset(int offset) {
		synchronized (owner) {
			// The bound is maxBufferSize, so an offset in the model area beyond the active 80x24
			// buffer is accepted.
			if (offset < 0 || offset >= maxBufferSize)
				throw new IllegalArgumentException("Offset is invalid");

			moveCursorTo((short) offset);
			fireEvents();
		}
	}

	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/**
	 * Acts on a selector field whose first data cell holds a designator. '>' and '?' flip into
	 * each other and set or clear the modified flag; a null or space sends AID index 28, and '&'
	 * sends AID index 0.
	 */
	public void toggleSelector() {
		synchronized (owner) {
			if (!isActive() || emuMode != MODE_3270 || isKeyboardLocked())
				throw new IllegalStateException();

			ScreenField d1 = fields.getFieldAt(cursor);

			if (d1.isLastFieldInBuffer())
				throw new IllegalStateException();

			if (!d1.isSelector())
				throw new IllegalStateException();

			short fieldOffset = d1.getFirstDataOffset();

			// The owner lock is reentrant, so the pressAid calls below can take it again.
			switch (chars[fieldOffset]) {
			case '>':
				chars[fieldOffset] = '?';
				d1.clearMdt();
				break;

			case '?':
				chars[fieldOffset] = '>';
				d1.setMdt();
				break;

			// A null or space designator marks the field modified before the AID is sent, so
			// buildReadData includes the field.
			case 0:
			case ' ':
				d1.setMdt();
				pressAid(28);
				break;

			case '&':
				d1.setMdt();
				pressAid(0);
				break;

			default:
				throw new IllegalStateException();
			}

			queueBufferChange(fieldOffset, fieldOffset);
			fireEvents();
		}
	}

	HostCodepage getCodepage() {
		return codepages[primaryCp];
	}

	boolean isDbcs() {
		return dbcs;
	}

	/**
	 * Scans from the field's first data cell to the given offset, tracking the last shift-out not
	 * yet closed by a shift-in. The result is -1 on an attribute cell, on a shift cell itself, or
	 * when no run is open.
	 */
	protected short findShiftRunStart(short cursor) {
		short prior = -1;
		ScreenField field = fields.getFieldAt(cursor);
		short offset = field.getFirstDataOffset();

		if (field.getOffset() == cursor)
			prior = -1;
		else if (chars[cursor] == 0xe)
			prior = -1;
		else if (chars[cursor] == 0xf)
			prior = -1;
		else {
			// The scan wraps at the buffer end, so a field that crosses cell 0 is still searched
			// in order.
			for (short i = offset; i != cursor; i = (short) ((i + 1) % getBufferSize())) {
				if (chars[i] == 0xe)
					prior = i;
				else if (chars[i] == 0xf)
					prior = -1;
			}
		}

		return prior;
	}

	// Cell types: 0 attribute byte, 1 left half of a double-byte character,
	// 2 right half, 3 single-byte, 4 shift-out, 5 shift-in
	protected int getCellType(short offset) {
		// Cells default to single-byte; fields whose codepage is 0xf8 and mixed DBCS fields are
		// resolved below.
		int t = 3;
		ScreenField field = fields.getFieldAt(offset);
		short fieldOffset = field.getOffset();

		if (fieldOffset == offset)
			t = 0;
		else if (field.getCodepage(offset) == 0xf8) {
			// In a codepage 0xf8 field the halves alternate by parity against the attribute cell.
			// For example, with a field at 10, cell 11 is a left half and cell 12 a right half.
			if (offset % 2 == fieldOffset % 2)
				t = 2;
			else
				t = 1;
		} else if (field.isDbcsField() == false)
			t = 3;
		else if (chars[offset] == 0xe)
			t = 4;
		else if (chars[offset] == 0xf)
			t = 5;
		else {
			// In a mixed field the parity is measured against the open shift-out. For example,
			// with a shift-out at 20, cell 21 is a left half and 22 a right half; with no open run
			// the cell stays single-byte.
			short shiftStart = findShiftRunStart(offset);
			if (shiftStart != -1) {
				if (shiftStart % 2 != offset % 2)
					t = 1;
				else
					t = 2;
			}
		}

		return t;
	}

	/**
	 * Keeps the cursor off right halves and remembers that it moved, so that adjustRight can undo
	 * the move.
	 */
	private void adjustLeft() {
		if (getCellType(cursor) == 2) {
			cursor = (short) ((cursor + bufferSize - 1) % bufferSize);
			skipAdjust = true;
		}
	}

	/**
	 * Undoes a previous adjustLeft once, then forgets it.
	 */
	private void adjustRight() {
		if (skipAdjust == true) {
			cursor = (short) ((cursor + 1) % bufferSize);
			skipAdjust = false;
		}
	}

	private void clearAdjust() {
		skipAdjust = false;
	}

	/**
	 * Inclusive length of a range that may wrap. For example, begin 1900 and end 19 with 1920
	 * cells give 19 + 1920 - 1900 + 1 = 40.
	 */
	private short computeLength(short begin, short end) {
		short len = end >= begin ? (short) (end - begin + 1) : (short) (end + bufferSize - begin + 1);
		return len;
	}

	public int getEmuMode() {
		return emuMode;
	}

	/**
	 * Formats the message for the current error index with the host, port and device name. For
	 * example, ERR_TIMED_OUT with port 23 yields the text for host:23.
	 */
	public String getStatusText() {
		String msg = ERROR_MESSAGES[errorIndex];

		// A disconnect reason replaces the generic terminated text; it is still run through
		// MessageFormat, so braces in it are read as placeholders.
		if (errorIndex == ERR_TERMINATED && statusText != null)
			msg = statusText;

		Object[] args = new Object[3];
		args[0] = getHost();
		args[1] = Integer.toString(getPort());
		args[2] = getDeviceName();
		return MessageFormat.format(msg, args);
	}

	public boolean isUseEor() {
		return useEor;
	}

	public void setUseEor(boolean useEor) {
		this.useEor = useEor;
	}

	/**
	 * Synchronized on the session and on the owner; the previous writer is flushed before it is
	 * replaced.
	 */
	public synchronized void setTrace(PrintWriter newWriter) {
		synchronized (owner) {
			if (traceWriter != null)
				traceWriter.flush();

			traceWriter = newWriter;
		}
	}

	public boolean isTraceEnabled() {
		return traceEnabled;
	}

	public void setTraceEnabled(boolean enable) {
		traceEnabled = enable;
	}

	public boolean isTraceOn() {
		return traceOn;
	}

	/**
	 * Turning tracing on creates a new TraceLog, and turning it off drops it; the connection is
	 * switched to the same log.
	 */
	public void setTraceOn(boolean traceOn) {
		if (this.traceOn != traceOn) {
			this.traceOn = traceOn;

			if (traceOn)
				traceLog = new TraceLog();
			else
				traceLog = null;

			if (connection != null)
				connection.setTraceLog(traceLog);
		}
	}

	/**
	 * Prints the screen between column rulers, then the cursor position, every field's offset,
	 * length and attributes, the trace log, and the connection state.
	 */
	public void dumpScreen(PrintWriter output) {
		DumpFormat.printBanner(output, "Start of Screen Dump");

		// Print screen columns header (1 to 10 repeats)
		//
		for (int col = 1; col <= getCols(); col++) {
			// The ruler repeats digits 1 to 9 and then 0, once per model column.
			output.print(Integer.toString(col % 10));
		}

		output.println();

		// Print screen rows
		//
		dumpRows(output, "", false);

		// Print screen columns footer (1 to 10 repeats)
		//
		for (int col = 1; col <= getCols(); col++) {
			output.print(Integer.toString(col % 10));
		}

		output.println();

		DumpFormat.printBanner(output, "End of Screen Dump");
		output.println();

		// Print Cursor info
		//
		output.println("Cursor row:    " + ((cursor / getCols()) + 1));
		output.println("Cursor column: " + ((cursor % getCols()) + 1));

		// Print Fields Info
		//
		if (!fields.isBufferEmpty()) {
			ScreenField d1 = fields.getFirstField().getNextField();
			int fieldNumber = 0;

			while (d1.isLastFieldInBuffer() == false) {
				output.println("Field Number:  " + fieldNumber);
				output.println("      Offset:  " + d1.getOffset());
				output.println("      Length:  " + d1.getNumberOfDataBytes() + " (Excluding attribute byte)");

				StringBuffer sb = new StringBuffer();
				if (!d1.isProtected())
					sb.append("UN");
				sb.append("PROT");
				if (d1.isNonDisplay())
					sb.append(",NON");
				if (d1.isIntensified())
					sb.append(",INT");
				if (d1.isNumeric())
					sb.append(",NUM");
				if (d1.isSelector())
					sb.append(",DET");

				output.println("      Attrs:   " + sb);
				d1 = d1.getNextField();
				++fieldNumber;
			}
		} else
			output.println("There are no fields");

		output.println();

		if (traceLog != null) {
			traceLog.dump(output, codepages[primaryCp]);
		}

		if (connection != null) {
			connection.dumpState(output);
		} else {
			output.println();
			output.println("Network layer does not exist");
			output.println();
		}
	}

	/**
	 * Prints one line per model row through getText, optionally boxed in asterisks.
	 */
	private void dumpRows(PrintWriter output, String prefix, boolean showBorders) {
		short rows = getRows();
		short cols = getCols();

		if (showBorders) {
			output.print(prefix);

			for (int i = 0; i < (cols + 2); i++) {
				output.print("*");
			}

			output.println();
		}

		for (int row = 0; row < rows; row++) {
			output.print(prefix);

			if (showBorders)
				output.print('*');

			// getText wraps modulo bufferSize, so with an 80x24 active display, rows past row 24
			// repeat earlier cells.
			output.print(getText(row * cols, cols));

			if (showBorders)
				output.print('*');

			output.println();
		}

		if (showBorders) {
			output.print(prefix);

			for (int i = 0; i < (cols + 2); i++) {
				output.print("*");
			}

			output.println();
		}
	}

	/**
	 * Writes a timestamped snapshot of the screen to the trace writer, indented when it records a
	 * user AID rather than a host update. It does nothing when no writer is set.
	 */
	private void traceSnapshot(boolean isAidPressed) {
		synchronized (owner) {
			if (traceWriter != null) {
				String prefix = "";

				if (isAidPressed)
					prefix = "        ";

				traceWriter.print(prefix);

				if (isAidPressed)
					traceWriter.println("User pressed AID");
				else
					traceWriter.println("Host changed screen");

				traceWriter.print(prefix);
				traceWriter.println("Time: " + System.currentTimeMillis());
				dumpRows(traceWriter, prefix, true);
				traceWriter.print(prefix);

				short cols = getCols();
				traceWriter.println("Cursor row:" + (cursor / cols + 1) + " column:" + (cursor % cols + 1));

				if (!isAidPressed) {
					traceWriter.print(prefix);
					traceWriter.println("Keyboard locked: " + isKeyboardLocked());
				} else {
					traceWriter.print(prefix);
					traceWriter.println("User pressed AID " + aid);
				}

				traceWriter.println();
				traceWriter.flush();
			}
		}
	}

	/**
	 * Receives connection callbacks and routes them into the session, whose methods take the owner
	 * lock themselves.
	 */
	private final class ConnectionHandler implements ConnectionCallback {
		private final Tn3270Session session;

		public void connectionError(int reason) {
			session.setErrorState(reason);
		}

		public void receive(int emuMode, short[] data, int offset, int len) {
			session.receive(emuMode, data, offset, len);
		}

		/**
		 * Reason code 1 is reported as a security failure, and any other code as a failed
		 * connection; the disconnect events are then fired at once.
		 */
		public void connectFailed(int reason) {
			if (reason == 1)
				session.setStateWithError(CONN_DISCONNECTED, ERR_SECURITY);
			else
				session.setStateWithError(CONN_DISCONNECTED, ERR_CONNECT_FAILED);

			session.fireEvents();
		}

		ConnectionHandler() {
			session = Tn3270Session.this;
		}
	}

	/**
	 * Collects outgoing NVT characters until flush sends them as one block and empties the buffer.
	 */
	private class OutboundBuffer {
		private final Tn3270Session session;
		short[] data;
		int count;

		public OutboundBuffer() {
			session = Tn3270Session.this;
			data = new short[8192];
			count = 0;
		}

		public void put(short c) {
			data[count++] = c;
		}

		public void putAll(short[] a, int start, int len) {
			System.arraycopy(a, start, data, count, len);
			count += len;
		}

		public void putAll(short[] a) {
			putAll(a, 0, a.length);
		}

		/**
		 * Sends through the static accessor, then resets count so the next characters start a new
		 * block.
		 */
		public void flush() {
			Tn3270Session.getConnection(session).send(data, count);
			count = 0;
		}
	}

	/**
	 * Gives code outside an instance method access to a session's current connection; it may
	 * return null after disconnect.
	 */
	static Tn3270Connection getConnection(Tn3270Session t) {
		return t.connection;
	}
}
