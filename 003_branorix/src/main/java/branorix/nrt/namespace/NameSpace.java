/*
 * Holds named variables in a table keyed by each variable's name and reports additions, removals
 * and changes to registered NameSpaceChangeListener objects. Adding a variable also registers the
 * namespace as that variable's own listener, so a retain or release on the variable flows through
 * onVariableChanged into fireChanged and on to every namespace listener. Each fire method walks
 * the listener vector in registration order and calls listeners on the caller's thread.
 */
package branorix.nrt.namespace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NameSpace implements NameSpaceVariableListener {

	private Hashtable				variables;
	private Vector					listeners;

	public NameSpace() {
		variables = new Hashtable();
		listeners = new Vector();
	}	
	/**
	 * The old table's enumeration is taken before an empty table is swapped in. A listener that
	 * reads the namespace during its onRemoved call therefore already sees it empty, and one
	 * REMOVED event goes out per old variable.
	 */
	public synchronized void clear() {
		Enumeration e = variables.elements();
		variables = new Hashtable();
		while(e.hasMoreElements()) {
			fireRemoved((NameSpaceVariable)e.nextElement());
		}
	}
	public synchronized NameSpaceVariable getVariable(String key) {
		return (NameSpaceVariable)variables.get(key);
	}
	public synchronized void addVariable(NameSpaceVariable val) {
		// A second variable with the same name is refused with a message. The first one stays in
		// place, and the newcomer gets no listener registration and no event.
		if (variables.containsKey(val.getName())) {
			System.err.println("Internal error: Invalid attempt to add duplicate variable to namespace");
			return;
		}
		variables.put(val.getName(),val);
		val.addListener(this);
		fireAdded(val);
	}
	public int getVariableCount() {
		return variables.size();
	}
	/**
	 * The variable is stored and listened to whether or not the filter accepts it. The filter only
	 * decides whether ADDED is fired, and a null filter fires it always.
	 */
	public synchronized void addVariable(NameSpaceVariable val,NameSpaceFilter filter) {
		if (variables.containsKey(val.getName())) {
			System.err.println("Internal error: Invalid attempt to add duplicate variable to namespace");
			return;
		}
		variables.put(val.getName(),val);
		val.addListener(this);
		if (filter != null) {
			if (filter.accepts(val)) {
				fireAdded(val);			
			}
		}
		else {
			fireAdded(val);
		}
	}
	public synchronized void removeVariable(NameSpaceVariable val) {
		if (!variables.containsKey(val.getName())) {
			System.err.println("Internal error: Invalid attempt to remove variable from namespace");
			return;
		}
		// Listening stops before removal, so a later retain or release on this variable no longer
		// reaches the namespace's listeners.
		val.removeListener(this);
		variables.remove(val.getName());
		fireRemoved(val);
	}
	public synchronized void variableChanged(NameSpaceVariable val) {
		if (!variables.containsKey(val.getName())) {
			System.err.println("Internal error: Invalid attempt to change variable that doesn't exist");
			return;
		}
		fireChanged(val);
	}
	public Enumeration getVariables() {
		return variables.elements();
	}
	/**
	 * Accepted variables are copied into a fresh table keyed by name, and the enumeration runs
	 * over that copy, so later adds or removals do not change the result. A null filter returns
	 * the live enumeration instead.
	 */
	public Enumeration getVariables(NameSpaceFilter filter) {
		if (filter==null) {
			return getVariables();	
		}
		Hashtable table = new Hashtable();
		Enumeration e = getVariables();
		while(e.hasMoreElements()) {
			NameSpaceVariable nsv = (NameSpaceVariable)e.nextElement();
			if (filter.accepts(nsv)) {
				table.put(nsv.getName(),nsv);
			}
		}
		return table.elements();
	}
	public void dump() {
		System.out.println(">>-------------------------");		
		Enumeration e = variables.elements();
		while(e.hasMoreElements()) {
			((NameSpaceVariable)e.nextElement()).dump();
		}
		System.out.println("<<-------------------------");
	}
	public synchronized void addListener(NameSpaceChangeListener l) {
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}
	public synchronized void removeListener(NameSpaceChangeListener l) {
		if (listeners.contains(l)) {
			listeners.removeElement(l);
		}
	}
	private void fireCleared() {
		NameSpaceEvent me = new NameSpaceEvent(this,null,NameSpaceEvent.CLEARED);
		for(int i=0;i<listeners.size();i++) {
			NameSpaceChangeListener l = (NameSpaceChangeListener)listeners.elementAt(i);
			l.onCleared(me);
		}
	}
	private void fireChanged(NameSpaceVariable var) {
		NameSpaceEvent me = new NameSpaceEvent(this,var,NameSpaceEvent.CHANGED);
		for(int i=0;i<listeners.size();i++) {
			NameSpaceChangeListener l = (NameSpaceChangeListener)listeners.elementAt(i);
			l.onChanged(me);
		}
	}	
	private void fireAdded(NameSpaceVariable var) {
		NameSpaceEvent me = new NameSpaceEvent(this,var,NameSpaceEvent.ADDED);
		for(int i=0;i<listeners.size();i++) {
			NameSpaceChangeListener l = (NameSpaceChangeListener)listeners.elementAt(i);
			l.onAdded(me);
		}
	}	
	private void fireRemoved(NameSpaceVariable var) {
		NameSpaceEvent me = new NameSpaceEvent(this,var,NameSpaceEvent.REMOVED);
		for(int i=0;i<listeners.size();i++) {
			NameSpaceChangeListener l = (NameSpaceChangeListener)listeners.elementAt(i);
			l.onRemoved(me);
		}
	}
	public void onVariableChanged(NameSpaceVariableEvent e) {
		NameSpaceVariable var = (NameSpaceVariable)e.getSource();
		fireChanged(var);
	}
}
