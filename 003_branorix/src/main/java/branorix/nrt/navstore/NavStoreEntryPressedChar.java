/*
 * Records one typed character; the generator buffers a run of them and emits a single typeString
 * call, or a typeChar call when only one character was typed.
 */
package branorix.nrt.navstore;

public class NavStoreEntryPressedChar extends NavStoreEntry {

	private char character;
	
	public NavStoreEntryPressedChar(char character) {
		this.character = character;
	}
	
	public void print() {
		System.out.println("NavStoreEntryPressedChar('" + character + "')");
	}
	
	public String toString() {
		return "NavStoreEntryPressedChar('" + character + "')";
	}
	
	public char getCharacter() {
		return character;
	}
	
}
