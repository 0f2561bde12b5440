/*
 * Declares a file that can be opened by path, with a report of whether it is open and which path
 * it holds.
 */
package branorix.nrt.glue;

public interface FileHandle {
    public boolean open(String path);
    public boolean isOpen();
    public String getPath();
}
