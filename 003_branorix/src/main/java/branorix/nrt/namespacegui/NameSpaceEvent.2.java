package branorix.nrt.namespacegui;

import java.util.EventObject;

import branorix.nrt.namespace._Na36;

public class NameSpaceEvent extends EventObject {

    private _Na36 variable;

    public NameSpaceEvent(Object source, _Na36 variable) {
	super(source);
	this.variable = variable;
    }	

    public _Na36 getVariable() {
	return variable;
    }

}
