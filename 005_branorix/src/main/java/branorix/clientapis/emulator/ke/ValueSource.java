package branorix.clientapis.emulator.ke;

/**
 * <P> A list of values together with their type, their count, the names
 * of the values and the index of the selected value.</P>
 *
*/
public interface ValueSource {

 /**
  * Determine the data type.
  * @return the data type for the values of the list.
  */
  public short getType();

 /**
  * Get the number of values in the list.
  * @return the size of the values list.
  */
  public short getCount();

 /**
  * Get the characters of the names of the values so that they can be
  * shown to the end-user.
  * @return the names that belong to the values in the value array.
  */
  public char[] getNames();


  public short[] getValues();

 /**
  * Indicates which value has been selected.
  * @return the index of the selected value.
  */
  public short getIndex();

}
