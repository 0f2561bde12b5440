/*
 * Base for a named, described variable with getter and setter flags and a reference count. Each
 * retain or release adjusts the count and notifies every NameSpaceVariableListener, which is how a
 * NameSpace holding the variable learns of the change. A NameSpace keys each variable by the name
 * it has when added.
 */
package branorix.nrt.namespace;

import java.util.Vector;

public abstract	class NameSpaceVariable {

	private String					name;
	private String					description;
	private boolean					hasGetter;
	private boolean					hasSetter;
	private int						refCount;
	private Vector					listeners;
	private Class					type;
	
	public NameSpaceVariable(String name,String description,Class type) {
		this.name = name;
		this.description = description;
		this.type = type;
		// Both flags start true, and only setGetter and setSetter change them.
		hasGetter = true;
		hasSetter = true;
		listeners = new Vector();
	}
	public Class getVariableClass() {
		return type;
	}
	public String getName() {
		return name;
	}
	public void setName(String newName) {
		name = newName;
	}
	public void dump() {
		System.out.println("  Name: "+name);
	}
	public void setGetter(boolean flag) {
		hasGetter = flag;
	}
	public boolean hasGetter() {
		return hasGetter;
	}
	public void setSetter(boolean flag) {
		hasSetter = flag;
	}
	public boolean hasSetter() {
		return hasSetter;
	}
	public int getRefCount() {
		return refCount;
	}
	/**
	 * The count starts at zero. Each retain or release moves it by one and notifies listeners, so
	 * the count can be followed through namespace CHANGED events.
	 */
	public void retain() {
		refCount++;
		fireChanged();
	}
	public void release() {
		refCount--;
		fireChanged();
	}
	protected synchronized void addListener(NameSpaceVariableListener l) {
		if (!listeners.contains(l)) {
			listeners.addElement(l);
		}
	}
	protected synchronized void removeListener(NameSpaceVariableListener l) {
		if (listeners.contains(l)) {
			listeners.removeElement(l);
		}
	}
	private synchronized void fireChanged() {
		NameSpaceVariableEvent me = new NameSpaceVariableEvent(this,NameSpaceVariableEvent.CHANGED);
		for(int i=0;i<listeners.size();i++) {
			NameSpaceVariableListener l = (NameSpaceVariableListener)listeners.elementAt(i);
			l.onVariableChanged(me);
		}
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String d) {
		description = d;
	}
}
