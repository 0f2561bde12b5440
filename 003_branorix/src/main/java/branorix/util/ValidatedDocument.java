/*
 * Serves as a base for plain-text documents that can report, through isValid, whether their
 * current content is acceptable.
 */
package branorix.util;

import javax.swing.text.PlainDocument;

public abstract class ValidatedDocument extends PlainDocument
{
    public abstract boolean isValid();
}
