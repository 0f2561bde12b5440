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
    private _Wa21 owner;

    private static final int ROW_PADDING = 8;

    ItemPanel(_Wa21 itemListView, int id) {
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
            _Wa34 row = (_Wa34) getComponent(i);
            row._190((_Wa12) items.elementAt(firstIndex + i));
        }
    }

    public boolean hasRoom() {
        if (rowCount < maxRows)
            return true;
        return false;
    }

    protected void updateRowCount() {
        if (owner._132().size() == 0)
            return;
        int oldCount = rowCount;
        int newCount;
        int i;

        if (owner._132().size() > getMaxRows())
            newCount = getMaxRows();
        else
            newCount = owner._132().size();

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

    public void removeRow() {
        if (rowCount == 0)
            return;
        Component row = getComponent(rowCount - 1);
        if (row != null)
            remove(row);
        rowCount--;

        if (firstIndex > 0 && (firstIndex + rowCount) > owner._132().size())
            firstIndex = owner._132().size() - rowCount;
    }

    public void addRow() {
        _Wa34 row;
        row = new _Wa34(this, rowCount);
        add(row);
        rowCount++;

        if (firstIndex + rowCount > owner._132().size())
            firstIndex = owner._132().size() - rowCount;

        updateRows(owner._132());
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

    public void handleRowEvent(_Wa34 row, int clicks, int button) {
        owner._130(row, clicks, button);
    }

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
        return owner._121();
    }

    public int[] getColumnOffsets() {
        return owner._122();
    }

    public int getId() {
        return id;
    }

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

    public void selectItem(_Wa12 item) {
        owner._120(item);
    }

    public _Wa12 getSelectedItem() {
        return owner._129();
    }

    public void repaintItem(_Wa12 item) {
        for (int i = 0; i < getComponentCount(); i++) {
            _Wa34 row = (_Wa34) getComponent(i);
            if (row._185() == item) {
                row.repaint();
            }
        }
    }
}
