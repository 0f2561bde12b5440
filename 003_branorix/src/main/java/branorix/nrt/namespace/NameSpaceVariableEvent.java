/*
 * Event a variable fires to its listeners. CHANGED is the only type defined, and the source is the
 * variable itself.
 */
package branorix.nrt.namespace;

import java.util.EventObject;

public class NameSpaceVariableEvent extends EventObject {
	public static final int		CHANGED = 1;
	private int 				type;
	private Object				source;
	
	public NameSpaceVariableEvent(Object source,int type) {
		super(source);
		this.source = source;
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public Object getSource() {
		return source;
	}
}
