/*
 * Records that a string variable is to receive the screen text at an offset and length; the
 * generator writes this as an assignment from getReadableString.
 */
package branorix.nrt.navstore;

import branorix.nrt.namespace.NameSpaceVariableString;

public class NavStoreEntrySetVariableValue extends NavStoreEntry {

	private NameSpaceVariableString variable;
	private int offset;
	private int length;

	public NavStoreEntrySetVariableValue(
			NameSpaceVariableString variable, 
			int offset, 
			int length) {
		this.variable = variable;
		// The entry holds this retain for as long as it lives; release, called when a rollback
		// removes the entry, gives it back and drops the reference.
		variable.retain();
		this.offset = offset;
		this.length = length;
	}

	public String getVariableName() {
		return variable.getName();
	}
	
	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
	
	public void print() {
		System.out.println("NavStoreEntrySetVariableValue(" + variable + ")");
	}

	public String toString() {
		return "NavStoreEntrySetVariableValue(" + variable + ")";
	}

	public void release() {
		variable.release();
		variable = null;
	}

}
