/*
 * Records that the screen text at an offset and length is added to a string vector variable; the
 * generator writes this as an addElement call.
 */
package branorix.nrt.navstore;

import branorix.nrt.namespace.NameSpaceVariableStringVector;

public class NavStoreEntrySetVectorVariable extends NavStoreEntry {

	private NameSpaceVariableStringVector vector;
	private int offset;
	private int length;

	public NavStoreEntrySetVectorVariable(
			NameSpaceVariableStringVector vector, 
			int offset, 
			int length) {
		this.vector = vector;
		// The entry holds this retain until a rollback removes it and calls release, which clears
		// the field, so the name must be read before then.
		this.vector.retain();
		this.offset = offset;
		this.length = length;
	}

	public String getVectorName() {
		return vector.getName();
	}
	
	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
	
	public void print() {
		System.out.println("NavStoreEntrySetVectorVariable(" + vector + ")");
	}

	public String toString() {
		return "NavStoreEntrySetVectorVariable(" + vector + ")";
	}

	public void release() {
		vector.release();
		vector = null;
	}

}
