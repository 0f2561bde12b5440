package branorix.clientapis.emulator;

import branorix.clientapis.emulator.ke._Pt54;

/**
 * API Field class.  Objects of this class are associated with a
 * particular field and are used to access
 * data values specific to that field.
 */
public class FieldView
implements CharCodes
{
  /**
   * Every value is read from screen on each call. A FieldView keeps no copy of field state.
   */
  private _Pt54 screen;

  /**
   * Constructor.
   * @param screen  {@link branorix.clientapis.emulator.ke._Pt54} that is the
   *               parent of this field.
   */
  FieldView
    (
    _Pt54 screen
    )
  { this.screen = screen;
  }

  /**
   * Return field number.
   * @return  int  Field index.
   */
  public
  int
  getFieldIndex
    ( )
  { return screen
           . _716( );
  }

  /**
   * Return field end position.
   * @return    end position of the field.
   */
  public int getEndPosition()
  {
    // Always getLength() + 1. Callers below pass getEndPosition() - 1 to _534, which is the
    // length: 10 gives 11, then 10.
    return screen._737() + 1;
  }

  /**
   * Return field attribute value.
   */
  public int getAttributeValue()
  {
    // The field index is narrowed to short. Above 32767 it wraps.
    return screen.
           _708().
           _558((short)getFieldIndex());
  }

  /**
   * Return field extended attribute value.
   */
  public int getExtendedAttribute()
  {
    return screen.
           _708().
           _581((short)getFieldIndex());
  }

  /**
   * Return length of field.
   */
  public int getLength()
  {
    return screen._737();
  }

  /**
   * Is the field protected.
   * @return            <code>true</code> if the field is protected.
   */
  public boolean isProtected()
  { return screen._736( );
  }

  /**
   * Is field intense.
   * @return            <code>true</code> if the field is intensified (bright)
   */
  public boolean isIntense()
  { return screen._732( );
  }

  /**
   * Is field visible.
   * @return            <code>true</code> if field characters are shown.
   */
  public boolean isVisible()
  {
    // Visible is the inverse of _705().
    if ( screen
         . _705( )
       )
      return false;
    else
      return true;
  }

  /**
   * Is field SOSI.
   * @return          <code>true</code> if field is a shift out/shift in field.
   */
  public boolean isSosi()
  {
    return screen._728( );
  }

  /**
   * Has field been modified.
   * @return  <code>true</code> if field characters have been changed
   */
  public boolean isModified()
  {
    return screen._710( );
  }

  /**
   * Is field a numeric field.
   * @return  <code>true</code> if the field is numeric.
   */
  public boolean isNumeric()
  { return screen._731( );
  }

  /**
   * Is field numeric and protected.
   * @return  <code>true</code> if field is numeric and protected.
   */
  public boolean isNumericAndProtected()
  { if ( screen
         . _731( ) &&
         screen
         . _736( ) 
       )
      return true;
    else
      return false;
  }

  /**
   * Is field selectable.
   * @return  <code>true</code> if field has the selectable attribute set.
   */
  public boolean isSelectable()
  { return screen._709( );
  }

  /**
   * Return field character at start of field.
   * @return  field character as a char.
   */
  public char getFieldCharacter( )
  { return ( char )
           screen
           . _719( );
  }

  /**
   * Return the field attribute as a short.
   */
  public short getShortAttribute()
  {
    return screen._727();
  }

  /**
   * Return character data portion of this field.
   * @return char[]      character data of field.
   */
  public char[] getFieldChars()
  { return this
           . screen
           . _708()
           . _534
             ( this
               . screen
               . _708()
               . _518()
             ,
               this
               . getStartOffset()
             , 
               this
               . getEndPosition()
               - 1
             );
  }

  /**
   * Set the contents of the field in one go
   */
  public void setChars(char[] newData)
  {
    // Checked in order: null, exact length, then protection. Nothing is written unless all three
    // pass.
    if(newData == null)
      throw new IllegalArgumentException("newData is null");
    if(newData.length != getLength())
      throw new IllegalArgumentException("newData not correct length");
    if(isProtected())
      throw new IllegalStateException("Field is protected");
    screen._708().
    _620((short)getStartOffset(),
          newData
        );
  }

  /**
   * Reads getLength() cells from the start offset, wrapping modulo _549(), and skips NULL_CHAR
   * cells, so the result can be shorter than the field. With 1920, offset 1915 and length 10,
   * indexes 1915 to 1919 are read, then 0 to 4.
   */
  public String getText()
  { StringBuffer result = new StringBuffer();
    short ml = screen._708()._549();
    char[] mb = screen._708()._518();
    int fl = getLength();
    int offs = getStartOffset();
    for(int i=0;i<fl;i++)
    { int index = (offs + i) % ml;
      if(mb[index] != NULL_CHAR)
        result.append(mb[index]);
    }
    return result.toString();
  }

  /**
   * Null text throws NullPointerException. Shorter text is padded with NULL_CHAR because the new
   * array is zero-filled, and the whole field is overwritten.
   */
  public void setText(String newText)
  { if(newText.length() > getLength())
      throw new IllegalArgumentException("text too long");
    if(isProtected())
      throw new IllegalStateException("Field is protected");
    char[] td = new char[getLength()];
    newText.getChars(0, newText.length(), td, 0);
    screen._708().
    _620((short)getStartOffset(),
          td
        );
  }

  /**
   * Get the color chars associated with this field.
   */
  public char[] getColorChars()
  {
    return screen._708().
    _534(screen._708().
         _584(),
         getStartOffset(),
         getEndPosition()-1
        );
  }

  /**
   * Get the highlight chars associated with this field.
   */
  public char[] getHighlightChars()
  {
    return screen._708().
    _534(screen._708().
         _631(),
         getStartOffset(),
         getEndPosition()-1
        );
  }

  /**
   * Return index in the text array for character
   * at field start.
   * @return  int offset of the text represented in this field.
   */
  public int getStartOffset()
  { return screen._729();
  }

  /**
   * Return index for field attribute.
   */
  public int getAttributeOffset()
  {
    return screen._726();
  }

  /**
   * Generate a string describing the field.
   */
  public String toString()
  {
    StringBuffer result = new StringBuffer();
    result.append("KixField[");
    result.append(getFieldIndex() + "," +
                  getEndPosition() + ",attrs=("
                 );
    // Prints PROT or UNPROT, then VISIBLE or INVISIBLE.
    if(!isProtected())
      result.append("UN");
    result.append("PROT,");
    if(isIntense())
      result.append("INTENSE,");
    if(!isVisible())
      result.append("IN");
    result.append("VISIBLE");
    if(isSosi())
      result.append(",SOSI");
    if(isNumeric())
      result.append(",NUMERIC");
    if(isModified())
      result.append(",MDT");
    result.append(")]");
    return result.toString();
  }
}
