/*
 * Callback interface receiving start, stop and short-array data slices, each tagged with a level
 * number.
 */
package branorix.clientapis.emulator.ke;

public interface BufferHandler {

	public void handleData(int level, short[] buffer, int offset, int length);
	public void handleStop(int level);
	public void handleStart(int level);

	// modes
	public static final int MODE_0 =     0;
	public static final int MODE_1 =     1;
}
