package branorix.nrt.navstore;

import java.util.EventListener;

/**
 * Allows other objects to listen for NavStoreEvents.
 */
public interface NavStoreListener extends EventListener {
	
	/**
	 * Notifies listeners that a new entry was added to the end of the NavStore's list of
	 * recorded entries. 
	 */
	public void entryAdded(NavStoreEvent nsEvent);

	/**
	 * Notifies listeners that the list has changed as a whole, such as after a removal,
	 * rollback or clear.
	 */
	public void listChanged(NavStoreEvent nsEvent);
	
}
