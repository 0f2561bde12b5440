/*
 * Interface exposing a cursor, size, limit, and character and short arrays.
 */
package branorix.clientapis.emulator.ke;

public interface TerminalBuffer {

  short getCursor();

  short getSize();

  char[] getChars();

  short[] getShorts();

  short getLimit();
}
