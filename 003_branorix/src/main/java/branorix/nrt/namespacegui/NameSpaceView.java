/*
 * Shows a namespace as a single-selection table backed by a NameSpaceTableModel and reports each
 * selection change to the panel's listeners as a NameSpaceEvent carrying the selected variable or
 * null. Per-column renderers choose an icon, a toggle button, a check box or a blank label, and
 * child rows are drawn blank in the toggle, check box and Boolean columns. When not read-only, it
 * adds renderers for columns 4 to 7, a mouse listener that flips Boolean cells, and a listener
 * that restores and saves column order and widths in Registry.properties. Inner classes reach the
 * model and table through the static modelOf and tableOf accessors.
 */
package branorix.nrt.namespacegui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceFilter;

public class NameSpaceView extends NameSpacePanel implements ListSelectionListener {

    private static final String RESOURCE_PREFIX = "/branorix/nrt/namespacegui/";
    /**
     * The class is resolved by name during static initialization, and a failure surfaces as
     * NoClassDefFoundError; the icons below are looked up relative to it under RESOURCE_PREFIX.
     */
    private static final Class ownClass = loadClass("branorix.nrt.namespacegui.NameSpaceView");
    private static final ImageIcon strClosedIcon = new ImageIcon(ownClass.getResource(RESOURCE_PREFIX + "str_closed.gif"));
    private static final ImageIcon vecOpenIcon = new ImageIcon(ownClass.getResource(RESOURCE_PREFIX + "vec_open.gif"));
    private static final ImageIcon vecClosedIcon = new ImageIcon(ownClass.getResource(RESOURCE_PREFIX + "vec_closed.gif"));
    private static final ImageIcon vecEmptyIcon = new ImageIcon(ownClass.getResource(RESOURCE_PREFIX + "vec_empty.gif"));
    private static final String VIEW_KEY = "namespaceview";
    /**
     * The order string is stored under namespaceview.colpositions, and each width under
     * namespaceview.colsize followed by a view position, for example namespaceview.colsize3.
     */
    private static final String COL_POSITIONS_KEY = VIEW_KEY + ".colpositions";
    private static final String COL_SIZE_KEY = VIEW_KEY + ".colsize";

    private JTable table;
    private NameSpaceTableModel model;
    private ToggleCellRenderer toggleRenderer;

    public NameSpaceView(NameSpace root) {
        this(root, (NameSpaceFilter) null, false);
    }

    public NameSpaceView(NameSpace root, NameSpaceFilter nameSpace, boolean readOnly) {
        super(root, nameSpace);

        // The code below addresses columns 0 to 3, and 4 to 7 only when editable, so the model
        // must supply at least that many columns.
        model = new NameSpaceTableModel(root, nameSpace, readOnly);

        toggleRenderer = new ToggleCellRenderer();

        CheckBoxCellRenderer checkboxRenderer = null;
        DefaultNameRenderer defaultRenderer = new DefaultNameRenderer();
        if (!readOnly)
            checkboxRenderer = new CheckBoxCellRenderer();


        // The toggle's preferred height becomes the minimum row height, so the toggle button in
        // column 0 is not clipped when a small font is set.
        table = new RowHeightTable(model, toggleRenderer.getPreferredHeight());
        table.setBackground(Color.lightGray);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selection changes come back through valueChanged and are forwarded to the panel
        // listeners.
        table.getSelectionModel().addListSelectionListener(this);

        TableColumnModel cm = table.getColumnModel();
        // Renderers are attached to TableColumn objects before ColumnLayoutListener reorders
        // columns; a moved column carries its renderer, so each renderer stays with its model
        // column.
        cm.getColumn(0).setCellRenderer(toggleRenderer);
        cm.getColumn(1).setCellRenderer(defaultRenderer);
        cm.getColumn(2).setCellRenderer(defaultRenderer);
        cm.getColumn(3).setCellRenderer(defaultRenderer);
        if (!readOnly) {
            cm.getColumn(6).setCellRenderer(checkboxRenderer);
            cm.getColumn(7).setCellRenderer(defaultRenderer);
        }

        if (!readOnly) {
            BooleanCellRenderer booleanRenderer = new BooleanCellRenderer();
            cm.getColumn(4).setCellRenderer(booleanRenderer);
            cm.getColumn(5).setCellRenderer(booleanRenderer);
            table.addMouseListener(new CellClickListener());
        }

        // The listener registers itself with the columns and the column model in its constructor,
        // so no reference to it is kept.
        if (!readOnly)
            new ColumnLayoutListener();

        add("Center", new JScrollPane(table));

        // RowHeightTable.setFont can already run during JTable construction while minRowHeight is
        // still 0, so the toggle-height minimum is applied again here.
        int rowHeight = table.getRowHeight();
        table.setRowHeight(Math.max(rowHeight, toggleRenderer.getPreferredHeight()));
    }

