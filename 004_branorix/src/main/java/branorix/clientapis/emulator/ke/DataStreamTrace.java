/*
 * Keeps the last 128 Telnet data blocks in a ring buffer, each with its time and direction, and
 * prints them oldest first as hexdumps. record copies the bytes and overwrites the oldest slot
 * once the ring is full. dump walks the ring starting from the write index, and markClosed adds a
 * closing time to the dump.
 */
package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;
import java.util.BitSet;

import branorix.util._Wg14;
import branorix.util._Wg37;

public class DataStreamTrace {
    public static final int DIRECTION_INBOUND = 0;
    public static final int DIRECTION_OUTBOUND = 1;
    private static final int CAPACITY = 128;
    private byte[][] records;
    private long[] timestamps;
    private BitSet directions;
    /**
     * Slot the next record is written to; once the ring has filled, this is also the oldest slot.
     */
    private int next;
    private long closedAt;
    public DataStreamTrace() {
        records = new byte[CAPACITY][];
        timestamps = new long[CAPACITY];
        directions = new BitSet(CAPACITY);
        next = 0;
        closedAt = 0; // disconnect time not yet known
    }
    /**
     * The first record after construction or a clear always goes to slot 0, so a null slot 0 means
     * there is nothing to reset. Old timestamps and direction bits stay in place, but dumpRecord
     * skips empty slots.
     */
    public synchronized void clear() {
        if (records[0] != null) {
            next = 0;
            for (int i=0; i<records.length; i++)
                records[i] = null;
        }
    }
    public void record(byte[] data, int length, int termToHost) {
        // The copy is made before taking the lock, so the caller may reuse its buffer and the lock
        // is held only while the slot is updated.
        byte[] record = new byte[length];
        System.arraycopy(data, 0, record, 0, length);
        synchronized(this) {
            if (termToHost == DIRECTION_OUTBOUND)
                directions.set(next);
            else directions.clear(next);
            timestamps[next] = System.currentTimeMillis();
            records[next] = record;
            ++next;
            if (next >= records.length) next = 0;
        }
    }
    public void markClosed() {
        closedAt = System.currentTimeMillis();
    }
    private void dumpRecord(PrintWriter out, _Wg14 hexdump, int i) {
        if (records[i] != null) {
            out.print(new StringBuffer("Number of bytes = ").append(records[i].length).toString());
            out.print(new StringBuffer(" (0x").append(Integer.toHexString(records[i].length)).append(") - ").toString());
            if (directions.get(i)) out.print("TERMINAL TO HOST");
            else out.print("HOST TO TERMINAL");
            out.println(new StringBuffer(" - ").append(timestamps[i]).toString());
            hexdump._80(records[i], 0, records[i].length);
            hexdump.flush();
        }
    }
    public synchronized void dump(PrintWriter out, _Wg37 c) {
        // A filled slot at next means the ring has gone round at least once. With next at 0,
        // exactly 128 records look the same, hence MAY.
        if (records[next] != null) { // wrapped
            if (next == 0) out.println("DataStream Trace MAY have wrapped");
            else out.println("DataStream Trace has wrapped");
        }
        DumpFormat.printRule(out,"Start of DataStream Trace");
        _Wg14 hexdump = new _Wg14(out, c);
        // Slots next to 127 hold the older records and slots 0 to next-1 the newer ones.
        for (int i=next; i < records.length; i++) dumpRecord(out, hexdump, i);
        for (int i=0; i < next; i++) dumpRecord(out, hexdump, i);
        if (closedAt != 0) {
            out.println(new StringBuffer("Connection closed at ").append(closedAt).toString());
        }
        DumpFormat.printRule(out, "End of DataStream Trace");
    }
}
