/*
 * An AWT component that draws text split on newlines, one string per line, aligned left, right or
 * centred, with the block centred vertically. parseLines fills the lines Vector, measure reads the
 * font metrics to get each line's width and the line height, and paint positions each line from
 * those values. measure is called from addNotify, setText and setFont but not from the
 * constructor. Until one of them runs, all widths and heights are zero.
 */
package branorix.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

public class MultiLineLabel extends Canvas {
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    
    protected Vector lines;
    protected int lineCount;
    
    protected int marginX;
    protected int marginY;
    
    protected int lineHeight;
    protected int ascent;
    protected int[] lineWidths;
    
    protected int maxWidth;
    
    protected int alignment = LEFT;
    
    protected boolean drawBorder;
    
    /**
     * Newlines are returned as tokens, so an empty line appears only as a newline that follows a
     * newline or starts the text. "a\n\nb" gives "a", "" and "b"; a leading newline gives a
     * leading empty line; a trailing newline adds none; empty text gives zero lines.
     */
    protected void parseLines(String text) {
        StringTokenizer tokens = new StringTokenizer(text, "\n", true);
        /* ignoreSep detects empty lines.  A newline occurring immediately after
            another newline signifies an empty line.
        */
        boolean ignoreSep = true;
        
        lines.removeAllElements();
        
        while (tokens.hasMoreTokens()) {
            String tok = tokens.nextToken();
            
            /*
                If this token is a separator, add an empty string to
                signify an empty line of text if necessary.
            */
            if (tok.startsWith("\n")) {
                if (ignoreSep) {
                    lines.addElement("");
                }
                ignoreSep = true;
            }
            else {
                lines.addElement(tok);
                ignoreSep = false;
            }
        }
        
        lineCount = lines.size();
        // The new widths array is all zeros until measure fills it.
        lineWidths = new int[lineCount];
    }
    
    protected void measure() {
        FontMetrics fm = getFontMetrics(getFont());
        
        // With no font metrics available, the method returns and leaves the previous sizes as they
        // were.
        if (fm == null) {
            return;
        }
        
        lineHeight = fm.getHeight();
        ascent = fm.getAscent();
        maxWidth = 0;
        
        for (int i = 0; i < lineCount; i++) {
            lineWidths[i] = fm.stringWidth((String)lines.elementAt(i));
            
            if (lineWidths[i] > maxWidth) {
                maxWidth = lineWidths[i];
            }
        }
    }
    
    /**
     * The text is parsed but not measured; measuring needs the font, which happens from addNotify.
     */
    public MultiLineLabel(String text, int mx, int my, int align, boolean border) {
        lines = new Vector();
        parseLines(text);
        
        marginX = mx;
        marginY = my;
        
        alignment = align;
        drawBorder = border;
    }
    
    public MultiLineLabel(String text, int mx, int my, int align) {
        this(text, mx, my, align, false);
    }
    
    public MultiLineLabel(String text, int mx, int my) {
        this(text, mx, my, LEFT);
    }
    
    public MultiLineLabel(String text, int align) {
        this(text, 10, 10, align);
    }
    
    public MultiLineLabel(String text) {
        this(text, 10, 10, LEFT);
    }
    
    public void setText(String text) {
        parseLines(text);
        measure();
        repaint();
    }
    
    public void setFont(Font font) {
        super.setFont(font);
        measure();
        repaint();
    }
    
    public void setForeground(Color color) {
        super.setForeground(color);
        repaint();
    }
    
    public void setAlignment(int align) {
        alignment = align;
        repaint();
    }
    
    public void setMarginX(int mx) {
        marginX = mx;
        repaint();
    }
    
    public void setMarginY(int my) {
        marginY = my;
        repaint();
    }
    
    public int getAlignment() {
        return alignment;
    }
    
    public int getMarginX() {
        return marginX;
    }
    
    public int getMarginY() {
        return marginY;
    }
    
    public void addNotify() {
        super.addNotify();
        measure();
    }
    
    /**
     * Adds both margins on each axis; for example, 3 lines of height 15, a widest line of 80 and
     * margins of 10 give 100 by 65.
     */
    public Dimension getPreferredSize() {
        return new Dimension(maxWidth + 2 * marginX, lineCount * lineHeight + 2 * marginY);
    }
    
    /**
     * Unlike the preferred size, this leaves out the margins.
     */
    public Dimension getMinimumSize() {
        return new Dimension(maxWidth, lineCount * lineHeight);
    }
    
    public void paint(Graphics g) {
        Dimension d = getSize();
        // The block is centred vertically, and marginY is not used. With height 100, 3 lines of 15
        // and ascent 12, the first baseline is 12 + 27 = 39.
        int x, y = ascent + (d.height - lineCount * lineHeight) / 2;
        
        for (int i = 0; i < lineCount; i++) {
            switch (alignment) {
                case LEFT:
                    x = marginX;
                    break;
                case RIGHT:
                    x = d.width - marginX - lineWidths[i];
                    break;
                // CENTER and any unknown alignment value come here; the line is centred and
                // marginX is ignored.
                default:
                    x = (d.width - lineWidths[i]) / 2;
                    break;
            }
            
            g.drawString((String)lines.elementAt(i), x, y);
            
            y += lineHeight;
        }
        
        if (drawBorder) {
            g.drawRect(0, 0, d.width - 1, d.height - 1);
        }
    }
}
