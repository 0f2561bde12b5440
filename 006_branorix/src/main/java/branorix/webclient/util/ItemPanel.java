/*
 * Shows a window of rows from the owning scrolling panel's item list, with one ColumnCell child
 * per visible row, starting at firstIndex. updateRowCount sets the child count to the number of
 * rows that fit in the current height, or to the item count if that is smaller. It then lays the
 * children out as stacked full-width strips of rowHeight pixels. Row height comes from the font
 * metrics and is computed only after addNotify, so sizing depends on the peer existing. Column
 * geometry, selection and popups are delegated to the owner.
 */
package branorix.webclient.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

public class ItemPanel extends Panel {
    private Dimension preferredSize = new Dimension(0, 0);
    private int rowCount;
    private int maxRows;
    private int firstIndex;
    private int rowHeight;
    private int id;
    private boolean notified = false;
    private ScrollingRowPanel owner;

    private static final int ROW_PADDING = 8;

    ItemPanel(ScrollingRowPanel itemListView, int id) {
        super();
        this.id = id;
        this.owner = itemListView;
        setLayout(null);
        setBackground(Color.white);
        setForeground(Color.black);
    }

    public void updateRows(Vector items) {
        if (items.size() == 0)
            return;
        for (int i = 0; i < rowCount; i++) {
            ColumnCell row = (ColumnCell) getComponent(i);
            // Row i shows item firstIndex + i, so firstIndex plus rowCount must stay within the
            // item count; for example, 10 items, 4 rows and firstIndex 6 show items 6 to 9.
            row.setLabelProvider((LabelProvider) items.elementAt(firstIndex + i));
        }
    }

    public boolean hasRoom() {
        if (rowCount < maxRows)
            return true;
        return false;
    }

    /**
     * With no items every row is removed. Otherwise the target is the smaller of the item count
     * and getMaxRows; for example, 3 items with room for 5 rows gives 3. Rows are then removed
     * from or appended at the end until the count matches.
     */
    protected void updateRowCount() {
        if (owner.getRows().size() == 0) {
            while (rowCount > 0)
                removeRow();
            return;
        }
        int oldCount = rowCount;
        int newCount;
        int i;

        if (owner.getRows().size() > getMaxRows())
            newCount = getMaxRows();
        else
            newCount = owner.getRows().size();

        if (newCount < oldCount) {
            i = oldCount - newCount;
            while (i > 0) {
                removeRow();
                i--;
            }
        }

        if (newCount > oldCount) {
            i = newCount - oldCount;
            while (i > 0) {
                addRow();
                i--;
            }
        }

        layoutRows();
    }

    /**
     * Removes the last child; if the list has shrunk so that the window runs past its end,
     * firstIndex is pulled back so the last row lands on the last item.
     */
    public void removeRow() {
        if (rowCount == 0)
            return;
        Component row = getComponent(rowCount - 1);
        if (row != null)
            remove(row);
        rowCount--;

        if (firstIndex > 0 && (firstIndex + rowCount) > owner.getRows().size())
            firstIndex = owner.getRows().size() - rowCount;
    }

    public void addRow() {
        ColumnCell row;
        row = new ColumnCell(this, rowCount);
        add(row);
        rowCount++;

        // Growing the window can push it past the list end, so firstIndex moves back; for example,
        // 5 items, rowCount now 3 and firstIndex 3 gives a new firstIndex of 2.
        if (firstIndex + rowCount > owner.getRows().size())
            firstIndex = owner.getRows().size() - rowCount;

        updateRows(owner.getRows());
        layoutRows();
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public void setFirstIndex(int firstIndex) {
        this.firstIndex = firstIndex;
    }

    public int getRowCount() {
        return rowCount;
    }

    /**
     * Recomputes and caches how many whole rows fit in the current height; integer division drops
     * a partial row, so a height of 100 with a row height of 22 gives 4.
     */
    public int getMaxRows() {
        maxRows = getSize().height / rowHeight;
        if (maxRows < 0)
            maxRows = 0;
        return maxRows;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void layoutRows() {
        int rowHeight = getRowHeight();
        int rowWidth = getSize().width;

        for (int i = 0; i < getComponentCount(); i++) {
            Component row = getComponent(i);

            row.setBounds(new Rectangle(0, i * rowHeight, rowWidth, rowHeight));
        }
    }

    public void addNotify() {
        super.addNotify();
        notified = true;
        updateRowHeight();
    }

    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
    }

    public void setFont(Font font) {
        super.setFont(font);
        updateRowHeight();
    }

    public void handleRowEvent(ColumnCell row, int clicks, int button) {
        owner.showPopup(row, clicks, button);
    }

    /**
     * Row height is ascent plus descent plus 8 pixels of padding. It is computed only once
     * addNotify has run, so a font set before the peer exists takes effect when addNotify calls
     * this.
     */
    private void updateRowHeight() {
        if (notified) {
            Font font = getFont();
            FontMetrics metrics =
                Toolkit.getDefaultToolkit().getFontMetrics(font);
            rowHeight = metrics.getAscent()
                + metrics.getDescent()
                + ROW_PADDING;
        }
    }

    public int[] getColumnWidths() {
        return owner.getHeaderWidths();
    }

    public int[] getColumnOffsets() {
        return owner.getHeaderXs();
    }

    public int getId() {
        return id;
    }

    /**
     * Width is fixed at 620; height is four rows while the panel is empty, otherwise maxRows rows
     * as last cached by getMaxRows.
     */
    private void updatePreferredSize() {
        preferredSize.width = 620;
        if (rowCount == 0) {
            preferredSize.height = rowHeight * 4;
        } else {
            preferredSize.height = rowHeight * maxRows;
        }
    }

    public Dimension getPreferredSize() {
        updatePreferredSize();

        return preferredSize;
    }

    public void selectItem(LabelProvider item) {
        owner.setLabelProvider(item);
    }

    public LabelProvider getSelectedItem() {
        return owner.getLabelProvider();
    }

    /**
     * Matches items by identity and repaints every row that shows the item.
     */
    public void repaintItem(LabelProvider item) {
        for (int i = 0; i < getComponentCount(); i++) {
            ColumnCell row = (ColumnCell) getComponent(i);
            if (row.getLabelProvider() == item) {
                row.repaint();
            }
        }
    }
}
