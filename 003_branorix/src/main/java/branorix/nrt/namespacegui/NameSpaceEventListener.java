/*
 * Callback type whose single method receives a NameSpaceEvent.
 */
package branorix.nrt.namespacegui;

public interface NameSpaceEventListener {
    public void eventOccurred(NameSpaceEvent e);
}
