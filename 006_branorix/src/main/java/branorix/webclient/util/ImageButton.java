/*
 * Provides an AWT canvas that draws one of three images (normal, pressed or disabled) centred
 * inside a frame border, and sends action events to registered listeners. init is reached from the
 * image-taking constructors or from a subclass. It stores the images, waits for them to load and
 * sizes the canvas to the normal image plus the border outset. showNormal and showPressed switch
 * the current image and the border style. fireAction routes a new ActionEvent through processEvent
 * to dispatchAction, which calls each listener on the same thread.
 */
package branorix.webclient.util;

import java.awt.AWTEvent;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.util.Vector;

import branorix.util.Asserts;
import branorix.util.FrameBorder;

public abstract class ImageButton extends Canvas {
	private static final int TRACKER_ID = 0;
	private FrameBorder renderer;
	private Image normalImage;
	private Image pressedImage;
	private Image disabledImage;
	private Image currentImage;
	private String actionCommand;
	private Vector listeners;

	protected ImageButton() {
		// for subclasses
	}

	protected ImageButton(Image normal, Image pressed, Image disabled) {
		init(normal, pressed, disabled);
	}

	protected ImageButton(String imageUrl) throws FileNotFoundException {
		this(imageUrl, imageUrl, imageUrl);
	}

	protected ImageButton(
		String normalImageUrl,
		String pressedImageUrl,
		String disabledImageUrl)
		throws FileNotFoundException {
		// Each path is looked up as a resource relative to the runtime class and loaded through
		// this component's toolkit.
		init(
			getToolkit().getImage(getClass().getResource(normalImageUrl)),
			getToolkit().getImage(getClass().getResource(pressedImageUrl)),
			getToolkit().getImage(getClass().getResource(disabledImageUrl)));
	}

	protected void init(Image normal, Image pressed, Image disabled) {
		Asserts.notNull(normal);
		Asserts.notNull(pressed);
		Asserts.notNull(disabled);
		normalImage = normal;
		pressedImage = pressed;
		disabledImage = disabled;
		listeners = new Vector();
		actionCommand = "Dummy";
		renderer = new FrameBorder(4);

		MediaTracker tracker = new MediaTracker(this);
		tracker.addImage(normal, TRACKER_ID);
		tracker.addImage(pressed, TRACKER_ID);
		tracker.addImage(disabled, TRACKER_ID);
		// All three images share one tracker ID, so this waits until all of them have loaded and
		// the width and height read below are known; an interrupt ends the wait early and is
		// swallowed.
		if (tracker.checkID(TRACKER_ID) == false) {
			try {
				tracker.waitForID(TRACKER_ID);
			} catch (InterruptedException e) {
				// ignore
			}
		}

		Rectangle sourceRectangle =
			new Rectangle(0, 0, normal.getWidth(this), normal.getHeight(this));
		// The outset grows the image rectangle by the border on each side, and the Canvas
		// setBounds is called directly rather than this class's override.
		Rectangle targetRectangle = renderer.outset(sourceRectangle);

		super.setBounds(
			0,
			0,
			targetRectangle.width,
			targetRectangle.height);

		showNormal();
	}

	/**
	 * Skips the default background clear and paints directly; paint clears the inset area itself
	 * when the image does not fill it.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		renderer.paint(g);

		Rectangle paintRectangle = renderer.inset();

		// When the inset area is larger than the normal image in either dimension, the area is
		// first filled with the background colour so no old pixels show around the centred image.
		if (normalImage.getWidth(this) < paintRectangle.width
			|| normalImage.getHeight(this) < paintRectangle.height) {
			g.setColor(getBackground());
			g.fillRect(
				paintRectangle.x,
				paintRectangle.y,
				paintRectangle.width,
				paintRectangle.height);
		}

		// Centring always uses the normal image size; for example, an inset 40 wide with a 32-wide
		// image gives x equal to the inset x plus 4.
		int x =
			paintRectangle.x
				+ (paintRectangle.width - normalImage.getWidth(this)) / 2;
		int y =
			paintRectangle.y
				+ (paintRectangle.height - normalImage.getHeight(this)) / 2;

		// The disabled state overrides whichever image showNormal or showPressed selected.
		if (isEnabled()) {
			g.drawImage(currentImage, x, y, getBackground(), this);
		} else {
			g.drawImage(disabledImage, x, y, getBackground(), this);
		}
	}

	protected void showNormal() {
		currentImage = normalImage;
		renderer.setStyle(4);
		repaint();
	}

	protected void showPressed() {
		currentImage = pressedImage;
		renderer.setStyle(5);
		repaint();
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void addActionListener(ActionListener listener) {
		listeners.addElement(listener);
	}

	public void removeActionListener(ActionListener listener) {
		listeners.removeElement(listener);
	}

	protected void fireAction() {
		processEvent(
			new ActionEvent(
				this,
				ActionEvent.ACTION_PERFORMED,
				actionCommand));
	}

	protected void dispatchAction(ActionEvent e) {
		// Iterates over a copy, so a listener that adds or removes listeners during its callback
		// does not disturb this loop.
		Vector targets = (Vector) listeners.clone();
		for (int i = 0; i < targets.size(); i++) {
			ActionListener target = (ActionListener) targets.elementAt(i);
			target.actionPerformed(e);
		}
	}

	/**
	 * Action events are handled here instead of being passed to the Canvas superclass, so they
	 * reach the listeners synchronously.
	 */
	protected void processEvent(AWTEvent e) {
		if (e instanceof ActionEvent) {
			dispatchAction((ActionEvent) e);
		} else {
			super.processEvent(e);
		}
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		repaint();
	}

	/**
	 * Keeps the border renderer sized to the whole component, in local coordinates that start at
	 * 0,0.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		renderer.setBounds(0, 0, width, height);
	}
}
