/*
 * Internal frame with two tabs, each holding a CodeView: one for the main class source and one for
 * the BeanInfo source. Menus from Registry.kixRuntime offer a confirmed delete that rolls back
 * Registry.cursor, a font choice, a follow-main-code toggle, and a code generation dialog. The
 * chosen font is stored in Registry.properties under the name "codeview" and read back by the
 * constructor. Only the main view drives the delete action. clear() resets both sources to offset
 * 0 and renders them again.
 */
package branorix.nrt.codeview;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import branorix.nrt.codegen.CodeListener;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.glue.EditorView;
import branorix.nrt.glue.Registry;
import branorix.nrt.resources.NrtAction;
import branorix.util.ContainerEnabler;
import branorix.util.FontDialog;

public class CodeViewFrame extends JInternalFrame implements ActionListener, EditorView
{
    /**
     * Shared by both views: a 5-pixel outer margin, a lowered bevel, and 5 pixels of inner
     * padding.
     */
    private static final Border panelBorder = BorderFactory.createCompoundBorder(
                                                  BorderFactory.createEmptyBorder(5, 5, 5, 5),
                                                  BorderFactory.createCompoundBorder(
                                                      BorderFactory.createLoweredBevelBorder(),
                                                      BorderFactory.createEmptyBorder(5, 5, 5, 5)
                                                  )
                                              );
                                              
    private JMenuBar menuBar;
    private JMenu actionsMenu;
    private JMenu settingsMenu;
    private JMenuItem fontItem;
    private JMenuItem codeGenItem;
    private NrtAction deleteAction;
    private JCheckBoxMenuItem followItem;
    
    private CodeListener listener;
    
    private CodeSource source;
    private CodeSource beanInfo;
    private CodeView mainView;
    private CodeView beanInfoView;
    private String fileName;
    private String message;
    
    private JTabbedPane tabs;
    /**
     * When true, setCurrentLine scrolls the main view. The initial value also sets the checkbox
     * state.
     */
    private boolean followMain = true;
    /**
     * Kept so that switching follow on can reapply the last line.
     */
    private int currentLine;


    public CodeViewFrame(CodeSource source, CodeSource beanInfo)
    {

        this.source = source;
        this.beanInfo = beanInfo;
        setName(getCodeViewName());
        setMaximizable(false);

        menuBar = new JMenuBar();

        actionsMenu = Registry.kixRuntime.createMenu("codeview.actions");
        deleteAction = new DeleteAction(this);

        JMenuItem item = actionsMenu.add(deleteAction);
        deleteAction.applyTo(item);
        // The action starts disabled; the main view enables it once its rendered code has a mark.
        deleteAction.setEnabled(false);

        settingsMenu = Registry.kixRuntime.createMenu("codeview.settings");

        fontItem = new JMenuItem(Registry.kixRuntime.getString("codeview.menuitem.font"));
        fontItem.addActionListener(this);
        settingsMenu.add(fontItem);
        
        followItem = new JCheckBoxMenuItem(Registry.kixRuntime.getString("codeview.menuitem.followmaincode"), followMain);
        settingsMenu.add(followItem);
        followItem.addActionListener(this);

        codeGenItem = new JMenuItem(Registry.kixRuntime.getString("codeview.menuitem.codegen"));
        settingsMenu.add(codeGenItem);
        codeGenItem.addActionListener(this);

        menuBar.add(actionsMenu);
        menuBar.add(settingsMenu);

        setJMenuBar(menuBar);

        tabs = new JTabbedPane();

        CodeListModel mainModel = new CodeListModel();
        // Only the main view gets the delete action, so only the main source's mark controls it.
        mainView = new CodeView(source, mainModel, deleteAction);
        mainView.setBorder(panelBorder);
        tabs.add("Main Class", mainView);
        
        CodeListModel beanInfoModel = new CodeListModel();
        beanInfoView = new CodeView(beanInfo, beanInfoModel);
        beanInfoView.setBorder(panelBorder);
        tabs.add("BeanInfo Class", beanInfoView);

        // Read under the same name that the font menu saves to; with no saved font, the views keep
        // their monospaced default.
        Font font = Registry.properties.getFont(getCodeViewName());

        if (font != null)
        {

            mainView.setFont(font);
            beanInfoView.setFont(font);
        }

        getContentPane().add("Center", tabs);

        setResizable(true);
        setIconifiable(true);

        updateTitle();

        setVisible(true);
    }


    public void updateTitle()
    {

        // The localized title, then " - ", then the class.name property.
        setTitle(Registry.kixRuntime.getString("codeview.title") + " - " +
            Registry.properties.get("class.name"));
    }


