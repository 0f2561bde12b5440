package branorix.webclient.wcrouter;

import java.awt.Font;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

/**
 * This class is responsible for creating a server which accepts incoming
 * connection requests and then routes them to the specified destination host
 * and port.  The server is set up when the object is constructed. The server should be
 * created in a thread of its own by creating a new object of this class and then
 * starting its execution.
 */
public class RouterServer extends Thread {

    private int localPort;
    private int remotePort;
    private String remoteHost;
    private boolean tracing;
    private boolean gui;
    private boolean logging;
    private ThreadGroup threadGroup; // The group of all routing threads.
    private ServerSocket serverSocket; // The server connection to wait on.

    private RouteEndpoint clientEndpoint; // GUI stuff.
    private RouteEndpoint serverEndpoint;
    private RouterFrame window;
    private String timestamp;
    private ItemObserver log;

    /**
     * Sets up a new RouterServer object which will route to the host and port
     * specified. The thread is not started until the start method of the object
     * is invoked.
     * @param   remoteHost  Host to connect to.
     * @param   remotePortNumber    Port to connect to.
     * @param   localPortNumber Port to monitor for incoming connects.
     * @param   tracing If true then logging of all events is enabled.
     * @param   gui If true then a GUI is displayed to the user.
     */
    public RouterServer(String remoteHost, int remotePortNumber, int localPortNumber, boolean tracing, boolean gui) {

        this.localPort = localPortNumber;
        this.remotePort = remotePortNumber;
        this.remoteHost = remoteHost;
        this.tracing = tracing;
        this.gui = gui;
        logging = false;

        // Every relay thread joins this group. closeAll and getConnectionCount enumerate it.
        threadGroup = new ThreadGroup("TelnetRouters");

        serverSocket = null;

        window = null;

        if (gui) {

            // GUI mode logs to the status footer, and console mode logs to ConsoleLog.
            StatusFooter guiLog = new StatusFooter();
            log = guiLog;
            Font font = new Font("Helvetica", Font.PLAIN, 12);
            window = new RouterFrame("Router", remoteHost, remotePortNumber, localPortNumber, this, font, guiLog);
            window.setSize(250, 30);
            window.setVisible(true);
            // pack runs after setSize, so the window ends at its preferred size.
            window.pack();
        }
        else {
            log = new ConsoleLog();
        }
    }

    /**
     * Listens to and handles connections.
     */
    public void run() {

        String message = "";

        try {

            // The port is bound in run(), not the constructor. A bind failure ends up in the
            // Throwable handler and is logged.
            serverSocket = new ServerSocket(localPort); // The mechanism which waits for connections.

            System.out.println("Waiting for connections at port "+localPort);

            while (true) {

                Socket clientserver = null;
                Socket serverserver = null;
                RelayThread clientthread = null;
                RelayThread serverthread = null;

                clientEndpoint = null;
                serverEndpoint = null;

                // Blocks until a client connects. Closing serverSocket in closeAll makes accept
                // throw, which ends the loop.
                clientserver = serverSocket.accept();

                try {

                    System.out.println("Connection request received from host "+clientserver.getInetAddress() + " port " + clientserver.getPort());

                    // A fresh outbound connection is made for each accepted client.
                    serverserver = new Socket(remoteHost, remotePort);

                    // The two threads get the sockets in opposite order, one thread per direction.
                    clientthread = new RelayThread(threadGroup, clientserver, serverserver);
                    serverthread = new RelayThread(threadGroup, serverserver, clientserver);

                    // Names are needed by tracing and by the GUI. When both apply, the second call
                    // stamps a new timestamp.
                    if (tracing == true) {
                        setConnectionNames(clientserver, clientthread, serverthread);
                        clientthread.setTracing(tracing);
                        serverthread.setTracing(tracing);
                    }

                    if (gui) {
                        setConnectionNames(clientserver, clientthread, serverthread);
                        // attachSession reads the timestamp that setConnectionNames just stored,
                        // so the names must be set first.
                        attachSession(clientserver, clientthread, serverthread);
                    }

                    // The threads start only after tracing, endpoints and session are attached.
                    clientthread.start();
                    serverthread.start();

                }
                catch (UnknownHostException uhe) {
                    // UnknownHostException is a subclass of IOException, so it must be caught
                    // first. Rethrowing it stops accepting altogether.
                    throw uhe;
                }
                catch(SocketException se) {
                    System.err.println("Connection failed.");
                    if(clientserver!=null) clientserver.close();
                    if(serverserver!=null) serverserver.close();
                }
                catch(IOException ioe) {
                    System.err.println(ioe);
                    if(clientserver!=null) clientserver.close();
                    if(serverserver!=null) serverserver.close();
                }
            }
        }
        catch(Throwable e) {
            // Any failure, including a bind or accept error, ends the server. The finally block
            // always closes everything and logs.
            message = e.toString();
    }
        finally  {
            // Be sure to shut down all open threads and sockets when finished.
            closeAll();
            log.itemAdded(message+": Not waiting for connections.");
        }
    }

    /**
     * Returns the number of open connections.
     */
    public int getConnectionCount() {
        // Each connection uses two relay threads. activeCount is an estimate.
        return threadGroup.activeCount() / 2;
    }

    /**
     * Closes all the threads associated with the server.
     */
    public void closeAll() {

        // activeCount only sizes the array. The loop counts down from the number enumerate
        // actually copied. The cast requires the group to hold only RelayThreads.
        Thread[] threads = new Thread[threadGroup.activeCount()];

        for (int i=threadGroup.enumerate(threads)-1; i>=0; i--) {
            ((RelayThread) threads[i]).stopRelay();
        }

        if (serverSocket != null) {
            try {
                serverSocket.close();
            }
            catch (Exception e) {
            }
        }
    }

