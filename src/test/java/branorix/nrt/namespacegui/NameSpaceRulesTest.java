/*
 * Checks the rules that the name-space editing components enforce: IdentifierDocument's acceptance
 * of new variable names, NameSpaceTableModel's rows as a vector variable is opened and changed,
 * and NameSpaceChooser's delete action for variables in use. The class setup turns on headless
 * mode and gives Registry a message catalog and a properties file before any test builds a
 * component.
 */
package branorix.nrt.namespacegui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import branorix.mri.MessageCatalog;
import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.util.IdentifierDocument;

public class NameSpaceRulesTest {

    @BeforeClass
    public static void texts() throws Exception {
        // Headless mode lets the components be built without a display.
        System.setProperty("java.awt.headless", "true");
        Registry.kixRuntime = new MessageCatalog();
        File settings = File.createTempFile("kixpf", ".ini");
        // Deleting the fresh temp file leaves a unique path with no file behind it for
        // ConfigProperties.
        settings.delete();
        Registry.properties = new ConfigProperties(settings.getPath());
    }

    /**
     * Types the text into an empty document and asks whether the result is a valid new name, given
     * the existing names.
     */
    private static boolean accepted(String typed, Hashtable existing) throws Exception {
        IdentifierDocument doc = new IdentifierDocument(existing, false);
        doc.insertString(0, typed, null);
        return doc.isValid();
    }

    @Test
    public void aNewVariableNeedsAFreeJavaIdentifier() throws Exception {
        Hashtable existing = new Hashtable();
        existing.put("total", "total");

        assertTrue(accepted("customerName", existing));
        assertFalse("reserved word", accepted("class", existing));
        assertFalse("existing name", accepted("total", existing));
        // TOTAL is refused because total exists, so the check ignores case.
        assertFalse("names are compared regardless of case", accepted("TOTAL", existing));
        assertFalse("empty", accepted("", existing));
    }

    @Test
    public void charactersThatCannotBeInAnIdentifierAreNotTyped() throws Exception {
        // With a null name table and true as the second argument, characters that cannot be in an
        // identifier are dropped as they are typed: 1st-name keeps only stname.
        IdentifierDocument doc = new IdentifierDocument(null, true);
        doc.insertString(0, "1st-name", null);
        assertEquals("stname", doc.getText(0, doc.getLength()));
        assertTrue(doc.isValid());
    }

    @Test
    public void theRowsOfAnOpenVectorGrowAndShrinkWithIt() {
        // Columns used here: 0 is a vector row's open flag, 1 the variable name, 3 an element
        // value. The rows start as names and zip.
        NameSpace ns = new NameSpace();
        NameSpaceVariableStringVector names = new NameSpaceVariableStringVector("names", "");
        names.addValue("ADAMS");
        ns.addVariable(names);
        ns.addVariable(new NameSpaceVariableString("zip", ""));
        NameSpaceTableModel model = new NameSpaceTableModel(ns);
        assertEquals(2, model.getRowCount());

        // Opening names adds one row per element, so the rows are names, ADAMS, zip.
        model.setValueAt(Boolean.TRUE, 0, 0);
        assertEquals("one element row under the vector", 3, model.getRowCount());
        assertEquals("ADAMS", model.getValueAt(1, 3));

        names.addValue("BAKER");
        names.addValue("CLARK");
        // variableChanged makes the open vector's rows follow its list: names, ADAMS, BAKER,
        // CLARK, zip.
        ns.variableChanged(names);
        assertEquals(5, model.getRowCount());
        assertEquals("CLARK", model.getValueAt(3, 3));
        assertEquals("zip", model.getValueAt(4, 1));

        names.getValueList().removeElementAt(0);
        names.getValueList().removeElementAt(0);
        // Removing the first element twice leaves CLARK, so the rows are names, CLARK, zip.
        ns.variableChanged(names);
        assertEquals(3, model.getRowCount());
        assertEquals("CLARK", model.getValueAt(1, 3));
        assertEquals("the next variable keeps its row", "zip", model.getValueAt(2, 1));

        // Closing the vector removes its element rows.
        model.setValueAt(Boolean.FALSE, 0, 0);
        assertEquals(2, model.getRowCount());
    }

    @Test
    public void aVariableInUseCannotBeDeleted() {
        NameSpace ns = new NameSpace();
        NameSpaceVariableString account = new NameSpaceVariableString("account", "");
        ns.addVariable(account);
        NameSpaceChooser chooser = new NameSpaceChooser(ns, null);

        // A retained variable counts as in use, so the delete action is disabled while that
        // variable is selected.
        account.retain();
        chooser.setSelectedVariable(account);
        assertFalse("in use by a recorded entry", chooser.getDeleteAction().isEnabled());

        account.release();
        assertTrue("no longer in use", chooser.getDeleteAction().isEnabled());

        // Removing the selected variable also clears the chooser's selection.
        ns.removeVariable(account);
        assertEquals(0, ns.getVariableCount());
        assertEquals(null, chooser.getSelectedVariable());
    }
}
