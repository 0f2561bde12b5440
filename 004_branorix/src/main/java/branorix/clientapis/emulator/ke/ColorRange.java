/*
 * Pairs a half-open span of positions with a colour; equals compares start, length and colour.
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;

public class ColorRange {

	// attributes
	private short start;
	private short length;
	private Color color;
	
	public ColorRange(short start, short length, Color color) {
		this.start = start;
		this.length = length;
		this.color = color;
	}
	public short getStart() {
		return start;
	}
	public short getLength() {
		return length;
	}
	public Color getColor() {
		return color;
	}
	public boolean equals(Object otherObject) {
		if (otherObject instanceof ColorRange) {
			ColorRange otherRange = (ColorRange)otherObject;
			if (start == otherRange.getStart() && length == otherRange.getLength() && color.equals(otherRange.getColor()))
				return true;
		}
		return false;
	}
	/**
	 * Covers start through start + length - 1; e.g. start 5, length 3 contains 5, 6 and 7, and
	 * length 0 contains nothing. The sum is computed in int, so it cannot wrap at the short limit.
	 */
	public boolean contains(short position) {
		if (position >= start && position < start + length)
			return true;
		return false;
	}
}
