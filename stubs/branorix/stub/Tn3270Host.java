// Stand-in for a mainframe's TN3270 service (a tiny CICS-like host), NOT part of the product.
// It exists so the emulator, j3270, kixpf and kixrouter have a host to talk to on 127.0.0.1.
//
// Start:  java stubs/branorix/stub/Tn3270Host.java [port] [dataDir]   (port 3270, dataDir "stubs" by default)
// Tests:  Tn3270Host host = new Tn3270Host(0); host.start(); int port = host.getPort(); ... host.stop();
// Data:   <dataDir>/accounts.txt ("10001, JOHN SMITH, 1250.00") and <dataDir>/prices.txt ("comp1 12.50");
//         dataDir defaults to the system property tn3270host.dir, else "stubs" (relative to the working directory).
// Transactions typed on the blank screen: ACCT, BUY, CSSF LOGOFF (disconnects); CLEAR returns to the blank screen.
// Kept to Java 8 APIs: Maven compiles stubs/ with release 8.
package branorix.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Tn3270Host {
    static final Charset EBCDIC = Charset.forName("IBM037");
    static final int ROWS = 24, COLS = 80, PAGE = 6;

    // Telnet
    static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240, EOR = 239;
    static final int OPT_BINARY = 0, OPT_TTYPE = 24, OPT_EOR = 25, OPT_TN3270E = 40;
    // 3270 data stream
    static final int CMD_EW = 0xF5, WCC_RESTORE_RESET_MDT = 0x03, ORDER_SBA = 0x11, ORDER_SF = 0x1D, ORDER_IC = 0x13;
    static final int FA_PROTECTED = 0x20, FA_NUMERIC = 0x10, FA_INTENSIFIED = 0x08;
    static final int AID_ENTER = 0x7D, AID_CLEAR = 0x6D, AID_PA1 = 0x6C, AID_PA2 = 0x6E, AID_PA3 = 0x6B;
    static final int[] AID_PF = {0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0x7A, 0x7B, 0x7C,
                                 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0x4A, 0x4B, 0x4C};
    /** The 6-bit code table used for 12-bit buffer addresses and for WCC/attribute bytes. */
    static final int[] CODE = {
        0x40, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F,
        0x50, 0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0x5A, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F,
        0x60, 0x61, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F,
        0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0x7A, 0x7B, 0x7C, 0x7D, 0x7E, 0x7F};

    // Screen layout (1-based row/column of the first data position of each input field)
    static final int TXN_ROW = 1, TXN_COL = 2;                 // blank screen: attribute at (1,1)
    static final int NAME_ROW = 3, NAME_COL = 16, NAME_LEN = 12;
    static final int LIST_ROW = 17;                            // rows 17-22, attribute at column 1, data at column 2
    static final int MORE_ROW = 24, MORE_COL = 39;             // "PA2=Next page" while more pages follow
    static final int MSG_ROW = 23;                             // messages, all screens: attribute at (23,1)
    static final int BUY_COL = 21, USER_ROW = 4, COMP_ROW = 6, SHARES_ROW = 8, COST_ROW = 20;
    static final int USER_LEN = 8, COMP_LEN = 8, SHARES_LEN = 6;

    private final int requestedPort;
    private final File dataDir;
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile ServerSocket server;
    private volatile boolean verbose;
    private Thread acceptor;
    private List<String[]> accounts;               // {number, holder, balance}
    private Map<String, BigDecimal> prices;        // lower-case company -> price per share

    public Tn3270Host(int port) {
        this(port, new File(System.getProperty("tn3270host.dir", "stubs")));
    }

    public Tn3270Host(int port, File dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3270;
        Tn3270Host host = args.length > 1 ? new Tn3270Host(port, new File(args[1])) : new Tn3270Host(port);
        host.verbose = true;
        host.start();
        System.out.println("TN3270 host stand-in listening on 127.0.0.1:" + host.getPort()
                + " (" + host.accounts.size() + " accounts, " + host.prices.size() + " prices from " + host.dataDir + ")");
        host.acceptor.join();                        // the acceptor is a daemon thread: keep the JVM alive
    }

    /** Loads the data files, binds 127.0.0.1:port and accepts connections on a background thread. */
    public synchronized void start() throws IOException {
        accounts = new ArrayList<String[]>();
        for (String line : readLines("accounts.txt")) {
            String[] p = line.split(",");
            if (p.length >= 3) accounts.add(new String[] {p[0].trim(), p[1].trim(), p[2].trim()});
        }
        prices = new LinkedHashMap<String, BigDecimal>();
        for (String line : readLines("prices.txt")) {
            String[] p = line.trim().split("\\s+");
            if (p.length >= 2) prices.put(p[0].toLowerCase(Locale.ROOT), new BigDecimal(p[1]));
        }
        server = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        acceptor = new Thread(new Runnable() {
            public void run() { acceptLoop(); }
        }, "Tn3270Host-accept-" + server.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** Closes the server socket and every client connection. */
    public synchronized void stop() {
        closeQuietly(server);
        synchronized (clients) {
            for (Socket s : clients) closeQuietly(s);
            clients.clear();
        }
    }

    private List<String> readLines(String name) throws IOException {
        List<String> out = new ArrayList<String>();
        for (String line : Files.readAllLines(new File(dataDir, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) out.add(line);
        }
        return out;
    }

    private void acceptLoop() {
        ServerSocket ss = server;
        while (!ss.isClosed()) {
            try {
                final Socket s = ss.accept();
                clients.add(s);
                if (ss.isClosed()) closeQuietly(s);          // stop() ran meanwhile
                Thread t = new Thread(new Runnable() {
                    public void run() { new Session(s).run(); }
                }, "Tn3270Host-session-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!ss.isClosed()) log("accept failed: " + e);
            }
        }
    }

    private void log(String msg) {
        if (verbose) System.out.println("[Tn3270Host] " + msg);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
        }
    }

    static int address(int row, int col) {
        return (row - 1) * COLS + (col - 1);
    }

    /** Builds one 3270 Erase/Write record. */
    static final class ScreenBuilder {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        ScreenBuilder() {
            out.write(CMD_EW);
            out.write(CODE[WCC_RESTORE_RESET_MDT]);   // keyboard restore + reset MDT
        }

        ScreenBuilder sba(int row, int col) {
            int a = address(row, col);
            out.write(ORDER_SBA);
            out.write(CODE[(a >> 6) & 0x3F]);
            out.write(CODE[a & 0x3F]);
            return this;
        }

        /** Field attribute at (row, col); its data (if any) starts at (row, col + 1). */
        ScreenBuilder field(int row, int col, int attr, String text) {
            sba(row, col);
            out.write(ORDER_SF);
            out.write(CODE[attr & 0x3F]);
            byte[] b = text.getBytes(EBCDIC);
            out.write(b, 0, b.length);
            return this;
        }

        ScreenBuilder label(int row, int col, String text) {
            return field(row, col, FA_PROTECTED, text);
        }

        ScreenBuilder input(int row, int col, int attr, String value) {
            return field(row, col, attr, value);
        }

        ScreenBuilder cursor(int row, int col) {
            sba(row, col);
            out.write(ORDER_IC);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }

    /** One terminal connection: telnet negotiation, then a loop of inbound records and screen replies. */
    final class Session {
        final Socket socket;
        OutputStream out;
        String terminalType = "";
        boolean phase2Sent, screenShown;
        final Set<String> sent = new HashSet<String>();       // requests we sent: "DO25", "WILL0", ...
        final Set<String> answered = new HashSet<String>();   // requests answered (either way), "TTYPE"
        final ByteArrayOutputStream record = new ByteArrayOutputStream();

        String screen = "MENU";                                // MENU, ACCT, BUY
        String lastName = "";
        List<String[]> matches = new ArrayList<String[]>();
        int page;
        String user = "", company = "", shares = "";

        Session(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                log("connection from " + socket.getRemoteSocketAddress());
                send(IAC, DO, OPT_TTYPE);
                readLoop(in);
            } catch (IOException e) {
                if (!(e instanceof SocketException)) log("session error: " + e);
            } finally {
                clients.remove(socket);
                closeQuietly(socket);
                log("connection closed (" + terminalType + ")");
            }
        }

        void readLoop(InputStream in) throws IOException {
            ByteArrayOutputStream sub = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) >= 0) {
                if (b != IAC) {
                    record.write(b);
                    continue;
                }
                int cmd = in.read();
                if (cmd < 0) break;
                if (cmd == IAC) {
                    record.write(IAC);                       // doubled 0xFF in data
                } else if (cmd == EOR) {
                    byte[] r = record.toByteArray();
                    record.reset();
                    if (r.length > 0) inbound(r);
                } else if (cmd == WILL || cmd == WONT || cmd == DO || cmd == DONT) {
                    int opt = in.read();
                    if (opt < 0) break;
                    option(cmd, opt);
                } else if (cmd == SB) {
                    sub.reset();
                    while (true) {                           // read up to IAC SE, undoubling IAC IAC
                        int c = in.read();
                        if (c < 0) return;
                        if (c == IAC) {
                            c = in.read();
                            if (c == SE || c < 0) break;
                        }
                        sub.write(c);
                    }
                    subnegotiation(sub.toByteArray());
                }                                            // other commands (NOP, GA, ...) are ignored
            }
        }

        /** Replies to WILL/WONT/DO/DONT: BINARY and EOR are agreed, everything else (TN3270E too) refused. */
        void option(int cmd, int opt) throws IOException {
            if (opt == OPT_TTYPE) {
                if (cmd == WILL && answered.add("TTYPE")) send(IAC, SB, OPT_TTYPE, 1, IAC, SE);   // SEND
                else if (cmd == WONT && answered.add("TTYPE")) startPhase2();
                else if (cmd == DO) send(IAC, WONT, opt);
                return;
            }
            // Because only these two options are agreed, a client that asks for TN3270E falls back
            // to plain 3270 records framed by IAC EOR. A TN3270E server would accept that option
            // and put a header in front of each record.
            boolean supported = opt == OPT_BINARY || opt == OPT_EOR;
            String key = (cmd == WILL || cmd == WONT ? "DO" : "WILL") + opt;   // the request this answers
            if (cmd == WILL || cmd == DO) {
                if (!supported) {
                    send(IAC, cmd == WILL ? DONT : WONT, opt);
                } else if (sent.add(key)) {                  // unsolicited: agree once
                    send(IAC, cmd == WILL ? DO : WILL, opt);
                }
            }
            if (supported) answered.add(key);                 // WONT/DONT need no reply
            maybeShowFirstScreen();
        }

        void subnegotiation(byte[] data) throws IOException {
            if (data.length > 0 && (data[0] & 0xFF) == OPT_TTYPE && data.length > 1 && data[1] == 0) {  // IS
                // The terminal type is kept only for logging. Every screen is sent with
                // Erase/Write at 24x80, so a larger model never gets its alternate screen size, as
                // it could from a real host.
                terminalType = new String(data, 2, data.length - 2, StandardCharsets.US_ASCII);
                log("terminal type " + terminalType + " (screens are always 24x80)");
                answered.add("TTYPE");
                startPhase2();
            }
        }

        void startPhase2() throws IOException {
            if (phase2Sent) return;
            phase2Sent = true;
            int[][] requests = {{DO, OPT_EOR}, {WILL, OPT_EOR}, {DO, OPT_BINARY}, {WILL, OPT_BINARY}};
            for (int[] r : requests) {
                if (sent.add((r[0] == DO ? "DO" : "WILL") + r[1])) send(IAC, r[0], r[1]);
            }
            maybeShowFirstScreen();
        }

        void maybeShowFirstScreen() throws IOException {
            if (phase2Sent && !screenShown && answered.containsAll(sent)) {
                screenShown = true;
                showMenu("");
            }
        }

        void send(int... bytes) throws IOException {
            byte[] b = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) b[i] = (byte) bytes[i];
            synchronized (this) {
                out.write(b);
                out.flush();
            }
        }

        /** Sends a 3270 record: IAC doubled, terminated by IAC EOR. */
        void sendRecord(byte[] data) throws IOException {
            ByteArrayOutputStream o = new ByteArrayOutputStream(data.length + 8);
            for (byte x : data) {
                o.write(x);
                if ((x & 0xFF) == IAC) o.write(IAC);
            }
            o.write(IAC);
            o.write(EOR);
            synchronized (this) {
                out.write(o.toByteArray());
                out.flush();
            }
        }

        // ---------------------------------------------------------------- inbound

        void inbound(byte[] r) throws IOException {
            int aid = r[0] & 0xFF;
            Map<Integer, String> fields = new HashMap<Integer, String>();
            if (r.length >= 3) {
                int i = 3;
                if (i < r.length && (r[i] & 0xFF) != ORDER_SBA) {    // unformatted screen: plain text
                    fields.put(-1, text(r, i, r.length));
                }
                while (i < r.length) {
                    if ((r[i] & 0xFF) != ORDER_SBA || i + 2 >= r.length) { i++; continue; }
                    int addr = decodeAddress(r[i + 1] & 0xFF, r[i + 2] & 0xFF);
                    int j = i + 3;
                    while (j < r.length && (r[j] & 0xFF) != ORDER_SBA) j++;
                    fields.put(addr, text(r, i + 3, j));
                    i = j;
                }
            }
            log("AID " + aidName(aid) + " on " + screen + " fields " + fields);
            if (aid == AID_CLEAR) {
                showMenu("");
            } else if (screen.equals("MENU")) {
                menu(aid, fields);
            } else if (screen.equals("ACCT")) {
                acct(aid, fields);
            } else {
                buy(aid, fields);
            }
        }

        String text(byte[] r, int from, int to) {
            return new String(r, from, to - from, EBCDIC).replace('\0', ' ').trim();
        }

        int decodeAddress(int b1, int b2) {
            if ((b1 & 0xC0) == 0) return ((b1 & 0x3F) << 8) | b2;       // 14-bit
            return ((b1 & 0x3F) << 6) | (b2 & 0x3F);                     // 12-bit
        }

        String field(Map<Integer, String> fields, int row, int col) {
            return fields.get(address(row, col));
        }

        // ---------------------------------------------------------------- transactions

        void menu(int aid, Map<Integer, String> fields) throws IOException {
            if (aid != AID_ENTER) {
                showMenu("");
                return;
            }
            String in = field(fields, TXN_ROW, TXN_COL);
            if (in == null) in = fields.containsKey(-1) ? fields.get(-1) : "";
            String[] words = in.trim().toUpperCase(Locale.ROOT).split("\\s+");
            String txn = words[0];
            if (txn.isEmpty()) {
                showMenu("");
            } else if (txn.equals("ACCT")) {
                lastName = "";
                matches = new ArrayList<String[]>();
                showAcct("Type a holder name (up to 12 characters) and press Enter.");
            } else if (txn.equals("BUY")) {
                user = company = shares = "";
                showBuy("", "Type user ID, company and number of shares, then press Enter.");
            } else if ((txn.equals("CSSF") || txn.equals("CESF")) && words.length > 1 && words[1].equals("LOGOFF")) {
                log("logoff");
                socket.close();
            } else {
                showMenu("Unknown transaction " + txn);
            }
        }

        void acct(int aid, Map<Integer, String> fields) throws IOException {
            if (aid == AID_ENTER) {
                String name = field(fields, NAME_ROW, NAME_COL);
                if (name == null) name = lastName;
                lastName = name;
                matches = new ArrayList<String[]>();
                page = 0;
                if (name.isEmpty()) {
                    showAcct("Type a holder name (up to 12 characters) and press Enter.");
                    return;
                }
                String key = name.toUpperCase(Locale.ROOT);
                for (String[] a : accounts) {
                    if (a[1].toUpperCase(Locale.ROOT).contains(key)) matches.add(a);
                }
                showAcct(matches.isEmpty() ? "No accounts match " + name : null);
            } else if (aid == AID_PA2 && (page + 1) * PAGE < matches.size()) {
                page++;
                showAcct(null);
            } else if (aid == AID_PF[2]) {                         // PF3 = exit
                showMenu("");
            } else {
                showAcct(matches.isEmpty() ? "Type a holder name and press Enter." : "End of list.");
            }
        }

        void buy(int aid, Map<Integer, String> fields) throws IOException {
            if (aid == AID_PF[2]) {
                showMenu("");
                return;
            }
            if (aid != AID_ENTER) {
                showBuy("", "Press Enter to buy, PF3 or CLEAR to exit.");
                return;
            }
            String v;
            if ((v = field(fields, USER_ROW, BUY_COL)) != null) user = v;
            if ((v = field(fields, COMP_ROW, BUY_COL)) != null) company = v;
            if ((v = field(fields, SHARES_ROW, BUY_COL)) != null) shares = v;
            BigDecimal price = prices.get(company.toLowerCase(Locale.ROOT));
            if (user.isEmpty()) {
                showBuy("", "Type a user ID.");
            } else if (price == null) {
                showBuy("", "Unknown company " + company);
            } else if (!shares.matches("\\d+") || Integer.parseInt(shares) == 0) {
                showBuy("", "Type a number of shares.");
            } else {
                BigDecimal cost = price.multiply(new BigDecimal(shares)).setScale(2, RoundingMode.HALF_UP);
                showBuy(cost.toPlainString(), "Bought " + shares + " shares of " + company + " for " + user + ".");
            }
        }

        // ---------------------------------------------------------------- screens

        /** Blank screen: one unprotected field (attribute at row 1 column 1) for the transaction code. */
        void showMenu(String message) throws IOException {
            screen = "MENU";
            ScreenBuilder s = new ScreenBuilder()
                    .input(TXN_ROW, TXN_COL - 1, 0, "")
                    .label(2, 1, "");
            if (!message.isEmpty()) s.field(MSG_ROW, 1, FA_PROTECTED | FA_INTENSIFIED, message);
            sendRecord(s.cursor(TXN_ROW, TXN_COL).bytes());
        }

        void showAcct(String message) throws IOException {
            screen = "ACCT";
            ScreenBuilder s = new ScreenBuilder()
                    .field(1, 1, FA_PROTECTED | FA_INTENSIFIED, "ACCT   Account inquiry")
                    .label(NAME_ROW, 1, "Holder name:")
                    .input(NAME_ROW, NAME_COL - 1, FA_INTENSIFIED, lastName)
                    .label(NAME_ROW, NAME_COL + NAME_LEN, "(part of the name, up to 12 characters)");
            int pages = (matches.size() + PAGE - 1) / PAGE;
            if (!matches.isEmpty()) {
                s.label(15, 1, matches.size() + " accounts match " + lastName + "   page " + (page + 1) + " of " + pages);
                s.field(16, 1, FA_PROTECTED | FA_INTENSIFIED, "Acct  Holder                Balance");
            }
            for (int i = 0; i < PAGE; i++) {                       // always one field per list row (empty when unused)
                int k = page * PAGE + i;
                String line = k < matches.size()
                        ? String.format("%-5s %-20s %10s", matches.get(k)[0], matches.get(k)[1], matches.get(k)[2]) : "";
                s.label(LIST_ROW + i, 1, line);
            }
            s.field(MSG_ROW, 1, FA_PROTECTED | FA_INTENSIFIED, message == null ? "" : message);
            boolean more = (page + 1) * PAGE < matches.size();
            s.label(MORE_ROW, MORE_COL - 1, more ? "PA2=Next page  PF3/CLEAR=Exit" : "PF3/CLEAR=Exit");
            sendRecord(s.cursor(NAME_ROW, NAME_COL).bytes());
        }

        void showBuy(String cost, String message) throws IOException {
            screen = "BUY";
            ScreenBuilder s = new ScreenBuilder()
                    .field(1, 1, FA_PROTECTED | FA_INTENSIFIED, "BUY    Buy shares")
                    .label(USER_ROW, 1, "User ID . . . . .")
                    .input(USER_ROW, BUY_COL - 1, 0, user).label(USER_ROW, BUY_COL + USER_LEN, "")
                    .label(COMP_ROW, 1, "Company . . . . .")
                    .input(COMP_ROW, BUY_COL - 1, 0, company).label(COMP_ROW, BUY_COL + COMP_LEN, "")
                    .label(SHARES_ROW, 1, "Number of shares")
                    .input(SHARES_ROW, BUY_COL - 1, FA_NUMERIC, shares).label(SHARES_ROW, BUY_COL + SHARES_LEN, "")
                    .label(COST_ROW, 1, cost.isEmpty() ? "" : "Cost: " + cost)
                    .field(MSG_ROW, 1, FA_PROTECTED | FA_INTENSIFIED, message);
            sendRecord(s.cursor(USER_ROW, BUY_COL).bytes());
        }
    }

    static String aidName(int aid) {
        switch (aid) {
            case AID_ENTER: return "ENTER";
            case AID_CLEAR: return "CLEAR";
            case AID_PA1: return "PA1";
            case AID_PA2: return "PA2";
            case AID_PA3: return "PA3";
            default:
                for (int i = 0; i < AID_PF.length; i++) if (AID_PF[i] == aid) return "PF" + (i + 1);
                return String.format("0x%02X", aid);
        }
    }
}
