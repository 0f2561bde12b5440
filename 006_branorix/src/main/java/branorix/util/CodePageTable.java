package branorix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Code page mapping table loaded from a ".jsc" resource.
 */
public class CodePageTable
	extends _Wa31
{
	/**
	 * Tables load eagerly here, and a missing "/<name>.jsc" resource surfaces as IOException from
	 * the constructor.
	 */
	public CodePageTable(String name)
		throws IOException
	{
		this.name = name;
		loaded = false;
		loadSingleByte();
	}

	/**
	 * Each stage reopens the resource and reads it from the start. It moves on to the next, wider
	 * stage only if bytes remain after its own table.
	 */
	private void loadSingleByte()
		throws IOException
	{
		// open the corresponding resource

		InputStream is = getClass().getResourceAsStream(
			new StringBuffer("/").append(name).append(".jsc").toString());

		if (is == null)
			throw new IOException();

		// allocate memory

		decodeTable = new short[256];
		encodeTable = new short[256];

		// read mapping table

		int i, c;
		for (i = 0; i < 256; ++i) 
		{
			c = is.read();
			// decodeTable inverts encodeTable. If two indices map to the same byte, the later
			// index wins.
			decodeTable[c] = (short)i;
			encodeTable[i] = (short)c;
		}

		// check for further table data
		decodeTable[0] = 0;
		// Any byte after the 256 entries means the file holds a wider table.
		c = is.read();
		is.close();

		if (c >= 0)
			loadMixedByte();
	}

	private void loadMixedByte()
		throws IOException
	{
		// open the corresponding resource

		InputStream is = getClass().getResourceAsStream(
			new StringBuffer("/").append(name).append(".jsc").toString());

		if (is == null)
			throw new IOException();

		// allocate memory

		decodeTable = new short[65536];
		encodeTable = new short[256];

		// read mapping table

		int i, c;
		for (i = 0; i < 256; ++i) 
		{
			// Entries here are two bytes, high byte first: 0x12 then 0x34 gives 0x1234.
			c = (is.read() << 8 | is.read());
			decodeTable[c] = (short)i;
			encodeTable[i] = (short)c;
		}

		// check for further table data
		decodeTable[0] = 0;
		c = is.read();
		is.close();

		if (c >= 0)
			loadDoubleByte();
	}

	private void loadDoubleByte()
		throws IOException
	{
		// open the corresponding resource

		InputStream is = getClass().getResourceAsStream(
			new StringBuffer("/").append(name).append(".jsc").toString());

		if (is == null)
			throw new IOException();

		// allocate memory

		decodeTable = new short[65536];
		encodeTable = new short[65536];

		// read mapping table

		int i, c;
		for (i = 0; i < 65536; ++i) 
		{
			c = (is.read() << 8 | is.read());
			decodeTable[c] = (short)i;
			encodeTable[i] = (short)c;
		}

		decodeTable[0] = 0;
		is.close();

		// Only the full 65536-entry pass sets loaded. Single-byte and mixed tables leave it false.
		loaded = true;
	}

	public String getName()
	{
		if (name.equals("branorix/codepages/DEFAULT.codepage"))
			return "default";
		else
			return name;
	}

	// negative shorts index the upper half of the table
	public short decode(short c)
	{
		// Short -1 becomes index 65535 and short 5 stays 5.
		return decodeTable[(c < 0) ? (c + 0x10000) : c];
	}

	public short encode(short c)
	{
		// Indices past the 256-entry encode table of the smaller formats map to 0.
		int index = (c < 0) ? (c + 0x10000) : c;
		if (index >= encodeTable.length)
			return 0;
		return encodeTable[index];
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public boolean isDoubleByte(short c)
	{
		// True when any high-byte bit is set: 0x0141 is double-byte, 0x0041 is not.
		return ((c & 0xFF00) == 0) ? false : true;
	}

	private short[] decodeTable;

	private short[] encodeTable;

	private String name;

	private boolean loaded;

}
