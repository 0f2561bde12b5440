/*
 * Rebuilds an image after an optional per-pixel filter: applyFilter grabs the pixels, waits until
 * grabbing reports all bits or a complete frame, inverts them for MODE_1, and creates a new image
 * of the same size through the component.
 */
package branorix.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class ImageFilters {

	// not instantiable
	private ImageFilters() {
	}

	// no initialisation reqd
	public static void init() {
	}

	// inverts the colour channels, keeping alpha
	private static void invertPixels(		int []pixels
	)
	{
		// Keeps the alpha byte and complements the 24 colour bits, e.g. 0xFF123456 becomes
		// 0xFFEDCBA9.
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = pixels[i] & 0xff000000 | ~pixels[i] & 0xffffff;
	}

	// modes {
	public static final int MODE_0 = 0;
	public static final int MODE_1 = 1;
	// modes }

	public static Image applyFilter(		Component component,
											Image image,
											int mode
	)
	{
		int pgWidth = image.getWidth(component);
		int pgWidth2 = pgWidth;
		int pgHeight = image.getHeight(component);
		int pgHeight2 = pgHeight;
		int pixels[] = new int[pgWidth * pgHeight];
		PixelGrabber pixelGrabber = new PixelGrabber(image, 0, 0, pgWidth, pgHeight, pixels, 0, pgWidth);
		try {
			if (pixelGrabber.grabPixels()) {
				// wait until all pixels are available
				for (;;) {
					if ((pixelGrabber.status() & (ImageObserver.ALLBITS | ImageObserver.FRAMEBITS)) != 0)
						break;
					System.out.println("pgStatus = " + pixelGrabber.status());
					Thread.currentThread();
					Thread.sleep(500L);
				}

				// MODE_0 and any other mode leave the pixels unchanged, but a new image is still
				// built from the copy.
				switch (mode) {
					case MODE_1: {
						invertPixels(pixels);
						break;
					}
				}
				
				// regenerate the image
				image = component.createImage(new MemoryImageSource(pgWidth2, pgHeight2, pixels, 0, pgWidth2));
			}
		} catch (InterruptedException interruptedexception) { }
		return image;
	}
}
