/*
 * Prints byte ranges as hex dump lines through the PrintWriter. Each row starts with a 4-hex-digit
 * offset, followed by 16 bytes in hex in groups of four. Next come the same bytes as characters,
 * with any byte outside a fixed whitelist shown as '.'. When showTranslated is set, the bytes also
 * appear after being mapped by a _Na155 translator. The three buffers fill byte by byte and are
 * printed and cleared when the next 16-byte row begins; the last row, full or partial, is printed
 * after the loop, padded to line up with the others.
 */
package branorix.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class HexDumpWriter extends PrintWriter
{
    /**
     * Offsets are zero-padded to 4 hex digits; larger offsets print longer, since padding never
     * truncates.
     */
    private static final int OFFSET_WIDTH = 4;

    private boolean showTranslated = true;
    /**
     * Maps each unsigned byte value (0 to 255) to the code shown in the third column.
     */
    private _Na155 translator;

    public HexDumpWriter(OutputStream s)
    {
        // Uses the translator that _Na167._950 returns for "default".
        this(s, _Na167._950("default"));
    }

    public HexDumpWriter(OutputStream s, _Na155 translator)
    {
        super(s);

        this.translator = translator;
    }

    public HexDumpWriter(Writer w)
    {
        this(w, _Na167._950("default"));
    }

    public HexDumpWriter(Writer w, _Na155 translator)
    {
        super(w);

        this.translator = translator;
    }

    private String padLeft(String s, int len)
    {
        return padLeft(s, len, ' ');
    }

    /**
     * When s is already len characters or longer the loop does not run and s comes back unchanged.
     * Example: padLeft("1a", 4, '0') gives "001a".
     */
    private String padLeft(String s, int len, char ch)
    {
        int l1 = len - s.length();
        StringBuffer sb = new StringBuffer();

        // pad with the fill character
        for (int i = 0 ; i < l1 ; i++)
            sb.append(ch);

        sb.append(s);

        return sb.toString();
    }

    private String padRight(String s, int len)
    {
        return padRight(s, len, ' ');
    }

    private String padRight(String s, int len, char ch)
    {
        int l1 = len - s.length();
        StringBuffer sb = new StringBuffer();

        sb.append(s);

        // pad with the fill character
        for (int i = 0 ; i < l1 ; i++)
            sb.append(ch);

        return sb.toString();
    }

    /**
     * The offset counts from the start of the dumped range, not from startOffset. Example: 32
     * gives "0020".
     */
    private String formatOffset(int offset)
    {
        return padLeft(Integer.toString(offset, 16), OFFSET_WIDTH, '0');
    }

    /**
     * Accepts letters, digits, space and the listed punctuation. Characters such as '.', '_', '+'
     * and '@', and every negative (non-ASCII) byte, fail and are shown as '.'.
     */
    private boolean isPrintable(byte b)
    {
        return ((b >= 'a' && b <= 'z') ||
                (b >= 'A' && b <= 'Z') ||
                (b >= '0' && b <= '9') ||
                b == '-'  ||
                b == '='  ||
                b == '!'  ||
                b == '\"' ||
                b == '['  ||
                b == ']'  ||
                b == '('  ||
                b == ')'  ||
                b == '{'  ||
                b == '}'  ||
                b == '*'  ||
                b == '&'  ||
                b == '^'  ||
                b == '%'  ||
                b == '$'  ||
                b == ':'  ||
                b == ';'  ||
                b == '\'' ||
                b == '#'  ||
                b == '~'  ||
                b == '<'  ||
                b == '>'  ||
                b == '?'  ||
                b == '\\' ||
                b == '/'  ||
                b == '|'  ||
                b == ','  ||
                b == ' '
                );
    }

    private boolean isDuplicate(byte[] a, int offset, int lastOffset)
    {
        return false;
    }

    /**
     * Requires startOffset + len <= a.length. The method is synchronized, so dumps made through
     * this writer from several threads do not mix their lines.
     */
    public synchronized void dump(byte[] a, int startOffset, int len)
    {
        StringBuffer asciiSB = new StringBuffer();
        StringBuffer translatedSB = new StringBuffer();
        StringBuffer hexSB = new StringBuffer();
        int i;
        int duplicateCount = 0;

        for (i = 0 ; i < len ; i++)
        {
            // At each 16-byte boundary after the first, the finished row is printed with offset
            // i-16, for example 0000 at i = 16, and the buffers are cleared.
            if (i % 16 == 0 && i != 0)
            {
                if (duplicateCount == 0)
                {
                    if (showTranslated)
                        println(formatOffset(i - 16) + ":" + hexSB + " [" + asciiSB + "] [" + translatedSB + "]");
                    else
                        println(formatOffset(i - 16) + ":" + hexSB + " [" + asciiSB + "]");
                }

                if (!isDuplicate(a, i, i - 16))
                {
                    if (duplicateCount == 1)
                    {
                        if (showTranslated)
                            println(formatOffset(i - 16) + ":" + hexSB + " [" + asciiSB + "] [" + translatedSB + "]");
                        else
                            println(formatOffset(i - 16) + ":" + hexSB + " [" + asciiSB + "]");
                    }
                    else if (duplicateCount != 0)
                        println(duplicateCount + " duplicate lines.");

                    duplicateCount = 0;
                }

                asciiSB.setLength(0);
                translatedSB.setLength(0);
                hexSB.setLength(0);
            }

            // A space comes before each group of four bytes, so a full row's hex part is 4 x (1 +
            // 8) = 36 characters, the width used when padding the last row.
            if (i % 4 == 0)
                hexSB.append(' ');

            if (isPrintable(a[startOffset + i]))
                asciiSB.append((char)a[startOffset + i]);
            else
                asciiSB.append('.');

            if (showTranslated)
            {
                // bytes are signed in Java...
                  short x = (short)a[startOffset + i];

                if (x < 0)
                    x += 256;

                x = translator._886(x);

                // Translated values above 127 turn negative when cast back to byte, so they print
                // as '.'.
                if (isPrintable((byte)x))
                    translatedSB.append((char)x);
                else
                    translatedSB.append('.');
            }

            int b = a[startOffset + i];

            if (b < 0)
                b += 256;

            String s = Integer.toString(b, 16);

            // Single-digit values get a leading zero, for example 10 becomes "0a".
            if (s.length() == 1)
                hexSB.append("0");

            hexSB.append(s);
        }

        if (duplicateCount == 1)
        {
            if (showTranslated)
                println(formatOffset(i - 16) + ":" + hexSB + " [" + asciiSB + "] [" + translatedSB + "]");
            else
                println(formatOffset(i - 16) + ":" + hexSB + " [" + asciiSB + "]");
        }
        else if (duplicateCount != 0)
            println(duplicateCount + " duplicate lines.");

        // n is the byte count of the last row. Example: len 20 gives n = 4, and a row at offset
        // 0010 padded to full width. When len is a multiple of 16, n becomes 16 so the full final
        // row is printed at offset i-16.
        int n = i % 16;

        // need to handle a "full dump"
        if (n == 0)
            n = 16;

        if (showTranslated)
            println(formatOffset(i - n) + ":" + padRight(hexSB.toString(), 36) + " [" + padRight(asciiSB.toString(), 16) + "] [" + padRight(translatedSB.toString(), 16) + "]");
        else
            println(formatOffset(i - n) + ":" + padRight(hexSB.toString(), 36) + " [" + padRight(asciiSB.toString(), 16) + "]");
    }
}
