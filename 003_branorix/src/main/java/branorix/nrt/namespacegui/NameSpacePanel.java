/*
 * Abstract base for namespace panels: it holds the root NameSpace and the active filter, lays out
 * children with a BorderLayout, and keeps a list of NameSpaceListener objects. Subclasses supply
 * selection access and call fireSelectionChanged, which hands one shared event to each listener's
 * onChange. setFont pushes the font down the whole component tree before setting the panel's own.
 */
package branorix.nrt.namespacegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;

import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceFilter;

public abstract class NameSpacePanel extends JPanel {
    protected NameSpace root;
    protected NameSpaceFilter nameSpace;
    private Vector listeners;

    public NameSpacePanel(NameSpace root, NameSpaceFilter nameSpace) {
        this.root = root;
        this.nameSpace = nameSpace;

        listeners = new Vector();

        setLayout(new BorderLayout());
    }

    public abstract void setSelectedVariable(NameSpaceVariable var);

    public abstract NameSpaceVariable getSelectedVariable();

    public void setNameSpace(NameSpaceFilter nameSpace) {
        this.nameSpace = nameSpace;
    }

    public NameSpaceFilter getNameSpace() {
        return (nameSpace);
    }

    /**
     * Drops every registered listener; the namespace and filter fields are left as they are.
     */
    public void clear() {
        listeners.removeAllElements();
    }

    public void addListener(NameSpaceListener l) {
        listeners.addElement(l);
    }

    public void removeListener(NameSpaceListener l) {
        listeners.removeElement(l);
    }

    protected void fireSelectionChanged(NameSpaceVariable variable) {
        if (listeners.size() > 0) {
            NameSpaceEvent event = new NameSpaceEvent(this, variable);

            // Iterates over a copy, so a listener that adds or removes listeners inside onChange
            // cannot shift the indexes of the loop in progress.
            Vector tmpListener = (Vector) listeners.clone();
            for (int count = 0; count < tmpListener.size(); count++) {
                NameSpaceListener l = (NameSpaceListener) tmpListener.elementAt(count);
                l.onChange(event);
            }
        }
    }

    private void applyFont(Container cont, Font font) {
        Component[] comps = cont.getComponents();

        for (int count = 0; count < comps.length; count++) {
            if (comps[count] instanceof Container)
                applyFont((Container) comps[count], font);
            comps[count].setFont(font);
        }

        // A table header is not among its table's own children, so its font is set here directly.
        if (cont instanceof JTable) {
            JTable table = (JTable) cont;

            table.getTableHeader().setFont(font);
        }
    }

    public void setFont(Font font) {
        applyFont(this, font);

        super.setFont(font);
    }
}
