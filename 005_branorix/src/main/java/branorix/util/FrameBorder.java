/*
 * A rectangle that carries its own border style, thickness and colours and paints itself within
 * its inherited bounds. Those bounds are the outer edge. outset turns a content rectangle into
 * outer bounds, and inset turns the bounds back into the content area, using matching per-style
 * margins. paint draws the border and optional fill, mostly through BorderPainter. The
 * constructors leave the bounds at zero and the fill colour null, so bounds must be set through
 * Rectangle before painting.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FrameBorder extends Rectangle
{
    private int   style;
    private int   thickness;
    private Color borderColor;
    private Color fillColor;

    private static final int   DEFAULT_STYLE = BorderPainter.STYLE_NONE;
    private static final int   DEFAULT_THICKNESS = 1;
    private static final Color DEFAULT_COLOR = Color.black;

    public
    FrameBorder()
    {
        this(DEFAULT_STYLE, DEFAULT_THICKNESS, DEFAULT_COLOR);
    }

    public
    FrameBorder(int style)
    {
        this(style, DEFAULT_THICKNESS, DEFAULT_COLOR);
    }

    public
    FrameBorder(int style, int thickness)
    {
        this(style, thickness, DEFAULT_COLOR);
    }

    public
    FrameBorder(int style, int thickness, Color color)
    {
        this.style        = style;
        this.thickness    = thickness;
        this.borderColor  = color;
    }

    /**
     * Margins per style: RAISED and LOWERED use 2 on each side. BEVEL_LOWERED uses 2 top-left and
     * 1 bottom-right, and BEVEL_RAISED the reverse. FLAT adds thickness left, top and right but
     * none below, while LINE adds thickness all round. For RAISED, content (10,10,100,50) gives
     * (8,8,104,54), and inset on those bounds returns (10,10,100,50).
     */
    public Rectangle
    outset(Rectangle r)
    {
        switch (style)
        {
            case BorderPainter.STYLE_NONE:
                return new Rectangle(r);

            case BorderPainter.STYLE_LOWERED:
            case BorderPainter.STYLE_RAISED:
                return new Rectangle(r.x - 2, r.y - 2, r.width+4, r.height+4);

            case BorderPainter.STYLE_BEVEL_LOWERED:
                return new Rectangle(r.x - 2, r.y - 2, r.width + 3, r.height + 3);

            case BorderPainter.STYLE_BEVEL_RAISED:
                return new Rectangle(r.x - 1, r.y - 1, r.width + 3, r.height + 3);

            case BorderPainter.STYLE_FLAT:
                return new Rectangle(r.x - thickness, r.y - thickness, r.width + 2*thickness, r.height + thickness);

            case BorderPainter.STYLE_LINE:
                return new Rectangle(r.x - thickness, r.y - thickness, r.width + 2*thickness, r.height + 2*thickness);

            default:
                return this;
        }
    }

    public Rectangle
    inset()
    {
        switch (style)
        {
            case BorderPainter.STYLE_NONE:
                // Returns the frame itself, not a copy, so changing the result moves or resizes
                // the frame.
                return this;

            case BorderPainter.STYLE_LOWERED:
            case BorderPainter.STYLE_RAISED:
                return new Rectangle(this.x + 2, this.y + 2, this.width-4, this.height-4);

            case BorderPainter.STYLE_BEVEL_LOWERED:
                return new Rectangle(this.x + 2, this.y + 2, this.width - 3, this.height - 3);

            case BorderPainter.STYLE_BEVEL_RAISED:
                return new Rectangle(this.x + 1, this.y + 1, this.width - 3, this.height - 3);

            case BorderPainter.STYLE_FLAT:
                return new Rectangle(this.x + thickness, this.y + thickness, this.width-2*thickness, this.height-thickness);

            case BorderPainter.STYLE_LINE:
                return new Rectangle(this.x + thickness, this.y + thickness, this.width-2*thickness, this.height-2*thickness);

            default:
                return this;
        }
    }

    public void
    paint(Graphics g)
    {
        Rectangle r;

        switch (style)
        {
            case BorderPainter.STYLE_NONE:
                if (fillColor != null)
                {
                    g.setColor(fillColor);
                    g.fillRect(x,y,width,height);
                }
                break;

            case BorderPainter.STYLE_LINE:
                g.setColor(borderColor);
                // Draws one outline per unit of thickness, each one pixel further in. Thickness 2
                // on bounds (0,0,20,10) draws (0,0,19,9) and (1,1,17,7).
                for (int i=0; i<thickness; i++)
                {
                    g.drawRect(x+i, y+i, width - 2*i - 1, height - 2*i - 1);
                }

                if (fillColor != null)
                {
                    // The fill uses the inset area, so it starts just inside the innermost
                    // outline, e.g. (2,2,16,6) for the case above.
                    r = this.inset();
                    g.setColor(fillColor);
                    g.fillRect(r.x,r.y,r.width,r.height);
                }
                break;

            case BorderPainter.STYLE_RAISED:
                // These styles ignore borderColor and thickness, always use white and dark grey,
                // and fill the whole bounds first when a fill colour is set.
                BorderPainter.paint(g,this,style,Color.white,Color.darkGray,fillColor, fillColor != null,false);
                break;

            case BorderPainter.STYLE_LOWERED:
                BorderPainter.paint(g,this,style,Color.white,Color.darkGray,fillColor, fillColor != null,false);
                break;

            case BorderPainter.STYLE_BEVEL_RAISED:
                BorderPainter.paint(g,this,style,Color.white,Color.darkGray,fillColor, fillColor != null,false);
                break;

            case BorderPainter.STYLE_BEVEL_LOWERED:
                BorderPainter.paint(g,this,style,Color.white,Color.darkGray,fillColor, fillColor != null,false);
                break;

            // Any style not handled above paints nothing.
            default:
                break;
        }
    }

    public void setStyle(int s)
    {
        style = s;
    }

    public void setThickness(int t)
    {
        thickness = t;
    }

    public void setBorderColor(Color c)
    {
        borderColor = c;
    }

    public void setFillColor(Color c)
    {
        fillColor = c;
    }
}
