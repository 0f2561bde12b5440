/*
 * Wraps the NameSpaceVariable sent with a selection notification; getVariable may return null, but
 * getName reads the variable and so needs one.
 */
package branorix.nrt.namespacegui;

import java.util.EventObject;

import branorix.nrt.namespace.NameSpaceVariable;

public class NameSpaceEvent extends EventObject {
    private NameSpaceVariable variable;

    public NameSpaceEvent(Object src, NameSpaceVariable variable) {
        super(src);

        this.variable = variable;
    }

    public String getName() {
        return variable.getName();
    }

    public NameSpaceVariable getVariable() {
        return variable;
    }
}
