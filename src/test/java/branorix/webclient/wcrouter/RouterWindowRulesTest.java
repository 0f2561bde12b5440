/*
 * Checks three router-window rules by driving the window's helpers directly. The first test lets
 * the details panel's updater prune a counting item list on a one-second interval, then suspends
 * the updater and prunes by hand. The second runs four threads that add bytes to the endpoints of
 * two connections at once, and expects the list's total and each column label to be exact, even
 * after an item is removed. The third turns tracing on between two client connections through a
 * live router and an echo server, and expects trace files only for the later connection. Each test
 * sets only the fields it needs, and tearDown releases whichever are set.
 */
package branorix.webclient.wcrouter;

import static branorix.webclient.wcrouter.RouterTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Font;
import java.io.File;
import java.net.Socket;

import org.junit.After;
import org.junit.Test;

/**
 * The rules behind the router window that hold without a display: the
 * window's own frame cannot be built headless, so these drive the parts it
 * delegates to (details view, connection items, item list, router).
 */
public class RouterWindowRulesTest {

    private DetailsPanel details;
    private EchoServer echo;
    private RouterServer router;
    /**
     * Starts as an empty array, so tearDown passes an array to delete even in tests that never
     * look for trace files.
     */
    private File[] traces = new File[0];

    @After
    public void tearDown() throws Exception {
        // Each test sets only some of these fields, so each one is null-checked. The panel is shut
        // first so that its updater stops before the router and the echo server go away.
        if (details != null) details.shutdown();
        if (router != null) router.closeAll();
        if (echo != null) echo.close();
        delete(traces);
    }

    /**
     * The endpoints are not linked back to the item, unlike connectionWithEndpoints. The endpoint
     * built with true is the client side.
     */
    private static RoutedConnection connection(String host, int port) {
        RoutedConnection item = new RoutedConnection(new RouteEndpoint(host, port, true), new RouteEndpoint(host, port, false), false);
        return item;
    }

    private static RoutedConnection connectionWithEndpoints(RouteEndpoint client, RouteEndpoint server) {
        RoutedConnection item = new RoutedConnection(client, server, false);
        // Linking both endpoints back to the item lets bytes added to an endpoint reach that
        // item's columns and, through setRouter, the router's total.
        client.setSession(item);
        server.setSession(item);
        return item;
    }

    @Test(timeout = 20000)
    public void closedConnectionsAreRemovedAtTheCleanupInterval() throws Exception {
        RoutedConnection open = connection("clienta", 1001);
        // Both items are bound the same way, so the only difference between them is that closed is
        // later passed to threadEnded.
        open.bindThread(null);
        RoutedConnection closed = connection("clientb", 1002);
        closed.bindThread(null);
        CountingVector items = new CountingVector();
        items.addElement(open);
        items.addElement(closed);

        details = new DetailsPanel(null, "127.0.0.1", 3270, 3270, new Font("Dialog", Font.PLAIN, 12));
        details.setItems(items);
        // A one-second interval makes the 2.5 s sleep span at least two updater ticks. The size
        // check right after threadEnded shows that removal waits for the updater.
        details.getUpdater().setIntervalSeconds(1);
        closed.threadEnded(null);
        assertEquals(2, items.size());

        Thread.sleep(2500);
        assertEquals(1, items.size());
        assertSame(open, items.elementAt(0));

        // with automatic cleanup disabled a closed connection stays
        details.getUpdater().setSuspended(true);
        // Setting the interval again while suspended must not resume pruning: the test expects the
        // item ended just after this to stay.
        details.getUpdater().setIntervalSeconds(1);
        open.threadEnded(null);
        Thread.sleep(2500);
        assertEquals(1, items.size());

        // An explicit cleanup prunes even while the updater is suspended. It removes the only item
        // left, since open was ended above, so the size goes from 1 to 0.
        details.cleanup();
        assertEquals(0, items.size());
    }

