package branorix.clientapis.emulator;

import branorix.clientapis.emulator.ke._Na51;

/**
 * <p>This class represents a field in the terminal screen.</p>
 *
*/
public class KixField
    implements KixConstants {

    /**
     * No field state is copied here; every getter reads through source, so results follow later
     * screen changes.
     */
    private _Na51 source;

    /**
     * Constructs a field from a low level field.
     *
     * <bf >only the emulator can do this</bf>
     */
    KixField(_Na51 source) {

        this.source = source;
    }

    /**
     * @return The index of the field.
     */
    public int getIndex() {
        return source._223();
    }

    /**
     * @return The end of the field.
     *
     */
    public int getEnd() {
        // Always one more than getSize(); a size of 10 gives 11.
        return source._244() + 1;
    }

    /**
     * @return Returns the attributes of the field.
     */
    public int getAttribute() {
        return source._215()._1117((short) getIndex());
    }

    /**
     * @return Returns the highlighting of the field.
     */
    public int getHighlight() {
        return source._215()._1140((short) getIndex());
    }

    /**
     * This is the physical size of field.
     *
     * @return Size (physical) of the field.
     */
    public int getSize() {
        return source._244();
    }

    /**
     * @return Returns a boolean indicating whether the field is OPEN to
     * receive input characters or CLOSED to receive input.
     */
    public boolean isProtected() {
        return source._243();
    }

    /**
     * @return Returns a boolean indicating whether the field is INTENSE.
     */
    public boolean isIntense() {
        return source._239();
    }

    /**
     * @return Returns a boolean indicating whether the field is currently
     * HIDDEN or not.
     */
    public boolean isVisible() {
        // Visible is the inverse of the hidden flag.
        if (source._212()) {
            return false;
        }

        return true;
    }

    /**
     * @return Returns a boolean indicating whether the field has the
     * SOSI attribute.
     */
    public boolean isSosi() {
        return source._235();
    }

    /**
     * This function returns an indication of whether the field is
     * defined for MODIFIED DATA TAG.
     *
     * @return <be>TRUE</be> - (yes) MDT is enabled. <BR>
     * <be>FALSE</be> - (no)  MDT is disabled.  <BR>
     */
    public boolean isMdt() {
        return source._217();

    }

    /**
     * @return Returns a boolean identifying whether a field is NUMERIC.
     */
    public boolean isNumeric() {
        return source._238();
    }

    /**
     * @return Returns a boolean identifying a NUMERIC PROTECTED field.
     */
    public boolean isNumericProtected() {
        // True only when the field is both numeric and protected.
        if (source._238() && source._243()) {
            return true;
        }

        return false;
    }

    /**
     * @return Returns a boolean identifying a MODIFIED field.
     */
    public boolean isModified() {
        return source._216();
    }

    /**
     * @return Returns the character associated with this field.
     */
    public char getChar() {
        return (char) source._226();
    }

    /**
     * Return the flag for this field, which specify a wide
     * variety of field type, attribute and attribute related 
     * information. You can use this flag to extract any information 
     * about the field that the other methods does not return.
     *
     * @return Field flag for this field.
     */
    public short getFlags() {
        return source._234();
    }

    /**
     * Returns an array of characters specified for this field.
     *
     * @return Returns the data of the field (as an array of characters). 
     */
    public char[] getData() {
        return
            source._215()._1093(
                source._215()._1077(),
                getStart(),
                getEnd() - 1);
    }

    /**
     * This function updates the data of the field with a new array of
     * characters specified.
     *
     * @param newData A char array that the field is to be updated with.
     * This array must be the same size as the field.
     *
     * @see #setText
     */
    public void setData(char[] newData) {
        // All checks come before the write, so a rejected call leaves the field unchanged.
        if (newData == null) {

            throw new IllegalArgumentException("newData is null");
        }

        // Exactly getSize() characters are required; unlike setText, shorter input is rejected
        // too.
        if (newData.length != getSize()) {

            throw new IllegalArgumentException("newData not correct length");
        }

        if (isProtected()) {

            throw new IllegalStateException("Field is protected");
        }

        source._215()._1179((short) getStart(), newData);
    }

    /**
     * This function returns the data of the field (as a string).  Any
     * characters with the value <code>'\0'</code> are skipped.
     * If a string returned does not have the correct value, it maybe necessary
     * to use the function <code>getData</code> to recover the field contents.
     *
     * @see #getData
     *
     * @return The data of the field.
     */
    public String getText() {
        StringBuffer res = new StringBuffer();
        short len = source._215()._1108();
        char[] f = source._215()._1077();
        int size = getSize();
        int start = getStart();

        for (int i = 0; i < size; i++) {
            // Positions wrap at the buffer length. With len 1920, start 1915 and size 10,
            // characters are read from 1915 to 1919 and then from 0 to 4.
            int pos = (start + i) % len;

            // Skipping NUL characters means the result can be shorter than the field. After
            // setText("AB") on a size-5 field, this returns "AB".
            if (f[pos] != '\0') {
                res.append(f[pos]);
            }
        }

        return res.toString();
    }

    /**
     * This function copies a string into the field for display on the
     * terminal.
     * <P>if the string is shorter than the size of the field then the rest
     * of the field is filled with <code>'\0'</code> characters.</P>
     *
     * @param newText A string that represents the contents of the field.
     * @see #setData
     */
    public void setText(String newText) {
        // A null newText throws NullPointerException here. A length equal to the size is allowed.
        if (newText.length() > getSize()) {

            throw new IllegalArgumentException("text too long");
        }

        if (isProtected()) {

            throw new IllegalStateException("Field is protected");
        }

        // A new Java array is zero-filled, so "AB" in a size-5 field writes A, B and three '\0'
        // characters. Old content past the text is therefore cleared.
        char[] chars = new char[getSize()];

        for (int i = 0; i < newText.length(); i++) {
            chars[i] = newText.charAt(i);
        }

        source._215()._1179((short) getStart(), chars);
    }

    /**
     * Returns an array of characters that represent the color
     * attributes specified for the field.
     * <P>These are the foreground color settings for each character.</P>
     *
     * @return An array of characters containing the foreground colors
     */
    public char[] getForegroundColors() {
        return
            source._215()._1093(
                source._215()._1143(),
                getStart(),
                getEnd() - 1);
    }

    /**
     * Returns an array of characters that represent the color
     * attributes specified for the field.
     * <P>These are the background color settings for each character.</P>.
     *
     * @return An array of characters containing the background colors
     */
    public char[] getBackgroundColors() {
        return
            source._215()._1093(
                source._215()._1190(),
                getStart(),
                getEnd() - 1);
    }

    /**
     * This is the physical start location of the field.
     *
     * @return The start position of the field.
     */
    public int getStart() {
        return source._236();
    }

    /**
     * This is the row location of field on screen.
     *
     * @return The row position of the field.
     */
    public int getRow() {
        return source._233();
    }

    /**
     * Return the String represenation of this object
     */
    public String toString() {
        StringBuffer buf = new StringBuffer("KixField[");

        // An unprotected, visible field with index 3 and size 10 with no other flags gives
        // "KixField[3,11,attrs=(UNPROT,VISIBLE)]".
        buf.append(new StringBuffer(String.valueOf(getIndex())).append(",").append(getEnd()).append(",attrs=(").toString());

        if (!isProtected()) {
            buf.append("UN");
        }

        buf.append("PROT,");

        if (isIntense()) buf.append("INTENSE,");

        if (!isVisible()) buf.append("IN");

        buf.append("VISIBLE");

        if (isSosi()) buf.append(",SOSI");

        if (isNumeric()) buf.append(",NUMERIC");

        if (isMdt()) buf.append(",MDT");

        buf.append(")]");

        return buf.toString();
    }

}
