package branorix.nrt.codegen;

import java.util.EventObject;

/**
 * An object used to communicate key events about the state of the code
 * generation system for notification and redrawing purposes.
 */
public class CodeEvent extends EventObject
{
    /**
     * Indicates that the contents of the code system have changed.  The arrangement
     * has not changed.
     */
    public static final int CHANGED = 0;

    /**
     * CHANGED is the only type defined here.
     */
    private int type;


    /**
     * The type should be one of the constants above.
     */
    public CodeEvent(Object source, int type)
    {

        super(source);
        this.type = type;
    }


    public int getType()
    {

        return type;
    }
}
