/*
 * Picks the colours for a character cell's border highlight and draws it. A style number selects
 * both the active and inactive foreground/background pair, and which line shape paint draws. When
 * deferred is set, the owner's _702() answer decides whether the highlight shows at all. Before
 * drawing, paint also calls the owner's _700().
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class BorderStyle
{
    private int style = 0;
    private Color color;
    private _Pt52 owner;
    private boolean deferred;

    public static final int STYLE_0 = 0;
    public static final int STYLE_1 = 1;
    public static final int STYLE_2 = 2;
    public static final int STYLE_3 = 3;
    public static final int STYLE_4 = 4;
    public static final int STYLE_5 = 5;

    public BorderStyle(_Pt52 owner)
    {
        this.owner = owner;
        this.color = Color.blue;
        deferred = false;
    }

    public void setStyle(int style)
    {
        this.style = style;
    }

    public int getStyle()
    {
        return this.style;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }

    public Color getColor()
    {
        return this.color;
    }

    public boolean isDeferred()
    {
        return deferred;
    }

    public void setDeferred(boolean b)
    {
        deferred = b;
    }

    /**
     * Returns the colour to use when the highlight is active. Example: style 0 with isUnderScore
     * false gives the border colour; style 1 gives fg; styles 2 to 5 give bg. A deferred border
     * whose owner's _702() is false gives bg, ahead of any style.
     */
    public Color activeColor(Color fg, Color bg, boolean isUnderScore)
    {
        if (deferred && !owner._702())
        {
            return bg;
        } else
        if (style == 1)
        {
            return fg;
        } else
        if (style == 0)
        {
            if (isUnderScore)
            {
                return bg;
            } else
            {
                return color;
            }
        } else
        {
            return bg;
        }
    }

    /**
     * Mirror of activeColor for the inactive case; for each branch it returns the other side of
     * the pair. For example, style 1 gives bg here where activeColor gives fg, and style 0 with an
     * underscore gives the border colour.
     */
    public Color inactiveColor(Color fg, Color bg, boolean isUnderScore)
    {
        if (deferred && !owner._702())
        {
            return fg;
        } else
        if (style == 1)
        {
            return bg;
        } else
        if (style == 0)
        {
            if (isUnderScore)
            {
                return color;
            } else
            {
                return fg;
            }
        } else
        {
            return fg;
        }
    }

    protected void paint(Graphics g, Rectangle area)
    {
        paint(g, area, false);
    }

    protected void paint(Graphics g, Rectangle area, boolean wide)
    {
        // The owner's _700() runs before the check, so it is called on every deferred paint,
        // including those that end up drawing nothing.
        if (deferred)
        {
            owner._700();
            if (!owner._702())
            {
                return;
            }
        }
        g.setColor(color);
        switch (style)
        {
        case 2: // bottom line
            g.drawLine(area.x, (area.y + area.height) - 1, (area.x + area.width) - 1, (area.y + area.height) - 1);
            break;

        case 3: // two-pixel bar on the left
            g.drawLine(area.x, area.y, area.x, (area.y + area.height) - 1);
            g.drawLine(area.x + 1, area.y, area.x + 1, (area.y + area.height) - 1);
            break;

        case 4: // box, optionally twice as wide
            // drawRect covers width plus one pixels, so a 10-pixel cell gives width 9 and a box
            // that fits the cell; with wide it becomes 19, spanning two cells.
            int width = area.width - 1;
            if (wide)
            {
                width += area.width;
            }
            g.drawRect(area.x, area.y, width, area.height - 1);
            break;
        }
    }
}
