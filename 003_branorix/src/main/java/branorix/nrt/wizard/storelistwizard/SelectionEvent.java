package branorix.nrt.wizard.storelistwizard;

import java.util.EventObject;

/**
 * Signal a selection has occurred.
 */
public class SelectionEvent extends EventObject {

    // the types of events that can appear
    public final static int TYPE_CHANGED = 1;

    private int type;

    /**
     * The type is stored as given and not checked. TYPE_CHANGED is the only type defined.
     */
    public SelectionEvent( Object source, int type ) {
        super( source );
        this.type = type;
    }

    /**
     * Return the type of the selection.
     */
    public int getType() {
        return type;
    }
}
