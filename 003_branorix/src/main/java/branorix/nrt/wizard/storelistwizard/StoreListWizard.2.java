package branorix.nrt.wizard.storelistwizard;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.glue._Na159;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.namespace._Na218;
import branorix.nrt.wizard._Na166;

public class StoreListWizard extends _Na166 {
  private String currentPageName;
  private String currentStep;
  private String previousStep;

  private Hashtable pages = new Hashtable();

  private _Na198 editor;

  private _Na4 header;

  private StoreListState state;

  private _Na10 selector;

  private _Na218 namespace;

  private static final String WIZARD_NAME = "storelistwizard";

  public StoreListWizard(Component parent, _Na78 controller, _Na218
							namespace) {
    super(parent, _Na159._1093._768("storelistwizard.name"));
    this.namespace = namespace;
    state = new StoreListState();
    editor = new _Na198(controller, state, this);
    header = new _Na4(editor, this);
    selector = new _Na10(editor);
    editor._392(selector);
    editor._391(selector);
    // load the user's default font for this wizard name

    Font font = _Na159._1099._543("storelistwizard");
    if( font != null ) {
      editor.setFont(font);
    }

    // add a listener to capture and properly handle user font
    // changes

    editor._392(new WizardFontListener());
    _944(true);
    _Na90 startPage = new IntroPage();
    addPage(startPage);
    addPage(new _Na89(this,
			namespace));
    addPage(new _Na80(this));
    addPage(new _Na223(this));
    addPage(new _Na213(this, header));
    addPage(new DisappearingTextPage(this));
    addPage(new ScreenAdvancePage(this));
    addPage(new _Na215(this));
    addPage(new _Na74(this));
    addPage(new MatchTwoAreasPage(this));
    _932(startPage.getName());
  }

  // ----------------------------------------------------------------------
  // setCurrentPage
  // ----------------------------------------------------------------------

  // Handles switching between pages in the
  // wizard.

  // PRE : newPageName identifies a page in the
  // wizard.
  // POST : the current page has been shut down
  // and the new page has been initialized and
  // brought forward.
  // ----------------------------------------------------------------------

  public void setCurrentPage(String newPageName) {
    if (currentPageName != null) {
      ((_Na90)pages.get(currentPageName))._607();
    }
    currentPageName = newPageName;
    _Na90 newPage = (_Na90)pages.get(newPageName);
    updatePageNames(newPage);
    _946(_Na159._1093._768("storelistwizard.pages." + newPage.getName()
					+ ".description"),
		      _Na159._1093._768("storelistwizard.pages." + newPage.getName()
					+ ".extendeddescription"));
    newPage._606();

    _944(newPage._608());
  }

  public void updatePageNames(_Na90 page) {
    if (page instanceof IntroPage) {
      currentStep = "selectvariable";
      previousStep = "Start";
    } else if (page instanceof _Na89) {
      currentStep = "selectlistarea";
      previousStep = "intro";
    } else if (page instanceof _Na80) {
      currentStep = "selectendcondition";
      previousStep = "selectvariable";
    } else if (page instanceof _Na223) {
      if (state.getEndCondition() == 1 ||
        state.getEndCondition() == 2) {
        currentStep = "selectdisappearingtext";
      } else if (state.getEndCondition() == 5) {
        currentStep = "match2textareas";
      } else {
        currentStep = "screenadvance";
      }

      previousStep = "selectlistarea";
    } else if (page instanceof _Na213) {
      currentStep = "End";
      previousStep = "manualmovetoendoflist";
    } else if (page instanceof DisappearingTextPage) {
      currentStep = "screenadvance";
      previousStep = "selectendcondition";
    } else if (page instanceof ScreenAdvancePage) {
      if (state.getEndCondition() == 1 ||
	state.getEndCondition() == 2) {
        currentStep = "automovetoendoflist";
        previousStep = "selectdisappearingtext";
      } else if (state.getEndCondition() == 5) {
        currentStep = "automovetoendoflist";
        previousStep = "match2textareas";
      } else {
	currentStep = "manualmovetoendoflist";
	previousStep = "selectendcondition";
      }
    }
    else if (page instanceof _Na215) {
      currentStep = "selectappearingtext";
      previousStep = "screenadvance";
    } else if (page instanceof _Na74) {
      currentStep = "End";
      previousStep  = "screenadvance";
    }
    else if (page instanceof MatchTwoAreasPage) {
      currentStep = "screenadvance";
      previousStep = "selectendcondition";
    } else {
      currentStep = "error";
      previousStep = "error";
    }
  }

  public String getCurrentPageName() {
    return currentPageName;
  }

  public String getCurrentStep() {
    return currentStep;
  }

  public void setCurrentStep( String stepName ) {
    currentStep = stepName;
  }

  public String getPreviousStep() {
    return previousStep;
  }

  public void setPreviousStep( String stepName ) {
    previousStep = stepName;
  }

  public StoreListState getState() {
    return state;
  }

  public void dispose() {
    ((_Na90)pages.get(currentPageName))._607();
    if (_947()  &&  state.isCommitOnClose())
      editor._1034();
    super.dispose();
    editor._364(selector);
    editor._401(selector);
    editor._408();
    editor = null;
    if (_947()) {
      Vector names = state.getVariableNames();
      NameSpaceVariableStringVector vector =
	(NameSpaceVariableStringVector)state.getArea();
      int length = names.size();
      for (int x=0; x < length; x++)
	vector._1290((String) names.elementAt(x));
      namespace._1264(vector);
      state.setPosition(selector._30());
    }
    selector = null;
  }

  private void addPage(_Na90 page) {
    _938(page, page.getName());
    pages.put(page.getName(), page);
  }

  _Na10 getSelector() {
    return selector;
  }

  _Na4 getHeader() {
    return header;
  }

  public void showDisconnectedDialog() {
    JOptionPane.showMessageDialog(this,
				  _Na159._1093._768("storelistwizard.disconnectdlg.message"),
				  _Na159._1093._768("storelistwizard.disconnectdlg.title"),
				  JOptionPane.WARNING_MESSAGE);
    // close the wizard
    setVisible(false);
  }


  /**
   * A simple inner class that listens for font changes in the
   * wizard's master editor and saves the new font value for
   * the wizard.
   */

  private final class WizardFontListener implements PropertyChangeListener {
    public void propertyChange( PropertyChangeEvent evt ) {
      if( evt.getPropertyName().equalsIgnoreCase("font")) {
	// save the new font value

	_Na159._1099._540(StoreListWizard.WIZARD_NAME,
			    (Font) evt.getNewValue());
	header.invalidate();
	StoreListWizard.this.pack();
      }
    }
  }
}
