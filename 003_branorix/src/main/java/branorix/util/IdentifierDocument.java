/*
 * Text model for an identifier field. insertString strips typed or pasted characters that cannot
 * appear in a Java identifier. isValid accepts the whole text only if it is a well-formed
 * identifier that is neither a reserved word nor an existing name. Name lookups use
 * Hashtable.contains, which searches values, so both tables must hold the names as values.
 */
package branorix.util;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

public class IdentifierDocument extends ValidatedDocument {
  
  private Hashtable reservedWords;
  
  protected Hashtable existingNames;
  
  private boolean caseSensitive;
  
  /**
   * A null table is replaced with an empty one, so isValid can always search it.
   */
  public IdentifierDocument(Hashtable existingNames, boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
    this.reservedWords = JavaReservedWords.getWords();
    if (existingNames != null) {
      this.existingNames = existingNames;
    } else {
      this.existingNames = new Hashtable();
    }
  }
  
  public void insertString(int offset, 
                          String str,
                          AttributeSet a) throws BadLocationException{
    StringBuffer buf = new StringBuffer();
    char[] chars = str.toCharArray();
    int i = 0;
    // Inserting "1a-b" at offset 0 drops the leading "1" and the "-", leaving "ab"; the same text
    // at offset 3 becomes "1ab", since digits may follow the first character.
    if (offset == 0) {
      // At the start of the document, skip characters that cannot begin an identifier
      while (i < chars.length && !Character.isJavaIdentifierStart(chars[i])) {
        i++;
      }
    }
    for (int j=i; j<chars.length; j++) {
      if (Character.isJavaIdentifierPart(chars[j])) {
        buf.append(chars[j]);
      }
    }
    
    super.insertString(offset, buf.toString(), a);
  }
  
  public boolean isValid() {
    try {
      String text = getText(0, getLength());
      // Empty text, or text whose first character cannot begin an identifier, is rejected.
      if (text.length() == 0 || !Character.isJavaIdentifierStart(text.charAt(0))) {
        return false;
      }
      if (reservedWords.contains(text)) {
        return false;
      }
      if (existingNames != null && existingNames.contains(text)) {
        return false;
      }
      if (existingNames == null) {
        return true;
      }
      // With case sensitivity off, "Count" is rejected when "count" already exists; exact matches
      // were already rejected above.
      if (caseSensitive) {
        if (existingNames.contains(text)) {
          return false;
        }
      } else {
        Enumeration names = existingNames.elements();
        while (names.hasMoreElements()) {
          String str = (String)names.nextElement();
          if (str.equalsIgnoreCase(text)) {
            return false;
          }
        }
      }
      
    } catch (BadLocationException e) {
      return false;
    }
    return true;
  }
  
}
