package branorix.clientapis.emulator.ke;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import branorix.util._Wg0;
import branorix.util._Wg7;

public class _Wg26 implements _Wg36
{
public Image           _350;
private Component      component;
private boolean        statusVisible= false;
private boolean        crosshatch;

protected _Wg30        _354;

//
// Screen data
//
private Color          fieldColor           = Color.green;
private Color          brightFieldColor     = Color.cyan;
private Color          highlightColor       = Color.red;
private Color          intenseColor         = Color.white;
private Color          backgroundColor      = Color.black;

private Color          defaultLightGray     = Color.lightGray;
private Color          gridColor            = Color.gray;
private Color          textColor            = Color.black;

private Font           font;
private boolean        perCharDraw      = true;
private int            charWidth,
                       charHeight,
                       leading,		// Font metrics
                       descent,
                       ascent,
                       width,		// Total width
                       height,		// Total height
                       previousSize;

private boolean        clearPending = false;
private _Wg7           positionBox;	   // Grids
private _Wg7           statusTextBox;
private _Wg7           inputLineBox;
private _Wg7           modeBox;
private _Wg7           numericBox;
private _Wg7           insertBox;
private _Wg7           messageBox;
private _Wg24          listener;
private _Wg32          insertStyle,
                       overtypeStyle,
                       inactiveStyle,
                       currentStyle;

private _Wg16          inhibitor;

private String         statusText;
private Vector         colorOverlays;

private UpdateQueue    updateQueue      = new UpdateQueue();

private static final String
  INSERT_LABEL   = "Insert",
  NUMERIC_LABEL  = "Numeric",
  OVERTYPE_LABEL = "OverType",
  SYSTEM_MSG     = "< X SYSTEM >",
  DSERR_MSG      = "< X DSERR >",
  DISC_MSG       = "< X DISC >",
  MODE_3270      = "3270",
  EMPTY          = "",
  SUSP           = "SUSP";

private static final char[] SPACE = { ' ' };

private Color []       palette = {
							   Color.black,
							   new Color(0,128,255),
							   Color.red,
							   Color.pink,
							   Color.green,
							   Color.cyan,
							   Color.yellow,
							   Color.white,
							   Color.black,
							   new Color(0,64,255),
							   Color.orange,
							   Color.magenta,
							   Color.green.brighter(),
							   Color.cyan.brighter(),
							   Color.gray,
							   Color.white
						     };

public _Wg26(_Wg30 session, Component component, Font font,
	boolean indicators)
{
  super();

  this.component   = component;
  _354             = session;
  colorOverlays    = new Vector();

  inhibitor        = new _Wg16(this);

  overtypeStyle    = new _Wg32(inhibitor);
  insertStyle      = new _Wg32(inhibitor);
  inactiveStyle    = new _Wg32(inhibitor);
  currentStyle     = overtypeStyle;

  insertStyle._431(3);
  overtypeStyle._431(0);
  inactiveStyle._431(4);

  statusVisible   = indicators;
  _350            = null;

  positionBox      = new _Wg7(3);	/* Status areas */
  statusTextBox    = new _Wg7(3);
  inputLineBox     = new _Wg7(3);
  modeBox          = new _Wg7(3);
  numericBox       = new _Wg7(3);
  insertBox        = new _Wg7(3);
  messageBox       = new _Wg7(3);

  positionBox._65(gridColor);
  statusTextBox._65(gridColor);
  inputLineBox._65(gridColor);
  modeBox._65(gridColor);
  numericBox._65(gridColor);
  insertBox._65(gridColor);
  messageBox._65(gridColor);

  statusText   = DISC_MSG;  /* Initial status message */

  this.font = font;

  _182(false);
  _193();       /* Metrics, dimensions, etc. */

  session._259(this);
}

private Image newImage(int w, int h)
{
    return(component.createImage(w, h));
}

public synchronized void _187()
{
  _350 = newImage(width, height);

  if (_350 != null)
    {
      if (_354._416() > _354._308())
	clearPending = true;
      _180(true);
    }
}

public void _223(Font font)
{
  if (!this.font.equals(font))
    {
      this.font = font;
      _193();  // Table size could have changed
    }
}

public void _228(final boolean visible)
{
  statusVisible = visible;
  _193(); // Also resizes the buffer
}

public boolean _197()
{
  return(statusVisible);
}

public void _184(_Wg24 listener)
{
  this.listener = listener;
}

public void _213(Color c)
{
  fieldColor = c;
  _180(true);
}

public void _212(Color c)
{
  brightFieldColor = c;
  _180(true);
}

public void _168(Color c)
{
  highlightColor = c;
  _180(true);
}

public void _215(Color c)
{
  intenseColor = c;
  _180(true);
}

public void _178(Color c)
{
  backgroundColor = c;

  if (_354._416() > _354._308())
    clearPending = true;
  _180(true);  // Full screen
}

public void _191(Color c)
{
  overtypeStyle._428(c);
  insertStyle._428(c);
  inactiveStyle._428(c);
  _180(true);
}

public void _231(Color c)
{
  gridColor = c;
  positionBox._65(gridColor);
  statusTextBox._65(gridColor);
  inputLineBox._65(gridColor);
  modeBox._65(gridColor);
  numericBox._65(gridColor);
  insertBox._65(gridColor);
  messageBox._65(gridColor);
  _180(true);  // Full redraw
}

public void _235(Color c)
{
  textColor = c;
  _180(true);
}

public Color _181()
{
  return(gridColor);
}

public Color _183()
{
  return(textColor);
}

private void drawNumericIndicator()
{
  _Wg17 field;
  Graphics g;

  if (!statusVisible) return;

  g = _350.getGraphics();

  numericBox._69(g);

  field = _354._412()._139(_354._345());

  if (field._124() && !field._129())
    {
      g.setFont(font);
      g.setColor(textColor);

      _Wg0._12(NUMERIC_LABEL, g,
				       numericBox._66());
    }

  g.dispose();
}

private void  drawModeStatus()
{
  Graphics g;
  String modeString;

  if (!statusVisible) return;

  g = _350.getGraphics();

  modeBox._69(g);

  if (_354._328())
    {
      switch (_354._411())
	{
	case 0:
	  modeString = MODE_3270;
	  break;

	case 1:
	  modeString = EMPTY;
	  break;

	case 2:
	  modeString = SUSP;
	  break;

	default:
	  modeString = "ERR";
	}

      g.setFont(font);
      g.setColor(textColor);

      _Wg0._12(modeString, g,
				       modeBox._66());
    }

  g.dispose();
}

private void drawInsertIndicator()
{
  Graphics g;

  if (!statusVisible) return;

  g = _350.getGraphics();

  insertBox._69(g);

  if (_354._328() && ((_354._411() == 0) ||
			 (_354._411() == 2)))
    {
      g.setFont(font);
      g.setColor(textColor);

      _Wg0._12(_354._353()
			       ? INSERT_LABEL
			       : OVERTYPE_LABEL,
			       g,
			       insertBox._66());
    }

  g.dispose();
}

private void drawMessage()
{
  Graphics g;
  String message;

  if (!statusVisible) return;

  g = _350.getGraphics();

  messageBox._69(g);

  g.setFont(font);
  g.setColor(textColor);

  message = _354._391();

  if (message != null)
    _Wg0._12(message, g,
				     messageBox._66());

  g.dispose();
}

/**
 * override to provide a different cursor position format.
 * returns a String representing the current cursor position.
 *      @return   cursor position
 */

protected String _192()
{
  short pos = _354._345(), w = _354._326();
  int x, y;

  x = 1000 + pos / w + 1;
  y = 1000 + pos % w + 1;

  return Integer.toString(x).substring(1) +
  "/" + Integer.toString(y).substring(1);
}

private void drawPosition()
{
  Graphics g;
  String position;

  if (!statusVisible) return;

  g = _350.getGraphics();

  positionBox._69(g);

  if ((position = _192()) != null)
    {
      g.setFont(font);
      g.setColor(textColor);

      _Wg0._12(position, g,
				       positionBox._66());
    }

  g.dispose();
}

private void drawStatusText()
{
  Graphics g;

  if (!statusVisible) return;

  g = _350.getGraphics();

  statusTextBox._69(g);

  if (_354._406())
    {
      g.setFont(font);
      g.setColor(textColor);

      _Wg0._12(statusText, g,
				       statusTextBox._66());
    }

  g.dispose();

  drawCrosshatch();
}

/**
 *	Total width of the screen image (pixels).
 */

public int _171()
{
  return (width);
}

/**
 *	Total height of the screen image (pixels),
 *	including the status area when it is shown.
 */

public int _205()
{
  return (height);
}

/**
 *	Width of a single character cell.
 */

public int _196()
{
  return (charWidth);
}

/**
 *	Height of a single character cell.
 */

public int _202()
{
  return (charHeight);
}

public static Dimension _209(Font font, boolean statusVisible,
  int rows, int columns)
{
  FontMetrics fm =
    Toolkit.getDefaultToolkit().getFontMetrics(font);

  int charWidth = fm.charWidth('W'),
      charHeight = fm.getHeight(),
      width = columns * charWidth,
      height = rows * charHeight;

  if (statusVisible)
    {
      height +=  charHeight + 6;
    }

  return (new Dimension(width, height));
}

/**
 *	Recompute derived metrics: height, width, etc.
 */

public void _193()
{
  FontMetrics fm;

  fm = component.getFontMetrics(font);

  if (fm.charWidth('W') ==
    fm.charWidth(' ') && !_354._374())
    {
      perCharDraw = false;
    }
  else
    {
      perCharDraw = true;
    }

  charWidth      = fm.charWidth('W');
  charHeight     = fm.getHeight();
  leading        = fm.getLeading();
  descent	 = fm.getDescent();
  ascent         = fm.getAscent();

  width  = charWidth * _354._387();
  height = charHeight * _354._364();

  if (statusVisible)
    {
      int statusTop, statusHeight;

      statusTop = height;
      statusHeight = charHeight + 6;
      height +=  statusHeight;

      int posLeft, statLeft, ovrLeft, modeLeft, msgLeft,
                numLeft, curLeft, screenWidth;

      // Left edges of the status areas, in columns from either side
      posLeft     = charWidth * 0;
      statLeft    = charWidth * 8;
      ovrLeft     = charWidth * 22;
      modeLeft    = charWidth * (_354._387() - 34);
      msgLeft     = charWidth * (_354._387() - 29);
      numLeft     = charWidth * (_354._387() - 19);
      curLeft     = charWidth * (_354._387() - 10);
      screenWidth = charWidth * _354._387();

      positionBox.setBounds(posLeft, statusTop, statLeft - posLeft, statusHeight);
      statusTextBox.setBounds(statLeft, statusTop, ovrLeft - statLeft,
				     statusHeight);
      inputLineBox.setBounds(ovrLeft, statusTop, modeLeft - ovrLeft,
				      statusHeight);
      modeBox.setBounds(modeLeft, statusTop, msgLeft - modeLeft,
				  statusHeight);
      messageBox.setBounds(msgLeft, statusTop, numLeft - msgLeft,
				      statusHeight);
      numericBox.setBounds(numLeft, statusTop, curLeft - numLeft,
				     statusHeight);
      insertBox.setBounds(curLeft, statusTop, screenWidth - curLeft,
				    statusHeight);
    }
  else
    {
      positionBox.setSize(0, 0);
      inputLineBox.setSize(0, 0);
    }

  _187();       // Recompute buffer size
  _180(true); // Full redraw
}

public void _208()
{
  ringBell();
}

private void ringBell()
{
  try {
	Toolkit.getDefaultToolkit().beep();
    } catch (Exception e) {
	// Silent if we can't
    }
}

private void drawInputLine()
{
  Graphics g;

  if (!statusVisible) return;

  g = _350.getGraphics();

  inputLineBox._65(gridColor);
  inputLineBox._69(g);

  g.dispose();
}

public void _185(boolean busy)
{
  if (listener != null)
    listener._154(busy);
}

public void _182(boolean active)
{
  currentStyle = active
			   ? (_354._353()
			      ? insertStyle
			      : overtypeStyle)
			   : inactiveStyle;

  if (_350 != null)
    _180(true); // Full redraw
}

private void renderField(_Wg17 f)
{
  if (f._118())
    {
      renderSpan(f, (short) 0, _354._308());
      return;
    }

  renderSpan(f, f._109(),
		    (short) (f._130() + 1));
}

private void renderSpan(_Wg17 f, short start, short range)
{
  if (!_354._374())
    {
      renderRun(f, start, range);
      return;
    }
  else
    {
      if (f._121())
	{
	  renderSpanRuns(f, start, range);
	  return;
	}
      else if (f._120() == 248)
	{
	  renderCursorRun(f, start, range);
	  return;
	}

      renderRun(f, start, range);
    }
}

/**
 *	Draws one character centered across two cells, each cell with its
 *	own background.
 */

private void drawCursorCell(char[] chars, short pos, int col, int row,
  Color leftColor, Color rightColor, Color foreColor, boolean underline)
{
  char [] glyph = chars;
  int x, baseline, y;
  Graphics g;
  FontMetrics fm;

  if (chars[pos] == 0)
    {
      glyph = SPACE;
      pos = 0;
    }

  x        = col * charWidth;
  baseline = (row + 1) * charHeight - descent;
  y        = row * charHeight;

  g = _350.getGraphics();

  g.setColor(leftColor);
  g.fillRect(x, y, charWidth, charHeight);
  g.setColor(rightColor);
  g.fillRect(x + charWidth, y, charWidth, charHeight);

  g.setColor(foreColor);
  g.setFont(font);

  fm = g.getFontMetrics();
  g.drawChars(glyph, pos, 1,
	      x + (charWidth * 2 - fm.charWidth(glyph[pos])) / 2, baseline);

  if (underline)
    g.drawLine(x, baseline, x + charWidth + charWidth, baseline);

  g.dispose();
}

/**
 *	Draws the first count characters of chars into consecutive cells.
 */

private void drawCells(char[] chars, int count, int col, int row,
  Color backColor, Color foreColor, boolean underline)
{
  int x, baseline, y, idx;
  Graphics g;

  x        = col * charWidth;
  baseline = (row + 1) * charHeight - descent;
  y        = row * charHeight;

  g = _350.getGraphics();

  g.setColor(backColor);
  g.fillRect(x, y, count * charWidth, charHeight);

  g.setColor(foreColor);
  g.setFont(font);

  if (perCharDraw)
    {
      FontMetrics fm = g.getFontMetrics();

      for (idx = 0 ; idx < count ; idx++)
	g.drawChars(chars, idx, 1,
		    x + (charWidth - fm.charWidth(chars[idx])) / 2 + charWidth * idx,
		    baseline);
    }
  else
    g.drawChars(chars, 0, count, x, baseline);

  if (underline)
    g.drawLine(x, baseline, x + count * charWidth, baseline);

  g.dispose();
}

/* Returns primary for input positions, otherwise secondary. */
protected Color _179(_Wg17 f, short cp, Color primary,
  Color secondary)
{
  if (f._116(cp))
    return primary;

  return secondary;
}

/**
 *	Return the current overlay color for the given character pos.
 */

private Color overlayColor(_Wg17 f, short cp)
{
  _Wg6 overlay;
  int idx;

  for (idx = colorOverlays.size() - 1 ; idx >= 0 ; idx--)
    {
      overlay = (_Wg6) (colorOverlays.elementAt(idx));

      if (overlay._60(cp))
	return overlay._62();
    }

  return backgroundColor; // Base color to complement overlays
}

public void _177(int index, Color color)
{
  if ((index < 0) || (index > 15) || (color == null))
    throw new IllegalArgumentException();

  palette[index] = color;
  _180(true);
}

public Color _190(int index)
{
  if ((index < 0) || (index > 15))
    throw new IllegalArgumentException();

  return palette[index];
}

/* Chooses between two colors from the field attributes. */
protected Color _218(_Wg17 f, short cp, Color primary,
  Color secondary)
{
  if (f._98())
    {
      if (f._116(cp))
	return primary;

      return secondary;
    }

  if (f._116(cp))
    return secondary;
  else if (f._131(cp))
    {
      if (_354._328())
	inhibitor._94();

      if (!inhibitor._96())
	return secondary;
    }

  return primary;
}

/**
 *	Return field or character foreground color (as per config, ext. col. modes).
 */

private Color fieldColorFor(_Wg17 f, short cp)
{
  Color forecolor;
  char[] cmap;

  cmap = _354._390();

  if (cmap[cp] != 0)
    forecolor = palette[cmap[cp]&0xf];
  else
    if (f._118() || (cmap[f._109()] == 0))
      {
	if (f._129())
	  {
	    if (f._125())
	      forecolor = intenseColor;
	    else
	      forecolor = brightFieldColor;
	  }
	else if (f._125())
	  forecolor = highlightColor;
	else
	  forecolor = fieldColor;
      }
    else
      forecolor = palette[cmap[f._109()]&0xf];

  return(forecolor);
}


private void drawCursorOutline(_Wg17 field, Color outlineColor)
{
  Graphics g;
  int col, row, x, y;

  col = field._109() % _354._326();
  row = field._109() / _354._326();

  g = _350.getGraphics();

  x = col * charWidth;
  y = row * charHeight;

  g.setColor(outlineColor);
  g.drawRect(x + 1, y + 1,
	     charWidth - 3, charHeight - 3);

  g.dispose();
}

/* Override to outline the start of each rendered field; null draws none. */
protected Color _214()
{
  return null;
}

protected void _224()
{
  short position;
  short cursorPos = -1;
  int animation;
  Graphics g;
  char [] text;
  Color forecolor, fillColor, cursorFore, cursorBack, backcolor, glyphColor;
  _Wg17 field;
  boolean beam = false;

  position = _354._345();
  field = _354._412()._139(position);

  text   = new char[] {_354._277()[position]};

  if (text[0] == 0 || position == field._109())
    {
      text[0] = ' ';
    }

  forecolor = fieldColorFor(field, position);
  fillColor = overlayColor(field, position);

  cursorFore =
      currentStyle._434(forecolor, fillColor,
			      field._116(position));
  cursorBack = currentStyle._429(forecolor, fillColor,
			    field._116(position));
  backcolor = _179(field, position, cursorBack, cursorFore);
  glyphColor = _218(field, position, cursorBack,
			      cursorFore);

  if (_354._374())
    {
      Color overlayStart = backcolor;

      animation = _354._243(position);

      switch (animation)
	// Animation
	{
	case 1:
	  // R->L
	  cursorPos = position;
	  beam = true;

	  if (colorOverlays.size() > 0)
	    {
	      short nextChar = (short) ((position + 1) %
				_354._308());
	      Color overlay = overlayColor(field, nextChar);
	      overlayStart =
		_179(field, nextChar, cursorBack,
				  currentStyle._434(forecolor,
						    overlay, field._116(nextChar)));
	    }
	  break;

	case 2:
	  // L->R
	  cursorPos =
	    (short)((position + _354._308() -
		     1) % _354._308());
	  break;

	default:
	  cursorPos = -1;
	}

      if (cursorPos != -1)
	{
	  drawCursorCell(_354._277(), cursorPos,
			 cursorPos % _354._326(), cursorPos / _354._326(),
			 backcolor, overlayStart, glyphColor,
			 field._108(cursorPos));
	}
      else
	{
	  if (animation == 4)
	    text[0] = '<';
	  else
	    if (animation == 5)
	      text[0] = '>';

	  drawCells(text, 1,
		    position % _354._326(), position / _354._326(),
		    backcolor, glyphColor, field._108(position));
	}
    }
  else
    {
      drawCells(text, 1,
		position % _354._326(), position / _354._326(),
		backcolor, glyphColor, field._108(position));
    }

  g = _350.getGraphics();
  Rectangle r = new Rectangle(position % _354._326() * charWidth, position /
    _354._326() * charHeight, charWidth, charHeight);
  currentStyle._427(g, r, beam);
  g.dispose();

  drawNumericIndicator();
}

private void renderScreen()
{
  _Wg18 screen;

  screen = _354._412();

  if (!screen._133())
    {
	/* All fields */
	_Wg17 field;

	field = screen._140()._106();

	while (!field._118())
	  {
	    renderField(field);
	    field = field._106();
	  }
    }
  else
    {
	renderField(screen._140());
    }

  _224(); /* Paint the cursor over the fields */
}

private void redraw()
{
  synchronized(_354._313())
    {

      if (clearPending)
	{
	  clearPending = false;

	  Graphics g = _350.getGraphics();
	  g.setColor(backgroundColor); // Clear Screen
	  g.fillRect(0, 0, width, height - inputLineBox.getSize().height);
	  g.dispose();
	}

      renderScreen();

      drawPosition();
      drawInsertIndicator();
      drawModeStatus();
      drawNumericIndicator();
      drawStatusText();
      drawMessage();
      drawInputLine();
      drawCrosshatch();
    }
} // redraw

/**
 *	Map the given XY-coords to a valid character position on the screen.  Will
 *  return -1 if point isn't in a mapped zone.
 */

public short _188(int x, int y)
{
  int col, row;

  if (x < 0 || y < 0 || x >= width || y >= height - positionBox.height)
    return(-1);

  row = y / charHeight;
  col = x / charWidth;

  return ((short) (row * _354._326() + col));
}

public void _460(_Wg25 evt)
{
  if (currentStyle != inactiveStyle)
    currentStyle = _354._353() ? insertStyle : overtypeStyle;

  _180(true);
}

public void _462(_Wg25 evt)
{
  if (evt._164() == 3)
    {
      statusText = SYSTEM_MSG;
      inhibitor._95();
      _180(true); // Full redraw
    }
  else if (evt._164() == 0)
    {
      statusText = DISC_MSG;
      inhibitor._93();
      _180(true); // Full redraw
    }
}

public void _456(_Wg25 evt)
{
  statusText = DSERR_MSG;
  ringBell();
  _180(true); // Full redraw
}

public void _461(_Wg25 evt)
{
  if (!statusVisible) return;

  _180(true); // Full redraw
}

public void _458(_Wg25 evt)
{
  if (!evt._158())
    {
      statusText = SYSTEM_MSG;
      _180(true); // Full redraw
    }
}

public void _459(_Wg25 evt)
{
  if (previousSize > _354._308())
    clearPending = true;

  previousSize = _354._308();;

  if (((_Wg30) evt.getSource())._415())
    ringBell();

  _180(true);
}

public void _457(_Wg25 evt)
{
  statusText = SYSTEM_MSG;
  queueUpdate(evt);
}

public void _170()
{
  if (inhibitor != null)
    {
      inhibitor._93();
      inhibitor = null;
    }

  _350 = null;

  if (_354 != null)
    {
      _354._400(this);
      _354 = null;
    }
}

public _Wg32 _207()
{
  return (overtypeStyle);
}

public _Wg32 _234()
{
  return (insertStyle);
}

public void _210(_Wg6 overlay)
{
	colorOverlays.addElement(overlay);

	_180(true);
}

public void _227(_Wg6 overlay)
{
	colorOverlays.removeElement(overlay);

	_180(true);
}

public void _220()
{
	colorOverlays.removeAllElements();

	_180(true);
}

/**
 * Reverse foreground & background.
 */

public void _222(boolean flag)
{
  Color b, w, t;

  b = Color.black;
  w = Color.white;

  if (flag)
    {
      t = b; // Swap w & b;
      b = w;
      w = t;
    }

  t = backgroundColor;
  backgroundColor = b;
  fieldColor = w;
  brightFieldColor = w;
  intenseColor = w;
  highlightColor = w;

  insertStyle._428(w);
  overtypeStyle._428(w);
  inactiveStyle._428(w);

  for (int idx = 0 ; idx < 16 ; idx++)
    if (palette[idx].equals(t))
      palette[idx] = b;
    else
      palette[idx] = w;

  _231(b);
  _235(w);
}

/**
 *	Draw crosshatching across the screen.
 */

private void drawCrosshatch()
{
  Graphics g;
  int idx, end;

  if (!crosshatch) return;

  g = _350.getGraphics();

  if ((backgroundColor.getRed() + backgroundColor.getGreen() +
	backgroundColor.getBlue()) > 381) // Light background
    g.setColor(Color.darkGray);
  else
    g.setColor(Color.lightGray);

  end = Math.max(width, height);

  for (idx = 0 ; idx < end ; idx += 5)
    {
      g.drawLine(idx, 0, end, end - idx);
      g.drawLine(0, idx, end - idx, end);
    }

  g.dispose();
} // drawCrosshatch

public void _199(boolean crosshatch)
{
  this.crosshatch = crosshatch;
}

private class UpdateQueue
{
 private boolean fullRedraw;
 private short   start,
                 count;

