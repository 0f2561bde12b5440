package branorix.nrt.navstore;

import branorix.nrt.namespace.NameSpaceVariableStringVector;

public class NavStoreEntryTypeVectorVariable extends _Na221 {

    private NameSpaceVariableStringVector vector;


    /**
     *  Constructor for the NavStoreEntryTypeVectorVariable object
     *
     *@param  vector  the vector variable held by this entry
     */

    public NavStoreEntryTypeVectorVariable(NameSpaceVariableStringVector vector) {
        this.vector = vector;
        vector._187();
    }


    /**
     *  Prints this entry to standard output
     */

    public void _1273() {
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

    public void _1272() {
vector._179();
vector = null;        
    }



}
