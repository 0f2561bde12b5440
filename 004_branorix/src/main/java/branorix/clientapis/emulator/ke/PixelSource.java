/*
 * Accessor interface for width, height, depth, a char array of names and short offsets.
 */
package branorix.clientapis.emulator.ke;

public interface PixelSource {
	public short width();
	public short height();
	public char [] names();
	public short [] offsets();
	public short depth();
}
