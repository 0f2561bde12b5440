/*
 * Runs a Telnet connection for a 3270 terminal on a daemon reader thread. run opens the socket,
 * then repeatedly reads blocks, traces them and feeds each byte through the processByte state
 * machine. Data bytes build up in dataBuffer until IAC EOR, or until the end of a block when no
 * record terminator is agreed; flushData then hands the record to the ClientHandler. Option verbs
 * update myOptions and hisOptions, and subnegotiations drive the terminal-type and TN3270E device
 * and function exchanges. Other threads send through sendData, and every write passes through the
 * synchronized sendRaw.
 */
package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.BitSet;

/**
 * connect creates myOptions and hisOptions, so sendData, checkReady and isSysReqAvailable depend
 * on connect having been called first.
 */
class NetReader implements Runnable {
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    private Thread readerThread;
    private long lastActivity;
    /**
     * Raw bytes of one socket read; processBuffer parses only the first count bytes.
     */
    private byte[] readBuffer = new byte[8192];
    /**
     * Current record as unsigned values 0-255, one per short. Subnegotiation bytes are appended
     * after subStart and removed again once handled. appendData fails the connection rather than
     * exceed 8192 entries.
     */
    private short[] dataBuffer = new short[8192];
    private int dataLength;
    /**
     * Inside a subnegotiation, true after an unpaired IAC: a following SE ends the subnegotiation,
     * and a second IAC becomes one literal 255.
     */
    private boolean iacPending = false;
    /**
     * Index in dataBuffer where the current subnegotiation begins; subByte offsets are relative to
     * it, and dataLength is cut back to it afterwards.
     */
    private int subStart;
    /**
     * Holds the TN3270E data-type byte of the last received record. sendData writes it as its
     * header type, and sysReq toggles it between 0 and 7.
     */
    private short dataType = 0; //initial type is 3270 data
    /**
     * Kept to 15 bits by advanceSequence, so the high byte sent is never 0xFF and only the low
     * byte can need IAC doubling.
     */
    private int sequence; //TN3270 server-client syncro sequence number
    public static final int LOSS_FAILED = 0;
    public static final int LOSS_CONNECTED = 1;
    public static final int LOSS_DISCONNECTED = 2;
    //telnet modes
    private static final int MODE_DATA = 0;
    private static final int MODE_IAC = 1;
    private static final int MODE_DO = 2;
    private static final int MODE_DONT = 3;
    private static final int MODE_WILL = 4;
    private static final int MODE_WONT = 5;
    private static final int MODE_SUBNEG = 6;
    private static final int MODE_7 = 7; // Not used.
    //Values for the data type field of TN3270E protocol
    private static final int KIND_3270 = 0;
    private static final int KIND_SCS = 1;
    private static final int KIND_RESPONSE = 2;
    private static final int DIRECTION_INBOUND = 0; //From host to terminal
    private static final int DIRECTION_OUTBOUND = 1; //From terminal to host
    private boolean tn3270Mode;
    /**
     * Set only for options this client agreed to do in answer to DO. hisOptions holds the options
     * the host offered with WILL and this client accepted.
     */
    private BitSet myOptions; // using telnet option code as index
    private BitSet hisOptions;
    private static final short PARSE_DATA = 0;
    private static final short PARSE_IAC = 1;
    private static final short PARSE_DO = 2;
    private static final short PARSE_DONT = 3;
    private static final short PARSE_WILL = 4;
    private static final short PARSE_WONT = 5;
    private static final short PARSE_SUBNEG = 6;
    /**
     * The part of a Telnet sequence processByte expects next. It persists between reads, so a
     * command split across two blocks is still parsed.
     */
    private short parseState = PARSE_DATA;
    private String host;
    private int port;
    private String assignedLuName; //Assigned LU name passed by the server
    private String requestedLuName; //LU name the client would like
    private boolean allowTn3270e;
    /**
     * With sendOnReady set, checkReady gives the handler one synthetic record the first time
     * negotiation becomes ready; readySent keeps this to once.
     */
    private boolean sendOnReady = false;
    private boolean readySent = false;
    //TN3270 Data Stream trace.
    private DataStreamTrace trace;
    //Telnet commands
    private static final short TELNET_IAC = 255; // Interpret As Command 
    private static final short TELNET_DONT = 254; // DON'T 
    private static final short TELNET_DO = 253;
    private static final short TELNET_WONT = 252;
    private static final short TELNET_WILL = 251;
    private static final short TELNET_SB = 250; // SubNegotiation Begin 
    private static final short TELNET_GA = 249; // Go Ahead 
    private static final short TELNET_EL = 248; // aka EOL (End of Line) 
    private static final short TELNET_EC = 247; // EraseCharacter 
    private static final short TELNET_AYT = 246; // Are You There?
    private static final short TELNET_AO = 245; // Abort Output
    private static final short TELNET_IP = 244; // Interrupt Process 
    private static final short TELNET_BRK = 243; // Break
    private static final short TELNET_DM = 242; // DataMark
    private static final short TELNET_NOP = 241; // No OPeration
    private static final short TELNET_SE = 240; // Signals End of SubNegotiation
    private static final short TELNET_EOR = 239; // End Of Record
    // Telnet Options
    private static final short TELNET_BINARY = 0; // XMIT-BINARY 
    private static final short TELNET_ECHO = 1; // ECHO 
    private static final short TELNET_RCP = 2; // Reconnect 
    private static final short TELNET_SGA = 3; // Suppress Go Ahead 
    private static final short TELNET_NAMS = 4; // Message size 
    private static final short TELNET_STATUS = 5; // STATUS 
    private static final short TELNET_TM = 6; // TIMING 
    private static final short TELNET_RCTE = 7; // RCTE 
    private static final short TELNET_NAOL = 8; // NAOL 
    private static final short TELNET_NAOP = 9; // NAOP 
    private static final short TELNET_NAOCRD = 10; // NAOCRD 
    private static final short TELNET_NAOHTS = 11; // NAHTS 
    private static final short TELNET_NAOHTD = 12; // NAOHTD 
    private static final short TELNET_NAOFFD = 13; // NAOFFD 
    private static final short TELNET_NAOVTS = 14; // NAOVTS 
    private static final short TELNET_NAOVTD = 15; // NAOVTD 
    private static final short TELNET_NAOLFD = 16; // NAOLFD 
    private static final short TELNET_XASCII = 17; // EXTEND ASCII 
    private static final short TELNET_LOGOUT = 18; // Logout 
    private static final short TELNET_BM = 19; // BYTE MACRO 
    private static final short TELNET_DET = 20; // DET 
    private static final short TELNET_SUPDUP = 21; // SUPDUP 
    private static final short TELNET_SUPDUPOUTPUT = 22; // SUPDUP Output 
    private static final short TELNET_SNDLOC = 23; // Send Location 
    private static final short TELNET_TTYPE = 24; // Terminal Type 
    private static final short TELNET_EOR_OPT = 25; // End of Record 
    private static final short TELNET_NAWS = 31; // Negotiate About Window Size 
    private static final short TELNET_TN3270E = 40; // Telnet 3270 Extended 
    private static final short TELNET_EXOPL = 255; // Extended-Options-List

