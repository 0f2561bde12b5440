/*
 * Holds static helpers for changing images. transformImage grabs the pixels of an image as packed
 * ARGB ints and, in MODE_INVERT, flips the colour bits while keeping alpha. It then builds a new
 * image from the array through the component. Any other mode rebuilds an unchanged copy. If
 * grabbing fails or is interrupted, the original image comes back.
 */
package branorix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageUtil
{
    public static final int MODE_NORMAL = 0;
    public static final int MODE_INVERT = 1;

    private ImageUtil()
    {
    }

    public static void init()
    {
    }

    // inverts the colour bits, keeping the alpha bits
    private static void invertPixels(int[] pixels)
    {
        // Example: 0xFF102030 becomes 0xFFEFDFCF; the alpha byte is kept.
        for (int i = 0 ; i < pixels.length ; i++)
            pixels[i] = (pixels[i] & 0xff000000) | (~pixels[i] & 0xffffff);
    }

    // returns a transformed copy of the image, or the image itself if grabbing fails
    public static Image transformImage(Component component, Image image, int mode)
    {
        // The image must already be loaded so these sizes are known; Image.getWidth and getHeight
        // return -1 while they are not.
        int width = image.getWidth(component);
        int height = image.getHeight(component);

        int imageWidth = width;
        int imageHeight = height;

        int[] pixels = new int[width * height];

        PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);

        try
        {
            if (pg.grabPixels())
            {
                // Polls every 500 ms until the grabber reports all bits or a complete frame.
                while ((pg.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) == 0)
                {
                    System.out.println("pgStatus = " + pg.status());
                    Thread.currentThread().sleep(500);
                }

                switch (mode)
                {
                    case MODE_INVERT:
                        invertPixels(pixels);
                        break;

                    default:
                }

                // Uses the saved original size, with a scan line of one image width.
                image = component.createImage(new MemoryImageSource(imageWidth, imageHeight, pixels, 0, imageWidth));
            }
        }
        catch (InterruptedException e)
        {
        }

        return image;
    }
}
