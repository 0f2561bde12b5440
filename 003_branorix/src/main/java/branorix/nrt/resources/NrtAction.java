package branorix.nrt.resources;

import java.awt.Insets;
import java.util.MissingResourceException;

import javax.accessibility.AccessibleContext;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import branorix.nrt.glue.Registry;

/**
 *  Implementation of the Action interface that provides most of the plumbing
 *  needed to creating an Action.
 */
public abstract class NrtAction extends AbstractAction {


    private static final String ACTIONS_PREFIX = "actions.";

    public NrtAction(String category, String id) {
        this(category, id, null);
    }



    /**
     *  Create a new action, initializing its name and description from the
     *  resources for the specified category and ID, and its icon to the given
     *  one if not null. If a name or description resource does not exist, the
     *  ID is used instead.
     *
     *@param  category  category key
     *@param  id        resource identifier
     *@param  icon      small icon, may be null
     */
    public NrtAction(String category, String id, Icon icon) {
        String resName = null;
        String descript;

        if (icon != null) {
            putValue(SMALL_ICON, icon);
        }

        // Determine key for name

        try {
            // The key has the form "actions.<category>.<id>.name". For example, category "nav" and
            // id "back" give "actions.nav.back.name". A missing key falls back to the id.
            resName = ACTIONS_PREFIX + category + "." + id + ".name";
            resName = Registry.kixRuntime.getString(resName);
        } catch (MissingResourceException mre) {
            resName = id;
        }

        putValue(NAME, resName);
        // "Default" keeps a second copy of the name under its own key.
        putValue("Default", resName);

        // Determine key for description

        try {
            // The same pattern is used with ".desc", and the id is again the fallback.
            descript = ACTIONS_PREFIX + category + "." + id + ".desc";
            descript = Registry.kixRuntime.getString(descript);
        } catch (MissingResourceException mre) {
            descript = id;
        }

        putValue(SHORT_DESCRIPTION, descript);
        // The short and long descriptions always hold the same text.
        putValue(LONG_DESCRIPTION, descript);
    }



    /**
     * Leaves every value unset, so subclasses need to call initAction.
     */
    public NrtAction() {
    }

    protected void initAction(String text, String shortDesc, Icon icon) {
        // Unlike the resource constructor, this stores the icon even when it is null.
        putValue(SMALL_ICON, icon);
        putValue(NAME, text);
        putValue("Default", text);
        putValue(SHORT_DESCRIPTION, shortDesc);
        putValue(LONG_DESCRIPTION, shortDesc);
    }

    /**
     *  Apply the action properties to a component
     *
     *@param  comp  component to configure with resource values
     */
    public void applyTo(JComponent comp) {
        comp.setToolTipText((String) getValue(LONG_DESCRIPTION));

        AccessibleContext ac = comp.getAccessibleContext();
        if (ac != null) {
            ac.setAccessibleDescription((String) getValue(LONG_DESCRIPTION));
            ac.setAccessibleName((String) getValue(NAME));
        }

        if (comp instanceof JButton || comp instanceof JToggleButton) {

            AbstractButton b = (AbstractButton) comp;
            // Buttons show only the icon. The name goes to the accessible name, and the
            // description goes to the tooltip.
            b.setText("");
            b.setMargin(new Insets(2, 2, 2, 2));
        }

        comp.setRequestFocusEnabled(false);
    }

}
