package branorix.nrt.namespacegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTable;

import branorix.nrt.namespace._Na218;
import branorix.nrt.namespace._Na36;
import branorix.nrt.namespace._Na69;

public abstract class NameSpacePanel extends JPanel {
    protected _Na218 root;
    protected _Na69 nameSpace;
    private Vector listeners;

    public NameSpacePanel(_Na218 root, _Na69 nameSpace) {
        this.root = root;
        this.nameSpace = nameSpace;

        listeners = new Vector();

        setLayout(new BorderLayout());
    }

    public abstract void setSelectedVariable(_Na36 var);

    public abstract _Na36 getSelectedVariable();

    public void setNameSpace(_Na69 nameSpace) {
        this.nameSpace = nameSpace;
    }

    public _Na69 getNameSpace() {
        return (nameSpace);
    }

    public void clear() {
        listeners.removeAllElements();
    }

    public void addListener(NameSpaceListener l) {
        listeners.addElement(l);
    }

    public void removeListener(NameSpaceListener l) {
        listeners.removeElement(l);
    }

    protected void fireSelectionChanged(_Na36 variable) {
        if (listeners.size() > 0) {
            _Na95 event = new _Na95(this, variable);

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
