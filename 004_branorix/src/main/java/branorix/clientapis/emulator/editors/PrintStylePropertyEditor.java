/*
 * Bean property editor for an integer print style. The value indexes printStyleTags and
 * printStyleNames, which share one order.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class PrintStylePropertyEditor extends PropertyEditorSupport {
	private int printStyle;

	private static final String[] printStyleTags = {"NORMAL",
														"REVERSE",
														"WHITE ON BLACK",
														"BLACK ON WHITE"
														};

	/**
	 * The names are the tags with spaces replaced by underscores, so that they form constant
	 * names.
	 */
	private static final String[] printStyleNames = {"NORMAL", "REVERSE", "WHITE_ON_BLACK", "BLACK_ON_WHITE"};

	public void setValue(Object value) {
		printStyle = ((Integer)value).intValue();
	}

	public Object getValue() {
		return new Integer(printStyle);
	}

	public String getAsText() {
		// Out-of-range values are shown as NORMAL.
		if(printStyle >= 0 && printStyle < printStyleTags.length) {
			return printStyleTags[printStyle];
		} else {
			return printStyleTags[0];
		}
	}

	public void setAsText(String text) {
		int i;

		for(i=0;i<printStyleTags.length;i++) {
			if(printStyleTags[i].equalsIgnoreCase(text)) {
				printStyle = i;
				break;
			}
		}

		// Unmatched text resets the style to 0. "white on black" matches case-insensitively, sets
		// 2 and yields "PRINTSTYLE_WHITE_ON_BLACK".
		if(i==printStyleTags.length) {
			printStyle = 0;
		}

		firePropertyChange();
	}

	public String[] getTags() {
		return printStyleTags;
	}

	public String getJavaInitializationString() {
		StringBuffer buf = new StringBuffer("branorix.clientapis.emulator.KixEmulator.PRINTSTYLE_");
		buf.append(printStyleNames[printStyle]);
		return buf.toString();
	}
}
