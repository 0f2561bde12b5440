/*
 * Static drawing helpers for AWT. They place text left, centred or right inside a rectangle,
 * vertically centred on it and optionally underlined, and draw small fixed-size arrow glyphs, a
 * bevelled border, a bowtie-shaped mark sized from the font and a highlighted label at the
 * graphics origin. Image rotation by 0, 90, 180 or 270 degrees goes through rotate. It dispatches
 * to a method that grabs the pixels into an int array, remaps them in place with a private helper
 * and builds a new image from the result through the given component. The helpers draw with the
 * Graphics object's current font and colour unless they set them.
 */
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
  
  /**
   * Gap in pixels between the rectangle's left or right edge and left- or right-aligned text.
   */
  protected static final  int TEXT_PADDING = 3;
  
  /**
   * Accepted values of the rotation argument to rotate, in degrees; any other value is rejected
   * there.
   */
  public static final int ROTATION_0 = 0;
  
  public static final int ROTATION_90 = 90;
  
  public static final int ROTATION_180 = 180;
  
  public static final int ROTATION_270 = 270;
  
  /**
   * Draws a one-pixel black outline on the rectangle's outer edge, then shrinks r by one pixel on
   * every side before passing it on, so the caller's Rectangle is changed: a rectangle at 10, 10
   * sized 50 by 20 comes back at 11, 11 sized 48 by 18.
   */
  public static void drawBevelBorder(Graphics g,
                            Rectangle r) {
    g.setColor(Color.black);
    g.drawRect(r.x, r.y, r.width - 1, r.height - 1);
    r.x++;
    r.y++;
    r.width -= 2;
    r.height -= 2;
    _Na141._861(g, r, 4, Color.white, Color.gray, Color.lightGray, true);
  }
  
  public static void drawCenteredText(String s, Graphics g, Rectangle r) {
    GraphicsUtils.drawCenteredText(s, g, r, false);
  }
  
  public static void drawCenteredText(String s, 
                                      Graphics g, 
                                      Rectangle r, 
                                      boolean drawUnderline) {
    FontMetrics fm = g.getFontMetrics();
    int w = fm.stringWidth(s);
    int h = fm.getAscent() + fm.getDescent();
    int x = r.x + (r.width - w) / 2;
    // The baseline is the rectangle's top plus half the spare height plus the ascent: with r.y 10,
    // height 20, ascent 12 and descent 4, h is 16 and y is 10 + 2 + 16 - 4 = 24; for x, a 40-pixel
    // string in a 100-pixel rectangle at x 0 starts at 30.
    int y = r.y + ((r.height - h) / 2) + h - fm.getDescent();
    g.drawString(s, x, y);
    if (drawUnderline) {
      // The underline sits on the baseline and spans the full string width.
      g.drawLine(x, y, x + w, y);
    }
  }

  public static void drawLeftText(String s, 
                                  Graphics g,
                                  Rectangle r) {
    drawLeftText(s, g, r, false);
  }
  
  public static void drawLeftText(String s, 
                                  Graphics g,
                                  Rectangle r, 
                                  boolean drawUnderline) {
    FontMetrics fm = g.getFontMetrics();
    int w = fm.stringWidth(s);
    int h = fm.getAscent() + fm.getDescent();
    int x = r.x + TEXT_PADDING;
    int y = r.y + ((r.height - h) / 2) + h - fm.getDescent();
    g.drawString(s, x, y);
    if (drawUnderline) {
      g.drawLine(x, y, x + w, y);
    }
  }

  public static void drawRightText(String s, 
                                   Graphics g,
                                  Rectangle r) {
    drawRightText(s, g, r, false);
  }
  
  public static void drawRightText(String s, 
                                   Graphics g,
                                   Rectangle r, 
                                   boolean drawUnderline) {
    FontMetrics fm = g.getFontMetrics();
    int w = fm.stringWidth(s);
    int h = fm.getAscent() + fm.getDescent();
    // Right edge minus string width minus padding: a 40-pixel string in a rectangle at x 0 with
    // width 100 starts at 57.
    int x = r.x + r.width - fm.stringWidth(s) - TEXT_PADDING;
    int y = r.y + ((r.height - h) / 2) + h - fm.getDescent();
    g.drawString(s, x, y);
    if (drawUnderline) {
      g.drawLine(x, y, x + w, y);
    }
  }

  public static void drawDownArrow(Graphics g, Rectangle r) {
    g.setColor(Color.black);
    
    // The arrow is seven rows tall, so this offset centres it vertically; horizontally it always
    // spans r.x + 6 to r.x + 12, whatever the rectangle's width.
    int y = r.y + ((r.height - 7) / 2);
    int x = r.x + 8;
    // Three rows of a 3-pixel stem at r.x + 8 to r.x + 10, then rows of 7, 5, 3 and 1 pixels
    // narrowing to the tip at r.x + 9.
    g.drawLine(x, y, x + 2, y);
    
    y++;
    g.drawLine(x, y, x + 2, y);
    y++;
    g.drawLine(x, y, x + 2, y);
    y++;
    x = r.x + 6;
    g.drawLine(x, y, x + 6, y);
    y++;
    x = r.x + 7;
    g.drawLine(x, y, x + 4, y);
    y++;
    x = r.x + 8;
    g.drawLine(x, y, x + 2, y);
    y++;
    x = r.x + 9;
    g.drawLine(x, y, x, y);
  }

  public static void drawUpArrow(Graphics g, Rectangle r) {
    g.setColor(Color.black);
    
    // Mirror image of drawDownArrow: a single tip pixel, widening rows of 3, 5 and 7 pixels, then
    // three rows of 3-pixel stem.
    int y = r.y + ((r.height - 7) / 2);
    int x = r.x + 9;
    g.drawLine(x, y, x, y);
    
    y++;
    x = r.x + 8;
    g.drawLine(x, y, x + 2, y);
    
    y++;
    x = r.x + 7;
    g.drawLine(x, y, x + 4, y);
    
    y++;
    x = r.x + 6;
    g.drawLine(x, y, x + 6, y);
    
    y++;
    x = r.x + 8;
    g.drawLine(x, y, x + 2, y);
    y++;
    g.drawLine(x, y, x + 2, y);
    y++;
    g.drawLine(x, y, x + 2, y);
    y++;
  }
  
  
  public static void drawBowtieIcon(Graphics g, Rectangle r) {
    FontMetrics fm = g.getFontMetrics();
    int width = fm.stringWidth("W");
    // Width is rounded down to an even number so the middle falls on a whole pixel: an 11-pixel
    // "W" gives width 10 and hw 5, so the vertical stroke is at x + 5 and the top and bottom bars
    // run from x to x + 10, dipping two pixels inward between x + 3 and x + 7.
    width -= width % 2;
    int hw = width / 2;
    int height = fm.getHeight();
    int y = r.y + (r.height - height) / 2;
    // The mark starts one character width to the right of the rectangle's left edge.
    int x = r.x + width;
    g.drawLine(x, y, x + hw - 2, y);
    g.drawLine(x + hw - 2, y, x + hw, y + 2);
    g.drawLine(x + hw, y + 2, x + hw + 2, y);
    g.drawLine(x + hw + 2, y, x + width, y);
    g.drawLine(x + hw, y + 2, x + hw, y + height - 2);
    g.drawLine(x, y + height, x + hw - 2, y + height);
    g.drawLine(x + hw - 2, y + height, x + hw, y + height - 2);
    g.drawLine(x + hw, y + height - 2, x + hw + 2, y + height);
    g.drawLine(x + hw + 2, y + height, x + width, y + height);
  }
  
  public static void drawHighlightedLabel(Graphics g, String indexName, Color labelBkgnd, Color labelFgnd) {
    // Placement comes only from the origin of g; the background box is exactly the string's width
    // and the font's line height.
    Font font = new Font("TimesRoman", Font.BOLD, 14);
    g.setFont(font);
    g.setColor(labelBkgnd);
    g.fillRect(0, 0, g.getFontMetrics(font).stringWidth(indexName), g.getFontMetrics(font).getHeight());
    g.setColor(labelFgnd);
    // A baseline at ascent plus leading leaves exactly the descent below it, so the text stays
    // inside the filled box.
    g.drawString(indexName, 0, g.getFontMetrics(font).getAscent() + g.getFontMetrics(font).getLeading());
  }
  
  /**
   * Output is h wide and w tall: source pixel (x, y) goes to row w - x - 1, column y, so with w 3
   * and h 2, source (0, 0) lands at index 2 * 2 + 0 = 4, the start of the last row.
   */
  private static void rotate90Pixels(int[] pixels, int w, int h) {
    int[] rotatedPixels = new int[w * h];
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        rotatedPixels[(w - x - 1) * h + y] = pixels[y * w + x];
      }
    }
    // Copying back over the input works because the pixel count w * h is unchanged; only the row
    // length differs, and the caller passes it as the new scan size.
    System.arraycopy(rotatedPixels, 0, pixels, 0, w * h);
  }
  
  private static void rotate180Pixels(int[] pixels, int w, int h) {
    int[] rotatedPixels = new int[w * h];
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        // Dimensions stay the same and each pixel moves to the mirrored row and column, so index 0
        // goes to w * h - 1.
        rotatedPixels[(h - y - 1) * w + (w - x - 1)] = pixels[y * w + x];
      }
    }
    System.arraycopy(rotatedPixels, 0, pixels, 0, w * h);
  }
  
  private static void rotate270Pixels(int[] pixels, int w, int h) {
    int[] rotatedPixels = new int[w * h];
    for (int x = 0; x < w; x++) {
      for (int y = 0; y < h; y++) {
        // Output is h wide and w tall: source (x, y) goes to row x, column h - y - 1, so with w 3
        // and h 2, source (0, 0) lands at index 1, the end of the first row.
        rotatedPixels[x * h + (h - y - 1)] = pixels[y * w + x];
      }
    }
    System.arraycopy(rotatedPixels, 0, pixels, 0, w * h);
  }
  
  public static Image rotate180(Image img, Component c) {
    int iw = img.getWidth(c);
    int ih = img.getHeight(c);
    int width = iw;
    int height = ih;
    
    int[] pixels = new int[width * height];
    // The grabber fills pixels as default RGB ints, one row of width entries after another.
    PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
    
    try {
      if (pg.grabPixels()) {
        // Polls every half second, printing the status, until either all bits or a full frame is
        // reported.
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status());
          Thread.currentThread().sleep (500);
        }
        rotate180Pixels(pixels, width, height);
        
        return c.createImage(
          new MemoryImageSource(width, height, pixels, 0, width));
      }
    } catch (InterruptedException e){}
    // On a failed grab or an interruption the unrotated input image is returned and the exception
    // is dropped.
    return img;
  }

  public static Image rotate270(Image img, Component c) {
    int iw = img.getWidth(c);
    int ih = img.getHeight(c);
    int width = iw;
    int height = ih;
    
    int[] pixels = new int[width * height];
    PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
    
    try {
      if (pg.grabPixels()) {
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status());
          Thread.currentThread().sleep (500);
        }
        rotate270Pixels(pixels, width, height);
        
        // Width and height are swapped for the new image, and the scan size is the new row length,
        // height.
        return c.createImage(
          new MemoryImageSource(height, width, pixels, 0, height));
      }
    } catch (InterruptedException e){}
    return img;
  }
  
  public static Image rotate90(Image img, Component c) {
    int iw = img.getWidth(c);
    int ih = img.getHeight(c);
    int width = iw;
    int height = ih;
    
    int[] pixels = new int[width * height];
    PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 0, width);
    
    try {
      if (pg.grabPixels()) {
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status());
          Thread.currentThread().sleep (500);
        }
        rotate90Pixels(pixels, width, height);
        
        return c.createImage(
          new MemoryImageSource(height, width, pixels, 0, height));
      }
    } catch (InterruptedException e){}
    return img;
  }
  
  public static Image rotate(Image image, Component c, int rotation) {
    switch(rotation) {
      case ROTATION_0 :
        return image;
      case ROTATION_90 :
        return rotate90(image, c);
      case ROTATION_180 :
        return rotate180(image, c);
      case ROTATION_270 :
        return rotate270(image, c);
      default :
        // Any rotation other than the four constants, such as 45, fails here.
        throw new IllegalArgumentException("rotation = " + rotation);
    }
  }
  
}
