/*
 * Bean property editor for an integer cursor style. The value is used directly as an index into
 * the tag array and the constant-name array, which share one order.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class CursorStylePropertyEditor extends PropertyEditorSupport {
	private int cursorStyle;

	private static final String[] cursorStyleTags = {"BLOCK",
														"INVERSE",
														"UNDERLINE",
														"SIDELINE",
														};

	private static final String[] cursorStyleNames = {"BLOCK", "INVERSE", "UNDERLINE", "SIDELINE"};

	public void setValue(Object value) {
		// A value that is not an Integer makes this cast throw ClassCastException.
		cursorStyle = ((Integer)value).intValue();
	}

	public Object getValue() {
		return new Integer(cursorStyle);
	}

	public String getAsText() {
		// Out-of-range values are shown as BLOCK instead of failing.
		if(cursorStyle >= 0 && cursorStyle < cursorStyleTags.length) {
			return cursorStyleTags[cursorStyle];
		} else {
			return cursorStyleTags[0];
		}
	}

	public void setAsText(String text) {
		int i;

		for(i=0;i<cursorStyleTags.length;i++) {
			if(cursorStyleTags[i].equalsIgnoreCase(text)) {
				cursorStyle = i;
				break;
			}
		}

		// Text with no case-insensitive match resets the style to 0. "underline" sets 2, which
		// gives "CURSOR_UNDERLINE" below.
		if(i==cursorStyleTags.length) {
			cursorStyle = 0;
		}

		firePropertyChange();
	}

	public String[] getTags() {
		return cursorStyleTags;
	}

	public String getJavaInitializationString() {
		StringBuffer buf = new StringBuffer("branorix.clientapis.emulator.KixEmulator.CURSOR_");
		buf.append(cursorStyleNames[cursorStyle]);
		return buf.toString();
	}
}
