/*
 * Keeps settings as a Properties set bound to one file name: the constructor loads the file and
 * save writes it back. On top of the plain string pairs, it stores fonts and window bounds as
 * groups of keys that share a caller-chosen prefix. The readers give back null rather than
 * throwing when any key in the group is missing or malformed.
 */
package branorix.nrt.glue;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigProperties extends Properties {
    /**
     * File used both for the load in the constructor and for every later save.
     */
    private String fileName;

    /**
     * Loads the file if it can. A missing or unreadable file is silently ignored, leaving the set
     * empty (or with whatever loaded before the error), so construction itself never fails on I/O.
     */
    public ConfigProperties(String fileName) {
        this.fileName = fileName;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            BufferedInputStream bis = new BufferedInputStream(fis);
            load(bis);
            bis.close();
            fis.close();
        }
        catch (IOException e) {
        }
    }

    /**
     * Overwrites fileName with every current entry, headed by the fixed comment line. Any
     * IOException from opening or writing reaches the caller.
     */
    public void save()
      throws IOException {
        FileOutputStream fos = new FileOutputStream(fileName);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        save(bos, "(c) Example Vendor");
        // Closing the buffered stream flushes it. Without this, the tail of the output would never
        // reach the file.
        bos.close();
        fos.close();
    }

    /**
     * Turns a stored style word into a Font style constant, ignoring case. All four spellings of
     * bold plus italic give BOLD + ITALIC, which is 3. Any other word gives PLAIN. A null name
     * throws, which getFont catches.
     */
    private static int parseStyle(String name) {
        if (name.equalsIgnoreCase("Plain")) {
            return Font.PLAIN;
        }
        else if (name.equalsIgnoreCase("Bold")) {
            return Font.BOLD;
        }
        else if (name.equalsIgnoreCase("Italic")) {
            return Font.ITALIC;
        }
        else if (name.equalsIgnoreCase("BoldItalic")) {
            return Font.BOLD + Font.ITALIC;
        }
        else if (name.equalsIgnoreCase("ItalicBold")) {
            return Font.BOLD + Font.ITALIC;
        }
        else if (name.equalsIgnoreCase("Italic+Bold")) {
            return Font.BOLD + Font.ITALIC;
        }
        else if (name.equalsIgnoreCase("Bold+Italic")) {
            return Font.BOLD + Font.ITALIC;
        }
        else {
            return Font.PLAIN;
        }
    }

    /**
     * Turns a style value back into a name. Values 0 to 3 give names that parseStyle reads back to
     * the same value.
     */
    private static String styleName(int style) {
        switch(style) {
            case 0: return "Plain";
            case 1: return "Bold";
            case 2: return "Italic";
            case 3: return "BoldItalic";
            default: return null;
        }
    }

    /**
     * Reads the keys prefix.font.name, prefix.font.style and prefix.font.size. With prefix
     * "editor", "Bold" and "12", the result is a 12-point bold font. A missing style or size, or a
     * non-numeric size, returns null.
     */
    public Font getFont(String prefix) {
        try {
            String fontName = getProperty(prefix + ".font.name");
            int fontStyle = parseStyle(getProperty(prefix + ".font.style"));
            int fontSize = Integer.parseInt(getProperty(prefix + ".font.size"));

            return new Font(fontName, fontStyle, fontSize);
        }
        catch (Exception ex) {  // NumberFormatException or NullPointerException
            return null;
        }
    }

    /**
     * Writes the three keys that getFont reads, so a font put under a prefix can be read back from
     * that prefix.
     */
    public void putFont(String prefix, Font value) {
        put(prefix + ".font.name", value.getName());
        put(prefix + ".font.style", styleName(value.getStyle()));
        put(prefix + ".font.size", Integer.toString(value.getSize()));
    }

    /**
     * Stores the four rectangle fields as decimal strings under prefix.bounds.x, y, width and
     * height.
     */
    public void putBounds(String prefix, Rectangle bounds) {
        put(prefix + ".bounds.x", Integer.toString(bounds.x));
        put(prefix + ".bounds.y", Integer.toString(bounds.y));
        put(prefix + ".bounds.width", Integer.toString(bounds.width));
        put(prefix + ".bounds.height", Integer.toString(bounds.height));
    }

    /**
     * Rebuilds the rectangle written by putBounds. If any of the four keys is missing or not an
     * integer, the partly filled rectangle is discarded and null is returned.
     */
    public Rectangle getBounds(String prefix) {
        try {
            Rectangle bounds = new Rectangle();
            bounds.x = Integer.parseInt(getProperty(prefix + ".bounds.x"));
            bounds.y = Integer.parseInt(getProperty(prefix + ".bounds.y"));
            bounds.width = Integer.parseInt(getProperty(prefix + ".bounds.width"));
            bounds.height = Integer.parseInt(getProperty(prefix + ".bounds.height"));
            return bounds;
        }
        catch (Exception ex) {
            return null;
        }
    }
}
