package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue._Na159;

/**
 * The page that allows selection of the area of the screen that is actually
 * the list.
 */
class SelectListAreaPage extends _Na181
    implements
    PropertyChangeListener {

  // if nothing is selected, change the text in here. If something is selected,
  // show what the region is
  private JLabel nothingSelectedLabel;
  // keep the selection regions
  private SelectionTracker selectionTracker;
  // the context
  private _Na121 context;
  // keep each field for this, return to this. even though context
  // can do it as well
  private int minX = -1, minY = -1, maxX = -1, maxY = -1;
  // for the panel
  private JPanel panel;

  // the name of the page
  private final static String NAME = "selectlistarea";
  // the table key for the fields
  private final static String PREFIX = "storelistwizard.pages.selectlistarea.";

  public SelectListAreaPage(
      _Na121 context) {

    super(context._744());
    // remember the context for later
    this.context = context;

    // and the selectionTracker
    selectionTracker = context._744()._14();
    // this is in the center of the screen
    panel = new JPanel();
    panel.setLayout(new BorderLayout());
    nothingSelectedLabel =
        new JLabel(_Na159._1093._768(
        new StringBuffer(PREFIX).
        append("nothingselectedtext").toString()));
    // centre justify
    nothingSelectedLabel.setHorizontalAlignment(nothingSelectedLabel.CENTER);
    panel.add("North", nothingSelectedLabel);
    // set the border
    panel.setBorder( (new TitledBorder(_Na159._1093._768(
        new StringBuffer(PREFIX).
        append("selectedtext").toString()))));

    add("Center", panel);
  }

  /**
   * Add the property listeners. This won't change any of the field contents if
   * they have already been assigned properly (if we have paged back and forth).
   */
  public void _606() {
    // register the page
    super._606();
    selectionTracker.setLocked(false);
    selectionTracker._790(2);
    // register for feedback
    selectionTracker._392(this);
    // if anything was previously set
    if (minY != -1) {
      // show what is actually selected
      selectionTracker._799(selectionTracker._360(minX, minY),
                                        selectionTracker._360(maxX, maxY));
    } else {
      // nothing - don't bother
      selectionTracker._799( -1, -1);
    }
  }

  /**
   * Remove the property listeners.
   */
  public void _607() {
    super._607();
    // don't draw it
    selectionTracker._773();
    // not listening anymore
    selectionTracker._364(this);
  }

  /**
   * Called if there is a selection:
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // if the selection has changed
    if (evt.getPropertyName().equals("selection")) {
      // if something has been selected
      if (selectionTracker._791() != -1) {
        // get the min and max
        minX = selectionTracker._394(selectionTracker._791());
        minY = selectionTracker._410(selectionTracker._791());
        maxX = selectionTracker._394(selectionTracker._787());
        maxY = selectionTracker._410(selectionTracker._787());
        // set everything
        context._742()._834(minX);
        context._742()._825(minY);
        context._742()._851(maxX);
        context._742()._849(maxY);
        // put in a valid reference
        nothingSelectedLabel.setText(_Na159._1093._767(
            new StringBuffer(PREFIX).
            append("selection").toString(),
            new String[]{Integer.toString(minX),
                         Integer.toString(maxX),
                         Integer.toString(minY),
                         Integer.toString(maxY)
        }));
        // make the next button enabled
        context._944(true);
        // indicate this page is done
        context._742()._830();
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
  public boolean _608() {
    if (minX != -1) {
      return true;
    }
    return false;
  }

}
