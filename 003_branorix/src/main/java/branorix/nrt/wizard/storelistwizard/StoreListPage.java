package branorix.nrt.wizard.storelistwizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import branorix.clientapis.emulator.KixEmulatorEvent;
import branorix.clientapis.emulator.KixEmulatorListener;
import branorix.nrt.navstore.NavStoreEntry;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryPressedAid;
import branorix.nrt.navstore.NavStoreEntryPressedChar;
import branorix.nrt.navstore.NavStoreEntryPressedMovement;
import branorix.nrt.navstore.NavStoreEntryPressedSpecial;

/**
 * Wizard page base class.
 */
abstract class StoreListPage extends WizardPage 
         implements PropertyChangeListener, KixEmulatorListener {
	private SelectionTracker controller;
	private WizardContext context;
			
	public StoreListPage(WizardContext context) {
		super(context.getHeader());
		this.context = context;
		this.controller = context.getHeader().getTracker();
	}
    
	/** 
     * Apply all events from the navigation store to the 
     * controller.
	 */
	public void applyEvents() {
		Enumeration e = context.getState().getStore().elements();
		while (e.hasMoreElements())
			applyEvent((NavStoreEntry)e.nextElement());
	}
    
	private void applyEvent(NavStoreEntry event) {
		if (event instanceof NavStoreEntryPressedChar) 
			controller.typeChar(((NavStoreEntryPressedChar)event).getCharacter());
		else if (event instanceof NavStoreEntryPressedAid) {
			switch(((NavStoreEntryPressedAid)event).getAid()) {
				case 0 :
					controller.pressEnter();
					break;
				case 1 :
				case 2 :
				case 3 :
				case 4 :
				case 5 :
				case 6 :
				case 7 :
				case 8 :
				case 9 :
				case 10 :
				case 11 :
				case 12 :
				case 13 :
				case 14 :
				case 15 :
				case 16 :
				case 17 :
				case 18 :
				case 19 :
				case 20 :
				case 21 :
				case 22 :
				case 23 :
				case 24 :
					controller.pressPF(((NavStoreEntryPressedAid)event).getAid());
					break;
				case 25 :
				case 26 :
				case 27 :
					// Keys 25 to 27 are PA1 to PA3
					controller.pressPA(((NavStoreEntryPressedAid)event).getAid() - 24);		 				
					break;
				case 28 :
					controller.pressClear();
					break; 
	 		}
	 	}
	 	else if (event instanceof NavStoreEntryDatastreamReceived)
	 		controller.repaint();
	 	else if (event instanceof NavStoreEntryPressedMovement)
	 		controller.moveCursorToOffset(((NavStoreEntryPressedMovement)event).getOffset());
	 	else if (event instanceof NavStoreEntryPressedSpecial) {
	 		switch (((NavStoreEntryPressedSpecial)event).getKey()) {
	 			case 1   :
	 				controller.setInserting(!controller.isInserting());
	 				break;
	 			case 2   :
	 				controller.eraseEndOfField();
	 				break;
	 			case 3   :
	 				controller.pressFieldMark();
	 				break;
	 			case 4   :
	 				controller.pressDUP();
	 				break;					 					 				 						
	 		}
	 	}
	}

    /** 
     * This method is called by the wizard host when this page is active.
     * Do whatever has to be done when displaying this page...
     * Register listeners and reset the controller index.
     */
	public void onEnter() {
		super.onEnter();
		controller.setSelectMode(0);
		controller.addKixEmulatorListener(this);
		controller.addPropertyChangeListener(this);
	}
	
    /** 
     * This method is called by the wizard host when this page 
     * is inactive.
     */
	public void onExit() {
		controller.removeKixEmulatorListener(this);
		controller.removePropertyChangeListener(this);
		super.onExit();
	}
	
	public SelectionTracker getController() {
		return controller;
	}
	
	protected WizardContext getContext() {
		return context;
	}
	
	// Subclass specific functions
	public abstract boolean isComplete();
 
	/**
 	 * True if the value at the start index, covering all columns from the start
 	 * index to the last index, differs from the expected value.
 	 */
	private boolean valueDiffers() {
	    StoreListState spec = context.getState();
		int length = 1 + spec.getRowEnd() - spec.getRowStart();
		String current = controller.getReadableString(spec.getRowStart(), length);
		if (! current.equals(spec.getLabel())) 
			return true;
		else
			return false;
	}
    
	private boolean anyRowDiffers() {
	    StoreListState spec = context.getState();
		int length = 1 + spec.getRowEnd() - spec.getRowStart();
		for (int row = spec.getLineStart(); row <= spec.getLineEnd(); row++) {
			String current = controller.getReadableString(controller.offsetFromRowColumn(row, controller.columnFromOffset(spec.getRowStart())), length);  
			if (!spec.getLabel().equals(current)) 
				return true;
		}	
		return false;
	}

	private boolean variablesEqual() {
	    StoreListState spec = context.getState();
		String left = controller.getReadableString(spec.getStart1(), spec.getLength1());
		String right = controller.getReadableString(spec.getStart2(), spec.getLength2());
		if (left.equals(right))
			return true;
		else
			return false;
	}
	
	public boolean conditionHolds() {
		boolean result = false;
		switch (getContext().getState().getEndCondition()) {
			case 1 : 
				result = valueDiffers(); break;
			case 2 : 
				result = anyRowDiffers(); break;
			case 5 : 
				result = variablesEqual(); break;
		}
		return result;
	}
	
    
	// Called when a property of the controller changed
	public void propertyChange(PropertyChangeEvent event) {
		notifyIfValid();
	}

	// Called when an event from the emulator occurred
	public void hostChangedScreen(KixEmulatorEvent event) {
		notifyIfValid();
	}

	// If the page is valid notify the container element 
	protected void notifyIfValid() {
		if (isComplete())
			context.setNavigationEnabled(true);
	}
}
