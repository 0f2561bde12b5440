package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;
import java.util.BitSet;

import branorix.util._Na112;
import branorix.util._Na155;

/** Stores a circular list of incoming and outbound data buffers.  When asked, prints them out
 * in hex form to a PrintWriter. **/
public class DataStreamTrace {

    /** The data was received from the host. **/
    public static final int HOST_TO_TERMINAL = 0;

    /** The data was sent to the host. **/
    public static final int TERMINAL_TO_HOST = 1;

    /** THe maximum number of log entries. **/
    private static final int SIZE = 128;

    /** The data buffers. **/
    private byte[][] entries;

    /** The timestamps for the entries. **/
    private long[] timestamps;

    /** Used to keep track of the direction of data append. **/
    private BitSet directions;

    /** The next element of entries to replace. **/
    private int nextIndex;

    /** The timestamp when the connection was closed. **/
    private long closedAt;

    /** Create an empty trace. **/
    public DataStreamTrace() {
        entries = new byte[SIZE][];
        timestamps = new long[SIZE];
        directions = new BitSet(SIZE);
        nextIndex = 0;
        closedAt = 0;
    }

    /** Clear out the trace. **/
    public synchronized void clear() {
        // Entries fill from index 0, so a null first slot means nothing was added since
        // construction or the last clear. Timestamps and directions are left as they are, because
        // add overwrites them slot by slot.
        if (entries[0] != null) {
            nextIndex = 0;
            for (int i = 0; i < entries.length; i++) {
                entries[i] = null;
            }
        }
    }

    /** Append some a message to the trace. **/
    public void add(byte[] data, int length, int direction) {
        // The copy is taken before the lock, so the caller can refill its buffer as soon as this
        // returns. The lock covers only the bookkeeping.
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        synchronized(this) {
            if (direction == TERMINAL_TO_HOST) {
                // A set bit marks terminal-to-host. Any direction other than TERMINAL_TO_HOST is
                // recorded as host-to-terminal.
                directions.set(nextIndex);
            } else {
                directions.clear(nextIndex);
            }
            timestamps[nextIndex] = System.currentTimeMillis();
            entries[nextIndex] = copy;
            nextIndex++;
            // With SIZE 128, the 129th add overwrites slot 0, which holds the oldest entry.
            if (nextIndex >= entries.length) {
                nextIndex = 0;
            }
        }

    }

    /** Mark this trace as closed, including the timestamp. **/
    public void markClosed() {
        closedAt = System.currentTimeMillis();
    }

    /** Helper to hexdump one element of the trace. **/
    private void dumpEntry(PrintWriter out, _Na112 hexDump, int idx) {
        if (entries[idx] != null) {
            out.print("Number of bytes = " + entries[idx].length);
            out.print(" (0x" + Integer.toHexString(entries[idx].length) + ") - ");
            if (directions.get(idx)) {
                out.print("TERMINAL TO HOST");
            } else {
                out.print("HOST TO TERMINAL");
            }
            out.println(" - " + timestamps[idx]);
            hexDump._672(entries[idx], 0, entries[idx].length);
            hexDump.flush();
        }
    }

    /** Dump out this trace to a writer, including a hexdump of the network data. **/
    public synchronized void dump(PrintWriter out, _Na155 hex) {
        // A filled slot at nextIndex means every slot has been used. When nextIndex is 0, the
        // trace may hold exactly 128 entries with nothing overwritten, hence only MAY.
        if (entries[nextIndex] != null) {
            if (nextIndex == 0) {
                out.println("DataStream Trace MAY have wrapped");
            } else {
                out.println("DataStream Trace has wrapped");
            }
        }
        _Na117._719(out,
                "Start of DataStream Trace");
        _Na112 hexDump = new _Na112(out, hex);
        // Oldest first: the slots from nextIndex to the end, then those before it. Empty slots
        // print nothing.
        for (int i = nextIndex; i < entries.length; i++) {
            dumpEntry(out, hexDump, i);
        }
        for (int i = 0; i < nextIndex; i++) {
            dumpEntry(out, hexDump, i);
        }
        // Zero means markClosed was never called.
        if (closedAt != 0) {
            out.println("Connection closed at " + closedAt);
        }
        _Na117._719(out,
                "End of DataStream Trace");
    }
}
