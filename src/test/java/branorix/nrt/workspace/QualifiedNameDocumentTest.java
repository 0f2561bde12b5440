/*
 * Checks QualifiedNameDocument as a text document for dot-separated Java class names. It tests
 * whether whole names are judged valid and shows that characters which cannot appear in such a
 * name are dropped as they are typed.
 */
package branorix.nrt.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QualifiedNameDocumentTest {

    /**
     * Inserts the whole text at offset 0 in one call, so the document's filtering applies to it as
     * a single edit.
     */
    private static QualifiedNameDocument typed(String text) throws Exception {
        QualifiedNameDocument document = new QualifiedNameDocument();
        document.insertString(0, text, null);
        return document;
    }

    @Test
    public void aQualifiedNameIsValid() throws Exception {
        assertTrue(typed("com.example.AcctSearch").isValid());
    }

    @Test
    public void anInvalidClassNameIsRefused() throws Exception {
        assertFalse("reserved word", typed("com.example.class").isValid());
        assertFalse("empty part", typed("com..AcctSearch").isValid());
        assertFalse("trailing period", typed("com.example.").isValid());
        assertFalse("part starting with a digit", typed("com.2nd.AcctSearch").isValid());
    }

    @Test
    public void charactersThatCannotBeInANameAreNotTaken() throws Exception {
        // From "1Acct-Search!" the leading digit, the hyphen and the exclamation mark are dropped,
        // leaving the ten characters that getText(0, 10) reads back.
        assertEquals("AcctSearch", typed("1Acct-Search!").getText(0, 10));
    }
}