    private static final short VALUE_ZERO = 0;
    private static final short VALUE_ONE = 1;
    private ClientHandler handler;
    private String terminalModel;
    private int lossReason;
    private static final int MIN_TIMEOUT_SECONDS = 60;
    /**
     * Inactivity limit in seconds, 300 by default; readBlock treats zero or less as no limit.
     */
    private int timeoutSeconds = 5 * MIN_TIMEOUT_SECONDS;
    private static final byte BYTE_VALUE_1 = 1;
    private static final byte BYTE_VALUE_2 = 2;
    private static final byte BYTE_VALUE_3 = 3;
    private static final byte BYTE_VALUE_4 = 4;
    private static final byte BYTE_VALUE_5 = 5;
    private static final byte BYTE_VALUE_6 = 6;
    private static final byte BYTE_VALUE_7 = 7;
    private static final byte BYTE_VALUE_8 = 8;
    private static final byte BYTE_VALUE_0 = 0;
    private static final byte BYTE_VALUE_2B = 2;
    private static final byte BYTE_VALUE_4B = 4;
    // FUNCTION VALUES FOR TN3270E FUNCTION NEGOTIATION
    public static final int FUNCTION_BIND_IMAGE = 0;
    public static final int FUNCTION_DATA_STREAM_CTL = 1;
    public static final int FUNCTION_RESPONSES = 2;
    public static final int FUNCTION_SCS_CTL_CODES = 3;
    public static final int FUNCTION_SYSREQ = 4;
    public static final int FUNCTION_10 = 10;
    public static final int FUNCTION_11 = 11;
    public static final int FUNCTION_12 = 12;
    public static final int FUNCTION_13 = 13;
    public static final int FUNCTION_14 = 14;
    public static final int FUNCTION_15 = 15;
    public static final int FUNCTION_16 = 16;
    public static final int FUNCTION_17 = 17;
    /**
     * Upper bound of the codes that sendFunctions and dumpState scan, so only function codes 0 to
     * 9 are ever sent or listed.
     */
    private static final int FUNCTION_COUNT=10;
    private BitSet negotiatedFunctions;
    /**
     * Shared by every instance. handleDeviceAssigned works on a clone, and the other uses only
     * read it, so the static set keeps holding RESPONSES and SYSREQ.
     */
    private static BitSet supportedFunctions = new BitSet(FUNCTION_COUNT);
    static {
        supportedFunctions.set(FUNCTION_RESPONSES);
        supportedFunctions.set(FUNCTION_SYSREQ);
    }
    public NetReader(ClientHandler handler) {
        this.handler = handler;
    }
    /**
     * readBlock recomputes the socket timeout from timeoutSeconds on each pass of its loop, so a
     * new value applies once the current read returns or times out.
     */
    public void setTimeout(int timeout) {
        this.timeoutSeconds = timeout;
        if (readerThread != null) // already started
        readerThread.interrupt(); // force restart
    }
    /**
     * Stores the connection parameters, resets the option sets and mode, and starts the reader
     * thread, which opens the socket itself. connect returns before any connection exists, and a
     * failure is reported later through the handler.
     */
    public void connect(String host, int port, String terminalModel, 
            String requestedLuName, boolean allowTn3270e, boolean sendOnReady) {
        this.terminalModel = terminalModel;
        sequence = 0;
        this.host = host;
        this.port = port;
        this.requestedLuName = requestedLuName;
        this.allowTn3270e = allowTn3270e;
        this.sendOnReady = sendOnReady;
        tn3270Mode = false;
        myOptions = new BitSet(256); // telnet option codes 0-255
        hisOptions = new BitSet(256);
        // don't start the thread until these are set
        readerThread = new Thread(this, "KeNetReader");
        // As a daemon, the reader thread does not keep the JVM running.
        readerThread.setDaemon(true);
        readerThread.start();
    }
    /**
     * lossReason is set before closing because closing makes the reader thread's read fail, and
     * run then reports this value to the handler.
     */
    public void disconnect() {
        lossReason = LOSS_DISCONNECTED;
        closeStreams();
    }
    /**
     * Called from the reader thread and from sending threads alike; an IOException while closing
     * is ignored.
     */
    private void closeStreams() {
        try {
            if (output != null) output.close(); // send FIN to host
            if (input != null) input.close(); // wake up reader thread
            if (socket != null) socket.close();
        } catch (IOException e) {
        } // nothing to do
    }
    /**
     * Ready means either the host accepted TN3270E, or basic TN3270 is in place: this side does
     * BINARY, EOR and TTYPE and the host does BINARY and EOR. For example, after DO TTYPE, DO
     * BINARY, DO EOR, WILL BINARY and WILL EOR, the last one makes ready true. The mode is
     * recomputed after every negotiation, so it can drop back to false.
     */
    private void checkReady() {
        boolean ready = myOptions.get(TELNET_TN3270E) || ((myOptions.get(TELNET_BINARY) && myOptions.get(TELNET_EOR_OPT) && myOptions.get(TELNET_TTYPE) && hisOptions.get(TELNET_BINARY)) && hisOptions.get(TELNET_EOR_OPT));
        if (sendOnReady && !tn3270Mode && ready && !readySent) {
            tn3270Mode = ready;
            // Synthetic two-value record {245, 2}, handed to the handler as 3270 data.
            short[] readyBytes = {TELNET_AO, 2};
            handler._57(KIND_3270, readyBytes, VALUE_ZERO, 2);
            readySent = true;
        }
        tn3270Mode = ready;
    } // end checkReady
    public boolean isTn3270Mode() {
        return tn3270Mode;
    }
    /**
     * Consumes one received byte. Data bytes go to dataBuffer, option verbs are answered at once,
     * and subnegotiation bytes are collected until IAC SE.
     */
    private void processByte(byte raw) throws IOException {
        short value = raw;
        // Java bytes are signed, so 0xFF arrives as -1 and becomes 255, matching TELNET_IAC.
        if (value < 0) value += 256;
        switch (parseState) {
        case PARSE_DATA:
            switch (value) {
            case TELNET_IAC:
                parseState = PARSE_IAC;
                return;
            default:
                appendData(value);
                return;
            }
        case PARSE_IAC:
            switch (value) {
            case TELNET_EOR:
                flushData(); // pass data to handler
                parseState = PARSE_DATA;
                break;
            case TELNET_NOP:
                parseState = PARSE_DATA;
                break; // ignore no-op
            case TELNET_SB:
                parseState = PARSE_SUBNEG;
                // Subnegotiation bytes are stored after any record data already buffered, and
                // dataLength is cut back to this index at SE, so that record data is kept intact.
                subStart = dataLength;
                iacPending = false;
                break;
            case TELNET_DO:
                parseState = PARSE_DO;
                break;
            case TELNET_DONT:
                parseState = PARSE_DONT;
                break;
            case TELNET_WILL:
                parseState = PARSE_WILL;
                break;
            case TELNET_WONT:
                parseState = PARSE_WONT;
                break;
            case TELNET_IAC:
                appendData(value); //double IAC means data
                parseState = PARSE_DATA;
                break;
            // Commands such as GA, AYT or DM end up here: they are reported on stderr and
            // otherwise ignored.
            default:
                System.err.println(new StringBuffer("Unexpected telnet command ").append(value).toString());
                parseState = PARSE_DATA; // resync
                return;
            }
            break;
        case PARSE_DO: // client does xxx
            switch (value) {
            // An accepted option is answered with WILL only the first time, so a repeated DO for
            // an option already set gets no reply.
            case TELNET_TTYPE:
            case TELNET_SGA:
            case TELNET_EOR_OPT:
            case TELNET_BINARY:
                if (!myOptions.get(value)) {
                    sendOption(TELNET_WILL, value);
                    myOptions.set(value);
                }
                break;
            // TN3270E is agreed to only when allowTn3270e is set; otherwise it is refused with
            // WONT.
            case TELNET_TN3270E:
                if (!myOptions.get(value)) {
                    if (allowTn3270e) {
                        sendOption(TELNET_WILL, value);
                        myOptions.set(value);
                    } else sendOption(TELNET_WONT, value);
                }
                break;
            // Any other option is refused with WONT and stays cleared.
            default:
                if (!myOptions.get(value)) sendOption(TELNET_WONT, value);
                myOptions.clear(value);
            }
            parseState = PARSE_DATA;
            // Every verb can change readiness, so checkReady runs after each DO, DONT, WILL and
            // WONT.
            checkReady();
            break;
        case PARSE_DONT: // client doesn't do xxx
            // Only an enabled option is answered, with WONT, so a DONT for something never agreed
            // to gets no reply.
            if (myOptions.get(value)) {
                sendOption(TELNET_WONT, value);
                myOptions.clear(value);
            }
            parseState = PARSE_DATA;
            checkReady();
            break;
        case PARSE_WILL: // host will do xxx
            switch (value) {
            // Unlike the DO side, TTYPE is not accepted here; BINARY, SGA and EOR are, with DO
            // sent the first time only.
            case TELNET_BINARY:
            case TELNET_SGA:
            case TELNET_EOR_OPT:
                if (!hisOptions.get(value)) {
                    sendOption(TELNET_DO, value);
                    hisOptions.set(value);
                }
                break;
            case TELNET_TN3270E:
                if (!hisOptions.get(value)) {
                    if (allowTn3270e) {
                        sendOption(TELNET_DO, value);
                        hisOptions.set(value);
                    } else sendOption(TELNET_DONT, value);
                }
                break;
            default:
                if (!hisOptions.get(value)) sendOption(TELNET_DONT, value);
                hisOptions.clear(value);
                break;
            }
            parseState = PARSE_DATA;
            checkReady();
            break;
        case PARSE_WONT: // host will not do xxx
            // A WONT is acknowledged with DONT only when the host option was enabled.
            if (hisOptions.get(value)) {
                sendOption(TELNET_DONT, value);
                hisOptions.clear(value);
            }
            parseState = PARSE_DATA;
            checkReady();
            break;
        case PARSE_SUBNEG: // sub-negotiation
            // Example: IAC SB 24 1 IAC SE stores 24 and 1 after subStart. The IAC sets iacPending,
            // and SE then calls handleSubnegotiation, which sees TTYPE and 1 and sends the
            // terminal type.
            switch (value) {
            case TELNET_SE: // done subnegotiation
                // An SE not preceded by IAC is ordinary subnegotiation content.
                if (!iacPending) appendData(value);
                else { // processing subnegotiation
                    handleSubnegotiation(); //process command
                    dataLength = subStart; // delete subnegotiation data
                    parseState = PARSE_DATA;
                }
                break;
            case TELNET_IAC:
                // A second IAC stores one 255 and the toggle clears iacPending, so IAC IAC yields
                // a literal byte.
                if (iacPending) appendData(value);
                iacPending = !iacPending;
                break;
            default:
                appendData(value);
                break;
            }
            break;
        } //end switch

    } // end processByte

