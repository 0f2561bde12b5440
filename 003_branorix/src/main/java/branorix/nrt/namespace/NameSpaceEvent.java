/*
 * Carries a namespace event: the firing namespace as source, the variable concerned, and one of
 * the four type constants below. The variable may be null, as it is for a cleared event.
 */
package branorix.nrt.namespace;

import java.util.EventObject;

public class NameSpaceEvent extends EventObject {
	public static final int		CLEARED = 1;
	public static final int		CHANGED = 2;
	public static final int		ADDED	= 3;
	public static final int		REMOVED	= 4;
	private int 				type;
	private Object				source;
	private NameSpaceVariable	variable;
	
	public NameSpaceEvent(Object source,NameSpaceVariable var,int type) {
		super(source);
		this.source = source;
		variable = var;
		this.type = type;
	}
	public int getType() {
		return type;
	}
	public Object getSource() {
		return source;
	}
	public NameSpaceVariable getVariable() {
		return variable;
	}
}
