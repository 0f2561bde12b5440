package branorix.nrt.resources;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

/**
 *  Toggle button with an icon, a tooltip and small margins.
 */
public class NavToolbarToggleButton extends JToggleButton {


    /**
     *  Constructor
     *
     *@param  resPrefix         resource prefix (not used)
     *@param  buttonIdentifier  text shown as tooltip
     *@param  buttonIcon        button icon
     */
    public NavToolbarToggleButton(
            String resPrefix,
            String buttonIdentifier,
            Icon buttonIcon) {
        super(buttonIcon);
        setToolTipText(buttonIdentifier);
        // Clicking the button does not take keyboard focus from the current component.
        setRequestFocusEnabled(false);
        // Uses the same 2-pixel margins as the other toolbar buttons.
        setMargin(new Insets(2, 2, 2, 2));
    }

}
