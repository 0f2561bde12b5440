package branorix.util;

import java.util.Hashtable;

import javax.swing.JTextField;

/**
 * A text field that accepts a Java identifier only. Its document is an
 * {@link IdentifierDocument}, which tells whether the text is a valid
 * identifier that is not a reserved word nor one of the existing names.
 */
public class IdentifierField extends JTextField {

    public IdentifierField(int columns) {
        // No names are taken, and comparison is case-sensitive.
        this(columns, null, true);
    }

    /**
     * @param columns the number of columns
     * @param existingNames names that are already taken, may be null
     * @param caseSensitive whether the existing names are compared
     *	case-sensitively
     */
    public IdentifierField(int columns, Hashtable existingNames, boolean caseSensitive) {
        // The null text keeps the document's own content as the initial text.
        super(new IdentifierDocument(existingNames, caseSensitive), null, columns);
    }
}
