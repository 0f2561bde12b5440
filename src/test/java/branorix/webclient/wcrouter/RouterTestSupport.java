/*
 * Helpers shared by the router tests: free ports, connecting with retry, exact reads, locating
 * trace files, an echo server, and a small TN3270 terminal. The terminal reads records up to IAC
 * EOR while answering telnet negotiation, and sends Enter with one field of text encoded through
 * IBM037. searchAccounts chains these into a fixed three-screen dialogue whose records the tests
 * compare.
 */
package branorix.webclient.wcrouter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/** Sockets, an echo server and a scripted TN3270 terminal for the router tests. */
final class RouterTestSupport {

    static final Charset EBCDIC = Charset.forName("IBM037");
    /**
     * Telnet command bytes compared against the stream in readRecord and written back in its
     * replies.
     */
    static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250, SE = 240, EOR = 239;
    static final int TTYPE = 24;
    /**
     * Sixty-four codes indexed by a 6-bit value; enter writes each half of a 12-bit screen address
     * through this table.
     */
    static final int[] CODE = {
        0x40, 0xC1, 0xC2, 0xC3, 0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0x4A, 0x4B, 0x4C, 0x4D, 0x4E, 0x4F,
        0x50, 0xD1, 0xD2, 0xD3, 0xD4, 0xD5, 0xD6, 0xD7, 0xD8, 0xD9, 0x5A, 0x5B, 0x5C, 0x5D, 0x5E, 0x5F,
        0x60, 0x61, 0xE2, 0xE3, 0xE4, 0xE5, 0xE6, 0xE7, 0xE8, 0xE9, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E, 0x6F,
        0xF0, 0xF1, 0xF2, 0xF3, 0xF4, 0xF5, 0xF6, 0xF7, 0xF8, 0xF9, 0x7A, 0x7B, 0x7C, 0x7D, 0x7E, 0x7F};

    private RouterTestSupport() {}

