/*
 * Panel that shows one CodeSource's rendered code in a scrolling list with a monospaced font. It
 * registers as the source's listener. On each change it renders into a fresh CodeLines, loads the
 * model, scrolls to the line just after the marked region, and enables the optional delete action
 * when a mark exists. Its cell renderer wraps the list's existing renderer and recolors
 * highlighted rows.
 */
package branorix.nrt.codeview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

import branorix.nrt.codegen.CodeEvent;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeListener;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.resources.NrtAction;

public class CodeView extends JPanel implements CodeListener
{
    private JList list;
    private CodeListModel model;
    private CodeSource source;
    private JScrollPane scrollPane;
    private NrtAction deleteAction;
    
    private static final Font MONO_FONT = new Font("Monospaced", Font.PLAIN, 10);
    private static final Color HIGHLIGHT_COLOR = new Color(0xc00080);
    /**
     * Eighty characters, which set the default column width of the list.
     */
    private static final String PROTOTYPE_VALUE = "01234567890123456789" +
        "01234567890123456789" + "01234567890123456789" + "01234567890123456789";


    public CodeView(CodeSource source, CodeListModel model)
    {
        
        this(source, model, null);
    }

    
    public CodeView(CodeSource source, 
                    CodeListModel model, 
                    NrtAction deleteAction)
    {

        this.deleteAction = deleteAction;

        setLayout(new BorderLayout());

        this.source = source;
        this.model = model;
        list = new CodeList(this.model);
        scrollPane = new JScrollPane(list);

        CellRenderer renderer = new CellRenderer(list.getCellRenderer());
        list.setCellRenderer(renderer);
        list.setPrototypeCellValue(PROTOTYPE_VALUE);

        // The font is set after the prototype so that CodeList can measure cells with it.
        setFont(MONO_FONT);
        list.setVisibleRowCount(14);

        add("Center", scrollPane);

        source.addListener(this);
    }
    
    
    public void setFont(Font font)
    {
        
        super.setFont(font);
        
        // setFont can run before list exists, such as during superclass construction; the check
        // skips the list then.
        if (list != null)
        {
            
            list.setFont(font);
            scrollPane.doLayout();
        }
    }
    
    
    protected void ensureVisible(int line)
    {
        
        list.ensureIndexIsVisible(line);
    }


    public void reset()
    {

        model.clear();
        list.repaint();
    }


    public void stateChanged(CodeEvent e)
    {

        // The event is not read, so CodeViewFrame.clear can pass null.
        CodeLines lines = new CodeLines();
        source.render(lines);

        int lastShown = lines.linesThroughMark();

        model.load(lines);
        list.ensureIndexIsVisible(lastShown + 1);

        if (deleteAction != null)
        {
            
            // The action is enabled only when the rendered document has a mark.
            deleteAction.setEnabled(lines.linesBeforeMark() != -1);
        }
    }


    public void setRows(int rows)
    {

        list.setVisibleRowCount(rows);
    }


    public int getRows()
    {

        return list.getVisibleRowCount();
    }


    public void setColumns(int columns)
    {

        // A char array starts as all '\0', which is replaced by '0', so 5 columns gives "00000".
        list.setPrototypeCellValue(new String(new char[columns]).replace('\0', '0'));
    }


    public int getColumns()
    {

        return ((String)list.getPrototypeCellValue()).length();
    }


    private class CellRenderer implements ListCellRenderer
    {

        private ListCellRenderer delegate;


        public CellRenderer(ListCellRenderer existing)
        {
            
            delegate = existing;
        }


        public Component getListCellRendererComponent(JList list,
            Object value, int index, boolean isSelected, boolean cellHasFocus)
        {

            Component comp =
                delegate.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

            // Only highlighted rows are recolored; other rows keep the colors the delegate set.
            if (getModel(CodeView.this).isHighlighted(index))
            {

                comp.setForeground(getHighlightColor());
            }
                
            return comp;
        }
    }
    
    
    static CodeListModel getModel(CodeView view)
    {
        
        return view.model;
    }
    
    
    static Color getHighlightColor()
    {
    
        return HIGHLIGHT_COLOR;
    }
}
