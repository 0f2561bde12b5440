package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Vector;

import branorix.util._Wg14;
import branorix.util._Wg29;
import branorix.util._Wg37;

/**
 * An IBM 3270 terminal emulator.
 * <p>
 * Holds the screen buffer with its cell attributes and the list of fields,
 * processes the host data streams in 3270, NVT and SSCP-LU modes, handles
 * local keyboard operations and reports changes to the registered listeners.
 * </p>
 */
public class Tn3270Emulator implements Serializable {
    /**
     * Initializes a new Tn3270Emulator based on the config object. 
     */
    public Tn3270Emulator(_Wg35 config) {
        codepages = new _Wg37[256]; 
        codepages[codepage] = _Wg29._236("default");
        lock = this;
        listeners = new Vector();
        events = new Vector();
        initFromConfig(config);
        setState(STATE_CONNECTED);
    }
    
    public void setHostCodepage(String codepageName) {
        _Wg37 cp = _Wg29._236(codepageName);
        if (cp == null) {
            throw new IllegalArgumentException(codepageName + " is not a valid codepage");
        }
        if (!isDisconnected()) {
            throw new IllegalStateException("State must be DISCONNECTED before calling setHostCodepage()");
        }
        codepages[codepage] = cp;
        dbcsEnabled = cp._465();
        if (dbcsEnabled) {
            codepages[dbcsCodepage] = cp;
        }
    }
    public String getHostCodepage() {
        return codepages[codepage]._467();
    }
    /**
     * Creates an empty, disconnected 3270 terminal.
     */
    public Tn3270Emulator() {
        codepages = new _Wg37[256];
        codepages[codepage] = _Wg29._236("default");
        listeners = new Vector();
        events = new Vector();
        lock = this;
        keyboardLocked = true;
        fields = new _Wg18(this);
        setModel(model);
        setStateWithMessage(STATE_DISCONNECTED, MSG_DUMMY);
    }
    
    private void readObject(ObjectInputStream ois) 
        throws IOException, ClassNotFoundException {
        ois.defaultReadObject();
        lock = ois.readObject();
        codepages = new _Wg37[256];
        setHostCodepage((String) ois.readObject());
        fields = new _Wg18(this);
        listeners = new Vector();
        cursorPos = 0;
        keyboardLocked = true;
        alarmSounded = false;
        currentHighlight = 0;
        currentColor = 0;
        currentCharset = 0;
        writePos = 0;
        connection = null;
        aidCode = AID_NONE;
        inputData = null;
        inputPos = 0;
        inputLimit = 0;
        replyMode = PT_STRING;
        events = new Vector();
        applyModelSize();
    }
    

    private void writeObject(ObjectOutputStream oos) 
        throws IOException, ClassNotFoundException {
        oos.defaultWriteObject();
        if (lock instanceof Serializable) {
            oos.writeObject(lock);
        } else {
            oos.writeObject(this);
        }
        oos.writeObject(codepages[codepage]._467());
    }
    /**
     * Returns the object that locks this instance.
     */
    public Object getLock() {
        return lock;
    }
    /**
     * Sets the object that locks this instance.
     * @param newLock The new lock.
     */
    public void setLock(Object newLock) {
        lock = newLock;
    }
    
    /**
     * Initializes the screen and fields from the configuration.
     */
    private void initFromConfig(_Wg35 config) {
        cols = config._455();
        rows = config._451();
        bufferSize = (short) (cols * rows);
        screenChars = config._453();
        highlightCells = new char[bufferSize];
        colorCells = new char[bufferSize];
        charsetCells = new short[bufferSize];
        
        short fieldCount = config._452();
        short[] fieldPositions = config._454();
        
        fields = new _Wg18(this);
        for (int i = 0; i < fieldCount; i++) {
            _Wg17 field = new _Wg17(this, fieldPositions[i]);
            fields._136(field);
        }
        applyViewport(false);
    }
    /**
     * Returns the hostname of the 3270 connection.
     */
    public String getHostName() {
        return hostName;
    }
    /**
     * Sets the hostname of the 3270 connection.
     * Takes effect on the next connect().
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
    /**
     * Returns the port of the 3270 connection.
     */
    public int getPort() {
        return port;
    }
    /**
     * Sets the port of the 3270 connection.
     * Takes effect on the next connect().
     */
    public void setPort(int port) {
        if (port < 0 || port > MAX_PORT )
            throw new IllegalArgumentException("port out of range: " + port);
        this.port = port;
    }
    /**
     * Sets the model number and clears the screen.
     * @param modelNumber Any one of MODEL_2-MODEL_5E.
     * MODEL_2 is 24 x 80
     * MODEL_3 is 32 x 80
     * MODEL_4 is 43 x 80
     * MODEL_5 is 27 x 132
     * The E models have the same sizes.
     */
    public void setModel(int modelNumber) {
        switch (modelNumber){
            case MODEL_2 : 
                modelName = "2";
                break;
            case MODEL_2E: 
                modelName = "2-E";
                break;
            case MODEL_4 : 
                modelName = "4";
                break;
            case MODEL_4E: 
                modelName = "4-E";
                break;
            case MODEL_5 : 
                modelName = "5";
                break;
            case MODEL_5E: 
                modelName = "5-E";
                break;
            case MODEL_3 : 
                modelName = "3";
                break;
            case MODEL_3E: 
                modelName = "3-E";
                break;
            default:
                throw new IllegalArgumentException("model = " + modelNumber);
        }
        model = modelNumber;
        applyModelSize();
        clearScreen();
    }
    
    /**
     * Applies the current model number to the 
     * emulator.
     */
    private void applyModelSize() {
        switch (model) {
            case MODEL_2 : 
                cols = 80;
                rows = 24;
                break;
            case MODEL_2E: 
                cols = 80;
                rows = 24;
                break;
            case MODEL_4 : 
                cols = 80;
                rows = 43;
                break;
            case MODEL_4E: 
                cols = 80;
                rows = 43;
                break;
            case MODEL_5 : 
                cols = 132;
                rows = 27;
                break;
            case MODEL_5E: 
                cols = 132;
                rows = 27;
                break;
            case MODEL_3 : 
                cols = 80;
                rows = 32;
                break;
            case MODEL_3E: 
                cols = 80;
                rows = 32;
                break;
        }
        bufferSize = (short) (cols * rows);
        screenChars = new char[bufferSize];
        highlightCells = new char[bufferSize];
        colorCells = new char[bufferSize];
        charsetCells = new short[bufferSize];
        applyViewport(false);
    }
    
    /**
     * Returns the model number selected for the 3270 connection.
     */
    public int getModel() {
        return model;
    }
    /**
     * Applies the appropriate viewport to the
     * current Emulator.
     * @param bFullViewport Whether to use the full model size
     * instead of 80 x 24.
     */
    private void applyViewport(boolean bFullViewport) {
        if(bFullViewport == true || altBufferEnabled == true) {
            this.activeCols = this.cols;
            this.activeRows = this.rows;
            this.activeSize = this.bufferSize;
        } else {
            this.activeCols = 80;
            this.activeRows = 24;
            this.activeSize = (short) (this.activeRows * this.activeCols);
        }
    }
    /**
     * Sets whether to use alternate buffer size
     * @param bEnable Whether to use alt. buffer size or not.
     */
    public void setAltBufferEnabled(boolean bEnable) {
        this.altBufferEnabled = bEnable;
    }
    /**
     * Sets whether to use secure connection.
     * Takes effect on the next connect().
     * @param isSecure Whether to use secure connection or not.
     */
    public void setSecure(boolean isSecure) {
        this.secure = isSecure;
    }    
    /**
     * Returns whether to use alt. buffer size.
     */
    public boolean isAltBufferEnabled() {
        return this.altBufferEnabled;
    }
    
    /**
     * Connects to the configured host.
     */
    public void connect() {
        synchronized (lock) {
            if (!isDisconnected()) {
                throw new IllegalStateException(
                    "State must be DISCONNECTED before calling connect()"
                    );
            }
            setState(STATE_CONNECTING);
            mode = MODE_NONE;
            ConnectionHandler handler = new ConnectionHandler(); 
            fireEvents();
    
            connection = new _Wg2(handler);            
            if (trace != null) {
                trace._147();
            }
    
            connection._50(trace);
            nvtBuffer = new OutputBuffer();
    
            connection._54(timeout);
            connection._27(hostName, port, modelName, luName, tn3270e, secure);
        }
    }

    /**
     * Disconnects the session.
     */
    public void disconnect(String reason) {
        synchronized (lock) {
            if (!isConnected())
                throw new IllegalStateException();
    
            disconnectReason = reason;
            setState(STATE_DISCONNECTING); 
            closeConnection(); 
        }
    }
    /**
     * Returns the timeout value.
     */
    public int getTimeout() {
        return timeout;
    }
    /**
     * Sets the timeout value, also on an open connection.
     */
    public void setTimeout(int timeout) {
        if (timeout < 0)
            throw new IllegalArgumentException("timeout = " + timeout);
        this.timeout = timeout;
        if (connection != null) {
            connection._54(timeout);
        }
    }

    /**
     * Closes the connection.
     */
    private void closeConnection() {
        if (connection != null) {
            connection._21();
            connection = null;
        }
    }

    /**
     * Returns all the fields.
     */
    public short[] getFieldData() {
        return fields._134();
    }

    /**
     * Returns the screen buffer.
     */
    public char[] getScreenChars() {
        return screenChars;
    }

    /**
     * Gets the array of cell highlighting content
     */
    public char[] getHighlights() {
        return highlightCells;
    }

    /**
     * Gets the array of cell character set content
     */
    public short[] getCharsets() {
        return charsetCells;
    }

    /**
     * Returns the array of cell color content.
     */
    public char[] getColors() {
        return colorCells;
    }

    /**
     * Returns some text from the screen.
     * Attribute positions and null cells are returned as blanks.
     * @param start Start offset in the screen buffer.
     * @param length Length of text to be returned.
     */
    public String getText(int start, int length) {
        String text;
        if (!dbcsEnabled) {
            text = readPlainText(start, length);
        } else {
            text = readDbcsText(start, length);
        }
        return text;
    }

    /**
     * Read a requested length of text from SBCS screen.
     * Attribute positions and null cells are returned as blanks.
     * 
     * @param start the offset
     * @param length the length of text to be returned
     */
    private String readPlainText(int start, int length) {
        StringBuffer buffer = new StringBuffer();
        _Wg17 prevAttr = null;
        if (!fields._133()) {
            prevAttr = 
                fields._139((short) (start % activeSize));
            if (prevAttr._109() != start) {
                prevAttr = prevAttr._106();
                if (prevAttr._118()) {
                    prevAttr = prevAttr._106();
                }
            }
        }
        
        for (int i = start; i < start + length; i++) {
            if (!fields._133() && prevAttr._109() == i % activeSize) {
                // A blank is added at the attribute position
                buffer.append(' ');
                
                // Move to next attribute
                prevAttr = prevAttr._106();
                if (prevAttr._118()) {
                    prevAttr = prevAttr._106();
                }
            } else {
                if (screenChars[i % activeSize] == (char) 0) {
                    buffer.append(' ');
                } else {
                    buffer.append(screenChars[i % activeSize]);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Read a requested length of text from DBCS screen.
     * Attribute positions and null cells are returned as blanks,
     * right halves of DBCS pairs are skipped.
     * 
     * @param start the offset
     * @param length the length of text to be returned
     */
    private String readDbcsText(int start, int length) {

        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < length; i++) {
            short offset = (short) ((i + start) % activeSize);
            int cellType = getCellType(offset);
            if (cellType == TYPE_LEFT && i < length - 1) {
                buffer.append(screenChars[offset]);
            } else if (cellType == TYPE_ATTR) {
                // A blank is added at the attribute position
                buffer.append(' ');
            } else if (cellType == TYPE_SBCS) {
                if (screenChars[offset] == (char) 0) {
                    buffer.append(' ');
                } else {
                    buffer.append(screenChars[offset]);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Returns the actual number of rows.
     */
    public short getActiveRows() {
        return activeRows;
    }

    /**
     * Returns the actual number of columns.
     */
    public short getActiveCols() {
        return activeCols;
    }

    /**
     * Returns the actual screen buffer size.
     */
    public short getActiveSize() {
        return activeSize;
    }

    /**
     * Returns the number of rows.
     */
    public short getRows() {
        return rows;
    }

    /**
     * Returns the number of columns.
     */
    public short getCols() {
        return cols;
    }

    /**
     * Returns the size of screen buffer.
     */
    public short getBufferSize() {
        return bufferSize;
    }

    /**
     * Returns the current cursor position.
     */
    public short getCursorPos() {
        return cursorPos;
    }

    /**
     * Deletes a character from the screen.
     * @param isForward Indicates whether to delete at or before the cursor.
     */
    public void deleteChar(boolean isForward) {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException(KEYBOARD_LOCKED_MESSAGE);
            }
            short s;
            short splen;
            
            if (!dbcsEnabled) {
                // SBCS Screen
                if (isForward) {
                    s = cursorPos;
                } else {
                    s = (short) ((cursorPos - 1 + activeSize) % activeSize);
                }
                splen = 1;
                deleteRange(isForward, s, splen);
            } else {
                // DBCS Screen
                if (isForward) {
                    s = cursorPos;
                } else {
                    s = (short) ((cursorPos - 1 + activeSize) % activeSize);
                }
    
                splen = 1;
                int cellType = getCellType(s);
                if (cellType == TYPE_LEFT || cellType == TYPE_RIGHT) {
                    splen++;
                }
                if (cellType == TYPE_RIGHT) {
                    s = (short) ((s - 1 + activeSize) % activeSize);
                }
    
                if (cellType == TYPE_SHIFT_IN || cellType == TYPE_SHIFT_OUT) {
                    int nextCellType = getCellType((short) ((s + 1) % activeSize));
                    if (nextCellType == TYPE_SHIFT_IN || nextCellType == TYPE_SHIFT_OUT) {
                        splen++;
                    } else {
                        s = (short) ((s + activeSize - 1) % activeSize);
    
                        int prevCellType = getCellType(s);
                        if (prevCellType == TYPE_SHIFT_IN || prevCellType == TYPE_SHIFT_OUT) {
                            splen++;
                        } else {
                            throw new IllegalStateException(INVALID_OPERATION_MESSAGE);
                        }
                    }
                }
    
                deleteRange(isForward, s, splen);
    
                clearCursorSkip();
    
                int type = getCellType(cursorPos);
                if (type == TYPE_RIGHT) {
                    cursorPos = (short) ((cursorPos - 1 + activeSize) % activeSize); 
                }
            }
            fireEvents(); 
        }
    }

    /**
     * Deletes a range of characters at the given position.
     */
    private void deleteRange(boolean isForward, short s, short splen) {
        int attrOffset = 0;
        
        _Wg17 attr = fields._139(s);
        if (attr._109() == s || attr._129()) {
            throw new IllegalStateException("Invalid operation");
        }
        short endpos = attr._119();

        attr._117();

        if (endpos < s) {
            // --- field wraps past the end of the buffer.
            endpos += activeSize;
        }

        for (short i = s; i < endpos + 1 - splen; i++) {
            screenChars[i % activeSize] = screenChars[(i + splen) % activeSize];
        }
        for (short i = 0; i < splen; i++) {
            screenChars[(endpos - i) % activeSize] = 0;
        }
        short saves = cursorPos;
        cursorPos = s;
        if (!isForward) {
            fireRegionChanged(saves, saves);
        }
        fireRegionChanged(s, endpos);
    }

    /**
     * Toggles insert mode.
     */
    public void toggleInsert() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }
            setInsertMode(!isInsertMode());
            fireEvents();
        }
    }

    /**
     * Move to a field. Generally, called when a user key requests this
     * operation.
     * @param isForward Indicates whether to go forward or back.
     */
    private void moveToField(boolean isForward) {

        _Wg17 current = fields._139(cursorPos);
        _Wg17 newField;
        if (isForward) {
            if (!current._129() && cursorPos == current._109()) {
                // --- if the cursor is at the attribute of an unprotected field
                newField = current;
            } else {
                newField = current._127();
            }
        } else {
            if (cursorPos != current._122() && cursorPos != current._109()
                && !current._129()) {
                // --- inside an unprotected field: goto its start
                newField = current;
            } else {
                // --- goto start of previous field.
                newField = current._115();
            }
        }
        if (newField != null) {
            cursorPos = newField._122();
        }
    }

    /**
     * Sends the cursor to home position.
     */
    public void home() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            if (dbcsEnabled) {
                clearCursorSkip();
            }
            cursorPos = (short) (activeSize - 1);
            moveToField(true);
            fireEvents();
        }
    }

