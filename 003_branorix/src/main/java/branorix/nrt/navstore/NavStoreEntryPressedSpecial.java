/*
 * Records one of the editing keys listed below; the generator maps each of these codes to a
 * matching emulator call, and a code outside this set produces no code.
 */
package branorix.nrt.navstore;

public class NavStoreEntryPressedSpecial extends NavStoreEntry {

	public static final int TOGGLE_INSERT = 1;
	public static final int ERASE_EOF = 2;
	public static final int FIELD_MARK = 3;
	public static final int DUP = 4;
	public static final int RESET = 5;

	private int key;
	
	public NavStoreEntryPressedSpecial(int key) {
		this.key = key;
	}
	
	public void print() {
		System.out.println("NavStoreEntryPressedSpecial(" + key + ")");
	}
	
	public String toString() {
		return "NavStoreEntryPressedSpecial(" + key + ")";
	}
	
	public int getKey() {
		return key;
	}
	
}
