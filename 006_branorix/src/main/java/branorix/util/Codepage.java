package branorix.util;

/**
 * Maps codepoints held in short values to and from this codepage; subclasses define the mapping
 * and which codepoints are valid.
 */
public abstract class Codepage {
    // Return the name of this codepage in human-friendly form.
    public abstract String getName();
    
    // Encode a codepoint into this codepage.
    public abstract short encode(short _in);
    
    // Decode a codepoint of this codepage.
    public abstract short decode(short _in);
    
    // Return true if this codepage is linear with 1 byte code elements
    // and 1 byte codepoints.
    public abstract boolean isSingleByte();
    
    // Return true if and only if a codepoint is a legal character in this codepage.
    public abstract boolean isValid(short _codePoint);
}
