package branorix.nrt.namespacegui;

/**
 * Interface for receiving notification of variable selection changes.
 */
public interface NameSpaceListener {
    /**
     * Specifies the new variable that has been selected.
     */
    public void onChange(NameSpaceEvent e);
}
