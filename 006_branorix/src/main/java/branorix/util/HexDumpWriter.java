/*
 * Writes a range of bytes as text lines of 16 bytes each. Each line has a four-digit hex offset,
 * the bytes in hex in groups of four, and the bytes as characters where they fall in a fixed
 * printable set. When showTranslated is true, it also shows the bytes decoded through a Codepage.
 * dump builds the columns in StringBuffers and prints them each time a new 16-byte line begins,
 * then prints the last line padded to full width. Output goes through the inherited println; dump
 * is synchronized, so two dump calls on one writer do not mix their lines.
 */
package branorix.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

/*
 *
 * Keep Track of number of duplicate lines found
 * Follow by a line that shows this information if multiple duplicates
 * Otherwise print the line
 *
 */

public class HexDumpWriter extends PrintWriter {
    private final static int GROUP_SIZE = 4;
    private Codepage codepage;
    /**
     * When true, each line gets a third bracketed column from the codepage; nothing in this class
     * sets it to false.
     */
    private boolean showTranslated = true;
    
    public HexDumpWriter(OutputStream out) {
        // Uses the codepage cached under "default", which is null if that codepage failed to load.
        this(out, CodePages.getCodepage(CodePages.DEFAULT_NAME));
    }
    
    public HexDumpWriter(OutputStream out, Codepage _codepage) {
        super(out);
        codepage = _codepage;
    }
    
    public HexDumpWriter(Writer out) {
        this(out, CodePages.getCodepage(CodePages.DEFAULT_NAME));
    }
    
    public HexDumpWriter(Writer out, Codepage _codepage) {
        super(out);
        codepage = _codepage;
    }
    
    private String padLeft(String s, int len) {
        return padLeft(s, len, ' ');
    }
    
    /**
     * Adds padChar in front until s is len characters long; a longer s is returned unchanged
     * rather than cut.
     */
    private String padLeft(String s, int len, char padChar) {
        int i;
        StringBuffer sb;
        
        i = len - s.length();
        sb = new StringBuffer();
        for (int j = 0; j < i; j++) {
            sb.append(padChar);
        }
        sb.append(s);
        return sb.toString();
    }
    
    private String padRight(String s, int len) {
        return padRight(s, len, ' ');
    }
    
    private String padRight(String s, int len, char padChar) {
        int i;
        StringBuffer sb;
        
        i = len - s.length();
        sb = new StringBuffer();
        sb.append(s);
        for (int j = 0; j < i; j++) {
            sb.append(padChar);
        }
        return sb.toString();
    }
    
    /**
     * Writes the offset in lowercase hex, padded with zeros to four digits, so 255 gives 00ff;
     * offsets of 65536 and above take five or more digits.
     */
    private String hexAddress(int i) {
        return padLeft(Integer.toString(i, 16), 4, '0');
    }
    
    /**
     * Accepts ASCII letters, digits, space and a fixed set of punctuation; other bytes, including
     * '.', '_', '+', '@' and '`', appear as '.' in the character columns.
     */
    private boolean isPrintable(byte in) {
        if ((in >= 'a' && in <= 'z') || (in >= 'A' && in <= 'Z') || (in >= '0' && in <= '9') || in == '-' || in == '='
                || in == '!' || in == '"' || in == '[' || in == ']' || in == '(' || in == ')' || in == '{' || in == '}'
                || in == '*' || in == '&' || in == '^' || in == '%' || in == '$' || in == ':' || in == ';' || in == '\''
                || in == '#' || in == '~' || in == '<' || in == '>' || in == '?' || in == '\\' || in == '/' || in == '|'
                || in == ',' || in == ' ')
            return true;
        else
            return false;
    }
    
    // Duplicate line detection is disabled; no line is ever treated as a repeat.
    private boolean isRepeat(byte[] buf, int offset1, int offset2) {
        return false;
    }
    
