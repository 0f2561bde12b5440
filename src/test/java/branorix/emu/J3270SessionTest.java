/*
 * Launches Launcher in j3270 mode with host and port arguments, against a local Tn3270Host, while
 * user.home points to an empty temporary folder. The test takes the showing TerminalFrame and its
 * first component as the emulator, enters the BUY transaction, and checks the title in the display
 * buffer. The @After method disconnects, disposes the frame, stops the host and restores
 * user.home.
 */
package branorix.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import branorix.clientapis.emulator.KixEmulator;
import branorix.stub.Tn3270Host;

/** A j3270 session started as j3270 starts it: its window shows the bean connected to the host. */
public class J3270SessionTest {

    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private String userHome;
    private Tn3270Host host;
    private Frame frame;
    private KixEmulator emulator;

    @After
    public void close() {
        if (emulator != null && emulator.isConnected()) {
            emulator.disconnect();
            emulator.waitUntilDisconnected();
        }
        if (frame != null) {
            frame.dispose();
        }
        if (host != null) {
            host.stop();
        }
        if (userHome != null) {
            System.setProperty("user.home", userHome);
        }
    }

    @Test
    public void windowShowsTheHostScreen() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        userHome = System.getProperty("user.home");
        // Set before launching, so anything the launcher reads or writes under the home directory
        // uses the empty folder.
        System.setProperty("user.home", home.getRoot().getPath());
        host = new Tn3270Host(0);
        host.start();
        Launcher.launch(Launcher.MODE_J3270, new String[] {"-h", "127.0.0.1", "-p", String.valueOf(host.getPort())});

        for (Frame f : Frame.getFrames()) {
            // If several TerminalFrames are showing, the last one in the list is kept.
            if (f.isShowing() && f instanceof TerminalFrame) {
                frame = f;
            }
        }
        // The cast relies on the emulator being the frame's first component.
        emulator = (KixEmulator) frame.getComponent(0);
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        // Offset 1 is row 1, column 2; "BUY    Buy shares" is 17 characters.
        assertEquals("BUY    Buy shares", new String(emulator.getDisplayBuffer(), 1, 17));
    }
}
