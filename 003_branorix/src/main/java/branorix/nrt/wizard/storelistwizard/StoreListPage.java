package branorix.nrt.wizard.storelistwizard;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import branorix.clientapis.emulator.KixEvent;
import branorix.clientapis.emulator.KixListener;
import branorix.nrt.navstore.CommandEvent;
import branorix.nrt.navstore.NavEvent;
import branorix.nrt.navstore.RefreshEvent;
import branorix.nrt.navstore.StateEvent;
import branorix.nrt.navstore.TextEvent;
import branorix.nrt.navstore.ValueEvent;

/**
 * Wizard page base class.
 */
abstract class StoreListPage extends WizardPage 
         implements PropertyChangeListener, KixListener {
	private StoreListController controller;
	private WizardContext context;
			
	public StoreListPage(WizardContext context) {
		super(context.getHost());
		this.context = context;
		this.controller = context.getHost().getController();
	}
    
	/** 
     * Apply all events from the navigation store to the 
     * controller.
	 */
	public void applyEvents() {
		Enumeration e = context.getSpec().getEntries().elements();
		while (e.hasMoreElements())
			applyEvent((NavEvent)e.nextElement());
	}
    
	private void applyEvent(NavEvent event) {
		if (event instanceof TextEvent) 
			controller.applyText(((TextEvent)event).getText());
		else if (event instanceof StateEvent) {
			switch(((StateEvent)event).getState()) {
				case 0 :
					controller.clear();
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
					controller.applyState(((StateEvent)event).getState());
					break;
				case 25 :
				case 26 :
				case 27 :
					// States 25 to 27 are passed on as offsets 1 to 3
					controller.applyStateOffset(((StateEvent)event).getState() - 24);		 				
					break;
				case 28 :
					controller.finish();
					break; 
	 		}
	 	}
	 	else if (event instanceof RefreshEvent)
	 		controller.refresh();
	 	else if (event instanceof ValueEvent)
	 		controller.setValue(((ValueEvent)event).getValue());
	 	else if (event instanceof CommandEvent) {
	 		switch (((CommandEvent)event).getCommand()) {
	 			case 1   :
	 				controller.setFlag(!controller.isFlag());
	 				break;
	 			case 2   :
	 				controller.reload();
	 				break;
	 			case 3   :
	 				controller.commit();
	 				break;
	 			case 4   :
	 				controller.discard();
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
		controller.setIndex(0);
		controller.addListener(this);
		controller.addChangeListener(this);
	}
	
    /** 
     * This method is called by the wizard host when this page 
     * is inactive.
     */
	public void onExit() {
		controller.removeListener(this);
		controller.removeChangeListener(this);
		super.onExit();
	}
	
	public StoreListController getController() {
		return controller;
	}
	
	protected WizardContext getContext() {
		return context;
	}
	
	// Subclass specific functions
	public abstract boolean isValid();
 
	/**
 	 * True if the value at the start index, covering all columns from the start
 	 * index to the last index, differs from the expected value.
 	 */
	private boolean valueDiffers() {
	    ConditionSpec spec = context.getSpec();
		int length = 1 + spec.getLastIndex() - spec.getStartIndex();
		String current = controller.getCellValue(spec.getStartIndex(), length);
		if (! current.equals(spec.getValue())) 
			return true;
		else
			return false;
	}
    
	private boolean anyRowDiffers() {
	    ConditionSpec spec = context.getSpec();
		int length = 1 + spec.getLastIndex() - spec.getStartIndex();
		for (int row = spec.getFirstSlot(); row <= spec.getLastSlot(); row++) {
			String current = controller.getCellValue(controller.getOffset(row, controller.getRowCount(spec.getStartIndex())), length);  
			if (!spec.getValue().equals(current)) 
				return true;
		}	
		return false;
	}

	private boolean variablesEqual() {
	    ConditionSpec spec = context.getSpec();
		String left = controller.getCellValue(spec.getLeftStart(), spec.getLeftLength());
		String right = controller.getCellValue(spec.getRightStart(), spec.getRightLength());
		if (left.equals(right))
			return true;
		else
			return false;
	}
	
	public boolean conditionHolds() {
		boolean result = false;
		switch (getContext().getSpec().getConditionType()) {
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
	public void onKixEvent(KixEvent event) {
		notifyIfValid();
	}

	// If the page is valid notify the container element 
	protected void notifyIfValid() {
		if (isValid())
			context.setPageComplete(true);
	}
}
