/*
 * Checks CodepageManager lookups and the Codepage conversions between characters and single-byte
 * codes: the default page's name and a few mappings, a character missing from a table, and a
 * codepage name that has no resource.
 */
package branorix.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CodepageTest
{
    @Test
    public void defaultCodepageIsIbm037()
    {
        Codepage cp = CodepageManager.getCodepage(CodepageManager.DEFAULT_NAME);
        assertEquals("default", cp.getName());
        assertEquals('A', cp.decode((short)0xC1));
        assertEquals(0xF1, cp.encode((short)'1'));
        assertEquals(0x40, cp.encode((short)' '));
        assertFalse(cp.isTwoByte());
    }

    @Test
    public void characterOutsideTheTableEncodesToZero()
    {
        Codepage cp = CodepageManager.getCodepage(CodepageManager.CODEPAGE_IBM_1140);
        // A character with no entry in the table encodes to 0 instead of throwing, while a mapped
        // letter from the same page still encodes normally.
        assertEquals(0, cp.encode((short)'\u20AC'));
        assertEquals(0xC1, cp.encode((short)'A'));
    }

    @Test
    public void unknownCodepageGivesNull()
    {
        // An unknown codepage name gives null, not an exception, so callers must check the result.
        assertNull(CodepageManager.getCodepage("branorix/codepages/IBM-999.codepage"));
    }
}
