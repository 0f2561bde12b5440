/*
 * A property editor whose value is an Integer index into four cursor style names; the same index
 * selects the KixEmulator constant used in generated source.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class CursorStylePropertyEditor extends PropertyEditorSupport {
  private int index;

  private static final String[] TAGS = { "BLOCK", "INVERSE", "UNDERLINE", "SIDELINE" };
  private static final String[] CONSTANT_NAMES = { "BLOCK", "INVERSE", "UNDERLINE", "SIDELINE" };

  public void setValue(Object index) {
    // A non-Integer argument throws ClassCastException, and null throws NullPointerException.
    this.index = ((Integer)index).intValue();
  }

  public Object getValue() {
    return new Integer(index);
  }

  public String getAsText() {
    // An out-of-range index shows as the first tag instead of throwing.
    if (index >= 0 && index < TAGS.length) return TAGS[index];
    return TAGS[0];
  }

  public void setAsText(String value) {
    int i;
    for (i = 0; i < TAGS.length; i++) {
      if (TAGS[i].equalsIgnoreCase(value)) {
        index = i;
        break;
      }
    }
    if (i == TAGS.length) index = 0;
    firePropertyChange();
  }

  public String[] getTags() {
    return TAGS;
  }

  public String getJavaInitializationString() {
    // For example, index 2 yields "...KixEmulator.CURSOR_UNDERLINE".
    return new StringBuffer("branorix.clientapis.emulator.KixEmulator.CURSOR_").append(CONSTANT_NAMES[index]).toString();
  }
}
