/*
 * Registers the store-list wizard. It gives StoreListWizard as the class to create and takes the
 * localized name and description from the runtime registry. Its icon is loaded once from the
 * package resources. Creating a definition also restarts the wizard numbering.
 */
package branorix.nrt.wizard.storelistwizard;

import javax.swing.ImageIcon;

import branorix.nrt.glue.Registry;
import branorix.nrt.wizard.WizardDefinition;

public class StoreListWizardDefinition implements WizardDefinition {

    private static final String RESOURCE_PATH =
        "/branorix/nrt/wizard/storelistwizard/";
    /**
     * Resolved by name and cached before ICON, which loads the image relative to this class.
     */
    private static final Class javaLangClass =
        StoreListWizardDefinition.javaLangClassCache != null ? StoreListWizardDefinition.javaLangClassCache :
            (StoreListWizardDefinition.javaLangClassCache = loadClass("branorix.nrt.wizard.storelistwizard.StoreListWizardDefinition"));
    private static final ImageIcon ICON =
        new ImageIcon(javaLangClass.getResource(RESOURCE_PATH+"storelistwizard.gif"));
    private static final String WIZARD_NAME = "storelistwizard";

    public StoreListWizardDefinition() {
        // Wizards created from here on number their methods from storeListWizard_0 again.
        StoreListWizard.resetCount();
    }

    public Class getWizardClass() {
        // Loaded once and cached; a missing class becomes a NoClassDefFoundError.
        return wizardClass != null ? wizardClass
            : (wizardClass = loadClass("branorix.nrt.wizard.storelistwizard.StoreListWizard"));
    }

    public String getName() {
        // The registry key is "storelistwizard.name", and ".desc" for the description.
        return Registry.kixRuntime.getString(WIZARD_NAME+".name");
    }

    public String getDescription() {
        return Registry.kixRuntime.getString(WIZARD_NAME+".desc");
    }

    public ImageIcon getIcon() {
        return ICON;
    }

    static Class javaLangClassCache;

    static Class wizardClass;

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
