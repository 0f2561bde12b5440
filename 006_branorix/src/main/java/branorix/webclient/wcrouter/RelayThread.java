package branorix.webclient.wcrouter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import branorix.util.HexDumpWriter;

/**
 * Copies the data of one direction of a routed connection: everything read
 * from one socket is written to the other until either side closes.  Both
 * sockets are then closed, which also ends the thread copying the other
 * direction.  When tracing is enabled the data is written to a hex dump file
 * named after the connection.
 */
class RelayThread extends Thread {

    /**
     * Each read is written, flushed, traced and counted as one chunk of at most this many bytes.
     */
    private static final int BUFFER_SIZE = 4096;

    private Socket from; // Socket the data is read from.
    private Socket to; // Socket the data is written to.
    private RouteEndpoint endpoint; // For GUI.
    private String connectionName;
    private boolean tracing;
    private HexDumpWriter trace;

    /**
     * Initializes.  The thread is not started.
     * @param   group   Group of all routing threads.
     * @param   from    Socket to read from.
     * @param   to  Socket to write to.
     */
    public RelayThread(ThreadGroup group, Socket from, Socket to) {
        // Named "Router" until setConnectionName renames it.
        super(group, "Router");
        this.from = from;
        this.to = to;
    }

    /**
     * Sets the name of the connection, which is also the name of its trace file.
     */
    public void setConnectionName(String name) {
        connectionName = name;
        setName(name);
    }

    /**
     * Returns the endpoint that counts the data copied by this thread.
     */
    public RouteEndpoint getEndpoint() {
        return endpoint;
    }

    /**
     * Sets the endpoint that counts the data copied by this thread.
     */
    public void setEndpoint(RouteEndpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Turns the tracing of the data on or off.
     */
    public synchronized void setTracing(boolean state) {
        tracing = state;
    }

    /**
     * Stops the copying by closing both sockets.
     */
    public void stopRelay() {
        // Closing both ends the blocked read here and in the thread copying the other direction;
        // closing an already closed socket has no effect, so this can run more than once.
        close(from);
        close(to);
    }

    /**
     * Copies the data until either side closes.
     */
    public void run() {

        byte[] buffer = new byte[BUFFER_SIZE];

        if (endpoint != null) {
            // Registers before the first read, so the session counts this thread as running before
            // any thread can end.
            endpoint.bindThread(this);
        }

        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int count;

            // read returns -1 at end of stream, which ends the copy; with a non-empty buffer it
            // blocks until at least one byte arrives.
            while ((count = in.read(buffer)) >= 0) {
                out.write(buffer, 0, count);
                // Flushing each chunk passes it on before the next blocking read.
                out.flush();
                // A chunk whose write fails is neither traced nor counted.
                traceData(buffer, count);
                if (endpoint != null) {
                    endpoint.addBytes(count);
                }
            }
        }
        catch (IOException e) {
        }
        finally {
            // Sockets first, then the trace file; the session hears of the end last, once
            // everything is closed.
            stopRelay();
            closeTrace();
            if (endpoint != null) {
                endpoint.getSession().threadEnded(this);
            }
        }
    }

    /**
     * Writes the data to the trace file if tracing is enabled.
     */
    private synchronized void traceData(byte[] data, int count) {

        // Read under the same lock as setTracing, so a change takes effect at the next chunk.
        if (!tracing) {
            return;
        }

        if (trace == null) {
            // Falls back to the thread's name, "Router" when setConnectionName was never called.
            String fileName = connectionName != null ? connectionName : getName();
            try {
                // Opened in append mode, so a connection name used again adds to the same file.
                trace = new HexDumpWriter(new FileOutputStream(fileName, true));
            }
            catch (IOException e) {
                System.err.println("Cannot write trace " + fileName + ": " + e);
                // Turns tracing off for this thread only; a later setTracing(true) tries to open
                // the file again.
                tracing = false;
                return;
            }
            // The header is written once per opening of the file.
            trace.println("Data from " + from.getInetAddress().getHostAddress() + " port " + from.getPort()
                          + " to " + to.getInetAddress().getHostAddress() + " port " + to.getPort());
        }

        trace.println();
        trace.println(count + " bytes");
        trace.dump(data, 0, count);
        trace.flush();
    }

    /**
     * Closes the trace file, if one is open.
     */
    private synchronized void closeTrace() {
        if (trace != null) {
            trace.close();
            // Cleared so a second call does not close the file twice.
            trace = null;
        }
    }

    /**
     * Close failures are ignored; closing is best effort.
     */
    private static void close(Socket socket) {
        try {
            socket.close();
        }
        catch (IOException e) {
        }
    }
}