    /**
     * Overflow closes the streams and throws, which ends run's loop and reports the loss, so a
     * record longer than 8192 values is never passed on.
     */
    private void appendData(short value) throws IOException {
        if (dataLength >= dataBuffer.length) {
            closeStreams();
            throw new IOException("Telnet record exceeds buffer size");
        }
        dataBuffer[dataLength++] = value;
    }

    /**
     * Returns -1 beyond the stored subnegotiation, so the checks in handleSubnegotiation fail on
     * short input instead of reading older buffer contents.
     */
    private short subByte(int offset) {
        int index = subStart + offset;
        if (index < dataLength) return dataBuffer[index];
        return -1;
    }

    // Send the terminal type "IBM-3278-<model>" in reply to a TTYPE SEND
    private void sendTerminalType() {
        // The size 15 + model length covers IAC SB TTYPE 0 (4 bytes), IBM-3278- (9) and IAC SE
        // (2); model "2" gives 16 bytes. Each model char is cut to its low 8 bits.
        byte[] buffer = new byte[15 + terminalModel.length()];
        int pos = 0;
        // BYTE_VALUE_0 plus a constant cast to byte is a constant expression that fits in a byte,
        // so it needs no outer cast; here it gives 0xFF.
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_SB;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_TTYPE;
        buffer[pos++] = 0;
        buffer[pos++] = 'I';
        buffer[pos++] = 'B';
        buffer[pos++] = 'M';
        buffer[pos++] = '-';
        buffer[pos++] = '3';
        buffer[pos++] = '2';
        buffer[pos++] = '7';
        buffer[pos++] = '8';
        buffer[pos++] = '-';
        for (int k = 0; k < terminalModel.length(); k++) {
            buffer[pos++] = (byte) terminalModel.charAt(k);
        }
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_SE;
        try {
            sendBytes(buffer);
        } catch (IOException e) {
            // A failed write closes the streams, so the reader thread's next read fails and
            // reports the loss.
            closeStreams();
        }
    }

