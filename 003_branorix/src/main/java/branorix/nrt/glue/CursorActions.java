/*
 * Declares the cursor and recording operations, without parameters, that an implementation must
 * provide.
 */
package branorix.nrt.glue;

public interface CursorActions {
    public void rollback();
    public void typeVariable();
    public void stopRecording();
    public void startRecording();
    public void storeSelection();
    public void assertSelection();
}
