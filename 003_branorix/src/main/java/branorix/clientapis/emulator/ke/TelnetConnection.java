package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.BitSet;

/** This class is a plain Telnet connection which speaks also TN3270(E).
 *  It sends all data received to the ConnectionListener.  Note that the
 *  implementation is rather heavily tied to TN3270(E), as opposed to TELNET in general.
 *
 *  Initial TN3270(E) negotiation, including basic data functions is supported, but TN3270(E) device
 *  types are restricted to those passed down.
**/
class TelnetConnection implements Runnable {

    /** The socket used to communicate with the host. **/
    private Socket socket;

    /** The socket input stream. **/
    private InputStream input;

    /** The socket output stream. **/
    private OutputStream output;

    /** My thread to do the input.  Separate output. **/
    private Thread readerThread;

    /** The timestamp of the last network activity. **/
    private long lastActivity;

    /** The constant buffer used to read in data. **/
    private byte[] inBuffer = new byte[8192];

    /** The input data - sans telnet commands. **/
    private short[] inData = new short[8192];

    /** The position to write the next inData at. **/
    private int inLength;

    /** Was the previous byte of the subnegotiation an unescaped IAC. **/
    private boolean escapedIac = false;

    /** Where the current subnegotation started. **/
    private int subStart;

    /** The data type expected from host.  Used in TN3270E Header. **/
    private short dataType = 0x00;

    /** The sequence number expected from host.  Used in TN3270E Header. **/
    private int sequenceNumber;

    /** The reason for the loss of the connection. **/
    public static final int REASON_0 = 0;

    /** The connection was lost because of a network error. **/
    public static final int REASON_1 = 1;

    /** The connection was closed via calling disconnect(). **/
    public static final int REASON_2 = 2;

    /** The states for the input parsing state machine. **/
    private static final int STATE_DATA = 0;

    /** iac state. **/
    private static final int STATE_IAC = 1;

    /** do state. **/
    private static final int STATE_DO = 2;

    /** dont state. **/
    private static final int STATE_DONT = 3;

    /** will state. **/
    private static final int STATE_WILL = 4;

    /** wont state. **/
    private static final int STATE_WONT = 5;

    /** sub-negotation state. **/
    private static final int STATE_SUBNEG = 6;

    /** unused state. **/
    private static final int STATE_UNUSED_7 = 7;

    /** Initial. **/
    private static final int MODE_NONE = 0x00;

    private static final int MODE_ONE = 0x01;

    private static final int MODE_TWO = 0x02;

    /** Base state. **/
    private static final int MODE_NONE_2 = 0x00;

    /** Connected. **/
    private static final int MODE_ACTIVE = 0x01;

    /** TN3270 being used. **/
    private boolean tn3270Active;

    /** Which options we have agreed to support. **/
    private BitSet myOptions;

    /** Which options the host has agreed to support. **/
    private BitSet hisOptions;

    private static final short TN_OPT_0 = 0;
    private static final short TN_OPT_1 = 1;
    private static final short TN_OPT_2 = 2;
    private static final short TN_OPT_3 = 3;
    private static final short TN_OPT_4 = 4;
    private static final short TN_OPT_5 = 5;
    private static final short TN_OPT_6 = 6;

    /** The current state of the input parsing state machine. **/
    private short state = STATE_DATA;

    /** The host to pass at connect(). **/
    private String host;

    /** The port to pass at connect(). **/
    private int port;

    /** The Device Name. **/
    private String deviceName;

    /** The resource name to pass at connect(). **/
    private String resourceName;

    /** Do I accept TN3270E. **/
    private boolean acceptTn3270e;

    /** Should I automatically send the SYSREQ sequence at 3270E connect. **/
    private boolean autoSysreq = false;

    /** Have I sent the autoSYSREQ sequence. **/
    private boolean sysreqSent = false;

    /** The network data trace return what we sent/received from/to the host. **/
    private DataStreamTrace trace;

    /* These values are from the Telnet protocol specification. */
    /** Interpret as Cmd. **/
    private static final short IAC = 255;

    /** You are not to use option. **/
    private static final short DONT = 254;

    /** Please Use option. **/
    private static final short DO = 253;

    /** I won't use option. **/
    private static final short WONT = 252;

    /** I will use option. **/
    private static final short WILL = 251;

    /** Sub-negotation Start. **/
    private static final short SB = 250;   /* Sub-negotation Start */

    /** Go Ahead. **/
    private static final short GA = 249;

    /** Erase Line. **/
    private static final short EL = 248;

    /** Erase Character. **/
    private static final short EC = 247;

    /** Are You There. **/
    private static final short AYT = 246;

    /** Abort Output. **/
    private static final short AO = 245;

    /** Interrupt Process. **/
    private static final short IP = 244;

    /** Brk - not used. **/
    private static final short BRK = 243;                /* Brk - not used    */

    /** Data Mark. **/
    private static final short DM = 242;                 /* Data Mark - not used */

    /** No Operation. **/
    private static final short NOP = 241;                /* No Operation */

