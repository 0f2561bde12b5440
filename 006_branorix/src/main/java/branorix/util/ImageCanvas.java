package branorix.util;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Canvas for displaying and measuring an image
 */
public class ImageCanvas extends Canvas 
{
	/**
	 * Blocks until the image has loaded, so getPreferredSize is valid right after construction.
	 */
	public ImageCanvas(Image image)
	{
		Asserts.notNull(image);

		this.image = image;

		waitAndMeasure();
	}

	public ImageCanvas(String resourcename)
	{
		Asserts.notNull(resourcename);

		Toolkit toolkit = getToolkit();

		URL url = getClass().getResource(IMAGE_PATH + resourcename);
		// A missing resource is only reported on stderr. The canvas then paints nothing and
		// prefers 0x0.
		if (url == null)
		{
			System.err.println("Image " + IMAGE_PATH + resourcename + " not found");

			image = null;
			preferredSize = new Dimension(0, 0);
		}
		else
		{
			image = toolkit.getImage(url);

			waitAndMeasure();
		}
	}

	private void waitAndMeasure()
	{
		// media tracker to fully load the image
		MediaTracker mediaTracker	= new MediaTracker(this);
		mediaTracker.addImage(image, TRACKER_ID);

		// wait if image load is not complete
		if (!mediaTracker.checkID(TRACKER_ID))
		{
			try
			{
				// Interruption is swallowed. An image still loading reports width and height -1.
				mediaTracker.waitForID(TRACKER_ID);
			}
			catch (InterruptedException oops)
			{
				// do nothing
			}
		}
		
		// set up an clipped area
		Rectangle clippedArea = new Rectangle(0, 0, image.getWidth(this), image.getHeight(this));

		preferredSize = new Dimension(image.getWidth(this), image.getHeight(this));
	}


	/**
	 * Paints directly without the default clear, so the image is not erased first.
	 */
	public void update(Graphics g)
	{
		paint(g);
	}

	public void paint(Graphics g)
	{
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}

	public Dimension getPreferredSize()
	{
		return preferredSize;
	}
	
	//
	// Constants
	//

	private static final int TRACKER_ID = 0;
	private static final String IMAGE_PATH = "/branorix/webclient/images/";

	//
	// Members
	//

	// image to display
	private Image image;

	// preferred size
	private Dimension preferredSize;
}
