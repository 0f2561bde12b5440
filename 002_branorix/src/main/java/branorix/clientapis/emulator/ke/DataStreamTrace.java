/*
 * Keeps the last 128 data buffers in a ring, each with its direction and the time it was recorded,
 * and prints them oldest first. record copies each buffer into the slot at nextIndex and then
 * advances nextIndex, wrapping to 0. dump begins at nextIndex so that the oldest surviving entry
 * comes first. record, clear and dump lock on the instance.
 */
package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;
import java.util.BitSet;

import branorix.util._Pt42;
import branorix.util._Pt49;

public class DataStreamTrace {
  public static final int HOST_TO_TERMINAL = 0;
  public static final int TERMINAL_TO_HOST = 1;
  private static final int BUFFER_SIZE = 128;

  /**
   * Slot i of buffers, timestamps and directions describes the same entry. A null buffer marks a
   * slot not filled since construction or the last clear.
   */
  private byte[][] buffers;
  private long[] timestamps;
  private BitSet directions;
  private int nextIndex;
  /**
   * Zero means markClosed has not been called, and clear does not reset it.
   */
  private long closedTime;

  public DataStreamTrace() {
    buffers = new byte[BUFFER_SIZE][];
    timestamps = new long[BUFFER_SIZE];
    directions = new BitSet(BUFFER_SIZE);
    nextIndex = 0;
    closedTime = 0;
  }

  public synchronized void clear() {
    // Slots fill from 0 upward, so a null slot 0 means there is nothing to clear.
    if (buffers[0] == null) {
      return;
    }

    nextIndex = 0;
    for (int i = 0; i < buffers.length; i++) {
      buffers[i] = null;
    }
  }

  /**
   * Copies the first numBytes bytes before taking the lock, so the caller may reuse its buffer.
   * Any direction other than TERMINAL_TO_HOST is stored as host to terminal.
   */
  public void record(byte[] buffer, int numBytes, int direction) {
    byte[] copy = new byte[numBytes];
    System.arraycopy(buffer, 0, copy, 0, numBytes);
    synchronized (this) {
      if (direction == TERMINAL_TO_HOST) {
        directions.set(nextIndex);
      } else {
        directions.clear(nextIndex);
      }
      timestamps[nextIndex] = System.currentTimeMillis();
      buffers[nextIndex] = copy;
      nextIndex++;
      // After 128 records, the oldest entry is overwritten.
      if (nextIndex >= buffers.length) {
        nextIndex = 0;
      }
    }
  }

  public void markClosed() {
    closedTime = System.currentTimeMillis();
  }

  private void writeEntry(PrintWriter out, _Pt49 print, int index) {
    if (buffers[index] == null) {
      return; // Empty
    }


    out.print("Number of bytes = " + buffers[index].length);
    out.print(" (0x" + Integer.toHexString(buffers[index].length) + ") - ");
  

    if (directions.get(index)) {
      out.print("TERMINAL TO HOST");
    } else {
      out.print("HOST TO TERMINAL");
      }

      out.println(" - " + timestamps[index]);

      print._685(buffers[index], 0, buffers[index].length);

      print.flush();
  }

  public synchronized void dump(PrintWriter out, _Pt42 format) {
    int i;

    // A filled slot at nextIndex means the ring is full. At index 0 this can also be exactly 128
    // records with nothing overwritten, hence the weaker message.
    if (buffers[nextIndex] != null) {
      if (nextIndex == 0) {
        out.println("DataStream Trace MAY have wrapped");
      } else {
        out.println("DataStream Trace has wrapped");
      }
    }

    _Pt2._10(out, "Start of DataStream Trace");
    _Pt49 print = new _Pt49(out, format);

    // Slots from nextIndex to the end hold the older entries and slots before nextIndex hold the
    // newer ones, so the two loops print in time order.
    for (i = nextIndex; i < BUFFER_SIZE; i++) {
      writeEntry(out, print, i);
    }

    for (i = 0; i < nextIndex; i++) {
      writeEntry(out, print, i);
    }

    if (closedTime != 0) {
      out.println("Connection closed at " + closedTime);
    }
    _Pt2._10(out, "End of DataStream Trace");
  }
}
