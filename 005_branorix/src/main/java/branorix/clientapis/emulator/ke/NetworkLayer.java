/*
 * Telnet client for 3270 emulation with optional TN3270E framing. connect stores settings and
 * starts a daemon reader thread; run opens the socket and loops on readAndProcess until an
 * IOException, then reports lossReason to the listener's stop. Every received byte passes through
 * processByte, a state machine that answers option commands, collects subnegotiation payloads for
 * handleSubnegotiation and buffers data until IAC EOR, when processRecord hands the record to the
 * listener with a mode. Outbound data goes through sendData, which adds the TN3270E header,
 * doubles 255 bytes and appends IAC EOR; every send funnels into the synchronized write, which
 * also feeds the optional trace.
 */
package branorix.clientapis.emulator.ke;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.BitSet;

class NetworkLayer implements Runnable {

   private Socket socket;
   private InputStream input;
   private OutputStream output;
   private Thread readerThread;
   /**
    * Set when each read starts and after each successful sendData; readBytes measures the
    * inactivity timeout from it.
    */
   private long lastActivity;

   private byte readBuffer[] = new byte[8192];
   /**
    * Received bytes after telnet unescaping, as values 0 to 255; a subnegotiation payload is
    * appended after the current record's bytes, and appendData fails once 8192 entries are used.
    */
   private short data[] = new short[8192];
   private int dataLength;
   /**
    * Inside a subnegotiation, true after an odd number of IAC bytes, so a following SE ends it and
    * a following IAC stands for a literal 255.
    */
   private boolean escapeSeen = false;
   /**
    * Value of dataLength when SB arrived; the payload occupies data from here to dataLength and is
    * dropped afterwards by resetting dataLength to it.
    */
   private int recordStart;
   /**
    * Set from each received TN3270E header and written into every outbound header; toggleSysreq
    * flips it between 3270 data and SSCP-LU data.
    */
   private short dataType = (short)0;
   /**
    * Outbound TN3270E sequence number, kept to 15 bits by nextSeq and sent only when the responses
    * function is in force.
    */
   private int seqNumber;

   /**
    * Reason passed to the listener's stop: run sets LOSS_CONNECTED once the socket opens,
    * disconnect sets LOSS_CLOSED, readBytes uses LOSS_CLOSED + 1 for an inactivity timeout, and a
    * rejected device request yields LOSS_CONN_PARTNER plus the host's reason code.
    */
   public static final int LOSS_NONE = 0;
   public static final int LOSS_CONNECTED = LOSS_NONE + 1;
   public static final int LOSS_CLOSED = LOSS_CONNECTED + 1;

   // Internal state
   private static final int STATE_DATA = 0;
   private static final int STATE_IAC = STATE_DATA + 1;
   private static final int STATE_DO = STATE_IAC + 1;
   private static final int STATE_DONT = STATE_DO + 1;
   private static final int STATE_WILL = STATE_DONT + 1;
   private static final int STATE_WONT = STATE_WILL + 1;
   private static final int STATE_SB = STATE_WONT + 1;
   private static final int STATE_7 = STATE_SB + 1;

   /**
    * First argument of each listener write, telling how the record's bytes are to be taken.
    */
   private static final int MODE_3270 = 0;
   private static final int MODE_NVT = MODE_3270 + 1;
   private static final int MODE_SCS = MODE_NVT + 1;

   private static final int FLAG_0 = 0;
   private static final int FLAG_1 = FLAG_0 + 1;

   /**
    * True while the option state allows 3270 records; updateTn3270State recomputes it after every
    * option command.
    */
   private boolean tn3270Mode;
   /**
    * Options this side has agreed to (after sending WILL), indexed by option code 0 to 255;
    * hisOptions holds those the peer has agreed to after this side sent DO.
    */
   private BitSet myOptions;
   private BitSet hisOptions;
   private static final short STEP_0 = 0;
   private static final short STEP_1 = STEP_0 + 1;
   private static final short STEP_2 = STEP_1 + 1;
   private static final short STEP_3 = STEP_2 + 1;
   private static final short STEP_4 = STEP_3 + 1;
   private static final short STEP_5 = STEP_4 + 1;
   private static final short STEP_6 = STEP_5 + 1;

   private short state = STATE_DATA;
   private String host;
   private int port;
   private String deviceName;
   private String luName;
   private boolean acceptTn3270e;
   private boolean sendReady = false;
   private boolean readySent = false;
   private DataStreamTrace trace;

   // Commands
   private static final short IAC = 255;
   private static final short DONT = 254;
   private static final short DO = 253;
   private static final short WONT = 252;
   private static final short WILL = 251;
   private static final short SB = 250;
   private static final short GA = 249;
   private static final short EL = 248;
   private static final short EC = 247;
   private static final short AYT = 246;
   private static final short AO = 245;
   private static final short IP = 244;
   private static final short BREAK = 243;
   private static final short DM = 242;
   private static final short NOP = 241;
   private static final short SE = 240;
   private static final short EOR = 239;

