/*
 * Shows a namespace chooser that a class filter limits to string variables, and keeps the wizard's
 * navigation in step with the chooser's selection. Between onEnter and onExit the page listens to
 * the chooser. Each selection writes the chosen variable into the shared wizard state as its area
 * and enables navigation, while an empty selection disables it.
 */
package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;

import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceClassFilter;
import branorix.nrt.namespacegui.NameSpaceEvent;
import branorix.nrt.namespacegui.NameSpaceEventListener;
import branorix.nrt.namespacegui.NameSpaceChooser;

/**
 * Stepboard panel to select a variable.
 */
class SelectVariablePage extends StoreListPanel implements NameSpaceEventListener {
	private NameSpaceChooser chooser;
	private WizardContext context;
	
	private static final String NAME = "selectvariable";
	private static final String PAGE_KEY_PREFIX = "storelistwizard.pages." + NAME + ".";
    
	public SelectVariablePage(WizardContext context, NameSpace items) {
		this.setLayout(new BorderLayout());
		this.context = context;
		// The filter class is looked up once and kept in the static field, so later pages reuse it
		// without another lookup.
		NameSpaceClassFilter filter = new NameSpaceClassFilter(variableClass != null ? variableClass
			: (variableClass = loadClass("branorix.nrt.namespace.NameSpaceVariableString")));
		chooser = new NameSpaceChooser(items, filter, true);
		this.add("Center", chooser);
	}

	public void eventOccurred(NameSpaceEvent event) {
		// A null variable means nothing is selected, so the wizard must not move on.
		if (event.getVariable() == null) { 
			context.setNavigationEnabled(false);
		}
		else {
			// Store selection in wizard context 
			context.getState().setArea(event.getVariable());
			context.setNavigationEnabled(true);
		}
	}
    
	public boolean isComplete() {
		if (chooser.getSelectedVariable() != null)
			return true;
		else
			return false;
	}
    
	public String getName() {
		return NAME;
	}
    
	public void onEnter() {
		// Register for selection changes of the chooser
		chooser.addNameSpaceEventListener(this);
	}
	
	public void onExit() {
		chooser.removeNameSpaceEventListener(this);
	}

	// Cached class reference for the variable filter
	static Class variableClass;
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// Turns the checked lookup failure into an unchecked error, so the constructor need
			// not declare it.
			throw new NoClassDefFoundError(e.getMessage());
		}		
	}	
}
