package branorix.nrt.wizardmanager;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.wizard.NrtWizardInterface;
import branorix.nrt.wizard.WizardDefinition;

/**
 * The wizard manager class tracks the configured
 * BranoRix wizards. It passes a KixEmulator instance
 * and the name space to the selected wizard.
 */
public class WizardManager {
	/** Wizard class list. */
	private final static String[] WIZARD_CLASSES = {		
		"branorix.nrt.wizard.storelistwizard.StoreListWizardDefinition"
	};
	/**
	 * Both fields are static, so every WizardManager shares one set of loaded wizards and names.
	 */
	private static Hashtable wizards = new Hashtable();
	private static String[] wizardNames;
	private NameSpace nameSpace;
	private KixEmulator emulator;
	
	public WizardManager(NameSpace nameSpace) {
	    this.nameSpace = nameSpace;
	}
	
	/**
	 * Sets the current KixEmulator.
	 * @param emulator the current KixEmulator.
	 */
	public void setEmulator(KixEmulator emulator) {
		this.emulator = emulator;
	}
	
	/**
	 * Returns the names of the loaded wizards.
	 * @return the names of the loaded wizards.
	 */
	public String[] getWizardNames() {
		// Null until loadWizards has run.
		return wizardNames;	
	}

	/**
	 * Creates a wizard with the specified name.
	 * @param parent the parent frame.
	 * @param name the name of the wizard to create.
	 * @return the wizard instance.
	 */
	public NrtWizardInterface createWizard(java.awt.Component parent, String name) {
		NrtWizardInterface wizard = null;
		try {
			if (wizards.containsKey(name)) {
				// Each call builds a fresh wizard from the definition's class, which needs a
				// public no-argument constructor. The emulator and namespace are passed as they
				// are, even if still null.
				wizard = (NrtWizardInterface)((WizardDefinition)wizards.get(name)).getWizardClass().newInstance();
				wizard.setKixEmulator(emulator);
				wizard.setNameSpace(nameSpace);
				// A wizard whose invoke returns false yields null, as does an unknown name.
				if (!wizard.invoke(parent))
					return null;
			}
			return wizard;	
		}
		catch(Exception e) {
			// Any exception, including one from instantiation, is logged and turned into null.
			System.err.println("-------------------------------------------");
			System.err.println("Exception " + e.getClass() + " caught in Wizard Processing");
			e.printStackTrace(System.err);
			System.err.println("-------------------------------------------");
			return null;
		}
	}

	/**
	 * Returns the title of the specified wizard.
	 * @param name the name of the wizard.
	 * @return the title of the specified wizard.
	 */
	public String getWizardTitle(String name) {
		// Unknown names throw rather than return null.
		if (!wizards.containsKey(name)) throw new IllegalArgumentException();
		return ((WizardDefinition)wizards.get(name)).getDescription();	
	}

	/**
	 * Returns the icon of the specified wizard.
	 * @param name the name of the wizard.
	 * @return the icon of the specified wizard.
	 */
	public Icon getWizardIcon(String name) {
		if (!wizards.containsKey(name)) throw new IllegalArgumentException();
		return ((WizardDefinition)wizards.get(name)).getIcon();	
	}

	/**
	 * Loads all configured wizards.
	 */
	public void loadWizards() {
		wizards.clear();
		for (int i = 0; i < WIZARD_CLASSES.length; i++) {
			try {
				Object wizard = Class.forName(WIZARD_CLASSES[i]).newInstance();

				// Definitions are keyed by their own getName, so a duplicate name replaces the
				// earlier one.
				String name = ((WizardDefinition)wizard).getName();
				wizards.put(name, wizard);
		
			}
			catch(Exception e) {
				// A class that fails to load or cast is reported and skipped, and the rest still
				// load.
				System.err.println("Could not load Wizard " + WIZARD_CLASSES[i]);
			}
		}
		// Sized after the loop so it holds only loaded wizards. The order follows Hashtable
		// enumeration, not WIZARD_CLASSES.
		wizardNames = new String[wizards.size()];
		Enumeration wiz = wizards.keys();
		int index = 0;
		while (wiz.hasMoreElements()) {
			wizardNames[index++] = (String)wiz.nextElement();
		}
	}
}
