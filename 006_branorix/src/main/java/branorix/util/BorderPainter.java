/*
 * Static helpers paint a rectangular border of a chosen style inside an area, optionally filling
 * the background first. The shorter paintBorder overloads delegate to the full one with square
 * corners and, for the five-argument form, no fill. The style constant selects which private
 * drawer runs. The colour arguments are swapped between paired styles, so each pair is mirrored by
 * the same code.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Helper class with static methods for painting a rectangular 
 * border around a component. The methods take an optional background
 * color and can be made to fill out the background or not.
 *
 */
public class BorderPainter {
   public static final int STYLE_NONE = 0;
   public static final int STYLE_OUTLINE = 1;
   public static final int STYLE_RAISED = 2;
   public static final int STYLE_SUNKEN = 3;
   public static final int STYLE_LEFT_TOP = 4;
   public static final int STYLE_RIGHT_BOTTOM = 5;
   public static final int STYLE_UNDERLINE = 6;

   /**
    * Draws two rectangles one pixel apart, each shrunk by 2, so the second covers the bottom and
    * right edges. For an area (0,0,10,10), the first spans 0..8 and the second 1..9. The first
    * colour therefore shows on the top and left, and the second on the bottom and right.
    */
   private static void drawRectBorder(Graphics g, Rectangle area, Color outerColor, Color innerColor, boolean rounded) {
  	  g.setColor(outerColor);
  	  // Upper left
     if (rounded)
        g.drawRoundRect(area.x, area.y, area.width - 2, area.height - 2, 10, 10);
     else
        g.drawRect(area.x, area.y, area.width - 2, area.height - 2);
  	  g.setColor(innerColor);
  	  // Bottom right
     if (rounded)
        g.drawRoundRect(area.x+1, area.y+1, area.width - 2, area.height - 2, 10, 10);
     else
        g.drawRect(area.x+1, area.y+1, area.width - 2, area.height - 2);
   }

   /**
    * With useRhs, the left and top edges get a single line of outerColor and the bottom and right
    * edges a double line of innerColor. Otherwise the left and top edges are doubled in outerColor
    * and the bottom and right edges are single in innerColor.
    */
   private static void drawCornerBorder(Graphics g, Rectangle area, Color outerColor, Color innerColor, boolean rounded, boolean useRhs) {
   	// The x goes right and the y goes down...
      if (useRhs) {
	  	   g.setColor(outerColor);
	  	   g.drawLine(area.x, area.y + area.height - 1, area.x, area.y);
	  	   g.drawLine(area.x + 1, area.y, area.x + area.width - 1, area.y);
	  	   g.setColor(innerColor);
	  	   g.drawLine(area.x, area.y + area.height - 1, area.x + area.width - 1, area.y + area.height - 1);
	  	   g.drawLine(area.x + 1, area.y + area.height - 2, area.x + area.width - 1, area.y + area.height - 2);
	  	   g.drawLine(area.x + area.width - 1, area.y, area.x + area.width - 1, area.y + area.height - 1);
	  	   g.drawLine(area.x + area.width - 2, area.y + 1, area.x + area.width - 2, area.y + area.height - 1);
      } else {
	  	   g.setColor(outerColor);
	  	   g.drawLine(area.x, area.y + area.height - 1, area.x, area.y);
	  	   g.drawLine(area.x + 1, area.y, area.x + area.width - 1, area.y);
	  	   g.drawLine(area.x + 1, area.y + area.height - 2, area.x + 1, area.y + 1);
	  	   g.drawLine(area.x + 1, area.y + 1, area.x + area.width - 2, area.y + 1);
	  	   g.setColor(innerColor);
	  	   g.drawLine(area.x + 1, area.y + area.height - 1, area.x + area.width - 1, area.y + area.height - 1);
	  	   g.drawLine(area.x + area.width - 1, area.y + 1, area.x + area.width - 1, area.y + area.height - 1);
      }
   }

   /**
    * Outlines the whole area, then repaints the bottom edge between the corner pixels in the
    * background colour. This leaves the top, the sides and the two bottom corner pixels.
    */
   private static void drawUnderlineBorder(Graphics g, Rectangle area, Color outerColor, Color innerColor, Color backGround, boolean rounded) {
  	  g.setColor(outerColor);
     g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
  	  g.setColor(backGround);
     g.drawLine(area.x + 1, area.y + area.height - 1, area.x + area.width - 2, area.y + area.height - 1);
   }

   public static void paintBorder(Graphics g, Rectangle area, int style, Color outerColor, Color innerColor) {
      paintBorder(g, area, style, outerColor, innerColor, null, false, false);
   }

   public static void paintBorder(Graphics g, Rectangle area, int style, Color outerColor, Color innerColor, Color backGround, boolean paintBackground) {
      paintBorder(g, area, style, outerColor, innerColor, backGround, paintBackground, false);
   }

   public static void paintBorder(Graphics g, Rectangle area, int style, Color outerColor, Color innerColor, Color backGround, boolean paintBackground, boolean rounded) {
      // The fill comes before the style drawing, so the border lines land on top of the
      // background.
      if (paintBackground) {
   	     g.setColor(backGround);
         if (rounded)
            g.fillRoundRect(area.x, area.y, area.width, area.height, 10, 10);
         else
            g.fillRect(area.x, area.y, area.width, area.height);
      }

   	  // RAISED and SUNKEN share one drawer with the colours swapped: RAISED puts innerColor on the
   	  // top and left, SUNKEN puts outerColor there. RIGHT_BOTTOM likewise swaps the colours of the
   	  // corner drawer. STYLE_NONE and any value without a case draw nothing beyond the optional
   	  // fill.
   	  switch(style) {
         case BorderPainter.STYLE_RAISED: drawRectBorder(g, area, innerColor, outerColor, rounded); break;
         case BorderPainter.STYLE_SUNKEN: drawRectBorder(g, area, outerColor, innerColor, rounded); break;
         case BorderPainter.STYLE_LEFT_TOP: drawCornerBorder(g, area, outerColor, innerColor, rounded, true); break;
         case BorderPainter.STYLE_RIGHT_BOTTOM: drawCornerBorder(g, area, innerColor, outerColor, rounded, false); break;
         // Width-1 and height-1 place the right and bottom lines on the last pixel column and row;
         // a width of 10 at x 0 draws columns 0 and 9.
         case BorderPainter.STYLE_OUTLINE: {
  	  		  g.setColor(innerColor);
            if (rounded)
               g.drawRoundRect(area.x, area.y, area.width - 1, area.height - 1, 10, 10);
            else
               g.drawRect(area.x, area.y, area.width - 1, area.height - 1);
  	     } break;
        case BorderPainter.STYLE_UNDERLINE: drawUnderlineBorder(g, area, innerColor, outerColor, backGround, rounded); break;
     }
   }
}
