/*
 * Base for wizard pages that work on the selection tracker taken from the wizard header.
 * applyEvents replays the recorded navigation store on that tracker as key presses, cursor moves
 * and repaints. While a page is active, each tracker property change and each host screen change
 * asks the subclass through isComplete whether navigation may be enabled. conditionHolds picks a
 * screen test by the end condition code in the shared wizard state.
 */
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
		// The tracker is fetched once here, so every later call goes to the tracker the header
		// held at construction.
		this.controller = context.getHeader().getTracker();
	}
    
	/** 
     * Apply all events from the navigation store to the 
     * controller.
	 */
	public void applyEvents() {
		// Entries are applied in the store's enumeration order, so later entries act on the
		// tracker state that earlier ones left.
		Enumeration e = context.getState().getStore().elements();
		while (e.hasMoreElements())
			applyEvent((NavStoreEntry)e.nextElement());
	}
    
	private void applyEvent(NavStoreEntry event) {
		if (event instanceof NavStoreEntryPressedChar) 
			controller.typeChar(((NavStoreEntryPressedChar)event).getCharacter());
		else if (event instanceof NavStoreEntryPressedAid) {
			// Any aid value without a case here is ignored.
			switch(((NavStoreEntryPressedAid)event).getAid()) {
				case NavStoreEntryPressedAid.AID_ENTER :
					controller.pressEnter();
					break;
				case NavStoreEntryPressedAid.AID_PF1 :
				case NavStoreEntryPressedAid.AID_PF2 :
				case NavStoreEntryPressedAid.AID_PF3 :
				case NavStoreEntryPressedAid.AID_PF4 :
				case NavStoreEntryPressedAid.AID_PF5 :
				case NavStoreEntryPressedAid.AID_PF6 :
				case NavStoreEntryPressedAid.AID_PF7 :
				case NavStoreEntryPressedAid.AID_PF8 :
				case NavStoreEntryPressedAid.AID_PF9 :
				case NavStoreEntryPressedAid.AID_PF10 :
				case NavStoreEntryPressedAid.AID_PF11 :
				case NavStoreEntryPressedAid.AID_PF12 :
				case NavStoreEntryPressedAid.AID_PF13 :
				case NavStoreEntryPressedAid.AID_PF14 :
				case NavStoreEntryPressedAid.AID_PF15 :
				case NavStoreEntryPressedAid.AID_PF16 :
				case NavStoreEntryPressedAid.AID_PF17 :
				case NavStoreEntryPressedAid.AID_PF18 :
				case NavStoreEntryPressedAid.AID_PF19 :
				case NavStoreEntryPressedAid.AID_PF20 :
				case NavStoreEntryPressedAid.AID_PF21 :
				case NavStoreEntryPressedAid.AID_PF22 :
				case NavStoreEntryPressedAid.AID_PF23 :
				case NavStoreEntryPressedAid.AID_PF24 :
					// The PF aid value is passed on unchanged, so pressPF receives the aid
					// constant itself.
					controller.pressPF(((NavStoreEntryPressedAid)event).getAid());
					break;
				case NavStoreEntryPressedAid.AID_PA1 :
				case NavStoreEntryPressedAid.AID_PA2 :
				case NavStoreEntryPressedAid.AID_PA3 :
					// Keys 25 to 27 are PA1 to PA3
					controller.pressPA(((NavStoreEntryPressedAid)event).getAid() - 24);		 				
					break;
				case NavStoreEntryPressedAid.AID_CLEAR :
					controller.pressClear();
					break; 
	 		}
	 	}
	 	else if (event instanceof NavStoreEntryDatastreamReceived)
	 		controller.repaint();
	 	else if (event instanceof NavStoreEntryPressedMovement)
	 		controller.moveCursorToOffset(((NavStoreEntryPressedMovement)event).getOffset());
	 	else if (event instanceof NavStoreEntryPressedSpecial) {
	 		// Special key codes 1 to 4 map to insert toggle, erase end of field, field mark and
	 		// DUP; any other code is ignored.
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
		// Select mode is reset to 0 on every entry, before the listeners are added.
		controller.setSelectMode(0);
		controller.addKixEmulatorListener(this);
		controller.addPropertyChangeListener(this);
	}
	
    /** 
     * This method is called by the wizard host when this page 
     * is inactive.
     */
	public void onExit() {
		// Listeners are removed before super.onExit runs, the reverse of onEnter, so this page
		// stops reacting to tracker and emulator changes once it is left.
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
		// Span width in columns, with the end inclusive: rowStart 100 and rowEnd 109 give 10
		// characters read from offset 100.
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
			// Each line is read at the column of rowStart with the same width. The first mismatch
			// returns true, and if lineStart exceeds lineEnd, no line is read and the result is
			// false.
			String current = controller.getReadableString(controller.offsetFromRowColumn(row, controller.columnFromOffset(spec.getRowStart())), length);  
			if (!spec.getLabel().equals(current)) 
				return true;
		}	
		return false;
	}

	private boolean variablesEqual() {
	    StoreListState spec = context.getState();
		// Compares two screen regions, each given by its own start offset and length, as read
		// through the tracker.
		String left = controller.getReadableString(spec.getStart1(), spec.getLength1());
		String right = controller.getReadableString(spec.getStart2(), spec.getLength2());
		if (left.equals(right))
			return true;
		else
			return false;
	}
	
	public boolean conditionHolds() {
		boolean result = false;
		// Only codes 1, 2 and 5 are tested; any other end condition leaves the result false.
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
		// Navigation is only ever enabled here, never disabled, so a page that goes from complete
		// back to incomplete keeps the earlier enablement.
		if (isComplete())
			context.setNavigationEnabled(true);
	}
}
