/*
 * Holds a rectangle together with a frame style, a frame line width, a frame colour and an
 * optional fill colour. outset turns content bounds into outer bounds that include the frame, and
 * inset turns this rectangle's own bounds into the content area inside the frame. paint treats the
 * rectangle's bounds as the outer edge. Style 0 draws only the fill, style 1 draws nested lines
 * width_ pixels deep, and styles 2 to 5 pass their drawing to _Na141._860. Style 6 only changes
 * the bounds.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FramedRectangle extends Rectangle
{
    /**
     * Style 0 means no frame; in outset and inset, values outside 1 to 6 behave like 0, and in
     * paint they draw nothing.
     */
    private int style;
    /**
     * Named with an underscore because a field called width would hide Rectangle's own width.
     */
    private int width_;
    private Color color;
    /**
     * Null means no fill; no constructor sets it, only setFillColor.
     */
    private Color fillColor;

    private static final int STYLE_NONE = 0;
    private static final int DEFAULT_WIDTH = 1;
    private static final Color DEFAULT_COLOR = Color.black;

    public FramedRectangle()
    {
        this(STYLE_NONE, DEFAULT_WIDTH, DEFAULT_COLOR);
    }

    public FramedRectangle(int style)
    {
        this(style, DEFAULT_WIDTH, DEFAULT_COLOR);
    }

    public FramedRectangle(int style, int width_)
    {
        this(style, width_, DEFAULT_COLOR);
    }

    public FramedRectangle(int style, int width_, Color color)
    {
        this.style = style;
        this.width_ = width_;
        this.color = color;
    }

    // the given bounds enlarged by the frame
    public Rectangle outset(Rectangle r)
    {
        switch (style)
        {
            case STYLE_NONE:
            default:
                return r;

            case 1:
                // Example: width_ 2 and r at (10,10) sized 50x30 give (8,8) sized 54x34.
                return new Rectangle(r.x - width_, r.y - width_, r.width + 2 * width_, r.height + 2 * width_);

            case 2:
            case 3:
                return new Rectangle(r.x - 2, r.y - 2, r.width + 4, r.height + 4);

            case 4:
                // Grows by 1 at the top and left but by 2 at the right and bottom.
                return new Rectangle(r.x - 1, r.y - 1, r.width + 3, r.height + 3);

            case 5:
                return new Rectangle(r.x - 2, r.y - 2, r.width + 3, r.height + 3);

            case 6:
                // Grows the left, right and top by width_, but the height by only one width_, so
                // the bottom edge stays put.
                return new Rectangle(r.x - width_, r.y - width_, r.width + 2 * width_, r.height + width_);
        }
    }

    /**
     * Mirrors outset style by style, so outset(inset()) gives back this rectangle's bounds; for
     * style 0 it returns this object itself, not a copy.
     */
    public Rectangle inset()
    {
        switch (style)
        {
            case STYLE_NONE:
            default:
                return this;

            case 1:
                return new Rectangle(x + width_, y + width_, width - 2 * width_, height - 2 * width_);

            case 2:
            case 3:
                return new Rectangle(x + 2, y + 2, width - 4, height - 4);

            case 4:
                return new Rectangle(x + 1, y + 1, width - 3, height - 3);

            case 5:
                return new Rectangle(x + 2, y + 2, width - 3, height - 3);

            case 6:
                return new Rectangle(x + width_, y + width_, width - 2 * width_, height - width_);
        }
    }

    // the bounds of this rectangle are our outer bounds
    public void paint(Graphics g)
    {
        switch (style)
        {
            case STYLE_NONE:
                if (fillColor != null)
                {
                    g.setColor(fillColor);
                    g.fillRect(x, y, width, height);
                }

                break;

            case 1:
                g.setColor(color);

                // drawRect covers width+1 pixels, hence the -1. With width_ 2 it draws one line at
                // the outer edge and one a pixel inside it.
                for (int i = 0 ; i < width_ ; i++)
                    g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);

                if (fillColor != null)
                {
                    // leaves room for the frame...
                    Rectangle r = inset();
                    g.setColor(fillColor);
                    g.fillRect(r.x, r.y, r.width, r.height);
                }

                break;

            case 2:
                // Styles 2 to 5 all make the same call, passing the style through with white and
                // dark grey, and a flag that is true when a fill colour is set.
                _Na141._860(g, this, style, Color.white, Color.darkGray, fillColor, (fillColor != null), false);
                break;

            case 3:
                _Na141._860(g, this, style, Color.white, Color.darkGray, fillColor, (fillColor != null), false);
                break;

            case 4:
                _Na141._860(g, this, style, Color.white, Color.darkGray, fillColor, (fillColor != null), false);
                break;

            case 5:
                _Na141._860(g, this, style, Color.white, Color.darkGray, fillColor, (fillColor != null), false);
                break;

            case 6:
                break;
        }
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public void setWidth(int width_)
    {
        this.width_ = width_;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public void setFillColor(Color color)
    {
        this.fillColor = color;
    }
}