    /**
     * For len 20: when j reaches 16, the first line is printed with address 0000 and the buffers
     * are cleared; after the loop, the remaining 4 bytes are printed padded with address 0010.
     * isRepeat always returns false, so duplicates stays 0, and only the first print in the loop
     * and the padded final print ever run.
     */
    public synchronized void dump(byte[] buf, int offset, int len) {
        StringBuffer cpIBM1047 = new StringBuffer();
        StringBuffer cpTrans = new StringBuffer();
        StringBuffer cpHex = new StringBuffer();
        int duplicates = 0; // number of repeated lines
        int j;
        for (j = 0; j < len; j++) {
            // This runs before byte j is appended, so the finished line holds bytes j-16 to j-1,
            // which is why its address is j-16.
            if (j % 16 == 0 && j != 0) {
                // detect duplicates
                // and print the line if no duplicates
                
                if (duplicates == 0) {
                    if (showTranslated)
                        println(hexAddress(j - 16) + ":" + cpHex + " [" + cpIBM1047 + "] [" + cpTrans + "]");
                    else
                        println(hexAddress(j - 16) + ":" + cpHex + " [" + cpIBM1047 + "]");
                }
                
                if (!isRepeat(buf, j, j - 16)) {
                    // Print a line showing duplicates, followed by the current line
                    
                    if (duplicates == 1) {
                        if (showTranslated)
                            println(hexAddress(j - 16) + ":" + cpHex + " [" + cpIBM1047 + "] [" + cpTrans + "]");
                        else
                            println(hexAddress(j - 16) + ":" + cpHex + " [" + cpIBM1047 + "]");
                    } else {
                        if (duplicates != 0)
                            println(duplicates + " duplicate lines.");
                    }
                    
                    duplicates = 0;
                }
                
                // string buffers need to be reinitialized
                cpIBM1047.setLength(0);
                cpTrans.setLength(0);
                cpHex.setLength(0);
            }
            
            // add space every 4th byte
            if (j % GROUP_SIZE == 0)
                cpHex.append(' ');
            
            // Raw bytes
            if (isPrintable(buf[offset + j]))
                cpIBM1047.append((char) buf[offset + j]);
            else
                cpIBM1047.append('.');
            
            // Codepage
            if (showTranslated) {
                // The signed byte is turned into 0 to 255 before decoding; for example, -1 becomes
                // 255.
                int b = buf[offset + j];
                if (b < 0)
                    b += 256;
                
                short s = codepage.decode((short) b);
                
                // Only the low byte of the decoded value is tested for printability, but the whole
                // value is appended as a char.
                if (isPrintable((byte) s))
                    cpTrans.append((char) s);
                else
                    cpTrans.append('.');
            }
            
            // Hex
            int b = buf[offset + j];
            if (b < 0)
                b += 256;
            
            // Hex digits are lowercase, and a single digit gets a leading zero, so each byte takes
            // two characters: a full line is 16*2 plus 4 group spaces, or 36.
            String s = Integer.toString(b, 16);
            if (s.length() == 1)
                cpHex.append("0");
            cpHex.append(s);
        }
        
        // check for last line
        if (duplicates == 1) {
            if (showTranslated)
                println(hexAddress(j - 16) + ":" + cpHex + " [" + cpIBM1047 + "] [" + cpTrans + "]");
            else
                println(hexAddress(j - 16) + ":" + cpHex + " [" + cpIBM1047 + "]");
        } else {
            if (duplicates != 0)
                println(duplicates + " duplicate lines.");
        }
        
        // pad out the last line if necessary
        int lenLine = j % 16;
        // A length that is a multiple of 16 leaves a full line in the buffers, so that line starts
        // 16 bytes back; for len 32 its address is 0010. Padding to 36 and 16 lines up the
        // bracketed columns with the earlier lines.
        if (lenLine == 0)
            lenLine = 16;
        if (showTranslated)
            println(hexAddress(j - lenLine) + ":" + padRight(cpHex.toString(), 36) + " [" + padRight(cpIBM1047.toString(), 16) + "] ["
                    + padRight(cpTrans.toString(), 16) + "]");
        else
            println(hexAddress(j - lenLine) + ":" + padRight(cpHex.toString(), 36) + " [" + padRight(cpIBM1047.toString(), 16) + "]");
    }
}
