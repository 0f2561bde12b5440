package branorix.webclient.wcrouter;

/**
 * One direction of a routed connection. Both endpoints hold the client's host and port for
 * display, plus a byte count and the relay thread.
 */
class RouteEndpoint {

    private String host; // For GUI.
    private int port; // For GUI.
    private long byteCount = 0; // Count of bytes sent/received.
    private boolean isInbound;
    private RoutedConnection session; // For GUI.
    private RelayThread thread;

    /**
     * Initializes.
     */
    public RouteEndpoint(String host, int port, boolean isInbound) {
        this.host = host;
        this.port = port;
        this.isInbound = isInbound;
        // The thread stays null until setThread. stopThread and setTracing require it to be set.
        this.thread = null;
    }

    /**
     * Adds to the byte count for the counter.
     */
    public void addBytes(int count) {
        byteCount += count;
        // Direction code 1 is inbound and 2 is outbound. setSession must have been called before
        // the first bytes arrive.
        session.addBytes(count, isInbound ? 1 : 2);
    }

    /**
     * Sets the session that this endpoint is a part of.
     */
    public void setSession(RoutedConnection session) {
        this.session = session;
    }

    /**
     * Returns the session that this endpoint is a part of.
     */
    public RoutedConnection getSession() {
        return session;
    }

    /**
     * Returns the count of bytes either received or sent from this endpoint.
     */
    public long getByteCount() {
        return byteCount;
    }

    /**
     * Returns the host for this endpoint.
     */
    public String getHost() {
        return host;
    }

    /**
     * Returns the port for this endpoint.
     */
    public int getPort() {
        return port;
    }

    /**
     * Returns the thread for this endpoint.
     */
    public RelayThread getThread() {
        return thread;
    }

    /**
     * Sets the thread for this endpoint.
     */
    public void setThread(RelayThread thread) {
        this.thread = thread;
    }

    /**
     * Binds the connection's thread to the session.
     */
    public void bindThread(RelayThread thread) {
        // Delegates to the session. The thread passed here is not stored on this endpoint.
        session.bindThread(thread);
    }

    /**
     * Stops the thread.
     */
    public void stopThread() {
        thread.stopRelay();
    }

    /**
     * Enable tracing for the thread.
     */
    public void setTracing(boolean tracing) {
        thread.setTracing(tracing);
    }
}