   // Options
   private static final short TELOPT_BINARY = 0;
   private static final short TELOPT_ECHO = TELOPT_BINARY + 1;
   private static final short TELOPT_RCP = TELOPT_ECHO + 1;
   private static final short TELOPT_SGA = TELOPT_RCP + 1;
   private static final short TELOPT_NAMS = TELOPT_SGA + 1;
   private static final short TELOPT_STATUS = TELOPT_NAMS + 1;
   private static final short TELOPT_TM = TELOPT_STATUS + 1;
   private static final short TELOPT_RCTE = TELOPT_TM + 1;
   private static final short TELOPT_NAOL = TELOPT_RCTE + 1;
   private static final short TELOPT_NAOP = TELOPT_NAOL + 1;
   private static final short TELOPT_NAOCRD = TELOPT_NAOP + 1;
   private static final short TELOPT_NAOHTS = TELOPT_NAOCRD + 1;
   private static final short TELOPT_NAOHTD = TELOPT_NAOHTS + 1;
   private static final short TELOPT_NAOFFD = TELOPT_NAOHTD + 1;
   private static final short TELOPT_NAOVTS = TELOPT_NAOFFD + 1;
   private static final short TELOPT_NAOVTD = TELOPT_NAOVTS + 1;
   private static final short TELOPT_NAOLFD = TELOPT_NAOVTD + 1;
   private static final short TELOPT_XASCII = TELOPT_NAOLFD + 1;
   private static final short TELOPT_LOGOUT = TELOPT_XASCII + 1;
   private static final short TELOPT_BM = TELOPT_LOGOUT + 1;
   private static final short TELOPT_DET = TELOPT_BM + 1;
   private static final short TELOPT_SUPDUP = TELOPT_DET + 1;
   private static final short TELOPT_SUPDUPOUTPUT = TELOPT_SUPDUP + 1;
   private static final short TELOPT_SNDLOC = TELOPT_SUPDUPOUTPUT + 1;
   private static final short TELOPT_TTYPE = TELOPT_SNDLOC + 1;
   private static final short TELOPT_EOR = TELOPT_TTYPE + 1;
   /**
    * TELOPT_EOR is 25, so these work out to 31 for NAWS, 40 for TN3270E and 255 for EXOPL.
    */
   private static final short TELOPT_NAWS = TELOPT_EOR + 6;
   private static final short TELOPT_TN3270E = TELOPT_NAWS + 9;
   private static final short TELOPT_EXOPL = TELOPT_TN3270E + 215;

   private static final short TELQUAL_IS = 0;
   private static final short TELQUAL_SEND = 1;

   // 3270 data stream: Erase/Write command and the keyboard restore WCC bit
   private static final short ERASE_WRITE = 245;
   private static final short WCC_KEYBOARD_RESTORE = 2;

   private AudioSink listener;
   private String terminalName;
   private int lossReason;
   private static final int DEFAULT_TIMEOUT_SECONDS = 60;
   /**
    * Defaults to 300 seconds; a value of 0 or less turns the inactivity timeout off.
    */
   private int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS*5;

   /**
    * Each code is the previous plus one: CONNECT 1, DEVICE_TYPE 2, FUNCTIONS 3, IS 4, REASON 5,
    * REJECT 6, REQUEST 7, SEND 8.
    */
   private static final byte TN3270E_CONNECT = 1;
   private static final byte TN3270E_DEVICE_TYPE = TN3270E_CONNECT + TN3270E_CONNECT;
   private static final byte TN3270E_FUNCTIONS = TN3270E_DEVICE_TYPE + TN3270E_CONNECT;
   private static final byte TN3270E_IS = TN3270E_FUNCTIONS + TN3270E_CONNECT;
   private static final byte TN3270E_REASON = TN3270E_IS + TN3270E_CONNECT;
   private static final byte TN3270E_REJECT = TN3270E_REASON + TN3270E_CONNECT;
   private static final byte TN3270E_REQUEST = TN3270E_REJECT + TN3270E_CONNECT;
   private static final byte TN3270E_SEND = TN3270E_REQUEST + TN3270E_CONNECT;
   private static final byte BYTE_0 = 0;
   private static final byte BYTE_2_B = 2;
   private static final byte BYTE_4_B = 4;

   // TN3270E data types and response flag
   private static final byte TN3270E_DT_3270_DATA = 0;
   private static final byte TN3270E_DT_RESPONSE = 2;
   private static final byte TN3270E_DT_SSCP_LU_DATA = 7;
   private static final byte TN3270E_RSF_ALWAYS_RESPONSE = 2;

