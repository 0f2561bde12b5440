/*
 * Variable holding a list of strings. getValueList hands out the internal vector itself, so edits
 * made through it show in this variable, and no change to the list fires an event.
 */
package branorix.nrt.namespace;

import java.util.Enumeration;
import java.util.Vector;

public class NameSpaceVariableStringVector extends NameSpaceVariable {

	private Vector values;

	public NameSpaceVariableStringVector(String name, String description) {
		super(name,description,null);
		values = new Vector();
	}
	public void addValue(String v) {
		values.addElement(v);
	}
	public Enumeration getValues() {
		return values.elements();
	}
	public Vector getValueList() {
		return values;
	}
	public void setValueList(Vector v) {
		values = v;
	}
	public void dump() {
		super.dump();
		// Locks the vector so that its size and elements stay consistent while they are printed.
		synchronized(values) {
			int i;
			for(i=0;i<values.size();i++) {
				System.out.println("    Element:"+i+" Value <"+(String)values.elementAt(i)+">");
			}		
		}
	}
	
}
