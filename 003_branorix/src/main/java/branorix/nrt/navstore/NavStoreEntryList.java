package branorix.nrt.navstore;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds a sequential list of entries recorded by a NavStore.
 */
public class NavStoreEntryList {

	private Vector entries = new Vector();
	
	/**
	 * Listeners of this event (of type NavStoreListener).
	 */
	private Vector listeners = new Vector();
	
	/**
	 * Used to provide undo without recording an undo stack.
	 */
	private int mark = 0;
	
	private static final String CATEGORY = "navstore";

	/**
	 * Creates an empty entry list.
	 */
	public NavStoreEntryList() {
	}

	/**
	 * Adds the given entry to the list.  If the list is empty and the entry is a
	 * disconnected event, then it is dropped.
	 */
	public synchronized void addEntry(NavStoreEntry entry) {
		// if entry is Disconnect and list is empty, then scrap entry
		int size = entries.size();
		// With nothing recorded, a disconnect is discarded without notifying listeners.
		if (size == 0 && entry instanceof NavStoreEntryDisconnected) {
			return;
		}
		
		// if previous is datastream, and this is not another datastream,
		// then set mark to this entry
		if (size > 0 && 
				!(entry instanceof NavStoreEntryDatastreamReceived) &&
				entries.elementAt(size-1) instanceof NavStoreEntryDatastreamReceived ) {
			// We can't copy the previous datastream entry because the next time through
			// rollback(), it would stop when it finds the other datastream entry
			mark = size;
		}
		
		// same after an embedded wizard entry
		if (size > 0 && entries.elementAt(size-1) instanceof NavStoreEntryWizardInvoked) { 
			// A wizard entry closes a group the way a datastream run does, so the mark moves to
			// the index of the entry being added.
			mark = size;
		}
		
		entries.addElement(entry);
		// Listeners are notified after the mark is updated, so getMark already reflects the new
		// entry's group.
		fireEntryAdded(entry);
	}

	/**
	 * Removes the given entry (which must exist) from the list of entries.
	 */
	public synchronized void removeEntry(NavStoreEntry entry) {
		if (entries.removeElement(entry) == false) {
			System.err.println("Internal Logic Error - Item not in list");
			throw new IllegalStateException("Internal Logic Error");			
		}
		entries.removeElement(entry);
		fireListChanged();
	}
	
	/**
	 * Rolls back entries after the mark and resets the mark.
	 */
	public synchronized void rollback() {
		int size = entries.size();
		if (size == 0) {
			return;			
		}
		// Entries from the end down to the mark are removed and released. With size 7 and mark 5,
		// indexes 6 and 5 go.
		for (int i = size-1; i >= mark; i--) {
			NavStoreEntry entry = (NavStoreEntry) entries.elementAt(i);
			entries.removeElementAt(i);
			entry.release();
		}
		// The list can only empty here when the mark was 0, so the mark is left unchanged.
		if (entries.size() == 0) {
			fireListChanged();
			return;
		}
		// The mark moves to the start of the previous group. For C0 D1 C2 C3 D4, with D as a
		// datastream: back from 4 over D4, then down to D1, and one forward gives mark 2. With no
		// earlier boundary it reaches 0, and the next rollback removes everything.
		mark--;
		// step back over the datastream and wizard entries just before the mark
		while (mark > 0) {
			Object obj = entries.elementAt(mark);
			if (obj instanceof NavStoreEntryDatastreamReceived ||
					obj instanceof NavStoreEntryWizardInvoked) {
				mark--;
				continue;
			}
			break;
		}
		// then set the mark just after the previous datastream or wizard entry
		while (mark > 0) {
			Object obj = entries.elementAt(mark);
			if (obj instanceof NavStoreEntryDatastreamReceived ||
					obj instanceof NavStoreEntryWizardInvoked) {
				mark++;
				break;
			}
			mark--;
		}
		fireListChanged();
	}
	
	/**
	 * Returns an enumeration of the entries in this object's Vector.
	 * @return Enumeration
	 */
	public Enumeration elements() {
		return entries.elements();
	}

	/**
	 * Clear all entries in this list 
	 */
	public synchronized void clear() {
		mark = 0;
		if (entries.size() > 0) {
			// A new Vector is assigned, so a Vector obtained earlier from getEntries keeps the old
			// entries.
			entries = new Vector();
			fireListChanged();
		}
	}
	
	/**
	 * Adds a NavStoreListener to the object.
	 */
	public void addListener(NavStoreListener nsl) {
		listeners.addElement(nsl);
	}

	/**
	 * Removes a NavStoreListener from the object.
	 */
	public void removeListener(NavStoreListener nsl) {
		listeners.removeElement(nsl);
	}

	/**
	 * Fires an event notifying listeners that the given entry was added.
	 */
	private void fireEntryAdded(NavStoreEntry entry) {
		if (listeners.size() > 0) {
			NavStoreEvent evt = new NavStoreEvent(this, NavStoreEvent.ADDED, entry);			
			for (int i = 0; i < listeners.size(); i++) {
				((NavStoreListener) listeners.elementAt(i)).entryAdded(evt);
			}
		}
	}

	/**
	 * Fires an event notifying listeners that the list has changed drastically and any visual
	 * representations should reset themselves
	 */
	private void fireListChanged() {
		if (listeners.size() > 0) {
			NavStoreEvent evt = new NavStoreEvent(this, NavStoreEvent.CHANGED);			
			for (int i = 0; i < listeners.size(); i++) {
				((NavStoreListener) listeners.elementAt(i)).listChanged(evt);
			}
		}
	}

	/**
	 * Returns the list of entries.
	 */
	Vector getEntries() {
		// This is the live Vector, not a copy, so any change a caller makes alters the list
		// itself.
		return entries;
	}
	
	/**
	 * Returns the index of the last mark in the entries vector.  This is used by the code
	 * generator to distinguish between new and previously undone events without examining
	 * the entries directly.
	 */
	int getMark() {
		return mark;
	}

}