 public UpdateQueue()
  {
    super();
    fullRedraw = true; // Initial display
    start  = -1;
    count  = 0;
  } // Constructor

  public boolean isFullRedraw()
  {
    return(fullRedraw);
  } // isFullRedraw

  public synchronized void clear()
  {
    fullRedraw = false;
    start  = -1;
    count  = 0;
  }

  public synchronized void setFullRedraw()
  {
    fullRedraw = true;
  } // setFullRedraw

  public synchronized void addRange(_Wg25 evt)
  { short s, r;

    if (!fullRedraw)
    {
      s = evt._162();
      r = evt._167();

      if (s == -1)
        fullRedraw = true;
      else if (count == 0)
      {
          start = s;
          count = r;
      }
      else if (((start != s) || (r != count)) &&
	       !((r == 1) && (r == count) &&
		 ((s - start) % _354._326()  == 0)))
	{
	if ((start + count) == s)
          count += evt._167();
	else if ((s + r) == start)
	  {
	  count += evt._167();
	  start = s;
	  }
	else
          fullRedraw = true;
      }
      else if ((start != s) || (r != count))
        fullRedraw = true; // a single cell in the same column is not in the range
    }
  }

  public boolean hasRange()
  {
    return(count > 0);
  }

  public short getStart()
  {
    return(start);
  }

