/*
 * Checks how OptionParser splits a command line into single-letter options, each with an optional
 * value, followed by operands, and how it flags an option outside the allowed list.
 */
package branorix.util;

import static org.junit.Assert.*;

import java.util.Hashtable;
import org.junit.Test;

public class OptionParserTest
{
    private static final String[] VALID = { "h", "p", "a", "x" };

    @Test
    public void parsesOptionsWithAndWithoutValuesThenOperands()
    {
        OptionParser p = new OptionParser(new String[] { "-h", "host1", "-a", "-p", "23", "--", "one", "two" }, VALID);
        Hashtable o = p.getOptions();
        assertFalse(p.hasError());
        assertEquals("host1", o.get("h"));
        // "-a" is followed directly by another option, so it takes no value and is stored as an
        // empty string.
        assertEquals("", o.get("a"));
        assertEquals("23", o.get("p"));
        // Operands after "--" are joined with single spaces and stored under the key " ".
        assertEquals("one two", o.get(" "));
    }

    @Test
    public void unknownOptionSetsTheErrorFlag()
    {
        OptionParser p = new OptionParser(new String[] { "-h", "host1", "-z" }, VALID);
        assertTrue(p.hasError());
        // The unknown option sets the error flag and is not stored among the options.
        assertNull(p.getOptions().get("z"));
    }
}
