package branorix.util;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class HexDumpWriter extends PrintWriter {

  /**
   * Addresses are zero-padded to four hex digits; padLeft never truncates, so larger offsets print
   * in full.
   */
  private static final int ADDRESS_WIDTH = 4;

  // the local character map we're using to translate incoming data
  private Codepage charMap;

  /**
   * By default, we show the map characters along with the ASCII characters so
   * as to show the differences between the two.
   */
  private boolean showAscii = true;

  /**
   * Creates a Writer for displaying Hex Dumps.
   * Uses the default character map
   * @param out The stream to write the dump to.
   */
  public HexDumpWriter(OutputStream out) {
    this(out, CodepageManager.getCodepage("default"));
  }


  /**
   * Creates a Writer for displaying Hex Dumps.
   *
   * @param out The stream to write the dump to.
   * @param charMap The character map this writer should use.
   */
  public HexDumpWriter(OutputStream out, Codepage charMap) {
    super(out);
    this.charMap = charMap;
  }


  /**
   * Creates a Writer for displaying Hex Dumps.
   * Uses the default character map
   * @param out The Writer to write the dump to.
   */
  public HexDumpWriter (Writer out) {
    this(out, CodepageManager.getCodepage("default"));
  }


  /**
   * Creates a Writer for displaying Hex Dumps.
   *
   * @param out The Writer to write the dump to.
   * @param charMap The character map to begin with.
   */
  public HexDumpWriter (Writer out, Codepage charMap) {
    super(out);
    this.charMap = charMap;
  }


  private String padLeft(String aString, int width) {
    return padLeft(aString, width, ' ');
  }


  /**
   * If s already has length characters or more, diff is zero or negative and s comes back as it
   * was.
   */
  private String padLeft(String s, int length, char pad) {
    int diff = length - s.length();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < diff; i++) {
      sb.append(pad);
    }
    sb.append(s);
    return sb.toString();
  }


  private String padRight(String aString, int width) {
    return padRight(aString, width, ' ');
  }


  private String padRight(String s, int length, char pad) {
    int diff = length - s.length();
    StringBuffer sb = new StringBuffer();
    sb.append(s);
    for (int i = 0; i < diff; i++) {
      sb.append(pad);
    }
    return sb.toString();
  }


  private String hexAddress (int v) {
    return padLeft(Integer.toString(v,16),ADDRESS_WIDTH,'0');
  }


  /**
   * Printable means letters, digits, space and the listed punctuation; '.', '_', '+', '@' and '`'
   * show as dots. Bytes above 127 are negative here, so they are never printable.
   */
  private boolean isPrintable (byte b) {
    if (b >= 'a' && b <= 'z' ||
        b >= 'A' && b <= 'Z' ||
        b >= '0' && b <= '9' ||
        b == '-'  || b == '=' || b == '!' || b == '"' || b == '[' || b == ']' ||
        b == '('  || b == ')' || b == '{' || b == '}' || b == '*' || b == '&' ||
        b == '^'  || b == '%' || b == '$' || b == ':' || b == ';' || b == '\'' ||
        b == '#'  || b == '~' || b == '<' || b == '>' || b == '?' || b == '\\' ||
        b == '/'  || b == '|' || b == ',' || b == ' ') return true;
    return false;
  }



  private boolean isDuplicateLine (byte[] data, int line, int lastLine) {
    return false;
  }


  /**
   * Writes numBytes bytes from offset as lines of 16: hex address, hex bytes in groups of four,
   * the bytes as characters and, with showAscii, the bytes decoded through charMap. Printed
   * addresses count from offset, not from the start of data.
   */
  public synchronized void dump(byte[] data, int offset, int numBytes) {

    StringBuffer status                 = new StringBuffer();
    StringBuffer mapCharacters          = new StringBuffer();
    StringBuffer hex                    = new StringBuffer();
    int i = 0;

    int duplicates                      = 0;

    for (i = 0; i < numBytes; i++) {

      // A full line is printed when its 17th byte arrives, so the last line, full or partial, is
      // printed after the loop.
      if (i%16 == 0 && i != 0) {
        if (duplicates == 0) {
          if (showAscii) {
            println(hexAddress(i-16) + ":" + hex + " [" + status + "] [" +
              mapCharacters + "]");
          } else {
            println(hexAddress(i-16) + ":" + hex + " [" + status + "]");
          }
        }

        if (! isDuplicateLine (data, i, i-16)) {
          // wrap up the report
          if (duplicates == 1) {
            if (showAscii) {
              println(hexAddress(i-16) + ":" + hex + " [" + status + "] [" +
                mapCharacters + "]");
            } else {
              println(hexAddress(i-16) + ":" + hex + " [" + status + "]");
            }
          } else if (duplicates != 0) {
            println(duplicates + " duplicate lines.");
          }
          duplicates = 0;
        }

        status.setLength(0);
        mapCharacters.setLength(0);
        hex.setLength(0);
      }

      // Each group of four is ' ' plus 8 hex digits, so a full line of hex is 36 characters, the
      // width the last line is padded to.
      if (i%4 == 0) {
        hex.append(' ');
      }

      if (isPrintable(data[offset + i])) {
        status.append((char)data[offset + i]);
      } else {
        status.append('.');
      }

      if (showAscii) {
        // Bytes are signed; adding 256 turns -1 into 255, so decode sees 0 to 255.
        short mapped = (short)data[offset + i];
        if (mapped < 0) mapped += 256;
        mapped = charMap.decode(mapped);
        // The decoded value is cut to a byte for the test, so only its low eight bits count.
        if (isPrintable((byte)mapped)) {
          mapCharacters.append((char)mapped);
        } else {
          mapCharacters.append('.');
        }
      }

      // Same unsigned conversion; single digits get a leading zero, so 10 prints as 0a.
      int v = data[offset + i];
      if (v < 0) v += 256;
      String temp = Integer.toString(v,16);
      if (temp.length() == 1) {
        hex.append("0");
      }
      hex.append(temp);
    }

    // wrap up the report
    if (duplicates == 1) {
      if (showAscii) {
        println(hexAddress(i-16) + ":" + hex + " [" + status + "] [" +
          mapCharacters + "]");
      } else {
        println(hexAddress(i-16) + ":" + hex + " [" + status + "]");
      }
    } else if (duplicates != 0) {
      println(duplicates + " duplicate lines.");
    }

    // Number of bytes on the last line: 20 bytes leave 4, giving address 0010, while an exact
    // multiple of 16 keeps a full line. With numBytes zero, a blank padded line is still printed.
    int columnWidth = i%16;
    if (columnWidth == 0) columnWidth = 16;

    // Padding keeps the bracketed columns of a short last line in line with the full ones.
    if (showAscii) {
      println (hexAddress (i-columnWidth) +
        ":" + padRight(hex.toString(),36) +
        " [" + padRight(status.toString(),16) +
        "] [" + padRight(mapCharacters.toString(),16) + "]");
    } else {
      println (hexAddress (i-columnWidth) +
        ":" + padRight(hex.toString(),36) +
        " [" + padRight(status.toString(),16) + "]");
    }

  }
}
