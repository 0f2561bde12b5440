/*
 * Keeps a text document to digits and a leading minus sign, and reports through isValid whether
 * the text parses to an int within min..max, both ends included. Entry is not range-checked; only
 * isValid compares against the bounds. The no-argument form allows the full int range.
 */
package branorix.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class IntegerRangeDocument extends ValidatedDocument
{
    private int min;
    private int max;

    public IntegerRangeDocument (int min, int max)
    {
        this.min = min;
        this.max = max;
    }

    public IntegerRangeDocument()
    {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public void insertString (int offs, String str, AttributeSet a)
        throws BadLocationException
    {
        StringBuffer buf = new StringBuffer();
        char[] c = str.toCharArray();

        // A '-' is kept only when negatives are allowed and it would land at offset 0. Example:
        // with min -5, inserting "-12" at 0 keeps "-12", while at offset 2 it keeps "12".
        for (int i = 0 ; i < c.length ; i++)
            if (Character.isDigit(c[i])
                || (c[i] == '-' && min < 0 && offs + buf.length() == 0))
                buf.append(c[i]);

        super.insertString(offs, buf.toString(), a);
    }

    public boolean isValid()
    {
        String str;

        try
        {
            str = getText(0, getLength());
        }
        catch (BadLocationException e)
        {
            return false;
        }

        // Empty text is invalid. A lone "-" or a number beyond int range makes parseInt throw,
        // which also gives false.
        if (str.length() == 0)
            return false;

        try
        {
            int n = Integer.parseInt(str);

            return (n >= min && n <= max);
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
