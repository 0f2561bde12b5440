/*
 * Records typing the current value of a string variable; the generator emits a typeString call
 * that names the variable.
 */
package branorix.nrt.navstore;

import branorix.nrt.namespace.NameSpaceVariableString;

public class NavStoreEntryTypeStringVariable extends NavStoreEntry {

	private NameSpaceVariableString variable;
	
	
	public NavStoreEntryTypeStringVariable(NameSpaceVariableString variable) {
		this.variable = variable;
		// The entry keeps this retain as long as it lives, and gives it back when a rollback
		// removes the entry.
		variable.retain();
	}
	
	public void print() {
		System.out.println("NavStoreEntryTypeStringVariable(" + variable + ")");
	}
	
	public String toString() {
		return "NavStoreEntryTypeStringVariable(" + variable + ")";
	}
	
	public NameSpaceVariableString getVariable() {
		return variable;
	}

	public void release() {
		variable.release();
		variable = null;
	}
	
}
