/*
 * Static AWT drawing helpers: text placed left, centred or right in a rectangle with optional
 * underline, small fixed pixel shapes, a framed bevel, a label at the origin, and image rotation.
 * Rotation grabs an image's pixels into an int array with PixelGrabber, polls until grabbing
 * completes, reorders the array in place with a private rotate*Array method, and builds a new
 * image through the given component.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class GraphicsUtil {
	protected static final int PADDING = 3;

	/**
	 * Draws a black one-pixel outline, then shrinks the caller's Rectangle in place by one pixel
	 * on every side before passing it to _Wg33._437, so the caller sees the reduced bounds
	 * afterwards.
	 */
	public static void drawBevel(Graphics graphics, Rectangle bounds) {
		graphics.setColor(Color.black);
		graphics.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		bounds.x += 1;
		bounds.y += 1;
		bounds.width -= 2;
		bounds.height -= 2;
		_Wg33._437(graphics, bounds, 4, Color.white, Color.gray, Color.lightGray, true);
	}

	public static void drawCenteredText(String s, Graphics g, Rectangle bounds) {
		drawCenteredText(s, g, bounds, false);
	}
	/**
	 * Centres by measured string width and by ascent plus descent, placing the baseline descent
	 * pixels above the bottom of that text box; e.g. bounds y 0, height 20, ascent 12, descent 3
	 * gives baseline 2 + 15 - 3 = 14. The underline runs along the baseline for the full width.
	 */
	public static void drawCenteredText(String s, Graphics g, Rectangle bounds, boolean u) {
		FontMetrics fm = g.getFontMetrics();
		int width = fm.stringWidth(s);
		int height = fm.getAscent() + fm.getDescent();
		int x = bounds.x + (bounds.width - width) / 2;
		int y = bounds.y + (bounds.height - height) / 2 + height - fm.getDescent();
		g.drawString(s, x, y);
		if (u)
			g.drawLine(x, y, x + width, y);
	}

	public static void drawLeftText(String s, Graphics g, Rectangle bounds) {
		drawLeftText(s, g, bounds, false);
	}
	/**
	 * Same vertical placement as drawCenteredText, but the text starts PADDING pixels right of the
	 * left edge.
	 */
	public static void drawLeftText(String s, Graphics g, Rectangle bounds, boolean u) {
		FontMetrics fm = g.getFontMetrics();
		int width = fm.stringWidth(s);
		int height = fm.getAscent() + fm.getDescent();
		int x = bounds.x + PADDING;
		int y = bounds.y + (bounds.height - height) / 2 + height - fm.getDescent();
		g.drawString(s, x, y);
		if (u)
			g.drawLine(x, y, x + width, y);
	}

	public static void drawRightText(String s, Graphics g, Rectangle bounds) {
		drawRightText(s, g, bounds, false);
	}
	public static void drawRightText(String s, Graphics g, Rectangle bounds, boolean u) {
		FontMetrics fm = g.getFontMetrics();
		int width = fm.stringWidth(s);
		int height = fm.getAscent() + fm.getDescent();
		// Right-aligns so the text ends PADDING pixels inside the right edge; e.g. x 10, width
		// 100, text width 40 gives x 67.
		int x = bounds.x + bounds.width - fm.stringWidth(s) - PADDING;
		int y = bounds.y + (bounds.height - height) / 2 + height - fm.getDescent();
		g.drawString(s, x, y);
		if (u)
			g.drawLine(x, y, x + width, y);
	}

	// GUI elements {
	
	public static void drawArrowLeft(Graphics g, Rectangle bounds) {
		
		// Draws a fixed 7-row shape centred vertically and on bounds.x + 9: three 3-pixel rows,
		// then rows 7, 5 and 3 wide, then one pixel; it does not scale with bounds.
		g.setColor(Color.black);
		int y = bounds.y + (bounds.height - 7) / 2;
		int x = bounds.x + 8;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		x = bounds.x + 6;
		g.drawLine(x, y, x + 6, y);
		y += 1;
		x = bounds.x + 7;
		g.drawLine(x, y, x + 4, y);
		y += 1;
		x = bounds.x + 8;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		x = bounds.x + 9;
		g.drawLine(x, y, x, y);
	}
	/**
	 * Draws the rows of drawArrowLeft in reverse order, from the single pixel up to the three
	 * 3-pixel rows.
	 */
	public static void drawArrowRight(Graphics g, Rectangle bounds) {
		
		g.setColor(Color.black);
		int y = bounds.y + (bounds.height - 7) / 2;
		int x = bounds.x + 9;
		g.drawLine(x, y, x, y);
		y += 1;
		x = bounds.x + 8;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		x = bounds.x + 7;
		g.drawLine(x, y, x + 4, y);
		y += 1;
		x = bounds.x + 6;
		g.drawLine(x, y, x + 6, y);
		y += 1;
		x = bounds.x + 8;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		g.drawLine(x, y, x + 2, y);
		y += 1;
		g.drawLine(x, y, x + 2, y);
		y += 1;
	}
	
	public static void drawZigzag(Graphics g, Rectangle bounds) {
	
		// The width of "W" is rounded down to even so dx is an exact half, e.g. 11 becomes 10 and
		// dx 5; two horizontal strokes a font height apart, each bent 2 pixels toward the middle
		// at x + dx, are joined by a vertical stroke there.
		FontMetrics fm = g.getFontMetrics();
		int characterWidth = fm.stringWidth("W");
		characterWidth -= characterWidth % 2;
		int dx = characterWidth / 2;
		int height = fm.getHeight();
		int y = bounds.y + (bounds.height - height) / 2;
		int x = bounds.x + characterWidth;
		g.drawLine(x, y, x + dx - 2, y);
		g.drawLine(x + dx - 2, y, x + dx, y + 2);
		g.drawLine(x + dx, y + 2, x + dx + 2, y);
		g.drawLine(x + dx + 2, y, x + characterWidth, y);
		g.drawLine(x + dx, y + 2, x + dx, y + height - 2);
		g.drawLine(x, y + height, x + dx - 2, y + height);
		g.drawLine(x + dx - 2, y + height, x + dx, y + height - 2);
		g.drawLine(x + dx, y + height - 2, x + dx + 2, y + height);
		g.drawLine(x + dx + 2, y + height, x + characterWidth, y + height);
	}

	// }

	public static void drawLabel(Graphics g, String label, Color background, Color foreground) {
		// Draws at the graphics origin, not within any bounds: the background box is as wide as
		// the label and as tall as the font, the baseline sits at ascent plus leading, and the
		// bold 14-point font stays set on g.
		Font defaultFont = new Font("TimesRoman", Font.BOLD, 14);
		g.setFont(defaultFont);

		g.setColor(background);
		g.fillRect(0, 0, g.getFontMetrics(defaultFont).stringWidth(label), g.getFontMetrics(defaultFont).getHeight());
		g.setColor(foreground);
		g.drawString(label, 0, g.getFontMetrics(defaultFont).getAscent() + g.getFontMetrics(defaultFont).getLeading());
	}

	/**
	 * Source pixel (x = i, y = j) goes to row width - 1 - i, column j of a height-wide result,
	 * which is copied back over the input; e.g. in a 3x2 image (0,0) lands at row 2, column 0, so
	 * the caller must swap width and height.
	 */
	private static void rotate90Array(int[] in, int width, int height) {
		int[] out = new int[width * height];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				out[(width - i - 1) * height + j] = in[j * width + i];
		System.arraycopy(out, 0, in, 0, width * height);
	}
	/**
	 * Maps (x, y) to (width - 1 - x, height - 1 - y) with dimensions kept; in a 3x2 image (0,0)
	 * moves to (2,1).
	 */
	private static void rotate180Array(int[] in, int width, int height) {
		int[] out = new int[width * height];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				out[(height - j - 1) * width + width - i - 1] = in[j * width + i];
		System.arraycopy(out, 0, in, 0, width * height);
	}
	/**
	 * Source (x = i, y = j) goes to row i, column height - 1 - j; in a 3x2 image (0,0) moves to
	 * row 0, column 1 of the 2-wide result.
	 */
	private static void rotate270Array(int[] in, int width, int height) {
		int[] out = new int[width * height];
		for (int i = 0; i < width; i++)
			for (int j = 0; j < height; j++)
				out[i * height + height - j - 1] = in[j * width + i];
		System.arraycopy(out, 0, in, 0, width * height);
	}

	/**
	 * Polls the grabber's status every 500 ms, printing it, until the tested bit is set, then
	 * rotates and rebuilds the image at the same size; if grabPixels returns false or the wait is
	 * interrupted, the original image is returned.
	 */
	public static Image rotateImage180(Image image, Component handler) {
		int width = image.getWidth(handler);
		int width2 = width;
		int height = image.getHeight(handler);
		int height2 = height;
		int pixels[] = new int[width * height];

		PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			if (pixelGrabber.grabPixels()) {
				// wait until all pixels are available
				for (;;) {
					if ((pixelGrabber.status() & 0x20) != 0)
						break;
					System.out.println("pgStatus = " + pixelGrabber.status());
					Thread.currentThread();
					Thread.sleep(500L);
				}
				rotate180Array(pixels, width, height);
				image = handler.createImage(new MemoryImageSource(width2, height2, pixels, 0, width2));
			}
		} catch (InterruptedException interruptedexception) {
		}
		return image;
	}
	public static Image rotateImage270(Image image, Component handler) {
		int width = image.getWidth(handler);
		int width2 = width;
		int height = image.getHeight(handler);
		int height2 = height;
		int pixels[] = new int[width * height];
		PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			if (pixelGrabber.grabPixels()) {
				for (;;) {
					if ((pixelGrabber.status() & 0x20) != 0)
						break;
					System.out.println("pgStatus = " + pixelGrabber.status());
					Thread.currentThread();
					Thread.sleep(500L);
				}
				rotate270Array(pixels, width, height);
				// Built height-wide and width-tall, scan size height, to match the transposed
				// layout from rotate270Array.
				image = handler.createImage(new MemoryImageSource(height2, width2, pixels, 0, height2));
			}
		} catch (InterruptedException interruptedexception) {
		}
		return image;
	}
	public static Image rotateImage90(Image image, Component handler) {
		int width = image.getWidth(handler);
		int width2 = width;
		int height = image.getHeight(handler);
		int height2 = height;
		int pixels[] = new int[width * height];
		PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			if (pixelGrabber.grabPixels()) {
				for (;;) {
					if ((pixelGrabber.status() & 0x20) != 0)
						break;
					System.out.println("pgStatus = " + pixelGrabber.status());
					Thread.currentThread();
					Thread.sleep(500L);
				}
				rotate90Array(pixels, width, height);
				image = handler.createImage(new MemoryImageSource(height2, width2, pixels, 0, height2));
			}
		} catch (InterruptedException interruptedexception) {
		}
		return image;
	}

	public static final int ROTATE_0 =     0;
	public static final int ROTATE_90 =    90;
	public static final int ROTATE_180 =   180;
	public static final int ROTATE_270 =   270;
	/**
	 * Dispatches on the exact degree value; ROTATE_0 returns the same Image object, and any other
	 * value outside the four constants, such as 360, throws IllegalArgumentException.
	 */
	public static Image rotateImage(Image image, Component component, int rotation) {
		switch (rotation) {
			case ROTATE_0: return image;
			case ROTATE_90: return rotateImage90(image, component);
			case ROTATE_180: return rotateImage180(image, component);
			case ROTATE_270: return rotateImage270(image, component);
			default: throw new IllegalArgumentException("rotation = "+rotation);
		}
	}
}
