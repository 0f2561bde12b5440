package branorix.clientapis.emulator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeFalse;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.clientapis.emulator.ke.Screen;
import branorix.stub.Tn3270Host;

/**
 * Painting and printing a KixEmulator: printAll returns and draws the host screen as the
 * window shows it. The bean makes its screen image when shown, so it is put in a Frame.
 */
public class KixEmulatorPrintTest {

    @Rule
    public Timeout timeout = Timeout.seconds(30);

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
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** The pixels the emulator draws with the given method. */
    private int[] drawn(Consumer<Graphics> draw) {
        BufferedImage page = new BufferedImage(emulator.getWidth(), emulator.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = page.getGraphics();
        draw.accept(g);
        g.dispose();
        return pixels(page);
    }

    private int[] print() {
        return drawn(emulator::printAll);
    }

    /** The emulator in a window, connected to the host stand-in. */
    private void show() throws Exception {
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
    }

    /** What the emulator paints now. */
    private int[] paint() {
        return drawn(emulator::paint);
    }

    @Test
    public void printAllDrawsTheScreenShown() throws Exception {
        show();
        Robot robot = new Robot();
        robot.waitForIdle();        // the window has painted: the screen image printAll draws is up to date
        int[] blank = print();

        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        robot.waitForIdle();
        int[] buy = print();
        assertFalse("the BUY screen prints as the blank one", Arrays.equals(blank, buy));
        Rectangle shown = new Rectangle(emulator.getLocationOnScreen(), emulator.getSize());
        assertArrayEquals(pixels(robot.createScreenCapture(shown)), buy);
    }

    @Test
    public void characterTypedBelowTheCursorBeforeAPaintIsPainted() throws Exception {
        show();
        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        new Robot().waitForIdle();
        paint();                    // the cursor is shown in the user ID field, at row 4 column 21

        synchronized (emulator) {   // no paint between the move to the company field and the key
            emulator.moveCursorToRowColumn(6, 21);
            emulator.typeChar('W');
        }
        int[] typed = paint();
        emulator.image.requestPaint(true);
        assertArrayEquals(paint(), typed);
    }

    @Test
    public void theBottomRowTakesClicksOnceTheStatusBarIsHidden() throws Exception {
        show();
        emulator.setStatusBarShowing(false);

        Screen image = emulator.image;
        assertEquals(emulator.offsetFromRowColumn(24, 1), image.cellAt(1, 23 * image.getCellHeight() + 1));
    }

    @Test
    public void blackOnWhiteTwiceKeepsTextBlack() throws Exception {
        show();
        emulator.image.setMonochrome(true);
        emulator.image.setMonochrome(true);

        assertEquals(Color.white, emulator.image.getPaletteColor(0));
        assertEquals("red text", Color.black, emulator.image.getPaletteColor(2));
    }
}
