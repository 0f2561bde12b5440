/*
 * Records in the navigation store that a wizard was invoked, keeping the wizard so it can be
 * fetched later and disposed of on release.
 */
package branorix.nrt.navstore;

import branorix.nrt.wizard.NrtWizardInterface;

public class NavStoreEntryWizardInvoked extends NavStoreEntry {


    private NrtWizardInterface wizard;

    public NavStoreEntryWizardInvoked(NrtWizardInterface wizard) {
        this.wizard = wizard;
    }

    public NrtWizardInterface getWizard() {
        return wizard;
    }

    public void print() {
        System.out.println("NavStoreEntryWizardInvoked(" + ")");
    }

    public String toString() {
        return "NavStoreEntryWizardInvoked(" + wizard + ")";
    }



  

    /**
     * Disposes the wizard but keeps the reference, so getWizard still returns it afterwards.
     */
    public void release() {
wizard.dispose();
    }



}
