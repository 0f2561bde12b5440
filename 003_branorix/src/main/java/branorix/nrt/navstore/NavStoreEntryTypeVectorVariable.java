package branorix.nrt.navstore;

import branorix.nrt.namespace.NameSpaceVariableStringVector;

public class NavStoreEntryTypeVectorVariable extends NavStoreEntry {

    private NameSpaceVariableStringVector vector;


    /**
     *  Constructor for the NavStoreEntryTypeVectorVariable object
     *
     *@param  vector  the vector variable held by this entry
     */

    public NavStoreEntryTypeVectorVariable(NameSpaceVariableStringVector vector) {
        this.vector = vector;
        // The entry takes a hold on the vector here, and release() gives it back. A null vector
        // throws NullPointerException at this call.
        vector.retain();
    }


    /**
     *  Prints this entry to standard output
     */

    public void print() {
        System.out.println("NavStoreEntryTypeVectorVariable(" + vector + ")");
    }


    public String toString() {
        return "NavStoreEntryTypeVectorVariable(" + vector + ")";
    }


    /**
     *  Gets the vector attribute of the NavStoreEntryTypeVectorVariable object
     *
     *@return    The vector value
     */

    public NameSpaceVariableStringVector getVector() {
        return vector;
    }



    /**
     *  Releases the vector variable held by this entry
     */

    public void release() {
vector.release();
// After this, getVector returns null and a second release() throws NullPointerException.
vector = null;        
    }



}
