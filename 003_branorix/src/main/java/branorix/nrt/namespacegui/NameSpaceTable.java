/*
 * JTable that handles row deletions itself and passes every other model event to the default
 * handling.
 */
package branorix.nrt.namespacegui;

import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class NameSpaceTable extends JTable {

    public NameSpaceTable(TableModel dm) {
        super(dm);
    }

    public void tableChanged(TableModelEvent ev) {
        // Type -1 is TableModelEvent.DELETE.
        if (ev.getType() == -1)
            tableRowsDeleted(ev);
        else
            super.tableChanged(ev);
    }

    private void tableRowsDeleted(TableModelEvent ev) {
        int firstRow = ev.getFirstRow();
        if (firstRow < 0)
            firstRow = 0;

        int rowHeight = getRowHeight() + getRowMargin();

        int deleteCount = ev.getLastRow() - firstRow + 1;
        // Repaint area from the first deleted row downwards. For first row 2, last row 4, row
        // height 16, margin 1 and 10 remaining rows, y is 34 and height is (10 - 2 + 3) * 17 =
        // 187.
        Rectangle deletedArea =
                new Rectangle(0, firstRow * rowHeight, getColumnModel().getTotalColumnWidth(),
                        (getRowCount() - firstRow + deleteCount) * rowHeight);

        if (selectionModel != null) {
            int lastRow = ev.getLastRow();
            // A negative last row is taken to reach the last current row.
            if (lastRow < 0)
                lastRow = getRowCount() - 1;
            selectionModel.removeSelectionInterval(firstRow, lastRow);
        }

        revalidate();
        repaint(deletedArea.x, deletedArea.y, deletedArea.width, deletedArea.height);
    }
}
