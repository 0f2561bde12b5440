/*
 * A JavaBeans property editor that maps one codepage choice across three parallel tables. The
 * property value is a resource path, the text and tags are display labels, and the generated
 * source names a constant. The private index is the only state, and all three tables are read at
 * that position. setValue finds the index by an exact path match and keeps the old index when
 * nothing matches. setAsText matches a label ignoring case and falls back to 0.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class CodepagePropertyEditor extends PropertyEditorSupport {
  private int index;

  /**
   * Entry i in this table, FILE_NAMES and CODEPAGE_CONSTANTS describes the same codepage, so an
   * entry must be added at the same position in all three.
   */
  private static final String[] DISPLAY_NAMES = {
    "DEFAULT",
    "IBM-037 (U.S. English, Portuguese, Canadian French)",
    "IBM-273 (German)",
    "IBM-277 (Danish, Norwegian)",
    "IBM-278 (Finnish, Swedish)",
    "IBM-280 (Italian)",
    "IBM-284 (Spanish)",
    "IBM-285 (U.K. English)",
    "IBM-297 (French)",
    "IBM-500 (Belgian, Swiss German)",
    "IBM-1047 (Open Edition)"
  };

  private static final String[] FILE_NAMES = {
    "default",
    "branorix/codepages/IBM-037.codepage",
    "branorix/codepages/IBM-273.codepage",
    "branorix/codepages/IBM-277.codepage",
    "branorix/codepages/IBM-278.codepage",
    "branorix/codepages/IBM-280.codepage",
    "branorix/codepages/IBM-284.codepage",
    "branorix/codepages/IBM-285.codepage",
    "branorix/codepages/IBM-297.codepage",
    "branorix/codepages/IBM-500.codepage",
    "branorix/codepages/IBM-1047.codepage"
  };

  private static final String[] CODEPAGE_CONSTANTS = {
    "DEFAULT",
    "IBM037",
    "IBM273",
    "IBM277",
    "IBM278",
    "IBM280",
    "IBM284",
    "IBM285",
    "IBM297",
    "IBM500",
    "IBM1047"
  };

  /**
   * setValue fires no property change, and a null or unknown value leaves the index as it was.
   */
  public void setValue(Object o) {
    for (int i = 0; i < FILE_NAMES.length; i++) {
      if (FILE_NAMES[i].equals(o)) {
        index = i;
        return;
      }
    }
  }

  public Object getValue() {
    return FILE_NAMES[index];
  }

  public String getAsText() {
    return DISPLAY_NAMES[index];
  }

  public void setAsText(String value) {
    int i;
    for (i = 0; i < DISPLAY_NAMES.length; i++) {
      if (DISPLAY_NAMES[i].equalsIgnoreCase(value)) {
        index = i;
        break;
      }
    }
    // i reaches the table length only when the loop ended without a break, meaning no label
    // matched.
    if (i == DISPLAY_NAMES.length) {
      index = 0;
    }
    firePropertyChange();
  }

  public String[] getTags() {
    return DISPLAY_NAMES;
  }

  /**
   * For example, index 2 produces "branorix.clientapis.emulator.KixEmulator.CODEPAGE_IBM273".
   */
  public String getJavaInitializationString() {
    return new StringBuffer("branorix.clientapis.emulator.KixEmulator.CODEPAGE_").append(CODEPAGE_CONSTANTS[index]).toString();
  }
}
