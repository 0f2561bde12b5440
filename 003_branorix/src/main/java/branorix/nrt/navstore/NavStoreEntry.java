package branorix.nrt.navstore;

/**
 * Provides an interface for user interaction recording.
 */
public abstract class NavStoreEntry {

	/**
	 * Prints the entry to standard output.
	 */
	public abstract void print();
	
	/**
	 * Returns a String representation of this entry.
	 * @return String
	 */
	public abstract String toString();

	/**
	 * Releases any resources still held by the entry.  Subclasses may override this.
	 */	
	public void release() { }

}