    /**
     * In single selection mode, adding an interval replaces the current selection; the model's
     * index is used directly as a view row, which relies on view and model rows matching.
     */
    public void setSelectedVariable(NameSpaceVariable selected) {
        int index = model.indexOfVariable(selected);

        table.addRowSelectionInterval(index, index);
    }

    public NameSpaceVariable getSelectedVariable() {
        int viewIndex = table.getSelectedRow();
        if (viewIndex == -1)
            return null;

        return model.getVariable(viewIndex);
    }

    /**
     * Keeps the panel's filter field and the model's filter in step.
     */
    public void setNameSpace(NameSpaceFilter nameSpace) {
        super.setNameSpace(nameSpace);

        model.setFilter(nameSpace);
    }

    /**
     * Runs for every selection event, including intermediate ones; listeners receive null whenever
     * no row is selected.
     */
    public void valueChanged(ListSelectionEvent event) {
        int index = table.getSelectedRow();

        if (index == -1 || !table.getSelectionModel().isSelectedIndex(index))
            fireSelectionChanged(null);
        else
            fireSelectionChanged(model.getVariable(index));
    }

    public void clear() {
        model.dispose();

        super.clear();
    }

    /**
     * Turns the checked ClassNotFoundException into an error, so the method can be used in a
     * static field initializer.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * Package-level static accessors through which the inner renderer and listener classes reach
     * the model, table, icons and registry keys.
     */
    static NameSpaceTableModel modelOf(NameSpaceView obj) {
        return obj.model;
    }

    static ImageIcon vecClosedIcon() {
        return vecClosedIcon;
    }

    static ImageIcon vecOpenIcon() {
        return vecOpenIcon;
    }

    static ImageIcon strClosedIcon() {
        return strClosedIcon;
    }

    static ImageIcon vecEmptyIcon() {
        return vecEmptyIcon;
    }

    static JTable tableOf(NameSpaceView obj) {
        return obj.table;
    }

    static String colPositionsKey() {
        return COL_POSITIONS_KEY;
    }

    static String colSizeKey() {
        return COL_SIZE_KEY;
    }

    /**
     * Standard text renderer that always passes focus as false, so the focused cell never gets a
     * focus border.
     */
    private class DefaultNameRenderer extends DefaultTableCellRenderer {
        private final NameSpaceView view = NameSpaceView.this;

        DefaultNameRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean selected, boolean focus, int rowIndex,
                                                       int columnIndex) {
            return super.getTableCellRendererComponent(table, value, selected, false, rowIndex, columnIndex);
        }
    }

    /**
     * Draws column 6, whose non-null values are Integers: zero shows an unticked box and any other
     * number a ticked one, while child rows get a blank label. One check box and one label are
     * reused for every cell.
     */
    private class CheckBoxCellRenderer implements TableCellRenderer {
        private final NameSpaceView view = NameSpaceView.this;
        private JCheckBox checkBox;
        private JLabel label;

        public CheckBoxCellRenderer() {
            checkBox = new JCheckBox();
            checkBox.setOpaque(false);
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);

            label = new JLabel();
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean selected, boolean focus, int rowIndex,
                                                       int columnIndex) {
            JComponent comp = checkBox;

            if (value != null) {
                if (NameSpaceView.modelOf(view).isChildRow(rowIndex))
                    comp = label;
                else {
                    int num = ((Integer) value).intValue();
                    checkBox.setSelected(num == 0 ? false : true);
                }
            }

            // Because the same components are reused, opacity and colours are reset on every call;
            // unselected cells become transparent so the table background shows through.
            if (selected) {
                comp.setOpaque(true);
                comp.setBackground(table.getSelectionBackground());
                comp.setForeground(table.getSelectionForeground());
            } else
                comp.setOpaque(false);

            return comp;
        }
    }

    /**
     * Draws column 0. Null values and child rows get a blank label, string variables get a closed
     * string icon, and vectors with no values get an empty icon. Other vectors get the toggle
     * button, pressed when the model reports the row as enabled.
     */
    private class ToggleCellRenderer implements TableCellRenderer {
        private final NameSpaceView view = NameSpaceView.this;
        private JToggleButton toggle;
        private JLabel label;

        public ToggleCellRenderer() {
            toggle = new JToggleButton(vecClosedIcon);
            toggle.setSelectedIcon(vecOpenIcon);

            label = new JLabel();
            label.setHorizontalAlignment(SwingConstants.CENTER);
            label.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean selected, boolean focus, int rowIndex,
                                                       int columnIndex) {
            JComponent comp = null;
            NameSpaceVariable var = NameSpaceView.modelOf(view).getVariable(rowIndex);

            if (value == null || NameSpaceView.modelOf(view).isChildRow(rowIndex)) {
                label.setIcon(null);
                comp = label;
            } else if (var instanceof NameSpaceVariableString) {
                label.setIcon(strClosedIcon());
                comp = label;
            } else {
                // Every variable that is not a NameSpaceVariableString is cast to
                // NameSpaceVariableStringVector, so the model must hold only these two kinds.
                int len = ((NameSpaceVariableStringVector) var).getValueList().size();
                if (len == 0) {
                    label.setIcon(vecEmptyIcon());
                    comp = label;
                } else if (NameSpaceView.modelOf(view).isEnabledRow(rowIndex)) {
                    comp = toggle;
                    toggle.setSelected(true);
                } else {
                    comp = toggle;
                    toggle.setSelected(false);
                }
            }

            // Only the opaque label takes the row's selection or table background; the toggle
            // keeps its own look.
            if (!(comp instanceof JToggleButton))
                if (selected)
                    comp.setBackground(table.getSelectionBackground());
                else
                    comp.setBackground(table.getBackground());

            return comp;
        }

        /**
         * Preferred height of the toggle with its closed icon, used as the minimum row height.
         */
        public int getPreferredHeight() {
            return toggle.getPreferredSize().height;
        }
    }

    /**
     * Draws columns 4 and 5, whose non-null values are Booleans shown as a check box; null values
     * and child rows get a blank label.
     */
    private class BooleanCellRenderer implements TableCellRenderer {
        private final NameSpaceView view = NameSpaceView.this;
        private JLabel label;
        private JCheckBox checkBox;

        public BooleanCellRenderer() {
            checkBox = new JCheckBox();
            checkBox.setOpaque(false);
            checkBox.setHorizontalAlignment(SwingConstants.CENTER);

            label = new JLabel();
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean selected, boolean focus, int rowIndex,
                                                       int columnIndex) {
            JComponent comp = null;

            if (value == null)
                comp = label;
            else if (NameSpaceView.modelOf(view).isChildRow(rowIndex))
                comp = label;
            else {
                Boolean bool = (Boolean) value;
                checkBox.setSelected(bool.booleanValue());
                comp = checkBox;
            }

            if (selected) {
                comp.setOpaque(true);
                comp.setBackground(table.getSelectionBackground());
                comp.setForeground(table.getSelectionForeground());
            } else
                comp.setOpaque(false);

            return comp;
        }
    }

    /**
     * Sizes rows to the font's line height but never below minRowHeight; for example, a font
     * height of 15 with a 24-pixel toggle gives 24-pixel rows.
     */
    private class RowHeightTable extends NameSpaceTable {
        private final NameSpaceView view = NameSpaceView.this;
        private int minRowHeight;

        public RowHeightTable(TableModel model, int minRowHeight) {
            super(model);

            this.minRowHeight = minRowHeight;
        }

        public void setFont(Font font) {
            FontMetrics metrics = getFontMetrics(font);
            int rowHeight = metrics.getHeight();
            setRowHeight(Math.max(minRowHeight, rowHeight));

            super.setFont(font);
        }
    }

    private class ColumnLayoutListener
            implements PropertyChangeListener, TableColumnModelListener {
        private final NameSpaceView view = NameSpaceView.this;

        ColumnLayoutListener() {
            TableColumnModel cm = NameSpaceView.tableOf(view).getColumnModel();

            // Column order is stored as one digit (model index) per view position
            String positions = (String) Registry.properties.get(NameSpaceView.colPositionsKey());
            // Any other length, including a missing entry, leaves the default column order.
            if (positions != null && positions.length() == 8) {

                // Works from the rightmost view position down to 1, searching only the columns to
                // its left for the wanted model index and moving that column into place; position
                // 0 keeps whichever column is left over. For "10234567", positions 7 to 2 find
                // nothing to move, and at position 1 model column 0 moves from view 0 to 1.
                for (int count = positions.length() - 1; count > 0; count--) {
                    int column = positions.charAt(count) - '0';
                    for (int col = 0; col < count; col++)
                        if (cm.getColumn(col).getModelIndex() == column) {
                            cm.moveColumn(col, count);
                            break;
                        }
                }
            }

            // Widths are read by view position after reordering; a missing or non-numeric entry
            // makes parseInt throw NumberFormatException, which leaves that column's default
            // width.
            for (int count = 0; count < NameSpaceView.tableOf(view).getColumnCount(); count++) {
                try {
                    String tmp = NameSpaceView.colSizeKey();
                    int width = Integer.parseInt((String) Registry.properties.get(tmp + count));
                    cm.getColumn(count).setWidth(width);
                } catch (NumberFormatException ex) {
                }
            }

            // Listeners are added only after restoring, so the moves and width changes made above
            // are not written back to the registry.
            for (int count = 0; count < NameSpaceView.tableOf(view).getColumnCount(); count++)
                cm.getColumn(count).addPropertyChangeListener(this);
            cm.addColumnModelListener(this);
        }

        public void columnSelectionChanged(ListSelectionEvent event) {
        }

        public void columnMarginChanged(ChangeEvent event) {
        }

        public void columnAdded(TableColumnModelEvent event) {
        }

        public void columnRemoved(TableColumnModelEvent event) {
        }

        /**
         * Rewrites the whole order string on each move, one character per column as '0' plus the
         * model index; after the first two columns are swapped it stores "10234567".
         */
        public void columnMoved(TableColumnModelEvent event) {
            TableColumnModel cm = (TableColumnModel) event.getSource();
            StringBuffer sb = new StringBuffer();
            for (int count = 0; count < cm.getColumnCount(); count++)
                sb.append((char) ('0' + cm.getColumn(count).getModelIndex()));
            Registry.properties.put(NameSpaceView.colPositionsKey(), sb.toString());
        }

        public void propertyChange(PropertyChangeEvent event) {
            String propName = event.getPropertyName();
            // Only width changes are saved, keyed by the column's current view position; for
            // example, a width of 120 at position 3 is stored as "120" under the colsize key plus
            // 3.
            if (propName.equals(TableColumn.COLUMN_WIDTH_PROPERTY)) {
                TableColumn col = (TableColumn) event.getSource();
                for (int count = 0; count < NameSpaceView.tableOf(view).getColumnCount(); count++)
                    if (NameSpaceView.tableOf(view).getColumnModel().getColumn(count).equals(col)) {
                        Registry.properties.put(NameSpaceView.colSizeKey() + count, Integer.toString(col.getWidth()));
                        break;
                    }
            }
        }
    }

    /**
     * Turns clicks into model edits; clicks outside any cell or on child rows are ignored.
     */
    private class CellClickListener extends MouseAdapter {
        private final NameSpaceView view = NameSpaceView.this;

        public CellClickListener() {
        }

        public void mouseClicked(MouseEvent event) {
            int row = NameSpaceView.tableOf(view).rowAtPoint(event.getPoint());
            int col = NameSpaceView.tableOf(view).columnAtPoint(event.getPoint());
            if (col < 0)
                return;
            if (row < 0)
                return;

            if (NameSpaceView.modelOf(view).isChildRow(row))
                return;

            // Converts the clicked view column to its model index, so edits reach the right column
            // after the user reorders columns.
            int modelIndex =
                    NameSpaceView.tableOf(view).getColumnModel().getColumn(col).getModelIndex();
            switch (modelIndex) {
                // Column 0 flips its Boolean only for vector variables holding at least one value,
                // which are the rows where the toggle button is drawn.
                case 0:
                    NameSpaceVariable var = NameSpaceView.modelOf(view).getVariable(row);
                    if (var instanceof NameSpaceVariableStringVector &&
                            ((NameSpaceVariableStringVector) var).getValueList().size() > 0) {
                        Object value = NameSpaceView.modelOf(view).getValueAt(row, modelIndex);
                        if (value instanceof Boolean) {
                            Boolean newBool = new Boolean(!((Boolean) value).booleanValue());
                            NameSpaceView.modelOf(view).setValueAt(newBool, row, modelIndex);
                            return;
                        }
                    }
                    break;
                // Columns 4 and 5 flip whatever Boolean the model returns; any other value is left
                // alone.
                case 4:
                case 5:
                    Object value = NameSpaceView.modelOf(view).getValueAt(row, modelIndex);
                    if (value instanceof Boolean) {
                        Boolean newBool = new Boolean(!((Boolean) value).booleanValue());
                        NameSpaceView.modelOf(view).setValueAt(newBool, row, modelIndex);
                        return;
                    }
                    break;
            }
        }
    }
}
