/*
 * Filters images statically. applyFilter grabs an image's pixels into an int array, inverts their
 * colors for MODE_INVERT, and builds a new image from the array with the given component. If
 * grabbing fails or is interrupted, the input image is returned, and other modes rebuild the image
 * with its pixels unchanged.
 */
package branorix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * This class is responsible for performing various processing operations on
 * images.
 *
 */
public class ImageProcessor {

  public static final int MODE_NONE = 0;
  public static final int MODE_INVERT = 1;

  /**
   * Disallow creation, since all methods are static.
   */
  private ImageProcessor() {

  }

  /**
   * Does nothing.
   */
  public static void prepare() {

  }

  // ------------------------
  // Various Filter Functions
  // ------------------------


  private static void invertPixels (int[] values) {
    for (int i = 0; i < values.length; i++) {
      // Keeps the alpha byte and flips the RGB bits, so 0xFF102030 becomes 0xFFEFDFCF.
      values [i] = (values [i] & 0xFF000000) |
                   (~values [i] & 0x00FFFFFF);
    }
  }


  // -----------------
  // Image Functions
  // -----------------

  public static Image applyFilter(Component c, Image in, int mode) {
    Image out = in;
    int width = in.getWidth (c);
    int height = in.getHeight (c);
    int h = height;
    int w = width;
    // Holds one int per pixel in row-major order, with a scanline length equal to the image width.
    int[] values = new int[width * height];
    PixelGrabber pg =
      new PixelGrabber(in, 0, 0, width, height, values, 0, width);
    try {
      if (pg.grabPixels()) {
        while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0) {
          System.out.println("pgStatus = " + pg.status ());
          Thread.currentThread().sleep(500);
        }

        switch (mode) {
          case MODE_INVERT :
            invertPixels (values);
            break;
          default :
            break;
        }

        // Uses the filtered array as the source with scanline width w, so the output keeps the
        // input's size.
        out = c.createImage(new MemoryImageSource(w, h, values, 0, w));
      }
    } catch (InterruptedException ie) {

    }
    return out;
  }

}
