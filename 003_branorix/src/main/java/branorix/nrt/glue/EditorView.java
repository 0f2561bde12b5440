/*
 * Declares what the shared editor view must offer. This covers title, row and column size, the
 * file it is bound to, visibility, a message line, clearing, and enabling with an invalidate flag.
 */
package branorix.nrt.glue;

public interface EditorView {
    public void setTitle(String title);

    public String getTitle();

    public void setRows(int rows);

    public int getRows();

    public void setColumns(int columns);

    public int getColumns();

    public String getName();

    public String getFileName();

    public void setFileName(String fileName);

    public void setVisible(boolean visible);

    public boolean isVisible();

    public String getMessage();

    public void setMessage(String message);

    public void clear();

    public void setEnabled(boolean value, boolean invalidate);
}