   /**
    * Function codes 0 to 4, used as bit indices in functions and as the bytes of FUNCTIONS
    * subnegotiations.
    */
   public static final int TN3270E_FUNC_BIND_IMAGE = 0;
   public static final int TN3270E_FUNC_DATA_STREAM_CTL = TN3270E_FUNC_BIND_IMAGE + 1;
   public static final int TN3270E_FUNC_RESPONSES = TN3270E_FUNC_DATA_STREAM_CTL + 1;
   public static final int TN3270E_FUNC_SCS_CTL_CODES = TN3270E_FUNC_RESPONSES + 1;
   public static final int TN3270E_FUNC_SYSREQ = TN3270E_FUNC_SCS_CTL_CODES + 1;
   /**
    * Base for host reject reasons: reason 0 maps to 10, reason 1 to 11 (LOSS_DEVICE_IN_USE), and
    * so on.
    */
   public static final int LOSS_CONN_PARTNER = 10;
   public static final int LOSS_DEVICE_IN_USE = LOSS_CONN_PARTNER + 1;
   public static final int LOSS_INV_ASSOCIATE = LOSS_DEVICE_IN_USE + 1;
   public static final int LOSS_INV_NAME = LOSS_INV_ASSOCIATE + 1;
   public static final int LOSS_INV_DEVICE_TYPE = LOSS_INV_NAME + 1;
   public static final int LOSS_TYPE_NAME_ERROR = LOSS_INV_DEVICE_TYPE + 1;
   public static final int LOSS_UNKNOWN_ERROR = LOSS_TYPE_NAME_ERROR + 1;
   public static final int LOSS_UNSUPPORTED_REQ = LOSS_UNKNOWN_ERROR + 1;

   private static final int MAX_FUNCTIONS = 10;

   /**
    * TN3270E functions in force; null until a DEVICE-TYPE IS or FUNCTIONS REQUEST subnegotiation
    * has been handled.
    */
   private BitSet functions;
   /**
    * Only the responses (2) and SYSREQ (4) functions are offered or accepted.
    */
   private static BitSet SUPPORTED_FUNCTIONS = new BitSet(MAX_FUNCTIONS);

   static {
      SUPPORTED_FUNCTIONS.set(TN3270E_FUNC_RESPONSES);
      SUPPORTED_FUNCTIONS.set(TN3270E_FUNC_SYSREQ);
   }

   /**
    * The listener receives records through write, a connect failure through start, and connection
    * loss through stop.
    */
   public NetworkLayer(AudioSink listener) {
      this.listener = listener;
   }

   /**
    * readBytes rereads timeoutSeconds on every pass, so the new limit applies from the next socket
    * timeout it computes.
    */
   public void setTimeout(int timeoutSeconds) {
      this.timeoutSeconds = timeoutSeconds;
      if (readerThread != null) {
         readerThread.interrupt();
      }
   }

   /**
    * Returns before the socket is opened; the reader thread does the connecting, and failure is
    * reported only through the listener's start.
    */
   public void connect(String host, int port, String terminalName, String luName, boolean acceptTn3270e, boolean sendReady) {
      this.terminalName = terminalName;
      seqNumber = 0;
      this.host = host;
      this.port = port;
      this.luName = luName;
      this.acceptTn3270e = acceptTn3270e;
      this.sendReady = sendReady;
      tn3270Mode = false;
      myOptions = new BitSet(256);
      hisOptions = new BitSet(256);
      readerThread = new Thread(this, "KeNetReader");
      readerThread.setDaemon(true);
      readerThread.start();
   }

   /**
    * lossReason is set first so that when the close makes the reader's pending read fail, run
    * reports LOSS_CLOSED.
    */
   public void disconnect() {
      lossReason = LOSS_CLOSED;

      closeConnection();
   }

   /**
    * Streams are closed before the socket; a null socket means run never connected, and close
    * errors are ignored because the reader reports the loss.
    */
   private void closeConnection() {
      try {
         if (output != null) {
            output.close();
         }
         if (input != null) {
            input.close();
         }
         if (socket == null) {
            return;
         }
         socket.close();
      }
      catch (IOException ex) {
         // Ignore
      }
   }

   /**
    * Ready means TN3270E is agreed, or this side agreed to binary, EOR and terminal type while the
    * peer agreed to binary and EOR. With sendReady, the first move to ready hands the listener a
    * synthetic Erase/Write with keyboard restore in 3270 mode, at most once because readySent is
    * never cleared.
    */
   private void updateTn3270State() {
      boolean ready = myOptions.get(TELOPT_TN3270E) ||
                      (myOptions.get(TELOPT_BINARY) && myOptions.get(TELOPT_EOR) && myOptions.get(TELOPT_TTYPE) &&
                       hisOptions.get(TELOPT_BINARY) && hisOptions.get(TELOPT_EOR));
      if (sendReady && !tn3270Mode && ready && !readySent) {
         // Set before the write so isTn3270 already returns true while the listener handles it.
         tn3270Mode = ready;
         short data[] = new short[] {ERASE_WRITE, WCC_KEYBOARD_RESTORE};
         listener.write(MODE_3270, data, 0, 2);
         readySent = true;
      }
      tn3270Mode = ready;
   }

