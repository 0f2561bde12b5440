/*
 * Records one screen update from the host, with the time it took and whether it was a reset.
 */
package branorix.nrt.navstore;

public class NavStoreEntryDatastreamReceived extends NavStoreEntry {

	/**
	 * The generator merges a run of these entries into one wait sized by the largest elapsed
	 * value, and a reset entry sets that wait back to zero.
	 */
	private boolean reset;
	private long elapsed;
	
	public NavStoreEntryDatastreamReceived(boolean reset, long elapsed) {
		this.elapsed = elapsed;
		this.reset = reset;
	}

	public void print() {
		System.out.println("NavStoreEntryDatastreamReceived()");
	}
	
	public String toString() {
		return "NavStoreEntryDatastreamReceived(" + reset + "," + elapsed + ")";
	}

	public boolean isReset() {
		return reset;
	}

	public long getElapsed() {
		return elapsed;
	}

}
