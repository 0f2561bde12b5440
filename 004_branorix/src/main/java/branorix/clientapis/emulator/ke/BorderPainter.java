/*
 * Chooses colours for, and draws, a border in one of six style codes. selectColor and
 * selectAltColor choose between two caller colours and the painter's own colour by style and a
 * flag, while paintBorder draws the line or box for styles 2 to 4. When gated, both the choice and
 * the drawing defer to the owner's _96(), and paintBorder calls the owner's _94() just before that
 * check.
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class BorderPainter {
	private Color color;
	private int style;
	private ObjectAndWindow owner;
	private boolean gated;

	public static final int STYLE_0 = 0;
	public static final int STYLE_1 = 1;
	public static final int STYLE_2 = 2;
	public static final int STYLE_3 = 3;
	public static final int STYLE_4 = 4;
	public static final int STYLE_5 = 5;

	public BorderPainter(ObjectAndWindow owner) {
		style = STYLE_0;
		color = Color.blue;
		this.owner = owner;
		this.gated = false;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public int getStyle() {
		return style;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public Color getColor() {
		return color;
	}

	public boolean isGated() {
		return gated;
	}
	/**
	 *	When set, the border is painted only while the owner's _96() holds;
	 *	otherwise it is painted unconditionally
	 */
	public void setGated(boolean flag) {
		gated = flag;
	}
	/**
	 * Gated with _96() false gives color2; otherwise STYLE_1 gives color1, STYLE_0 gives color2
	 * when flag is set and the own colour when not, and any other style gives color2; e.g. style
	 * 0, flag false, default colour returns blue.
	 */
	public Color selectColor(Color color1, Color color2, boolean flag) {
		if (gated && !owner._96())
			return color2;

		if (style == STYLE_1)
			return color1;
		
		if (style == STYLE_0)
			if (flag)
				return color2;
			else
				return color;

		return color2;
	}
	/**
	 * Mirror of selectColor: the gated and fallback cases give color1, STYLE_1 gives color2, and
	 * STYLE_0 gives the own colour only when flag is set.
	 */
	public Color selectAltColor(Color color1, Color color2, boolean flag) {
		if (gated && !owner._96())
			return color1;

		if (style == STYLE_1)
			return color2;
		
		if (style == STYLE_0)
			if (flag)
				return color;
			else
				return color1;

		return color1;
	}

	protected void paint(Graphics g, Rectangle r) {
		paintBorder(g, r, false);
	}
	protected void paintBorder(Graphics g, Rectangle r, boolean endOfField) {
		if (gated) {
			owner._94();
			if (!owner._96())
				return;
		}
		
		g.setColor(color);
		// Styles 0, 1, 5 and any unknown value fall through the switch, so only the colour is set
		// and nothing is drawn.
		switch (style) {
			case STYLE_2: {
				// line along the bottom edge
				g.drawLine(r.x, r.y + r.height - 1, r.x + r.width - 1, r.y + r.height - 1);
				break;
			}
			case STYLE_3: {
				// double line along the left edge
				g.drawLine(r.x, r.y, r.x, r.y + r.height - 1);
				g.drawLine(r.x + 1, r.y, r.x + 1, r.y + r.height - 1);
				break;
			}
			case STYLE_4: {
				// containment box
				int extra = r.width - 1;
				// at the end of the field the box spans one more cell width
				if (endOfField)
					extra += r.width;
				// E.g. a rectangle 8 wide gives a box 7 pixels wide, or 15 when endOfField is set.
				g.drawRect(r.x, r.y, extra, r.height - 1);
				break;
			}
		}
	}	
}
