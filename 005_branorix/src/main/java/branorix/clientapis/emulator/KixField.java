package branorix.clientapis.emulator;

import branorix.clientapis.emulator.ke._We17;

/**
 * Represents a field on the 3270 screen.
 * You access fields thru the <code>getFields()</code> method on 
 * the terminal.
 * @see branorix.clientapis.emulator.KixEmulator
 */


public class KixField implements Kix3270Constants
{
    private _We17 field;

    KixField(_We17 field)
    {
	this.field = field;
    }
    
    /**
     * Returns the field's offset.
     */
    
    public int getOffset()
    {
	return(field._109());
    }

    /**
     * Returns the length of the field in bytes, plus one byte for the field's attribute.
     */

    public int getLength()
    {
	// Counts the attribute byte: a field with 10 data characters reports a length of 11.
	return(field._130()+1);
    }

    /**
     * Returns the row where the field is located.
     */
    
    public int getRow()
    {
	// The offset is narrowed to short before conversion, so values above 32767 wrap negative.
	return(field._101()._317((short)getOffset()));
    }
    
    /**
     * Returns the column where the field is located.
     */

    public int getColumn()
    {
	return(field._101()._340((short)getOffset()));
    }
    
    /**
     * Returns the length of the data in the field.
     */

    public int getDataLength()
    {
	return(field._130());
    }
    
    /**
     * Returns true if the field is protected.
     */
    
    public boolean isProtected()
    {
	return(field._129());
    }
    
    /**
     * Returns true if the field has the intense attribute.
     */
    
    public boolean isIntense()
    {
	return(field._125());
    }
    
    /**
     * Returns true if the field has the visible attribute.
     */
 
    public boolean isVisible()
    {
	if (field._98()) {
	    return(false);
        } else { 
            return(true);
        }
    }
    
    /**
     * Returns true if the field has the SOSI attribute.
     */
    
    public boolean isSOSI()
    {
	return(field._121());
    }
    
    /**
     * Returns true if the field has the MDT attribute.
     */
    
    public boolean isModified()
    {
	return(field._103());
    }
    
    /**
     * Returns true if the field has the numeric attribute.
     */
    
    public boolean isNumeric()
    {
	return(field._124());
    }
    
    /**
     * Returns true if the field has automatic skip capability.
     */
    
    public boolean isAskip()
    {
	// Auto-skip is reported only when the field is both numeric and protected, using the same
	// tests as isNumeric and isProtected.
	if (field._124() && field._129()) {
	    return(true);
	} else {
	    return(false);
	}
    }
    
    /**
     * Returns true if the field has cursor select capability.
     */

    public boolean isCursorSelectCapable()
    {
	return(field._102());
    }
    
    
    /**
     * Returns the color of the field.
     */
    
    public char getColor()
    {
	return((char)field._112());
    }
    
    /**
     * Returns the charset of the field.
     */
    
    public short getCharSet()
    {
	return(field._120());
    }
    
    /**
     * Returns the unformatted contents of the field.
     */

    public char[] getData()
    {
        // Reads getLength()-1 characters, which equals the data length, starting at the first
        // character after the attribute.
        return(field._101()._293(field._101()._277(),
                          getFirstCharOffset(),
                          getLength()-1));
    }
    
    /**
     * Sets the unformatted contents of the field.
     * @param nwData the data to set the field to.
     * @exception IllegalArgumentException if the data specified is not 
     * of the same length as the field or if the value is null.
     * @exception IllegalStateException if the field is protected.
     */

    public void setData(char nwData[])
    {
	// The checks run in this order, so a null or wrongly sized array is reported before a
	// protected field.
	if (nwData == null) 
	    throw new IllegalArgumentException("newData is null");
	if (nwData.length != getDataLength())
	    throw new IllegalArgumentException("newData not correct length");
	if (isProtected())
	    throw new IllegalStateException("Field is protected");
	field._101()._379((short)getFirstCharOffset(), nwData);
    }
    
    /**
     * Returns the data in the field as a <code>String</code>.
     */

    public String getText()
    {
        StringBuffer sb=new StringBuffer();
        short bufSize=field._101()._308();
        char[] buffer=field._101()._277();
	int length=getDataLength();
	int offset=getFirstCharOffset();
	for (int i=0; i<length; i++) {
            // Wraps at the end of the buffer: with bufSize 1920, offset 1915 and length 10, it
            // reads positions 1915..1919, then 0..4.
            int pos=(offset+i) % bufSize;
            // NUL positions are dropped, so the result can be shorter than getDataLength().
            if (buffer[pos]!=0x00) { // Null character
                sb.append(buffer[pos]);
            }
	}
	return(sb.toString());
    }

    /**
     * Sets the data in the field as a <code>String</code>.
     * @exception IllegalArgumentException if the text specified is 
     * longer than the field.
     * @exception IllegalStateException if the field is protected.
     */

    public void setText(String text)
    {
	// A null text throws NullPointerException here.
	if (text.length() > getDataLength()) 
	    throw new IllegalArgumentException("text too long");
	if (isProtected())
	    throw new IllegalStateException("Field is protected");
	// A new char array is zero-filled, so positions past the text are written as NUL. For example,
	// "AB" written into a 5-character field gives A, B and three NULs.
	char chars[] = new char[getDataLength()];
	text.getChars(0,text.length(),chars, 0);
	field._101()._379((short)getFirstCharOffset(),chars);
    }

    public char[] getCharAttributes() {
        return field._101()._293(field._101()._343(),
                                 getFirstCharOffset(),
                                 getLength()-1);
    }

    public char[] getCharColors() {
        return field._101()._293(field._101()._390(),
                                 getFirstCharOffset(),
                                 getLength()-1);
    }

    public int getFirstCharOffset() {
        return field._122();
    }

    public int getLastCharOffset() {
        return field._119();
    }

    /**
     * Returns the string representation of this field.
     */
    
    public String toString()
    {
	// For example, an unprotected, visible, modified field at offset 80 with 10 data characters
	// prints KixField[80,11,attrs=(UNPROT,VISIBLE,MDT)].
	StringBuffer sb = new StringBuffer("KixField[");
	sb.append(getOffset()).append(",").append(getLength()).append(",attrs=(");
	if (!isProtected()) 
	    sb.append("UN");
	sb.append("PROT,");
	if (isIntense())
	    sb.append("INTENSE,");
	if (!isVisible()) 
	    sb.append("IN");
	sb.append("VISIBLE");
	if (isSOSI())
	    sb.append(",SOSI");
	if (isNumeric())
	    sb.append(",NUMERIC");
	if (isModified())
	    sb.append(",MDT");
	sb.append(")]");
	return(sb.toString());
    }
}
