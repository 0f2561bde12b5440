package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import branorix.nrt.basic.SelectableTerminal;

/**
 * The upper part of the wizard pages: it shows the host screen through the
 * selection tracker, in which the user selects the areas the pages ask for.
 */
class SelectionHeader extends JPanel {

  private SelectionTracker tracker;

  // the selection mode in use before the selection was switched off
  private int savedMode = SelectableTerminal.SELECT_NONE;

  /**
   * Only the tracker is kept; the context is not stored.
   */
  public SelectionHeader(SelectionTracker tracker, WizardContext context) {
    this.tracker = tracker;
    setLayout(new BorderLayout());
    add("Center", tracker);
  }

  /**
   * @return the selection tracker shown by this header
   */
  public SelectionTracker getTracker() {
    return tracker;
  }

  /**
   * Switches the selection on the host screen off.
   */
  public void disableSelection() {
    // The current mode is saved before it is set to none, or enableSelection would restore none.
    savedMode = tracker.getSelectionType();
    tracker.clearSelection();
    tracker.setSelectMode(SelectableTerminal.SELECT_NONE);
  }

  /**
   * Switches the selection on the host screen back on, in the mode it had
   * before it was switched off.
   */
  public void enableSelection() {
    // Without an earlier disableSelection this restores SELECT_NONE, the initial saved mode.
    tracker.setSelectMode(savedMode);
  }
}