    /**
     * Generates the bean class and its BeanInfo again and shows them.
     */
    public void clear()
    {

        // Offsets go to 0 before rendering so both sources render from the start. CodeView ignores
        // the event, so null is passed.
        source.setOffset(0);
        beanInfo.setOffset(0);
        mainView.stateChanged(null);
        beanInfoView.stateChanged(null);
    }


    public void setRows(int rows)
    {

        mainView.setRows(rows);
        beanInfoView.setRows(rows);
    }


    public int getRows()
    {

        // Reports the main view only; setRows keeps both views equal.
        return mainView.getRows();
    }


    public void setColumns(int columns)
    {

        mainView.setColumns(columns);
        beanInfoView.setColumns(columns);
    }


    public int getColumns()
    {

        return mainView.getColumns();
    }


    public String getFileName()
    {

        return fileName;
    }


    public void setFileName(String fileName)
    {

        this.fileName = fileName;
    }


    public String getMessage()
    {

        return message;
    }


    public void setMessage(String message)
    {

        this.message = message;
    }


    public void setEnabled(boolean value, boolean invalidate)
    {

        ContainerEnabler.setEnabled(menuBar, value);
        ContainerEnabler.setEnabled(tabs, value);

        // Invalidation and repaint happen only when the caller asks for them.
        if (invalidate)
        {

            invalidate();
            repaint();
        }
    }


    public void actionPerformed(ActionEvent e)
    {
        
        // This local hides the source field; it is compared against the menu items.
        Object source = e.getSource();
   
        if (source == fontItem)
        {

            JFrame parent = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this);
            FontDialog fontDlg = new FontDialog(parent, "Select Font", true, mainView.getFont());
            fontDlg.setVisible(true);

            Font font = fontDlg.getSelectedFont();

            // A null selection leaves both views and the stored font unchanged.
            if (font != null)
            {

                mainView.setFont(font);
                beanInfoView.setFont(font);
                Registry.properties.putFont(getCodeViewName(), font);
            }
        }
        else if (source == codeGenItem)
        {

            JFrame parent = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this);
            CodeGenDialog codeGenDialog = new CodeGenDialog(parent, this);

            codeGenDialog.setVisible(true);
            codeGenDialog.dispose();
            
            // The title is re-read from class.name after the dialog has been closed and disposed.
            updateTitle();
            repaint();
        }
        else if (source == followItem)
        {
            
            followMain = followItem.getState();
            
            // Reapplying the stored line scrolls at once when follow is turned on; turning it off
            // changes nothing.
            setCurrentLine(currentLine);
        }
    }


    protected void setCurrentLine(int line)
    {
        
        currentLine = line;
        
        if (followMain)
        {
            
            mainView.ensureVisible(line);
        }
    }
    

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
     * be used inside field initializers and expressions.
     */
    static Class loadClass(String name)
    {

        try
        {

            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {

            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    
    static String getCodeViewName()
    {
        
        return "codeview";
    }
    
    
    static ImageIcon getDeleteIcon()
    {
        
        return deleteIcon;
    }
    

    static Class classTypeCache;
    private static final Class classType = (classTypeCache != null) ? classTypeCache : (classTypeCache = loadClass("java.lang.Class"));
    private static final String ICON_PATH = "/branorix/nrt/namespacegui/";
    /**
     * Loaded once when the class initializes, from the class path under ICON_PATH.
     */
    private static final ImageIcon deleteIcon = new ImageIcon(CodeViewFrame.class.getResource(ICON_PATH + "del.gif"));
    
    
    /**
     * Filled the first time DeleteAction needs the JFrame class, then reused.
     */
    static Class jFrameCache;
    
    
    private class DeleteAction extends NrtAction
    {
    
        private final CodeViewFrame frame;
        
        public DeleteAction(CodeViewFrame frame)
        {
        
            super(getCodeViewName(), "delete", getDeleteIcon());
            this.frame = frame;
        }
    
        
        public void actionPerformed(ActionEvent e)
        {
        
            int result = JOptionPane.showConfirmDialog(
                          (JFrame)SwingUtilities.getAncestorOfClass(jFrameCache != null ?
                          jFrameCache : (jFrameCache = loadClass("javax.swing.JFrame")),
                          frame),
                          Registry.kixRuntime.getString(getCodeViewName() +
                          ".deleteinteractiondlg.message"),
                          Registry.kixRuntime.getString(getCodeViewName() + 
                          ".deleteinteractiondlg.title"),
                          JOptionPane.YES_NO_OPTION,
                          JOptionPane.WARNING_MESSAGE);
            
            // Registry.cursor is rolled back only on Yes; No or closing the dialog leaves
            // everything as it was.
            if (result == JOptionPane.YES_OPTION)
            {
                
                Registry.cursor.rollback();
            }
        }
    }
}
