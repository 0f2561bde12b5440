/*
 * Draws AWT border decorations inside a rectangle, chosen by one of the integer style constants.
 * The shorter paint overloads pass default arguments to the eight-argument form. That form can
 * first fill the whole rectangle with the over colour, then picks a private helper by style to
 * draw one- or two-pixel edges in the hi and lo colours. The Graphics colour is left at the last
 * colour used, so callers set their own colour again afterwards.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class BorderPainter
{
    public static final int STYLE_NONE          = 0;
    public static final int STYLE_LINE          = 1;
    public static final int STYLE_RAISED        = 2;
    public static final int STYLE_LOWERED       = 3;
    public static final int STYLE_BEVEL_RAISED  = 4;
    public static final int STYLE_BEVEL_LOWERED = 5;
    public static final int STYLE_FLAT          = 6;

    /**
     * Draws two outlines, each one pixel smaller than r. The second is shifted one pixel right and
     * down, so together they cover exactly r. For r=(0,0,20,10) the columns are 0..18, then 1..19.
     * The second colour is drawn last and wins where the outlines cross.
     */
    private static void drawBox(Graphics g, Rectangle r, Color lo, Color hi, boolean rounded)
    {
        g.setColor(lo);

        if (rounded == true)
        {
            g.drawRoundRect(r.x, r.y, r.width-2, r.height-2, 10, 10);
        }
        else
        {
            g.drawRect(r.x, r.y, r.width-2, r.height-2);
        }

        g.setColor(hi);

        if (rounded == true)
        {
            g.drawRoundRect(r.x+1, r.y+1, r.width-2, r.height-2, 10, 10);
        }
        else
        {
            g.drawRect(r.x+1, r.y+1, r.width-2, r.height-2);
        }
    }

    private static void drawBevel(Graphics g, Rectangle r, Color lo, 
            Color hi, boolean rounded, boolean raised)
    {
        // The raised branch paints a one-pixel top-left edge in the first colour and a two-pixel
        // bottom-right edge in the second. The lowered branch does the reverse, and the -1 and -2
        // offsets keep every line inside r.
        if (raised == true)
        {
            /*
             * Raised thin edge
             */
            g.setColor(lo); // top-left
            g.drawLine(r.x, 
                       r.y+r.height-1, 
                       r.x, r.y);
            g.drawLine(r.x+1, 
                       r.y, 
                       r.x+r.width-1, r.y);

            g.setColor(hi); // bottom-right
            g.drawLine(r.x, 
                       r.y+r.height-1, 
                       r.x+r.width-1, r.y+r.height-1);
            g.drawLine(r.x+1, 
                       r.y+r.height-2, 
                       r.x+r.width-1, r.y+r.height-2);
            g.drawLine(r.x+r.width-1, 
                       r.y, 
                       r.x+r.width-1, r.y+r.height-1);
            g.drawLine(r.x+r.width-2, 
                       r.y+1, 
                       r.x+r.width-2, r.y+r.height-1);
        }
        else
        {
            /*
             * Lowered edge
             */
            g.setColor(lo);

            /*
             * upper left
             */
            g.drawLine(r.x, r.y+r.height-1, r.x, r.y);
            g.drawLine(r.x+1, r.y, r.x+r.width-1, r.y);
            g.drawLine(r.x+1, r.y+r.height-2, r.x+1, r.y+1);
            g.drawLine(r.x+1, r.y+1, r.x+r.width-2, r.y+1);

            /*
             * lower right
             */
            g.setColor(hi);
            g.drawLine(r.x+1, r.y+r.height-1, r.x+r.width-1, r.y+r.height-1);
            g.drawLine(r.x+r.width-1, r.y+1, r.x+r.width-1, r.y+r.height-1);
        }
    }
    private static void drawFlat(Graphics g, Rectangle r, Color hi, Color lo, Color over, boolean rounded)
    {
        /*
         * outline
         */
        g.setColor(hi);
        // drawRect covers width+1 pixels, so width-1 keeps the outline inside r.
        g.drawRect(r.x, r.y, r.width-1, r.height-1);

        /*
         * bottom edge in the fill colour
         */
        g.setColor(over);
        // Repaints the bottom row in the over colour, leaving the two corner pixels, so the bottom
        // edge merges with the fill.
        g.drawLine(r.x+1, r.y+r.height-1, r.x+r.width-2, r.y+r.height-1);
    }

    public static void paint(Graphics g, Rectangle r, int style, Color hi, Color lo)
    {
        BorderPainter.paint(g,r,style,hi,lo,null,false,false);
    }

    public static void paint(Graphics g, Rectangle r, int style,
            Color hi, Color lo, Color over, boolean fillBorder)
    {
        BorderPainter.paint(g,r,style,hi,lo,over,fillBorder,false);
    }

    public static void paint(Graphics g, Rectangle r, int style,
               Color hi, Color lo, Color over, boolean fillBorder, boolean rounded)
    {
        // The fill is drawn before the border so the edges land on top of it.
        if (fillBorder == true)
        {
            g.setColor(over);
            if (rounded == true)
            {
                g.fillRoundRect(r.x+0, r.y+0, r.width, r.height, 10, 10);
            }
            else
            {
                g.fillRect(r.x+0, r.y+0, r.width, r.height);
            } 
        }

        // A style matching no case draws no border, though the fill above still happens.
        switch (style)
        {
            case STYLE_NONE:
                break;

            case STYLE_LINE:
                g.setColor(lo);
                if (rounded == true)
                {
                    g.drawRoundRect(r.x, r.y, r.width-1, r.height-1, 10, 10);
                }
                else
                {
                    g.drawRect(r.x, r.y, r.width-1, r.height-1);
                }
                break;

            case STYLE_RAISED:
                // RAISED and LOWERED share drawBox with the colours swapped: lo goes on the outer
                // outline for raised, hi for lowered.
                drawBox(g,r,lo,hi,rounded);
                break;

            case STYLE_LOWERED:
                drawBox(g,r,hi,lo,rounded);
                break;

            case STYLE_BEVEL_LOWERED:
                drawBevel(g,r,lo,hi,rounded,false);
                break;

            case STYLE_BEVEL_RAISED:
                drawBevel(g,r,hi,lo,rounded,true);
                break;

            case STYLE_FLAT:
                // drawFlat's hi parameter receives lo, so the outline is drawn in lo.
                drawFlat(g,r,lo,hi,over,rounded);
                break;
        }
    }
}