    static int freePort() throws IOException {
        // Port 0 makes the system choose a free port; the socket is closed again so the caller can
        // bind that number.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /** A console router (no window) waiting on the local port, started. */
    static RouterServer startRouter(int remotePort, int localPort, boolean tracing) {
        // The last argument false starts the router without a window.
        RouterServer router = new RouterServer("127.0.0.1", remotePort, localPort, tracing, false);
        router.start();
        return router;
    }

    /** Connects to the router's local port, retrying while it is not yet listening. */
    static Socket connect(int port) throws Exception {
        // Retries every 50 ms for up to five seconds, then lets the last connection failure
        // propagate.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try {
                Socket s = new Socket("127.0.0.1", port);
                // A read timeout makes a stalled read fail within five seconds rather than hang
                // until the test timeout.
                s.setSoTimeout(5000);
                return s;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(50);
            }
        }
    }

    /**
     * read may return fewer bytes than asked, so it loops until n bytes are in; end of stream
     * before that throws with the count received so far.
     */
    static byte[] readExactly(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) throw new IOException("closed after " + got + " bytes");
            got += r;
        }
        return b;
    }

    /** The trace files the router wrote for the client port, "_1" and "_2" last; deleted by the caller. */
    static File[] traceFiles(int clientPort) {
        File[] all = new File(".").listFiles();
        List<File> found = new ArrayList<File>();
        for (File f : all) {
            // Matches names ending in _<client port>_<14 digits>_1 or _2 in the working directory;
            // the order returned is the order listFiles gives.
            if (f.getName().matches(".*_" + clientPort + "_\\d{14}_[12]")) found.add(f);
        }
        return found.toArray(new File[0]);
    }

    static void delete(File[] files) {
        for (File f : files) f.delete();
    }

    /** Echoes every connection's bytes back to it. */
    static final class EchoServer extends Thread {
        final ServerSocket server;

        EchoServer() throws IOException {
            server = new ServerSocket(0);
            // Daemon threads do not keep the JVM alive after the tests.
            setDaemon(true);
            // The server starts accepting from the constructor, so getPort can be used straight
            // away.
            start();
        }

        int getPort() {
            return server.getLocalPort();
        }

        public void run() {
            while (true) {
                final Socket s;
                try {
                    s = server.accept();
                } catch (IOException e) {
                    return;
                }
                // Each connection gets its own thread so several clients are echoed independently.
                Thread t = new Thread() {
                    public void run() {
                        try {
                            InputStream in = s.getInputStream();
                            OutputStream out = s.getOutputStream();
                            byte[] b = new byte[1024];
                            // Copies until the peer closes its side, then closes the socket; an
                            // IOException just ends this connection's thread.
                            int n;
                            while ((n = in.read(b)) >= 0) out.write(b, 0, n);
                            s.close();
                        } catch (IOException e) {
                        }
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        }

        void close() throws IOException {
            server.close();
        }
    }

    /** A terminal that answers the host's telnet negotiation and exchanges 3270 records. */
    static final class Terminal {
        final Socket socket;
        final InputStream in;
        final OutputStream out;

        Terminal(Socket socket) throws IOException {
            this.socket = socket;
            in = socket.getInputStream();
            out = socket.getOutputStream();
        }

        /** Reads up to the next IAC EOR, answering negotiation on the way; returns the record. */
        byte[] readRecord() throws IOException {
            // The returned record excludes the closing IAC EOR and any negotiation handled on the
            // way.
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            while (true) {
                int b = read();
                if (b != IAC) {
                    record.write(b);
                    continue;
                }
                int cmd = read();
                if (cmd == IAC) {
                    // A doubled IAC is an escaped data byte and goes into the record once.
                    record.write(IAC);
                } else if (cmd == EOR) {
                    return record.toByteArray();
                } else if (cmd == DO) {
                    // Every DO is agreed to with WILL, and every WILL with DO, for whatever option
                    // byte follows.
                    send(IAC, WILL, read());
                } else if (cmd == WILL) {
                    send(IAC, DO, read());
                } else if (cmd == DONT || cmd == WONT) {
                    // DONT and WONT get no answer; only their option byte is consumed. Any other
                    // command after IAC is dropped without reply.
                    read();
                } else if (cmd == SB) {
                    int opt = read();
                    // Thanks to short-circuit evaluation, the second read happens only after an
                    // IAC, so the subnegotiation is skipped through its closing IAC SE.
                    while (!(read() == IAC && read() == SE)) {
                        // skip the request
                    }
                    // Only a terminal-type subnegotiation is answered, with IAC SB, the option, a
                    // 0 byte, the type text and IAC SE.
                    if (opt == TTYPE) {
                        byte[] type = "IBM-3278-2".getBytes("US-ASCII");
                        out.write(new byte[] {(byte) IAC, (byte) SB, (byte) TTYPE, 0});
                        out.write(type);
                        send(IAC, SE);
                    }
                }
            }
        }

        /** Sends Enter with the text typed in the field whose data starts at (row, col). */
        void enter(int row, int col, String text) throws IOException {
            // The zero-based screen address; for (3, 16) it is 2 * 80 + 15 = 175, written as
            // CODE[175 >> 6 = 2] followed by CODE[175 & 0x3F = 47].
            int a = (row - 1) * 80 + (col - 1);
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            r.write(0x7D);
            r.write(CODE[(a >> 6) & 0x3F]);
            r.write(CODE[a & 0x3F]);
            // The address appears twice: once after the first byte, and again after 0x11 just
            // before the field text.
            r.write(0x11);
            r.write(CODE[(a >> 6) & 0x3F]);
            r.write(CODE[a & 0x3F]);
            byte[] t = text.getBytes(EBCDIC);
            r.write(t, 0, t.length);
            // IAC EOR ends the record, matching what readRecord waits for.
            r.write(IAC);
            r.write(EOR);
            out.write(r.toByteArray());
            out.flush();
        }

        /** The first screen, then ACCT, then a search for the name: the records received. */
        List<byte[]> searchAccounts(String name) throws IOException {
            // Three records in order: the first screen, the screen after ACCT is typed at row 1
            // column 2, and the screen after the name is typed at row 3 column 16.
            List<byte[]> records = new ArrayList<byte[]>();
            records.add(readRecord());
            enter(1, 2, "ACCT");
            records.add(readRecord());
            enter(3, 16, name);
            records.add(readRecord());
            return records;
        }

        private int read() throws IOException {
            int b = in.read();
            // End of stream becomes an exception, so readRecord never spins on -1.
            if (b < 0) throw new IOException("host closed");
            return b;
        }

        private void send(int... bytes) throws IOException {
            // Each int is written as its low byte, then the whole reply is flushed at once.
            for (int b : bytes) out.write(b);
            out.flush();
        }

        void close() throws IOException {
            socket.close();
        }
    }
}
