/*
 * Marks the end of the session; the list drops it while empty, otherwise the generator emits a
 * wait-until-disconnected call.
 */
package branorix.nrt.navstore;

public class NavStoreEntryDisconnected extends NavStoreEntry {

	public NavStoreEntryDisconnected() {
	}

	public void print() {
		System.out.println("NavStoreEntryDisconnected()");
	}

	public String toString() {
		return "NavStoreEntryDisconnected()";
	}

}