  public short getCount()
  {
    return(count);
  }
}

public void _221()
{
  inhibitor._95();
}

public void _172()
{
  inhibitor._93();
}

/* Renders a field with shift-out/shift-in runs of double-width characters. */
private void renderSpanRuns(_Wg17 field, short cursor, short range)
{
  char  chars [] = _354._277();

  short   anchor,
          runStart,
          runLength    = 0,
          idx, pos, cell;
  boolean skip = false,
          inShift;

  anchor = _354._377(cursor);

  inShift = (anchor != -1);

  runStart = cursor;

  for (idx = 0 ; idx < range ; idx++)
  {
    pos = (short) ((cursor + idx) % _354._308());

    if (skip)
      skip = false;
    else
      {
		Color forecolor, overlay, glyphColor, fillColor, rightColor;

		forecolor = fieldColorFor(field, pos);
		overlay = overlayColor(field, pos);
		glyphColor = _218(field, pos,
			forecolor, overlay);
		fillColor = _179(field, pos, forecolor,
			overlay);

		if (chars[pos] == '\u000e')
		  {
		    renderRun(field, runStart, runLength);
		    drawCells(SPACE, 1, pos % _354._326(),
		      pos / _354._326(),
		      fillColor, glyphColor, field._108(pos));
		    anchor = pos;
		    inShift = true;
		  }
		else if (chars[pos] == '\u000f')
                  {
		    runStart = (short) ((pos + 1) % _354._308());
		    runLength = 0;
		    drawCells(SPACE, 1, pos % _354._326(),
		      pos / _354._326(),
		      fillColor, glyphColor, field._108(pos));
		    inShift = false;
                  }
		else if (inShift)
		  {
		    rightColor = fillColor;

		    if ((anchor % 2) != (pos % 2))
		      {
			cell = pos;

			/* Correct right-half color if color-partitioned */
			if (colorOverlays.size() > 0)
			  {
			    short next = (short) ((pos + 1) % _354._308());
			    rightColor = _179(field, next, forecolor,
						overlayColor(field, next));
			  }
		      }
		    else
		      {
			cell = (short) ((pos +
				      _354._308() - 1) % _354._308());

			/* Correct left-half color if color-partitioned */
			if (colorOverlays.size() > 0)
			  {
			    fillColor = _179(field, cell,
						    forecolor, overlayColor(field, cell));
			  }
		      }

		    drawCursorCell(chars, cell, cell % _354._326(), cell / _354._326(),
		      fillColor, rightColor, glyphColor, field._108(cell));

		    skip = true;
		  }
		else
		  {
		    runLength++;
		  }
	  }
  }

  if (runLength > 0)
    renderRun(field, runStart, runLength);
} // renderSpanRuns()

private void renderRun(_Wg17 field, short cursor, short range)
{
  Color forecolor,
          overlay,
          runFore,
          runBack,
          nextFore,
          nextBack,
          outlineColor;

  short   pos, idx, runStart;
  int     length;
  char  run [] = new char[_354._326()],
        chars[] = _354._277();

  boolean underline, nextUnderline;

  if (range == 0)
    return;

 /* First char */
  forecolor = fieldColorFor(field, cursor);
  overlay = overlayColor(field, cursor);
  runFore = _218(field, cursor, forecolor,
				overlay);
  runBack = _179(field, cursor, forecolor, overlay);
  underline = field._108(cursor);

  length = 0;

  if ((field._109() != cursor) && (chars[cursor] != 0))
    run[length++] = chars[cursor];
  else
    run[length++] = ' ';

  runStart = cursor;

  for (idx = 1 ; idx < range ; idx++)
  {
    /* Subsequents */
    pos = (short) ((cursor + idx) % _354._308());

    forecolor = fieldColorFor(field, pos);
    overlay = overlayColor(field, pos);
    nextFore = _218(field, pos, forecolor,
				overlay);
    nextBack = _179(field, pos, forecolor,
			     overlay);
    nextUnderline = field._108(pos);

    if ((nextFore != runFore) || (nextBack !=
				  runBack) || (nextUnderline != underline) ||
		     ((pos % _354._326()) == 0) /* Line wrap */
	  )
      {
	/* Render, reinit accumulator */
	drawCells(run, length, runStart % _354._326(),
		  runStart / _354._326(), runBack, runFore, underline);
	runFore = nextFore;
	runBack = nextBack;
	underline = nextUnderline;
	length = 0;
	runStart = pos;
      }

    if (chars[pos] == 0)
      run[length++] = ' ';
    else
      run[length++] = chars[pos];
  }

	drawCells(run, length, runStart % _354._326(),
	  runStart / _354._326(), runBack, runFore, underline);

	if ((outlineColor = _214()) != null)
		drawCursorOutline(field, outlineColor);
} // renderRun

/* Renders the field attribute cell, then the field as double-width characters. */
private void renderCursorRun(_Wg17 field, short cursor, short range)
{
  short anchor, pos, cell, idx;
  boolean skip = false;
  char chars[] = _354._277();
  Color forecolor, overlay, glyphColor, fillColor, rightColor;

  anchor = field._109();

  renderRun(field, anchor, (short) 1);

  for (idx = 0 ; idx < range ; idx++)
    {
      pos = (short) ((cursor + idx) % _354._308());

      if (pos == anchor)
	continue;

      if (skip)
        {
          skip = false;
          continue;
        }

      forecolor = fieldColorFor(field, pos);
      overlay = overlayColor(field, pos);
      glyphColor = _218(field, pos, forecolor,
				  overlay);
      fillColor = _179(field, pos, forecolor,
			       overlay);
      rightColor = fillColor;

      if ((anchor % 2) != (pos % 2))
	{
	  cell = pos;

	  /* Correct right-half color if color-partitioned */
	  if (colorOverlays.size() > 0)
	    {
	      short next = (short) ((pos + 1) % _354._308());
	      rightColor = _179(field, next, forecolor,
					overlayColor(field, next));
	    }
	}
      else
	{
	  cell = (short) ((pos + _354._308() - 1) % _354._308());

	  /* Correct left-half color if color-partitioned */
	  if (colorOverlays.size() > 0)
	    {
	      fillColor = _179(field, cell,
				       forecolor, overlayColor(field, cell));
	    }
	}

      drawCursorCell(chars, cell, cell % _354._326(),
		  cell / _354._326(), fillColor, rightColor, glyphColor, field._108(cell));

      skip = true;
    }
}

public void _169()
{
 boolean full;
 boolean range;
 short   start,
         count;

  start = count = 0;

  synchronized(updateQueue)
  {
    full = updateQueue.isFullRedraw();
    range = updateQueue.hasRange();

    if (full)
      updateQueue.clear();
    else if (range)
    {
      start = updateQueue.getStart();
      count = updateQueue.getCount();
      updateQueue.clear();
    }
  }

  if (full)
    redraw();
  else if (range)
    renderRange(start, count);
}

private void renderRange(short cursor, short range)
{
  synchronized(_354._313())
  {
    short idx,
	  x = 0,
          backc,
          start;

    _Wg17 field = _354._412()._139(cursor);

    for (idx = 0, start = cursor;
         idx < range ; idx++)
    {
      backc = (short) ((cursor + idx) % _354._308());

      if (!field._126(backc))
      {
        renderSpan(field, start, x);

	/* New span */
        field = field._106();

        if (field._118())
	  field = field._106();

	start = backc;
        x     = 1;
      }
      else
        x++;
    }

    if (x != 0) // Flush unterminated run
      renderSpan(field, start, x);

    _224(); /* Paint the (new) cursor */
    drawPosition(); /* Update column/line */
    drawCrosshatch();
  }
}

public void _180(boolean full)
{
  if (full)
    {
    updateQueue.setFullRedraw();
    _185(false);
    }
  else
    updateQueue.clear();
}

private void queueUpdate(final _Wg25 evt)
{
  updateQueue.addRange(evt);
  _185(false);
}

} // End _Wg26
