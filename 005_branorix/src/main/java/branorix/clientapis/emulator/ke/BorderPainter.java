package branorix.clientapis.emulator.ke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * <P> Paints edge indicators on a border. An indicator has a style and a
 * color, and may be conditional, in which case it only appears while the
 * owner's condition applies.</P>
 *
 * <P>In addition to the constructor defined below, which sets default values
 * for most parameters, the properties may be changed with the following
 * accessor methods:</P>
 *
 * <code>setColor, getColor<br>
 * setStyle, getStyle<br>
 * setConditional, isConditional</code>
 *
*/
public class BorderPainter {

  private Color color;
  private int style = 0;
  private KeFlasher owner;

  private boolean conditional;

  /**
   * A style value whose colors alternate with the parity of the cell.
   */
  public static final int STYLE_BLOCK = 0;

  /**
   * A style value that always uses the first of the given colors.
   */
  public static final int STYLE_INVERSE = 1;

  /**
   * A style value indicating that only a bottom border should be visible.
   */
  public static final int STYLE_UNDERLINE = 2;

  /**
   * A style value indicating that a double vertical line should be visible
   * on the left edge.
   */
  public static final int STYLE_SIDELINE = 3;

  /**
   * A style value indicating that a solid border should be visible on
   * all sides.
   */
  public static final int STYLE_RECTANGLE = 4;

  /**
   * A style value indicating that all borders should be invisible.
   */
  public static final int STYLE_NONE = 5;


  /**
   * Creates a Border Painter.
   */
  public BorderPainter(KeFlasher owner) {
    this.color = Color.blue;
    this.owner = owner;
    this.conditional = false;
  }


  /**
   * Sets the border to the following style. The style can be one of the
   * following :
   *
   * <PRE>
   *   <code>STYLE_BLOCK</code>   Normal.
   *   <code>STYLE_INVERSE</code>   Trace.
   *   <code>STYLE_UNDERLINE</code>   Display bottom border with an
   *                        underline.
   *   <code>STYLE_SIDELINE</code>   Display a double vertical line on the
   *                        left edge.
   *   <code>STYLE_RECTANGLE</code>   Display a rectangle with a solid line.
   *   <code>STYLE_NONE</code>   Do not display any border.
   * </PRE>
   *
   * @param style   The new border-style.
   */
  public void setStyle(int style) {
    this.style = style;
  }


  public int getStyle() {
    return this.style;
  }


  /**
   * Sets the color of the edge-indicators that appear.
   *
   * @param color   The new border color.
   */
  public void setColor(Color color) {
    this.color = color;
  }


  public Color getColor() {
    return this.color;
  }


  public boolean isConditional() {
    return this.conditional;
  }


  public void setConditional (boolean conditional) {
    this.conditional = conditional;
  }


  /**
   * Returns the first color for a cell. While conditional and the owner is off, this is always
   * color2, as it is for any style but block and inverse. Block uses the painter's own color on
   * cells where parity is false.
   */
  public Color colorFor (Color color1, Color color2, boolean parity) {
    if (this.conditional && ! owner.isOn()) return color2;
    if (style == STYLE_INVERSE) {
      return color1;
    } else if (style == STYLE_BLOCK) {
      return parity ? color2 : this.color;
    }
    return color2;
  }


  /**
   * Mirror of colorFor: the fallback is color1 and inverse gives color2. Block uses the painter's
   * color on cells where parity is true, so the two methods split a block cell between the
   * painter's color and the given colors.
   */
  public Color altColorFor (Color color1, Color color2, boolean parity) {
    if (this.conditional && ! owner.isOn()) return color1;
    if (style == STYLE_INVERSE) {
      return color2;
    } else if (style == STYLE_BLOCK) {
      return parity ? this.color : color1;
    }
    return color1;
  }


  protected void paint(Graphics g, Rectangle r) {
    paint(g, r, false);
  }


  protected void paint(Graphics g, Rectangle r, boolean isDoubled) {

    // A conditional indicator wakes its owner on every paint, before the owner's state is read;
    // while the owner is off, nothing is drawn.
    if (this.conditional) {
      owner.wake();
      if (! owner.isOn()) return;
    }

    g.setColor(color);
    switch (style) {
      // Block and inverse draw no lines; their effect comes only through colorFor and altColorFor.
      case STYLE_BLOCK:
        break;
      case STYLE_INVERSE:
        break;
      case STYLE_UNDERLINE:
        // draw bottom line
        g.drawLine(r.x, r.y + r.height-1, r.x + r.width-1, r.y + r.height-1);
        break;
      case STYLE_SIDELINE:
        // draw a double vertical line on the left edge
        g.drawLine(r.x, r.y, r.x, r.y + r.height-1);
        g.drawLine(r.x + 1, r.y, r.x + 1, r.y + r.height-1);
        break;
      case STYLE_RECTANGLE:
        // draw rectangle
        int width = r.width - 1;
        if (isDoubled) width += r.width;
        g.drawRect(r.x, r.y, width, r.height-1);
        break;
      case STYLE_NONE:
        // draw nothing
        break;
    }

  }
}