   public boolean isTn3270() {
      return tn3270Mode;
   }

   private void processByte(byte b) throws IOException {
      // Widens the signed byte to 0 to 255; byte -1 becomes 255, which is IAC.
      short bt = b;
      if (bt < 0) {
         bt += 256;
      }

      switch (state) {
         case STATE_DATA:
            switch (bt) {
               case IAC: {
                  state = STATE_IAC;
                  break;
               }

               default: {
                  appendData(bt);
                  break;
               }
            }
            break;

         case STATE_IAC:
            switch (bt) {
               // IAC IAC is an escaped data byte of value 255.
               case IAC: {
                  appendData(bt);
                  state = STATE_DATA;
                  break;
               }

               case DO: {
                  state = STATE_DO;
                  break;
               }

               case DONT: {
                  state = STATE_DONT;
                  break;
               }

               case WILL: {
                  state = STATE_WILL;
                  break;
               }

               case WONT: {
                  state = STATE_WONT;
                  break;
               }

               // The payload is collected in data after the bytes of any partial record, starting
               // at recordStart.
               case SB: {
                  state = STATE_SB;
                  recordStart = dataLength;
                  escapeSeen = false;
                  break;
               }

               // IAC EOR ends a record; framing only applies once EOR or TN3270E is in use,
               // otherwise readAndProcess flushes each read.
               case EOR: {
                  processRecord();
                  state = STATE_DATA;
                  break;
               }

               case NOP: {
                  state = STATE_DATA;
                  break;
               }

               // GA, AYT, BREAK and other commands are logged and dropped.
               default: {
                  System.err.println("Unexpected telnet command " + bt);
                  state = STATE_DATA;
                  break;
               }
            }
            break;

         // DO received - we need to send a WILL or a WONT
         case STATE_DO:
            switch (bt) {
               case TELOPT_BINARY:
               case TELOPT_SGA:
               case TELOPT_TTYPE:
               case TELOPT_EOR: {
                  // Answers only when the option is not yet on, so a repeated DO does not start an
                  // endless acknowledgement exchange.
                  if (! myOptions.get(bt)) {
                     sendOption(WILL, bt);
                     myOptions.set(bt);
                  }
                  break;
               }

               case TELOPT_TN3270E: {
                  if (! myOptions.get(bt)) {
                     if (acceptTn3270e) {
                        sendOption(WILL, bt);
                        myOptions.set(bt);
                     }
                     else {
                        sendOption(WONT, bt);
                     }
                  }
                  break;
               }

               default: {
                  // Options outside the cases above are never set in myOptions, so this always
                  // refuses with WONT.
                  if (! myOptions.get(bt)) {
                     sendOption(WONT, bt);
                  }
                  myOptions.clear(bt);
                  break;
               }
            }
            // Each option command is three bytes, so parsing returns to data and the 3270
            // readiness is recomputed.
            state = STATE_DATA;
            updateTn3270State();
            break;

         // DONT received - we need to send a WONT
         case STATE_DONT:
            // A DONT for an option already off needs no reply.
            if (myOptions.get(bt)) {
               sendOption(WONT, bt);
               myOptions.clear(bt);
            }
            state = STATE_DATA;
            updateTn3270State();
            break;

         // WILL received - we need to send a DO or DONT
         case STATE_WILL:
            switch (bt) {
               case TELOPT_BINARY:
               case TELOPT_SGA:
               case TELOPT_EOR: {
                  if (! hisOptions.get(bt)) {
                     sendOption(DO, bt);
                     hisOptions.set(bt);
                  }
                  break;
               }

               case TELOPT_TN3270E: {
                  if (! hisOptions.get(bt)) {
                     if (acceptTn3270e) {
                        sendOption(DO, bt);
                        hisOptions.set(bt);
                     }
                     else {
                        sendOption(DONT, bt);
                     }
                  }
                  break;
               }

               default: {
                  // Options outside the cases above are never set in hisOptions, so the peer's
                  // offer is always refused with DONT.
                  if (! hisOptions.get(bt)) {
                     sendOption(DONT, bt);
                  }
                  hisOptions.clear(bt);
                  break;
               }
            }
            state = STATE_DATA;
            updateTn3270State();
            break;

         // WONT received - we need to send a DONT
         case STATE_WONT:
            // A WONT for an option already off needs no reply.
            if (hisOptions.get(bt)) {
               sendOption(DONT, bt);
               hisOptions.clear(bt);
            }
            state = STATE_DATA;
            updateTn3270State();
            break;

         case STATE_SB:
            switch (bt) {
               case SE: {
                  // SE ends the subnegotiation only right after an unpaired IAC; a lone 240 byte
                  // is part of the payload.
                  if (escapeSeen) {
                     handleSubnegotiation();
                     // Dropping the payload leaves any record bytes gathered before SB in place.
                     dataLength = recordStart;
                     state = STATE_DATA;
                  }
                  else {
                     appendData(bt);
                  }
                  break;
               }

               // IAC toggles escapeSeen: IAC IAC SE appends 255, clears the flag, then appends
               // 240, while IAC SE ends the subnegotiation.
               case IAC: {
                  if (escapeSeen) {
                     appendData(bt);
                  }
                  escapeSeen = ! escapeSeen;
                  break;
               }

               default: {
                  appendData(bt);
                  break;
               }
            }
            break;
      }
   }

