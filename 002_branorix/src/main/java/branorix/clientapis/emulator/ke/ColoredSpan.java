/*
 * Holds a fixed colored run of screen positions, given by a start and a length, with value
 * equality and a membership test.
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;

public class ColoredSpan {
  private short start;
  private short length;
  private Color color;

  public ColoredSpan(short start, short length, Color color) {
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

  public boolean equals(Object obj) {
    if (obj instanceof ColoredSpan) {
      ColoredSpan cs = (ColoredSpan) obj;
      // All three fields must match, and the receiver's color must be non-null because its equals
      // method is called.
      return start == cs.getStart()
              && length == cs.getLength()
              && color.equals(cs.getColor());
    }
    return false;
  }

  /**
   * The range is half-open: start 10 with length 5 contains 10 through 14. start + length is
   * computed as an int, so it cannot wrap as a short.
   */
  public boolean contains(short position) {
    return position >= start && position < start + length;
  }
}
