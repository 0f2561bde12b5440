/*
 * Checks the TCP relay in wcrouter end to end over loopback sockets. One test runs KixRouter as a
 * separate Java process between a terminal and a TN3270 host and compares its records with a
 * direct session. The others start a RouterServer in the test JVM in front of an echo server to
 * check tracing, independent clients and an unreachable remote port. tearDown releases whatever a
 * test started, including any trace files it found.
 */
package branorix.webclient.wcrouter;

import static branorix.webclient.wcrouter.RouterTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.JavaProcess;
import branorix.stub.Tn3270Host;

public class RouterServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Tn3270Host host;
    private EchoServer echo;
    private RouterServer router;
    /**
     * Kept in a field so tearDown deletes the trace files even when an assertion fails first.
     */
    private File[] traces = new File[0];
    /**
     * The KixRouter process, destroyed in tearDown because it runs outside the test JVM.
     */
    private Process kixrouter;

    @After
    public void tearDown() throws Exception {
        if (router != null) router.closeAll();
        if (kixrouter != null) kixrouter.destroy();
        if (host != null) host.stop();
        if (echo != null) echo.close();
        delete(traces);
    }

    @Test(timeout = 20000)
    public void accountSearchThroughKixRouterGivesWhatTheHostGivesDirectly() throws Exception {
        // Port 0 lets the host pick a free port, read back through getPort for both the router and
        // the direct session.
        host = new Tn3270Host(0);
        host.start();
        int localPort = freePort();
        kixrouter = JavaProcess.start(folder.newFile("kixrouter.txt"), "branorix.webclient.wcrouter.KixRouter",
                "-h", "127.0.0.1", "-p", String.valueOf(host.getPort()), "-l", String.valueOf(localPort));

        // connect retries while the separate process is still starting and not yet listening.
        Terminal routed = new Terminal(connect(localPort));
        List<byte[]> throughRouter = routed.searchAccounts("SMITH");
        routed.close();

        Terminal direct = new Terminal(connect(host.getPort()));
        List<byte[]> fromHost = direct.searchAccounts("SMITH");
        direct.close();

        // Every record through the router must match the direct session byte for byte; record 2 is
        // the screen answering the name search.
        assertEquals(fromHost.size(), throughRouter.size());
        for (int i = 0; i < fromHost.size(); i++) {
            assertArrayEquals("record " + i, fromHost.get(i), throughRouter.get(i));
        }
        String list = new String(throughRouter.get(2), EBCDIC);
        assertTrue(list, list.contains("10001 JOHN SMITH"));
        assertTrue(list, list.contains("10002 MARY SMITH"));
    }

    @Test(timeout = 20000)
    public void tracingWritesTheBytesOfEachDirection() throws Exception {
        echo = new EchoServer();
        int localPort = freePort();
        router = startRouter(echo.getPort(), localPort, true);

        // The client's local port is the part of the trace file names that identifies this
        // connection.
        Socket client = connect(localPort);
        int clientPort = client.getLocalPort();
        client.getOutputStream().write("TRACE ME".getBytes("US-ASCII"));
        assertEquals("TRACE ME", new String(readExactly(client.getInputStream(), 8), "US-ASCII"));
        client.close();

        // Trace files are written as the relay runs, so the test polls for up to five seconds
        // until both directions hold the text.
        long end = System.currentTimeMillis() + 5000;
        while (!traced(traces = traceFiles(clientPort)) && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(2, traces.length);
        for (File trace : traces) {
            // The expected hex is the eight ASCII bytes sent, printed in groups of four, which
            // each direction's trace must contain.
            assertTrue(trace + ":\n" + text(trace), text(trace).contains("54524143 45204d45"));
        }
    }

    /** Both directions' traces are written, to their end (a trace is written as the relay goes). */
    private static boolean traced(File[] traces) throws Exception {
        // Each trace must show the text of the relayed data, which holds only once it has been
        // written through.
        return traces.length == 2 && text(traces[0]).contains("[TRACE ME") && text(traces[1]).contains("[TRACE ME");
    }

    private static String text(File trace) throws Exception {
        // ISO-8859-1 turns every byte into one character, so any trace content can be searched as
        // text.
        return new String(Files.readAllBytes(trace.toPath()), "ISO-8859-1");
    }

    @Test(timeout = 20000)
    public void twoClientsAreRelayedIndependently() throws Exception {
        echo = new EchoServer();
        int localPort = freePort();
        router = startRouter(echo.getPort(), localPort, false);

        Socket a = connect(localPort);
        Socket b = connect(localPort);
        OutputStream outA = a.getOutputStream(), outB = b.getOutputStream();
        InputStream inA = a.getInputStream(), inB = b.getInputStream();

        // A's two writes straddle B's; A must get back only its own sixteen bytes in order, and B
        // only its eight.
        outA.write("first-A ".getBytes("US-ASCII"));
        outB.write("first-B ".getBytes("US-ASCII"));
        outA.write("second-A".getBytes("US-ASCII"));
        assertEquals("first-A second-A", new String(readExactly(inA, 16), "US-ASCII"));
        assertEquals("first-B ", new String(readExactly(inB, 8), "US-ASCII"));

        // With A closed, B's relay must keep working.
        a.close();
        outB.write("after A".getBytes("US-ASCII"));
        assertEquals("after A", new String(readExactly(inB, 7), "US-ASCII"));
        b.close();
    }

    @Test(timeout = 20000)
    public void aRemotePortWithNothingListeningClosesTheClient() throws Exception {
        int localPort = freePort();
        // A second freePort gives a port nothing listens on, so the router's connection to the
        // remote side fails.
        router = startRouter(freePort(), localPort, false);

        Socket client = connect(localPort);
        // The router must then close the client, whose read returns end of stream instead of
        // waiting for the five-second timeout.
        assertEquals(-1, client.getInputStream().read());
        client.close();
    }
}
