package branorix.util;

import java.awt.Frame;
import java.awt.TextArea;

/**
 * Modal dialog telling the user a message, titled like the frame that owns it.
 */
public class MessageDialog extends TextDialog {

    /**
     * Constructs the dialog.
     * @param owner The frame owning the dialog
     * @param message The message; long lines are wrapped
     */
    public MessageDialog(Frame owner, String message) {
        // The owner must not be null, since its title becomes the dialog title. Vertical-only
        // scrollbars make the text area wrap long lines.
        super(owner, TextArea.SCROLLBARS_VERTICAL_ONLY, owner.getTitle(), message);
    }
}
