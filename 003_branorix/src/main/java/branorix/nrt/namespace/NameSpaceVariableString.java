/*
 * Variable holding a string value and a separate default, both null until set. Setting either
 * fires no event; only retain and release notify listeners.
 */
package branorix.nrt.namespace;

public class NameSpaceVariableString extends NameSpaceVariable {

	private String defaultValue;

	private String value;

	public NameSpaceVariableString(String name, String description) {
		this(name,description,null);
	}
	public NameSpaceVariableString(String name, String description,Class classtype) {
		super(name,description,classtype);
	}
	public void setDefaultValue(String v) {
		defaultValue = v;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setValue(String v) {
		value = v;
	}
	public String getValue() {
		return value;
	}
	public void dump() {
		super.dump();
		System.out.println("    Type:String DefaultValue <"+defaultValue+"> Value <"+value+">");		
	}

}
