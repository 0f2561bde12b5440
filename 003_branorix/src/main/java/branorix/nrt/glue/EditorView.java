package branorix.nrt.glue;

/**
 * The code editor view: generates the code of the bean again after a
 * setting it depends on (class name, package, indentation) has changed.
 */
public interface EditorView {
    public void regenerate();
}
