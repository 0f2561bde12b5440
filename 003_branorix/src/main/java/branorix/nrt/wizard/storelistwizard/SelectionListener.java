package branorix.nrt.wizard.storelistwizard;

import java.util.EventListener;

/**
 * Allow for when a selection has happened
 */
public interface SelectionListener extends EventListener {

    /**
     * Called after each key sent through the tracker, once the list lines of the previous screen
     * have been captured.
     */
    public void selectionChanged( SelectionEvent evt );

}