    /**
     * Sends the cursor to start of the next line.
     */
    public void newLine() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }
            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            // --- goto the next line.
            cursorPos = (short) (cursorPos + activeCols - (cursorPos % activeCols));
            cursorPos = (short) (cursorPos % activeSize);

            _Wg17 current = fields._139(cursorPos);

            if (current._129() || cursorPos == current._109()) {
                // --- protected field or on the attribute
                moveToField(true);
            }
            fireEvents();
        }
    }

    /**
     * Sends the cursor to next or previous field boundary.
     */
    public void tab(boolean isForward) {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }
            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            if (dbcsEnabled) {
                clearCursorSkip();
            }
            moveToField(isForward);
            fireEvents();
        }
    }

    /**
     * Sends a Function Key request ("Aid" request) to the host.
     * @param pfKey The key being pressed: 0 Enter, 1-24 PF1-PF24,
     * 25-27 PA1-PA3, 28 selector pen.
     */
    public void pressAid(int pfKey) {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            switch (pfKey) {
                case 0 : // Enter
                    aidCode = AID_ENTER;
                    break;
                case 1 : // PF1
                    aidCode = 0xF1;
                    break;
                case 2 : // PF2
                    aidCode = 0xF2;
                    break;
                case 3 : // PF3
                    aidCode = 0xF3;
                    break;
                case 4 : // PF4
                    aidCode = 0xF4;
                    break;
                case 5 : // PF5
                    aidCode = 0xF5;
                    break;
                case 6 : // PF6
                    aidCode = 0xF6;
                    break;
                case 7 : // PF7
                    aidCode = 0xF7;
                    break;
                case 8 : // PF8
                    aidCode = 0xF8;
                    break;
                case 9 : // PF9
                    aidCode = 0xF9;
                    break;
                case 10 : // PF10
                    aidCode = 0x7A;
                    break;
                case 11 : // PF11
                    aidCode = 0x7B;
                    break;
                case 12 : // PF12
                    aidCode = 0x7C;
                    break;
                case 13 : // PF13
                    aidCode = 0xC1;
                    break;
                case 14 : // PF14
                    aidCode = 0xC2;
                    break;
                case 15 : // PF15
                    aidCode = 0xC3;
                    break;
                case 16 : // PF16
                    aidCode = 0xC4;
                    break;
                case 17 : // PF17
                    aidCode = 0xC5;
                    break;
                case 18 : // PF18
                    aidCode = 0xC6;
                    break;
                case 19 : // PF19
                    aidCode = 0xC7;
                    break;
                case 20 : // PF20
                    aidCode = 0xC8;
                    break;
                case 21 : // PF21
                    aidCode = 0xC9;
                    break;
                case 22 : // PF22
                    aidCode = 0x4A;
                    break;
                case 23 : // PF23
                    aidCode = 0x4B;
                    break;
                case 24 : // PF24
                    aidCode = 0x4C;
                    break;
                case 25 : // PA1
                    aidCode = AID_PA1;
                    break;
                case 26 : // PA2
                    aidCode = AID_PA2;
                    break;
                case 27 : // PA3
                    aidCode = AID_PA3;
                    break;
                case 28 : // selector pen
                    aidCode = AID_SELECTOR_PEN;
                    break;
                default :
                    throw new IllegalArgumentException("PFKey = " + pfKey);
            }

            if (mode == MODE_3270) {
                setKeyboardLocked(true, false);

                traceScreen(true);
                fireEvents();

                sendAid();
            } else if (mode == MODE_SSCP && aidCode == AID_ENTER) {
                setKeyboardLocked(true, false);
                fireEvents();

                sendReadModified();
            } else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Sends the SSCP-LU screen text entered since readStart to the host.
     */
    private void sendReadModified() {
        short[] buffer = new short[256];
        int length = 0;

        for (int i = readStart ; i < activeSize; i++) {
            if (screenChars[i] != (char) 0) {
                buffer[length++] = codepages[codepage]._464((short) screenChars[i]);
            }
            if (length == 256) {
                break;
            }
        }
        connection._26(buffer, length);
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
            fireEvents();
        }
    }

    /**
     * Clears the screen and, in 3270 mode, sends the CLEAR AID.
     */
    public void clear() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }
            clearScreen();
            if (mode == MODE_3270) {
                setKeyboardLocked(true, false);
                aidCode = AID_CLEAR;
                traceScreen(true);
                sendAid();
            } else if (mode == MODE_SSCP) {
                readStart = 0;
                fireRegionChanged((short) 0, (short) activeSize);
            }
            fireEvents();
        }
    }

    /**
     * Sends a SYSREQ through the connection and returns its result.
     */
    public boolean sysReq() {
        if (!isConnected() || mode == MODE_NVT) {
            throw new IllegalStateException("SYSREQ not available");
        }
        return connection._45();
    }

    /**
     * Resets the session, switching between 3270 and SSCP-LU mode,
     * and unlocks the keyboard.
     */
    public void reset() {
        synchronized (lock) {
            connection._32();
            if(mode == MODE_3270) {
                setMode(MODE_SSCP);
            } else {
                setMode(MODE_3270);
            }
            setKeyboardLocked(false, false);
            
            readStart = 0;
            fireRegionChanged((short) 0, activeSize);
            fireEvents();
        }
    }

    /**
     * Attention key.
     */
    public void attention() {
        synchronized (lock) {
            connection._36();
            setKeyboardLocked(false, false );
            fireEvents();
        }
    }

    private void setMode(int newMode) {
        if (mode != newMode) {
            switch (newMode) { 
                case MODE_NVT:
                case MODE_SSCP:
                    applyViewport(true);
                    clearScreen();
                    break;
                case MODE_NONE:
                    // --- Do not clear the screen 
                    break;
                default:
                    applyViewport(false);
                    clearScreen();
            }
            int oldMode = mode;
            mode = newMode;
            fireModeChanged(oldMode, newMode);
        }
    }

    /**
     * Erase All Unprotected - erases all the unprotected fields in the screen.
     */
    public void eraseAllUnprotected() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            eraseUnprotected();
            setCursorToFirstField();
            fireRegionChanged((short) -1, (short) activeSize);
            fireEvents();
        }
    }

    /**
     * Writes a character to the screen in NVT mode and sends it to the host.
     * @param c The character to write.
     */
    public void writeNvtChar(char c) {
        synchronized (lock) {
            switch (mode) {
                case MODE_NVT : {
                    short saves = cursorPos;
                    switch (c) {
                        case 0:
                            return;
                        case '\r':
                            cursorPos = (short) (cursorPos / activeCols * activeCols);
                            cursorPos = (short) (cursorPos + activeCols);

                            nvtBuffer.add((short) c);
                            nvtBuffer.add((short) '\n');
                            nvtBuffer.flush();
                            break; 
                        case '\n':
                            return;
                        default:
                            screenChars[cursorPos++] = c;
                            nvtBuffer.add((short) c);
                    }
                    if(scrollIfNeeded() == true) {
                        fireRegionChanged((short) 0, (short) activeSize);
                    } else {
                        fireRegionChanged(saves, cursorPos);
                    }
                    fireEvents();
                }
                break;
            default: {
                throw new IllegalStateException("Not NVT Mode");
                }                    
            }
        }
    }

    /**
     * Types a character at the cursor position.
     * @param c The character to type.
     */
    public void typeChar(char c) {

        synchronized (lock) {

            switch (mode) {
                case MODE_3270 :
                case MODE_SSCP : {
                    if (isKeyboardLocked()) {
                        throw new IllegalStateException("Illegal attempt to press char key while keyboard locked");
                    }

                    short saves = cursorPos;

                    _Wg17 field = fields._139(cursorPos);
                    if (field._109() == cursorPos || !field._107(c)) {
                        throw new IllegalStateException(
                            "Invalid attempt to enter character at offset "
                            + cursorPos);
                    }
                    short chgpos;
                    if (isInsertMode()) {
                        chgpos = insertChar(c, field);
                    } else {
                        chgpos = placeChar(c, field);
                    }

                    _Wg17 attr = fields._139(cursorPos);
                    if (attr._109() == cursorPos) {
                        if (!attr._129()) {
                            cursorPos = (short) ((cursorPos + 1) % activeSize);
                        } else {
                            if (attr._124()) {
                                cursorPos = (short) ((attr._127()._109() + 1) % activeSize);
                            }
                        }
                    }
                    fireRegionChanged(saves, chgpos);
                    fireEvents();
                } break;
                default : {
                    throw new IllegalStateException("Not 3270 Mode");                
                }
            }
        }
    }

    /**
     * Moves the cursor to given position.
     * 
     * @param offset the position
     */
    private void moveCursorTo(short offset) {
        if (offset != cursorPos) {
            short was = cursorPos;
            if (dbcsEnabled) {
                clearCursorSkip();
            }
            cursorPos = offset;
            if (dbcsEnabled) {
                backOffDbcsTrail();
            }
            fireRegionChanged(was, was);
        }
    }

    /**
     * Types a string starting at the given offset, at most up to the next
     * field attribute. Characters that cannot be typed are skipped.
     * 
     * @param offset the position of cursor. Must not be negative or more than
     * buffer size.
     * @param characters the characters to be entered. Must not be null.
     * @return true if the characters filled the rest of the field.
     */
    public boolean typeString(short offset, String characters) {
        synchronized (lock) {
            if (offset < 0 || offset >= activeSize) {
                throw new IllegalArgumentException("OffSet = " + offset);
            }
            if (characters == null) {
                throw new IllegalArgumentException("Chars = null");
            }

            // Number of cells up to the next attribute
            int remaining;
            _Wg17 field = fields._139(offset);
            if (!field._118()) {
                short nextloc;
                if (field._106()._118()) {
                    nextloc = (short) field._106()._106()._109();
                } else {
                    nextloc = (short) field._106()._109();
                }
                if (nextloc >= offset) {
                    remaining = nextloc - offset;
                } else {
                    remaining = activeSize + nextloc - offset;
                }
            } else {
                remaining = activeSize - offset;
            }

            // The cursor may be moved
            moveCursorTo(offset);

            for (int i = 0; i < characters.length() && remaining > 0; i++) {
                if (canTypeAt(cursorPos, characters.charAt(i))) {
                    typeChar(characters.charAt(i));
                    remaining--;
                }
            }

            if (remaining > 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * Move the cursor to next location. This method ignores the field
     * boundary. To honor the field boundary, use tab method
     */
    public void cursorRight() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            if (!dbcsEnabled) {
                // --- SBCS screen
                cursorPos = (short) ((cursorPos + 1) % activeSize);
            } else {
                // --- DBCS screen
                cursorRightDbcs();
            }
            fireEvents();
        }
    }

    /**
     * For DBCS screens, move the cursor to next location.
     */
    private void cursorRightDbcs() {
        clearCursorSkip();
        cursorPos = (short) ((cursorPos + 1) % activeSize);

        int type = getCellType(cursorPos);
        if (type == TYPE_RIGHT) {
            cursorPos = (short) ((cursorPos + 1) % activeSize);
        }
    }

    /**
     * Move the cursor to previous location. This method ignores the field
     * boundary. To honor the field boundary, use tab method
     */
    public void cursorLeft() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            if (!dbcsEnabled) {
                // --- SBCS screen
                cursorPos = (short) ((cursorPos + activeSize - 1) % activeSize);
            } else {
                // --- DBCS screen
                cursorLeftDbcs();
            }
            fireEvents();
        }
    }

    /**
     * For DBCS screens, move the cursor to previous location.
     */
    private void cursorLeftDbcs() {
        clearCursorSkip();
        cursorPos = (short) ((cursorPos + activeSize - 1) % activeSize);

        int type = getCellType(cursorPos);
        if (type == TYPE_RIGHT) {
            cursorPos = (short) ((cursorPos - 1) % activeSize);
        }
    }

    /**
     * Move the cursor down by one row. This method ignores the field
     * boundary.
     */
    public void cursorDown() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            if (!dbcsEnabled) {
                // --- SBCS screen
                cursorPos = (short) ((cursorPos + activeCols) % activeSize);
            } else {
                // --- DBCS screen
                cursorDownDbcs();
            }
            fireEvents();
        }
    }

    /**
     * For DBCS screens, move the cursor down by one row.
     */
    private void cursorDownDbcs() {
        advanceOverDbcsTrail();
        cursorPos = (short) ((cursorPos + activeCols) % activeSize);
        backOffDbcsTrail();
    }

    /**
     * Move the cursor up by one row. This method ignores the field
     * boundary.
     */
    public void cursorUp() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }

            // --- repaint old cursor position
            fireRegionChanged(cursorPos, cursorPos);

            if (!dbcsEnabled) {
                // --- SBCS screen
                cursorPos = (short) ((cursorPos + activeSize - activeCols) % activeSize);
            } else {
                // --- DBCS screen
                cursorUpDbcs();
            }
            fireEvents();
        }
    }

    /**
     * For DBCS screens, move the cursor up by one row.
     */
    private void cursorUpDbcs() {
        advanceOverDbcsTrail();
        cursorPos = (short) ((cursorPos + activeSize - activeCols) % activeSize);
        backOffDbcsTrail();
    }

    /**
     * Sets the cursor to the first field in the screen.
     */
    private void setCursorToFirstField() {
        _Wg17 current = fields._140()._127();
        if (current != null) {
            cursorPos = (short) ((current._109() + 1) % activeSize);
        } else {
            cursorPos = 0;
        }
        if (dbcsEnabled) {
            clearCursorSkip();
        }
    }

    /**
     * Scrolls the screen while the cursor is past its end.
     * Returns whether it scrolled.
     */
    private boolean scrollIfNeeded() {
        boolean scrolled = false;
        while(cursorPos >= activeSize) {
            scrolled = true;
            // scrolls screen by one line
            System.arraycopy(screenChars, 
                activeCols, screenChars, 0, activeSize - activeCols);
            for(int i = activeSize - activeCols; i < activeSize; i++) {
                screenChars[i] = 0;
            }
            // update the cursor
            cursorPos -= activeCols;
        }
        return scrolled;
    }

    /**
     * Processes an NVT-Ascii data stream from the host.
     */
    private void processNvtData() {
        while (!(inputPos >= inputLimit)) {
            switch (inputData[inputPos]) {
                case 0 :
                    break;
                case '\r' :
                    writePos = (short) (writePos / activeCols * activeCols);
                    break;
                case '\n' :
                    writePos = (short) (writePos + activeCols);
                    break;
                default :
                    screenChars[writePos++] = (char) inputData[inputPos];
            }
            cursorPos = writePos;
            scrollIfNeeded();
            writePos = cursorPos;
            inputPos++;
        }
        setKeyboardLocked(false, true);
        screenChanged = true;
    }

    /**
     * Processes an SSCP-LU data stream from the host.
     */
    private void processSscpData() {
        while (!(inputPos >= inputLimit)) {
            switch (inputData[inputPos]) {
                case 0:
                    break;
                case 0x15: // --- NewLine
                    int top = writePos / activeCols * activeCols;
                    int end = top + activeCols;
                    for (int i = writePos; i < end; i++) {
                        screenChars[i % activeSize] = 0;
                    }
                    writePos = (short) (end % activeSize);
                    break;
                default:
                    screenChars[writePos++] = (char) codepages[codepage]._463(inputData[inputPos]);
                    writePos %= activeSize;
            }
            cursorPos = writePos;
            inputPos++;
        }
        setKeyboardLocked(false, true);
        screenChanged = true;
    }

    /**
     * Processes a 3270 command.
     */
    private void process3270Command() {
        int val = inputData[inputPos++];
        switch (val) {
            case 0xF1:
            case 1 : // --- Write
                applyControlFlags(inputData[inputPos]);
                inputPos++;
                processWriteCommands();
                screenChanged = true;
                break;
            case 2 : // Read Buffer
            case 0xF2 : // Read Buffer
                aidCode = AID_NONE;
                readBufferExtended();
                break;
            case 5 : // -- Erase/Write
            case 0xF5 : // -- Erase/Write
            case 13 : // -- Erase/Write Alternate
            case 0x7E : // -- Erase/Write Alternate
                if(!inNestedCommand) {
                    applyViewport(inputData[inputPos - 1] == 0x7E || inputData[inputPos - 1] == 13);
                }
                clearScreen();
                applyControlFlags(inputData[inputPos]);
                inputPos++;
                processWriteCommands();
                screenChanged = true;
                break;
            case 6 : // Read Modified
            case 46 : // Read Modified
            case 0xF6 : // Read Modified
                aidCode = AID_NONE;
                sendAid();
                break;
            case 15 : // Erase all Unprotected
            case 0x6F : // Erase all Unprotected
                applyControlFlags(inputData[inputPos]);
                inputPos++;
                eraseUnprotected();
                setCursorToFirstField();
                setKeyboardLocked(false, true);
                aidCode = AID_NONE;
                break;
            case 17 : // -- Write Structured Field
            case 0xF3 : // -- Write Structured Field
                processStructuredFields();
                break;
            case 0x6E: // -- Read Modified All
                readBuffer();
                break;
            default :
                throw new IllegalStateException(
                    "Invalid command [0x"+ Integer.toString(inputData[inputPos-1], 16) + "] at 0x" +Integer.toString(inputPos-1, 16));
        }
    }

    /**
     * Handles an incoming buffer from the protocol layers.
     */
    protected void processData(
        int protocolMode, short[] buffer, int start, int limit) {
        synchronized (lock) {
            screenChanged = false;
            boolean wasLocked = keyboardLocked;
            inputData = buffer;
            inputLimit = limit;
            inputPos = start;
            alarmSounded = false;
            inNestedCommand = false;
            lastWriteIndex = -1;
            currentHighlight = 0;
            currentColor = 0;
            currentCharset = 0;
            writePos = cursorPos;

            if (mode != protocolMode) {
                if (mode == MODE_NONE) {
                    // --- Connection complete
                    setState(STATE_CONNECTED);
                }
                setMode(protocolMode);
                screenChanged = true;
                if (protocolMode != MODE_3270 || forceUpdate) {
                    setKeyboardLocked(false, true);
                }
            }
            try {
                switch (mode) {
                    case MODE_3270 :
                        process3270Command();
                        break;
                    case MODE_NVT :
                        processNvtData();
                        break;
                    case MODE_SSCP :
                        processSscpData();
                        break;
                }
                if (mode == MODE_SSCP) {
                    readStart = cursorPos;
                }
                if (screenChanged) {
                    fireScreenChange(wasLocked, keyboardLocked);
                }
            } catch (IllegalStateException e) {
                // Bad data stream: lock the keyboard, dump the input
                // and report an error
                setKeyboardLocked(true, true);
                System.err.println(e.getMessage());
                dumpInput(inputData, inputLimit);
                fireError();
            } finally {
                fireEvents();
            }
        }
    }

    /**
     * Processes Write Structured Field commands.
     */
    private void processStructuredFields() {
        while (true) {
            if (inputPos >= inputLimit) {
                return;
            }

            // Get the length of the structured field
            int len = (inputData[inputPos++] << 8) + inputData[inputPos++];
            if (len == 0) {
                // --- Fill the rest of the stream
                len = inputLimit - (inputPos - 2);
            }
            if (len < 3) {
                System.err.println(
                    "Invalid Write Structured Field Length" + len);
                dumpInput(inputData, inputLimit);
                fireError();
                inputPos = inputLimit; 
                return;
            }

            int wsfType = inputData[inputPos++];
            switch (wsfType) {
                case 1 : // Read partition
                    readPartition(len - 3);
                    break;
                case 3 : // EraseReset
                    eraseReset(len - 3);
                    screenChanged = true;
                    break;
                case 9 : // Set Reply Mode
                    setReplyMode(len - 3);
                    break;
                case 64 : // Embedded command
                    processEmbeddedCommand(len - 3);
                    break;
                default :
                    System.err.println("Unknown Structured Field ID 0x" 
                        + Integer.toHexString(inputData[inputPos-1]));
                    dumpInput(inputData, inputLimit); 
                    inputPos += len - 3;
            }
        }
    }

    /**
     * Handles the Erase/Reset structured field.
     */
    private void eraseReset(int length) {
        applyViewport((inputData[inputPos++] & 0x80) != 0);
        clearScreen();
    }

    /**
     * Handles the Set Reply Mode structured field.
     */
    private void setReplyMode(int length) {
        inputPos++; // Skip PID byte
        int replyType = inputData[inputPos++];

        int count = 0;
        replyAttrTypes = null;
        switch (replyType) {
            case 0 : 
                replyMode = PT_STRING;
                break;
            case 1 : 
                replyMode = PT_FIELD;
                break;
            case 2 : 
                replyMode = PT_EXTENDED_FIELD;
                count = length - 2;
                break;
            case 0x97 : 
                replyMode = PT_EXTENDED_CHARACTER;
                count = length - 2;
                break;
            default: 
                System.err.println("Unexpected RM:" + replyType); 
                break;
        }
        // Save the list of attribute types to be returned
        // with extended mode
        if (count > 0) { 
            replyAttrTypes = new short[count]; 
            for (int i = 0; i < count; i++) {
                replyAttrTypes[i] = inputData[inputPos++];
            }
        }
    }

    /**
     * Handles Read Partition structured field operations.
     */
    private void readPartition(int length) {
        short pid = inputData[inputPos++];
        switch (inputData[inputPos++]) {
            case 0x02 : // --- Query
                short[] qcodes;
                if (codepages[dbcsCodepage] != null) {
                    qcodes = EXTENDED_QCODES;
                } else {
                    qcodes = BASIC_QCODES;
                }
                sendQueryReply(pid, qcodes, 0, qcodes.length);
                break;
            case 0x03 : // --- Query List
                readPartitionQueryList(pid, length - 2);
                inputPos += (length - 2);
                break;
            default : 
                System.err.println("Unrecognized WSF Read Partition " 
                    + inputData[inputPos-1]);
                dumpInput(inputData, inputLimit); 
                fireError();
                inputPos += (length - 2);
        }
    }

    /**
     * Handles an embedded 3270 command from a WSF.
     * 
     * @param structuredDataLength the length of the structured data.
     */
    private void processEmbeddedCommand(int structuredDataLength) {
        // Temporarily change the inputLimit variable
        int saveLimit = inputLimit;
        inputLimit = inputPos + structuredDataLength;
        inputPos++; // Skip the flag byte
        
        inNestedCommand = true;
        try {
            process3270Command();
        } finally {
            // Restore the inputLimit and clean up variables
            inNestedCommand = false; 
            inputLimit = saveLimit;
        }
    }

    /**
     * Sends a SNA Query Reply structured field.
     */
    private void sendQueryReply(
        int pid, short[] qcodes, int qcIndex, int qcCount) {
        
        if (pid != 0xFF) {
            System.err.println(
                "Invalid PID in Read Partition Query: " + pid);
            dumpInput(inputData, inputLimit);
            fireError();
        }

        // --- Initialize variables and local code buffer.
        int reply = 0;
        short[] buffer = new short[8192];

        // --- Start building the SNA response.
        reply = 0;
        buffer[reply++] = (short) AID_SF;

        for (int i = qcIndex; i < qcIndex + qcCount; i++) {
            switch (qcodes[i]) {
                case QCODE_SUMMARY :
                    reply = appendSummaryReply(buffer, reply);
                    break;
                case QCODE_ALT_SIZE :
                    reply = appendAltSizeReply(buffer, reply);
                    break;
                case QCODE_USABLE_AREA :
                    reply = appendUsableAreaReply(buffer, reply);
                    break;
                case QCODE_CHARSET :
                    reply = appendCharsetReply(buffer, reply);
                    break;
                case QCODE_IMPLICIT :
                    reply = appendImplicitReply(buffer, reply);
                    break;
                case QCODE_DDM :
                    reply = appendDdmReply(buffer, reply);
                    break;
                case QCODE_COLOR :
                    reply = appendColorReply(buffer, reply);
                    break;
                case QCODE_SYMBOLS :
                    reply = appendSymbolReply(buffer, reply);
                    break;
                default :
                    System.err.println("Unsupported QCODE 0x" 
                        + Integer.toHexString(qcodes[i])); 
            }
        }

        connection._26(buffer, reply);
    }

    /**
     * Handles Query List operations received from Partition Read operations.
     */
    private void readPartitionQueryList(int pid, int length) {
        if (pid != 0xFF) {
            System.err.println(
                "Invalid PID in Read Partition Query List: " + pid);
            dumpInput(inputData, inputLimit);
            fireError();
        }
        
        switch ((inputData[inputPos] >> 6) & 0x03) {
            case 0 : // --- Accepted Query Codes
                sendQueryReply(pid, inputData, inputPos + 1, length - 1);
                break;
            case 1 : // --- Active Query Codes
                sendQueryReply(pid, inputData, inputPos + 1, length - 1);
                break;
            case 2 : // --- All supported Query Codes
                short[] qcodes;
                if (codepages[dbcsCodepage] != null) {
                    qcodes = EXTENDED_QCODES;
                } else {
                    qcodes = BASIC_QCODES;
                }
                sendQueryReply(pid, qcodes, 0, qcodes.length);
                break;
            default :
                short[] qc;
                if (codepages[dbcsCodepage] != null) {
                    qc = EXTENDED_QCODES;
                } else {
                    qc = BASIC_QCODES;
                }
                
                sendQueryReply(pid, qc, 0, qc.length);
        }
    }

    /**
     * Build a Summary Query Reply.
     */
    private int appendSummaryReply(short[] buffer, int pos) {
        short[] codes;
        if (codepages[dbcsCodepage] != null) {
            codes = EXTENDED_QCODES;
        } else {
            codes = BASIC_QCODES;
        }

        int length = codes.length + 4;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_SUMMARY;

        for (int i = 0; i < codes.length; i++) {
            buffer[pos++] = codes[i];
        }
        return pos;
    }

    /**
     * Build a Charset Reply.
     */
    private int appendCharsetReply(short[] buffer, int pos) {
        int length = 38;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_CHARSET;
        buffer[pos++] = 0x00; // Flag byte
        buffer[pos++] = 0x10; // SDW
        buffer[pos++] = 0x00; // SDH
        buffer[pos++] = 0xF4;
        for (int i = 0xF1; i <= 0xFF; i++) {
            buffer[pos++] = (short) i;
            buffer[pos++] = (short) i;
        }
        return pos;
    }

    /**
     * Build a Symbol Reply.
     */
    private int appendSymbolReply(short[] buffer, int pos) {
        int length = 13;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_SYMBOLS;
        buffer[pos++] = 0x04; // Flag byte
        buffer[pos++] = 0x00;
        buffer[pos++] = 0xF0;
        buffer[pos++] = 0xF1;
        buffer[pos++] = 0xF1;
        buffer[pos++] = 0xF2;
        buffer[pos++] = 0xF2;
        buffer[pos++] = 0xF4;
        buffer[pos++] = 0xF4;
        return pos;
    }

    /**
     * Build a Alt Screen Size Reply.
     */
    private int appendAltSizeReply(short[] buffer, int pos) {
        int length = 17;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_ALT_SIZE;
        buffer[pos++] = 0;
        buffer[pos++] = 0;
        buffer[pos++] = 0xB;
        buffer[pos++] = 0x01;
        buffer[pos++] = 0x00;
        int val = 80;
        buffer[pos++] = (short) (val >> 8);
        buffer[pos++] = (short) (val & 0xff);
        val = 24;
        buffer[pos++] = (short) (val >> 8);
        buffer[pos++] = (short) (val & 0xff);
        buffer[pos++] = (short) (cols >> 8);
        buffer[pos++] = (short) (cols & 0xff);
        buffer[pos++] = (short) (rows >> 8);
        buffer[pos++] = (short) (rows & 0xff);
        return pos;
    }

    /**
     * Build a Usable Area Reply.
     */
    private int appendUsableAreaReply(short[] buffer, int pos) {
        int length = 27;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_USABLE_AREA;
        buffer[pos++] = 0x01; // Byte 5
        buffer[pos++] = 0x00; // Byte 6 (Flag byte)
        
        short width = cols;
        buffer[pos++] = (short) (width >> 8);
        buffer[pos++] = (short) (width & 0xFF);
        short height = rows;
        buffer[pos++] = (short) (height >> 8);
        buffer[pos++] = (short) (height & 0xFF);
        buffer[pos++] = 0x1;
        
        int oneChar = 1;
        int fourMicroInches = 4;
        buffer[pos++] = (short) (oneChar >> 8);
        buffer[pos++] = (short) (oneChar & 0xff);
        buffer[pos++] = (short) (fourMicroInches >> 8);
        buffer[pos++] = (short) (fourMicroInches & 0xff);
        
        buffer[pos++] = (short) (oneChar >> 8);
        buffer[pos++] = (short) (oneChar & 0xff);
        buffer[pos++] = (short) (fourMicroInches >> 8);
        buffer[pos++] = (short) (fourMicroInches & 0xff);   
        
        buffer[pos++] = 0x06;
        buffer[pos++] = 0x0D;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        
        return pos;
    }

    /**
     * Build an Implicit Partition Reply.
     */
    private int appendImplicitReply(short[] buffer, int pos) {
        int length = 7;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_IMPLICIT;
        buffer[pos++] = 0x00; // Flag
        buffer[pos++] = 0x01;
        buffer[pos++] = 0x02;
        return pos;
    }

    /**
     * Build a Ddm Reply.
     */
    private int appendDdmReply(short[] buffer, int pos) {
        int length = 11;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_DDM;
        buffer[pos++] = 0x00; // Flag
        buffer[pos++] = 0x03;
        buffer[pos++] = 0x01;
        buffer[pos++] = 0xF8;
        buffer[pos++] = 0x03;
        buffer[pos++] = 0x02;
        buffer[pos++] = 0x01;
        return pos;
    }

    /**
     * Build a Color Reply.
     */
    private int appendColorReply(short[] buffer, int pos) {
        int length = 16;
        buffer[pos++] = (short) (length >> 8);
        buffer[pos++] = (short) (length & 0xFF);
        buffer[pos++] = 0x81;
        buffer[pos++] = QCODE_COLOR;
        buffer[pos++] = 0x0C; // Flag byte
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x06;
        buffer[pos++] = 0x0D;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x03;
        buffer[pos++] = 0x00;
        buffer[pos++] = 0x20;
        buffer[pos++] = 0xF8;
        return pos;
    }

    /**
     * Reports a failure to connect to the host.
     */
    protected void reportConnectFailure(int errorType) {
        synchronized (lock) {
            int messageIndex;
            switch (errorType) {
                case 0 :
                    messageIndex = MSG_CONNECT_FAILED;
                    break;
                case 1 :
                    messageIndex = MSG_TERMINATED_BY_HOST;
                    break;
                case 2 :
                    messageIndex = MSG_TERMINATED;
                    break;
                case 3 :
                    messageIndex = MSG_TIMED_OUT;
                    break;
                case 4 :
                    messageIndex = MSG_NOT_TN3270;
                    break;
                case 10 :
                case 12 :
                    messageIndex = MSG_UNSPECIFIED;
                    break;
                case 11 :
                    messageIndex = MSG_DEVICE_IN_USE;
                    break;
                case 13 :
                    messageIndex = MSG_INVALID_NETNAME;
                    break;
                case 14 :
                    messageIndex = MSG_INVALID_DEVICE_TYPE;
                    break;
                case 15 :
                    messageIndex = MSG_NOT_TERMINAL;
                    break;
                case 16 :
                    messageIndex = MSG_FAILED;
                    break;
                case 17 :
                    messageIndex = MSG_INTERNAL_ERROR;
                    break;
                default :
                    messageIndex = MSG_UNSPECIFIED;
            }
            setStateWithMessage(STATE_DISCONNECTED, messageIndex);
            fireEvents();
        }
    }

    /**
     * Returns field text from the screen starting at the
     * given offset up to the end of its field.
     *
     * @param pos The starting position of the field.
     * @param maxLen The maximum number of characters to return,
     *               or -1 for no limit.
     * @return A string containing the field text from the given offset.
     */
    public String readFieldText(short pos, short maxLen) {
        StringBuffer sb = new StringBuffer();
        synchronized (lock) {
            int desclen = 0;
            
            short start = (short) (pos % activeSize);
            // Find attribute location
            short endpos;
            _Wg17 current = fields._139(pos);
            if (current._118()) {
                endpos = (short) (activeSize - 1);
            } else if (current._109() == start) {
                // the offset is the attribute itself
                sb.append(' ');
                return sb.toString();
            } else {
                if (!current._106()._118()) {
                    endpos = (short) (current._106()._109() - 1);
                } else {
                    endpos = (short) (current._106()._106()._109() - 1);
                }
                if (endpos < start) {
                    endpos += activeSize;
                }
                
            }
            // --- read to the end byte.
            for (short i = start; i <= endpos; i++) {
                char c = screenChars[(short) (i % activeSize)];
                sb.append(c);
                if(maxLen != -1) {
                    if(--maxLen == 0) break;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Erases the current field.
     */
    public void eraseCurrentField() {
        eraseField(cursorPos);
    }
    
    /**
     * Erases the field at the given position.
     */
    public void eraseField(short position) {
        synchronized (lock) {
            boolean isDbcs = false;
            short start = (short) (position % activeSize);
            // Find attribute location
            short endpos;
            _Wg17 current = fields._139(start);
            if (current._109() == start) {
                throw new IllegalStateException();
            }
            endpos = current._119();
            if (endpos < start) {
                endpos += activeSize;
            }
            if (!current._129()) {
                if (dbcsEnabled) {
                    if (current._121()
                        && (getCellType(start) == TYPE_LEFT
                        || screenChars[start] == SI_CHAR)) {
                        isDbcs = true;
                    }
                    clearCursorSkip();
                }
                for (short i = start; i <= endpos; i++) {
                    screenChars[(short) (i % activeSize)] = 0;
                }
                if (isDbcs) {
                    screenChars[start] = SI_CHAR;
                }
                current._117();
                fireRegionChanged(start, (short) (endpos % activeSize));
                fireEvents();
            } else {
                throw new IllegalStateException();
            }
        }
    }

    /**
     * Applies the write control character.
     */
    private void applyControlFlags(short flagbits) {
        if ((flagbits & 0x01) != 0) {
            // Reset the modified flags of all fields
            _Wg17 current = fields._140();
            while (true) {
                current = current._106();
                if (current._118()) {
                    break;
                }
                screenChars[current._109()] &= ~0x01;
            }
        }
        if ((flagbits & 0x02) != 0) {
            setKeyboardLocked(false, true);
        }
        if ((flagbits & 0x04) != 0) {
            alarmSounded = true;
        }
    }

    /**
     * Handles the attribute pairs of a Start Field Extended order.
     */
    private void processAttrPairs() {
        for (int i = (short)(inputData[inputPos++]) ; i != 0; i--) {
            switch ((int) inputData[inputPos++]) {
                case 0x00: // All cleared
                    highlightCells[writePos] = 0;
                    colorCells[writePos] = '\0';
                    charsetCells[writePos] = 0;
                    inputPos++;
                    break;
                case 0xC2: // ignored
                    inputPos++;
                    break;
                case 0x41: // highlighting
                    highlightCells[writePos] = (char) inputData[inputPos];
                    inputPos++;
                    break;
                case 0x42: // color
                    colorCells[writePos] = (char) inputData[inputPos];
                    inputPos++;
                    break;
                case 0x43: // character set
                    charsetCells[writePos] = inputData[inputPos];
                    inputPos++;
                    break;    
                case 0xC0: // field attribute
                    screenChars[writePos] = (char) inputData[inputPos];
                    inputPos++;
                    break;    
                case 0xFE:
                    boolean isProtected = inputData[inputPos] == 0x01;
                    if (dbcsEnabled) {
                        _Wg17 field = fields._139(writePos);
                        field._113(isProtected);
                    }
                    inputPos++;
                    break;
                default:
                    inputPos++;
                    System.err.println("Skipping unsupported extended attribute 0x" + Integer.toString(inputData[inputPos - 2], 16));
            }
        }
    }

    /**
     * Handles the Set Attribute order.
     */
    private void processSetAttribute() {
        // skip the order byte
        inputPos++; 
        switch(inputData[inputPos++]) {
            case 0x41:
                currentHighlight = (char) inputData[inputPos];
                break;
            case 0x42: // --- Track color
                currentColor = (char) inputData[inputPos];
                break;
            case 0x43:
                currentCharset = inputData[inputPos];
                break;
            case 0x00:
                currentColor = 0;
                currentHighlight = 0;
                currentCharset = 0;
                break;
        }
        inputPos++;
    }

    /**
     * Processes the Modify Field order.
     */
    private void processModifyField() {
        inputPos++;
        short count = inputData[inputPos++];

        _Wg17 field = fields._139(writePos);
        if (field._109() != writePos) {
            // --- not at an attribute: skip the attribute pairs
            inputPos = (short) (inputPos + count * 2);
        } else {
            if (count == 0 && field._109() == writePos) {
                writePos = (short) ((writePos + 1) % activeSize);
                inputPos++;
            } else {
                for (int i = count; i != 0; i--) {
                    switch ((int) inputData[inputPos++]) {
                        case 0x00: // --- All cleared
                            highlightCells[writePos] = 0;
                            colorCells[writePos] = '\0';
                            charsetCells[writePos] = 0;
                            inputPos++;
                            break;
                        case 0x41: // --- highlighting
                            highlightCells[writePos] = (char) inputData[inputPos];
                            inputPos++;
                            break;
                        case 0x42: // --- Track color
                            colorCells[writePos] = (char) inputData[inputPos];
                            inputPos++;
                            break;
                        case 0xC0: // --- field attribute
                            screenChars[writePos] = (char) inputData[inputPos];
                            inputPos++;
                            break;
                        default:   // Skip others
                            inputPos++;
                    }
                }
                writePos = (short) ((writePos + 1) % activeSize);
            }
        }
    }

    /**
     * Handles Program Tab Operations.
     */
    private void processProgramTab() {

        // Fill with nulls only right after written data inside a field
        _Wg17 currentattr = fields._139(writePos);
        boolean mustFillWithNulls = lastWriteIndex == inputPos - 1
            && currentattr._109() != writePos;
        short nextLocation = 0;

        if (!currentattr._118()) {
            _Wg17 attr;
            if (!currentattr._129() && writePos == currentattr._109()) {
                // --- at the attribute of an unprotected field
                attr = currentattr;
                mustFillWithNulls = false;
            } else {
                attr = currentattr._127();
            }
            if (attr != null) {
                nextLocation = attr._122();
                if (nextLocation < writePos) {
                    nextLocation = 0;
                }
            }
        }

        // Fill with 0 to the end of field
        if (mustFillWithNulls) {
            short start = writePos;
            short end = currentattr._119();
            if (end < start) {
                end = (short) (activeSize - 1);
            }
            for (int i = start; i <= end; i++) {
                screenChars[i] = (char) 0;
                highlightCells[i] = 0;
                colorCells[i] = '\0';
                charsetCells[i] = 0;
            }
            if (end == activeSize - 1) {
                lastWriteIndex = inputPos;
            }
        }
        writePos = nextLocation;
        inputPos++;
    }

    /**
     * Handles Repeat To Address operations.
     */
    private void processRepeatToAddress() {
        inputPos++; // --- skip repeat to address command.
        short end = _Wg13._72(inputData[inputPos],
                inputData[inputPos + 1]);
        inputPos += 2;

        if (end > activeSize - 1) {
            System.err.println("Bad repeat-to-address offset " + end);
            inputPos += 1;
            return;
        } else if (inputData[inputPos] == CHAR_ESCAPE_BYTE) {
            inputPos += 1;
            inputData[inputPos] =
                codepages[codepage]._464((short) 42);
        }

        char ch;
        boolean isDbcs = false;
        char fillChar = DUMMY_CHAR;
        if (!dbcsEnabled) {
            // --- SBCS screen
            ch = (char) codepages[codepage]._463(inputData[inputPos]);
            inputPos++;
        } else {
            // --- DBCS screen
            charsetCells[writePos] = currentCharset;

            _Wg17 attr = fields._139(writePos);
            short code = attr._111(writePos);

            if (code == DBCS_CHARSET || shiftedOut) {
                short pair = (short) (inputData[inputPos++] * 256
                    + inputData[inputPos++]);
                ch = (char) codepages[dbcsCodepage]._463(pair);
                isDbcs = true;
            } else {
                ch = (char) codepages[codepage]._463(inputData[inputPos]);
                inputPos++;
            }
        }
        // --- Full screen replace
        if (end == writePos) {
            for (int i = 0; i < activeSize; i++) {
                screenChars[i] = ch;
                highlightCells[i] = currentHighlight;
                colorCells[i] = currentColor;
                charsetCells[i] = currentCharset;
                if (isDbcs) {
                    i++;
                    screenChars[i] = fillChar;
                    highlightCells[i] = currentHighlight;
                    colorCells[i] = currentColor;
                    charsetCells[i] = currentCharset;
                }
            }
            fields._135();
        } else {
            if (end < writePos) {
                end += activeSize;
            }
            for (int i = writePos; i < end; i++) {
                int offset = i % activeSize;
                screenChars[offset] = ch;
                highlightCells[offset] = currentHighlight;
                colorCells[offset] = currentColor;
                charsetCells[offset] = currentCharset;
                if (isDbcs) {
                    i++;
                    offset = i % activeSize;
                    screenChars[offset] = fillChar;
                    highlightCells[offset] = currentHighlight;
                    colorCells[offset] = currentColor;
                    charsetCells[offset] = currentCharset;
                }
            }
            fields._141(writePos, (short) ((end - 1) % activeSize));
        }
        writePos = (short) (end % activeSize);
    }

    /**
     * Handles Erase Unprotected To Address.
     */
    private void processEraseUnprotectedTo() {
        inputPos++; // --- skip erase unprotected to address command.
        short end = _Wg13._72(inputData[inputPos],
                inputData[inputPos + 1]);
        inputPos += 2; // --- skip the address

        short start = writePos;

        if (end <= start) {
            end += activeSize;
        }
        for (int i = start; i < end; i++) {
            short off = (short) (i % activeSize);
            _Wg17 attr = fields._139(off);
            if (!attr._129() && attr._109() != off) {
                screenChars[off] = 0;
                // --- reset color and highlight
                colorCells[off] = '\0';
                highlightCells[off] = 0;
                charsetCells[off] = 0;
            }
        }
        writePos = (short) (end % activeSize);
    }
    /**
     * Sends a 3270 AID.
     */
    private void sendAid() {
        inputData = new short[8192];
        inputPos = 0;
        switch (aidCode) {
            case AID_PA3:
            case AID_PA1:
            case AID_CLEAR:
            case AID_PA2:
                // --- short read: the AID only
                inputData[inputPos] = aidCode;
                inputPos++;
                break;
            case AID_SELECTOR_PEN :
                buildReadModifiedBuffer();
                break;
            default :
                buildFullBuffer();
        }
        connection._26(inputData, inputPos);
    }

    /**
     * Builds the AID, the cursor address and the addresses of
     * the modified fields.
     */
    private void buildReadModifiedBuffer() {
        inputData[inputPos] = aidCode;
        inputPos++;

        _Wg13._74(inputData, inputPos, cursorPos);
        inputPos += 2;

        // Send modified field addresses to host
        _Wg17 field = fields._140()._106();
        while (!field._118()) {
            if ((screenChars[field._109()] & FLAG_MDT) != 0) {
                inputData[inputPos] = CHAR_SBA_BYTE;
                inputPos++;

                _Wg13._74(inputData, inputPos,
                        (short) ((field._109() + 1) % activeSize));
                inputPos += 2;
            }
            field = field._106();
        }
    }

    /**
     * Builds an outbound buffer containing the AID, the cursor address and
     * the modified fields. The buffer must already be set up.
     */
    private void buildFullBuffer() {
        inputData[inputPos] = aidCode;
        inputPos++;

        _Wg13._74(inputData, inputPos, cursorPos);
        inputPos += 2;
        lastColor = 0;
        lastHighlight = 0;
        lastCharset = 0;

        _Wg17 field = fields._140()._106();
        while (true) {
            if (field._103()) {
                if (!field._118()) {
                    inputData[inputPos] = CHAR_SBA_BYTE;
                    inputPos++;

                    short location = (short) ((field._109() + 1) % activeSize);
                    if (replyMode == PT_EXTENDED_CHARACTER) {
                        location = field._109();
                    }
                    _Wg13._74(inputData, inputPos, location);
                    inputPos += 2;

                    if (replyMode == PT_EXTENDED_CHARACTER) {
                        inputData[inputPos++] = CHAR_SFE_BYTE;
                        inputData[inputPos++] = 1;
                        inputData[inputPos++] = 0x43;
                        inputData[inputPos++] = charsetCells[field._109()];
                    }
                }
                if (!dbcsEnabled) {
                    writeFieldData(field);
                } else {
                    writeFieldDataDbcs(field);
                }
            }
            field = field._106();
            if (field._118()) {
                break;
            }
        }
    }

    /**
     * Build an extended Read Buffer response.
     */
    private void buildExtendedBuffer() {
        inputData[inputPos++] = aidCode;

        _Wg13._74(inputData, inputPos, cursorPos);
        inputPos += 2;

        lastColor = 0;
        lastHighlight = 0;
        lastCharset = 0;

        for (short i = 0; i < activeSize; i++) {
            _Wg17 field = fields._139(i);

            if (field._109() == i) {
                if (replyMode != PT_STRING
                    && (colorCells[i] != 0 || highlightCells[i] != 0
                    || charsetCells[i] != 0 || field._121())) {
                    inputData[inputPos++] = CHAR_SFE_BYTE;
                    short count = 1;
                    int lastpos = inputPos++;
                    inputData[inputPos++] = 0xC0;
                    inputData[inputPos++] = (short) screenChars[i];
                    if (colorCells[i] != 0) {
                        inputData[inputPos++] = 0x42;
                        inputData[inputPos++] = (short) colorCells[i];
                        count++;
                    }
                    if (highlightCells[i] != 0) {
                        inputData[inputPos++] = 0x41;
                        inputData[inputPos++] = (short) highlightCells[i];
                        count++;
                    }
                    if (charsetCells[i] != 0) {
                        inputData[inputPos++] = 0x43;
                        inputData[inputPos++] = charsetCells[i];
                        count++;
                    }
                    if (field._121()) {
                        inputData[inputPos++] = 0xFE;
                        inputData[inputPos++] = 1;
                        count++;
                    }
                    inputData[lastpos] = count;
                } else {
                    inputData[inputPos++] = CHAR_SF_BYTE;
                    inputData[inputPos++] = (short) screenChars[i];
                }
            } else {
                writeAttrsFor(field, i);
                
                inputData[inputPos++] =
                    codepages[codepage]._464((short) screenChars[i]);

            }
        }
    }

    /**
     * Writes an extended attribute for a given position, if the prevailing
     * color, highlight or charset has changed from its last value.
     */
    private void writeAttrsFor(_Wg17 field, short location) {
        if (replyMode != PT_EXTENDED_FIELD) {
            return;
        }
        for (int i = 0; i != replyAttrTypes.length; i++) {
            switch (replyAttrTypes[i]) {
                case 0x41:
                    char colorval = highlightCells[location];
                    if (lastHighlight != colorval) {
                        inputData[inputPos++] = CHAR_SA_BYTE;
                        inputData[inputPos++] = 0x41;
                        inputData[inputPos++] = (short) colorval;
                        lastHighlight = colorval;
                    }
                    break;
                case 0x42:
                    colorval = colorCells[location];
                    if (lastColor != colorval) {
                        inputData[inputPos++] = CHAR_SA_BYTE;
                        inputData[inputPos++] = 0x42;
                        inputData[inputPos++] = (short) colorval;
                        lastColor = colorval;
                    }
                    break;
                case 0x43:
                    short charsetval = charsetCells[location];
                    if (lastCharset != charsetval) {
                        inputData[inputPos++] = CHAR_SA_BYTE;
                        inputData[inputPos++] = 0x43;
                        inputData[inputPos++] = charsetval;
                        lastCharset = charsetval;
                    }
                    break;
            }
        }
    }
    /**
     * Writes an SBCS field.
     */
    private void writeFieldData(_Wg17 field) {
        short offset = field._122();
        short length = field._130();
        for (short i = 0; i < length; i++) {
            short s = (short) ((offset + i) % activeSize);
            if (screenChars[s] != 0) {
                writeAttrsFor(field, s);
                inputData[inputPos] = 
                    codepages[codepage]._464((short) screenChars[s]);
                inputPos++;
            }
        }
    }
    /**
     * Writes a field of a DBCS screen.
     */
    private void writeFieldDataDbcs(_Wg17 field) {
        short offset = field._122();
        short length = field._130();
        boolean ebcdicShift = false;
        if (getCellType(offset) == TYPE_LEFT) {
            ebcdicShift = true;
        }
        for (short i = 0; i < length; i++) {
            short s = (short) ((offset + i) % activeSize);
            if (screenChars[s] == SI_CHAR) {
                inputData[inputPos++] = SI_BYTE;
                ebcdicShift = false;
            } else if (screenChars[s] == SO_CHAR) {
                inputData[inputPos++] = SO_BYTE;
                ebcdicShift = true;
            } else if (ebcdicShift == false) {
                if (screenChars[s] != 0) {
                    writeAttrsFor(field, s);
                    inputData[inputPos++] = 
                        codepages[codepage]._464((short) screenChars[s]);
 
                }
            } else {
                if (screenChars[s] != 0) {
                        char ebcdicChar = (char) codepages[dbcsCodepage]._464(
                            (short) screenChars[s]);
                        short left = (short) ((ebcdicChar >> 8) & 0xFF);
                        short right = (short) (ebcdicChar & 0xFF);
                        writeAttrsFor(field, s);
                        inputData[inputPos++] = left;
                        inputData[inputPos++] = right;
                }
                i++;
            }
        }
    }

    /**
     * Writes a character from the host on a DBCS screen.
     */
    private void writeDbcsCell() {
        charsetCells[writePos] = currentCharset;

        _Wg17 attr = fields._139(writePos);

        short code = attr._111(writePos);

        if (code == DBCS_CHARSET || shiftedOut) {
            short pair = (short) (inputData[inputPos++] * 256
                + inputData[inputPos++]);
            char ch = (char) codepages[dbcsCodepage]._463(pair);
            screenChars[writePos] = ch;
            highlightCells[writePos] = currentHighlight;
            colorCells[writePos] = currentColor;
            lastWriteIndex = inputPos;
            writePos = (short) ((writePos + 1)
                % activeSize);
            screenChars[writePos] = DUMMY_CHAR;
            highlightCells[writePos] = currentHighlight;
            colorCells[writePos] = currentColor;
            charsetCells[writePos] = currentCharset;
        } else {
            screenChars[writePos] = (char) codepages[code]._463(
                inputData[inputPos]);
            highlightCells[writePos] = currentHighlight;
            colorCells[writePos] = currentColor;
            lastWriteIndex = inputPos;
            inputPos++;
        }
        writePos = (short) ((writePos + 1)
            % activeSize);
    }

    /**
     * Processes the orders and data of a 3270 write command.
     */
    private void processWriteCommands() {
        while (true) {
            if (inputPos >= inputLimit) {
                return;
            }
            // --- this would be an error condition.
            if (writePos >= activeSize) {
                throw new IllegalStateException(
                    "Bad buffer address [" + writePos + "] at 0x" 
                    + Integer.toString(inputPos, 16));
            }
    
            switch (inputData[inputPos]) {
                case 0x05 : // Program Tab
                    processProgramTab();
                    break;
                case CHAR_ESCAPE_BYTE : // Graphic Escape: shown as '*'
                    inputPos++;
                    inputData[inputPos] = codepages[codepage]._464((short) 42);
                    break;
                case SO_BYTE : // Shift Out byte
                    if (fields._132(writePos))
                                fields._137(writePos);
                    screenChars[writePos] = SO_CHAR;
                    lastWriteIndex = inputPos;
                    shiftedOut = true;
                    writePos = (short) ((writePos + 1) % activeSize);
                    inputPos++;
                    break;
                case SI_BYTE : // Shift In byte
                    if (fields._132(writePos))
                                fields._137(writePos);
                    screenChars[writePos] = SI_CHAR;
                    lastWriteIndex = inputPos;
                    shiftedOut = false;
                    writePos = (short) ((writePos + 1) % activeSize);
                    inputPos++;
                    break;
                case CHAR_SBA_BYTE : // Set Buffer Address
                    short tempLoc = _Wg13._72(
                            inputData[inputPos + 1],
                            inputData[inputPos + 2]);
                    if (tempLoc >= activeSize) {
                        throw new IllegalStateException(
                                "Bad buffer address [" + tempLoc + "] at 0x" 
                                + Integer.toString(inputPos, 16));
                    }
                    writePos = tempLoc;
                    inputPos += 3;
                    break;
                case 0x12 : // Erase Unprotected to Address
                    processEraseUnprotectedTo();
                    break;
                case 0x13 : // Insert Cursor
                    cursorPos = writePos;
                    inputPos++;
                    break;
                case CHAR_SF_BYTE : // Start Field
                    if (!fields._132(writePos)) {
                        _Wg17 newAttr = new _Wg17(this, writePos);
                        fields._136(newAttr);
                    }
                    screenChars[writePos] = (char) inputData[inputPos + 1];
                    highlightCells[writePos] = 0;
                    colorCells[writePos] = 0;
                    charsetCells[writePos] = 0;
                    writePos = (short) ((writePos + 1) % activeSize);
                    inputPos += 2;
                    break;
                case CHAR_SA_BYTE : // Set Attribute
                    processSetAttribute();
                    break;
                case CHAR_SFE_BYTE : // Start Field Extended
                    if (!fields._132(writePos)) {
                        _Wg17 newAttr = new _Wg17(this, writePos);
                        fields._136(newAttr);
                    }   
                    highlightCells[writePos] = 0;
                    colorCells[writePos] = '\u0000';
                    charsetCells[writePos] = 0;
                    inputPos++;
                    processAttrPairs();
                    writePos = (short) ((writePos + 1) % activeSize);
                    break;
                case 0x2C : // Modify Field
                    processModifyField();
                    break;
                case 0x3C : // Repeat to Address
                    processRepeatToAddress();
                    break;
                default :
                    if (fields._132(writePos))
                                fields._137(writePos);

                    if (!dbcsEnabled) {
                        screenChars[writePos] = (char) codepages[codepage]
                            ._463(inputData[inputPos]);
                        highlightCells[writePos] = currentHighlight;
                        colorCells[writePos] = currentColor;
                        charsetCells[writePos] = currentCharset;
                        lastWriteIndex = inputPos;
                        writePos = (short) ((writePos + 1) % activeSize);
                        inputPos++;
                    } else {
                        writeDbcsCell();
                    }
            }
        }
    }

    /** 
     * Erases all unprotected fields 
     */
    private void eraseUnprotected() {
        _Wg17 field = fields._140()._106();
        
        if (fields._133()) {
            // No fields, clear all cells
            for (int i = 0; i < activeSize; i++) {
                screenChars[i] = 0;
                highlightCells[i] = 0;
                colorCells[i] = '\0';
                charsetCells[i] = 0;
            }
        } else {
            while (true) {
                if (field._118()) {
                    break;
                }
                if (!field._129()) {
                    short start1 = field._122();
                    short end = field._119();
    
                    if (end < start1) {
                        // Field wraps past end of buffer
                        for (int i = start1; i < activeSize; i++) {
                            screenChars[i] = 0;
                            highlightCells[i] = 0;
                            colorCells[i] = '\0';
                            charsetCells[i] = 0;
                        }
                        start1 = 0;
                    } 
                    for (int i = start1; i <= end; i++) {
                        screenChars[i] = 0;
                        highlightCells[i] = 0;
                        colorCells[i] = '\0';
                        charsetCells[i] = 0;
                    }
                    field._110();
                }
                field = field._106();
            }
        }
    }
    /**
     * Clears the screen.
     */
    private void clearScreen() {
        fields._135();
        for (int i = 0; i < activeSize; i++) {
            screenChars[i] = 0;
            highlightCells[i] = 0;
            colorCells[i] = '\0';
            charsetCells[i] = 0;
        }
        writePos = 0;
        cursorPos = 0;
    }

    /**
     * Answers a Read Buffer command.
     */
    private void readBufferExtended() {
        inputData = new short[8192];
        inputPos = 0;
        buildExtendedBuffer();
        connection._26(inputData, inputPos);
    }
    
    /**
     * Answers a Read Modified All command.
     */
    private void readBuffer() {
        inputData = new short[8192];
        inputPos = 0;
        buildFullBuffer();
        connection._26(inputData, inputPos);
    }

    /**
     * Returns whether insert mode is set. 
     */
    public boolean isInsertMode() {
        return insertMode;
    }

    /**
     * Sets/resets Insert Mode. 
     */
    private void setInsertMode(boolean flag) {
        if (isInsertMode() != flag) {
            _Wg25 event
                = new _Wg25(this, EVENT_INSERT_MODE, flag);
                
            insertMode = flag;
            events.addElement(event);
        }
    }

    /**
     * Returns whether the keyboard is locked.
     */
    public boolean isKeyboardLocked() {
        return keyboardLocked;
    }

    /**
     * Sets whether the keyboard is locked. 
     */
    private void setKeyboardLocked(boolean locked, boolean synched) {
        boolean was = isKeyboardLocked();
        if (isKeyboardLocked() != locked) {
            keyboardLocked = locked;
            _Wg25 event = new _Wg25(this, EVENT_LOCK,
                was, locked, synched);
            events.addElement(event);
        }
    }

    /**
     * Returns whether alarm has been sounded by the host. 
     */
    public boolean isAlarmSounded() {
        return alarmSounded;
    }

    /**
     * Returns the current state of the connection.
     */
    public int getState() {
        return state;
    }

    private void setState(int newState) {
        if (newState != state) { 
            if (newState == STATE_DISCONNECTED) {
                setMode(MODE_NONE);
                setKeyboardLocked(true, true);
            }
            _Wg25 event = new _Wg25(
                this, EVENT_STATE, state, newState, 
                getMessageIndex());
            state = newState;
            events.addElement(event);
        } 
    }

    /**
     * Sets a new state; the message index is set only if the new state
     * is disconnected.
     */
    private void setStateWithMessage(int newState, int messageIndex) {
        if (newState == Tn3270Emulator.STATE_DISCONNECTED) {
            setMessageIndex(messageIndex);
        }
        setState(newState);
    }

    /**
     * Returns whether the state is CONNECTED.
     */
    public boolean isConnected() {
        if (state != STATE_CONNECTED) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the state is CONNECTING.
     */
    public boolean isConnecting() {
        if (state != STATE_CONNECTING) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the state is DISCONNECTING.
     */
    public boolean isDisconnecting() {
        if (state != STATE_DISCONNECTING) {
            return false;
        }
        return true;
    }

    /**
     * Returns whether the state is DISCONNECTED.
     */
    public boolean isDisconnected() {
        if (state != STATE_DISCONNECTED) {
            return false;
        }
        return true;
    }

    /**
     * Returns the 1-based row of an offset.
     */
    public short getRow(short offset) {
        if (offset >= 0 && offset < activeSize) {
            return (short) (offset / activeCols + 1);
        }
        throw new IllegalArgumentException("Offset is invalid");
    }

    /**
     * Returns the 1-based column of an offset.
     */
    public short getColumn(short offset) {
        if (offset >= 0 && offset < activeSize) {
            return (short) (offset % activeCols + 1);
        }
        throw new IllegalArgumentException("Offset is invalid");
    }

    /**
     * Copies characters from a screen sized array, wrapping at the end
     * of the screen.
     */
    public char[] getChars(char[] source, int start, int length) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = source[(start + i) % activeSize];
        }
        return result;
    }

    /**
     * Writes characters to the screen at the given offset, clears their
     * attributes and marks the field as modified.
     */
    public void setChars(short offset, char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            short pos = (short) ((offset + i) % activeSize);
            screenChars[pos] = chars[i];
            highlightCells[pos] = '\0';
            colorCells[pos] = '\0';
            charsetCells[pos] = 0;
        }
        fields._139(offset)._117();
        fireRegionChanged(offset, (short) ((offset + chars.length - 1) % activeSize));
    }

    /**
     * Returns the name reported by the connection, or null if there is no
     * connection.
     */
    public String getDeviceName() {
        if (connection == null) {
            return null;
        }
        return connection._49();
    }

    /**
     * Returns the LU name.
     */
    public String getLuName() {
        return luName;
    }

    /**
     * Sets the LU name. Takes effect on the next connect().
     */
    public void setLuName(String luName) {
        this.luName = luName;
    }

    /**
     * Dumps a data stream to System.err.
     */
    private void dumpInput(short[] data, int length) {
        dumpBytes(data, 0, length);
    }

    private void dumpBytes(short[] data, int offset, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) data[offset + i];
        }
        _Wg14 dumper = new _Wg14(System.err);
        dumper._80(bytes, 0, length);
        dumper.flush();
    }

    private void fireScreenChange(boolean oldLockState, boolean newLockState) {
        _Wg25 event = new _Wg25(this, EVENT_SCREEN, 
            oldLockState, newLockState, true);
        events.addElement(event);
    }

    private void fireRegionChanged(short start, short end) {
        _Wg25 event = new _Wg25(this, EVENT_REGION, 
            start, regionLength(start, end));
        events.addElement(event);
    }
    
    private void fireModeChanged(int oldMode, int newMode) {
        _Wg25 event = 
            _Wg25._155(this, oldMode, newMode);
        events.addElement(event);
    }
    
    private void fireError() {
        _Wg25 event = new _Wg25(this, EVENT_ERROR);
        events.addElement(event);
    }

    /**
     * Calculates the length of an area between given start and end offsets.
     */
    private short regionLength(short start, short end) {
        short length = 0;
        if (end >= start) {
            length = (short) (end - start + 1);
        } else {
            length = (short) (end + activeSize - start + 1);
        }
        return length;
    }

    /**
     * Sets the index of the status message.
     */
    private void setMessageIndex(int messageIndex) {
        this.messageIndex = messageIndex;
    }
    /**
     * Returns the index of the status message.
     */
    public int getMessageIndex() {
        return messageIndex;
    }
    /**
     * Returns the current client mode of operation.
     */
    public int getMode() {
        return mode;
    }
    /**
     * Returns the message corresponding to the messageIndex.
     */
    public String getStatusMessage() {
        String message = MESSAGES[messageIndex];
        if (messageIndex == MSG_TERMINATED && disconnectReason != null) {
            message = disconnectReason;
        }
        Object[] params = { 
                getHostName(),
                Integer.toString(getPort()),
                getLuName()
            };
        return MessageFormat.format(message, params);
    }
    /**
     * Sets the tn3270e flag.
     * Takes effect on the next connect().
     */
    public void setTn3270e(boolean tn3270e) {
        this.tn3270e = tn3270e;
    }
    /**
     * Returns the tn3270e flag.
     */
    public boolean isTn3270e() {
        return tn3270e;
    }
    /**
     * Sets whether alarm should be sounded if it is sounded by the host.
     */
    public void setSoundAlarm(boolean soundAlarm) {
        this.soundAlarm = soundAlarm;
    }
    /**
     * Returns whether alarm should be sounded if it is sounded by the host.
     */
    public boolean isSoundAlarm() {
        return soundAlarm;
    }
    /**
     * Returns whether trace is enabled.
     */
    public boolean isTraceEnabled() {
        return traceEnabled;
    }
    /**
     * Enables/disables trace, also on an open connection.
     */
    public void setTraceEnabled(boolean traceEnabled) {
        if (this.traceEnabled != traceEnabled) {
            this.traceEnabled = traceEnabled;
            if (traceEnabled) {
                trace = new _Wg22();
            } else {
                trace = null;
            }
            if (connection != null) {
                connection._50(trace);
            }
        }
    }
    /**
     * Dumps the screen, the fields, the trace and the network layer
     * state to the writer.
     */
    public void dumpScreen(PrintWriter writer) {
        _Wg23._152(
            writer, "Start of Screen Dump");
        for (int i = 1; i <= getCols(); i++) {
            writer.print(Integer.toString(i % 10));
        }
        writer.println();
        dumpRows(writer, "", false);
        for (int i = 1; i <= getCols(); i++) {
            writer.print(Integer.toString(i % 10));
        }
        writer.println();
        _Wg23._152(
            writer, "End of Screen Dump");

        writer.println();
        writer.println("Cursor row:    " + (cursorPos / getCols() + 1));
        writer.println("Cursor column: " + (cursorPos % getCols() + 1));

        if (!fields._133()) {
            _Wg17 attr = fields._140()._106();
            int i = 0;
            while (!attr._118()) {
                writer.println("Field Number:  " + i);
                writer.println("      Offset:  " + attr._109());
                writer.println("      Length:  " + attr._130()
                    + " (Excluding attribute byte)");
                StringBuffer sb = new StringBuffer();
                if (!attr._129()) {
                    sb.append("UN");
                }
                sb.append("PROT");
                if (attr._98()) {
                    sb.append(",NON");
                }
                if (attr._125()) {
                    sb.append(",INT");
                }
                if (attr._124()) {
                    sb.append(",NUM");
                }
                if (attr._102()) {
                    sb.append(",DET");
                }
                writer.println("      Attrs:   " + sb);
                attr = attr._106();
                i++;
            }
        } else {
            writer.println("There are no fields");
        }
        writer.println();

        if (trace != null) {
            trace._151(writer, codepages[codepage]);
        }

        if (connection != null) {
            connection._38(writer);
        } else {
            writer.println();
            writer.println("Network layer does not exist");
            writer.println();
        }
    }
    /**
     * Writes the screen rows, optionally framed with asterisks.
     */
    private void dumpRows(PrintWriter writer, String prefix, boolean border) {
        short rows = getRows();
        short cols = getCols();

        if (border) {
            writer.print(prefix);
            for (int i = 0; i < cols + 2; i++) {
                writer.print("*");
            }
            writer.println();
        }
        for (int r = 0; r < rows; r++) {
            writer.print(prefix);
            if (border) {
                writer.print('*');
            }
            writer.print(getText(r * cols, cols));
            if (border) {
                writer.print('*');
            }
            writer.println();
        }
        if (border) {
            writer.print(prefix);
            for (int i = 0; i < cols + 2; i++) {
                writer.print("*");
            }
            writer.println();
        }
    }
    /**
     * Writes the screen to the trace writer, if one is set.
     */
    private void traceScreen(boolean userKeyPressed) {
        synchronized (lock) {
            if (traceWriter != null) {
                String prefix = "";
                if (userKeyPressed) {
                    prefix = "        ";
                }
    
                traceWriter.print(prefix);
                if (userKeyPressed) {
                    traceWriter.println("User pressed AID");
                } else {
                    traceWriter.println("Host changed screen");
                }
                traceWriter.print(prefix);
                traceWriter.println("Time: " + System.currentTimeMillis());
    
                dumpRows(traceWriter, prefix, true);
    
                traceWriter.print(prefix);
                short cols = getCols();
                traceWriter.println(
                    "Cursor row:" + (cursorPos / cols + 1)
                    + " column:" + (cursorPos % cols + 1));
                if (!userKeyPressed) {
                    traceWriter.print(prefix);
                    traceWriter.println("Keyboard locked: " + isKeyboardLocked());
                } else { 
                    traceWriter.print(prefix);
                    traceWriter.println("User pressed AID " + aidCode);
                }
                traceWriter.println();
                traceWriter.flush();
            }
        }
    }
    /**
     * Sets the PrintWriter that receives screen traces.
     */
    public synchronized void setTraceWriter(PrintWriter w) {
        synchronized (lock) {
            if (traceWriter != null) {
                traceWriter.flush();
            }
            traceWriter = w;
        }
    }
    /**
     * Returns whether update should be forced by resetting keyboard lock.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }
    /**
     * Sets the update forced flag. If set to true, the keyboard is
     * unlocked when the session enters 3270 mode.
     */
    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
    /**
     * Selects a selector pen field at the cursor.
     */
    public void selectField() {
        synchronized (lock) {
            if (!isConnected() || mode != MODE_3270 || isKeyboardLocked()) {
                throw new IllegalStateException();
            }
            _Wg17 attr = fields._139(cursorPos);
            if (attr._118()) {
                throw new IllegalStateException();
            }
            boolean isSelector = attr._102();
            if (!isSelector) {
                throw new IllegalStateException();
            }
            short start = attr._122();
            char selchar = screenChars[start];
            switch ((int) selchar) {
                case '>' :
                    screenChars[start] = '?';
                    attr._110();
                    break;
                case '&' :
                    attr._117();
                    pressAid(0);
                    break;
                case '?' :
                    screenChars[start] = '>';
                    attr._117();
                    break;
                case '\0' :
                case '\u0020' :
                    attr._117();
                    pressAid(28);
                    break;
                default :
                    throw new IllegalStateException();
            }
            fireRegionChanged(start, start);
            fireEvents();
        }
    }
    /**
     * Types a DUP character at the cursor position and moves to the
     * next field.
     */
    public void typeDup() {
        synchronized (lock) {
            if (isKeyboardLocked()) {
                throw new IllegalStateException();
            }
            _Wg17 field = fields._139(cursorPos);

            if (field._109() == cursorPos || field._129()) {
                throw new IllegalStateException();
            }
            short was = cursorPos;
            short chgpos;
            if (isInsertMode()) {
                chgpos = insertChar((char) codepages[codepage]._463((short) 0x1C), field);
            } else {
                chgpos = placeChar((char) codepages[codepage]._463((short) 0x1C), field);
            }
            cursorPos = (short) ((cursorPos + activeSize - 1) % activeSize);
            moveToField(true);
            fireRegionChanged(was, chgpos);
        }
    }
    /**
     * Types a Field Mark character.
     */
    public void typeFieldMark() {
        typeChar((char) codepages[codepage]._463((short) 0x1E));
    }
    /**
     * Moves the cursor to the given offset.
     */
    public void setCursorOffset(int offset) {
        synchronized (lock) {
            if (offset < 0 || offset >= bufferSize) {
                throw new IllegalArgumentException("Offset is invalid");
            }
            moveCursorTo((short) offset);
            fireEvents();
        }
    }
    /**
     * Returns whether the character can be typed at the offset.
     */
    public boolean canTypeAt(short offset, char c) {
        _Wg17 field = fields._139(offset);
        if (field._109() == offset) {
            return false;
        }
        return field._107(c);
    }
    // /////////////////////////////////////////////////////////////////
    // Package Visibility
    // /////////////////////////////////////////////////////////////////
    /**
     * Returns the host codepage.
     */
    _Wg37 getCodepage() {
        return codepages[codepage];
    }
    /**
     * Flag to indicate whether we use DBCS field processing.
     */
    boolean isDbcsFlag() {
        return dbcsEnabled;
    }
    // /////////////////////////////////////////////////////////////////
    // Protected Visibility
    // /////////////////////////////////////////////////////////////////
    /**
     * Finds last shift out character before the offset in its field,
     * or -1 if a shift in follows it or there is none.
     */
    protected short findShiftOut(short offset) {
        short shiftOutOffset = -1;
    
        _Wg17 field = fields._139(offset);
    
        short start = field._122();
        if (field._109() == offset) {
            shiftOutOffset = -1;
        } else if (screenChars[offset] == SO_CHAR) {
            shiftOutOffset = -1;
        } else if (screenChars[offset] == SI_CHAR) {
            shiftOutOffset = -1;
        } else {
            for (short i = start; i != offset; i = (short) ((i + 1) % getActiveSize())) {
                if (screenChars[i] == SO_CHAR) {
                    shiftOutOffset = i;
                } else if (screenChars[i] == SI_CHAR) {
                    shiftOutOffset = -1;
                }
            }
        }
    
        return shiftOutOffset;
    }
    /**
     * Gets the type of a cell. 
     */
    protected int getCellType(short location) {
        int cellType = TYPE_SBCS;
    
        _Wg17 attr = fields._139(location);
    
        short attrOffset = attr._109();
        if (attrOffset == location) {
            cellType = TYPE_ATTR;
        } else if (attr._111(location) == DBCS_CHARSET) {
            if (location % 2 == attrOffset % 2) {
                cellType = TYPE_RIGHT;
            } else {
                cellType = TYPE_LEFT;
            }
        } else if (attr._121()) {
            if (screenChars[location] == SO_CHAR) {
                cellType = TYPE_SHIFT_OUT;
            } else if (screenChars[location] == SI_CHAR) {
                cellType = TYPE_SHIFT_IN;
            } else {
                short shiftOutLocation = findShiftOut(location);
                if (shiftOutLocation != -1) {
                    if (shiftOutLocation % 2 != location % 2) {
                        cellType = TYPE_LEFT;
                    } else {
                        cellType = TYPE_RIGHT;
                    }
                }
            }
        } else {
            cellType = TYPE_SBCS;
        }
        return cellType;
    }
    /**
     * Moves the cursor off the right half of a DBCS pair and remembers it. 
     */
    private void backOffDbcsTrail() {
        if (getCellType(cursorPos) == TYPE_RIGHT) {
            cursorPos = (short) ((cursorPos + activeSize
                - 1) % activeSize);
            cursorSkipped = true;
        }
    }
    /**
     * Advances over DBCS trail. 
     */
    private void advanceOverDbcsTrail() {
        if (cursorSkipped) {
            // --- go to Right dbcs character
            cursorPos = (short) ((cursorPos + 1) % activeSize);
            cursorSkipped = false;
        }
    }
    /**
     * Clears cursor skip flag. 
     */
    private void clearCursorSkip() {
        cursorSkipped = false;
    }
    /**
     * Places an SBCS or DBCS character at the cursor position
     * and marks the field modified.
     */
    private short placeChar(char c, _Wg17 field) {
        
        short end;
        if (!dbcsEnabled) {
            // --- SBCS screen
            end = placeSingleByte(c, field);
        } else {
            // --- DBCS screen
            if (field._121()) {
                end = placeDbcsMixed(c, field);
            } else if (field._120() == DBCS_CHARSET) {
                short asciiValue = codepages[codepage]._464((short) c);
                if (!codepages[codepage]._466(asciiValue)) {
                    throw new IllegalStateException("Invalid operation");
                }
                end = placeDbcsPair(c, field);
            } else {
                short asciiValue = codepages[codepage]._464((short) c);
                if (codepages[codepage]._466(asciiValue)) {
                    throw new IllegalStateException("Invalid operation");
                }
                end = placeSingleByte(c, field);
            }
        }
        field._117();
    
        return end;
    }
    /**
     * Places an SBCS character. 
     */
    private short placeSingleByte(char c, _Wg17 field) {
        short chgpos = cursorPos;
        screenChars[cursorPos] = c;
        highlightCells[cursorPos] = 0;
        colorCells[cursorPos] = '\0';
        charsetCells[cursorPos] = 0;
        cursorPos = (short) ((cursorPos + 1) % activeSize);
        return chgpos;
    }
    /**
     * Places DBCS pair at location and next. 
     */
    private short placeDbcsPair(char c, _Wg17 field) {
        short chgpos = cursorPos;
        short right = (short) ((cursorPos + 1) % activeSize);
        screenChars[cursorPos] = c;
        highlightCells[cursorPos] = 0;
        colorCells[cursorPos] = '\0';
        charsetCells[cursorPos] = 0;
        screenChars[right] = SPACE;
        highlightCells[right] = 0;
        colorCells[right] = '\0';
        charsetCells[right] = 0;
        cursorPos = (short) ((cursorPos + 2) % activeSize);
        return chgpos;
    }
    /**
     * Places DBCS/SBCS character in mixed field.
     */
    private short placeDbcsMixed(char c, _Wg17 field) {
        short chgpos = cursorPos;
    
        short pos = cursorPos;
        short next = (short) ((pos + 1) % activeSize);
        short shiftPos = pos;
    
        shiftPos = findShiftOut(pos);
    
        // --- write the character
        short asciiValue = codepages[codepage]._464((short) c);
        if (codepages[codepage]._466(asciiValue)) {
            // --- DBCS
            if (shiftPos == -1) {
                if (screenChars[pos] == SO_CHAR) {
                    chgpos = placeWithShift(c, field, next);
                } else if (screenChars[pos] == SI_CHAR) {
                    chgpos = placeWithShift(c, field, pos);
                } else {
                    // --- no SO yet: start a DBCS run here
                    chgpos = placeWithShift(c, field, next);
                    screenChars[pos] = SO_CHAR;
                }
            } else {
                chgpos = placeWithShift(c, field, pos);
            }
        } else {
            // --- SBCS
            if (shiftPos == -1) {
                if (screenChars[pos] == SO_CHAR) {
                    chgpos = placeWithShift(c, field, pos);
                } else if (screenChars[pos] == SI_CHAR) {
                    chgpos = placeWithShift(c, field, next);
                } else {
                    chgpos = placeWithShift(c, field, pos);
                }
            } else {
                // --- inside a DBCS run: end it here
                chgpos = placeWithShift(c, field, next);
                screenChars[pos] = SI_CHAR;
            }
        }
        return chgpos;
    }
    /**
     * Places DBCS/SBCS character at shiftPos.
     */
    private short placeWithShift(char c, _Wg17 field, short shiftPos) {

        short endPos = shiftPos;

        short pos = shiftPos;
        short lPos = (short) ((pos + 1) % activeSize);
        short lPos2 = (short) ((lPos + 1) % activeSize);
        short asciiValue = codepages[codepage]._464((short) c);
        boolean isDbcs = codepages[codepage]._466(asciiValue);
        char sfposChar = screenChars[shiftPos];
        if (sfposChar == SO_CHAR) {
            if (c == SO_CHAR) {
                // --- nothing to do
            } else if (c == SI_CHAR) {
                endPos = placeWithShift(SPACE, field, lPos);
                setShiftCell(field, c, shiftPos);
            } else {
                if (isDbcs) {
                    endPos = placeWithShift(SI_CHAR, field, lPos2);
                    setShiftCell(field, SPACE, lPos);
                    setShiftCell(field, c, shiftPos);
                    cursorPos = lPos2;
                } else {
                    endPos = placeWithShift(SO_CHAR, field, lPos);
                    setShiftCell(field, c, shiftPos);
                    cursorPos = lPos;
                }
            }
        } else if (sfposChar == SI_CHAR) {
            if (c == SO_CHAR) {
                setShiftCell(field, SPACE, shiftPos);
            } else if (c == SI_CHAR) {
            } else {
                if (isDbcs) {
                    endPos = placeWithShift(SI_CHAR, field, lPos2);
                    setShiftCell(field, SPACE, lPos);
                    setShiftCell(field, c, shiftPos);
                    cursorPos = lPos2;
                } else {
                    setShiftCell(field, c, shiftPos);
                }
            }
        } else {  
            // --- no shift chars at sfpos
            int cellType = getCellType(shiftPos);
    
            if (cellType == TYPE_LEFT) {
                // --- left half of a DBCS pair
                if (c == SO_CHAR) {
                    endPos = placeWithShift(SO_CHAR, field, lPos);
                    setShiftCell(field, SPACE, shiftPos);
                } else if (c == SI_CHAR) {
                    // --- nothing to do
                } else {
                    if (isDbcs) {
                        setShiftCell(field, SPACE, lPos);
                        setShiftCell(field, c, shiftPos);
                        cursorPos = lPos2;
                        endPos = lPos;
                    } else {
                        setShiftCell(field, SO_CHAR, lPos);
                        setShiftCell(field, c, shiftPos);
                        endPos = lPos;
                    }
                }
            } else if (cellType == TYPE_RIGHT) {
    
                // --- right half of a DBCS pair
                if (c == SO_CHAR) {
                    setShiftCell(field, c, pos);
                } else if (c == SI_CHAR) {
                    endPos = placeWithShift(SPACE, field, lPos);
                    setShiftCell(field, c, shiftPos);
                } else if (!isDbcs) {
                    endPos = placeWithShift(SO_CHAR, field, lPos);
                    setShiftCell(field, c, shiftPos);
                    cursorPos = lPos;
                }
            } else {
                // --- not lhs or rhs of dbcs pair
                if (c == SO_CHAR) {
                    // --- nothing to do
                } else if (c == SI_CHAR) {
                    setShiftCell(field, c, shiftPos);
                } else {
                    if (isDbcs) {
                        endPos = placeWithShift(SI_CHAR, field, lPos2);
                        setShiftCell(field, SPACE, lPos);
                        setShiftCell(field, c, shiftPos);
                        cursorPos = lPos2;
                    } else {
                        setShiftCell(field, c, shiftPos);
                        cursorPos = lPos;
                    }
                }
            }
        }
    
        return endPos;
    }
    /**
     * Set char in buffer at offset if it is within this field
     */
    private void setShiftCell(_Wg17 field, char c, short offset) {
            _Wg17 nfield = fields._139(offset);
            if (nfield != field || nfield._109() == offset) {
                throw new IllegalStateException("Invalid operation");
            }
            screenChars[offset] = c;
            colorCells[offset] = 0;
            highlightCells[offset] = 0;
            charsetCells[offset] = 0;
        }
    /**
     * Inserts an SBCS or DBCS character at the cursor position.
     */
    private short insertChar(char c, _Wg17 field) {
    
        short end = 0;
        if (!dbcsEnabled) {
            end = insertShifting(c, field);
        } else {
            // --- DBCS screen
            if (field._121()) {
                // --- MIX
                end = insertDbcsMixed(c, field);
            } else if (field._120() == DBCS_CHARSET) {
                // --- DBCS
                end = insertDbcsPair(c, field);
            } else {
                end = insertShifting(c, field);
            }
        }
        return end;
    }
    /**
     * Inserts a character at the cursor position in an MIX field.
     */
    private short insertDbcsMixed(char c, _Wg17 field) {
    
        StringBuffer andPushed;
        int jumpType = getCellType(cursorPos);
        short asciiValue = codepages[codepage]._464((short) c);
        boolean isDbcs = codepages[codepage]._466(asciiValue);
    
        int jumpLocation = 0;
        andPushed = new StringBuffer();
        if (jumpType == TYPE_LEFT || screenChars[cursorPos] == SI_CHAR) {
            if (isDbcs) {
                jumpLocation = 2;
                andPushed.append(c);
                andPushed.append(SPACE);
            } else {
                jumpLocation = 3;
                andPushed.append(SI_CHAR);
                andPushed.append(c);
                andPushed.append(SO_CHAR);
            }
        } else {
            if (isDbcs) {
                jumpLocation = 4;
                andPushed.append(SO_CHAR);
                andPushed.append(c);
                andPushed.append(SPACE);
                andPushed.append(SI_CHAR);
            } else {
                jumpLocation = 1;
                andPushed.append(c);
            }
        }
        short sfpos = field._123(cursorPos, jumpLocation);
        if (sfpos == -1) {
            // no room in the field
            throw new IllegalStateException("Invalid operation");
        }
    
        // --- do push right
        shiftRight(cursorPos, sfpos);

        for (int i = 0; i < andPushed.length(); i++) {
            setShiftCell(field, andPushed.charAt(i), cursorPos);
            if (i < andPushed.length() - 1
                || screenChars[cursorPos] != SI_CHAR
                && screenChars[cursorPos] != SO_CHAR) {
                cursorPos = (short) ((cursorPos + 1) % activeSize);
            }
        }
    
        field._117();
    
        return sfpos;
    }
    /**
     * Pushes chars in an area right, closing up null cells outside
     * DBCS runs.
     */
    private void shiftRight(short start, short stop) {
    
        boolean eightBit = false;
    
        int difference = 1;
    
        short stopt = stop;
        if (stopt < start) {
            stopt += activeSize;
        }
    
        short i = stopt;
        while (i >= (start + difference)) {
            short from = (short) ((i - difference) % activeSize);
            short to = (short) (i % activeSize);
            if (screenChars[from] == 0 && eightBit == false) {
                difference += 1;
                continue;
            } else if (screenChars[from] == SI_CHAR) {
                eightBit = true;
            } else if (screenChars[from] == SO_CHAR) {
                eightBit = false;
            }
            screenChars[to] = screenChars[from];
            highlightCells[to] = highlightCells[from];
            colorCells[to] = colorCells[from];
            charsetCells[to] = charsetCells[from];
            screenChars[from] = (char) 0;
            i--;
        }
    }
    /**
     * Inserts a dbcs pair.
     */
    private short insertDbcsPair(char c, _Wg17 field) {
        short asciiValue = codepages[codepage]._464((short) c);
        boolean isDbcs = codepages[codepage]._466(asciiValue);
    
        short sfendpos = field._123(cursorPos, 2);
    
        if (!isDbcs || sfendpos == -1) {
            // --- only insert DBCS characters in DBCS fields
            throw new IllegalStateException("Invalid operation");
        }
    
        insertShifting(c, field);
        insertShifting(SPACE, field);
        return sfendpos;
    }
    /**
     * Pushes a character into a field at cursorPos and shifts others
     * right up to the first null cell.
     */
    private short insertShifting(char c, _Wg17 field) {
    
        // --- find end+1 location of  pushed data
        short start = cursorPos;
        short sfendpos = (short) -1;
        short sfend = field._119();
        if (sfend < start) {
            sfend += activeSize;
        }
        for (short i = start; i <= sfend; i++) {
            if (screenChars[(short)(i % activeSize)] == (char)0) {
                sfendpos = i;
                break;
            }
        }
        if (sfendpos == -1) {
            /* no room to push it in.. */
            throw new IllegalStateException();
        }
    
        // shove them all over by one col
        field._117();
        char rescue = c;
        char rescue1 = 0;
        char rescue2 = 0;
        short rescue3 = 0;
        for (short i = start; i <= sfendpos; i++) {
            int loc = i % activeSize;
            char newchar = screenChars[loc];
            char newHighlight = highlightCells[loc];
            char newColor = colorCells[loc];
            short newCharset = charsetCells[loc];
    
            screenChars[loc] = rescue;
            highlightCells[loc] = rescue1;
            colorCells[loc] = rescue2;
            charsetCells[loc] = rescue3;
    
            rescue = newchar;
            rescue1 = newHighlight;
            rescue2 = newColor;
            rescue3 = newCharset;
        }
       
        cursorPos = (short) ((cursorPos + 1) % activeSize);
    
        return (short) (sfendpos % activeSize);
    }
    /**
     * Returns the fields in this emulator.
     */
    public _Wg18 getFields() {
        return fields;
    }

    /**
     * Delivers all queued events to the listeners.
     */
    private void fireEvents() {
        Vector listenersCopy;
        synchronized (lock) {
            listenersCopy = (Vector) listeners.clone();
        }
        while (!events.isEmpty()) {
            _Wg25 event
                = (_Wg25) events.elementAt(0);
            events.removeElementAt(0);

            if (traceWriter != null) { 
                switch ((int)event._159()) {
                    case EVENT_SCREEN:
                        traceScreen(false);
                        break;
                }
            }
            
            for (int i = 0; i < listenersCopy.size(); i++) {
                _Wg36 listener =
                    (_Wg36) listenersCopy.elementAt(i);
                // Only fire the event if the listener is still present.
                if (!listeners.contains(listener)) {
                    continue;
                }
                switch ((int) event._159()) {
                    case EVENT_STATE:
                        listener._462(event);
                        break;
                    case EVENT_LOCK:
                        listener._458(event);
                        break;
                    case EVENT_INSERT_MODE:
                        listener._460(event);
                        break;
                    case EVENT_SCREEN:
                        listener._459(event);
                        break;
                    case EVENT_REGION:
                        listener._457(event);
                        break;
                    case EVENT_MODE:
                        listener._461(event);
                        break;
                    case EVENT_ERROR:
                        listener._456(event);
                        break;
                }
            }
        }
    }
    /**
     * Adds the given listener to receive events from the API. If the listener 
     * has already been added, no action is taken. 
     */
    public void addListener(_Wg36 listener) {
        synchronized (lock) {
            if (!listeners.contains(listener)) { 
                listeners.addElement(listener);
            }
        }
    }
    /**
     * Removes the given listener from receiving events from the API. If the 
     * listener has not been added, no action is taken. 
     */
    public void removeListener(_Wg36 listener) {
        synchronized (lock) {
            if (listeners.contains(listener)) { 
                listeners.removeElement(listener);
            }
        }
    }
    /**
     * Receives the callbacks of the connection.
     */
    private final class ConnectionHandler implements _Wg5 {
        
        public ConnectionHandler() {
        }
        
        public void _59(int code) {
            reportConnectFailure(code);
        }
        
        public void _57(
            int protocolMode, short[] buffer, int start, int limit) {
            processData(protocolMode, buffer, start, limit);
        }
        
        public void _58(int cause) {
            if (cause == 1) {
                updateState(Tn3270Emulator.this, STATE_DISCONNECTED, MSG_SECURITY_FAILURE);
            } else {
                updateState(Tn3270Emulator.this, STATE_DISCONNECTED, MSG_CONNECT_FAILED);
            }
            dispatchEvents(Tn3270Emulator.this);
        }
    }

    /**
     * A buffer for the outgoing data sent from the NVT Mode 
     * screen via the Tn3270Emulator instance.
     */
    private class OutputBuffer {
        short[] buffer;
        int count;
    
        /**
         * Constructs a buffer of the required size.
         */
        public OutputBuffer() {
            buffer = new short[8192];
            count = 0;
        }
        /**
         * Adds one byte to the buffer.
         */
        public void add(short b) {
            buffer[count++] = b;
        }
        /**
         * Appends part of an array to the buffer.
         */
        public void addAll(short[] buff, int off, int len) {
            System.arraycopy(buff, off, buffer, count, len);
            count += len;
        }
        /**
         * Appends a whole array to the buffer.
         */
        public void addAll(short[] buff) {
            addAll(buff, 0, buff.length);
        }
        /**
         * Sends the buffer to the remote host with the connection.
         * This method will be called whenever the operator is done with one 
         * input line.
         */
        public void flush() {
            _Wg2 connection = getConnection(Tn3270Emulator.this);
            connection._26(buffer, count);
            count = 0;
        }
    }
    static void updateState(Tn3270Emulator emulator, int state, int messageIndex) {
        emulator.setStateWithMessage(state, messageIndex);
    }

    static void dispatchEvents(Tn3270Emulator emulator) {
        emulator.fireEvents();
    }

    static _Wg2 getConnection(Tn3270Emulator emulator) {
        return emulator.connection;
    }
    private transient char[] screenChars;
    /* screenChar cell data */
    private transient char[] highlightCells;
    /* highlight cell data */
    private transient char[] colorCells;
    /* color cell data */
    private transient short[] charsetCells;
    /* character set cell data */
    private transient boolean keyboardLocked;
    /* indicates whether keyboard is locked */
    private transient boolean alarmSounded;
    /* indicates whether alarm is sounded by host */
    private transient short cols;
    /* column width of the screen */
    private transient short rows;
    /* number of rows on the screen */
    private transient short bufferSize;
    /* number of chars of the screen, cols * rows */
    private transient short activeCols;
    /* the active number of columns */
    private transient short activeRows;
    /* the active number of rows */
    private transient short activeSize;
    /* the size of the current screen */
    private transient _Wg18 fields;
    /* list of fields in the screen */
    private transient short cursorPos;
    /* cursor position within the screen */
    private transient short readStart;
    /* start position of the SSCP-LU input */
    private transient char currentHighlight = 0x00;
    /* hold the current extended highlight setting */
    private transient char currentColor = 0x00;
    /* hold the current extended color setting */
    private transient short currentCharset = 0x00;
    /* hold the current extended charset setting */
    private transient short writePos;
    /* current write position */
    private transient short codepage = 0;
    /* codepage slot for SBCS data */
    private transient short dbcsCodepage = 248;
    /* codepage slot for DBCS data */
    private transient _Wg2 connection;
    /* the connection to host */
    private transient Tn3270Emulator.OutputBuffer nvtBuffer;
    /* buffer for outgoing NVT data */
    private transient short aidCode;
    /* the AID (function key)code sent to host */
    private transient String disconnectReason;
    /* the reason given to disconnect() */
    private transient PrintWriter traceWriter;
    /* a writer for screen traces */
    private transient Object lock;
    /* synchronization lock object. */
    private transient short[] inputData;
    /* the current incoming data packet */
    private transient int inputPos;
    /* the current input position */
    private transient int inputLimit;
    /* the end point of the current input data */
    private transient boolean screenChanged;
    /* indicates whether the screen has changed */
    private transient boolean inNestedCommand;
    /* indicates whether current operation is a WSF command */
    private transient int mode;
    /* the current client mode of operation */
    public static final int MODE_NONE = 0x48;
    /* not yet connected, mode not yet established */
    public static final int MODE_3270 = 0x00;
    /* normal 3270 mode */
    public static final int MODE_NVT = 0x01;
    /* 3270 negotiated to NVT-Ascii mode */
    public static final int MODE_SSCP = 0x02;
    /* 3270 negotiated to SSCP-LU mode */
    private transient int lastWriteIndex;
    /* index into inputData of the last written character */
    /* Reply Modes for Write Structured Field */
    private transient byte replyMode = 0x00;
    /* outbound reply mode */
    private transient short[] replyAttrTypes;
    /* attribute types requested for extended field mode */
    private static final byte PT_STRING = 0x00;
    /* ordinary mode */
    private static final byte PT_FIELD = 0x01;
    /* output to field boundaries */
    private static final byte PT_EXTENDED_FIELD = 0x02;
    /* output extended field info as set */
    private static final byte PT_EXTENDED_CHARACTER =
        (byte) 0x97 ;
    /* output extended field info for all */
    // Constants for model
    public static final int MODEL_2 = 0;
    /* Model 2: 24 x 80 */
    public static final int MODEL_2E = 1;
    /* Model 2-E: 24 x 80 extended */
    public static final int MODEL_4 = 2;
    /* Model 4: 43 x 80 */
    public static final int MODEL_4E = 3;
    /* Model 4-E: 43 x 80 extended */
    public static final int MODEL_5 = 4;
    /* Model 5: 27 x 132 */
    public static final int MODEL_5E = 5;
    /* Model 5-E: 27 x 132 extended */
    public static final int MODEL_3 = 6;
    /* Model 3: 32 x 80 */
    public static final int MODEL_3E = 7;
    /* Model 3-E: 32 x 80 extended */
    public static final int MAX_PORT = 0xFFFF;
    /* maximum number for port */
    private static final int DEFAULT_TIMEOUT = 300;
    /* default connection timeout */
    private static final short QCODE_SUMMARY = 0x80;
    private static final short QCODE_USABLE_AREA = 0x81;
    private static final short QCODE_COLOR = 0x85;
    private static final short QCODE_CHARSET = 0x86;
    private static final short QCODE_SYMBOLS = 0x87;
    private static final short QCODE_IMPLICIT = 0x88;
    private static final short QCODE_DDM = 0x91;
    private static final short QCODE_ALT_SIZE = 0xA6;
    /* query reply codes */
    private static final short[] BASIC_QCODES =
    {
        QCODE_SUMMARY,
        QCODE_CHARSET,
        QCODE_SYMBOLS,
        QCODE_ALT_SIZE,
        QCODE_USABLE_AREA,
        QCODE_IMPLICIT,
    };
    /* array of all the supported query reply codes */
    private static final short[] EXTENDED_QCODES =
    {
        QCODE_SUMMARY,
        QCODE_CHARSET,
        QCODE_SYMBOLS,
        QCODE_ALT_SIZE,
        QCODE_USABLE_AREA,
        QCODE_DDM,
        QCODE_COLOR,
        QCODE_IMPLICIT,
    };
    /* array of all supported extended query reply codes */
    private transient _Wg37[] codepages;
    /* the codepages, indexed by character set id */
    private transient boolean dbcsEnabled = false;
    /* indicates whether DBCS handling is activated */
    private transient boolean shiftedOut = false;
    /* indicates if DBCS field shift-out is prevailing */
    private boolean insertMode = false;
    /* indicates whether current keyboard mode enables insertions */
    private boolean altBufferEnabled = false;
    /* indicates whether buffer size should be alternate or primary */
    private boolean secure = false;
    /* indicates whether connection should be secure or not */
    private String hostName;
    /* the connection hostname */
    private int port;
    /* the connection port */
    private String modelName;
    /* the emulation model name */
    private int model;
    /* the initialized model number */
    private int timeout = DEFAULT_TIMEOUT;
    /* the connection timeout */
    private String luName;
    /* the LU name in SNA terms */
    private boolean forceUpdate = false;
    /* whether to unlock the keyboard on entering 3270 mode */
    private static final String KEYBOARD_LOCKED_MESSAGE = 
        "Keyboard locked";
    private static final String INVALID_OPERATION_MESSAGE = 
        "Invalid operation";
    private boolean tn3270e = true;
    /* whether TN3270E is requested on connect */
    private boolean soundAlarm = true;
    /* whether to beep if alarm is sounded by host */
    private transient boolean traceEnabled = false;
    /* whether protocol tracing is enabled */
    private transient _Wg22 trace;
    /* the protocol trace */
    private transient Vector listeners;
    /* list of all objects listening to the emulator */
    private transient Vector events;
    /* events waiting to be delivered to the listeners */
    private transient int state;
    /* the current connection state */
    public static final int STATE_DISCONNECTED = 0x00;
    /* terminated or disconnected */
    public static final int STATE_DISCONNECTING = 0x01;
    /* connection shutting down */
    public static final int STATE_CONNECTING = 0x02;
    /* connection pending */
    public static final int STATE_CONNECTED = 0x03;
    /* connection operating */
    private transient int messageIndex = 0;
    /* the current status message */
    public static final int MSG_DUMMY = 0;
    /* message is empty */
    public static final int MSG_CONNECT_FAILED = 1;
    /* connection failed */
    public static final int MSG_TERMINATED = 2;
    /* session terminated */
    public static final int MSG_TERMINATED_BY_HOST = 3;
    /* session terminated by host */
    public static final int MSG_TIMED_OUT = 4;
    /* connection timed out */
    public static final int MSG_NOT_TN3270 = 5;
    /* not a TN3270 host or port */
    public static final int MSG_SECURITY_FAILURE = 6;
    /* security failure connecting to host */
    public static final int MSG_DEVICE_IN_USE = 7;
    /* device already in use */
    public static final int MSG_INVALID_NETNAME = 8;
    /* invalid Network/LU name */
    public static final int MSG_INVALID_DEVICE_TYPE = 9;
    /* invalid terminal type (model) */
    public static final int MSG_NOT_TERMINAL = 10;
    /* LU cannot be accessed as a terminal */
    public static final int MSG_FAILED = 11;
    /* connection failed */
    public static final int MSG_INTERNAL_ERROR = 12;
    /* internal error */
    public static final int MSG_UNSPECIFIED = 13;
    private static final short DUP_CHAR = 0x1c;
    /* the DUP character for the host */
    private static final short FM_CHAR = 0x1e;
    /* the FieldMark character for the host */
    private char lastColor;
    /* previous color sent as extended attribute */
    private char lastHighlight;
    /* previous highlight sent as an extended attribute */
    private short lastCharset;
    /* previous charset sent as an extended attribute */
    protected static final int TYPE_ATTR = 0;
    /* field attribute cell */
    protected static final int TYPE_LEFT = 1;
    /* left half of a DBCS character */
    protected static final int TYPE_RIGHT = 2;
    /* right half of a DBCS character */
    protected static final int TYPE_SBCS = 3;
    /* SBCS character */
    protected static final int TYPE_SHIFT_OUT = 4;
    /* shift out cell in a mixed field */
    protected static final int TYPE_SHIFT_IN = 5;
    /* shift in cell in a mixed field */
    private boolean cursorSkipped = false;
    /* whether the cursor was moved off the right half of a DBCS pair */
    private static final short AID_NONE = 0x60;
    private static final short AID_ENTER = 0x7D;
    private static final short AID_CLEAR = 0x6D;
    private static final short AID_PA1 = 0x6C;
    private static final short AID_PA2 = 0x6E;
    private static final short AID_PA3 = 0x6B;
    private static final short AID_SELECTOR_PEN = 0x7E;
    private static final short AID_SF = 0x88;
    /* AID codes */
    private static final short CHAR_ESCAPE_BYTE = 0x08;
    private static final short SO_BYTE = 0x0E;
    private static final short SI_BYTE = 0x0F;
    private static final short CHAR_SBA_BYTE = 0x11;
    private static final short CHAR_SF_BYTE = 0x1D;
    private static final short CHAR_SA_BYTE = 0x28;
    private static final short CHAR_SFE_BYTE = 0x29;
    /* 3270 orders */
    private static final int FLAG_MDT = 0x01;
    /* modified data tag bit of a field attribute */
    private static final short DBCS_CHARSET = 248;
    /* character set id of DBCS cells */
    private static final char SO_CHAR = '\u000e';
    private static final char SI_CHAR = '\u000f';
    private static final char SPACE = ' ';
    private static final char DUMMY_CHAR = '.';
    /* screen characters for shift out, shift in, blank and the right half
       of a DBCS character from the host */
    private static final int EVENT_STATE = 0;
    private static final int EVENT_SCREEN = 1;
    private static final int EVENT_REGION = 2;
    private static final int EVENT_INSERT_MODE = 3;
    private static final int EVENT_ERROR = 4;
    private static final int EVENT_LOCK = 5;
    private static final int EVENT_MODE = 6;
    /* event types */
    private static final String[] MESSAGES = {
        "Dummy - 0",
        "Connection to {0}:{1} could not be established.",
        "Connection to {0}:{1} terminated.",
        "Connection terminated by {0}:{1}.",
        "Connection to {0}:{1} timed out.",
        "{0}:{1} is not a TN3270 host.",
        "Security failure connecting to {0}:{1}.",
        "Connection to {0}:{1} failed: Device in use.",
        "Connection to {0}:{1} failed: Invalid Netname.",
        "Connection to {0}:{1} failed: Invalid Device Type.",
        "Connection to {0}:{1} failed: {2} cannot be accessed as a terminal.",
        "Connection to {0}:{1} failed.",
        "Internal Logic Error",
        "Connection to {0}:{1} failed: Unspecified error." };
}