    // Send a byte sequence
    private void sendOption(short command, short option) {
        // Three bytes: IAC, the verb (WILL, WONT, DO or DONT) and the option code.
        byte[] buffer = new byte[3];
        int pos = 0;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        buffer[pos++] = (byte) command;
        buffer[pos++] = (byte) option;
        try {
            sendBytes(buffer);
        } catch (IOException e) {
            closeStreams();
        }
    } // end sendOption

    private void processBuffer(int count) throws IOException {
        // The whole block is traced as received, before Telnet commands are stripped out.
        if (trace != null) trace.record(readBuffer, count, DIRECTION_INBOUND);
        for (int index = 0; index < count; index++)
            processByte(readBuffer[index]);
    }
    /**
     * Without a record terminator, every block read counts as one record, so a host message split
     * across two reads reaches the handler as two records.
     */
    private void readAndProcess() throws IOException {
        processBuffer(readBlock());
        // If not tn3270e, and the host has not agreed to End of Record,
        // this is the end of a data record.
        if (!myOptions.get(TELNET_TN3270E) && !hisOptions.get(TELNET_EOR_OPT)) flushData();
    }
    /**
     * Reads at least one byte, waiting no longer than what is left of the inactivity window
     * measured from lastActivity. sendData also moves lastActivity, so outgoing traffic extends
     * the window.
     */
    private int readBlock() throws IOException {
        int count = 0;
        markActivity(); // timer for inactivity timeout
        boolean read = false;
        do {
            long timeout;
            if (timeoutSeconds > 0) {
                long elapsed = System.currentTimeMillis() - lastActivity;
                // Example: 300 seconds with 120000 ms elapsed gives a 180000 ms socket timeout.
                // Anything below 1 is raised to 1, because a timeout of 0 would mean waiting
                // forever.
                timeout = 1000 * timeoutSeconds - elapsed;
                if (timeout < 1) timeout = 1; // compute new timeout value
            } else timeout = 0; // no timeout => never expire
            socket.setSoTimeout((int) timeout);
            try {
                count = input.read(readBuffer);
                read = true;
            }
            catch (InterruptedIOException e) {
                // re-check whether the inactivity timeout has expired
                if (timeoutSeconds > 0) {
                    // A socket timeout arrives as an InterruptedIOException. If time is left, the
                    // loop reads again; otherwise the connection is closed with lossReason 3.
                    long elapsed = System.currentTimeMillis() - lastActivity;
                    timeout = 1000 * timeoutSeconds - elapsed;
                    if (timeout < 1) { // it's timed out
                        lossReason = 3; // inactivity timeout
                        closeStreams();
                        throw new IOException("Network inactivity timeout");
                    }
                }
            }
        } while (read == false);
        // read returns -1 at end of stream, which is treated as a lost connection.
        if (count <= 0) throw new IOException("read() failed");
        return count;
    }