    /**
     * Tells the threads to stop running; this thread ends once its server socket is closed.
     */
    public void destroy() {
        closeAll();
    }

    /**
     * Indicates if the tracing has been enabled for the router.
     * @return  true if the router is set to enable tracing for all connections.
     */
    public boolean isTracing() {
        return tracing;
    }

    /**
     * Turns debug tracing on or off for the session.
     * @param state    Set to true to enable tracing and false to turn tracing off.
     */
    public void setTracing(boolean state) {
        tracing = state;
    }

    /**
     * Turns the GUI display off or on.
     * @param   enable  Set to true to enable the GUI and false to turn it off.
     */
    public void setGuiEnabled(boolean enable) {
        gui = enable;
    }

    /**
     * Turns logging off or on.
     * @param enable    Set to true to enable logging of data or false to turn it off.
     */
    public void setLogging(boolean enable) {
        logging = enable;
    }

    /**
     * Assigns a name to the connection so that if we have logging enabled
     * then the information can be logged to a specific file.  In this method the
     * file name is automatically set.
     * @param   clientserver  Socket for the connection.
     * @param   clientthread  First thread managing the connection.
     * @param   serverthread  Second thread managing the connection.
     */
    private void setConnectionNames(Socket clientserver, RelayThread clientthread, RelayThread serverthread) {

        Calendar calendar;
        String hostname;

        calendar = Calendar.getInstance();
        // Builds yyyyMMddHHmmss with zero-padded fields. MONTH is zero-based, hence +101: March
        // (2) gives 103, which becomes "03". Other fields use +100: 7 gives 107, which becomes
        // "07".
        timestamp = String.valueOf(calendar.get(Calendar.YEAR)) +
                    String.valueOf(calendar.get(Calendar.MONTH)+101).substring(1,3) +
                    String.valueOf(calendar.get(Calendar.DATE)+100).substring(1,3) +
                    String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)+100).substring(1,3) +
                    String.valueOf(calendar.get(Calendar.MINUTE)+100).substring(1,3) +
                    String.valueOf(calendar.get(Calendar.SECOND)+100).substring(1,3);

        hostname = clientserver.getInetAddress().getHostName();

        // Falls back to the numeric address when no host name is returned.
        if (hostname == null)
            hostname = clientserver.getInetAddress().getHostAddress();

        // Suffix _1 is the client-side thread and _2 the server-side thread, so both names share
        // host, port and time.
        clientthread.setConnectionName(hostname+"_"+clientserver.getPort()+"_"+timestamp+"_1");
        serverthread.setConnectionName(hostname+"_"+clientserver.getPort()+"_"+timestamp+"_2");
    }

    /**
     * Assigns a session to the specified connection.  This is used for the
     * purpose of display.
     * @param   clientserver  Socket for the connection.
     * @param   clientthread  First thread managing the connection.
     * @param   serverthread  Second thread managing the connection.
     */
    private void attachSession(Socket clientserver, RelayThread clientthread, RelayThread serverthread) {

        String clientHost;
        int clientPort;

        clientHost = clientserver.getInetAddress().toString();

        int slash = clientHost.indexOf("/");
        if (slash!=-1) clientHost = clientHost.substring(0, slash);

        clientPort = clientserver.getPort();

        clientEndpoint = new RouteEndpoint (clientHost, clientPort, true);
        // Both endpoints record the client's host and port. Only the inbound flag differs.
        serverEndpoint = new RouteEndpoint (clientHost, clientPort, false);

        clientthread.setEndpoint(clientEndpoint);
        serverthread.setEndpoint(serverEndpoint);

        clientEndpoint.setThread(clientthread);
        serverEndpoint.setThread(serverthread);

        // The session holds both endpoints, and each endpoint then points back to the session.
        RoutedConnection session = new RoutedConnection(clientthread.getEndpoint(), serverthread.getEndpoint(), tracing);
        session.setRouter(this);
        session.setTimestamp(timestamp);

        clientthread.getEndpoint().setSession(session);
        serverthread.getEndpoint().setSession(session);

        window.addItem(session);
    }

    /**
     * Sets the host that connections will route to.
     * @param   host    Host to connect to.
     */
    public void setRemoteHost(String host) {
        remoteHost = host;
    }

    /**
     * Sets the destination port for connections.
     * @param   port    Port to connect to.
     */
    public void setRemotePort(int port) {
        remotePort = port;
    }

    /**
     * Sets the source port for listening for connections.
     * @param   port    Port to listen on.
     */
    public void setLocalPort(int port) {
        localPort = port;
    }

    /**
     * Adds to the total number of bytes routed.
     * @param   count Number of bytes copied.
     */
    public void addTotalBytes(int count) {
        window.addTotalBytes(count);
    }

    /**
     * Logs data for the specified session if logging is enabled.
     * @param   session Session the data belongs to.
     * @param   direction  Direction of the data.
     */
    public void logData(RoutedConnection session, int direction) {
        // Activity is shown only while logging is enabled.
        if (logging) {
            window.showActivity(session, direction);
        }
    }

    /**
     * Removes the specified session from the display.
     * @param   session Session to remove.
     */
    public void removeSession(RoutedConnection session) {
        window.refreshItem(session);
    }

    /**
     * This class is used for logging events to the console screen.
     */
    private final class ConsoleLog implements ItemObserver {

        public void itemRemoved(String event) {
            System.out.println(event);
        }

        public void itemUpdated(String event) {
            System.out.println(event);
        }

        /**
         * Added events go to standard error, and removed and updated events go to standard output.
         */
        public void itemAdded(String event) {
            System.err.println(event);
        }
    }
}
