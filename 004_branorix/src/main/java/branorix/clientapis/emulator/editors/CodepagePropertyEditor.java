/*
 * Bean property editor that keeps a codepage in three forms, held in parallel arrays and tied
 * together by one shared index: a resource path used as the property value, a display tag and a
 * constant name for generated source. setValue and setAsText only move that index, and each getter
 * reads its own array at the current index.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class CodepagePropertyEditor extends PropertyEditorSupport {
	private int codepageIndex;						// Index of the currently selected codepage

	/**
	 * Display tags for the property sheet. Entry i must stay aligned with codepageFiles[i] and
	 * codepageNames[i].
	 */
	private static final String[] codepageTags = {"DEFAULT",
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

	private static final String[] codepageFiles = {"default",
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

	private static final String[] codepageNames = {"DEFAULT",
														"IBM037", "IBM273", "IBM277", "IBM278",
														"IBM280", "IBM284", "IBM285", "IBM297",
														"IBM500", "IBM1047"};


	public void setValue(Object value) {
		for(int i=0;i<codepageFiles.length;i++) {
			// A value that matches no path leaves the index unchanged and fires no change event.
			if(codepageFiles[i].equals(value)) {
				codepageIndex = i;
				break;
			}
		}
	}

	public Object getValue() {
		return codepageFiles[codepageIndex];
	}

	public String getAsText() {
		return codepageTags[codepageIndex];
	}

	public void setAsText(String text) {
		int i;

		for(i=0;i<codepageTags.length;i++) {
			if(codepageTags[i].equalsIgnoreCase(text)) {
				codepageIndex = i;
				break;
			}
		}

		// The loop ends with i equal to the length only when no tag matched, so unknown text falls
		// back to DEFAULT at index 0.
		if(i==codepageTags.length) {
			codepageIndex = 0;
		}

		firePropertyChange();
	}

	public String[] getTags() {
		return codepageTags;
	}

	public String getJavaInitializationString() {
		StringBuffer buf = new StringBuffer("branorix.clientapis.emulator.KixEmulator.CODEPAGE_");
		// For example, index 2 yields "branorix.clientapis.emulator.KixEmulator.CODEPAGE_IBM273".
		buf.append(codepageNames[codepageIndex]);
		return buf.toString();
	}
}
