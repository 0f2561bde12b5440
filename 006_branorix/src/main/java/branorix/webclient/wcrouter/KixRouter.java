package branorix.webclient.wcrouter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import branorix.util.OptionParser;
import branorix.webclient.util.BuildInfo;

/**
 * Command line entry point for the router.  It parses the options, sets up
 * a default time zone if needed and then starts the router, with or
 * without a GUI.
 */
public class KixRouter {

    private static final String USAGE = "Usage: kixrouter [-h <RemoteHost>] [-p <RemotePort>] [-l <LocalPort>] [-g] [-t]";

    /**
     * Not instantiable.
     */
    private KixRouter() {}

    /**
     * Starts the router from the command line.
     * @param args	Command line arguments:  <br>
     * 				-h	Host to link to<br>
     * 				-p	Port number to link to<br>
     * 				-l	Local port number to wait for connections on.<br>
     *              -d, -t	Forces the data tracing to be performed.<br>
     *              -g  Force a GUI to be used.<br>
     */
    public static final void main(String args[]) {

        String remoteHost = "", remotePort, localPort;
        // The GUI is the default. -h switches to console mode unless -g is also given, since -g is
        // checked afterwards.
        boolean gui = true, dataTracing = false;

        String options[] = new String[] { "h", "l", "p", "d", "t", "g", "?" };

        BuildInfo.printBanner();

        // Check the command line arguments.

        OptionParser clo = new OptionParser(args, options);

        // If the default time zone is "GMT", replace it with one that has
        // daylight saving rules.
        if (java.util.TimeZone.getDefault().getID().equals("GMT")) {

            // Offset 0 with daylight saving from the last Sunday of March to the last Sunday of
            // October. Day -1 means "last", and 2 * 60 * 60 * 1000 = 7,200,000 ms is 02:00.
            SimpleTimeZone tz = new SimpleTimeZone(0, "DCH");
            tz.setStartRule(Calendar.MARCH, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);
            tz.setEndRule(Calendar.OCTOBER, -1, Calendar.SUNDAY, 2 * 60 * 60 * 1000);

            TimeZone.setDefault(tz);
        }

        // Parse errors are only reported. Startup continues with whatever options were recognised.
        if (clo.hasError()) {
            System.err.println("Invalid options specified!");
            System.err.println(USAGE);
        }

        Hashtable parsedOptions = clo.getOptions();

        if (parsedOptions.containsKey("?")) {
            System.out.println(USAGE);
            System.exit(1);
            return;
        }

        if (parsedOptions.containsKey("h")) {

            remoteHost = (String) parsedOptions.get("h");
            gui = false;

            if (remoteHost.length() <= 0)
                System.err.println(USAGE);
        }

        if (parsedOptions.containsKey("p"))
            remotePort = (String) parsedOptions.get("p");
        else
            remotePort = "2001";

        if (parsedOptions.containsKey("l"))
            localPort = (String) parsedOptions.get("l");
        else
            localPort = remotePort;

        // Enable data tracing if requested.

        if (!(parsedOptions.containsKey("d")) == false || parsedOptions.containsKey("t"))
            dataTracing = true;

        if (parsedOptions.containsKey("g"))
            gui = true;

        // Validate all the entries entered by the user.

        try {
            // The lookup only validates the host and its result is discarded. An unknown host ends
            // main.
            InetAddress.getByName(remoteHost);
        }
        catch (UnknownHostException uhe) {
            System.err.println("Host " + remoteHost + " is unknown.");
            return;
        }

        int remotePortNumber;

        try {
            // Only the number format is checked here.
            remotePortNumber = Integer.parseInt(remotePort);
        }
        catch (NumberFormatException nfe) {
            System.err.println("Port " + remotePort + " is invalid.");
            return;
        }

        int localPortNumber;

        try {
            localPortNumber = Integer.parseInt(localPort);
        }
        catch (NumberFormatException nfe) {
            System.err.println("Port " + localPort + " is invalid.");
            return;
        }

        if (!gui) {
            System.out.println("Routing to machine " + remoteHost);
            System.out.println("              port " + remotePortNumber);
            System.out.println("   Waiting on port " + localPortNumber);
        }

        if (dataTracing == true) {
            System.out.println("*** DATA TRACING IS ENABLED ***");
        }

        // If the GUI was specified then display the GUI interface.

        if (gui == true)
            System.out.println("*** GUI ENABLED ***");

        // Start up the server.

        try {

            RouterServer server = new RouterServer(remoteHost, remotePortNumber, localPortNumber, dataTracing, gui);

            // If the interface should be not displayed to the command line,
            // then go ahead and run the server.

            if (gui)
                return;
            else
                server.run();

        }
        catch(InternalError error) {
            System.err.println("This system is unable to display the GUI");
            System.err.println(error);
            System.exit(1);
        }
    }
}
