/*
 * Records a wait for the host with a timeout, which can be replaced after creation through
 * setTimeout.
 */
package branorix.nrt.navstore;

public class NavStoreEntryWaitForHost extends NavStoreEntry {
	
	private int timeout;
	
	public NavStoreEntryWaitForHost(int timeout) {
		this.timeout = timeout;
	}
	
	public void print() {
		System.out.println("NavStoreEntryWaitForHost(" + timeout + ")");
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	
	public int getTimeout() {
		return timeout;
	}
	
	public String toString() {
		return "NavStoreEntryWaitForHost(" + timeout + ")";
	}
	
}
