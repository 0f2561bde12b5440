/*
 * Declares one refresh operation for any object that can redraw or reload itself.
 */
package branorix.nrt.glue;

public interface Refreshable {
    public void refresh();
}
