/*
 * Records a cursor key together with the resulting cursor offset; the generator uses only the
 * offset when absolute cursor movement is enabled.
 */
package branorix.nrt.navstore;

public class NavStoreEntryPressedMovement extends NavStoreEntry {

	private int movement;
	private int offset;
	
	/**
	 * Arrow keys only change a pending row and column delta, while HOME, TAB and BACKTAB each emit
	 * their own call at once.
	 */
	public static final int UP = 1;
	public static final int DOWN = 2;
	public static final int LEFT = 3;
	public static final int RIGHT = 4;
	public static final int HOME = 5;
	public static final int TAB = 6;
	public static final int BACKTAB = 7;

	public NavStoreEntryPressedMovement(int movement, int offset) {
		this.movement = movement;
		this.offset = offset;
	}

	public void print() {
		System.out.println("NavStoreEntryPressedMovement(" + movement + ", " + offset + ")");
	}
	
	public String toString() {
		return "NavStoreEntryPressedMovement(" + movement + ", " + offset + ")";
	}
	
	public int getMovement() {
		return movement;
	}
	
	public int getOffset() {
		return offset;
	}

}