    private void sendBytes(byte[] buffer) throws IOException {
        sendRaw(buffer, buffer.length);
    }
    /**
     * Synchronized so that negotiation replies from the reader thread and sendData from other
     * threads write whole buffers without interleaving; every outgoing byte is traced here.
     */
    public synchronized void sendRaw(byte[] data, int length) throws IOException {
        if (trace != null) trace.record(data, length, DIRECTION_OUTBOUND);
        output.write(data, 0, length);
    }
    /**
     * An IOException while connecting reports LOSS_FAILED and a SecurityException reports
     * LOSS_CONNECTED through handler._58; either way the thread ends.
     */
    public void run() {
        try {
            socket = new Socket(host, port);
            input = socket.getInputStream();
            output = socket.getOutputStream();
        } catch (IOException e) {
            handler._58(LOSS_FAILED);
            return; // end thread
        } catch (SecurityException e) {
            handler._58(LOSS_CONNECTED);
            return; // end thread, too
        }
        // connected
        lossReason = LOSS_CONNECTED;
        // lossReason starts as LOSS_CONNECTED, so a plain drop reports 1 unless disconnect, the
        // inactivity timeout or a rejected connect request set it first.
        do {
            try {
                readAndProcess();
            } catch (IOException e) { // conn. lost or inact timeout
                if (trace != null) trace.markClosed();
                handler._59(lossReason);
                break;
            }
        } while (true);
    } // end run

