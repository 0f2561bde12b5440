/*
 * Runs the store-list wizard dialog. It creates the state, tracker, header and lock monitor that
 * all pages share, and registers ten pages by name. On each page change it exits the old page,
 * picks the next and previous page names from the new page's type and the chosen end condition,
 * sets the title text, and enters the new page. On dispose it shuts down the current page and the
 * tracker. If the wizard finished, it appends the collected variable names to the chosen area
 * variable and notifies the namespace.
 */
package branorix.nrt.wizard.storelistwizard;

import java.awt.Component;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.wizard.WizardDialog;

public class WizardContext extends WizardDialog {
  private String currentPageName;
  private String currentStep;
  private String previousStep;

  private Hashtable pages = new Hashtable();

  private SelectionTracker editor;

  private SelectionHeader header;

  private StoreListState state;

  private KeyboardLockMonitor selector;

  private NameSpace namespace;

  private static final String WIZARD_NAME = "storelistwizard";

  /**
   * Order matters: the tracker needs the state, the header needs the tracker, and the lock monitor
   * listens to the tracker for both property and emulator events.
   */
  public WizardContext(Component parent, KixEmulator controller, NameSpace
							namespace) {
    super(parent, Registry.kixRuntime.getString("storelistwizard.name"));
    this.namespace = namespace;
    state = new StoreListState();
    editor = new SelectionTracker(controller, state, this);
    header = new SelectionHeader(editor, this);
    selector = new KeyboardLockMonitor(editor);
    editor.addPropertyChangeListener(selector);
    editor.addKixEmulatorListener(selector);
    // load the user's default font for this wizard name

    Font font = Registry.properties.getFont("storelistwizard");
    // If no font is saved, the tracker keeps its default font.
    if( font != null ) {
      editor.setFont(font);
    }

    // add a listener to capture and properly handle user font
    // changes

    editor.addPropertyChangeListener(new WizardFontListener());
    setNavigationEnabled(true);
    StoreListPanel startPage = new IntroPage();
    addPage(startPage);
    addPage(new SelectVariablePage(this,
			namespace));
    addPage(new SelectListAreaPage(this));
    addPage(new EndConditionPage(this));
    addPage(new SelectAppearingTextPage(this, header));
    addPage(new DisappearingTextPage(this));
    addPage(new ScreenAdvancePage(this));
    addPage(new ManualMoveToEndPage(this));
    addPage(new AutoMoveToEndPage(this));
    addPage(new MatchTwoAreasPage(this));
    showCard(startPage.getName());
  }

  // ----------------------------------------------------------------------
  // onCardChange
  // ----------------------------------------------------------------------

  // Handles switching between pages in the
  // wizard.

  // PRE : newPageName identifies a page in the
  // wizard.
  // POST : the current page has been shut down
  // and the new page has been initialized and
  // brought forward.
  // ----------------------------------------------------------------------

  public void onCardChange(String newPageName) {
    // currentPageName is null only before the first card change, so there is no page to exit then.
    if (currentPageName != null) {
      ((StoreListPanel)pages.get(currentPageName)).onExit();
    }
    currentPageName = newPageName;
    // newPageName must be a name registered through addPage. Otherwise newPage is null and the
    // getName call below throws.
    StoreListPanel newPage = (StoreListPanel)pages.get(newPageName);
    updatePageNames(newPage);
    // Keys are built from the page name, for example "storelistwizard.pages.intro.description".
    setTitleAndDescription(Registry.kixRuntime.getString("storelistwizard.pages." + newPage.getName()
					+ ".description"),
		      Registry.kixRuntime.getString("storelistwizard.pages." + newPage.getName()
					+ ".extendeddescription"));
    newPage.onEnter();

    // This sets navigation only for the page's state on entry; the pages update it themselves
    // afterwards.
    setNavigationEnabled(newPage.isComplete());
  }

