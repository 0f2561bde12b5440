/*
 * Shows a modal dialog in which the user picks a directory from a file tree. The constructor
 * gathers candidate starting directories: the one passed in, then user.dir, then user.home,
 * keeping only existing directories and skipping repeats. It fills a "Look in" combo with them and
 * opens the tree at the first. Picking a combo entry collapses the tree and expands and selects
 * the path to that directory. Each tree selection updates the path label and the Save button,
 * which is enabled only while saving is allowed and something is selected. Save records the
 * selected path and Cancel records null; both hide the dialog, after which the caller reads
 * getSelectedDirectory.
 */
package branorix.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

// modal dialog for choosing a directory

public class DirectoryChooser
    extends JDialog implements ActionListener, TreeSelectionListener
{
    private FileTree directoryTree;
    private FileNode rootNode;
    private JLabel pathLabel;
    /**
     * Candidate starting directories in combo order; repeats are kept out by contains, which
     * relies on FileNode equality.
     */
    private Vector directories;
    private JButton saveButton;
    private JButton cancelButton;
    /**
     * Null until Save is pressed; Cancel sets it back to null.
     */
    private String selectedDirectory;
    private JComboBox lookInCombo;
    /**
     * Save is enabled only when this flag and hasSelection are both true.
     */
    private boolean allowSave = true;
    private boolean hasSelection = true;
    private Frame parentFrame;

    private static final Dimension SPACER_V = new Dimension(1, 10);
    private static final Dimension SPACER_H_SMALL = new Dimension(10, 1);
    private static final Dimension SPACER_H_LARGE = new Dimension(25, 1);

    public DirectoryChooser(Frame parentFrame, String title)
    {
        // With no directory passed, the list starts with user.dir.
        this(parentFrame, title, null);
    }

    public DirectoryChooser(Frame parentFrame, String title, String directory)
    {
        // The third argument makes the dialog modal, so setVisible(true) blocks the caller until
        // actionPerformed hides it.
        super(parentFrame, title, true);

        this.parentFrame = parentFrame;

        directories = new Vector();

        String dir;

        // start off with the passed in dir
        if (directory != null)
        {
            FileNode d = new FileNode(directory);

            // A path that is missing or is a plain file is silently left out.
            if (d.getFile().exists() && d.getFile().isDirectory())
                directories.addElement(d);
        }

        // then the current dir
        dir = System.getProperty("user.dir");

        if (dir != null)
        {
            FileNode d = new FileNode(dir);

            // Stops the current directory from being listed twice when it equals the directory
            // passed in.
            if (!directories.contains(d))
            {
                if (d.getFile().exists() && d.getFile().isDirectory())
                    directories.addElement(d);
            }
        }

        // then the home dir
        dir = System.getProperty("user.home");

        if (dir != null)
        {
            FileNode d = new FileNode(dir);

            if (!directories.contains(d))
            {
                if (d.getFile().exists() && d.getFile().isDirectory())
                    directories.addElement(d);
            }
        }

        // Must run after the list is filled, because buildUi copies the entries into the combo and
        // opens the tree at the first one.
        buildUi();
        pack();
        setLocationRelativeTo(this.parentFrame);

    }

    // can be used to display extra information and control
    public void addToNorth(Component component)
    {
        // Added under the "North" constraint of the content pane; the dialog is then packed and
        // centred again so it grows to fit.
        if (component != null)
            getContentPane().add("North", component);

        pack();
        setLocationRelativeTo(parentFrame);
    }

    private void buildUi()
    {
        JPanel topPanel = new JPanel();

        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));

        JLabel lookInLabel = new JLabel("Look in:");

        pathLabel = new JLabel("Nothing Selected");

        // Called during construction, so an override runs before any field initialisers of the
        // subclass have run.
        saveButton = new JButton(getSaveText());
        cancelButton = new JButton(getCancelText());

        pathLabel.setBorder(new EmptyBorder(10, 10, 10, 10));

        lookInCombo = new JComboBox();

        for (int i = 0 ; i < directories.size() ; i++)
            lookInCombo.addItem(directories.elementAt(i));

        // Wraps the combo's own renderer so only the icon changes.
        lookInCombo.setRenderer(new DirectoryCellRenderer(lookInCombo.getRenderer()));

        topPanel.add(Box.createRigidArea(SPACER_H_SMALL));
        topPanel.add(lookInLabel);
        topPanel.add(Box.createRigidArea(SPACER_H_LARGE));
        topPanel.add(lookInCombo);
        topPanel.add(Box.createRigidArea(SPACER_H_SMALL));

        // The hidden root is built from a null path; pathTo puts it at the start of every path it
        // makes.
        rootNode = new FileNode((String)null);

        directoryTree = new FileTree();

        directoryTree.setRoot(rootNode);
        directoryTree.setRootVisible(false);
        directoryTree.addTreeSelectionListener(this);

        lookInCombo.addActionListener(this);
        // Opens the tree at the first candidate; this needs at least one entry in directories,
        // because elementAt(0) throws when the list is empty.
        lookInCombo.setSelectedItem(directories.elementAt(0));
        selectDirectory((FileNode)directories.elementAt(0));

        directoryTree.setVisibleRowCount(20);

        // The scroller's fixed preferred size, not the 20 visible rows, decides the tree area when
        // the dialog is packed.
        JScrollPane treeScroller = new TreeScrollPane(directoryTree);

        saveButton.addActionListener(this);
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);

        JPanel bottomPanel = new JPanel();

        bottomPanel.setLayout(new BorderLayout());

        bottomPanel.add("North", pathLabel);
        bottomPanel.add("South", buttonPanel);

        Container contentPane = getContentPane();

        JPanel leftPanel = new JPanel();

        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(Box.createRigidArea(SPACER_V));
        leftPanel.add(topPanel);
        leftPanel.add(Box.createRigidArea(SPACER_V));
        leftPanel.add(treeScroller);
        leftPanel.add(Box.createRigidArea(SPACER_V));

        contentPane.add("Center", leftPanel);
        contentPane.add("South", bottomPanel);
    }

    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath path = directoryTree.getSelectionPath();

        // A null path means the selection was cleared, so Save is disabled.
        if (path == null)
        {
            pathLabel.setText("Directory Name: <none>");
            hasSelection = false;
            updateSaveButton();
            return;
        }

        // The label shows the last node of the path through that node's toString.
        pathLabel.setText(new StringBuffer("Directory Name: ").append(path.getLastPathComponent()).toString());
        hasSelection = true;
        updateSaveButton();
    }

    private void updateSaveButton()
    {
        if (allowSave && hasSelection)
            saveButton.setEnabled(true);
        else
            saveButton.setEnabled(false);
    }

    /**
     * Collapses every row, then expands, selects and scrolls to the path of the chosen directory,
     * so only that branch stays open.
     */
    private void selectDirectory(FileNode dir)
    {
        TreePath path = pathTo(dir);

        // Going from the last row upward keeps each remaining row index valid, since collapsing a
        // row only removes rows below it.
        for (int i = directoryTree.getRowCount() - 1 ; i >= 0 ; i--)
            directoryTree.collapseRow(i);

        directoryTree.expandPath(path);
        directoryTree.setSelectionPath(path);
        directoryTree.makeVisible(path);
    }

    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();

        // The look-in combo is the only combo that has this listener.
        if (source instanceof JComboBox)
        {
            FileNode dir = (FileNode)((JComboBox)source).getSelectedItem();

            if (dir != null)
                selectDirectory(dir);
        }
        else if (source == saveButton)
        {
            // Relies on a selection existing, which holds while Save is enabled; the stored string
            // is the node's File path.
            selectedDirectory = ((FileNode)directoryTree.getSelectionPath().getLastPathComponent()).getFile().toString();
            setVisible(false);
        }
        else if (source == cancelButton)
        {
            selectedDirectory = null;
            setVisible(false);
        }
    }

    /**
     * Unlike the constructor, this does not check that the directory exists; an entry already in
     * the list is ignored.
     */
    public void addDirectory(String dir)
    {
        FileNode d = new FileNode(dir);

        if (!directories.contains(d))
        {
            directories.addElement(d);
            lookInCombo.addItem(d);
        }
    }

    public String getSelectedDirectory()
    {
        return selectedDirectory;
    }

    /**
     * Walks up through getParent until a node has no file, collecting innermost first, then
     * reverses the list after rootNode. For example, /a/b gives [ /a/b, /a, / ] and then the path
     * [rootNode, /, /a, /a/b].
     */
    private TreePath pathTo(FileNode node)
    {
        Vector v = new Vector();

        node.getFile();

        // collect the node and its ancestors, innermost first
        while (node.getFile() != null)
        {
            v.addElement(node);
            node = new FileNode(node.getFile().getParent());
        }

        // One extra slot for the hidden root at index 0.
        Object[] o = new Object[v.size() + 1];

        o[0] = rootNode;

        for (int i = 1 ; i < v.size() + 1 ; i++)
            o[i] = v.elementAt(v.size() - i);

        return new TreePath(o);
    }

    /**
     * Lets a caller disable Save whatever the selection; the button state is refreshed at once.
     */
    public void setSaveAllowed(boolean flag)
    {
        allowSave = flag;
        updateSaveButton();
    }

    // can be overriden
    protected String getSaveText()
    {
        return "Save";
    }

    // can be overriden
    protected String getCancelText()
    {
        return "Cancel";
    }

    /**
     * Always asks for 400 by 100 pixels, however many rows the tree has.
     */
    private final class TreeScrollPane extends JScrollPane
    {
        public Dimension getPreferredSize()
        {
            return new Dimension(400, 100);
        }

        TreeScrollPane(FileTree tree)
        {
            super(tree);
        }
    }

    /**
     * Shows a drive icon for root directories and a folder icon for the rest, both taken from the
     * current look and feel when the renderer is built.
     */
    class DirectoryCellRenderer implements ListCellRenderer
    {
        private Icon directoryIcon;
        private Icon driveIcon;
        private ListCellRenderer delegate;

        DirectoryCellRenderer(ListCellRenderer delegate)
        {
            this.delegate = delegate;
            directoryIcon = UIManager.getIcon("FileView.directoryIcon");
            driveIcon = UIManager.getIcon("FileView.hardDriveIcon");
        }

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Every combo item is a FileNode, because only FileNodes are ever added.
            FileNode dir = (FileNode)value;

            Component c = delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The icon is set only when the wrapped renderer returns a JLabel; any other component
            // is returned unchanged.
            if (c instanceof JLabel)
                ((JLabel)c).setIcon(dir.isRoot() ? driveIcon : directoryIcon);

            return c;
        }
    }
}
