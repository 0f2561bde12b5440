package branorix.nrt.namespacegui;

import java.util.EventObject;

import branorix.nrt.namespace._Na36;

public class NameSpaceEvent extends EventObject {
    private _Na36 variable;

    public NameSpaceEvent(Object src, _Na36 variable) {
        super(src);

        this.variable = variable;
    }

    public String getName() {
        return variable._178();
    }

    public _Na36 getVariable() {
        return variable;
    }
}
