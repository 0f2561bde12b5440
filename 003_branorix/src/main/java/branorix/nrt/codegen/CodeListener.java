package branorix.nrt.codegen;

import java.util.EventListener;

/**
 * The listener interface for receiving CodeEvents.  To create a class that will
 * be notified of CodeEvents, implement this interface, and register it with a
 * CodeSource through its addListener(CodeListener l) method.
 */
public interface CodeListener extends EventListener
{

    /**
     * Called when a CodeSource changes state.  The source can be fetched from
     * the CodeEvent by calling e.getSource().
     */
    void stateChanged(CodeEvent e);
}