    /** Subnegotation End. **/
    private static final short SE = 240;                 /* Subnegotation End */

    /** TN3270-only EOR. **/
    private static final short EOR = 239;                /* TN3270-only EOR */


    /** TN3270 option code 0. **/
    private static final short OPTION_0 = 0;

    /** TN3270 option code 1.  Echo. **/
    private static final short OPTION_1 = 1;

    /** TN3270 option code 2.  Reconnect. **/
    private static final short OPTION_2 = 2;

    /** TN3270 option code 3.  Suppress Go Ahead. **/
    private static final short OPTION_3 = 3;

    /** TN3270 option code 4. **/
    private static final short OPTION_4 = 4;

    /** TN3270 option code 5. **/
    private static final short OPTION_5 = 5;

    /** TN3270 option code 6. **/
    private static final short OPTION_6 = 6;

    /** TN3270 option code 7. **/
    private static final short OPTION_7 = 7;

    /** TN3270 option code 8. **/
    private static final short OPTION_8 = 8;

    /** TN3270 option code 9. **/
    private static final short OPTION_9 = 9;

    /** TN3270 option code 10. **/
    private static final short OPTION_10 = 10;

    /** TN3270 option code 11. **/
    private static final short OPTION_11 = 11;

    /** TN3270 option code 12. **/
    private static final short OPTION_12 = 12;

    /** TN3270 option code 13. **/
    private static final short OPTION_13 = 13;

    /** TN3270 option code 14. **/
    private static final short OPTION_14 = 14;

    /** TN3270 option code 15. **/
    private static final short OPTION_15 = 15;

    /** TN3270 option code 16. **/
    private static final short OPTION_16 = 16;

    /** TN3270 option code 17. **/
    private static final short OPTION_17 = 17;

    /** TN3270 option code 18. **/
    private static final short OPTION_18 = 18;

    /** TN3270 option code 19. **/
    private static final short OPTION_19 = 19;

    /** TN3270 option code 20. **/
    private static final short OPTION_20 = 20;

    /** TN3270 option code 21. **/
    private static final short OPTION_21 = 21;

    /** TN3270 option code 22. **/
    private static final short OPTION_22 = 22;

    /** TN3270 option code 23. **/
    private static final short OPTION_23 = 23;

    /** TN3270 option code 24.  Terminal Type. **/
    private static final short OPTION_24 = 24;

    /** TN3270 option code 25.  End Of Record. **/
    private static final short OPTION_25 = 25;

    /** TN3270 option code 31.  NAWS. **/
    private static final short OPTION_31 = 31;

    /** TN3270E option code. **/
    private static final short OPTION_TN3270E = 40;

    /** Maximum number. **/
    private static final short BYTE_MAX = 255;

    /** TN3270 Subcommand "IS". **/
    private static final short SUB_IS = 0;

    /** TN3270 Subcommand "SEND". **/
    private static final short SUB_SEND = 1;

    /** What I have to tell the world. **/
    private ConnectionListener listener;

    /** The 3270 device type to include in TN3270E. **/
    private String terminalType;

    /** The reason for the loss of the connection. **/
    private int lossReason;

    /** Default number of idle seconds. **/
    private static final int DEFAULT_IDLE_SECONDS = 60;

    /** The timeout, in seconds, for the reads from the network.  The connection will
     * be forcibly disconnected if a read of this duration elapses.  Set to zero for no timeout. **/
    private int idleTimeout = DEFAULT_IDLE_SECONDS * 5;

    // Used in the TN3270E messages.
    private static final byte BYTE_1 = 0x01;
    private static final byte BYTE_2 = 0x02;
    private static final byte BYTE_3 = 0x03;
    private static final byte BYTE_4 = 0x04;
    private static final byte BYTE_5 = 0x05;
    private static final byte BYTE_6 = 0x06;
    private static final byte BYTE_7 = 0x07;
    private static final byte BYTE_8 = 0x08;

    /** Constant value used when setting up the TN3270E Header. **/
    private static final byte BYTE_0 = 0x00;

    /** Constant value used in TN3270 functionality. **/
    private static final byte BYTE_2_B = 0x02;

    /** Constant value used in TN3270 functionality. **/
    private static final byte BYTE_4_B = 0x04;

    /** TN3270E function 0x00 - not supported. **/
    public static final int FUNCTION_0 = 0x00;

    /** TN3270E function 0x01 - not supported. **/
    public static final int FUNCTION_1 = 0x01;

    /** TN3270E responses with sequence numbers - supported. **/
    public static final int FUNCTION_2 = 0x02;

    /** TN3270E function 0x03 - not supported. **/
    public static final int FUNCTION_3 = 0x03;

    /** TN3270E SYSREQ - supported. **/
    public static final int FUNCTION_4 = 0x04;

    /** TN3270E function 0x0a - not supported. **/
    public static final int FUNCTION_10 = 0x0a;

    /** TN3270E function 0x0b - not supported. **/
    public static final int FUNCTION_11 = 0x0b;

    /** TN3270E function 0x0c - not supported. **/
    public static final int FUNCTION_12 = 0x0c;

