/*
 * Decides the text colors for a highlighted region and draws its decoration in the highlight
 * color: an underline, a two-pixel left line or a box. When flashing is on, it uses a shared
 * Flasher; each draw requests a toggle, and while the flasher is invisible the colors swap or the
 * decoration is skipped.
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Highlight {
    /**
     * Holds one of the MODE_ constants and starts as MODE_NORMAL with the color blue.
     */
    private int mode;

    private Color color;

    private Flasher flasher;
    private boolean flashing;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_REVERSE = 1;
    public static final int MODE_UNDERLINE = 2;
    public static final int MODE_LEFT_LINE = 3;
    public static final int MODE_BOX = 4;
    public static final int MODE_NONE = 5;

    public Highlight(Flasher flasher) {
        mode = MODE_NORMAL;
        color = Color.blue;

        this.flasher = flasher;
        flashing = false;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public boolean isFlashing() {
        return flashing;
    }

    public void setFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    /**
     * Traced by case: flashing while invisible returns the background, which hides the text.
     * REVERSE returns the foreground unchanged. NORMAL returns the background when intensified and
     * the highlight color otherwise. Every other mode returns the background.
     */
    public Color resolveForeground(Color foreground, Color background, boolean intensified) {
        if (flashing && !flasher.isVisible()) {
            return background;
        }

        if (mode == MODE_REVERSE) {
            return foreground;
        }

        if (mode == MODE_NORMAL) {
            if (intensified) return background;
            return color;
        }

        return background;
    }

    /**
     * This mirrors resolveForeground: flashing while invisible returns the foreground. REVERSE
     * returns the background. NORMAL returns the highlight color when intensified and the
     * foreground otherwise. Other modes return the foreground.
     */
    public Color resolveBackground(Color foreground, Color background, boolean intensified) {
        if (flashing && !flasher.isVisible()) {
            return foreground;
        }

        if (mode == MODE_REVERSE) {
            return background;
        }

        if (mode == MODE_NORMAL) {
            if (intensified) return color;
            return foreground;
        }

        return foreground;
    }

    protected void draw(Graphics g, Rectangle bounds) {
        draw(g, bounds, false);
    }

    protected void draw(Graphics g, Rectangle bounds, boolean viewType) {
        // Each draw while flashing requests one more toggle, so blinking continues only while the
        // region keeps being painted.
        if (flashing) {
            flasher.request();
            if (!flasher.isVisible()) return;
        }
        g.setColor(color);
        // MODE_NORMAL, MODE_REVERSE and MODE_NONE have no case here and draw nothing.
        switch (mode) {
            case MODE_UNDERLINE:
                // The last pixel row is y + height - 1, because the bounds cover height rows
                // starting at y.
                g.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
                break;
            case MODE_LEFT_LINE:
                g.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
                g.drawLine(bounds.x + 1, bounds.y, bounds.x + 1, bounds.y + bounds.height - 1);
                break;
            case MODE_BOX:
                // drawRect paints width + 1 pixels, so width 8 gives extra 7 and covers 8 pixels.
                // With viewType set, extra becomes 15 and the box spans two cell widths.
                int extra = bounds.width - 1;
                if (viewType) {
                    extra = extra + bounds.width;
                }
                g.drawRect(bounds.x, bounds.y, extra, bounds.height - 1);
                break;
        }
    }
}
