/*
 * Shows a folder hierarchy in a Swing tree whose model reads FileNode objects on demand. The tree
 * asks the inner model for the root, child counts and children, and the model forwards each
 * request to the node, which lists its directory the first time it is asked. setRoot installs a
 * new model only when the root differs and then selects the first row. On its first call it also
 * wraps whatever cell renderer is in place, so each row shows the node's display name with a drive
 * or folder icon. Selection is limited to one path at a time.
 */
package branorix.util;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FileTree extends JTree{

  private FileNode root;

  private TreeCellRenderer iconRenderer;

  private Icon folderIcon;
  private Icon driveIcon;

  public FileTree() {
    folderIcon = UIManager.getIcon("FileView.directoryIcon");
    driveIcon =  UIManager.getIcon("FileView.hardDriveIcon");

    getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

    iconRenderer = null;
  }

  /**
   * fileNode must be non-null, since equals is called on it; a root equal to the current one keeps
   * the existing model, so the tree is left as it is.
   */
  public void setRoot(FileNode fileNode) {
    if (!fileNode.equals(root)) {
      root = fileNode;
      setModel(new FileTreeModel(root));
      setSelectionRow(0);
    }
    // Wrapping happens only once; wrapping on every call would stack each new wrapper on the
    // previous one.
    if (iconRenderer == null) {
      iconRenderer = new IconCellRenderer(getCellRenderer());
      setCellRenderer(iconRenderer);
    }
  }

  class IconCellRenderer implements TreeCellRenderer {
    private TreeCellRenderer delegate;
    public IconCellRenderer(TreeCellRenderer renderer) {
      delegate = renderer;
    }

    public Component getTreeCellRendererComponent(JTree tree, 
                                                  Object value, 
                                                  boolean isSelected, 
                                                  boolean expanded, 
                                                  boolean leaf, 
                                                  int row, 
                                                  boolean hasFocus) {
      // Every value this model supplies is a FileNode, so the cast holds; the delegate receives
      // the short display name rather than the full path from toString.
      FileNode fileNode = (FileNode)value;
      String name = fileNode.getDisplayName();
      Component c = delegate.getTreeCellRendererComponent(tree, 
                                                          name, 
                                                          isSelected, 
                                                          expanded, 
                                                          leaf, 
                                                          row, 
                                                          hasFocus);
      // Only label-based renderers get an icon; other component types are returned as the delegate
      // built them.
      if (c instanceof JLabel) {
        ((JLabel)c).setIcon(fileNode.isRoot() ? driveIcon : folderIcon);
      } 
      return c;
    }

  }

  private class FileTreeModel implements TreeModel {

    private FileNode root;

    /**
     * Listeners are kept so Swing can register, but nothing in the model sends them events, and
     * with children cached in each node, later changes on disk do not appear.
     */
    private Vector listeners;

    FileTreeModel(FileNode root) {
      this.root = root;
      listeners = new Vector();
    }

    public Object getChild(Object parent, int index) {
      // Indexes into the cached child array, so an index outside 0 to count minus one throws.
      return ((FileNode)parent).getChildren()[index];
    }

    public int getChildCount(Object parent) {
      return ((FileNode)parent).getChildren().length;
    }
    
    public int getIndexOfChild(Object parent, Object child) {
      FileNode[] children = ((FileNode)parent).getChildren();
      for (int i = 0; i<children.length; i++) {
        // Matching uses FileNode.equals, that is equal File paths, and -1 is returned when the
        // child is not under this parent.
        if (children[i].equals(child)) {
          return i;
        }
      }
      return -1;
    }

    public Object getRoot() {
      return root;
    }

    public boolean isLeaf(Object o) {
      // Uses the cheaper subdirectory probe instead of building the full child list, so a
      // collapsed folder is not fully listed just to decide whether to draw an expand handle.
      if (((FileNode)o).hasChildDirectories()) {
        return false;
      }
      return true;
    }

    public void addTreeModelListener(TreeModelListener l) {
      listeners.addElement(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
      listeners.removeElement(l);
    }

    public void valueForPathChanged(TreePath path, Object newValue) {
      System.out.println("AAA");
    }

  }

}