    /** TN3270E function 0x0d - not supported. **/
    public static final int FUNCTION_13 = 0x0d;

    /** TN3270E function 0x0e - not supported. **/
    public static final int FUNCTION_14 = 0x0e;

    /** TN3270E function 0x0f - not supported. **/
    public static final int FUNCTION_15 = 0x0f;

    /** TN3270E function 0x10 - not supported. **/
    public static final int FUNCTION_16 = 0x10;

    /** TN3270E function 0x11 - not supported. **/
    public static final int FUNCTION_17 = 0x11;

    /** The number of function codes tracked. **/
    private static final int FUNCTION_COUNT = 10;

    /** Record which functions are active. **/
    private BitSet functions;

    /** The functions that can be supported.  These are offered to the host and used to
     * filter the functions it requests. **/
    private static BitSet SUPPORTED_FUNCTIONS = new BitSet(FUNCTION_COUNT);

    static {

        // Supported Functions
        SUPPORTED_FUNCTIONS.set(FUNCTION_2);
        SUPPORTED_FUNCTIONS.set(FUNCTION_4);
    }

    /** Who do I tell that I lost the connection to 3270. **/
    public TelnetConnection(ConnectionListener who) {
        listener = who;
    }

    /** Set the read timeout.  Set to zero to set to forever.  Note that this will be effective
     * with the next read, not the current read. **/
    public void setIdleTimeout(int secondsToWait) {
        // read() recomputes its socket timeout from idleTimeout on every pass of its loop, so the
        // new value applies from the next pass.
        idleTimeout = secondsToWait;
        if (readerThread != null) {
            readerThread.interrupt();
        }
    }

