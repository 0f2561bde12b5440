package branorix.nrt.navstore;

import branorix.nrt.namespace.NameSpaceVariableString;

public class NavStoreEntryTypeStringVariable extends NavStoreEntry {

	private NameSpaceVariableString variable;
	
	
	public NavStoreEntryTypeStringVariable(NameSpaceVariableString variable) {
		this.variable = variable;
		variable._187();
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
		variable._179();
		variable = null;
	}
	
}
