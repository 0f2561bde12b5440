/*
 * A property editor whose value is an Integer index; TEXT_NAMES and CONSTANT_SUFFIXES are parallel
 * and give its label and the KixEmulator constant suffix. An unknown label or an out-of-range
 * index falls back to position 1.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class ModelPropertyEditor extends PropertyEditorSupport {
  private int index;

  private static final String[] TAGS = { "3278-2", "3278-2-E", "3278-3", "3278-3-E", "3278-4", "3278-4-E", "3278-5", "3278-5-E" };
  /**
   * The order here differs from TAGS; setAsText and getAsText use these positions, so index 2
   * means "3278-4".
   */
  private static final String[] TEXT_NAMES = { "3278-2", "3278-2-E", "3278-4", "3278-4-E", "3278-5", "3278-5-E", "3278-3", "3278-3-E" };
  private static final String[] CONSTANT_SUFFIXES = { "2", "2_E", "4", "4_E", "5", "5_E", "3", "3_E" };

  public void setValue(Object index) {
    this.index = ((Integer)index).intValue();
  }

  public Object getValue() {
    return new Integer(index);
  }

  public String getAsText() {
    if (index >= 0 && index < TEXT_NAMES.length) return TEXT_NAMES[index];
    return TEXT_NAMES[1];
  }

  public void setAsText(String value) {
    int i;
    for (i = 0; i < TEXT_NAMES.length; i++) {
      if (TEXT_NAMES[i].equalsIgnoreCase(value)) {
        index = i;
        break;
      }
    }
    if (i == TEXT_NAMES.length) index = 1;
    firePropertyChange();
  }

  public String[] getTags() {
    // The tags are matched back to an index by text through TEXT_NAMES, not by their position in
    // TAGS.
    return TAGS;
  }

  public String getJavaInitializationString() {
    // For example, index 3 gives TEXT_NAMES "3278-4-E" and the constant
    // "...KixEmulator.MODEL_3278_4_E".
    return new StringBuffer("branorix.clientapis.emulator.KixEmulator.MODEL_3278_").append((CONSTANT_SUFFIXES[index])).toString();
  }
}
