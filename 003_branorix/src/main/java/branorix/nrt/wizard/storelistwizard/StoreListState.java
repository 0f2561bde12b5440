package branorix.nrt.wizard.storelistwizard;

import java.util.Vector;

import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.navstore.NavStoreEntryList;

/**
 * This JavaBean object tracks the information collected by the
 * store list wizard.
 */
public class StoreListState {
  /**
   * The NameSpaceVariable being parsed.
   */

  private NameSpaceVariable area;

  private int lineStart;
  private int columnStart;

  private int lineEnd;
  private int columnEnd;

  private int rowStart;
  private int rowEnd;

  private String label;

  /**
   * Changes are committed on close unless this is turned off.
   */
  private boolean commitOnClose = true;

  private NavStoreEntryList store;

  /**
   * These fields default to 0 and hold -1 once MatchTwoAreasPage reports an empty slot.
   */
  private int start1;
  private int length1;
  private int start2;
  private int length2;
  private Vector variableNames;
  /**
   * The value stays 0 until the end-condition page sets 1 or 2.
   */
  private int endCondition;
  private int position;

  public StoreListState() {
  }


  public void resetPosition() {
    position = 0;
  }

  /**
   * Set the current raw storage area that is responsible for
   * holding the underlying record that we are cutting into
   * individual list items.
   */

  public void setArea( NameSpaceVariable value ) {
    // The old area is released before the new one is retained, keeping each area's retain/release
    // calls paired. A null value fails at retain, so releaseArea is the way to clear it.
    if( area != null ) {
      area.release();
    }
    area = value;
    area.retain();
  }

  /**
   * Return the current raw storage area that is responsible for
   * holding the underlying record that we are cutting into
   * individual list items.
   */

  public NameSpaceVariable getArea() {
    return area;
  }

  public void setLineStart( int value ) {
    lineStart = value;
  }

  public int getLineStart() {
    return lineStart;
  }

  public void setColumnStart( int value ) {
    columnStart = value;
  }

  public int getColumnStart() {
    return columnStart;
  }

  public void setColumnEnd( int value ) {
    columnEnd = value;
  }

  public int getColumnEnd() {
    return columnEnd;
  }

  public void setLineEnd( int value ) {
    lineEnd = value;
  }

  public int getLineEnd() {
    return lineEnd;
  }

  public void setRowStart( int value ) {
    rowStart = value;
  }

  public void setRowEnd( int value ) {
    rowEnd = value;
  }

  public int getRowStart() {
    return rowStart;
  }

  public int getRowEnd() {
    return rowEnd;
  }

  public void setLabel( String value ) {
    label = value;
  }

  public String getLabel() {
    return label;
  }

  public void setCommitOnClose( boolean value ) {
    commitOnClose  = value;
  }

  public boolean isCommitOnClose() {
    return commitOnClose;
  }

   /**
   * --------------------------------------------------------------
   * The two methods that follow this set and return the
   * NavStoreEntryList object built from the information entered by the
   * user.
   */

  public void setStore( NavStoreEntryList value ) {
    // Only the reference is stored, so later changes to the list through its owner show up here.
    store = value;
  }

  public NavStoreEntryList getStore() {
    return store;
  }

   /**
   * --------------------------------------------------------------
   * The methods that follow this are used by the MatchTwoAreas page
   * to cache the user's selections on that page.
   */
  public void setStart1(int aStart1) {
    start1 = aStart1;
  }

  public int getStart1() {
    return start1;
  }

  public void setLength1(int aLength1) {
    length1 = aLength1;
  }

  public int getLength1() {
    return length1;
  }

  public void setStart2(int aStart2) {
    start2 = aStart2;
  }

  public int getStart2() {
    return start2;
  }

  public void setLength2(int aLength2) {
    length2 = aLength2;
  }

  public int getLength2() {
    return length2;
  }

  /**
   * ---------------------------------------------------
   * The two methods that follow this create a new vector of names
   * and return it
   */
  public void createVariableNames(){
    // Each call replaces the previous vector. getVariableNames returns null until this has been
    // called.
    variableNames = new Vector();
  }

  public Vector getVariableNames() {
    return variableNames;
  }

  /**
   * ----------------------------------------------------
   * The two methods that follow this are to set
   * and return the value which corresponds
   * to the user selection of ending condition.
   */

  public void setEndCondition( int value) {
    endCondition  = value;
  }

  public int getEndCondition() {
    return endCondition;
  }

  public int getPosition() {
    return position;
  }

  public void setPosition( int pos ) {
    position = pos;
  }

  public void releaseArea() {
    // The field is nulled after release, so repeated calls and a later setArea never release the
    // same area twice.
    if( area != null ) {
      area.release();
      area = null;
    }
  }

}
