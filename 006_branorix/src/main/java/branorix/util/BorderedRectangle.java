/*
 * Holds a rectangle's border style, thickness, border colour and optional fill colour. It converts
 * between the content area and the full area the border needs: getOuterBounds grows a content
 * rectangle, and getInnerBounds shrinks this rectangle by the same amount. paintBorder draws the
 * border and fill inside this rectangle's own bounds. Styles NONE (0) and SOLID (1) are drawn
 * here, and the numbered styles 2 to 5 are passed to _Wa20._112. None of the setters repaints, so
 * the owner must repaint after changing a value.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/*
    A class which knows how to draw its own borders.
*/

public class BorderedRectangle extends Rectangle {
    // No border.
    private static final int NONE = 0;
    
    // Solid line; may draw variable width.
    private static final int SOLID = 1;
    
    // Default border color is black.
    private static final Color DEFAULT_COLOR = Color.black;
    
    // Instance data.
    
    // Border style:
    private int borderStyle;
    
    // Border thickness:
    private int thickness;
    
    // Border color:
    private Color borderColor;
    
    // Fill color:
    private Color fillColor;
    
    /*
        Constructors.
        These are all simply calls to one central, parameterized constructor.
    */
    public BorderedRectangle() {
        // With style NONE and a null fill colour, paintBorder draws nothing; the thickness of 1
        // only matters once setStyle selects SOLID or style 6.
        this(NONE, 1, DEFAULT_COLOR);
    }
    
    public BorderedRectangle(int _style) {
        this(_style, 1, DEFAULT_COLOR);
    }
    
    public BorderedRectangle(int _style, int _thick) {
        this(_style, _thick, DEFAULT_COLOR);
    }
    
    /**
     * fillColor is not set here, so it stays null and nothing is filled until setFillColor is
     * called; NONE and SOLID are private, so outside callers pass the raw style numbers.
     */
    public BorderedRectangle(int _style, int _thick, Color _color) {
        // Store border styles and thickness.
        borderStyle = _style;
        thickness = _thick;
        borderColor = _color;
    }
    
    /**
     * Adds the space the border needs around the content. For SOLID with thickness 2, the inner
     * rectangle (10,10,50,20) becomes (8,8,54,24). NONE returns the argument itself and an unknown
     * style returns this rectangle, so in those cases the result is not a new object.
     */
    public Rectangle getOuterBounds(Rectangle _inner) {
        switch (borderStyle) {
            // Style 6 moves the top edge up by the thickness but adds only one thickness to the
            // height, so no space is kept below the content.
            case 6:
                return new Rectangle(
                    _inner.x - thickness,
                    _inner.y - thickness,
                    _inner.width + 2 * thickness,
                    _inner.height + thickness);
            
            case SOLID:
                return new Rectangle(
                    _inner.x - thickness,
                    _inner.y - thickness,
                    _inner.width + 2 * thickness,
                    _inner.height + 2 * thickness);
            
            case NONE:
                return _inner;
            
            // Styles 2 and 3 use a fixed 2 pixels on every side whatever the thickness. Style 4
            // uses 1 pixel before the content and 2 after, and style 5 uses 2 before and 1 after.
            case 2:
            case 3:
                return new Rectangle(
                    _inner.x - 2, _inner.y - 2,
                    _inner.width + 4, _inner.height + 4);
            
            case 4:
                return new Rectangle(
                    _inner.x - 1, _inner.y - 1,
                    _inner.width + 3, _inner.height + 3);
            
            case 5:
                return new Rectangle(
                    _inner.x - 2, _inner.y - 2,
                    _inner.width + 3, _inner.height + 3);
            
            default:
        }
        
        return this;
    }
    
    /**
     * Removes the same amounts per style that getOuterBounds adds, so getInnerBounds on a
     * rectangle set to getOuterBounds(r) returns r's position and size. NONE and unknown styles
     * return this object itself.
     */
    public Rectangle getInnerBounds() {
        switch (borderStyle) {
            case SOLID:
                return new Rectangle(
                    x + thickness,
                    y + thickness,
                    width - 2 * thickness,
                    height - 2 * thickness);
            
            case NONE:
                return this;
            
            case 2:
            case 3:
                return new Rectangle(x + 2, y + 2, width - 4, height - 4);
            
            case 4:
                return new Rectangle(x + 1, y + 1, width - 3, height - 3);
            
            case 5:
                return new Rectangle(x + 2, y + 2, width - 3, height - 3);
            
            case 6:
                return new Rectangle(
                    x + thickness,
                    y + thickness,
                    width - 2 * thickness,
                    height - thickness);
            
            default:
        }
        
        return this;
    }
    
    public void paintBorder(Graphics g) {
        switch (borderStyle) {
            case SOLID:
                g.setColor(borderColor);
                
                // Each pass draws a one-pixel outline one pixel further in. The -1 is needed
                // because drawRect covers width+1 pixels; for example, thickness 2 and width 10
                // draw widths 9 and then 7.
                for (int i = 0; i < thickness; i++) {
                    g.drawRect(x + i, y + i, width - 2 * i - 1, height - 2 * i - 1);
                }
                
                // The fill covers only getInnerBounds, so it lies inside the drawn lines and
                // leaves them visible.
                if (fillColor != null) {
                    Rectangle r = getInnerBounds();
                    
                    g.setColor(fillColor);
                    g.fillRect(r.x, r.y, r.width, r.height);
                }
                
                return;
            
            case NONE:
                if (fillColor != null) {
                    g.setColor(fillColor);
                    g.fillRect(x, y, width, height);
                }
                
                return;
            
            // Passes fixed white and dark grey colours and whether a fill colour is set;
            // borderColor and thickness are not passed. Style 6 and unknown styles reach the end
            // of the switch without drawing.
            case 2:
            case 3:
                _Wa20._112(g, this, borderStyle, Color.white, Color.darkGray, fillColor, fillColor != null, false);
                return;
            
            case 4:
                _Wa20._112(g, this, borderStyle, Color.white, Color.darkGray, fillColor, fillColor != null, false);
                return;
            
            case 5:
                _Wa20._112(g, this, borderStyle, Color.white, Color.darkGray, fillColor, fillColor != null, false);
        }
    }
    
    /**
     * Only stores the value; the bounds methods use it on their next call.
     */
    public void setStyle(int style) {
        borderStyle = style;
    }
    
    public void setThickness(int thick) {
        thickness = thick;
    }
    
    public void setBorderColor(Color color) {
        borderColor = color;
    }
    
    public void setFillColor(Color c) {
        fillColor = c;
    }
}
