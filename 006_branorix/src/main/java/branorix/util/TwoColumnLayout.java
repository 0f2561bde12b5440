package branorix.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out children in pairs, one pair per row: even indices are labels in the left column, odd
 * indices are fields to their right. An odd count leaves the last label without a field. The add
 * and remove hooks are empty because every call reads getComponents afresh.
 */
public class TwoColumnLayout implements LayoutManager {
    private int horizontalGap;
    private int verticalGap;
    private int marginX;
    private int marginY;
    
    public TwoColumnLayout() {
        this(0, 0);
    }
    
    public TwoColumnLayout(int _horizontalGap, int _verticalGap) {
        this(_horizontalGap, _verticalGap, 0, 0);
    }
    
    public TwoColumnLayout(int _horizontalGap, int _verticalGap, int _marginX, int _marginY) {
        horizontalGap = _horizontalGap;
        verticalGap = _verticalGap;
        marginX = _marginX;
        marginY = _marginY;
    }
    
    public void addLayoutComponent(String _name, Component _comp) {
    }
    
    public void removeLayoutComponent(Component _comp) {
    }
    
    // Determine the maximum width that any label will take.
    private final static int maxLabelWidth(Component[] _children) {
        int max = 0;
        
        for (int i = 0; i < _children.length; i += 2) {
            max = Math.max(max, _children[i].getPreferredSize().width);
        }
        
        return max;
    }
    
    // Determine the maximum width taken by the field components,
    // i.e. the components at odd indices, each of which sits to
    // the right of its label.
    private final static int maxFieldWidth(Component[] _children) {
        int max = 0;
        
        for (int i = 1; i < _children.length; i += 2) {
            max = Math.max(max, _children[i].getPreferredSize().width);
        }
        
        return max;
    }
    
    // Determine the maximum height used by any component.
    private final static int maxHeight(Component[] _children) {
        int max = 0;
        
        for (int i = 0; i < _children.length; i++) {
            max = Math.max(max, _children[i].getPreferredSize().height);
        }
        
        return max;
    }
    
    // Lay out the components.
    public void layoutContainer(Container _parent) {
        // Get inset of parent, if there is one.
        Insets g = _parent.getInsets();
        
        // Obtain the components contained in _parent for layout.
        Component[] c = _parent.getComponents();
        
        int max = maxLabelWidth(c);
        // Fields get all the width left after insets, the widest label, the gap and both margins.
        // This goes negative in a narrow parent.
        int maxTxt = _parent.getSize().width - g.left - g.right - max - horizontalGap - 2 * marginX;
        int maxHeight = maxHeight(c);
        // Rounds up, so 5 components give 3 rows.
        int rows = (c.length + 1) / 2;
        int rowHeight = maxHeight;
        
        // Determine the height of each row.
        int avHeight = _parent.getSize().height - g.top - g.bottom;
        
        // Rows stretch only when the preferred heights plus gaps fit, sharing the space evenly.
        // With avHeight 200, 3 rows, gap 5 and marginY 10: (200 - 10 - 20) / 3 = 56. Otherwise
        // every row takes the tallest preferred height.
        if (rows > 0 && maxHeight * rows + verticalGap * (rows - 1) < avHeight) {
            rowHeight = (avHeight - verticalGap * (rows - 1) - 2 * marginY) / rows;
        }
        
        // Starting coordinates for labels and text controls.
        int px = marginX + g.left, py = marginY + g.top;
        int tx = px + max + horizontalGap;
        
        for (int i = 0; i < c.length; i += 2) {
            // Position the label.
            c[i].setBounds(px, py, max, rowHeight);
            
            // Position the text control.
            if (c.length > i + 1) {
                c[i + 1].setBounds(tx, py, maxTxt, rowHeight);
            }
            
            py += rowHeight + verticalGap;
        }
    }
    
    /**
     * Always 0 by 0, whatever the children.
     */
    public Dimension minimumLayoutSize(Container _parent) {
        return new Dimension(0, 0);
    }
    
    public Dimension preferredLayoutSize(Container _parent) {
        // Obtain the components contained in _parent for layout.
        Component[] c = _parent.getComponents();
        
        // The width is the sum of the width of the widest label and
        // the width of the widest text box, plus the horizontal
        // gap between the two, plus the margin width.
        int maxLabel = maxLabelWidth(c);
        int maxField = maxFieldWidth(c);
        int maxHeight = maxHeight(c);
        int rows = (c.length + 1) / 2;
        Insets g = _parent.getInsets();
        
        // With labels 80 wide, fields 120, gap 5, marginX 10 and no insets, this is 80 + 120 + 5 +
        // 20 = 225.
        int width = g.left + g.right + maxLabel + maxField + horizontalGap + 2 * marginX;
        int height = g.top + g.bottom + rows * maxHeight + (rows - 1) * verticalGap + 2 * marginY;
        
        return new Dimension(width, height);
    }
}
