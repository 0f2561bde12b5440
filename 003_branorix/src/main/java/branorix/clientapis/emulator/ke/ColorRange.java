/*
 * Holds a colored span of positions, with a start and a length.
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;

public class ColorRange {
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

  /**
   * Equality needs start, length and color to be equal; a null color in this object throws
   * NullPointerException.
   */
  public boolean equals(Object o) {
    if (o instanceof ColorRange) {
      ColorRange range = (ColorRange)o;
      if (start == range.getStart() &&
          length == range.getLength() &&
          color.equals(range.getColor())) {
        return true;
      }
    }

    return false;
  }

  public boolean contains(short index) {
    // The span is half-open; start 10 with length 5 contains 10 through 14. start + length is
    // computed as an int, so the sum does not wrap as a short.
    if (index >= start && index < start + length) {
      return true;
    }

    return false;
  }
}
