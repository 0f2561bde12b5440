package branorix.util;

/**
 * Defines the required per CP behavior.  Plus access to names, etc.
 */
public abstract class Codepage
{
    /**
     * Obtain the name of the codepage.
     *
     * @return the name of the codepage table.
     */
    public
    abstract String getName();

    /**
     * Decode a value through the codepage's decode table.
     *
     * @param c the value to decode.
     * @return  the decoded value.
     */
    public
    abstract short decode(short c);

    /**
     * Encode a value through the codepage's encode table.
     *
     * @param c the value to encode.
     * @return  the encoded value.
     */
    public
    abstract short encode(short c);

    /**
     * Tells us if the encodings for this codepage are two byte
     * values in both directions.
     *
     * @return if this is a two byte codepage.
     */
    public
    abstract boolean isTwoByte();

    /**
     * Checks to see if the provided value has a high byte.
     *
     * @param value the external (codepage encoded) value.
     * @return      if the value has a (non-zero) high byte.
     */
    public
    abstract boolean hasHighByte(short value);
}
