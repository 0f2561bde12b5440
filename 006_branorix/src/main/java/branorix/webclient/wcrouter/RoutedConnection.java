package branorix.webclient.wcrouter;

import branorix.webclient.util.LabelProvider;

/**
 * One routed connection as shown in the router window: the client endpoint,
 * the host endpoint and the threads copying the data between them.  It
 * reports the data it carries to its router, and provides the labels of its
 * row in the details view.
 */
class RoutedConnection implements LabelProvider {

    /** Columns of a row in the details view. */
    public static final int COLUMN_CLIENT_HOST = 0;
    public static final int COLUMN_CLIENT_PORT = 1;
    public static final int COLUMN_STARTED = 2;
    public static final int COLUMN_CLIENT_BYTES = 3;
    public static final int COLUMN_HOST_BYTES = 4;
    public static final int COLUMN_STATUS = 5;
    public static final int COLUMN_TRACE = 6;
    /**
     * COLUMN_COUNT is one more than the last column index; rows are iterated from 0 to
     * COLUMN_COUNT - 1.
     */
    public static final int COLUMN_COUNT = 7;

    private RouteEndpoint client;
    private RouteEndpoint server;
    private boolean tracing;
    private RouterServer router;
    /**
     * Empty until setTimestamp; getLabel shows a value shorter than 14 characters as it is.
     */
    private String timestamp = "";
    private int runningThreads = 0;
    /**
     * Separates a new connection, with no thread yet and counted active, from a finished one.
     */
    private boolean started = false;

    /**
     * Initializes.
     * @param   client  Endpoint of the data sent by the client.
     * @param   server  Endpoint of the data sent by the host.
     * @param   tracing True if the data of the connection is traced.
     */
    public RoutedConnection(RouteEndpoint client, RouteEndpoint server, boolean tracing) {
        this.client = client;
        this.server = server;
        this.tracing = tracing;
    }

    /**
     * Sets the router that the connection reports to.
     */
    public void setRouter(RouterServer router) {
        this.router = router;
    }

    /**
     * Sets the time the connection was made, as yyyyMMddHHmmss.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Notes that one of the connection's threads has started copying data.
     */
    public synchronized void bindThread(RelayThread thread) {
        // Called once per copying thread; two threads bring the count to 2.
        started = true;
        runningThreads++;
    }

    /**
     * Notes that one of the connection's threads has finished.  Once none
     * runs the connection is over and the router is told.
     */
    public void threadEnded(RelayThread thread) {

        // Decrement and test under one lock, so only the last thread to end goes on to the router:
        // 2 to 1 returns, 1 to 0 proceeds.
        synchronized (this) {
            runningThreads--;
            if (runningThreads > 0) {
                return;
            }
        }

        // Read once into a local so a reset() between the check and the call cannot leave it null.
        RouterServer owner = router;
        if (owner != null) {
            owner.removeSession(this);
        }
    }

    /**
     * Indicates if the connection is still open.
     */
    public synchronized boolean isActive() {
        // True before any thread starts, so cleanup never drops a connection whose threads have
        // not begun.
        return !started || runningThreads > 0;
    }

    /**
     * Reports data copied in the given direction: 1 from the client,
     * 2 from the host.
     */
    public void addBytes(int count, int direction) {

        RouterServer owner = router;
        if (owner != null) {
            // The data is logged per direction, and the count is added to the window's total.
            owner.logData(this, direction);
            owner.addTotalBytes(count); // adds the count to the window's total
        }
    }

    /**
     * Closes the connection.
     */
    public void stop() {
        client.stopThread();
        server.stopThread();
    }

    /**
     * Stops reporting to the router; the connection itself carries on.
     */
    public void reset() {
        // From now on threadEnded and addBytes no longer reach the router.
        router = null;
    }

    /**
     * Indicates if the data of the connection is traced.
     */
    public boolean isTracing() {
        return tracing;
    }

    /**
     * Turns the tracing of the connection's data on or off.
     */
    public void setTracing(boolean state) {
        tracing = state;
        // Both directions follow the same setting.
        client.setTracing(state);
        server.setTracing(state);
    }

    /**
     * Returns the label of a column of the connection's row.
     */
    public String getLabel(int column) {

        switch (column) {
            case COLUMN_CLIENT_HOST:
                return client.getHost();
            case COLUMN_CLIENT_PORT:
                return String.valueOf(client.getPort());
            case COLUMN_STARTED:
                // Shorter values, "" included, are shown unchanged.
                if (timestamp.length() < 14) {
                    return timestamp;
                }
                // yyyyMMddHHmmss becomes yyyy-MM-dd HH:mm:ss; characters past the fourteenth are
                // dropped.
                return timestamp.substring(0, 4) + "-" + timestamp.substring(4, 6) + "-" + timestamp.substring(6, 8)
                       + " " + timestamp.substring(8, 10) + ":" + timestamp.substring(10, 12) + ":" + timestamp.substring(12, 14);
            case COLUMN_CLIENT_BYTES:
                return String.valueOf(client.getByteCount());
            case COLUMN_HOST_BYTES:
                return String.valueOf(server.getByteCount());
            case COLUMN_STATUS:
                return isActive() ? "Active" : "Closed";
            case COLUMN_TRACE:
                return tracing ? "On" : "Off";
            default:
                // An unknown column gets an empty label.
                return "";
        }
    }
}
