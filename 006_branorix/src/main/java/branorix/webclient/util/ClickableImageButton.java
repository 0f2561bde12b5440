/*
 * Turns the image button into a push button driven by mouse events. Pressing shows the pressed
 * image, and releasing restores the normal image and fires an action only if the pointer is still
 * over the button. Leaving the button shows the normal image, and re-entering while the press is
 * still held shows the pressed image again. Every handler does nothing while the button is
 * disabled. An optional label is kept for the Labeled interface.
 */
package branorix.webclient.util;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.FileNotFoundException;

public class ClickableImageButton
	extends ImageButton
	implements MouseListener, Labeled {
	
	/**
	 * True while no press is in progress; it stops a repeated press from re-showing the pressed
	 * image and lets only the release that ends a press fire an action.
	 */
	private boolean released = true;
	private String label;
	
	protected ClickableImageButton() {
		// for subclasses
	}
	
	public ClickableImageButton(Image normal, Image pressed, Image disabled) {
		super(normal, pressed, disabled);
		// no label
	}
	
	public ClickableImageButton(
		String label,
		Image normal,
		Image pressed,
		Image disabled) {
		super(normal, pressed, disabled);
		this.label = label;
	}
	
	public ClickableImageButton(
		String normalImageUrl,
		String pressedImageUrl,
		String disabledImageUrl)
		throws FileNotFoundException {
		super(normalImageUrl, pressedImageUrl, disabledImageUrl);
		// no label
	}
	
	public ClickableImageButton(
		String label,
		String normalImageUrl,
		String pressedImageUrl,
		String disabledImageUrl)
		throws FileNotFoundException {
		super(normalImageUrl, pressedImageUrl, disabledImageUrl);
		this.label = label;
	}
	
	public ClickableImageButton(String imageUrl)
	throws FileNotFoundException {
		super(imageUrl);
		// no label
	}
	
	protected void init(Image normal, Image pressed, Image disabled) {
		super.init(normal, pressed, disabled);
		// The listener is registered in init, so the constructors that take images or paths get
		// mouse handling through the superclass call to init; the no-argument constructor
		// registers nothing until a subclass calls init.
		addMouseListener(this);
	}
	
	public void mousePressed(MouseEvent e) {
		if (!isEnabled())
			return;
		
		if (released) {
			showPressed();
			released = false;
		}
	}
	
	public void mouseReleased(MouseEvent e) {
		if (!isEnabled())
			return;
		
		if (!released) {
			showNormal();
			released = true;
			// A drag that ends outside the bounds still restores the normal image but fires
			// nothing.
			if (contains(e.getPoint())) {
				fireAction();
			}
		}
	}
	
	public void mouseEntered(MouseEvent e) {
		if (!isEnabled())
			return;
		
		if (!released) {
			showPressed();
		}
	}
	
	public void mouseExited(MouseEvent e) {
		if (!isEnabled())
			return;
		
		showNormal();
	}
	
	public void mouseClicked(MouseEvent e) {
		// ignore
	}

	/* (non-Javadoc)
	 * @see branorix.webclient.util.Labeled#getLabel()
	 */
	public String getLabel() {
		return label;
	}

}