    /** Connect to the host. **/
    public void connect(String host, int port, String termType, String resource,
                 boolean useTn3270e, boolean autoSysreq) {
        terminalType = termType;
        sequenceNumber = 0;
        this.host = host;
        this.port = port;
        resourceName = resource;
        acceptTn3270e = useTn3270e;
        this.autoSysreq = autoSysreq;;
        tn3270Active = false;
        // One bit for each possible option byte, 0 to 255.
        myOptions = new BitSet(256);
        hisOptions = new BitSet(256);
        // The socket is opened on this thread in run(), so connect returns before the connection
        // exists. A failure to connect is reported only through onConnectError.
        readerThread = new Thread(this, "KeNetReader");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    /** Disconnect from the server gracefully. **/
    public void disconnect() {
        // The reason must be set before closing. Closing makes the reader's blocked read fail, and
        // run() then reports lossReason through onClosed.
        lossReason = REASON_2;
        closeSockets();
    }

    /** General closeSockets, used to disconnect(), and also when a network error happens. **/
    private void closeSockets() {
        // Called from both the caller's thread and the reader thread, possibly more than once. The
        // null checks cover a close before run() has opened the socket.
        try {
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
            if (socket != null) {
                socket.close();
            }
        }
        catch (IOException ignore) {
        }
    }

    /** Keep tn3270 flag updated.  When it first becomes active, the automatic SYSREQ
     * sequence is passed to the listener if requested. **/
    private void updateTn3270Active() {
        // Active when we agreed to TN3270E, or for plain TN3270 when we agreed to options 0, 25
        // (EOR) and 24 (terminal type) and the host agreed to options 0 and 25.
        boolean act = (myOptions.get(OPTION_TN3270E)
                || (myOptions.get(TN_OPT_0)
                    && myOptions.get(OPTION_25)
                    && myOptions.get(OPTION_24)
                    && hisOptions.get(OPTION_0)
                    && hisOptions.get(OPTION_25)));
        // Fires only on the transition to active. sysreqSent is never reset, not even by
        // connect(), so this happens at most once in the life of the object.
        if (autoSysreq
                && !tn3270Active
                && act
                && !sysreqSent) {
            // Set before notifying, so a listener that calls isTn3270Active during onData already
            // sees true.
            tn3270Active = act;
            short cmd[] = { AO, 2 };
            listener.onData(ConnectionListener.DATA_TYPE_0, cmd, 0, 2);
            sysreqSent = true;
        }
        tn3270Active = act;
    }

    /** Is TN3270 active.  Call during ConnectionListener . **/
    public boolean isTn3270Active() {
        return tn3270Active;
    }

    /** Handle the next incoming character. **/
    private void processByte(byte ibyte) throws IOException {
        // A Java byte is signed. For example, 0xFF arrives as -1 and becomes 255.
        short in = ibyte;
        if (in < 0) {
            in += 256;
        }
        // Each call stores at most one short, so one check before the switch is enough. The array
        // doubles, for example from 8192 to 16384.
        if (inLength >= inData.length) {
            inData = java.util.Arrays.copyOf(inData, inData.length * 2);
        }
        // Telnet commands are stripped here. Only record data and subnegotiation bytes reach
        // inData.
        switch (state) {
            case STATE_DATA:
                switch (in) {
                    case IAC:
                        state = STATE_IAC;
                        break;
                    default:
                        inData[inLength++] = in;
                        break;
                }
                break;

            case STATE_IAC:
                switch (in) {
                    case EOR:
                        state = STATE_DATA;
                        processRecord();
                        break;
                    // IAC IAC is an escaped data byte and stores a single 255.
                    case IAC:
                        inData[inLength++] = in;
                        state = STATE_DATA;
                        break;
                    case NOP:
                        state = STATE_DATA;
                        break;
                    // Subnegotiation bytes are stored after any pending record data, starting at
                    // subStart. They are cut off again when the subnegotiation ends, so the
                    // pending record is kept.
                    case SB:
                        state = STATE_SUBNEG;
                        subStart = inLength;
                        escapedIac = false;
                        break;
                    case WILL:
                        state = STATE_WILL;
                        break;
                    case WONT:
                        state = STATE_WONT;
                        break;
                    case DO:
                        state = STATE_DO;
                        break;
                    case DONT:
                        state = STATE_DONT;
                        break;
                    // Other commands, such as GA, AYT or DM, are logged and dropped.
                    default:
                        System.err.println("Unexpected telnet command " + in);
                        state = STATE_DATA;
                        break;
                }
                break;

            case STATE_DO:
                switch (in) {
                    case OPTION_0:
                    case OPTION_3:
                    case OPTION_24:
                    case OPTION_25:
                        // Answering only on a change of state keeps a host that acknowledges our
                        // WILL from starting an endless exchange.
                        if (!myOptions.get(in)) {
                            sendNegotiation(WILL, in);
                            myOptions.set(in);
                        }
                        break;
                    case OPTION_TN3270E:
                        if (!myOptions.get(in)) {
                            if (acceptTn3270e) {
                                sendNegotiation(WILL, in);
                                myOptions.set(in);
                            } else {
                                sendNegotiation(WONT, in);
                            }
                        }
                        break;
                    default:
                        // myOptions is set only in the cases above, so every DO for any other
                        // option is answered with WONT.
                        if (!myOptions.get(in)) {
                            sendNegotiation(WONT, in);
                        }
                        myOptions.clear(in);
                        break;
                }
                state = STATE_DATA;
                updateTn3270Active();
                break;

            case STATE_DONT:
                  // A DONT for an option we never enabled needs no answer.
                  if (myOptions.get(in)) {
                    sendNegotiation(WONT, in);
                    myOptions.clear(in);
                }
                state = STATE_DATA;
                updateTn3270Active();
                break;

            case STATE_WILL:
                switch (in) {
                    case OPTION_0:
                    case OPTION_3:
                    // Option 24 is missing from this list, so a host WILL for terminal type gets
                    // DONT.
                    case OPTION_25:
                        if (!hisOptions.get(in)) {
                            sendNegotiation(DO, in);
                            hisOptions.set(in);
                        }
                        break;
                    case OPTION_TN3270E:
                        if (!hisOptions.get(in)) {
                            if (acceptTn3270e) {
                                sendNegotiation(DO, in);
                                hisOptions.set(in);
                            } else {
                                sendNegotiation(DONT, in);
                            }
                        }
                        break;
                    default:
                        if (!hisOptions.get(in)) {
                            sendNegotiation(DONT, in);
                        }
                        hisOptions.clear(in);
                        break;
                }
                state = STATE_DATA;
                updateTn3270Active();
                break;

            case STATE_WONT:
                if (hisOptions.get(in)) {
                    sendNegotiation(DONT, in);
                    hisOptions.clear(in);
                }
                state = STATE_DATA;
                updateTn3270Active();
                break;

            // A lone IAC stores nothing and sets escapedIac. A second IAC stores one 255, and IAC
            // SE ends the subnegotiation. An SE that does not follow a lone IAC is stored as data.
            case STATE_SUBNEG:
                switch (in) {
                    case IAC:
                        if (escapedIac) {
                            inData[inLength++] = in;
                        }
                        escapedIac = !escapedIac;
                        break;
                    case SE:
                        if (!escapedIac) {
                            inData[inLength++] = in;
                        } else {
                            // processSubnegotiation reads inData from subStart, so it must run
                            // before the length is cut back.
                            processSubnegotiation();
                            inLength = subStart;
                            state = STATE_DATA;
                        }
                        break;
                    default:
                        inData[inLength++] = in;
                        break;
                }
                break;
        }
    }

    /** Answer a terminal type SEND with "IBM-3278-" followed by the terminal type. **/
    private void sendTerminalType() {
        // The packet is 4 lead bytes, 9 for "IBM-3278-", the type, and 2 trailing bytes. For
        // example, the type "2" gives 16.
        int length = 12 + 3 + terminalType.length();
        byte pkt[] = new byte[length];
        int pos = 0;
        pkt[pos++] = (byte) IAC;
        pkt[pos++] = (byte) SB;
        pkt[pos++] = (byte) OPTION_24;
        pkt[pos++] = (byte) SUB_IS;
        pkt[pos++] = (byte) 'I';
        pkt[pos++] = (byte) 'B';
        pkt[pos++] = (byte) 'M';
        pkt[pos++] = (byte) '-';
        pkt[pos++] = (byte) '3';
        pkt[pos++] = (byte) '2';
        pkt[pos++] = (byte) '7';
        pkt[pos++] = (byte) '8';
        pkt[pos++] = (byte) '-';
        for (int i = 0; i < terminalType.length(); i++) {
            // Only the low 8 bits of each char are sent.
            pkt[pos++] = ((byte) terminalType.charAt(i));
        }
        pkt[pos++] = (byte) IAC;
        pkt[pos++] = (byte) SE;

        try {
            send(pkt);
        }
        catch (IOException damn) {
            // Closing makes the reader's read fail, which ends run() with onClosed.
            closeSockets();
        }
    }

    /** Send a DO, DONT, WILL, or WONT negotiation.  Does no logic, so don't do something silly. **/
    private void sendNegotiation(short action, short option) {
        byte pkt[] = new byte[3];
        int pos = 0;

        pkt[pos++] = (byte) IAC;
        pkt[pos++] = (byte) action;
        pkt[pos++] = (byte) option;
        try {
            send(pkt);
        }
        catch (IOException damn) {
            closeSockets();
        }
    }

    /** For the data given, handle each byte. **/
    private void processInput(int len) throws IOException  {
        if (trace != null) {
            // The trace receives the raw bytes, including telnet commands, before they are parsed.
            trace.add(inBuffer, len, DataStreamTrace.HOST_TO_TERMINAL);
        }
        for (int i = 0; i < len; i++) {
            processByte(inBuffer[i]);
        }
    }

    /** Read the input data from the socket, then pass it off the the processInput handler.
     *  Note that this will continue reading till inData is too full. */
    private void readAndProcess() throws IOException {
        int len;
        len = read();
        processInput(len);

        // Without TN3270E or EOR we won't be seeing an EOR, so we process immediately.
        if (myOptions.get(OPTION_TN3270E)
                || hisOptions.get(OPTION_25)) {
            // do not process.
        } else {
            // Here every read is delivered as one record, however the host split it.
            processRecord();
        }
    }

    /** Lowest level read.  Waits at most for the remaining idle time. **/
    private int read() throws IOException {
        int len = 0;
        long maxWait = 0;
        boolean haveData = false;

        // The idle clock restarts at every read, and sendData also touches it. The timeout
        // therefore measures time without a read or a send.
        touchActivity();
        while (!haveData) {

            // Decide which timeout to use
            if (idleTimeout > 0) {
                long sinceLast = System.currentTimeMillis() - lastActivity;
                // In milliseconds. With the default 300 seconds and 120000 ms since the last
                // activity, the wait is 180000 ms. The floor of 1 keeps the wait from becoming 0,
                // which the socket treats as no timeout.
                maxWait = 1000 * idleTimeout - sinceLast;
                if (maxWait < 1) {
                    maxWait = 1;
                }
            } else {
                // A timeout of 0 blocks until data arrives or the socket closes.
                maxWait = 0;
            }
            // Prepare to read with right timeout
            socket.setSoTimeout((int) maxWait);

            try {
                // A socket timeout is thrown as SocketTimeoutException, which is an
                // InterruptedIOException.
                len = input.read(inBuffer);
                haveData = true;
            }
            catch (InterruptedIOException e) {
                // The read timed out; see whether the idle time has elapsed.
                if (idleTimeout > 0) {
                    long sinceLast = System.currentTimeMillis() - lastActivity;
                    maxWait = 1000 * idleTimeout - sinceLast;
                    // If idle time remains, the loop waits again for only what is left.
                    if (maxWait < 1) {
                        // Time elapsed: inactivity timeout.
                        lossReason = 3;
                        closeSockets();
                        throw new IOException("Network inactivity timeout");
                    }
                }
            }
        }

        // -1 means end of stream. That and any other non-positive count become an IOException,
        // which run() reports as a closed connection.
        if (len > 0) {
            return len;
        }

        // This point was reached because of a read failure if there isn't an explanation.
        throw new IOException("read() failed");
    }

    /** Just call sendRaw with the entire byte array. **/
    private void send(byte[] msg) throws IOException {
        sendRaw(msg, msg.length);
    }

    /** Send the message out the wire, for real. */
    public void sendRaw(byte[] msg, int lengthToSend) throws IOException {
        if (trace != null) {
            trace.add(msg, lengthToSend, DataStreamTrace.TERMINAL_TO_HOST);
        }
        // No IAC escaping happens here. Callers must already have doubled any 255 in the data.
        output.write(msg, 0, lengthToSend);
    }

    /** Hooray.  Connect!
     */
    public void run() {
        try  {
            socket = new Socket(host, port);
            input = socket.getInputStream();
            output = socket.getOutputStream();
        }
        catch (IOException damn) {
            listener.onConnectError(0);
            return;
        }
        catch (SecurityException damn) {
            listener.onConnectError(1);
            return;
        }

        // Any later failure counts as a network loss unless disconnect, the idle timeout or a
        // device-type rejection has set another reason before closing.
        lossReason = REASON_1;
        try {
            // The loop ends only through an IOException.
            for (;;) {
                readAndProcess();
            }
        }
        catch (IOException damn) {
            if (trace != null) {
                trace.markClosed();
            }
            listener.onClosed(lossReason);
        }
    }

    /** Transmit the given screen data.  Also add the TN3270E header when TN3270E is in use. **/
    public void sendData(short[] data, int dataLength) {
        byte[] trackingBuffer = new byte[8192];
        int pos;

        pos = 0;
        if (myOptions.get(OPTION_TN3270E)) {
            /* Build the 5-byte TN3270E header. */
            trackingBuffer[pos++] = (byte) dataType;
            trackingBuffer[pos++] = BYTE_0;
            trackingBuffer[pos++] = BYTE_0;
            if (functions.get(FUNCTION_2)) {
                // Tag on a 16 bit SEQ number.
                trackingBuffer[pos++] = (byte) (sequenceNumber >> 8);
                // incrementSequence keeps the number below 0x8000, so the high byte is at most
                // 0x7F and never needs escaping. Only the low byte is checked.
                trackingBuffer[pos++] = (byte) (sequenceNumber & 0xff);
                if (trackingBuffer[pos - 1] == (byte) IAC) {
                    trackingBuffer[pos++] = (byte) IAC;
                }
                // The record carries the value from before the increment, so the first record
                // sends 0.
                incrementSequence();
            } else {
                trackingBuffer[pos++] = BYTE_0;
                trackingBuffer[pos++] = BYTE_0;
            }
        }

        // Copy byte-for-byte, but turn 0xff into 0xFF 0xFF
        for (int i = 0; i < dataLength; i++) {
            // Force to be positive and also safe
            if (data[i] > 256 || data[i] < 0) {
                trackingBuffer[pos] = BYTE_0;
            } else {
                trackingBuffer[pos] = (byte) data[i];
            }
            if (trackingBuffer[pos] == (byte) IAC) {
                trackingBuffer[++pos] = (byte) IAC;
            }
            pos++;
        }
        // The trailer follows what we agreed to send. readAndProcess instead checks the host's EOR
        // for incoming data.
        if (myOptions.get(OPTION_TN3270E)
                || myOptions.get(OPTION_25)) {
            // Finish off with IAC EOR.
            trackingBuffer[pos] = (byte) IAC;
            pos++;
            trackingBuffer[pos] = (byte) EOR;
            pos++;
        }
        try {
            sendRaw(trackingBuffer, pos);
            // Sending counts as activity and pushes back the idle timeout.
            touchActivity();
            output.flush();
        }
        catch (IOException damn) {
            closeSockets();
        }
    }

    /** Record the network activity. **/
    private void touchActivity() {
        lastActivity = System.currentTimeMillis();
    }

    /** Return the device name set from the TN3270E device type SubNegot, or null if none
     * was received. **/
    public String getDeviceName() {
        return deviceName;
    }

    /** Pass the record collected in inData on to the listener. */
    private void processRecord() {
        int dataStream;

        if (inLength > 0) {
            if (myOptions.get(OPTION_TN3270E)) {
                // The TN3270E header is 5 bytes: type in byte 0, request flag in byte 2, sequence
                // number in bytes 3 and 4, payload from index 5. The received type also becomes
                // the type that sendData stamps on outgoing records.
                dataType = inData[0];
                // inData[2] holds the flag checked below.
                short requestFlags = inData[2];
                switch (dataType) {
                    case 0x00:
                        dataStream = ConnectionListener.DATA_TYPE_0;
                        break;
                    case 0x05:
                        dataStream = ConnectionListener.DATA_TYPE_1;
                        break;
                    case 0x07:
                        dataStream = 2;
                        break;
                    case 0x01:
                    case 0x03:
                    case 0x04:
                    case 0x06:
                        System.err.println("Unsupported TN3270E Data Type("
                                + Integer.toHexString(dataType) + ") - ignoring");
                        // The record is dropped by resetting inLength, and no response is sent
                        // even if one was requested.
                        inLength = 0;
                        return;
                    default:
                        System.err.println("Unknown TN3270E Data Type("
                                + Integer.toHexString(dataType) + ") - ignoring");
                        inLength = 0;
                        return;
                }
                listener.onData(dataStream, inData, 5, inLength);

                // The host asked for a response to this record; send one.
                if (requestFlags == 2
                        && (dataType == 0x00 || dataType == 0x07)) {
                    short[] responseData;
                    responseData = new short[3];
                    responseData[0] = inData[3];
                    responseData[1] = inData[4];
                    // processByte collapsed the host's escaped IAC to one 255, so it is doubled
                    // again for sending.
                    if (responseData[1] == IAC) {
                        responseData[2] = IAC;
                    }

                    sendResponse(responseData);
                }
            } else {
                if (tn3270Active) {
                    dataStream = ConnectionListener.DATA_TYPE_0;
                } else {
                    dataStream = ConnectionListener.DATA_TYPE_1;
                }
                listener.onData(dataStream, inData, 0, inLength);
            }
            inLength = 0;
        }
    }

    /** Decode the sub options.  By the time this is called, inData[subStart] holds the
     * option byte. */
    private void processSubnegotiation() {
        // From subStart, the bytes are the option, then a command and a sub-command. Byte values
        // that match none of the branches are ignored.
        if (inData[subStart] == OPTION_24
                && inData[subStart + 1] == SUB_SEND) {
            sendTerminalType();
        } else if (inData[subStart] == OPTION_TN3270E) {
            if (inData[subStart + 1] == 8
                    && inData[subStart + 2] == 2) {
                sendDeviceTypeRequest();
            } else if (inData[subStart + 1] == 2
                    && inData[subStart + 2] == 4) {
                handleDeviceType();
            } else if (inData[subStart + 1] == 3
                    && inData[subStart + 2] == 7) {
                handleFunctions();
            } else if (inData[subStart + 1] == 3
                    && inData[subStart + 2] == 4) {
                // The host confirmed the functions; nothing to do.
            } else if (inData[subStart + 1] == 2
                    && inData[subStart + 2] == 6
                    && inData[subStart + 3] == 5) {
                // The device type was rejected; record the reason and close.
                lossReason = inData[subStart + 4] + 10;
                closeSockets();
            }
        }
    }

    /** Send the device type request in response to a TN3270E device type SEND. **/
    private void sendDeviceTypeRequest() {
        int length;
        if (resourceName != null) {
            // 12 covers the 2 lead bytes, the 9 of "IBM-3278-" and the 1-byte resource marker. For
            // example, type "2" with resource "ABC" gives 2 + 9 + 1 + 1 + 3 = 16. An empty
            // resource name sends no marker.
            length = 12 + terminalType.length() + resourceName.length();
        } else {
            length = 12 + terminalType.length();
        }
        byte pkt[] = new byte[length];
        int pos = 0;

        pkt[pos++] = BYTE_2;
        pkt[pos++] = BYTE_7;
        pkt[pos++] = (byte) 'I';
        pkt[pos++] = (byte) 'B';
        pkt[pos++] = (byte) 'M';
        pkt[pos++] = (byte) '-';
        pkt[pos++] = (byte) '3';
        pkt[pos++] = (byte) '2';
        pkt[pos++] = (byte) '7';
        pkt[pos++] = (byte) '8';
        pkt[pos++] = (byte) '-';
        for (int i = 0; i < terminalType.length(); i++) {
            pkt[pos++] = ((byte) terminalType.charAt(i));
        }
        if (resourceName != null
                && resourceName.length() > 0) {
            // Add the resource name to connect to.
            pkt[pos++] = (byte) BYTE_1;
            for (int i = 0; i < resourceName.length(); i++) {
                pkt[pos++] = ((byte) resourceName.charAt(i));
            }
        }
        // pos, not the array length, bounds the send, so unused space in pkt is not sent.
        sendTn3270eFrame(pkt, 0, pos);
    }

    /** Send a TN3270E functions message with the given command and function list. **/
    private void sendFunctionsMessage(byte cmd, BitSet fn) {
        // 2 lead bytes plus at most FUNCTION_COUNT codes, one for each bit set below 10.
        byte pkt[] = new byte[12];
        int pos = 0;

        pkt[pos++] = BYTE_3;
        pkt[pos++] = (byte) cmd;

        for (int i = 0; i < FUNCTION_COUNT; i++) {
            if (fn.get(i)) {
                pkt[pos++] = (byte) i;
            }
        }
        sendTn3270eFrame(pkt, 0, pos);
    }

    /** Send the entire command inside the TN3270E framing. **/
    private void sendTn3270e(byte[] pkt) {
        sendTn3270eFrame(pkt, 0, pkt.length);
    }

    /** Add the TN3270E framing info, and send. **/
    private void sendTn3270eFrame(byte[] data, int from, int to) {
        // All callers pass from = 0, so the size is 3 lead bytes, the data and 2 trailing bytes.
        // Data bytes are not IAC-escaped.
        byte[] msg = new byte[5 + to];
        int pos = 0;

        // IAC SB TN3270E ..... IAC SE
        msg[pos++] = (byte) IAC;
        msg[pos++] = (byte) SB;
        msg[pos++] = (byte) OPTION_TN3270E;
        for (int i = from; i < to; i++) {
            msg[pos++] = (byte) data[i];
        }
        msg[pos++] = (byte) IAC;
        msg[pos++] = (byte) SE;
        try {
            send(msg);
        }
        catch (IOException damn) {
            closeSockets();
        }
    }

    /** Make sure the sequenceNumber stays within the limits. **/
    private void incrementSequence() {
        sequenceNumber++;
        // Keeps the number within 15 bits. For example, 32767 + 1 = 32768 becomes 0.
        sequenceNumber = sequenceNumber & 0x7fff;
    }

    /** Returns true when sysreq is supported.  Note that this means the option has
     * been negotiated and is available.  A future call to sysreq may not work, so
     * be prepared for an exception. **/
    public boolean hasSysreq() {
        if (myOptions.get(OPTION_TN3270E)
            && functions.get(FUNCTION_4)) {
            // Function 4 is available
            return true;
        } else {
            // Function 4 not available right now.
            return false;
        }
    }

    /** sysreq - the SYStem REQuest function.  Sends abort output and toggles the
     * data type used for outgoing data. **/
    public void sysreq() {
        if (hasSysreq()) {
            sendAbortOutput();
            // Toggles between 0 and 7 for the next sendData. Any other current type, such as 5
            // taken from a received record, is switched to 0.
            if (dataType == 0) {
                dataType = 7;
            } else {
                // This is the same as undoing the push
                dataType = 0;
            }
        } else {
            throw new IllegalStateException("SYSREQ not available");
        }
    }

    /** Send abort output to the host. **/
    private void sendAbortOutput() {
        byte[] data = new byte[2];
        int pos = 0;
        data[pos++] = (byte) IAC;
        data[pos++] = (byte) AO;
        try {
            send(data);
        }
        catch (IOException damn) {
            closeSockets();
        }
    }

    /** This is the TELNET IP command. */
    public void interrupt() {
        sendInterruptProcess();
    }

    /** Send Interrupt Process to the host. **/
    private void sendInterruptProcess() {
        byte[] data = new byte[2];
        int pos = 0;
        data[pos++] = (byte) IAC;
        data[pos++] = (byte) IP;
        try {
            send(data);
        }
        catch (IOException damn) {
            closeSockets();
        }
    }

    /** From the given sequence number bytes, send a TN3270E response.  An IAC in the
     * sequence number is followed by its escape byte. */
    private void sendResponse(short[] responseData) {
        byte[] data = new byte[9];
        int pos = 0;

        data[pos++] = BYTE_2;
        data[pos++] = BYTE_0;
        data[pos++] = BYTE_0;
        data[pos++] = (byte) responseData[0];
        data[pos++] = (byte) responseData[1];
        if (data[pos - 1] == (byte) IAC) {
            data[pos++] = (byte) responseData[2];
        }
        data[pos++] = BYTE_0;
        data[pos++] = (byte) IAC;
        data[pos++] = (byte) EOR;
        try {
            sendRaw(data, pos);
        }
        catch (IOException damn) {
            closeSockets();
        }
    }

    /** Handle the DeviceType SubNegot. **/
    private void handleDeviceType() {
        int pos;

        pos = subStart + 3;

        // move past DEVICE-TYPE - 02 ?? 00 x01 - so look for 01.
        while (inData[pos++] != 1) {
        }

        // Make deviceType only the devicename
        StringBuffer strBuff = new StringBuffer();
        // The closing IAC SE is never stored, so inLength marks the end of the name.
        for (int i = pos; i < inLength; i++) {
            strBuff.append( (char) inData[i]);
        }
        deviceName = strBuff.toString();

        // Our functions are assumed to be the full supported set until the host answers our
        // request (7).
        functions = (BitSet) SUPPORTED_FUNCTIONS.clone();
        sendFunctionsMessage((byte) 7, SUPPORTED_FUNCTIONS);
    }

    /** Handle the Functions SubNegot. **/
    private void handleFunctions() {
        int pos;
        boolean disagree = false;

        pos = subStart + 3;
        functions = new BitSet(FUNCTION_COUNT);
        while (pos < inLength) {
            if (SUPPORTED_FUNCTIONS.get(inData[pos])) {
                functions.set(inData[pos]);
            } else {
                disagree = true;
            }
            pos++;
        }

        // Only when every requested function is supported do we confirm with 4. Otherwise we send
        // 7 with the subset we kept and wait for the host again.
        if (!disagree) {
            // We agree with everything
            sendFunctionsMessage((byte) 4, functions);
        } else {
            // Here is our (supported) list.
            sendFunctionsMessage((byte) 7, functions);
        }
    }

    /** Set the trace that retains the data stream. **/
    public void setTrace(DataStreamTrace t) {
        trace = t;
    }

    /** Dump what I have out to somewhere. */
    public void dump(PrintWriter out) {
        out.println();
        _Na117._719(out,
                "Start of Network Layer Dump");
        out.println("Conn. Loss Reason: " + lossReason);
        out.println("TN3270:            " + tn3270Active);
        if (myOptions != null) {
            out.print("My Options:       ");
            for (int i = 0; i < 256; i++) {
                if (myOptions.get(i)) {
                    out.print(" " + i);
                }
            }
            out.println();
        }
        if (hisOptions != null) {
            out.print("His Options:      ");
            for (int i = 0; i < 256; i++) {
                if (hisOptions.get(i)) {
                    out.print(" " + i);
                }
            }
            out.println();
        }
        if (functions != null) {
            out.print("Functions:        ");
            for (int i = 0; i < FUNCTION_COUNT; i++) {
                if (functions.get(i)) {
                    out.print(" " + i);
                }
            }
            out.println();
        }
        _Na117._719(out,
                "End of Network Layer Dump");
        out.println();
    }
}
