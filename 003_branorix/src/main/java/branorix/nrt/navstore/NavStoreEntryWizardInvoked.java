package branorix.nrt.navstore;

import branorix.nrt.wizard.NrtWizardInterface;

public class NavStoreEntryWizardInvoked extends _Na221 {


    private NrtWizardInterface wizard;

    public NavStoreEntryWizardInvoked(NrtWizardInterface wizard) {
        this.wizard = wizard;
    }

    public NrtWizardInterface getWizard() {
        return wizard;
    }

    public void _1273() {
        System.out.println("NavStoreEntryWizardInvoked(" + ")");
    }

    public String toString() {
        return "NavStoreEntryWizardInvoked(" + wizard + ")";
    }



  

    public void _1272() {
wizard.dispose();
    }



}
