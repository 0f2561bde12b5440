/*
 * Represents one directory in a lazily built folder tree, or, when its File is null, a virtual top
 * node whose children are the existing Windows drives C: to Z:, or the single file separator
 * elsewhere. loadNames reads the raw listing and caches it. loadChildren sorts that listing, keeps
 * only readable directories as child nodes and then drops the names. hasChildDirectories can
 * answer from the same cached names and stops at the first directory it finds, so a tree can show
 * expand handles before any node builds its full child array.
 */
package branorix.util;

import java.io.File;
import java.util.Vector;

public class FileNode {

  private File file;

  private FileNode[] children;

  /**
   * Minus one means not yet checked, zero means no readable subdirectories, and a positive value
   * means at least one; hasChildDirectories records 1 on its first hit, while loadChildren records
   * the exact count.
   */
  private int subdirCount = -1;

  /**
   * Raw listing shared by hasChildDirectories and loadChildren; loadChildren sets it back to null
   * once the child array is built.
   */
  private String[] names;

  public FileNode(File file) {
    this.file = file;
    children = null;
  }

  /**
   * The first character is upper-cased, so "c:\" becomes "C:\"; a non-null name must therefore be
   * non-empty, and a null name leaves file null, giving the virtual top node.
   */
  public FileNode(String fileName) {
    if (fileName != null) {
      this.file = new File(
        Character.toUpperCase(fileName.charAt(0)) 
        + fileName.substring(1));
    }
    children = null;
  }

  public File getFile() {
    return file;
  }

  private void loadChildren() {
    loadNames();
    // The sort reads data[(low + high) / 2] before any bounds check, so an empty listing must not
    // reach it.
    if (names.length > 0) {
      // Orders by String.compareTo, which is case-sensitive, so "Zeta" comes before "alpha".
      quickSort(names, 0, names.length - 1);
    }
    Vector v = new Vector();
    if (names != null) {
      for (int i = 0; i < names.length; i++) {
        File f = null;
        if (this.file != null) {
          // Entries are bare names relative to this directory; under the virtual node they are
          // already full root paths such as "C:\".
          f = new File(this.file, names[i]);
        } else {
          f = new File(names[i]);
        }
        if (isAccessibleDirectory(f)) {
          v.addElement(new FileNode(f));
        }
      }
    }
    subdirCount = v.size();
    children = new FileNode[v.size()];
    for (int i = 0;i < v.size(); i++) {
      children[i] = (FileNode)v.elementAt(i);
    }
    names = null;
  }

  /**
   * Children are built once and cached, so the array is a snapshot of the directory as it was at
   * the first call.
   */
  public FileNode[] getChildren() {
    if (children == null) {
      loadChildren();
    }
    return children;
  }

  /**
   * Nodes match when their Files are equal; two nodes with null Files, both virtual tops, are
   * equal.
   */
  public boolean equals(Object o) { 
    if (o instanceof FileNode) {
      if (this.file != null) {
        return this.file.equals(((FileNode)o).getFile());
      } else if (((FileNode)o).getFile() != null) {
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  public String toString() {
    String str = "";
    if (this.file != null) {
      str = this.file.toString();
    } else {
      str = "This Computer";
    }
    return str;
  }

  public String getDisplayName() {
    if (file != null) {
      String name = file.getName();
      // getName returns an empty string for roots such as "C:\" or "/", so the full path is shown
      // instead.
      if (name.length() == 0) {
        name = file.toString();
      }
      return name;
    } else {
      return "This Computer";
    }
  }

  public boolean isRoot() {
    if (this.file == null) {
      return true;
    }
    // A drive root has the form "X:\"
    String absPath = this.file.getAbsolutePath();
    // "C:\" has an absolute path of length 3 that ends in ":\", so it counts; "/" on other systems
    // has length 1 and is not treated as a root here.
    if (absPath.length() != 3) {
      return false;
    }
    return absPath.substring(1).equals(":\\");
  }

  private void loadNames() {
    if (names == null) {
      if (this.file != null) {
        // File.list returns null when the path is not a directory or cannot be read, and that
        // becomes an empty listing.
        names = this.file.list();
        if (names == null) {
          names = new String[0];
        }
      } else {
        if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
          Vector v = new Vector();
          // Only letters C through Z are probed, and only drives whose root exists are listed.
          for (char c = 'C'; c <= 'Z'; c++) {
            File f = new File(c + ":\\");
            if (f.exists()) {
              v.addElement(f.toString());
            }
          }
          names = new String[v.size()];
          for (int i=0; i<v.size(); i++) {
            names[i] = (String)v.elementAt(i);
          }
        } else {
          names = new String[1];
          names[0] = File.separator;
        }
      }
    }
  }

  private static final boolean isAccessibleDirectory(File f) {
    if (f.isDirectory() && f.canRead()) {
      return true;
    }
    return false;
  }

  public boolean hasChildDirectories() {
    // The virtual top node always reports children, so it is never drawn as a leaf.
    if (file == null) {
      return true;
    }
    // If subdirCount is >= 0, it is already known whether there are subdirectories
    if (subdirCount >= 0) {
      if (subdirCount <= 0) {
        return false;
      } else {
        return true;
      }
    }
    // If subdirCount is < 0, that means we haven't checked yet,
    // so we load just the names, check them to see if they are
    // directories, and then return true if one is a directory, or false if
    // we exhaust the list.
    loadNames();
    for (int i = 0; i < names.length; i++) {
      if (isAccessibleDirectory(new File(file, names[i]))) {
        subdirCount = 1;
        return true;
      }
    }
    subdirCount = 0;
    return false;
  }

  private static final void quickSort(String[] data, int low, int high) {
    int i = low;
    int j = high;
    String pivot = data[(low + high) / 2];
    while (true) {
      while (data[i].compareTo(pivot) < 0 && i < high) {
        i++;
      }
      while (pivot.compareTo(data[j]) < 0 && j > low) {
        j--;
      }
      if (i <= j) {
        String temp = data[i];
        data[i] = data[j];
        data[j] = temp;
        i++;
        j--;
      }
      if (low < j) {
        quickSort(data, low, j);
      }
      if (high > i) {
        quickSort(data, i, high);
      }
      if (i > j) {
        return;
      }
    }
  }

}
