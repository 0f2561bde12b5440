/*
 * Bean property editor for an integer terminal model. The value indexes modelNames and
 * modelSuffixes, which share one order, while modelTags lists the same names in a different order
 * for the property sheet's choice list.
 */
package branorix.clientapis.emulator.editors;

import java.beans.PropertyEditorSupport;

public class ModelPropertyEditor extends PropertyEditorSupport {
	private int modelIndex;

	private static final String[] modelTags = {"3278-2",
														"3278-2-E",
														"3278-3",
														"3278-3-E",
														"3278-4",
														"3278-4-E",
														"3278-5",
														"3278-5-E"
														};

	private static final String[] modelNames = {"3278-2",
														"3278-2-E",
														"3278-4",
														"3278-4-E",
														"3278-5",
														"3278-5-E",
														"3278-3",
														"3278-3-E"};

	/**
	 * Entry i is appended to MODEL_3278_ and must stay aligned with modelNames[i].
	 */
	private static final String[] modelSuffixes = {"2",
														"2_E",
														"4",
														"4_E",
														"5",
														"5_E",
														"3",
														"3_E"};

	public void setValue(Object value) {
		modelIndex = ((Integer)value).intValue();
	}

	public Object getValue() {
		return new Integer(modelIndex);
	}

	public String getAsText() {
		if(modelIndex >= 0 && modelIndex < modelNames.length) {
			return modelNames[modelIndex];
		} else {
			// Out-of-range indices are shown as entry 1, "3278-2-E".
			return modelNames[1];
		}
	}

	public void setAsText(String text) {
		int i;

		// Text is matched against modelNames, not modelTags, so a chosen tag resolves to its
		// position in modelNames: "3278-3" gives index 6 and suffix "3". Text with no match
		// selects index 1.
		for(i=0;i<modelNames.length;i++) {
			if(modelNames[i].equalsIgnoreCase(text)) {
				modelIndex = i;
				break;
			}
		}

		if(i==modelNames.length) {
			modelIndex = 1;
		}

		firePropertyChange();
	}

	public String[] getTags() {
		return modelTags;
	}

	public String getJavaInitializationString() {
		StringBuffer buf = new StringBuffer("branorix.clientapis.emulator.KixEmulator.MODEL_3278_");
		buf.append(modelSuffixes[modelIndex]);
		return buf.toString();
	}
}
