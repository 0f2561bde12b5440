/*
 * Builds a ConnectDialog under a Frame, never shown, and checks the port field and the model
 * choice by finding components by type and driving them directly. Tests are skipped when there is
 * no display. find searches depth-first and returns the first component of the requested type.
 * Keys reach the port field through its own processEvent, called by reflection, and model changes
 * are reported by calling itemStateChanged directly.
 */
package branorix.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.AWTEvent;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import branorix.util.IntRangeField;
import branorix.util.SimpleTextField;

/**
 * The connect dialog's port and model rules. A Dialog needs a display, so these
 * run only where one is available (e.g. under Xvfb); the dialog is never shown.
 */
public class ConnectDialogTest {

    private Frame frame;
    private ConnectDialog dialog;

    @Before
    public void createDialog() {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        frame = new Frame();
        // Port 3270 and terminal type 1 are the starting values the tests check before changing
        // anything.
        dialog = new ConnectDialog(frame, "Connect", "127.0.0.1", 3270, 1, false, false,
                                   "default", true, "", CodepageTable.getAll());
    }

    @After
    public void dispose() {
        // The frame is null only when the assumption skipped the test before anything was created.
        if (frame != null) {
            dialog.dispose();
            frame.dispose();
        }
    }

    private static Component find(Container c, Class type) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // Each child is checked before its own children, so a match higher in the tree wins.
            if (type.isInstance(children[i])) {
                return children[i];
            }
            if (children[i] instanceof Container) {
                Component found = find((Container) children[i], type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types a key into the field as its own event handling would receive it (the dialog has no focus owner). */
    private static void type(Component field, char c) throws Exception {
        // processEvent is declared on SimpleTextField and is not public, so it is looked up there
        // and made accessible; the field passed in must be a SimpleTextField.
        Method process = SimpleTextField.class.getDeclaredMethod("processEvent", AWTEvent.class);
        process.setAccessible(true);
        process.invoke(field, new KeyEvent(field, KeyEvent.KEY_TYPED, 0L, 0, KeyEvent.VK_UNDEFINED, c));
    }

    @Test
    public void portStaysWithinItsRange() throws Exception {
        IntRangeField port = (IntRangeField) find(dialog, IntRangeField.class);
        assertEquals(3270, dialog.getPort());
        type(port, '9');            // 93270 is above 65535: refused
        assertEquals(3270, dialog.getPort());
        // The refused digit left the text at 3270, so the next digit is appended to that.
        type(port, '1');            // 13270
        assertEquals(13270, dialog.getPort());
    }

    @Test
    public void modelChoiceGivesTheTerminalType() {
        Choice models = (Choice) find(dialog, Choice.class);
        Checkbox coerce = (Checkbox) find(dialog, Checkbox.class);
        assertEquals(1, dialog.getTerminalType());
        assertFalse(coerce.isEnabled());

        models.select("3278-3");
        // Selecting a Choice item from code does not fire an ItemEvent, so the dialog is notified
        // directly.
        dialog.itemStateChanged(new ItemEvent(models, ItemEvent.ITEM_STATE_CHANGED, "3278-3", ItemEvent.SELECTED));
        assertEquals(6, dialog.getTerminalType());
        assertTrue(coerce.isEnabled());

        models.select("3278-2");
        dialog.itemStateChanged(new ItemEvent(models, ItemEvent.ITEM_STATE_CHANGED, "3278-2", ItemEvent.SELECTED));
        // Going back to 3278-2 gives type 0, disables the checkbox and clears its value.
        assertEquals(0, dialog.getTerminalType());
        assertFalse(coerce.isEnabled());
        assertFalse(dialog.isCoerceEwToEwa());
    }
}