   /**
    * The IOException ends the reader loop, so an overlong record ends the connection with the
    * current lossReason.
    */
   private void appendData(short value) throws IOException {
      if (dataLength >= data.length) {
         throw new IOException("Record too long");
      }
      data[dataLength++] = value;
   }

   /**
    * Sends IAC SB TTYPE IS, the fixed terminal-type prefix, the terminal name and IAC SE; 15
    * covers 4 header bytes, 9 prefix bytes and 2 trailer bytes, and each name character keeps only
    * its low 8 bits.
    */
   private void sendTerminalName() {
      byte opt[] = new byte[15 + terminalName.length()];
      int i = 0;
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)SB;
      opt[i++] = (byte)TELOPT_TTYPE;
      opt[i++] = (byte)TELQUAL_IS;
      opt[i++] = 'I'; opt[i++] = 'B'; opt[i++] = 'M';
      opt[i++] = '-'; opt[i++] = '3'; opt[i++] = '2';
      opt[i++] = '7'; opt[i++] = '8'; opt[i++] = '-';

      for (int j=0; j<terminalName.length(); j++) {
         opt[i++] = (byte)terminalName.charAt(j);
      }

      opt[i++] = (byte)IAC;
      opt[i++] = (byte)SE;

      try {
         write(opt);
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   /**
    * A failed write closes the connection, so the reader's next read fails and the loss is
    * reported there.
    */
   private void sendOption(short command, short option) {
      byte opt[] = new byte[3];
      int i;
      i = 0;
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)command;
      opt[i++] = (byte)option;

      try {
         write(opt);
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   /**
    * The raw bytes, still telnet-escaped, are traced before parsing.
    */
   private void processBytes(int numBytes) throws IOException {
      if (trace != null) {
         trace.record(readBuffer, numBytes, DataStreamTrace.HOST_TO_TERMINAL);
      }
      for (int i=0; i<numBytes; i++) {
         processByte(readBuffer[i]);
      }
   }

   private void readAndProcess() throws IOException {
      int numBytes = readBytes();
      processBytes(numBytes);
      // Without end-of-record framing every read forms one record
      if (!myOptions.get(TELOPT_TN3270E) && !hisOptions.get(TELOPT_EOR)) {
         processRecord();
      }
   }

   /**
    * Each pass sets the socket timeout to what remains of the inactivity budget: with 300 seconds
    * and 120,000 ms since lastActivity the timeout is 180,000 ms. The floor of 1 matters because 0
    * means wait forever, which is used only when the timeout is off. A socket timeout arrives as
    * InterruptedIOException; the loop retries while budget remains and otherwise closes and fails.
    */
   private int readBytes() throws IOException {
      int numBytes = 0;
      markActivity();

      boolean readComplete = false;
      
      while (! readComplete) {
         long maxSocketTimeout;
         if (timeoutSeconds > 0) {
            long inactivity = System.currentTimeMillis() - lastActivity;
            maxSocketTimeout = timeoutSeconds*1000 - inactivity;
            if (maxSocketTimeout < 1) {
               maxSocketTimeout = 1;
            }
         }
         else {
            maxSocketTimeout = 0;
         }

         socket.setSoTimeout((int)maxSocketTimeout);

         try {
            numBytes = input.read(readBuffer);
            readComplete = true;
         }
         catch (InterruptedIOException ex) {
            if (timeoutSeconds > 0) {
               long inactivity = System.currentTimeMillis() - lastActivity;
               if (timeoutSeconds*1000 - inactivity < 1) {
                  lossReason = LOSS_CLOSED + 1;  // Network inactivity timeout
                  closeConnection();
                  throw new IOException("Network inactivity timeout");
               }
            }
         }
      }
      // read returns -1 at end of stream; 0 is treated as a failure as well.
      if (numBytes <= 0) {
         throw new IOException("read() failed");
      }

      return numBytes;
   }

   private void write(byte opt[]) throws IOException {
      write(opt, opt.length);
   }

   /**
    * Synchronized so replies sent from the reader thread and frames from sendData never interleave
    * on the stream.
    */
   public synchronized void write(byte opt[], int numBytes) throws IOException {
      if (trace != null) {
         trace.record(opt, numBytes, DataStreamTrace.TERMINAL_TO_HOST);
      }
      output.write(opt, 0, numBytes);
   }

   /**
    * Connect failures report 0 for an IOException and 1 for a SecurityException to start and
    * return without calling stop; once connected, only an IOException, including one caused by
    * closeConnection, ends the loop.
    */
   public void run() {
      try {
         socket = new Socket(host, port);
         input = socket.getInputStream();
         output = socket.getOutputStream();
      }
      catch (IOException ex) {
         listener.start(0);
         return;
      }
      catch (SecurityException ex) {
         listener.start(1);
         return;
      }

      lossReason = LOSS_CONNECTED;

      try {
         while (true) {
            readAndProcess();
         }
      }
      catch (IOException ex) {
         if (trace != null) {
            trace.markClosed();
         }
         listener.stop(lossReason);
      }
   }

   /**
    * Builds the frame in an 8192-byte array. With TN3270E the header is the data type, two zero
    * flag bytes and either the two-byte sequence number or two zeros; for seqNumber 0x01FF the
    * bytes are 0x01, 0xFF, 0xFF. Only the low byte needs doubling because the 15-bit number keeps
    * the high byte at most 0x7F.
    */
   public synchronized void sendData(short buffer[], int len) {
      byte opt[] = new byte[8192];
      int i;
      int outLength = 0;

      if (myOptions.get(TELOPT_TN3270E)) {
         opt[outLength++] = (byte)dataType;
         opt[outLength++] = BYTE_0;
         opt[outLength++] = BYTE_0;
         if (functions.get(TN3270E_FUNC_RESPONSES)) {
            opt[outLength++] = (byte)(seqNumber >> 8);
            opt[outLength++] = (byte)(seqNumber & 255);
            if (opt[outLength - 1] == (byte)IAC) {
               // IAC
               opt[outLength++] = (byte)IAC;
            }
            nextSeq();
         }
         else {
            opt[outLength++] = BYTE_0;
            opt[outLength++] = BYTE_0;
         }
      }
      for (i=0; i<len; i++) {
         // Values outside 0 to 255 are sent as 0; 256 also becomes 0 through the byte cast.
         if (buffer[i] > 256 || buffer[i] < 0) {
            opt[outLength] = 0;
         }
         else {
            opt[outLength] = (byte)buffer[i];
         }
         // A 255 data byte is doubled so the host reads it as data, not as a command.
         if (opt[outLength] == (byte)IAC) {
            // IAC
            ++outLength;
            opt[outLength] = (byte)IAC;
         }
         ++outLength;
      }

      // IAC EOR is appended only when records are framed, that is with TN3270E or after this side
      // agreed to EOR.
      if (myOptions.get(TELOPT_TN3270E) || myOptions.get(TELOPT_EOR)) {
         // IAC
         opt[outLength] = (byte)IAC;
         ++outLength;
         // EOR
         opt[outLength] = (byte)EOR;
         ++outLength;
      }

      try {
         write(opt, outLength);
         // Only a successful send resets the inactivity timer.
         markActivity();
         output.flush();
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   private void markActivity() {
      lastActivity = System.currentTimeMillis();
   }

   public String getDeviceName() {
      return deviceName;
   }

   /**
    * With TN3270E a 5-byte header of data type, request flag, response flag and two sequence bytes
    * precedes the data, which the listener receives from offset 5. Types 1, 3, 4, 6 and unknown
    * types are logged and dropped, 5 is passed as NVT and 7 as SCS. Without TN3270E the whole
    * buffer goes out in 3270 or NVT mode depending on tn3270Mode.
    */
   private void processRecord() {
      if (dataLength > 0) {
         // TN3270E: a 5-byte header precedes the data
         if (myOptions.get(TELOPT_TN3270E)) {
            dataType = data[0];
            short responseFlag = data[2];
            int mode;
            switch (dataType) {
               case TN3270E_DT_3270_DATA: {
                  mode = MODE_3270;
                  break;
               }
               case 1:
               case 3:
               case 4:
               case 6: {
                  System.err.println("Unsupported TN3270E Data Type(" + Integer.toHexString(dataType) + ") - ignoring");
                  dataLength = 0;
                  return;
               }
               case 5: {
                  mode = MODE_NVT;
                  break;
               }
               case TN3270E_DT_SSCP_LU_DATA: {
                  mode = MODE_SCS;
                  break;
               }
               default: {
                  System.err.println("Unknown TN3270E Data Type(" + Integer.toHexString(dataType) + ") - ignoring");
                  dataLength = 0;
                  return;
               }
            }
            listener.write(mode, data, 5, dataLength);
            // A response is sent only for 3270 or SSCP-LU data whose response flag is 2, echoing
            // the received sequence number; a low byte of 255 already arrived unescaped, so it is
            // marked for doubling again.
            if (responseFlag == TN3270E_RSF_ALWAYS_RESPONSE && (dataType == TN3270E_DT_3270_DATA || dataType == TN3270E_DT_SSCP_LU_DATA)) {
               short response[] = new short[3];
               response[0] = data[3];
               response[1] = data[4];
               if (data[4] == IAC) {
                  response[2] = IAC;
               }
               sendResponse(response);
            }
         }
         else {
            int mode;
            if (tn3270Mode) {
               mode = MODE_3270;
            }
            else {
               mode = MODE_NVT;
            }
            listener.write(mode, data, 0, dataLength);
         }
         // Emptying data lets the next record start at index 0; the dropped-type paths above empty
         // it before returning.
         dataLength = 0;
      }
   }

   /**
    * The payload starts with the option code and then the subcommand. TN3270E DEVICE-TYPE REJECT
    * REASON ends the connection with lossReason set to the reason code plus 10, and FUNCTIONS IS
    * is accepted without changing functions.
    */
   private void handleSubnegotiation() {
      if (data[recordStart] == TELOPT_TTYPE && data[recordStart + 1] == TELQUAL_SEND) {
         sendTerminalName();
      }
      else if (data[recordStart] == TELOPT_TN3270E) {
         if (data[recordStart + 1] == TN3270E_SEND && data[recordStart + 2] == TN3270E_DEVICE_TYPE) {
            sendDeviceType();
         }
         else if (data[recordStart + 1] == TN3270E_DEVICE_TYPE && data[recordStart + 2] == TN3270E_IS) {
            handleDeviceRequest();
         }
         else if (data[recordStart + 1] == TN3270E_FUNCTIONS && data[recordStart + 2] == TN3270E_REQUEST) {
            handleFunctionRequest();
         }
         else if (data[recordStart + 1] == TN3270E_FUNCTIONS && data[recordStart + 2] == TN3270E_IS) {
            // Ignored
         }
         else if (data[recordStart + 1] == TN3270E_DEVICE_TYPE && data[recordStart + 2] == TN3270E_REJECT && data[recordStart + 3] == TN3270E_REASON) {
            lossReason = (data[recordStart + 4] + LOSS_CONN_PARTNER);
            closeConnection();
         }
      }
   }

   /**
    * Payload is DEVICE-TYPE REQUEST, the fixed prefix and the terminal name, then CONNECT and the
    * LU name when one is given; 12 covers the 2 command bytes, 9 prefix bytes and the CONNECT
    * byte, and only the i bytes filled are sent, so an empty LU name leaves one slot unused.
    */
   private void sendDeviceType() {
      byte opt[];
      if (luName != null) {
         opt = new byte[12 + terminalName.length() + luName.length()];
      }
      else {
         opt = new byte[12 + terminalName.length()];
      }
      int i = 0;
      opt[i++] = TN3270E_DEVICE_TYPE;
      opt[i++] = TN3270E_REQUEST;
      opt[i++] = (byte)'I';
      opt[i++] = (byte)'B';
      opt[i++] = (byte)'M';
      opt[i++] = (byte)'-';
      opt[i++] = (byte)'3';
      opt[i++] = (byte)'2';
      opt[i++] = (byte)'7';
      opt[i++] = (byte)'8';
      opt[i++] = (byte)'-';

      for (int j=0; j<terminalName.length(); j++) {
         opt[i++] = (byte)terminalName.charAt(j);
      }

      if (luName != null && luName.length() > 0) {
         opt[i++] = TN3270E_CONNECT;
         for (int j=0; j<luName.length(); j++) {
            opt[i++] = (byte)luName.charAt(j);
         }
      }
      sendTn3270e(opt, 0, i);
   }

   /**
    * Payload is FUNCTIONS, the command, then each set function code below MAX_FUNCTIONS; 12 bytes
    * fit the 2 command bytes and all 10 codes.
    */
   private void sendFunctions(byte cmd, BitSet fns) {
      byte opt[] = new byte[12];
      int i = 0;
      opt[i++] = TN3270E_FUNCTIONS;
      opt[i++] = cmd;
      for (int j=0; j<MAX_FUNCTIONS; j++) {
         if (fns.get(j)) {
            opt[i++] = (byte)j;
         }
      }
      sendTn3270e(opt, 0, i);
   }

   private void sendSubnegotiation(byte data[]) {
      sendTn3270e(data, 0, data.length);
   }

   /**
    * Wraps the payload as IAC SB TN3270E ... IAC SE; the loop copies indices offset up to len,
    * which equals len bytes for the offset of 0 that every caller passes.
    */
   private void sendTn3270e(byte data[], int offset, int len) {
      byte opt[] = new byte[5 + len];
      int i = 0;
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)SB;
      opt[i++] = (byte)TELOPT_TN3270E;
      for (int j=offset; j<len; j++) {
         opt[i++] = data[j];
      }
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)SE;

      try {
         write(opt);
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   /**
    * The mask wraps 32767 to 0, keeping the high byte below 0x80.
    */
   private void nextSeq() {
      ++seqNumber;
      seqNumber = seqNumber & 32767;
   }

   public boolean isSysreqAvailable() {
      if (myOptions.get(TELOPT_TN3270E) && functions.get(TN3270E_FUNC_SYSREQ)) {
         return true;
      }
      return false;
   }

   /**
    * Sends IAC AO, then flips the type placed in later outbound headers between 3270 data and
    * SSCP-LU data; a received TN3270E record also overwrites dataType.
    */
   public void toggleSysreq() {
      if (isSysreqAvailable()) {
         sendAbortOutput();
         if (dataType == TN3270E_DT_3270_DATA) {
            dataType = TN3270E_DT_SSCP_LU_DATA;
         }
         else {
            dataType = TN3270E_DT_3270_DATA;
         }
      }
      else {
         throw new IllegalStateException("SYSREQ not available");
      }
   }

   private void sendAbortOutput() {
      byte opt[] = new byte[2];
      int i = 0;
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)AO;

      try {
         write(opt);
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   /**
    * Sends IAC IP; a failed write closes the connection.
    */
   public void interrupt() {
      sendInterruptCommand();
   }

   private void sendInterruptCommand() {
      byte opt[] = new byte[2];
      int i = 0;
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)IP;

      try {
         write(opt);
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   /**
    * Frame is RESPONSE, two zero flags, the echoed sequence bytes with a 255 low byte doubled, one
    * zero byte and IAC EOR; the longest case uses all 9 bytes.
    */
   private void sendResponse(short response[]) {
      byte opt[] = new byte[9];
      int i = 0;
      opt[i++] = TN3270E_DT_RESPONSE;
      opt[i++] = BYTE_0;
      opt[i++] = BYTE_0;
      opt[i++] = (byte)response[0];
      opt[i++] = (byte)response[1];
      if (opt[i - 1] == (byte)IAC) {
         // IAC
         opt[i++] = (byte)response[2];
      }
      opt[i++] = BYTE_0;
      opt[i++] = (byte)IAC;
      opt[i++] = (byte)EOR;
      try {
         write(opt, i);
      }
      catch (IOException ex) {
         closeConnection();
      }
   }

   /**
    * Skips the device type after DEVICE-TYPE IS up to and including the CONNECT byte; the rest is
    * the device name, which is empty when no CONNECT byte appears. The supported functions are
    * then requested, and functions assumes them granted until the host replies.
    */
   private void handleDeviceRequest() {
      int i = recordStart + 3;
      while (i < dataLength && data[i++] != TN3270E_CONNECT);
      final StringBuffer deviceNameBuf = new StringBuffer();
      for (int j=i; j<dataLength; j++) {
         deviceNameBuf.append((char)data[j]);
      }
      deviceName = deviceNameBuf.toString();
      functions = (BitSet)SUPPORTED_FUNCTIONS.clone();
      sendFunctions(TN3270E_REQUEST, SUPPORTED_FUNCTIONS);
   }

   /**
    * Keeps only the supported codes from the host's list. If the host asked for anything else, the
    * reduced set goes back as a counter REQUEST, otherwise it is accepted with IS; for example a
    * request for 1 and 2 yields REQUEST 2.
    */
   private void handleFunctionRequest() {
      boolean unsupported = false;
      functions = new BitSet(MAX_FUNCTIONS);
      for (int i=recordStart + 3; i<dataLength; i++) {
         if (SUPPORTED_FUNCTIONS.get(data[i])) {
            functions.set(data[i]);
         }
         else {
            unsupported = true;
         }
      }
      if (unsupported) {
         sendFunctions(TN3270E_REQUEST, functions);
      }
      else {
         sendFunctions(TN3270E_IS, functions);
      }
   }

   /**
    * A null trace turns recording off.
    */
   public void setTrace(DataStreamTrace trace) {
      this.trace = trace;
   }

   /**
    * The option and function lines are omitted while their sets are null, that is before connect
    * or before function negotiation.
    */
   public void dump(PrintWriter out) {
      out.println();
      DumpUtil.printTitle(out, "Start of Network Layer Dump");

      out.println("Conn. Loss Reason: " + lossReason);
      out.println("TN3270:            " + tn3270Mode);

      if (myOptions != null) {
         out.print("My Options:       ");
         for (int i=0; i<256; i++) {
            if (myOptions.get(i)) {
               out.print(" " + i);
            }
         }
         out.println();
      }

      if (hisOptions != null) {
         out.print("His Options:      ");
         for (int i=0; i<256; i++) {
            if (hisOptions.get(i)) {
               out.print(" " + i);
            }
         }
         out.println();
      }

      if (functions != null) {
         out.print("Functions:        ");
         for (int i=0; i<MAX_FUNCTIONS; i++) {
            if (functions.get(i)) {
               out.print(" " + i);
            }
         }
         out.println();
      }
      DumpUtil.printTitle(out, "End of Network Layer Dump");
      out.println();
   }
}