    // called by various threads
    public synchronized void sendData(short[] data, int length) {
        // Builds one outbound record. With TN3270E it starts with a 5-byte header of dataType, two
        // zero flag bytes and the sequence number; the data follows with each 0xFF doubled, then
        // IAC EOR when TN3270E or EOR is agreed.
        byte[] buffer = new byte[8192];
        int pos = 0;
        if (myOptions.get(TELNET_TN3270E)) {
            buffer[pos++] = (byte) dataType;
            buffer[pos++] = 0; // Request Flag byte
            buffer[pos++] = 0; // Response Flag Byte
            // The sequence number is sent and advanced only when RESPONSES was negotiated. A low
            // byte of 0xFF is doubled, so sequence 0x00FF goes out as 00 FF FF.
            if (negotiatedFunctions.get(FUNCTION_RESPONSES)) { // SEQUENCE-NUMBER
                buffer[pos++] = (byte)(sequence >> 8);
                buffer[pos++] = (byte)(sequence & 0xff);
                if (buffer[pos-1]==(byte)0xff) buffer[pos++] = (byte) 0xff;
                advanceSequence();
            } else {
                buffer[pos++] = 0;
                buffer[pos++] = 0;
            }
        }
        for (int i = 0; i < length; i++) {
            // Values outside 0-256 are sent as 0, and 256 itself also casts to 0.
            if (data[i] <= 256 & data[i] >= 0) buffer[pos] = (byte) data[i];
            else buffer[pos] = VALUE_ZERO;
            // A data byte 0xFF becomes IAC IAC so the host reads it as data, not as a command.
            if (buffer[pos] == BYTE_VALUE_0 + (byte)TELNET_IAC) buffer[++pos] = BYTE_VALUE_0 + (byte)TELNET_IAC;
            ++pos;
        }
        if (myOptions.get(TELNET_TN3270E) || myOptions.get(TELNET_EOR_OPT)) {
            buffer[pos] = BYTE_VALUE_0 + (byte)TELNET_IAC;
            ++pos;
            buffer[pos] = BYTE_VALUE_0 + (byte)TELNET_EOR;
            ++pos;
        }
        try {
            sendRaw(buffer, pos);
            // A successful send restarts the inactivity window; a failed one closes the streams
            // and leaves the loss report to the reader thread.
            markActivity();
            output.flush();
        } catch (IOException e) {
            closeStreams();
        }
    } // end sendData

    private void markActivity() {
        lastActivity = System.currentTimeMillis();
    }
    public String getAssignedLuName() {
        return assignedLuName;
    }
    private void flushData() {
        // Hands the buffered record to the handler and empties dataBuffer. With TN3270E the first
        // 5 values are the header (data type, request flag, response flag and two sequence bytes),
        // so the handler gets the buffer from index 5.
        if (dataLength > 0) {
            if (myOptions.get(TELNET_TN3270E)) {
                // Kept in the field so that sendData answers with the same data type.
                dataType = dataBuffer[0]; // data type for sendData()
                short responseFlag = dataBuffer[2];
                int kind;
                // Types 0x00, 0x05 and 0x07 are passed on. Types 0x01, 0x03, 0x04, 0x06 and
                // unknown types are reported on stderr, and the record is discarded.
                switch (dataType) {
                case 0x00:
                    kind = KIND_3270;
                    break;
                case 0x05:
                    kind = KIND_SCS;
                    break;
                case 0x07:
                    kind = KIND_RESPONSE;
                    break;
                case 0x01:
                case 0x03:
                case 0x04:
                case 0x06:
                    System.err.println(new StringBuffer("Unsupported TN3270E Data Type(").append(Integer.toHexString(dataType)).append(") - ignoring").toString());
                    dataLength = 0;
                    return;
                default:
                    System.err.println(new StringBuffer("Unknown TN3270E Data Type(").append(Integer.toHexString(dataType)).append(") - ignoring").toString());
                    dataLength = 0;
                    return;
                } // end switch
                handler._57(kind, dataBuffer, 5, dataLength);
                // send positive response
                if (responseFlag == 2 && (dataType == 0 || dataType == 7)) {
                    // A response flag of 2 on a type 0x00 or 0x07 record is answered with a
                    // positive response that echoes its sequence number. processByte already
                    // collapsed any IAC IAC, so index 4 is the low sequence byte, and sendResponse
                    // doubles it again if it is 0xFF.
                    short[] responseBytes = new short[3];
                    responseBytes[0] = dataBuffer[3]; // sequence
                    responseBytes[1] = dataBuffer[4];
                    if (dataBuffer[4] == 0xFF) // double IAC
                    responseBytes[2] = 0xFF;
                    sendResponse(responseBytes);
                }
            } //end if tn3270e
            else {
                int kind;
                // Without TN3270E, the kind depends only on whether TN3270 negotiation is
                // complete.
                if (tn3270Mode) kind = KIND_3270;
                else kind = KIND_SCS;
                handler._57(kind, dataBuffer, VALUE_ZERO, dataLength);
            }
            // Emptying the buffer, here and in the discard branches, starts the next record at
            // index 0.
            dataLength = 0;
        } //end if dataLength > 0
    } //end flushData

