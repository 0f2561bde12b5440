package branorix.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;

/**
 * Enables or disables a container together with everything it contains.
 */
public class ContainerEnabler {

    private ContainerEnabler() {
    }

    /**
     * Enables or disables the container and, recursively, all of its
     * children (the items of a menu included).
     *
     * @param container the container
     * @param enabled true to enable, false to disable
     */
    public static void setEnabled(Container container, boolean enabled) {
        container.setEnabled(enabled);
        // A menu keeps its items in its popup, not among its components, so they are fetched
        // separately.
        Component[] children = (container instanceof JMenu)
            ? ((JMenu)container).getMenuComponents()
            : container.getComponents();
        for (int i = 0; i < children.length; i++) {
            // Every Swing component is a Container, so most children go through the recursion;
            // only plain AWT components reach the else branch.
            if (children[i] instanceof Container) {
                setEnabled((Container)children[i], enabled);
            } else {
                children[i].setEnabled(enabled);
            }
        }
    }
}
