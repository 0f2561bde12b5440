package branorix.util;

import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Holds the 16x16 images, the small companions of ImageCache's.
 * The bean icon is a blank placeholder.
 */
public class SmallImageCache {
	public static final int IMAGE_TYPE_0 = 0;
	private static Image[] images = new Image[]{ null };
	public static Image getImage(int type){
		// Only type 0 exists; any other value, negative ones included, is rejected before the
		// array is indexed.
		if(type != IMAGE_TYPE_0)
			throw new IllegalArgumentException("type");
		// The blank 16x16 ARGB image is created on the first request and returned on every later
		// call.
		if(images[type] == null)
			images[type] = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		return images[type];
	}
}