    /**
     * Dispatches on the stored subnegotiation: option TTYPE with 1 sends the terminal type. For
     * TN3270E, the following bytes select the connect request, a device assignment, a functions
     * request, an ignored functions reply or a rejected connection.
     */
    private void handleSubnegotiation() {
        if (subByte(0) == TELNET_TTYPE && subByte(1) == VALUE_ONE) sendTerminalType();
        else if (subByte(0) == TELNET_TN3270E) {
            // A rejection sets lossReason to the host's reason byte plus 10, so 3 becomes 13 and a
            // missing byte gives 9. It then closes the streams so that run reports the value.
            if (subByte(1) == BYTE_VALUE_8 && subByte(2) == BYTE_VALUE_2B) sendConnectRequest();
            else if (subByte(1) == BYTE_VALUE_2 && subByte(2) == BYTE_VALUE_4) handleDeviceAssigned();
            else if (subByte(1) == BYTE_VALUE_3 && subByte(2) == BYTE_VALUE_7) handleFunctionsRequest();
            else if (subByte(1) == BYTE_VALUE_3 && subByte(2) == BYTE_VALUE_4) {
                // functions rejected
            } else if (subByte(1) == BYTE_VALUE_2 && subByte(2) == BYTE_VALUE_6 && subByte(3) == BYTE_VALUE_5) {
                // connection-request rejected
                lossReason = subByte(4) + 10; //reuse
                // tn3270 reason code
                closeStreams();
            }
        }
    }

    //Sends the initial TN3270E "CONNECT" request
    private void sendConnectRequest() {
        // The body is 2 subcommand bytes, IBM-3278- (9), the model, and, with an LU name, a 1
        // marker and the name; model "2" with LU "LU1" needs 2+9+1+1+3 = 16 bytes. Only pos bytes
        // are framed, so the spare byte left when no LU is given is not sent.
        byte[] buffer;
        if (requestedLuName != null) buffer = new byte[12 + terminalModel.length() + requestedLuName.length()];
        else buffer = new byte[12 + terminalModel.length()];
        int pos = 0;
        buffer[pos++] = BYTE_VALUE_2;
        buffer[pos++] = BYTE_VALUE_7;
        buffer[pos++] = 'I';
        buffer[pos++] ='B';
        buffer[pos++] ='M';
        buffer[pos++] ='-';
        buffer[pos++] ='3';
        buffer[pos++] ='2';
        buffer[pos++] ='7';
        buffer[pos++] ='8';
        buffer[pos++] ='-';
        for (int k = 0; k < terminalModel.length(); k++)
            buffer[pos++] = (byte) terminalModel.charAt(k);
        // An empty LU name is treated like none, and the marker is left out.
        if (requestedLuName != null && requestedLuName.length() > 0) {
            buffer[pos++] = BYTE_VALUE_1;
            for (int k = 0; k < requestedLuName.length(); k++)
                buffer[pos++] = (byte) requestedLuName.charAt(k);
        }
        sendTn3270eFrame(buffer, 0, pos);
    } // end sendConnectRequest

    //Informs the host of the status of functions requested by the host in the
    //typical sequence of TN3270 initial negotiations.
    private void sendFunctions(byte command, BitSet functions ) {
        // Two prefix bytes plus at most 10 function codes fit in 12; with the supported set, the
        // body is 3, command, 2, 4.
        byte[] buffer = new byte[12];
        int pos = 0;
        buffer[pos++] = BYTE_VALUE_3;
        buffer[pos++] = command;
        for (int k = 0; k < FUNCTION_COUNT; k++) {
            if (functions.get(k)) buffer[pos++] = (byte) k;
        }
        sendTn3270eFrame(buffer, 0, pos);
    }

