package branorix.nrt.wizard.storelistwizard;

import java.awt.BorderLayout;

import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.VariableFilter;
import branorix.nrt.namespacegui.NameSpaceChooser;
import branorix.nrt.namespacegui.VariableEvent;
import branorix.nrt.namespacegui.VariableListener;

/**
 * Stepboard panel to select a variable.
 */
class SelectVariablePage extends StoreListPanel implements VariableListener {
	private NameSpaceChooser chooser;
	private WizardContext context;
	
	private static final String NAME = "selectvariable";
	private static final String PAGE_KEY_PREFIX = "storelistwizard.pages." + NAME + ".";
    
	public SelectVariablePage(WizardContext context, NameSpace items) {
		this.setLayout(new BorderLayout());
		this.context = context;
		VariableFilter filter = new VariableFilter(variableClass != null ? variableClass
			: (variableClass = loadClass("branorix.nrt.namespace.NameSpaceVariableString")));
		chooser = new NameSpaceChooser(items, filter, true);
		this.add("Center", chooser);
	}

	public void variableSelected(VariableEvent event) {
		if (event.getVariable() == null) { 
			context.setPageComplete(false);
		}
		else {
			// Store selection in wizard context 
			context.getSpec().setVariable(event.getVariable());
			context.setPageComplete(true);
		}
	}
    
	public boolean isValid() {
		if (chooser.getSelection() != null)
			return true;
		else
			return false;
	}
    
	public String getName() {
		return NAME;
	}
    
	public void onEnter() {
		// Register for selection changes of the chooser
		chooser.addSelectionListener(this);
	}
	
	public void onExit() {
		chooser.removeSelectionListener(this);
	}

	// Cached class reference for the variable filter
	static Class variableClass;
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}		
	}	
}
