/*
 * Keeps the last 128 byte buffers sent or received, each with a timestamp and a direction bit, and
 * prints them as a hex dump. record copies the caller's bytes outside the lock, then stores them
 * at slot next and advances it, wrapping to 0 after slot 127, so new entries overwrite the oldest.
 * dump reads from next to the end and then from 0 up to next, which gives oldest-first order once
 * the ring has wrapped, and it skips empty slots. markClosed stores a time that dump prints after
 * the entries.
 */
package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;
import java.util.BitSet;

import branorix.util.HexDumpWriter;
import branorix.util.Codepage;

public class DataStreamTrace {

   public static final int HOST_TO_TERMINAL = 0;
   public static final int TERMINAL_TO_HOST = HOST_TO_TERMINAL + 1;

   private static final int MAX_ENTRIES = 128;
   private byte buffers[][];
   private long times[];
   private BitSet directions;
   private int next;
   private long closedAt;

   public DataStreamTrace() {
      buffers = new byte[MAX_ENTRIES][];
      times = new long[MAX_ENTRIES];
      directions = new BitSet(MAX_ENTRIES);
      next = 0;
      closedAt = 0;
   }

   /**
    * record always fills slot 0 first, so a null slot 0 means nothing has been recorded and there
    * is nothing to reset; times and directions are left as they are because record overwrites both
    * before a slot is reused.
    */
   public synchronized void clear() {
      if (buffers[0] != null) {
         next = 0;
         for (int i=0; i<buffers.length; i++) {
            buffers[i] = null;
         }
      }
   }

   /**
    * Any orig other than TERMINAL_TO_HOST is stored as host to terminal; size must not exceed
    * buffer's length or the copy throws.
    */
   public void record(byte buffer[], int size, int orig) {
      byte entry[] = new byte[size];
      System.arraycopy(buffer, 0, entry, 0, size);
      synchronized(this) {
         if (orig == TERMINAL_TO_HOST) {
            directions.set(next);
         }
         else {
            directions.clear(next);
         }
         times[next] = System.currentTimeMillis();
         buffers[next] = entry;
         ++next;
         if (next >= buffers.length) {
            next = 0;
         }
      }
   }

   public void markClosed() {
      closedAt = System.currentTimeMillis();
   }

   private void dumpEntry(PrintWriter out, HexDumpWriter encoder, int id) {
      if (buffers[id] != null) {
         out.print("Number of bytes = " + buffers[id].length);
         out.print(" (0x" + Integer.toHexString(buffers[id].length) + ") - ");
         if (directions.get(id)) {
            out.print("TERMINAL TO HOST");
         }
         else {
            out.print("HOST TO TERMINAL");
         }
         out.println(" - " + times[id]);
         encoder.dump(buffers[id], 0, buffers[id].length);
         encoder.flush();
      }
   }

   public synchronized void dump(PrintWriter out, Codepage format) {
      // A filled slot at next means that slot is about to be overwritten, so all 128 slots hold
      // data; with next at 0 this also happens after exactly 128 records with nothing lost, hence
      // the weaker wording.
      if (buffers[next] != null) {
         if (next == 0) {
            out.println("DataStream Trace MAY have wrapped");
         }
         else {
            out.println("DataStream Trace has wrapped");
         }
      }
      DumpUtil.printTitle(out, "Start of DataStream Trace");
      HexDumpWriter encoder = new HexDumpWriter(out, format);

      for (int i=next; i<buffers.length; i++) {
         dumpEntry(out, encoder, i);
      }
      for (int i=0; i<next; i++) {
         dumpEntry(out, encoder, i);
      }
      if (closedAt != 0) {
         out.println("Connection closed at " + closedAt);
      }
      DumpUtil.printTitle(out, "End of DataStream Trace");
   }
}
