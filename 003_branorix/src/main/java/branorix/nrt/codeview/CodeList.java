/*
 * A JList that, whenever its font is set, measures the prototype cell with that font and fixes
 * every row to the measured width and height.
 */
package branorix.nrt.codeview;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

public class CodeList extends JList
{

    public CodeList()
    {

        super();
    }


    public CodeList(ListModel dataModel)
    {

        super(dataModel);
    }


    public void setFont(Font font)
    {

        super.setFont(font);

        ListCellRenderer renderer = getCellRenderer();
        Object proto = getPrototypeCellValue();

        // Renderer or prototype may be null, for example before a prototype is set; then only the
        // font changes.
        if (renderer != null && proto != null)
        {

            Component cellComp =
                renderer.getListCellRendererComponent(this, proto, 0, false,
                    false);

            Font origFont = cellComp.getFont();
            cellComp.setFont(getFont());

            Dimension size = cellComp.getPreferredSize();
            setFixedCellWidth(size.width);
            setFixedCellHeight(size.height);

            // The cell component's own font is restored, since the renderer may return the same
            // component for every cell.
            cellComp.setFont(origFont);
        }

        // Resizing happens only when the list sits in a viewport, so the scroll pane picks up the
        // new size.
        if (getParent() instanceof JViewport)
        {

            setSize(getPreferredSize());
            repaint();
        }
    }
}
