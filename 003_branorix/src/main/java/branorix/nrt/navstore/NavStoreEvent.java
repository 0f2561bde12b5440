package branorix.nrt.navstore;

import java.util.EventObject;

/**
 * Used to signal the addition of new entries to a NavStore.
 */
public class NavStoreEvent extends EventObject {

	/**
	 * Event types: an entry was added, or the list changed as a whole.
	 */
	public static final int ADDED = 0;
	/**
	 * ADDED events carry the added entry. CHANGED events carry none, so getEntry returns null for
	 * them.
	 */
	public static final int CHANGED = 1;
	
	private int type;
	private NavStoreEntry entry;
	
	/**
	 * Creates a new NavStoreEvent.
	 * source - Result of getSource
	 */
	public NavStoreEvent(Object source, int type) {
		// Used for CHANGED events, which have no single entry.
		this(source, type, null);
	}

	/**
	 * Creates a new NavStoreEvent.
	 * source - Result of getSource
	 * type - type
	 * entry - entry
	 */
	public NavStoreEvent(Object source, int type, NavStoreEntry entry) {
		super(source);
		this.type = type;
		this.entry = entry;
	}

	/**
	 * Returns the type of the event.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Returns the entry associated with the event.
	 */
	public NavStoreEntry getEntry() {
		return entry;
	}
	
	
}
