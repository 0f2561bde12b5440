/*
 * Holds an unchanging colored span of short positions, given by a start and a length, and compares
 * bands by value.
 */
package branorix.clientapis.emulator.ke;

import java.awt.Color;

public class ColorBand {

  private short start;
  private short length;
  private Color color;


  public ColorBand(short start, short length, Color color) {
    this.start = start;
    this.length = length;
    this.color = color;
  }


  public short getStart() {
    return this.start;
  }


  public short getLength() {
    return this.length;
  }


  public Color getColor() {
    return this.color;
  }

  public boolean equals(Object o) {
    if (o instanceof ColorBand) {
      ColorBand cb = (ColorBand) o;
      if (this.start == cb.getStart() &&
          this.length == cb.getLength() &&
          this.color.equals(cb.getColor())) {
        return true;
      }
    }
    return false;
  }


  /**
   * The range is half-open: with start 10 and length 5, values 10 to 14 match and 15 does not. The
   * sum is computed as an int, so it cannot wrap around as a short would.
   */
  public boolean contains(short v) {
    if (v < start || v >= (start + length)) return false;
    return true;
  }

}
