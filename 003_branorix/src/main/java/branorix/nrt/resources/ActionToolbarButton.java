package branorix.nrt.resources;

import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

/**
 *  Class for creating a toolbar button from an Action
 */

public class ActionToolbarButton
    extends JButton {

  private PropertyChangeListener propertyListener;
  private Action action;

  /**
   *  Constructor
   *
   *@param  action  Action object
   */
  public ActionToolbarButton(Action action) {
    this.action = action;
    // Small margins keep the button compact in a toolbar. They are set before the action's text
    // and icon are applied.
    setMargin(new Insets(2, 2, 2, 2));
    this.propertyListener = new ActionPropertyListener();
    // The listener must exist before installAction registers it on the action.
    installAction();
  }

  /**
   *  Installs the Action on this JButton
   */
  private void installAction() {
    if (action != null) {
      this.setEnabled(action.isEnabled());
      this.setText( (String) action.getValue(Action.NAME));
      this.setIcon( (Icon) action.getValue(Action.SMALL_ICON));
      this.setToolTipText( (String) action.getValue(Action.LONG_DESCRIPTION));
      this.addActionListener(action);
      // Through this listener the action keeps a reference to the button until replaceAction
      // uninstalls it.
      action.addPropertyChangeListener(propertyListener);
    }
  }

  /**
   *  Uninstalls the Action from this JButton
   */
  private void uninstallAction() {
    if (action != null) {
      this.removeActionListener(action);
      action.removePropertyChangeListener(propertyListener);
    }
  }

  /**
   *  Set the associated Action for this JButton
   *
   *@param  newAction  A new Action object
   */
  public void replaceAction(Action newAction) {
    // Passing the current action does nothing. Passing null detaches the old action but keeps the
    // text, icon and enabled state, because installAction skips null.
    if (newAction != action) {
      uninstallAction();
      action = newAction;
      installAction();
    }
  }

  /**
   *  Inner class for listening to Action property change events
   */
  private class ActionPropertyListener
      implements PropertyChangeListener {

    /**
     *  Updates the button from a changed Action property
     *
     *@param  pce  PropertyChange event
     */
    public void propertyChange(PropertyChangeEvent pce) {
      String propertyName = pce.getPropertyName();
      // Only the name, enabled state and small icon are followed. A later change to the tooltip is
      // not shown.
      if (propertyName.equals(Action.NAME)) {
        setText( (String) pce.getNewValue());
      }
      else if (propertyName.equals("enabled")) {
        // AbstractAction fires "enabled" from setEnabled, and Action has no constant for it.
        setEnabled( ( (Boolean) pce.getNewValue()).booleanValue());
      }
      else if (propertyName.equals(Action.SMALL_ICON)) {
        setIcon( (Icon) pce.getNewValue());
      }
    }
  }
}
