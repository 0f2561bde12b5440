/*
 * Runs AppletViewerExample against a local TN3270 host and drives the applet's emulator through
 * the BUY transaction. The test finds the viewer's frame by its title, waits for connection and
 * keyboard unlock, and checks the first row of the screen. close then stops the applet, waits for
 * the disconnect, and releases the frame and the host.
 */
package samples.clientapis.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.clientapis.emulator.KixEmulator;
import branorix.stub.Tn3270Host;

/**
 * Sample1Applet in AppletViewerExample's window: the applet's bean connects
 * to the host named by the document base and the Port parameter.
 */
public class AppletViewerExampleTest {

    /**
     * Waits on the host's screens are bounded by this 30-second limit for each test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private Tn3270Host host;
    private Frame frame;
    private Sample1Applet applet;

    @After
    public void close() {
        if (applet != null) {
            // Stopping the applet and waiting for the emulator to disconnect come before destroy,
            // so the session has ended before the applet is torn down.
            applet.stop();
            ((KixEmulator) applet.getComponent(0)).waitUntilDisconnected();
            applet.destroy();
        }
        if (frame != null) {
            frame.dispose();
        }
        if (host != null) {
            host.stop();
        }
    }

    @Test
    public void appletShowsTheHostScreen() throws Exception {
        // The viewer opens a real frame, so the test is skipped, not failed, without a display.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        // Port 0 binds a free port, and getPort then reports the bound one.
        host = new Tn3270Host(0);
        host.start();
        AppletViewerExample.main(new String[] {"127.0.0.1", String.valueOf(host.getPort())});

        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().equals("Sample1Applet")) {
                frame = f;
            }
        }
        applet = (Sample1Applet) frame.getComponent(0);
        KixEmulator emulator = (KixEmulator) applet.getComponent(0);
        emulator.waitUntilConnected();
        // Typing is done only after the keyboard unlocks; the host's first screen unlocks it
        // through its write control character.
        emulator.waitUntilKeyboardUnlocked();
        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        // Buffer address 0 holds the title field's attribute at row 1 column 1, so the text starts
        // at offset 1. "BUY    Buy shares" is 3 + 4 + 10 = 17 characters.
        assertEquals("BUY    Buy shares", new String(emulator.getDisplayBuffer(), 1, 17));
    }
}
