package branorix.nrt.wizard.storelistwizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.basic.SelectableTerminal;

/**
 * This class is used by wizard pages to keep track of selections.  It is an extension
 * of SelectableTerminal so it can intercept the selection, then notify listeners that
 * the selection has occurred.
 */
public class SelectionTracker extends SelectableTerminal
    implements
    PropertyChangeListener {

  private Vector listeners;
  private StoreListState settings;
  private WizardContext context;

  /**
   * The tracker listens to its own property changes for disconnection. dispose removes that
   * listener.
   */
  public SelectionTracker(
      KixEmulator emulator,
      StoreListState settings,
      WizardContext context) {
    super(emulator);
    // store the settings
    this.settings = settings;
    this.context = context;
    // defaultinit
    setSelectMode(0);
    setLocked(false);
    // The overridden setLocked runs before this assignment, so nothing called from this
    // constructor before here may use the listeners.
    listeners = new Vector();

    // listen out for disconnections
    addPropertyChangeListener(this);
  }

  public void setLocked(boolean set) {
    // Locking maps directly onto key handling, and the flag is passed through unchanged.
    setKeyHandling(set);
  }

  /**
   * Register for feedback
   */
  public synchronized void addSelectionListener(SelectionListener listener) {
    // Duplicates are ignored, so each listener gets one event per key press.
    if (!listeners.contains(listener)) {
      listeners.addElement(listener);
    }
  }

  /**
   * Remove the feedback
   */
  public synchronized void removeSelectionListener(SelectionListener listener) {
    if (listeners.contains(listener)) {
      listeners.removeElement(listener);
    }
  }

  /**
   * Notify everyone some text has been selected
   */
  private void notifyListeners() {
    // create the event
    SelectionEvent evt = new SelectionEvent(this, SelectionEvent.TYPE_CHANGED);
    // go through listeners
    for (int loop = 0; loop < listeners.size(); loop++) {
      ( (SelectionListener) listeners.elementAt(loop)).selectionChanged(evt);
    }
  }

  /**
   * In all four key methods the lines are captured before the key is sent, so the screen being
   * left is recorded. Listeners are told only after the key has gone.
   */
  public void pressEnter() {
    // capture the list lines before the selection changes
    captureListLines();
    super.pressEnter();
    // tell the listeners
    notifyListeners();
  }

  public void pressClear() {
    // capture the list lines before the selection changes
    captureListLines();
    super.pressClear();
    // tell the listeners
    notifyListeners();
  }

  public void pressPF(int y) {
    // capture the list lines before the selection changes
    captureListLines();
    super.pressPF(y);
    // tell the listeners
    notifyListeners();
  }

  public void pressPA(int y) {
    // capture the list lines before the selection changes
    captureListLines();
    super.pressPA(y);
    // tell the listeners
    notifyListeners();
  }

  /**
   * @return the selected text
   */
  public String getSelectedText() {
    // if there is no selection, don't return anything.
    if (getSelectionStart() == -1) {
      // Returns an empty string when nothing is selected, never null.
      return "";
    }
    // The end offset is inclusive, so start 170 and end 174 read 5 characters.
    return getReadableString(getSelectionStart(), 1 + getSelectionEnd() - getSelectionStart());
  }

  /**
   * Adds the text of each line of the list area to the results, stopping at
   * the first line that fails the end condition test.
   */
  public void captureListLines() {
    // go through each line of the list area
    for (int loop = settings.getLineStart(); loop <= settings.getLineEnd();
        loop++) {
      // Condition 4 stops at the first row where the text matches the label. Condition 2 stops at
      // the first row where it does not. Rows before the stopping row are already added, and any
      // other condition captures every row from LineStart to LineEnd.
      if (settings.getEndCondition() == 4) {
        // if the pattern is there, stop
        if (getReadableString(offsetFromRowColumn(loop,
                      columnFromOffset(settings.getRowStart())),
                 settings.getRowEnd() - settings.getRowStart() + 1).
            equals(settings.getLabel())) {
          // there is the pattern that we don't want, so quit - don't add
          return;
        }
      } else if (settings.getEndCondition() == 2) {
        // the pattern is missing, so don't add and get out
        if (!getReadableString(offsetFromRowColumn(loop,
                       columnFromOffset(settings.getRowStart())),
                  settings.getRowEnd() - settings.getRowStart() + 1).
            equals(settings.getLabel())) {
          // Results are appended to the same vector on every call, so each key press adds that
          // screen's rows to the earlier ones.
          return;
        }
      }
      // grab the text, and add it to the array of results
      String text = getReadableString(offsetFromRowColumn(loop, settings.getColumnStart()),
                         settings.getColumnEnd() - settings.getColumnStart() + 1);
      // add it to the vector
      settings.getVariableNames().addElement(text);
    }
  }

  /**
   * A wizard may still be open when the session is disconnected, so this
   * listens for a disconnection and then tells the context.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    // this listens for cancellation of the session.
    if (evt.getPropertyName().equalsIgnoreCase("disconnected")) {
      // go away
      context.showDisconnectedDialog();
    }
  }

  /**
   * The own-property listener is removed after the terminal is disposed, so a disconnection during
   * disposal can still reach the context.
   */
  public void dispose() {
    super.dispose();
    // stop listening
    removePropertyChangeListener(this);
  }
}
