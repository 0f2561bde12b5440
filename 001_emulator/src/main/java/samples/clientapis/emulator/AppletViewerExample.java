package samples.clientapis.emulator;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

//---------------------------------------------------------------------
// AppletViewerExample plays the part of a browser for Sample1Applet:
// it shows the applet in a window frame, gives it a document base on
// the TN3270 host and the "Port" parameter, and calls init() and
// start(); closing the window calls stop() and destroy().
//---------------------------------------------------------------------

public class AppletViewerExample {

    public static void main(String args[]) throws Exception {

        // Display a usage message if the user did not supply 
        // command-line arguments.
        if (args.length != 2) {
            System.out.println("Usage: java samples.clientapis.emulator.AppletViewerExample <host> <port>");
            System.exit(0);
        }

        // Both the document base and the code base are the root of the given host over http.
        final URL documentBase = new URL("http", args[0], "/");
        final String port = args[1];

        final Sample1Applet applet = new Sample1Applet();
        applet.setStub(new AppletStub() {
                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    return documentBase;
                }

                public URL getCodeBase() {
                    return documentBase;
                }

                public String getParameter(String name) {
                    // Only "Port" (in any case) has a value. Any other parameter reads as null, as
                    // it would for an applet tag that omits it.
                    return "Port".equalsIgnoreCase(name) ? port : null;
                }

                public AppletContext getAppletContext() {
                    // No applet context is supplied. Anything the applet asks of its context gets
                    // null here.
                    return null;
                }

                public void appletResize(int width, int height) {
                }
            });

        Frame frame = new Frame("Sample1Applet");
        frame.add(applet);
        frame.addWindowListener(new WindowAdapter() {
                // The applet is stopped, then destroyed, before the JVM exits, in the same order a
                // browser would use.
                public void windowClosing(WindowEvent e) {
                    applet.stop();
                    applet.destroy();
                    System.exit(0);
                }
            });

        // init runs before pack, so components it adds count toward the frame size. start runs
        // after the frame is visible.
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
    }

}
