package branorix.webclient.wcrouter;

import java.util.Vector;

/**
 * Helper class which implements a vector containing some extra
 * information useful for maintaining information about the associated
 * connection.
 */
class CountingVector extends Vector {

    /**
     * The total reported is baseCount + addedCount. Example: base 1000 followed by addCount(200)
     * twice gives 1400.
     */
    private long baseCount; // Initial count for the connection at the time the connection started.
    private long addedCount = 0; // Number of bytes transferred since monitoring started.

    /**
     * Initializes.
     */
    public CountingVector() {
        baseCount = 0;
    }

    /**
     * Returns the current total bytes for the connection.
     */
    public synchronized long getTotalCount() {
        return addedCount + baseCount;
    }

    /**
     * Returns the base count for the connection.
     */
    public long getBaseCount() {
        return baseCount;
    }

    /**
     * Sets the base count for the connection.
     */
    public void setBaseCount(long count) {
        // Replaces only the base. Bytes already added through addCount stay in the total.
        baseCount = count;
    }

    /**
     * Adds the specified count to the total count.
     */
    public synchronized void addCount(int count) {
        addedCount += count;
    }
}
