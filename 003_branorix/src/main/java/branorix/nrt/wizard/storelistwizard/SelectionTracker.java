package branorix.nrt.wizard.storelistwizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.basic._Na129;

/**
 * This class is used by wizard pages to keep track of selections.  It is an extension
 * of _Na129 so it can intercept the selection, then notify listeners that
 * the selection has occurred.
 */
public class SelectionTracker extends _Na129
    implements
    PropertyChangeListener {

  private Vector listeners;
  private _Na138 settings;
  private _Na121 context;

  public SelectionTracker(
      _Na78 emulator,
      _Na138 settings,
      _Na121 context) {
    super(emulator);
    // store the settings
    this.settings = settings;
    this.context = context;
    // defaultinit
    _790(0);
    setLocked(false);
    listeners = new Vector();

    // listen out for disconnections
    _392(this);
  }

  public void setLocked(boolean set) {
    _378(set);
  }

  /**
   * Register for feedback
   */
  public synchronized void addSelectionListener(SelectionListener listener) {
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

  public void _467() {
    // capture the list lines before the selection changes
    captureListLines();
    super._467();
    // tell the listeners
    notifyListeners();
  }

  public void _380() {
    // capture the list lines before the selection changes
    captureListLines();
    super._380();
    // tell the listeners
    notifyListeners();
  }

  public void _449(int y) {
    // capture the list lines before the selection changes
    captureListLines();
    super._449(y);
    // tell the listeners
    notifyListeners();
  }

  public void _452(int y) {
    // capture the list lines before the selection changes
    captureListLines();
    super._452(y);
    // tell the listeners
    notifyListeners();
  }

  /**
   * @return the selected text
   */
  public String getSelectedText() {
    // if there is no selection, don't return anything.
    if (_791() == -1) {
      return "";
    }
    return _356(_791(), 1 + _787() - _791());
  }

  /**
   * Adds the text of each line of the list area to the results, stopping at
   * the first line that fails the end condition test.
   */
  public void captureListLines() {
    // go through each line of the list area
    for (int loop = settings._829(); loop <= settings._827();
        loop++) {
      if (settings._846() == 4) {
        // if the pattern is there, stop
        if (_356(_360(loop,
                      _410(settings._820())),
                 settings._836() - settings._820() + 1).
            equals(settings._823())) {
          // there is the pattern that we don't want, so quit - don't add
          return;
        }
      } else if (settings._846() == 2) {
        // the pattern is missing, so don't add and get out
        if (!_356(_360(loop,
                       _410(settings._820())),
                  settings._836() - settings._820() + 1).
            equals(settings._823())) {
          return;
        }
      }
      // grab the text, and add it to the array of results
      String text = _356(_360(loop, settings._822()),
                         settings._821() - settings._822() + 1);
      // add it to the vector
      settings._845().addElement(text);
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
      context._746();
    }
  }

  public void _408() {
    super._408();
    // stop listening
    _364(this);
  }
}
