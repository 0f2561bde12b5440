package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 * The page that allows selection of the area of the screen that is actually
 * the list.
 */
class SelectListAreaPage extends WizardPage
    implements
    PropertyChangeListener {

  // if nothing is selected, change the text in here. If something is selected,
  // show what the region is
  private JLabel nothingSelectedLabel;
  // keep the selection regions
  private SelectionTracker selectionTracker;
  // the context
  private WizardContext context;
  // keep each field for this, return to this. even though context
  // can do it as well
  private int minX = -1, minY = -1, maxX = -1, maxY = -1;
  // for the panel
  private JPanel panel;

  // the name of the page
  private final static String NAME = "selectlistarea";
  // the table key for the fields
  private final static String PREFIX = "storelistwizard.pages.selectlistarea.";

  /**
   * The four bounds stay -1 until the first selection and are kept across exits, so onEnter can
   * redraw the previous area.
   */
  public SelectListAreaPage(
      WizardContext context) {

    super(context.getHeader());
    // remember the context for later
    this.context = context;

    // and the selectionTracker
    selectionTracker = context.getHeader().getTracker();
    // this is in the center of the screen
    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    nothingSelectedLabel =
        new JLabel(Registry.kixRuntime.getString(
        new StringBuffer(PREFIX).
        append("nothingselectedtext").toString()));
    // centre justify
    nothingSelectedLabel.setHorizontalAlignment(nothingSelectedLabel.CENTER);
    panel.add("North", nothingSelectedLabel);
    // set the border
    panel.setBorder( (new TitledBorder(Registry.kixRuntime.getString(
        new StringBuffer(PREFIX).
        append("selectedtext").toString()))));

    add("Center", panel);
  }

  /**
   * Add the property listeners. This won't change any of the field contents if
   * they have already been assigned properly (if we have paged back and forth).
   */
  public void onEnter() {
    // register the page
    super.onEnter();
    selectionTracker.setLocked(false);
    // This page uses select mode 2, after unlocking the tracker.
    selectionTracker.setSelectMode(2);
    // register for feedback
    selectionTracker.addPropertyChangeListener(this);
    // if anything was previously set
    if (minY != -1) {
      // show what is actually selected
      selectionTracker.setSelection(selectionTracker.offsetFromRowColumn(minX, minY),
                                        selectionTracker.offsetFromRowColumn(maxX, maxY));
    } else {
      // nothing - don't bother
      selectionTracker.setSelection( -1, -1);
    }
  }

  /**
   * Remove the property listeners.
   */
  public void onExit() {
    // A cleared selection is ignored by propertyChange, so the stored area survives leaving this
    // page.
    super.onExit();
    // don't draw it
    selectionTracker.clearSelection();
    // not listening anymore
    selectionTracker.removePropertyChangeListener(this);
  }

  /**
   * Called if there is a selection:
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // if the selection has changed
    if (evt.getPropertyName().equals("selection")) {
      // if something has been selected
      if (selectionTracker.getSelectionStart() != -1) {
        // get the min and max
        minX = selectionTracker.rowFromOffset(selectionTracker.getSelectionStart());
        // minX and minY are the row and column of the start offset, and maxX and maxY those of the
        // end. For example, start row 4 column 2 and end row 20 column 70 make captureListLines
        // read rows 4..20, 69 characters from column 2.
        minY = selectionTracker.columnFromOffset(selectionTracker.getSelectionStart());
        maxX = selectionTracker.rowFromOffset(selectionTracker.getSelectionEnd());
        maxY = selectionTracker.columnFromOffset(selectionTracker.getSelectionEnd());
        // set everything
        context.getState().setLineStart(minX);
        context.getState().setColumnStart(minY);
        context.getState().setLineEnd(maxX);
        context.getState().setColumnEnd(maxY);
        // put in a valid reference
        nothingSelectedLabel.setText(Registry.kixRuntime.getMessage(
            new StringBuffer(PREFIX).
            append("selection").toString(),
            new String[]{Integer.toString(minX),
                         Integer.toString(maxX),
                         Integer.toString(minY),
                         Integer.toString(maxY)
        }));
        // make the next button enabled
        context.setNavigationEnabled(true);
        // indicate this page is done
        context.getState().createVariableNames();
      }
    }
  }

  /**
   * @return the name of the page using static item
   */
  public String getName() {
    return NAME;
  }

  /**
   * The page can be left once an area has been selected.
   */
  public boolean isComplete() {
    // All four bounds are set together, so checking minX alone is enough. Clearing the selection
    // later does not make this false again.
    if (minX != -1) {
      return true;
    }
    return false;
  }

}
