package branorix.clientapis.emulator.ke;

/**
 * <P> The saved contents of a terminal screen from which a terminal can be
 * restored: the number of rows and columns, the screen characters and the
 * offsets of the fields.</P>
 *
*/
public interface ValueSource {

 /**
  * Get the number of rows.
  * @return the number of rows of the screen.
  */
  public short getModelRows();

 /**
  * Get the number of fields.
  * @return the number of field offsets in the offsets array.
  */
  public short getFieldCount();

 /**
  * Get the characters of the screen.
  * @return the screen characters, one for each cell.
  */
  public char[] getChars();


  /**
   * Offsets of the fields; getFieldCount gives the number of offsets held here.
   */
  public short[] getFieldOffsets();

 /**
  * Get the number of columns.
  * @return the number of columns of the screen.
  */
  public short getModelCols();

}
