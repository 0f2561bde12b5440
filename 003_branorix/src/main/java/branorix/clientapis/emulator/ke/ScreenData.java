/*
 * A read-only interface that exposes a length, a count, a char array, a short array and an index.
 */
package branorix.clientapis.emulator.ke;

public interface ScreenData {
    short getLength();
    short getCount();
    char[] getChars();
    short[] getShorts();
    short getIndex();
}
