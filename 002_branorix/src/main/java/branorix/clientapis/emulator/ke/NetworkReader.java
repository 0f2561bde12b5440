/*
 * Runs a telnet client on a daemon thread. connect stores the session settings and starts run,
 * which opens the socket and loops: it reads a chunk, then feeds each byte through a parse state
 * machine that answers option negotiation, handles subnegotiations and buffers data in pending
 * until a record ends. Finished records, failures and losses go to the ConnectionListener. Once
 * OPTION_40 is agreed, TN3270E subnegotiation exchanges device type, device name and functions,
 * and records carry a five-byte header. sendData escapes outbound data, adds that header if needed
 * and appends IAC EOR. The option sets, functions, dataType and sequence number are shared between
 * the reader thread and callers.
 */
package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.BitSet;

class NetworkReader
    implements Runnable
{
    private Socket socket;

    private InputStream input;
    /**
     * One socket read fills at most these 8192 bytes; processBuffer walks only the count that read
     * returned.
     */
    private byte[] readBuffer = new byte[8192];

    private OutputStream output;

    private Thread readerThread; 

    /**
     * Set by markActivity at the start of each readChunk and after each successful sendData; the
     * inactivity window is measured from it.
     */
    private long lastActivityTime;

    /**
     * Holds the record being assembled. During a subnegotiation, the subnegotiation bytes are
     * appended after subnegStart and removed again once it is handled. An escaped IAC pair is
     * stored as a single 255.
     */
    private short[] pending = new short[8192];
    private int pendingLength;
    private boolean subnegIacPending = false;
    /**
     * Index in pending where the current subnegotiation begins. handleSubnegotiation reads the
     * option code there, and pendingLength is reset to it afterwards.
     */
    private int subnegStart;
    /**
     * The first byte of the last inbound TN3270E header. sendData reuses it as the first byte of
     * outbound headers, and requestSysreq toggles it between 0 and 7.
     */
    private short dataType = 0;

    /**
     * Outbound TN3270E sequence number. connect resets it to 0, and incrementSequence keeps it
     * within 0 to 0x7fff.
     */
    private int sequenceNumber;

    // Connection loss reasons
    public static final int CONST_306 = 0;
    public static final int CONST_307 = 1;
    public static final int CONST_308 = 2;

    private static final int STATE_309 = 0;
    private static final int STATE_310 = 1;
    private static final int STATE_311 = 2;
    private static final int STATE_312 = 3;
    private static final int STATE_313 = 4;
    private static final int STATE_314 = 5;
    private static final int STATE_315 = 6;
    private static final int STATE_316 = 7;

    private static final int CONST_317 = 0;
    private static final int CONST_318 = 1;
    private static final int CONST_319 = 2;

    private static final int CONST_320 = 0;
    private static final int CONST_321 = 1;

    /**
     * Recomputed by updateTn3270Mode after every DO, DONT, WILL or WONT. handleRecord uses it to
     * choose the mode for records without a TN3270E header.
     */
    private boolean tn3270Mode;
    /**
     * Bits are telnet option codes (0 to 255) that this side has agreed to with WILL;
     * remoteOptions holds those the host has agreed to with DO. Both are created fresh in connect,
     * so methods that read them need a prior connect.
     */
    private BitSet localOptions;
    private BitSet remoteOptions;

    private static final short CONST_325 = 0;
    private static final short CONST_326 = 1;
    private static final short CONST_327 = 2;
    private static final short CONST_328 = 3;
    private static final short CONST_329 = 4;
    private static final short CONST_330 = 5;
    private static final short CONST_331 = 6;
    /**
     * CONST_325 is 0, the same value as STATE_309, so parsing starts in the plain-data state.
     */
    private short parseState   = CONST_325;
    
    private String host;
    private int port;

    private String deviceName;
    private String associate;

    /** Does this end prefer to negotiate TN3270E? */
    private boolean preferTn3270e;

    /** Has the user requested that we auto-enter TN3270 mode? */
    private boolean autoEnterTn3270 = false;

    /** Has the listener already been told about entering TN3270 mode? */
    private boolean tn3270RequestSent = false;

    private _Pt36 tracer;

    // Telnet commands

    private static final short IAC                = 255;  // 0xFF
    private static final short DONT               = 254;  // 0xFE
    private static final short DO                 = 253;  // 0xFD
    private static final short WONT               = 252;  // 0xFC
    private static final short WILL               = 251;  // 0xFB
    private static final short SB                 = 250;  // 0xFA
    private static final short GA                 = 249;  // 0xF9
    private static final short EL                 = 248;  // 0xF8
    private static final short EC                 = 247;  // 0xF7
    private static final short AYT                = 246;  // 0xF6
    private static final short AO                 = 245;  // 0xF5
    private static final short IP                 = 244;  // 0xF4
    private static final short BREAK              = 243;  // 0xF3
    private static final short DM                 = 242;  // 0xF2
    private static final short NOP                = 241;  // 0xF1
    private static final short SE                 = 240;  // 0xF0
    private static final short EOR                = 239;  // 0xEF

    private static final short OPTION_0        = 0;
    private static final short OPTION_1             = 1;
    private static final short OPTION_2             = 2;
    private static final short OPTION_3               = 3;
    private static final short OPTION_4              = 4;
    private static final short OPTION_5              = 5;
    private static final short OPTION_6          = 6;
    private static final short OPTION_7           = 7;
    private static final short OPTION_8           = 8;
    private static final short OPTION_9        = 9;
    private static final short OPTION_10             = 10;
    private static final short OPTION_11             = 11;
    private static final short OPTION_12             = 12;
    private static final short OPTION_13              = 13;
    private static final short OPTION_14             = 14;
    private static final short OPTION_15             = 15;
    private static final short OPTION_16             = 16;
    private static final short OPTION_17             = 17;
    private static final short OPTION_18             = 18;
    private static final short OPTION_19             = 19;
    private static final short OPTION_20         = 20;
    private static final short OPTION_21         = 21;
    private static final short OPTION_22 = 22;
    private static final short OPTION_23          = 23;
    private static final short OPTION_24        = 24;
    private static final short OPTION_25      = 25;

    private static final short OPTION_31       = 31;

    private static final short OPTION_40                  = 40;

    private static final short IAC_BYTE                 = 0xff;

    private static final short SHORT_387        = 0;
    private static final short SHORT_388             = 1;

    private ConnectionListener listener;

    /** The current terminal type for connection requests */
    private String terminalType;

    /**
     * Reported through connectionLost when the read loop ends. It is CONST_307 for a plain
     * failure, CONST_308 after disconnect, 3 on inactivity timeout, and 10 plus the host's reason
     * code for a rejected device request.
     */
    private int lossReason;
    private static final int DEFAULT_TIMEOUT = 60;
    /**
     * In seconds; zero or less makes readChunk wait on the socket with no limit.
     */
    private int inactivityTimeout = 300;

    private static final byte BYTE_394         = 1;
    private static final byte BYTE_395             = 2;
    private static final byte BYTE_396            = 0x3;
    private static final byte BYTE_397     = 4;
    private static final byte BYTE_398              = 0x5;
    private static final byte BYTE_399             = 0x6;
    private static final byte BYTE_400             = 0x7;
    private static final byte BYTE_401            = 8;
    private static final byte BYTE_402    = 0;
    private static final byte BYTE_403       = 2;
    private static final byte BYTE_404       = 4;

    // TN3270E function codes
    public static final int CONST_405    = 0;
    public static final int CONST_406          = 1;
    public static final int CONST_407      = 2;
    public static final int CONST_408             = 3;
    public static final int CONST_409     = 4;

    // Loss reasons for a rejected device request (reason code + 10)
    public static final int CONST_410 = 10;
    public static final int CONST_411 = 11;
    public static final int CONST_412 = 12;
    public static final int CONST_413 = 13;

    public static final int CONST_414 = 14;

    public static final int CONST_415 = 15;

    public static final int CONST_416 = 16;

    public static final int CONST_417 = 17;

    private static final int FUNCTION_COUNT = 10;
    /**
     * The functions this end will accept, CONST_407 and CONST_409. negotiateFunctions intersects
     * the host's list with it.
     */
    private static BitSet SUPPORTED_FUNCTIONS;
    /**
     * Functions agreed for the session. It stays null until handleDeviceNameIs or
     * negotiateFunctions runs, and sendData and isSysreqAvailable read it once OPTION_40 is set.
     */
    private BitSet functions;

    static
    {
        SUPPORTED_FUNCTIONS = new BitSet(FUNCTION_COUNT);
        SUPPORTED_FUNCTIONS.set(CONST_407);
        SUPPORTED_FUNCTIONS.set(CONST_409);
    }

    public NetworkReader(ConnectionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Reset the inactivity timeout for the connection
     * @param timeout The timeout value, in seconds
     */
    public void setInactivityTimeout(int timeout)
    {
        // readChunk recomputes the remaining time from this value before every read attempt, so
        // the change takes effect on the next pass.
        this.inactivityTimeout = timeout;
        if (readerThread != null)
        {
            readerThread.interrupt();
        }
    }

    /**
     * Resets per-connection negotiation state before starting the thread. The socket itself is
     * opened on the reader thread in run, so this returns before any connection exists, and
     * connect errors arrive through connectFailed.
     */
    public void connect(String host, int port, String terminalType,
                        String associate, boolean preferTn3270e,
                        boolean autoEnterTn3270)
    {
        this.terminalType = terminalType;
        this.sequenceNumber = 0;
        this.host = host;
        this.port = port;
        this.associate = associate;
        this.preferTn3270e = preferTn3270e;
        this.autoEnterTn3270 = autoEnterTn3270;

        tn3270Mode = false;
        localOptions = new BitSet(256);
        remoteOptions = new BitSet(256);

        readerThread = new Thread(this, "KeNetReader");
        // As a daemon, the reader thread does not keep the JVM running.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    public void disconnect()
    {
        // The reason is set before closing, so when the blocked read fails on the closed socket,
        // run reports CONST_308 rather than CONST_307.
        lossReason = CONST_308;
        closeQuietly();
    }

    /**
     * An IOException from any close is swallowed. Closing the streams is also how every send
     * failure ends the session, since the reader's next read then fails and run reports the loss.
     */
    private void closeQuietly()
    {
        try
        {
            if (output != null)
            {
                output.close();
            }
            if (input != null)
            {
                input.close();
            }
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (IOException e)
        {
        }
    }

    /**
     * TN3270 mode holds when OPTION_40 is agreed locally. Otherwise it needs OPTION_0, OPTION_25
     * and OPTION_24 agreed locally and OPTION_0 and OPTION_25 agreed by the host.
     */
    private void updateTn3270Mode()
    {
        boolean newMode = false;
        boolean myMode, hisMode;

        myMode = localOptions.get(OPTION_40);
        if (!myMode)
        {
            myMode = localOptions.get(OPTION_0) && localOptions.get(OPTION_25) && localOptions.get(OPTION_24);
            hisMode = remoteOptions.get(OPTION_0) && remoteOptions.get(OPTION_25);

            newMode = myMode && hisMode;
        }
        else
        {
            newMode = true;
        }

        // The listener gets the two-value notification only once per object, and only when
        // auto-enter was requested and the mode turns on; tn3270RequestSent is never cleared here.
        if (autoEnterTn3270 && !tn3270Mode
            && newMode && !tn3270RequestSent)
        {
            tn3270Mode = newMode;
            // One-time notification to the listener on entering TN3270 mode
            short[] bytes = new short[2];
            bytes[0] = AO;
            bytes[1] = 2;
            listener.dataReceived(CONST_320, bytes,
                              CONST_320, 2);
            tn3270RequestSent = true;
        }

        // Assigned on every call, so the mode also turns off again when an option is withdrawn.
        tn3270Mode = newMode;
    }

    /** Is this in TN3270 mode? */
    public boolean isTn3270()
    {
        return tn3270Mode;
    }

    private void processByte(byte b)
        throws IOException
    {
        // Maps the signed byte to 0 to 255. For example, (byte) 0xFF is -1, and adding 0x100 gives
        // 255, the IAC value.
        short s = (short) b;
        if (s < 0)
        {
            s += 0x100;
        }

        switch (parseState)
        {
        case STATE_309:
            switch (s)
            {
            case IAC:
                parseState = STATE_310;
                break;

            default:
                // Plain data byte. It is buffered until an IAC EOR, or the end of the chunk when
                // no framing is agreed.
                pending[pendingLength++] = s;
                break;
            }
            break;

        case STATE_310:
            // We just got an IAC
            switch (s)
            {
            case DO:
                parseState = STATE_311;
                break;

            case WILL:
                parseState = STATE_313;
                break;

            case SB:
                parseState = STATE_315;
                // The subnegotiation body is appended after the data already in pending, starting
                // here.
                subnegStart = pendingLength;
                subnegIacPending = false;
                break;

            case WONT:
                parseState = STATE_314;
                break;

            case DONT:
                parseState = STATE_312;
                break;

            case NOP:
                parseState = STATE_309;
                break;

            // IAC EOR marks the end of a record, so the buffered bytes are handed on at once.
            case EOR:
                handleRecord();
                parseState = STATE_309;
                break;

            case IAC:
                // IAC IAC is an escaped data byte of value 255.
                pending[pendingLength++] = s;
                parseState = STATE_309;
                break;

            default:
                System.err.println("Unexpected telnet command " + s);
                parseState = STATE_309;
                break;
            }
            break;

        case STATE_311: // Got IAC DO
            switch (s)
            {
            // Accepted options are answered with WILL only on the first DO, so a repeated DO does
            // not start a negotiation loop.
            case OPTION_0:
            case OPTION_3:
            case OPTION_24:
            case OPTION_25:
                if (!localOptions.get(s))
                {
                    sendOption(WILL, s);
                    localOptions.set(s);
                }
                break;

            case OPTION_40:
                // Only do TN3270E if the user has preferred it
                if (!localOptions.get(s))
                {
                    if (preferTn3270e)
                    {
                        sendOption(WILL, s);
                        localOptions.set(s);
                    }
                    else
                    {
                        sendOption(WONT, s);
                    }
                }
                break;

            // Any other option is refused with WONT and kept cleared.
            default:
                if (!localOptions.get(s))
                {
                    sendOption(WONT, s);
                }

                localOptions.clear(s); // Disable everything not enabled
                break;

            }

            parseState = STATE_309;
            updateTn3270Mode();
            break;

        case STATE_312: // Got IAC DONT
            // Only an option currently enabled is acknowledged, which again avoids echoing an
            // already agreed state.
            if (localOptions.get(s))
            {
                // We are changing state
                sendOption(WONT, s);
                localOptions.clear(s);
            }

            parseState = STATE_309;
            updateTn3270Mode();
            break;

        case STATE_313: // Got IAC WILL
            switch (s)
            {
            // Same rules as the DO case, applied to the host's options, except that OPTION_24 is
            // not among the options accepted from the host.
            case OPTION_0:
            case OPTION_3:
            case OPTION_25:
                if (!remoteOptions.get(s))
                {
                    sendOption(DO, s);
                    remoteOptions.set(s);
                }
                break;

            case OPTION_40:
                // Only do TN3270E if the user has preferred it
                if (!remoteOptions.get(s))
                {
                    if (preferTn3270e)
                    {
                        sendOption(DO, s);
                        remoteOptions.set(s);
                    }
                    else
                    {
                        sendOption(DONT, s);
                    }
                }
                break;

            default:
                if (!remoteOptions.get(s))
                {
                    sendOption(DONT, s);
                }

                remoteOptions.clear(s);
                break;

            }

            parseState = STATE_309;
            updateTn3270Mode();
            break;

        case STATE_314: // Got IAC WONT
            if (remoteOptions.get(s))
            {
                // We are changing state
                sendOption(DONT, s);
                remoteOptions.clear(s);
            }

            parseState = STATE_309;
            updateTn3270Mode();
            break;

        case STATE_315: // Got IAC SB
            switch (s)
            {
            // The first IAC sets the flag. A second IAC stores one 255 and clears it, while an SE
            // after it ends the subnegotiation.
            case IAC:
                if (subnegIacPending)
                {
                    // Escaped IAC, accept the byte
                    pending[pendingLength++] = s;
                }
                subnegIacPending = !subnegIacPending;
                break;

            case SE:
                if (subnegIacPending)
                {
                    handleSubnegotiation();
                    parseState = STATE_309;
                    // Drops the subnegotiation bytes but keeps any record data buffered before
                    // subnegStart.
                    pendingLength = subnegStart;
                }
                else
                {
                    pending[pendingLength++] = s;
                }
                break;

            default:
                pending[pendingLength++] = s;
                break;
            }
            break;

        default:
            break;
        }
    }

    private void sendTerminalType()
    {
        // 4 header bytes, 9 fixed characters and 2 trailer bytes make 15, so the array is filled
        // exactly. With terminal type "2", it is 16 bytes long.
        byte[] message = new byte[15 + terminalType.length()];
        int i = 0;

        message[i++] = (byte) IAC;
        message[i++] = (byte) SB;
        message[i++] = OPTION_24;
        message[i++] = SHORT_387;
        message[i++] = 'I';
        message[i++] = 'B';
        message[i++] = 'M';
        message[i++] = '-';
        message[i++] = '3';
        message[i++] = '2';
        message[i++] = '7';
        message[i++] = '8';
        message[i++] = '-';

        for (int j = 0; j < terminalType.length(); j++)
        {
            message[i++] = (byte) terminalType.charAt(j);
        }

        message[i++] = (byte) IAC;
        message[i++] = (byte) SE;

        try
        {
            send(message);
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    /**
     * Sends a three-byte IAC, command, option sequence. A write failure closes the connection
     * instead of throwing.
     */
    private void sendOption(short command, short code)
    {
        byte[] message = new byte[3];
        int i = 0;

        message[i++] = (byte) IAC;
        message[i++] = (byte) command;
        message[i++] = (byte) code;

        try
        {
            send(message);
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    private void processBuffer(int n)
        throws IOException
    {
        if (tracer != null)
        {
            // The raw inbound bytes go to the tracer before parsing, flagged 0; sendRaw passes 1
            // for outbound bytes.
            tracer._395(readBuffer, n, 0);
        }

        for (int i = 0; i < n; i++)
        {
            processByte(readBuffer[i]);
        }
    }

    /**
     * Read a chunk from the network and process it
     */
    private void readAndProcess()
        throws IOException
    {
        int n;

        n = readChunk();
        processBuffer(n);

        // Without TN3270E or EOR framing, deliver the data as it arrives
        if (!localOptions.get(OPTION_40)
            && !remoteOptions.get(OPTION_25))
        {
            // Without framing, each chunk read becomes its own record.
            handleRecord();
        }
    }

    private int readChunk()
        throws IOException
    {
        boolean readSuccessful = false;
        int count = 0;
        long timeout;

        // Each call starts a new inactivity window, so the timeout measures the wait for this
        // chunk plus any earlier sends.
        markActivity();

        do
        {
            if (inactivityTimeout > 0)
            {
                timeout = System.currentTimeMillis() - lastActivityTime;
                timeout = inactivityTimeout * 1000 - timeout;
                if (timeout < 1)
                {
                    // Clamped to 1 ms because a socket timeout of 0 means wait forever. For
                    // example, with 300 s allowed and 299.5 s elapsed, the timeout is 500 ms.
                    timeout = 1;
                }
            }
            else
            {
                timeout = 0;
            }

            // The long-to-int cast is exact here, since the value is at most inactivityTimeout
            // times 1000.
            socket.setSoTimeout((int) timeout);

            try
            {
                count = input.read(readBuffer);
                readSuccessful = true;
            }
            catch (InterruptedIOException e)
            {
                // A socket timeout arrives as a subclass of InterruptedIOException. If time is
                // left, the loop retries with the smaller remainder, and with no timeout it just
                // retries.
                if (inactivityTimeout > 0)
                {
                    timeout = System.currentTimeMillis() - lastActivityTime;
                    timeout = inactivityTimeout * 1000 - timeout;
                    if (timeout < 1)
                    {
                        // 3 is the loss reason reported for inactivity.
                        lossReason = 3;
                        closeQuietly();
                        throw new IOException("Network inactivity timeout");
                    }
                }
            }
        } while (!readSuccessful);

        // read returns -1 at end of stream. Turning that into an IOException ends run with the
        // current lossReason.
        if (count <= 0)
        {
            throw new IOException("read() failed");
        }

        return count;
    }

    private void send(byte[] buf)
        throws IOException
    {
        sendRaw(buf, buf.length);
    }

    /**
     * Writes without flushing; only sendData flushes, so callers of the other send methods rely on
     * the stream writing through.
     */
    public void sendRaw(byte[] buf, int n)
        throws IOException
    {
        if (tracer != null)
        {
            tracer._395(buf, n, 1);
        }
        output.write(buf, 0, n);
    }

    public void run()
    {
        try
        {
            // An IOException from the socket reports CODE_0 and a SecurityException reports
            // CODE_1; neither starts the read loop.
            socket = new Socket(host, port);
            input = socket
                .getInputStream();
            output = socket
                .getOutputStream();
        }
        catch (IOException e1)
        {
            listener.connectFailed(ConnectionListener.CODE_0);
            return;
        }
        catch (SecurityException e2)
        {
            listener.connectFailed(ConnectionListener.CODE_1);
            return;
        }

        // The default loss reason, kept unless disconnect, a timeout or a device rejection
        // replaces it.
        lossReason = CONST_307;

        try
        {
            while (true)
            {
                // The loop exits only through an IOException: a failed read, end of stream, the
                // timeout, or a close from another path.
                readAndProcess();
            }
        }
        catch (IOException e)
        {
            if (tracer != null)
            {
                tracer._394();
            }

            listener.connectionLost(lossReason);
        }
    }

    public void sendData(short[] shorts, int byteCount)
    {
        byte[] bytes = new byte[8192];
        int i = 0;

        // With TN3270E, a five-byte header comes first: data type, two zero bytes, then a two-byte
        // sequence number, or zeros when sequencing was not agreed.
        if (localOptions.get(OPTION_40))
        {
            bytes[i++] = (byte) dataType;
            bytes[i++] = 0;
            bytes[i++] = 0;

            // If sequence isn't required, we send zeros
            if (functions.get(CONST_407))
            {
                // Big-endian. The high byte is at most 0x7F, so only the low byte can equal IAC.
                // For example, sequence 0x00FF is sent as 00 FF FF.
                bytes[i++] = (byte) (sequenceNumber >> 8);
                bytes[i++] = (byte) (sequenceNumber & 0xff);

                if (bytes[i - 1] == (byte) IAC)
                {
                    bytes[i++] = (byte) IAC;
                }

                incrementSequence();
            }
            else
            {
                bytes[i++] = 0;
                bytes[i++] = 0;
            }
        }

        for (int n = 0; n < byteCount; n++)
        {
            if (shorts[n] <= 256 && shorts[n] >= 0)
            {
                bytes[i] = (byte) shorts[n];
            }
            else
            {
                bytes[i] = 0;
            }

            // Double any IAC data bytes
            if (bytes[i] == (byte) IAC)
            {
                // Doubled so the host reads a literal 255 rather than a command.
                i++;
                bytes[i] = (byte) IAC;
            }

            i++;
        }

        // A record end is sent only when this side has agreed to OPTION_40 or OPTION_25.
        if (localOptions.get(OPTION_40)
            || localOptions.get(OPTION_25))
        {
            bytes[i] = (byte) IAC;
            i++;
            bytes[i] = (byte) EOR;
            i++;
        }

        try
        {
            sendRaw(bytes, i);
            // A successful send restarts the inactivity window.
            markActivity();
            output.flush();
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    private void markActivity()
    {
        lastActivityTime = System.currentTimeMillis();
    }

    public String getDeviceName()
    {
        return deviceName;
    }
    
    /**
     * Pass the buffered record on to the listener
     */
    private void handleRecord()
    {
        int mode;

        // Nothing is delivered for an empty buffer, so an IAC EOR with no data, or a chunk made
        // only of commands, produces no callback.
        if (pendingLength > 0)
        {
            // If we're in TN3270E mode, tell them the data type
            if (localOptions.get(OPTION_40))
            {
                // In TN3270E, pending starts with the header: data type at 0, response flag at 2
                // and the sequence number at 3 and 4. The listener gets the data from index 5 to
                // pendingLength.
                dataType = pending[0];
                short sequenceIndicator = pending[2];

                switch (dataType)
                {
                case 0:
                    mode = 0;
                    break;

                case 5:
                    mode = 1;
                    break;

                case 7:
                    mode = 2;
                    break;

                case 1:
                case 3:
                case 4:
                case 6:
                    System.err.println("Unsupported TN3270E Data Type(" + Integer.toHexString(dataType) + ") - ignoring");
                    pendingLength = 0;
                    return;

                default:
                    System.err.println("Unknown TN3270E Data Type(" + Integer.toHexString(dataType) + ") - ignoring");
                    pendingLength = 0;
                    return;
                }

                // Unsupported and unknown types return early with the buffer cleared, so only
                // types 0, 5 and 7 reach the listener, as modes 0, 1 and 2.
                listener.dataReceived(mode, pending,
                                      5, pendingLength);

                if (sequenceIndicator == 2)
                {
                    // A response was requested for this record
                    if ((dataType == 0)
                        || (dataType == 7))
                    {
                        short[] response = new short[3];
                        // The response echoes the inbound sequence number. Since the parser
                        // collapsed an escaped IAC, a low byte of 255 is marked here so
                        // sendResponse can double it again.
                        response[0] = pending[3];
                        response[1] = pending[4];
                        if (pending[4] == IAC)
                        {
                            response[2] = IAC;
                        }

                        sendResponse(response);
                    }
                }
            }
            else
            {
                // Without a TN3270E header, the whole buffer from index 0 is delivered, and
                // tn3270Mode chooses the mode.
                mode = tn3270Mode ? CONST_320 : CONST_321;
                listener.dataReceived(mode, pending, 0, pendingLength);
            }

            // Clearing here starts the next record at index 0 for both paths.
            pendingLength = 0;
        }
    }

    private void handleSubnegotiation()
    {
        // The first subnegotiation byte is the option code, and the next one or two select the
        // message. An OPTION_24 request is answered with sendTerminalType.
        if (pending[subnegStart] == OPTION_24
            && pending[subnegStart + 1] == SHORT_388)
        {
            sendTerminalType();
        }
        else if (pending[subnegStart] == OPTION_40)
        {
            // OPTION_40 messages drive the TN3270E handshake in order: device-type request, the
            // host's device name, then function negotiation.
            if (pending[subnegStart + 1] == BYTE_401
                && pending[subnegStart + 2] == BYTE_395)
            {
                sendDeviceTypeRequest();
            }
            else if (pending[subnegStart + 1] == BYTE_395
                && pending[subnegStart + 2] == BYTE_397)
            {
                handleDeviceNameIs();
            }
            else if (pending[subnegStart + 1] == BYTE_396
                && pending[subnegStart + 2] == BYTE_400)
            {
                negotiateFunctions();
            }
            else if (pending[subnegStart + 1] == BYTE_396
                     && pending[subnegStart + 2] == BYTE_397)
            {
                // Functions accepted, nothing to do
            }
            else if (pending[subnegStart + 1] == BYTE_395
                     && pending[subnegStart + 2] == BYTE_399)
            {
                // Device request rejected; the reason code follows
                if (pending[subnegStart + 3] == BYTE_398)
                {
                    // Example: a host reason code of 3 gives loss reason 13, which is CONST_413.
                    // Closing makes the reader report it through connectionLost.
                    lossReason = pending[subnegStart + 4] + 10;
                    closeQuietly();
                }
            }
        }
    }

    private void sendDeviceTypeRequest()
    {
        byte[] buf;
        
        if (associate != null)
        {
            // 2 header bytes, 9 fixed characters and 1 separator make 12. Without an associate,
            // one byte stays unused, and only the i bytes written are sent.
            buf = new byte[12 + terminalType.length()
                + associate.length()];
        }
        else
        {
            buf = new byte[12 + terminalType.length()];
        }

        int i = 0;

        buf[i++] = BYTE_395;
        buf[i++] = BYTE_400;

        // IBM-3278-
        buf[i++] = 'I';
        buf[i++] = 'B';
        buf[i++] = 'M';
        buf[i++] = '-';
        buf[i++] = '3';
        buf[i++] = '2';
        buf[i++] = '7';
        buf[i++] = '8';
        buf[i++] = '-';

        for (int j = 0; j < terminalType.length(); j++)
        {
            buf[i++] = (byte) terminalType.charAt(j);
        }

        if (associate != null && associate.length() > 0)
        {
            // BYTE_394 separates the terminal type from the associate name, the same separator
            // handleDeviceNameIs scans for.
            buf[i++] = BYTE_394;
            for (int j = 0; j < associate.length(); j++)
            {
                buf[i++] = (byte) associate.charAt(j);
            }
        }

        sendTn3270eMessage(buf, 0, i);
    }

    private void sendFunctionsMessage(byte reqType, BitSet functions)
    {
        // 2 header bytes plus at most FUNCTION_COUNT function codes fit in 12 bytes; only the i
        // bytes used are sent.
        byte[] buf = new byte[12];

        int i = 0;

        buf[i++] = BYTE_396;
        buf[i++] = reqType;

        for (int j = 0; j < FUNCTION_COUNT; j++)
        {
            if (functions.get(j))
            {
                buf[i++] = (byte) j;
            }
        }

        sendTn3270eMessage(buf, 0, i);
    }

    private void sendTn3270eMessage(byte[] buf)
    {
        sendTn3270eMessage(buf, 0, buf.length);
    }

    private void sendTn3270eMessage(byte[] buf, int offset, int length)
    {
        // Wraps the body in IAC SB OPTION_40 ... IAC SE; the 5 extra bytes are these framing
        // bytes. Body bytes are not IAC-escaped.
        byte[] subBuf = new byte[5 + length];
        int i = 0;

        subBuf[i++] = (byte) IAC;
        subBuf[i++] = (byte) SB;
        subBuf[i++] = OPTION_40;

        for (int j = offset; j < length; j++)
        {
            subBuf[i++] = buf[j];
        }

        subBuf[i++] = (byte) IAC;
        subBuf[i++] = (byte) SE;
        
        try
        {
            send(subBuf);
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    /**
     * Increment the sequence number, wrapping within 15 bits.
     */
    private void incrementSequence()
    {
        // Masking with 0x7fff wraps 0x7fff back to 0.
        sequenceNumber++;
        sequenceNumber &= 0x7fff;
    }

    /** Is SYSREQ currently available? */
    public boolean isSysreqAvailable()
    {
        // True only after TN3270E is agreed and the negotiated functions include CONST_409.
        if (localOptions.get(OPTION_40)
            && functions.get(CONST_409))
        {
            return true;
        }
        return false;
    }

    /**
     * Perform a SYSREQ request
     */
    public void requestSysreq()
    {
        if (isSysreqAvailable())
        {
            // Sends IAC AO (245 is the AO value), then flips the data type used for the next
            // outbound record header.
            sendAbortOutput();

            // Toggle between 3270 data and SSCP-LU data
            if (dataType == 0)
            {
                // BYTE_400 is 7, the type that handleRecord maps to mode 2.
                dataType = BYTE_400;
            }
            else
            {
                dataType = 0;
            }
        }
        else
        {
            throw new IllegalStateException("SYSREQ not available");
        }
    }

    /**
     * Tell the host we want to abort output
     */
    private void sendAbortOutput()
    {
        byte[] bytes = new byte[2];
        int i = 0;

        bytes[i++] = (byte) IAC_BYTE;
        bytes[i++] = (byte) 245;

        try
        {
            send(bytes);
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    /**
     * Tell the host we want to interrupt the current process
     */
    public void sendInterrupt()
    {
        sendInterruptProcess();
    }

    /**
     * Tell the host we want to interrupt the current process
     */
    private void sendInterruptProcess()
    {
        byte[] bytes = new byte[2];
        int i = 0;

        bytes[i++] = (byte) IAC_BYTE;
        // 244 is the IP value, so this sends IAC IP.
        bytes[i++] = (byte) 244;

        try
        {
            send(bytes);
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    /**
     * Respond to the last inbound message with a positive response
     */
    private void sendResponse(short[] response)
    {
        byte[] bytes = new byte[9];
        int i = 0;

        // The response is a TN3270E record: type BYTE_403, two zero bytes, the echoed sequence
        // number, one 0 byte and IAC EOR. Nine bytes cover the case where the sequence number
        // needs an extra IAC.
        bytes[i++] = BYTE_403;
        bytes[i++] = CONST_320;
        bytes[i++] = CONST_320;
        bytes[i++] = (byte) response[0];
        bytes[i++] = (byte) response[1];

        // Double an IAC in the sequence number
        if (bytes[i - 1] == (byte) IAC_BYTE)
        {
            // response[2] holds IAC whenever the low byte was IAC, so the byte is doubled on the
            // wire.
            bytes[i++] = (byte) response[2];
        }

        bytes[i++] = 0;
        bytes[i++] = (byte) IAC;
        bytes[i++] = (byte) EOR;

        try
        {
            sendRaw(bytes, i);
        }
        catch (IOException e)
        {
            closeQuietly();
        }
    }

    private void handleDeviceNameIs()
    {
        int i = subnegStart + 3;  // skip to the byte after the separator
        // Scans forward past the BYTE_394 separator; i ends just after it, at the first character
        // of the device name.
        while (pending[i++] != BYTE_394)
        {
        }

        StringBuffer buf = new StringBuffer();
        for (int j = i; j < pendingLength; j++)
        {
            buf.append((char) pending[j]);
        }

        deviceName = buf.toString();

        // Request the supported functions
        functions = (BitSet) SUPPORTED_FUNCTIONS.clone();
        
        // The full supported set is requested. functions starts as a copy of it, and the host's
        // reply may then narrow it through negotiateFunctions.
        sendFunctionsMessage(BYTE_400, SUPPORTED_FUNCTIONS);
    }

    private void negotiateFunctions()
    {
        boolean mismatch = false;
        // The host's list begins three bytes into the subnegotiation, after the option code and
        // the two message-type bytes.
        functions = new BitSet(FUNCTION_COUNT);

        for (int i = subnegStart + 3; i < pendingLength; i++)
        {
            if (SUPPORTED_FUNCTIONS.get(pending[i]))
            {
                functions.set(pending[i]);
            }
            else
            {
                mismatch = true;
            }
        }

        // Example: the host asks for 2 and 4. Both are supported, so they are accepted. If the
        // host asks for 0, 2 and 4, then 0 is dropped and 2 and 4 are proposed back.
        if (!mismatch)
        {
            // All requested functions supported: accept them
            sendFunctionsMessage(BYTE_397, functions);
        }
        else
        {
            // Propose the supported subset
            sendFunctionsMessage(BYTE_400, functions);
        }
    }

    public void setTracer(_Pt36 tracer)
    {
        this.tracer = tracer;
    }

    /**
     * Each option set is printed only when non-null, which covers a dump taken before connect.
     */
    public void dumpState(PrintWriter out)
    {
        out.println();
        LogFormat.printBanner(out, "Start of Network Layer Dump");

        out.println("Conn. Loss Reason: " + lossReason);
        out.println("TN3270:            " + tn3270Mode);

        if (localOptions != null)
        {
            out.print("My Options:       ");
            for (int i = 0; i < 256; i++)
            {
                if (localOptions.get(i))
                {
                    out.print(" " + i);
                }
            }
            out.println();
        }

        if (remoteOptions != null)
        {
            out.print("His Options:      ");
            for (int i = 0; i < 256; i++)
            {
                if (remoteOptions.get(i))
                {
                    out.print(" " + i);
                }
            }
            out.println();
        }

        if (functions != null)
        {
            out.print("Functions:        ");
            for (int i = 0; i < FUNCTION_COUNT; i++)
            {
                if (functions.get(i))
                {
                    out.print(" " + i);
                }
            }
            out.println();
        }

        LogFormat.printBanner(out, "End of Network Layer Dump");
        out.println();
    }
}
