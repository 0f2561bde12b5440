/*
 * Records a check that some text appears on screen; the generator turns it into an assertText call
 * that passes only the text and the row, so the column goes unused there.
 */
package branorix.nrt.navstore;

public class NavStoreEntryAssert extends NavStoreEntry {
	
	private int row, column;
	private String text;
	
	public NavStoreEntryAssert(String text, int row, int column) {
		this.text = text;
		this.row = row;
		this.column = column;
	}

	public String getText() {
		return text;
	}
	
	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
	
	public void print() {
		System.out.println("NavStoreEntryAssert(\"" + text + "\", " + row + ", " + column + ")");
	}

	public String toString() {
		return "NavStoreEntryAssert(\"" + text + "\", " + row + ", " + column + ")";	
	}
	
}
