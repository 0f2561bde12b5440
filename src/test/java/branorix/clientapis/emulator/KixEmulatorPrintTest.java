package branorix.clientapis.emulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.stub.Tn3270Host;

/**
 * Printing a KixEmulator: printAll returns and draws the host screen as the
 * window shows it. The bean makes its screen image when shown, so it is put in a Frame.
 */
public class KixEmulatorPrintTest {

    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private Tn3270Host host;
    private Frame frame;
    private KixEmulator emulator;

    /**
     * Each test starts its own host, so it is stopped here after the emulator has disconnected
     * from it.
     */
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
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    private int[] print() {
        // The page is the emulator's own size, so its pixels line up one to one with a screen
        // capture of the component.
        BufferedImage page = new BufferedImage(emulator.getWidth(), emulator.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = page.getGraphics();
        emulator.printAll(g);
        g.dispose();
        return pixels(page);
    }

    @Test
    public void printAllDrawsTheScreenShown() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        host = new Tn3270Host(0);
        host.start();
        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        frame = new Frame();
        frame.add(emulator);
        frame.pack();
        frame.setVisible(true);
        emulator.connect();
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        Robot robot = new Robot();
        robot.waitForIdle();        // the window has painted: the screen image printAll draws is up to date
        int[] blank = print();

        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        // Waits again so the BUY screen is painted before it is printed.
        robot.waitForIdle();
        int[] buy = print();
        // Differing from the blank print shows that printAll follows the screen and does not reuse
        // an earlier image.
        assertFalse("the BUY screen prints as the blank one", Arrays.equals(blank, buy));
        Rectangle shown = new Rectangle(emulator.getLocationOnScreen(), emulator.getSize());
        // The print must match the window's pixels exactly.
        assertArrayEquals(pixels(robot.createScreenCapture(shown)), buy);
    }
}