    //Call this when all data bytes have been placed, send the header, the
    //data stored in buffer (up to length), and the trailer.
    private void sendTn3270eFrame(byte[] buffer) {
        sendTn3270eFrame(buffer, 0, buffer.length);
    }
    private void sendTn3270eFrame(byte[] buffer, int start, int end) {
        // Every call here passes start 0, so 5+end exactly fits IAC SB TN3270E, the body and IAC
        // SE. Body bytes are copied without IAC doubling.
        byte[] payload = new byte[5+end];
        int pos = 0;
        payload[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        payload[pos++] = BYTE_VALUE_0 + (byte)TELNET_SB;
        payload[pos++] = BYTE_VALUE_0 + (byte)TELNET_TN3270E; // TN3270E
        for (int k = start; k < end; k++)
            payload[pos++] = buffer[k];
        payload[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        payload[pos++] = BYTE_VALUE_0 + (byte)TELNET_SE;
        try {
            sendBytes(payload);
        } catch (IOException e) {
            closeStreams();
        }
    }
    private void advanceSequence() {
        sequence++;
        // Masking wraps 32767 + 1 to 0, keeping the number within 15 bits.
        sequence &= 0x7FFF;
    }
    public boolean isSysReqAvailable() {
        // Requires both TN3270E and SYSREQ among the negotiated functions.
        if (myOptions.get(TELNET_TN3270E) && negotiatedFunctions.get(FUNCTION_SYSREQ)) return true;
        return false;
    }
    public void sysReq() {
        if (isSysReqAvailable()) {
            // Sends IAC AO, then flips dataType between 0 and 7, which changes the header type of
            // the next sendData. The next received TN3270E record overwrites dataType again.
            sendAbortOutput();
            if (dataType == 0) dataType = 7; // Using dataType as a switch
            else dataType = 0;
        } else throw new IllegalStateException("SYSREQ not available");
    }
    private void sendAbortOutput() { // 255,245
        byte[] buffer = new byte[2]; 
        int pos = 0;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_AO;
        try {
            sendBytes(buffer);
        } catch (IOException e) {
            closeStreams();
        }
    }
    public void sendInterrupt() {
        sendInterruptCommand(); // 255,244
    } 
    private void sendInterruptCommand() {
        // Two bytes, IAC IP; as with the other senders, a failed write closes the streams.
        byte[] buffer = new byte[2]; 
        int pos = 0;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC; 
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IP; 
        try {
            sendBytes(buffer);
        } catch (IOException e) {
            closeStreams();
        }
    }
    private void sendResponse(short[] responseBytes) {
        // At most 9 bytes: type KIND_RESPONSE (2), two zero flags, the two sequence bytes with a
        // low 0xFF doubled, a 0 byte, then IAC EOR. It goes straight to sendRaw, so unlike
        // sendData it neither flushes nor calls markActivity.
        byte[] buffer = new byte[9];
        int pos = 0;
        buffer[pos++] = BYTE_VALUE_0 + (byte)KIND_RESPONSE; // response
        buffer[pos++] = 0;
        buffer[pos++] = 0;
        buffer[pos++] = (byte) responseBytes[0];
        buffer[pos++] = (byte) responseBytes[1];
        if (buffer[pos-1] == (byte)0xff) // double IAC
            buffer[pos++] = (byte) responseBytes[2];
        buffer[pos++] = 0;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_IAC;
        buffer[pos++] = BYTE_VALUE_0 + (byte)TELNET_EOR;
        try {
            sendRaw(buffer, pos);
        } catch (IOException e) {
            closeStreams();
        }
    }
    private void handleDeviceAssigned() {
        // Skips the option byte and two subcommand bytes, then scans past the first value 1;
        // everything after it becomes assignedLuName. If no 1 is found, pos reaches dataLength and
        // the name is empty.
        int pos = subStart + 3;
        //SEND command, DEVICE TYPE command, RESPONSES command - 3 non-ASCII bytes,
        while (pos < dataLength && dataBuffer[pos++] != BYTE_VALUE_1); 
        // count past device type string (move pos to beyond 1)
        StringBuffer name = new StringBuffer();
        for (int k = pos; k < dataLength; k++) {
            name.append((char) dataBuffer[k]);
        }
        assignedLuName = name.toString();
        // Request the supported functions.
        negotiatedFunctions = (BitSet)supportedFunctions.clone();
        sendFunctions(BYTE_VALUE_7, supportedFunctions);
    }
    private void handleFunctionsRequest() {
        // Keeps each requested function this client supports. If all are supported, the set is
        // confirmed with command 4; otherwise the supported subset goes back with command 7. A
        // request for 2 and 4 gets 3,4,2,4, while 0 and 2 gets 3,7,2.
        boolean returnAllFunctions = false;
        negotiatedFunctions = new BitSet(FUNCTION_COUNT); 
        for (int k = subStart+3; k < dataLength; k++) {
            if (supportedFunctions.get(dataBuffer[k])) negotiatedFunctions.set(dataBuffer[k]);
            else returnAllFunctions = true;
        }
        if (!returnAllFunctions) sendFunctions(BYTE_VALUE_4, negotiatedFunctions);
        else sendFunctions(BYTE_VALUE_7, negotiatedFunctions);
    }

    public void setTrace(DataStreamTrace trace) {
        // Every use tests trace for null, so passing null turns tracing off.
        this.trace = trace;
    }

    /**
     * Prints the loss reason, the mode, the set option codes 0-255 and the function codes 0-9. The
     * null checks cover a dump taken before connect or before a device assignment.
     */
    public void dumpState(PrintWriter out) {
        String indent = "";
        out.println();
        DumpFormat.printRule(out, "Start of Network Layer Dump");
        out.println(new StringBuffer(indent).append("Conn. Loss Reason: ").append(lossReason).toString());
        out.println(new StringBuffer(indent).append("TN3270:            ").append(tn3270Mode).toString());
        if (myOptions != null) {
            out.print(new StringBuffer(indent).append("My Options:       ").toString());
            for (int i=0; i<256; i++) {
                if (myOptions.get(i)) out.print(new StringBuffer(" ").append(i).toString());
            }
            out.println();
        }
        if (hisOptions != null) {
            out.print(new StringBuffer(indent).append("His Options:      ").toString());
            for (int i=0; i<256; i++) {
                if (hisOptions.get(i)) out.print(new StringBuffer(" ").append(i).toString());
            }
            out.println();
        }
        if (negotiatedFunctions != null) {
            out.print(new StringBuffer(indent).append("Functions:        ").toString());
            for (int i=0; i<FUNCTION_COUNT; i++) {
                if (negotiatedFunctions.get(i)) out.print(new StringBuffer(" ").append(i).toString());
            }
            out.println();
        }
        DumpFormat.printRule(out, "End of Network Layer Dump");
        out.println();
    }
}
