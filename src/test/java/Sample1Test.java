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

/** Sample1's job: its window shows a KixEmulator connected to the host. */
public class Sample1Test {

    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private Tn3270Host host;
    private Frame frame;
    private KixEmulator emulator;

    @After
    public void close() {
        // Each step is guarded because the test can be skipped or fail before host, frame or
        // emulator is set.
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
    }

    @Test
    public void windowShowsTheHostScreen() throws Exception {
        // The test is skipped rather than failed without a display, since Sample1 opens a window.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        host = new Tn3270Host(0);
        host.start();
        Sample1.main(new String[] {"127.0.0.1", String.valueOf(host.getPort())});

        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().equals("Sample 1")) {
                frame = f;
            }
        }
        emulator = (KixEmulator) frame.getComponent(0);
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        // Compares the 17 characters that start at position 1 of the display buffer.
        assertEquals("BUY    Buy shares", new String(emulator.getDisplayBuffer(), 1, 17));
    }
}
