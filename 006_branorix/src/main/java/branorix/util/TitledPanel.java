package branorix.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;

// A class to provide the group-box capability
public class TitledPanel extends Panel {
    private String title;
    private int alignment;
    private FontMetrics fontMetrics;
    private static final int MARGIN = 10;
    private Rectangle titleBounds;
    static final int LEFT = 0;
    static final int CENTER = 1;
    static final int RIGHT = 2;
    
    /**
     * _contents fills the center of a BorderLayout; the border and title are painted in the
     * insets. The alignment must be LEFT, CENTER or RIGHT, or titleBounds is never set.
     */
    public TitledPanel(String _title, Component _contents, int _alignment) {
        title = _title;
        alignment = _alignment;
        setLayout(new BorderLayout());
        add("Center", _contents);
    }
    
    public Insets getInsets() {
        // Get the font metrics, if we don't already have them.
        if (fontMetrics == null) {
            // Fetched once and kept, so a later font change does not change the metrics used here.
            fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
        }
        
        // Get the bounds of the title text
        layoutTitle();
        
        // Give a 3 pixel margin on the sides and bottom for the border and
        // the full font height on top for the title.
        return new Insets(fontMetrics.getHeight(), 3, 3, 3);
    }
    
    // Paint on top of the panel to draw the border and title string
    public void paint(Graphics _g) {
        // Draw the border.
        _g.setColor(getForeground());
        // The top edge runs at half the font height, through the middle of the title row. paint
        // depends on getInsets having already set fontMetrics and titleBounds.
        _g.drawRect(
            0, fontMetrics.getHeight() / 2,
            getSize().width-1, getSize().height-fontMetrics.getHeight() / 2 - 1);
        
        // Blank out area for the string.
        _g.setColor(getBackground());
        // Clearing the title box erases the border line behind the text.
        _g.fillRect(titleBounds.x, titleBounds.y, titleBounds.width, titleBounds.height);
        
        // Draw text on top.
        _g.setColor(getForeground());
        // Baseline is top + height - descent; with height 16 and descent 4, it sits 12 pixels
        // down.
        _g.drawString(title, titleBounds.x, titleBounds.y + fontMetrics.getHeight() - fontMetrics.getDescent());
    }
    
    // Calculate the bounding box for the title string.
    private void layoutTitle() {
        switch (alignment) {
            case LEFT:
                titleBounds = new Rectangle(
                    MARGIN, 0,
                    fontMetrics.stringWidth(title), fontMetrics.getHeight());
                break;
            
            case RIGHT:
                titleBounds = new Rectangle(
                    getSize().width - MARGIN - fontMetrics.stringWidth(title), 0,
                    fontMetrics.stringWidth(title), fontMetrics.getHeight());
                break;
            
            case CENTER:
                titleBounds = new Rectangle(
                    (getSize().width - fontMetrics.stringWidth(title)) / 2, 0,
                    fontMetrics.stringWidth(title), fontMetrics.getHeight());
        }
    }
    
    public void setSize(int _x, int _y) {
        super.setSize(_x, _y);
        // getInsets() obtains the font metrics if needed and lays out the title.
        if (getFont() != null)
            getInsets();
    }
}
