/*
 * Records the user's screen actions into a NavStoreEntryList while AdvanceStore and CodeView show
 * them as generated code. On entry the tracker records into that store and stays locked. The first
 * selection event ends recording, unlocks the tracker, enables navigation and the Clear button,
 * and hands the store to the wizard state. Clear empties the view and the store and starts
 * recording again.
 */
package branorix.nrt.wizard.storelistwizard;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.codeview.CodeListModel;
import branorix.nrt.codeview.CodeView;
import branorix.nrt.glue.Registry;
import branorix.nrt.navstore.NavStoreEntryList;

class ScreenAdvancePage extends WizardPage
  implements SelectionListener, ActionListener {

  private CodeListModel model;

  private SelectionTracker editor;

  private WizardContext wizard;

  private JButton clearButton;

  /**
   * Starts true, so a page entered with nothing recorded blocks navigation. Only the first
   * selection after entering or after a clear sets it false.
   */
  private boolean pending = true;

  private NavStoreEntryList store;

  private AdvanceStore advance;
  private CodeView codeView;
  private boolean restoreEditable;
  private static final String PAGE_NAME = "screenadvance";
  private static final String PAGE_PREFIX =
    "storelistwizard.pages." + PAGE_NAME + ".";

  public ScreenAdvancePage(WizardContext wizard) {
    super(wizard.getHeader());
    this.wizard = wizard;
    editor = wizard.getHeader().getTracker();
    store = new NavStoreEntryList();
    advance = new AdvanceStore(store);
    model = new CodeListModel();
    codeView = new CodeView(advance, model);
    codeView.setRows(5);
    codeView.setFont(new Font("Monospaced", Font.PLAIN, 12));
    codeView.setBorder(new TitledBorder(Registry.kixRuntime.getString( PAGE_PREFIX + "borderlabel")));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    clearButton = new JButton(Registry.kixRuntime.getString( PAGE_PREFIX
			      + "clearbuttonlabel"));
    buttonPanel.add(clearButton);
    clearButton.setEnabled(false);
    add("Center", codeView);
    add("South", buttonPanel);
  }

  public boolean isComplete() {
    if (pending)
      return false;
    return true;
  }

  /**
   * The event's contents are ignored; any selection ends the recording step.
   */
  public void selectionChanged(SelectionEvent codeInput) {
    pending = false;
    editor.setRecording(false);
    updatePending(pending);
    // The state receives this same store object, so a later Clear also empties what the state
    // holds.
    wizard.getState().setStore(store);
    clearButton.setEnabled(true);
  }

  /**
   * Returns the page to the state it has when first entered: pending, locked and recording.
   */
  public void actionPerformed(ActionEvent que) {
    if (que.getSource() == clearButton) {
      codeView.reset();
      store.clear();
      pending = true;
      updatePending(pending);
      editor.setRecording(true);
      clearButton.setEnabled(false);
    }
  }

  public String getName() {
    return PAGE_NAME;
  }

  /**
   * The recorder is set before recording starts, so the first recorded action lands in the store.
   * setOffset(0) gives AdvanceStore a fresh CodeBuffer on each entry.
   */
  public void onEnter() {
    super.onEnter();
    editor.setSelectMode(0);
    editor.addSelectionListener(this);
    editor.setRecorder(store);
    editor.isRecording();
    editor.setRecording(true);
    updatePending(pending);
    advance.setTerminal(editor);
    advance.setOffset(0);
    clearButton.addActionListener(this);
  }

  /**
   * Navigation and the tracker lock move together: locked with navigation off while pending,
   * unlocked with navigation on once recorded.
   */
  private void updatePending(boolean pending) {
    wizard.setNavigationEnabled(!pending);
    editor.setLocked(pending);
  }

  /**
   * Listeners are detached so selections and clicks on later pages do not reach this page.
   */
  public void onExit() {
    super.onExit();
    editor.removeSelectionListener(this);
    editor.setRecording(restoreEditable);
    clearButton.removeActionListener(this);
  }
}
