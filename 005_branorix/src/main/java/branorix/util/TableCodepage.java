package branorix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An internal Codepage type. The conversion table is read from a
 * binary ".jsc" resource named after the codepage.
 *
 * The resource holds 256 one-byte entries for a single byte table,
 * 256 two-byte entries for a mixed table, or 65536 two-byte entries
 * for a wide table. The table size is detected by the presence of
 * data beyond the smaller layout.
 */
public
class TableCodepage extends Codepage
{
    private String  name;
    private short[] decodeTable;
    private short[] encodeTable;
    private boolean wide;

    /**
     * Build a new codepage table.
     */
    public
    TableCodepage(String filename) throws IOException
    {
        name = filename;
        wide = false;

        loadSingleByteTable();
    }

    private void loadSingleByteTable() throws IOException
    {
        InputStream fis;
        int         ret;
        int         i;

        // The resource path is rooted at the classpath top: "/" + name + ".jsc".
        fis = getClass().getResourceAsStream("/" + this.name + ".jsc");
        if (fis == null)
            throw new IOException();

        decodeTable = new short[256];
        encodeTable = new short[256];

        // The byte at position i is the encoded form of i, and decodeTable holds the inverse. If
        // two positions share one encoded value, the later position wins in decodeTable. On a
        // short resource read returns -1, and indexing with it throws
        // ArrayIndexOutOfBoundsException rather than IOException.
        for (i=0; i<256; i++)
        {
            ret = fis.read();
            decodeTable[ret] = (short)i;
            encodeTable[i] = (short)ret;
        }
        // Forces 0 to decode to 0, whichever position encoded to 0.
        decodeTable[0] = 0;

        /*
         * more data means this is not a single byte table
         */
        ret = fis.read();
        fis.close();

        // Any byte past the first 256 means a larger layout. The resource is opened again from the
        // start, and both tables are replaced.
        if (ret >= 0)
        {
            loadMixedTable();
        }
    }

    private void loadMixedTable() throws IOException
    {
        InputStream fis;
        int         ret;
        int         i;

        fis = getClass().getResourceAsStream("/" + this.name + ".jsc");
        if (fis == null)
            throw new IOException();

        decodeTable = new short[65536];
        // Encoded values are 16-bit, so decoding needs 65536 slots, while only 256 source values
        // are encoded.
        encodeTable = new short[256];

        for (i=0; i<256; i++)
        {
            ret = fis.read();
            // Big-endian pair: bytes 0x12 0x34 give 0x1234. If the second byte is missing, the OR
            // yields -1 and the next line throws.
            ret = (ret<<8) | fis.read();
            decodeTable[ret] = (short)i;
            encodeTable[i] = (short)ret;
        }
        decodeTable[0] = 0;

        /*
         * more data means this is a wide table
         */
        ret = fis.read();
        fis.close();

        if (ret >= 0)
        {
            loadWideTable();
        }
    }

    private void loadWideTable() throws IOException
    {
        InputStream fis;
        int         ret;
        int         i;

        fis = getClass().getResourceAsStream("/" + this.name + ".jsc");
        if (fis == null)
            throw new IOException();

        decodeTable = new short[65536];
        encodeTable = new short[65536];

        for (i=0; i<65536; i++)
        {
            ret = fis.read();
            ret = (ret<<8) | fis.read();
            decodeTable[ret] = (short)i;
            encodeTable[i] = (short)ret;
        }
        decodeTable[0] = 0;

        fis.close();
        // Only the 65536-entry layout sets wide; a mixed table still reports isTwoByte false.
        wide = true;
    }

    /**
     * Obtain the name of the codepage.
     *
     * @return the name of the codepage table.
     */
    public String
    getName()
    {
        // the global default table is reported by its short name
        if (name.equals("branorix/codepages/DEFAULT.codepage"))
            return CodepageManager.DEFAULT_NAME;
        else
            return name;
    }

    /**
     * Decode a value through the decode table.
     *
     * @param c the value to decode.
     * @return  the decoded value.
     */
    public short
    decode(short c)
    {
        int index;
        short out;

        // Maps the signed short onto 0..65535; (short)0xFFFE, which is -2, becomes 65534. On a
        // single-byte table any index above 255 throws ArrayIndexOutOfBoundsException.
        index = (c < 0) ? (c + 65536) : c;

        out = decodeTable[index];

        return out;
    }

    /**
     * Encode a value through the encode table.
     *
     * @param c the value to encode.
     * @return  the encoded value.
     */
    public short
    encode(short c)
    {
        int index;
        short out;

        index = (c < 0) ? (c + 65536) : c;

        // Values beyond the encode table encode to 0 instead of throwing.
        if (index >= encodeTable.length)
            return 0;

        out = encodeTable[index];

        return out;
    }

    /**
     * Tells us if the full two byte table was loaded.
     */
    public
    boolean isTwoByte()
    {
        return wide;
    }

    /**
     * Checks to see if the provided value has a high byte.
     *
     * @param value the external (codepage encoded) value.
     * @return      if the value has a (non-zero) high byte.
     */
    public
    boolean hasHighByte(short value)
    {
        // Only bits 8 to 15 decide. Sign extension leaves them set for every negative short, so
        // negative values always report a high byte.
        if ((value & 0xFF00) == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
