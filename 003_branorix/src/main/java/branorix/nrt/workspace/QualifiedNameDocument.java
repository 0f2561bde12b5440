package branorix.nrt.workspace;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import branorix.util.ValidatedDocument;
import branorix.util.JavaReservedWords;

/**
 * Filters insertions down to identifier characters and periods. isValid then checks the whole text
 * as a dotted Java package name.
 */
public class QualifiedNameDocument extends ValidatedDocument {

	/**
	 * @see javax.swing.text.Document#insertString(int, String, AttributeSet)
	 */
	public void insertString(int offset, String string, AttributeSet attributes)
		throws BadLocationException {
		
		StringBuffer sb = new StringBuffer();
		char[] chars = string.toCharArray();
		
		int startIndex = 0;
		
		// don't allow the first character to be for numerals; i.e. only 
		// allow valid Java Start characters
		if (offset == 0) {
			while (startIndex < chars.length) {
				if (Character.isJavaIdentifierStart(chars[startIndex])) {
					break;
				}
				startIndex++;
			}
		}
		
		for (int i = startIndex; i < chars.length; i++) {
			
			if (Character.isJavaIdentifierPart(chars[i])) {
				sb.append(chars[i]);
				continue;
			}
			if (chars[i] == '.') {
				sb.append(chars[i]);
				continue;
			}
		}


		super.insertString(offset, sb.toString(), attributes);
	}
	
	/**
	  * Returns whether this document represents a valid
	  * Java Package name; i.e.,
	  * <ul>
	  * <li>The document cannot begin or end with a period</li>
	  * <li>The document cannot contain two periods next to each other</li>
	  * <li>The document must contain a valid Java Package name between periods</li>
	  * </ul>
	  */
	public boolean isValid() {
		
		try {
			
			String s = getText(0, getLength());
			int indexOf;
			
			// An empty document passes every check and is valid.
			if (s.length() > 0) {
				if (s.charAt(0) == '.') return false;
				if (s.charAt(s.length()-1) == '.') return false;
				if (s.indexOf("..") >= 0) return false;
			}
			
			// The leading period is already rejected above, so indexOf is never 0 here. Each
			// segment must be a non-reserved identifier. For example, "com.int.x" fails at "int".
			while ((indexOf = s.indexOf('.')) > 0) {
				String partial = s.substring(0,indexOf);
				if (JavaReservedWords.getWords().contains(partial)) {
					return false;
				}
				if (partial.length() > 0) {
					if (!Character.isJavaIdentifierStart(partial.charAt(0))) return false;
					for (int i = 1; i < partial.length(); i++) {
						if (!Character.isJavaIdentifierPart(partial.charAt(i))) return false;
					}
				}				
				s = s.substring(indexOf + 1);
			}
			
			if (JavaReservedWords.getWords().contains(s)) {
				return false;
			}
			
			if (s.length() > 0) {
				if (!Character.isJavaIdentifierStart(s.charAt(0))) return false;
				for (int i = 1; i < s.length(); i++) {
					if (!Character.isJavaIdentifierPart(s.charAt(i))) return false;
				}
				return true;
			}
			
			return true;
			
		} catch (BadLocationException ble) {
			return true;
		}
		
	}
	
}
