package branorix.nrt.codegen;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A simple base class to support writing code source.
 */
public abstract class CodeSourceBase implements CodeSource
{
    private Vector listeners;


    public CodeSourceBase()
    {

        listeners = new Vector();
    }


    /**
     * Add a CodeListener to this CodeSource.  The same listener cannot be added
     * more than once.
     * @param listener a CodeListener object.
     */
    public synchronized void addListener(CodeListener listener)
    {

        // Vector.contains uses equals(), so an equal listener counts as already added.
        if (listeners.contains(listener) == false)
        {

            listeners.addElement(listener);
        }
    }


    /**
     * Remove a CodeListener from this CodeSource.  Does nothing if the
     * listener doesn't belong to the listener list.
     * @param listener a CodeListener object.
     */
    public synchronized void removeListener(CodeListener listener)
    {

        if (listeners.contains(listener))
        {

            listeners.removeElement(listener);
        }
    }


    /**
     * Iterates over a copy, so a listener may add or remove listeners during notification without
     * disturbing the loop. Listeners run while this object's lock is held.
     */
    protected synchronized void fireChanged()
    {

        CodeEvent event = new CodeEvent(this, CodeEvent.CHANGED);
        Vector clone = (Vector)listeners.clone();

        for(Enumeration listenerEnum = clone.elements(); listenerEnum.hasMoreElements();)
        {

            CodeListener listener = (CodeListener)listenerEnum.nextElement();
            listener.stateChanged(event);
        }
    }


    /**
     * Always 0 here, whatever setOffset() was given. A subclass that tracks the offset must
     * override this.
     */
    public int getOffset()
    {

        return 0;
    }


    public abstract String getName();

    public abstract int render(CodeLines lines);

    public abstract void setOffset(int offset);
}