    @Test(timeout = 20000)
    public void theItemListTotalCountsEveryByteOfEveryConnection() throws Exception {
        final CountingVector items = new CountingVector();
        // The router is never started: it only receives addTotalBytes calls, and logData is
        // overridden to do nothing, so only the byte accounting runs.
        router = new RouterServer("127.0.0.1", 1, 1, false, false) {
            public void addTotalBytes(int count) {
                items.addCount(count); // what the window does with it
            }
            public void logData(RoutedConnection session, int direction) {
            }
        };
        final RouteEndpoint[] endpoints = new RouteEndpoint[4];
        for (int c = 0; c < 2; c++) {
            // For connection c, endpoints[2c] is the client side and endpoints[2c+1] is the host
            // side. Both use the port 2000+c.
            endpoints[2 * c] = new RouteEndpoint("client" + c, 2000 + c, true);
            endpoints[2 * c + 1] = new RouteEndpoint("client" + c, 2000 + c, false);
            RoutedConnection item = connectionWithEndpoints(endpoints[2 * c], endpoints[2 * c + 1]);
            item.setRouter(router);
            items.addElement(item);
        }

        // one thread per direction of each connection, as the relay runs them
        Thread[] relays = new Thread[4];
        for (int i = 0; i < 4; i++) {
            final RouteEndpoint endpoint = endpoints[i];
            // A distinct count per endpoint shows any misrouted add in the labels: the endpoints
            // add 5000, 10000, 15000 and 20000 bytes.
            final int chunk = i + 1;
            relays[i] = new Thread() {
                public void run() {
                    for (int k = 0; k < 5000; k++) endpoint.addBytes(chunk);
                }
            };
        }
        // All four threads start before any join, so their addBytes calls overlap. The total
        // reaches 5000 × 10 = 50000 only if no update is lost.
        for (Thread t : relays) t.start();
        for (Thread t : relays) t.join();

        assertEquals(5000L * (1 + 2 + 3 + 4), items.getTotalCount());
        RoutedConnection first = (RoutedConnection) items.elementAt(0);
        RoutedConnection second = (RoutedConnection) items.elementAt(1);
        // The client-bytes column reflects the client-side endpoint, and the host-bytes column the
        // other one.
        assertEquals("5000", first.getLabel(RoutedConnection.COLUMN_CLIENT_BYTES));
        assertEquals("10000", first.getLabel(RoutedConnection.COLUMN_HOST_BYTES));
        assertEquals("15000", second.getLabel(RoutedConnection.COLUMN_CLIENT_BYTES));
        assertEquals("20000", second.getLabel(RoutedConnection.COLUMN_HOST_BYTES));

        // the total keeps the bytes of connections cleaned up from the list
        items.removeElementAt(0);
        // Still 50000 after the removal: the list keeps the total itself rather than summing its
        // remaining elements.
        assertEquals(5000L * (1 + 2 + 3 + 4), items.getTotalCount());
    }

    @Test(timeout = 20000)
    public void traceNewItemsTracesOnlyConnectionsMadeAfterItIsSet() throws Exception {
        echo = new EchoServer();
        int localPort = freePort();
        router = startRouter(echo.getPort(), localPort, false);

        Socket before = connect(localPort);
        before.getOutputStream().write('a');
        // The round trip shows the router has accepted and relays this connection before tracing
        // is switched on.
        assertEquals('a', before.getInputStream().read());

        router.setTracing(true); // Settings > Trace New Items

        Socket after = connect(localPort);
        after.getOutputStream().write('b');
        assertEquals('b', after.getInputStream().read());
        // The earlier connection keeps carrying data after tracing is on, so the test checks that
        // a live connection does not start tracing partway through.
        before.getOutputStream().write('c');
        assertEquals('c', before.getInputStream().read());
        before.close();
        after.close();

        long end = System.currentTimeMillis() + 5000;
        while ((traces = traceFiles(after.getLocalPort())).length < 2 && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(2, traces.length);
        File[] untraced = traceFiles(before.getLocalPort());
        // The files are deleted before the assertion so none are left behind when it fails.
        delete(untraced);
        assertEquals(0, untraced.length);
    }
}
