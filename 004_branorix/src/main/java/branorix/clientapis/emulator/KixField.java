package branorix.clientapis.emulator;

import branorix.clientapis.emulator.ke.FieldNode;

/**
 * Holds information about a (start-) field in a 3270 datastream.
 * All offsets are based at 0 an no translation to (row,column) is or must be done
 * by the user.
 */
public class KixField
	implements Kix3270Constants
{
	private FieldNode field;

	/**
	 * Creates a field that io managed by this package.
	 */
	// Only we can create
	KixField(FieldNode field) {
		this.field = field;
	}

	/**
	 * Get the offset in the datastream where the field attribute occurred.
	 *
	 * @return the offset where the field attribute was.
	 */
	public int getOffset() {
		// This is the offset of the attribute byte itself; the field's data starts at
		// getFirstCharOffset().
		return field.getIndex();
	}

	/**
	 * Get the length in bytes that the field holds.
	 *
	 * @return the length of the field.
	 */
	public int getLength() {
		// Counts the attribute byte as well as the data, so this is always getDataLength() + 1.
		return field.span() + 1;
	}

	/**
	 * Get the row (Y value) number where the field attribute was.
	 *
	 * @return the row (starts at 0) where the field starts.
	 */
	public int getRow() {
		return field.getScreen().getRow((short)getOffset());
	}

	/**
	 * Get the column (X position) where the field attribute was.
	 *
	 * @return the column (starts at 0).
	 */
	public int getColumn() {
		return field.getScreen().getColumn((short)getOffset());
	}

	/**
	 * Get the size of the data area in the field.
	 *
	 * @return the size of the data area.
	 */
	public int getDataLength() {
		return field.span();
	}

	/**
	 * Check if the field is protected.
	 *
	 * @return		true if the field is protected.
	 */
	public boolean isProtected() {
		return field.isProtected();
	}

	/**
	 * Check if the field is set to intenscity.
	 *
	 * @return		true if the field is intense.
	 */
	public boolean isIntense() {
		return field.isIntensified();
	}

	/**
	 * Check if the field is visible on the screen.
	 *
	 * @return		true if the field is visible.
	 */
	public boolean isVisible() {
		if (field.isHidden()) {
			return(false);
		}

		return(true);
	}

	/**
	 * Check if the field is SOSI (double byte).
	 *
	 * @return		true if the field is SOSI.
	 */
	public boolean isSOSI() {
		return field.getFlag();
	}

	/**
	 * Check if the field is modified.
	 *
	 * @return		true if the field is modified.
	 */
	public boolean isModified() {
		return field.isDirty();
	}

	/**
	 * Check if the field is numeric.
	 *
	 * @return		true if the field is numeric.
	 */
	public boolean isNumeric() {
		return field.isNumeric();
	}

	/**
	 * Check if the field skips automaticly.
	 *
	 * @return		true if the field auto skips.
	 */
	public boolean isAskip() {
		// In 3270 attributes, protected together with numeric is the autoskip combination.
		if (field.isNumeric() && field.isProtected()) {
			return(true);
		}

		return(false);
	}

	/**
	 * Check if the field has cursor select.
	 *
	 * @return		true if the field has cursor select.
	 */
	public boolean isCursorSelectCapable() {
		return field.isAutoSkipOrHidden();
	}

	/**
	 * Get the color that is requested for this field.
	 *
	 * @return	the color requested for the field.
	 */
	public char getColor() {
		return (char)field.getColor();
	}

	/**
	 * Get the char set that is requested for this field.
	 *
	 * @return	the char set requested for the field.
	 */
	public short getCharSet() {
		return field.getAttr();
	}

	/**
	 * The contents of the field, excluding the attribute byte.
	 *
	 * NOTE: A copy of the data is taken from the screen buffer.
	 *
	 * @return a copy of the field contents.
	 */
	public char[] getData() {
		// getLength() - 1 equals getDataLength(), so the copy holds only the data characters and
		// not the attribute byte.
		return field.getScreen().copyChars(field.getScreen().getChars(), getFirstCharOffset(), getLength() - 1);
	}

	/**
	 * Sets the field contents, the new data must be of the correct length.
	 *
	 * NOTE: The screen buffer is updated.
	 *
	 * @param newData		The new data for the field.
	 *
	 * @exception IllegalArgumentException		The newData is null or not of the correct length.
	 * @exception IllegalStateException			The field is protected.
	 */
	public void setData(char[] newData) {
		// Checks run in this order: null, then length, then protection. A wrong-length array for a
		// protected field reports the length error.
		if(newData == null) {
			throw(new IllegalArgumentException("newData is null"));
		}

		if(newData.length != this.getDataLength()) {
			throw(new IllegalArgumentException("newData not correct length"));
		}

		if(isProtected()) {
			throw(new IllegalStateException("Field is protected"));
		}

		field.getScreen().setText((short)getFirstCharOffset(), newData);
	}

	/**
	 * Get the data of the field as text.
	 * Null characters are skipped; the buffer is read with wraparound.
	 * <p>The result will contain any space characters whether or not the field
	 * is protected.
	 *
	 * @return The text in the field.
	 */
	public String getText() {
		StringBuffer buf = new StringBuffer();
		short bufsize = field.getScreen().getViewSize();
		char[] chars = field.getScreen().getChars();
		int len = getDataLength();
		int offset = getFirstCharOffset();

		for(int i=0;i<len;i++) {
			// The field may run past the end of the buffer and continue at 0. With a view size of
			// 1920, first data offset 1918 and 5 data chars, indices 1918, 1919, 0, 1, 2 are read.
			int idx = (offset + i) % bufsize;
			// Null characters are dropped rather than turned into spaces, so the result can be
			// shorter than getDataLength().
			if(chars[idx] != 0x00) {
				buf.append(chars[idx]);
			}
		}

		return(buf.toString());
	}

	/**
	 * Set the field data from a string. Usually used with fields that are unprotected.
	 * <p>If text does not fill the entire field the remaining characters are set
	 * to null characters.
	 *
	 * @param text		the text to set in the field.
	 *
	 * @exception IllegalArgumentException		The text is to long.
	 * @exception IllegalStateException			The field is protected.
	 */
	public void setText(String text) {
		// A null text throws NullPointerException here. Length is checked before protection, so a
		// too-long text reports the length error even on a protected field.
		if(text.length() > getDataLength()) {
			throw(new IllegalArgumentException("text too long"));
		}

		if(isProtected()) {
			throw(new IllegalStateException("Field is protected"));
		}

		// The new array starts as all null characters. Text shorter than the field leaves the rest
		// null rather than space-filled, and the whole field is always overwritten.
		char[] chs = new char[getDataLength()];
		text.getChars(0, text.length(), chs, 0);
		field.getScreen().setText((short)getFirstCharOffset(), chs);
	}

	/**
	 * This returns the attributes that are set for each character in the field.
	 *
	 * NOTE: A copy of the data is taken from the screen buffer.
	 *
	 * @return	A copy of an array of bytes with the attributes.
	 */
	public char[] getCharAttributes() {
		return field.getScreen().copyChars(field.getScreen().getHighlights(), getFirstCharOffset(), getLength() - 1);
	}

	/**
	 * This returns the colors that are set for each character in the field.
	 *
	 * NOTE: A copy of the data is taken from the screen buffer.
	 *
	 * @return	A copy of an array of bytes with the colors.
	 */
	public char[] getCharColors() {
		return field.getScreen().copyChars(field.getScreen().getColors(), getFirstCharOffset(), getLength() - 1);
	}

	/**
	 * The position of the first character in the screen buffer, after
	 * the attribute byte.
	 *
	 * @return Offset to the first data byte in the data buffer.
	 */
	public int getFirstCharOffset() {
		return field.nextIndex();
	}

	/**
	 * The position of the last character that this field spans in the screen
	 * buffer.
	 *
	 * @return Offset of the last character of the field in the data buffer.
	 */
	public int getLastCharOffset() {
		return field.prevIndex();
	}

	/**
	 * Returns string that has some of the field variables of this field.
	 * It displays the attribute byte and some other fields.
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("KixField[");

		// Output looks like KixField[0,11,attrs=(UNPROT,INVISIBLE,NUMERIC)]. The UN and IN
		// prefixes join the words that always follow them.
		buf.append((new StringBuffer()).append(getOffset()).append(",").append(getLength()).append(",attrs=(").toString());
		if(!isProtected()) {
			buf.append("UN");
		}
		buf.append("PROT,");
		if(isIntense()) {
			buf.append("INTENSE,");
		}
		if(!isVisible()) {
			buf.append("IN");
		}
		buf.append("VISIBLE");
		if(isSOSI()) {
			buf.append(",SOSI");
		}
		if(isNumeric()) {
			buf.append(",NUMERIC");
		}
		if(isModified()) {
			buf.append(",MDT");
		}
		buf.append(")]");

		return(buf.toString());
	}
}
