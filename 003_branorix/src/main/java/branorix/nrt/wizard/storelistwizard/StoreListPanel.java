package branorix.nrt.wizard.storelistwizard;

import javax.swing.JPanel;

/**
 * Base class for a stepboard panel.
 */
abstract class StoreListPanel extends JPanel {
    
	protected static final String PAGE_PREFIX = "storelistwizard.pages.";
    
	public abstract String getName();
    
	/**
	 * Called when the page is active.
	 */    
     public abstract void onEnter();
	/**
	 * Called when the page is inactive.
	 */    
    public abstract void onExit();
	/**
	 * Called to check if the user entered valid information.
	 */
	public boolean isComplete() {
		// Pages that don't override this never report complete.
		return false;
	}
}
