/*
 * Records a Delete or Backspace key press.
 */
package branorix.nrt.navstore;

public class NavStoreEntryPressedDeletion extends NavStoreEntry {

	/**
	 * These kind codes are read by the generator; a Backspace that follows buffered typing removes
	 * the last buffered character instead of emitting a call.
	 */
	public static final int DELETE = 1;
	public static final int BACKSPACE = 2;
	
	private int kind;
	
	public NavStoreEntryPressedDeletion(int kind) {
		this.kind = kind;
	}

	public void print() {
		System.out.println("NavStoreEntryPressedDeletion(" + kind + ")");
	}

	public String toString() {
		return "NavStoreEntryPressedDeletion(" + kind + ")";
	}


	public int getKind() {
		return kind;
	}

}
