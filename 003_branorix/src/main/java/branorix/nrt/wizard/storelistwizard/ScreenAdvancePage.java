package branorix.nrt.wizard.storelistwizard;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.codeview._Na16;
import branorix.nrt.codeview._Na76;
import branorix.nrt.glue._Na159;
import branorix.nrt.navstore._Na165;

class ScreenAdvancePage extends WizardPage
  implements _Na8, ActionListener {

  private _Na76 model;

  private _Na198 editor;

  private StoreListWizard wizard;

  private JButton clearButton;

  private boolean pending = true;

  private _Na165 store;

  private AdvanceStore advance;
  private branorix.nrt.codeview._Na16 codeView;
  private boolean restoreEditable;
  private static final String PAGE_NAME = "screenadvance";
  private static final String PAGE_PREFIX =
    "storelistwizard.pages." + PAGE_NAME + ".";

  public ScreenAdvancePage(StoreListWizard wizard) {
    super(wizard.getHeader());
    this.wizard = wizard;
    editor = wizard.getHeader()._14();
    store = new _Na165();
    advance = new AdvanceStore(store);
    model = new _Na76();
    codeView = new branorix.nrt.codeview._Na16(advance, model);
    codeView._50(5);
    codeView.setFont(new Font("Monospaced", Font.PLAIN, 12));
    codeView.setBorder(new TitledBorder(_Na159._1093._768( PAGE_PREFIX + "borderlabel")));
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    clearButton = new JButton(_Na159._1093._768( PAGE_PREFIX
			      + "clearbuttonlabel"));
    buttonPanel.add(clearButton);
    clearButton.setEnabled(false);
    add("Center", codeView);
    add("South", buttonPanel);
  }

  public boolean _608() {
    if (pending)
      return false;
    return true;
  }

  public void _28(_Na5 codeInput) {
    pending = false;
    editor._795(false);
    updatePending(pending);
    wizard.getState().setStore(store);
    clearButton.setEnabled(true);
  }

  public void actionPerformed(ActionEvent que) {
    if (que.getSource() == clearButton) {
      codeView._51();
      store._918();
      pending = true;
      updatePending(pending);
      editor._795(true);
      clearButton.setEnabled(false);
    }
  }

  public String getName() {
    return PAGE_NAME;
  }

  public void _606() {
    super._606();
    editor._790(0);
    editor._1032(this);
    editor._786(store);
    editor._792();
    editor._795(true);
    updatePending(pending);
    advance._149(editor);
    advance._724(0);
    clearButton.addActionListener(this);
  }

  private void updatePending(boolean pending) {
    wizard._944(!pending);
    editor._1031(pending);
  }

  public void _607() {
    super._607();
    editor._1033(this);
    editor._795(restoreEditable);
    clearButton.removeActionListener(this);
  }
}