  /**
   * End condition 1 or 2 leads to the disappearing-text page, 5 to the two-area page, and any
   * other value to screen advance. For example, with condition 2, EndConditionPage points next to
   * "selectdisappearingtext", that page points to "screenadvance", and ScreenAdvancePage then
   * points to "automovetoendoflist" with "selectdisappearingtext" as its previous page.
   */
  public void updatePageNames(StoreListPanel page) {
    if (page instanceof IntroPage) {
      currentStep = "selectvariable";
      previousStep = "Start";
    } else if (page instanceof SelectVariablePage) {
      currentStep = "selectlistarea";
      previousStep = "intro";
    } else if (page instanceof SelectListAreaPage) {
      currentStep = "selectendcondition";
      previousStep = "selectvariable";
    } else if (page instanceof EndConditionPage) {
      if (state.getEndCondition() == 1 ||
        state.getEndCondition() == 2) {
        currentStep = "selectdisappearingtext";
      } else if (state.getEndCondition() == 5) {
        currentStep = "match2textareas";
      } else {
        currentStep = "screenadvance";
      }

      previousStep = "selectlistarea";
    } else if (page instanceof SelectAppearingTextPage) {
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
    else if (page instanceof ManualMoveToEndPage) {
      currentStep = "selectappearingtext";
      previousStep = "screenadvance";
    } else if (page instanceof AutoMoveToEndPage) {
      currentStep = "End";
      previousStep  = "screenadvance";
    }
    else if (page instanceof MatchTwoAreasPage) {
      currentStep = "screenadvance";
      previousStep = "selectendcondition";
    } else {
      // Reached only for a panel type that none of the branches above match.
      currentStep = "error";
      previousStep = "error";
    }
  }

  public String getCurrentCard() {
    return currentPageName;
  }

  public String getNextCard() {
    return currentStep;
  }

  /**
   * This overrides the value from updatePageNames until the next page change recomputes it.
   */
  public void setCurrentStep( String stepName ) {
    currentStep = stepName;
  }

  public String getPreviousCard() {
    return previousStep;
  }

  public void setPreviousStep( String stepName ) {
    previousStep = stepName;
  }

  public StoreListState getState() {
    return state;
  }

  /**
   * The current page exits first, so it detaches its listeners while the tracker still exists. On
   * finish, the area must be a NameSpaceVariableStringVector, and the names vector must have been
   * created. Each name is appended in vector order before the namespace is told of the change.
   */
  public void dispose() {
    ((StoreListPanel)pages.get(currentPageName)).onExit();
    if (isFinished()  &&  state.isCommitOnClose())
      editor.captureListLines();
    super.dispose();
    editor.removePropertyChangeListener(selector);
    editor.removeKixEmulatorListener(selector);
    editor.dispose();
    editor = null;
    if (isFinished()) {
      Vector names = state.getVariableNames();
      NameSpaceVariableStringVector vector =
	(NameSpaceVariableStringVector)state.getArea();
      int length = names.size();
      for (int x=0; x < length; x++)
	vector.addValue((String) names.elementAt(x));
      namespace.variableChanged(vector);
      state.setPosition(selector.getMaxLockTime());
    }
    selector = null;
  }

  /**
   * The one name keys both the card and the pages table, which lets onCardChange find the panel. A
   * repeated name replaces the earlier table entry.
   */
  private void addPage(StoreListPanel page) {
    addCard(page, page.getName());
    pages.put(page.getName(), page);
  }

  KeyboardLockMonitor getSelector() {
    return selector;
  }

  SelectionHeader getHeader() {
    return header;
  }

  /**
   * showMessageDialog blocks until it is dismissed, and only then is the wizard hidden.
   */
  public void showDisconnectedDialog() {
    JOptionPane.showMessageDialog(this,
				  Registry.kixRuntime.getString("storelistwizard.disconnectdlg.message"),
				  Registry.kixRuntime.getString("storelistwizard.disconnectdlg.title"),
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
      // The font is saved under WIZARD_NAME, the same key the constructor reads it from.
      // Invalidating the header lets pack size the dialog to the new font.
      if( evt.getPropertyName().equalsIgnoreCase("font")) {
	// save the new font value

	Registry.properties.putFont(WizardContext.WIZARD_NAME,
			    (Font) evt.getNewValue());
	header.invalidate();
	WizardContext.this.pack();
      }
    }
  }
}
