package branorix.nrt.codegen;

/**
 * A simple interface to provide lines of code to views.
 */
public interface CodeSource
{

    /**
     * Return the name used to describe this code.  This does not need to be
     * unique.
     */
    String getName();

    /**
     * Set the starting offset.  This indicates the beginning of the next
     * rendered line.
     */
    void setOffset(int offset);

    /**
     * Render the code specified in this code source to the provided buffer
     * collection.  render() implementations should indicate the most recently
     * rendered lines through CodeLines.mark().  A client uses the marked
     * region to highlight those lines.
     * @param codeLines receives the rendered code buffers.
     * @return 0 if the end of the source has been reached, non-zero if it has
     * not (the unrendered offset).
     */
    int render(CodeLines codeLines);

    /**
     * Return the current offset.  It should match the last
     * value set by setOffset().
     */
    int getOffset();

    /**
     * Add a CodeListener to be notified of changes to this code.
     */
    void addListener(CodeListener l);

    /**
     * Remove a previously added CodeListener.  The object should respond with
     * no further notifications to removed listeners.
     */
    void removeListener(CodeListener l);
}
