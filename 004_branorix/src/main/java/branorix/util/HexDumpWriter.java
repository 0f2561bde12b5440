/*
 * Writes hex dump lines through PrintWriter.println: a 4-digit hex offset, the bytes in hex
 * grouped four at a time, the bytes as characters with non-printable ones shown as '.', and the
 * same bytes after _Wg37 translation. dump walks the buffer once, filling the three columns in
 * StringBuffers, printing each full 16-byte line when the next begins and the remaining bytes as a
 * padded last line.
 */
package branorix.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/**
 *	Writes hex dumps of byte buffers, 16 bytes per line, together with the
 *	printable characters and their translated forms.
 * 
 *	Needs a _Wg37 instance to provide the translated characters
 * 
 */

public class HexDumpWriter extends PrintWriter {
	private static final int GROUP_WIDTH = 4;	// bytes per hex group
	private boolean showTranslated = true;
	private _Wg37 translator = null;

	/**
	 *	Uses the "default" translator from _Wg29
	 */
	public HexDumpWriter(OutputStream o) {
		this(o, _Wg29._236("default"));
	}
	public HexDumpWriter(OutputStream o, _Wg37 translator) {
		super(o);
		this.translator = translator;
	}
	public HexDumpWriter(Writer w) {
		this(w, _Wg29._236("default"));
	}
	public HexDumpWriter(Writer w, _Wg37 translator) {
		super(w);
		this.translator = translator;
	}

	// helpers
	private String leftPad(String value, int width) {
		return leftPad(value, width, ' ');
	}
	/**
	 * When value is already width long or longer the padding count is zero or negative, the loop
	 * does nothing and value is returned as is.
	 */
	private String leftPad(String value, int width, char pad) {
		int padding = width - value.length();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < padding; i++)
			b.append(pad);
		b.append(value);
		return b.toString();
	}
	private String rightPad(String value, int width) {
		return rightPad(value, width, ' ');
	}
	private String rightPad(String value, int width, char pad) {
		int padding = width - value.length();
		StringBuffer b = new StringBuffer();
		b.append(value);
		for (int i = 0; i < padding; i++)
			b.append(pad);
		return b.toString();
	}

	/**
	 * Zero-pads to four hex digits, e.g. 32 gives "0020"; 0x12345 keeps all five digits.
	 */
	private String toPaddedHex(
		int value
	) {
		return leftPad(Integer.toString(value, 16), 4, '0');
	}

	/**
	 * Accepts ASCII letters, digits, space and the listed punctuation only; '.', '_', '+', '@' and
	 * '`' are not listed and print as '.'.
	 */
	private boolean isPrintable(
		byte c
	) {
		if ((c >= 'a' && c <= 'z') ||
			(c >= 'A' && c <= 'Z') ||
			(c >= '0' && c <= '9') ||
			c == '-' ||
			c == '=' ||
			c == '!' ||
			c == '"' ||
			c == '[' ||
			c == ']' ||
			c == '(' ||
			c == ')' ||
			c == '{' ||
			c == '}' ||
			c == '*' ||
			c == '&' ||
			c == '^' ||
			c == '%' ||
			c == '$' ||
			c == ':' ||
			c == ';' ||
			c == '\'' ||
			c == '#' ||
			c == '~' ||
			c == '<' ||
			c == '>' ||
			c == '?' ||
			c == '\\' ||
			c == '/' ||
			c == '|' ||
			c == ',' ||
			c == ' ')
		{
			return true;
		} else
			return false;
	}

	private boolean isDuplicate(
		byte [] buffer,
		int thisOffset,
		int previousOffset
	) {
		return false;
	}

	/**
	 * Printed offsets count from 0 at buffer[offset]; the method holds this instance's monitor so
	 * concurrent dumps on one writer print one after the other.
	 */
	public synchronized void dump(
		byte [] buffer,
		int offset,
		int length
	) {
		StringBuffer characters = new StringBuffer();
		StringBuffer translated = new StringBuffer();
		StringBuffer hex = new StringBuffer();
		int duplicateLines = 0;
		int i = 0;

		for (i = 0; i < length; i++) {
			// print the finished line of 16 bytes
			if (i % 16 == 0 && i != 0) {
				if (duplicateLines == 0) {
					if (showTranslated)
						println(toPaddedHex(i - 16) + ":" + hex + " [" + characters + "] [" + translated + "]");
					else
						println(toPaddedHex(i - 16) + ":" + hex + " [" + characters + "]");
				}
				if (!isDuplicate(buffer, i, i - 16)) {
					// report any pending duplicates
					if (duplicateLines == 1) {
						if (showTranslated)
							println(toPaddedHex(i - 16) + ":" + hex + " [" + characters + "] [" + translated + "]");
						else
							println(toPaddedHex(i - 16) + ":" + hex + " [" + characters + "]");
					} else if (duplicateLines != 0)
						println(duplicateLines + " duplicate lines.");
					duplicateLines = 0;
				}
				// reinitialise after a chunk
				characters.setLength(0);
				translated.setLength(0);
				hex.setLength(0);
			}
			
			// group hexadecimal
			if (i % GROUP_WIDTH == 0)
				hex.append(' ');
			
			// characters
			if (isPrintable(buffer[offset + i]))
				characters.append((char)buffer[offset + i]);
			else
				characters.append('.');
			if (showTranslated) {
				// The signed byte is widened to 0..255 before translation, e.g. -63 becomes 193;
				// the translated value is narrowed back to a byte for the printable test.
				short singleByte = buffer[offset + i];
				if (singleByte < 0) singleByte += 256;
				short translatedByte = translator._463(singleByte);
				if (isPrintable((byte)translatedByte))
					translated.append((char)translatedByte);
				else
					translated.append('.');
			}

			// hexadecimal
			int temp = buffer[offset + i];
			// Same widening, so 0xff prints as "ff"; single digits get a leading 0.
			if (temp < 0) temp += 256;
			String hexstr = Integer.toString(temp, 16);
			if (hexstr.length() == 1)
				hex.append("0");
			hex.append(hexstr);
		}

		// flush pending duplicates and the last line
		if (duplicateLines == 1) {
			if (showTranslated)
				println(toPaddedHex(i - 16) + ":" + hex + " [" + characters + "] [" + translated + "]");
			else
				println(toPaddedHex(i - 16) + ":" + hex + " [" + characters + "]");
		} else if (duplicateLines != 0)
			println(duplicateLines + " duplicate lines.");
		// The last line starts at the end index minus its byte count, taken as 16 when length is a
		// multiple of 16; hex is padded to 36, four groups of a space plus eight digits, so the
		// brackets stay aligned. Length 20 prints offset 0010 with four bytes.
		int lastChunkOffset = i;
		i %= 16;
		if (i == 0) i = 16;
		if (showTranslated)
			println(toPaddedHex(lastChunkOffset - i) + ":" + rightPad(hex.toString(), 36) + " [" + rightPad(characters.toString(), 16) + "] [" + rightPad(translated.toString(), 16) + "]");
		else
			println(toPaddedHex(lastChunkOffset - i) + ":" + rightPad(hex.toString(), 36) + " [" + rightPad(characters.toString(), 16) + "]");
	}
}
