/*
 * Records a wait for the given text with a timeout; both values are exposed only through print and
 * toString.
 */
package branorix.nrt.navstore;

public class NavStoreEntryWaitForText extends NavStoreEntry {
	
	private String text;
	private int timeout;
	
	public NavStoreEntryWaitForText(String text, int timeout) {
		this.text = text;
		this.timeout = timeout;
	}
	
	public void print() {
		System.out.println("NavStoreEntryWaitForText(\"" + text + "\", " + timeout + ")");
	}

	public String toString() {
		return "NavStoreEntryWaitForText(\"" + text + "\", " + timeout + ")";
	}
	
}
