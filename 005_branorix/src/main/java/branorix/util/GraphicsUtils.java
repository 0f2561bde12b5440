package branorix.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class GraphicsUtils {

  // padding used to draw text away from edges or borders
  protected static final int TEXT_PADDING = 3;

  public static final int ROTATE_0 = 0;
  public static final int ROTATE_90 = 90;
  public static final int ROTATE_180 = 180;
  public static final int ROTATE_270 = 270;

  /**
   * Paints a bevelled border given the graphics object and the desired
   * rectangle.
   *
   * @param g   The graphics object to render to.
   * @param r   The rectangle the border will be drawn in.
   */
  public static void drawBevelBorder(Graphics g, Rectangle r) {
    g.setColor(Color.black);
    g.drawRect(r.x, r.y, r.width-1, r.height-1);
    // The black frame takes one pixel on each side, so the rectangle shrinks inward before the
    // bevel is painted. This changes the caller's rectangle: 20x10 at (0,0) is left as 18x8 at
    // (1,1).
    r.x++;
    r.y++;
    r.width -= 2;
    r.height -= 2;
    BorderPainter.paint(g, r, 4, Color.white, Color.gray, Color.lightGray, true);
  }

  /**
   * Draw a string in the center of a panel at a particular font. This
   * method computes the geometry of the string and determines where the
   * string ought to be rendered.
   *
   * @param s    The string to draw.
   * @param g    The graphics object to render to.
   * @param r    The rectangle we're drawing the string into.
   */
  public static void drawCenteredString(String s, Graphics g, Rectangle r) {
    drawCenteredString(s,g,r,false);
  }

  /**
   * Draw a string in the center of a panel at a particular font. This
   * method computes the geometry of the string and determines where the
   * string ought to be rendered.
   *
   * @param s    The string to draw.
   * @param g    The graphics object to render to.
   * @param r    The rectangle we're drawing the string into.
   * @param u    A boolean indicating whether the string should be underlined.
   */
  public static void drawCenteredString
    (String s, Graphics g, Rectangle r, boolean u) {

    FontMetrics fm = g.getFontMetrics();
    int width = fm.stringWidth(s);

    int height = fm.getAscent() + fm.getDescent();
    // A 30-pixel string in a 100-pixel-wide rectangle starts 35 pixels in; a string wider than the
    // rectangle starts left of r.x.
    int left = r.x + (r.width - width) / 2;
    // drawString takes the baseline, so the block of ascent plus descent is centred and the
    // descent is then taken off. With ascent 12, descent 3 and height 25, the baseline is 5 + 15 -
    // 3 = 17 below r.y.
    int bottom = r.y + (r.height - height) / 2 + height - fm.getDescent();

    g.drawString(s, left, bottom);
    // The underline runs along the baseline, over the measured width.
    if (u)
    g.drawLine(left, bottom, left + width, bottom);
  }

  /**
   * Draw a string at the left side of a panel at a particular font.
   * This
   * method computes the geometry of the string and determines where the
   * string ought to be rendered.
   *
   * @param s    The string to draw.
   * @param g    The graphics object to render to.
   * @param r    The rectangle we're drawing the string into.
   */
  public static void drawLeftString(String s, Graphics g, Rectangle r) {
    drawLeftString(s, g, r, false);
  }

  /**
   * Draw a string at the left side of a panel at a particular font. This
   * method computes the geometry of the string and determines where the
   * string ought to be rendered.
   *
   * @param s    The string to draw.
   * @param g    The graphics object to render to.
   * @param r    The rectangle we're drawing the string into.
   * @param u    A boolean indicating whether the string should be underlined.
   */
  public static void drawLeftString
    (String s, Graphics g, Rectangle r, boolean u) {

    FontMetrics fm = g.getFontMetrics();
    int width = fm.stringWidth(s);

    int height = fm.getAscent() + fm.getDescent();
    // Keeps the text TEXT_PADDING pixels clear of the left edge.
    int left = r.x + TEXT_PADDING;
    int bottom = r.y + (r.height - height) / 2 + height - fm.getDescent();

    g.drawString(s, left, bottom);
    if (u)
    g.drawLine(left, bottom, left + width, bottom);
  }

  /**
   * Draw a string at the right side of a panel at a particular font.
   * This
   * method computes the geometry of the string and determines where the
   * string ought to be rendered.
   *
   * @param s    The string to draw.
   * @param g    The graphics object to render to.
   * @param r    The rectangle we're drawing the string into.
   */
  public static void drawRightString(String s, Graphics g, Rectangle r) {
    drawRightString(s, g, r, false);
  }

  /**
   * Draw a string at the right side of a panel at a particular font. This
   * method computes the geometry of the string and determines where the
   * string ought to be rendered.
   *
   * @param s    The string to draw.
   * @param g    The graphics object to render to.
   * @param r    The rectangle we're drawing the string into.
   * @param u    A boolean indicating whether the string should be underlined.
   */
  public static void drawRightString
    (String s, Graphics g, Rectangle r, boolean u) {

    FontMetrics fm = g.getFontMetrics();
    int width = fm.stringWidth(s);

    int height = fm.getAscent() + fm.getDescent();
    // A 30-pixel string in a rectangle at x 0 with width 100 starts at 100 - 30 - 3 = 67.
    int left = r.x + r.width - fm.stringWidth(s) - TEXT_PADDING;
    int bottom = r.y + (r.height - height) / 2 + height - fm.getDescent();

    g.drawString(s, left, bottom);
    if (u)
    g.drawLine(left, bottom, left + width, bottom);
  }

  /**
   * Draws a small upward-facing arrow using line segments.
   *
   * @param g The graphics context for painting the arrow.
   * @param r The rectangle to draw the arrow into.
   */
  public static void drawUpArrow(Graphics g, Rectangle r) {

    g.setColor(Color.black);
    // The arrow is seven rows tall, so this centres it vertically. Rows of 1, 3, 5 and 7 pixels
    // form the head on column r.x+9, and a 3-pixel stem follows.
    int y = r.y + ((r.height - 7) / 2);

    int left = r.x+9;
    g.drawLine(left, y, left, y);
    y++;

    left = r.x+8;
    g.drawLine(left, y, left+2, y);
    y++;

    left = r.x+7;
    g.drawLine(left, y, left+4, y);
    y++;

    left = r.x+6;
    g.drawLine(left, y, left+6, y);
    y++;

    left = r.x+8;
    g.drawLine(left, y, left+2, y);
    y++;
    g.drawLine(left, y, left+2, y);
    y++;
    g.drawLine(left, y, left+2, y);

  }

  /**
   * Draws a small downward-facing arrow using line segments.
   *
   * @param g   The graphics context for painting the arrow.
   * @param r   The rectangle to draw the arrow into.
   */
  public static void drawDownArrow(Graphics g, Rectangle r) {

    g.setColor(Color.black);
    // Same seven-row layout as drawUpArrow, drawn stem first and point last.
    int y = r.y + ((r.height - 7) / 2);

    int left = r.x+8;
    g.drawLine(left, y, left+2, y);
    y++;
    g.drawLine(left, y, left+2, y);
    y++;
    g.drawLine(left, y, left+2, y);
    y++;

    left = r.x+6;
    g.drawLine(left, y, left+6, y);
    y++;

    left = r.x+7;
    g.drawLine(left, y, left+4, y);
    y++;

    left = r.x+8;
    g.drawLine(left, y, left+2, y);
    y++;

    left = r.x+9;
    g.drawLine(left, y, left, y);
  }

  /**
   * Draws a zigzag sized after the width of a "W" in the current font.
   */
  public static void drawZigzag(Graphics g, Rectangle r) {
    FontMetrics fm          = g.getFontMetrics();
    int halfFontWidth       = fm.stringWidth("W");
    // Rounded down to even so the middle falls on a whole pixel: a W 11 pixels wide gives 10, with
    // the middle at x + 5.
    int evenFontWidth       = halfFontWidth - (halfFontWidth % 2);
    int defDoubleFontWidth  = evenFontWidth / 2;
    int fontHeight          = fm.getHeight();
    int y                   = r.y + ((r.height - fontHeight) / 2);
    int x                   = r.x + evenFontWidth;

    // Top bar, with a notch dipping two pixels at the middle.
    g.drawLine(x, y, x + defDoubleFontWidth - 2, y);
    g.drawLine(x + defDoubleFontWidth - 2, y,
               x + defDoubleFontWidth, y + 2);
    g.drawLine(x + defDoubleFontWidth, y + 2,
               x + defDoubleFontWidth + 2, y);
    g.drawLine(x + defDoubleFontWidth + 2, y,
               x + evenFontWidth, y);

    // Vertical stroke joining the tips of the top and bottom notches.
    g.drawLine(x + defDoubleFontWidth, y + 2,
               x + defDoubleFontWidth, y + fontHeight - 2);

    // Bottom bar mirrors the top, with its notch pointing up.
    g.drawLine(x, y + fontHeight,
               x + defDoubleFontWidth - 2, y + fontHeight);
    g.drawLine(x + defDoubleFontWidth - 2, y + fontHeight,
               x + defDoubleFontWidth, y + fontHeight - 2);
    g.drawLine(x + defDoubleFontWidth, y + fontHeight - 2,
               x + defDoubleFontWidth + 2, y + fontHeight);
    g.drawLine(x + defDoubleFontWidth + 2, y + fontHeight,
               x + evenFontWidth , y + fontHeight);
  }

  /**
   * Draw a small title string at the top of a panel. This method is used
   * to draw short labels with colors that probably contrast with the
   * background color of the panel.
   *
   * @param g          The graphics object to render to.
   * @param s          The string to draw.
   * @param fg         The color filled behind the string.
   * @param bg         The color of the string.
   */
  public static void drawTitle
    (Graphics g, String s, Color fg, Color bg) {

    // The graphics context keeps this 14-point bold font and the last color set after the call
    // returns.
    Font labelFont = new Font("TimesRoman",Font.BOLD,14);

    g.setFont(labelFont);

    g.setColor(fg);
    // Filled box at the origin, as wide as the string and one full line high.
    g.fillRect(0, 0, g.getFontMetrics(labelFont).stringWidth(s),
               g.getFontMetrics(labelFont).getHeight());

    g.setColor(bg);
    // The baseline at ascent plus leading leaves the descent below it, so the glyphs stay inside
    // the filled box.
    g.drawString(s,0,g.getFontMetrics(labelFont).getAscent() +
                 g.getFontMetrics(labelFont).getLeading());
  }


  /**
   * Rotates arrays 90 degrees.
   *
   * @param values The values in the array.
   * @param width The width of the image.
   * @param height The height of the image.
   */
  private static void rotateArray90
    (int[] values, int width, int height) {

    // Source pixel (x, y) goes to row width-x-1, column y of a result that is height pixels wide:
    // a quarter turn counter-clockwise. In a 3x2 image, (0,0) lands at index 4. A separate buffer
    // is needed because writing in place would overwrite pixels not yet read.
    int v[] = new int [width*height];

    for (int x=0; x < width; x++) {
      for (int y=0; y < height; y++) {
        int newIndex = (((width-x-1) * height) + y);
        int oldIndex = (y * width + x);
        v [newIndex] = values [oldIndex];
      }
    }

    // put it back in the same location as where it was initially
    System.arraycopy(v, 0, values, 0, width * height);
  }


  /**
   * Rotates arrays 180 degrees.
   *
   * @param values The values in the array.
   * @param width The width of the image.
   * @param height The height of the image.
   */
  private static void rotateArray180
    (int[] values, int width, int height) {

    // Each pixel moves to the mirrored row and column, and the dimensions stay the same; in a 3x2
    // image, (0,0) lands at index 5.
    int v[] = new int [width*height];

    for (int x=0; x < width; x++) {
      for (int y=0; y < height; y++) {
        int newIndex = ((height - y - 1) * width) + (width - x - 1);
        int oldIndex = (y * width + x);
        v [newIndex] = values [oldIndex];
      }
    }

    // put it back in the same location as where it was initially
    System.arraycopy(v, 0, values, 0, width * height);
  }


  /**
   * Rotates arrays 270 degrees.
   *
   * @param values The values in the array.
   * @param width The width of the image.
   * @param height The height of the image.
   */
  private static void rotateArray270 (int[] values, int width, int height) {

    // Source pixel (x, y) goes to row x, column height-y-1 of a result that is height pixels wide:
    // a quarter turn clockwise. In a 3x2 image, (0,0) lands at index 1.
    int v[] = new int [width*height];

    for (int x=0; x < width; x++) {
      for (int y=0; y < height; y++) {
        int newIndex = (x*height) + (height - y - 1);
        int oldIndex = (y * width + x);
        v [newIndex] = values [oldIndex];
      }
    }

    // put it back in the same location as where it was initially
    System.arraycopy(v, 0, values, 0, width * height);
  }


  public static Image rotateImage180(Image in, Component screenComp) {
    // Starts as the input, so a failed or interrupted grab returns it unchanged.
    Image out = in;
    int width = in.getWidth (screenComp);
    int height = in.getHeight (screenComp);
    int w = width;
    int h = height;
    int[] values = new int[width * height];
    PixelGrabber pg =
      new PixelGrabber(in, 0, 0, width, height, values, 0, width);
    try {
      // grabPixels blocks until the grab ends and returns false on failure. The loop then polls
      // every half second until the status shows a whole image or frame.
      if (pg.grabPixels()) {
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status ());
          Thread.currentThread().sleep(500);
        }
        rotateArray180 (values, width, height);
        out = screenComp.createImage(new MemoryImageSource(w, h, values, 0, w));
      }
    } catch (InterruptedException ie) {
      // interrupted: the original image is returned
    }
    return out;
  }


  public static Image rotateImage270(Image in, Component screenComp) {
    Image out = in;
    int width = in.getWidth (screenComp);
    int height = in.getHeight (screenComp);
    int h = height;
    int w = width;
    int[] values = new int[width * height];
    PixelGrabber pg =
      new PixelGrabber(in, 0, 0, width, height, values, 0, width);
    try {
      if (pg.grabPixels()) {
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status ());
          Thread.currentThread().sleep(500);
        }
        rotateArray270 (values, width, height);
        // The quarter-turn result is h pixels wide and w pixels tall.
        out = screenComp.createImage(new MemoryImageSource(h, w, values, 0, h));
      }
    } catch (InterruptedException ie) {

    }
    return out;
  }


  public static Image rotateImage90(Image in, Component screenComp) {
    Image out = in;
    int width = in.getWidth (screenComp);
    int height = in.getHeight (screenComp);
    int h = height;
    int w = width;
    int[] values = new int[width * height];
    PixelGrabber pg =
      new PixelGrabber(in, 0, 0, width, height, values, 0, width);
    try {
      if (pg.grabPixels()) {
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status ());
          Thread.currentThread().sleep(500);
        }
        rotateArray90 (values, width, height);
        // The quarter-turn result is h pixels wide and w pixels tall.
        out = screenComp.createImage(new MemoryImageSource(h, w, values, 0, h));
      }
    } catch (InterruptedException ie) {

    }
    return out;
  }


  /**
    * This function performs desired image rotations.
    * Rotates the image to the various indicated rotation values.
    *
    * @param image   The image to be rotated.
    * @param canvas  The component used to create the rotated image.
    * @param rotation The desired rotation for the image.
    */
  public static Image rotateImage
    (Image image, Component canvas, int rotation) {

    // Only 0, 90, 180 and 270 are accepted; any other value, including -90 or 360, throws.
    switch (rotation) {
      case 0:
        return image;
      case 90:
        return rotateImage90 (image, canvas);
      case 180:
        return rotateImage180 (image, canvas);
      case 270:
        return rotateImage270 (image, canvas);
      default :
        throw new IllegalArgumentException("rotation = " + rotation);
    }

  }

}
