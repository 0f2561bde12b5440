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

import branorix.util._We0;
import branorix.util._We7;

public class Screen implements _We36 {

  public Image buffer;

  private Component componentK;

  private boolean statusLineShown = false;

  private boolean hatched;

  protected _We30 engine;

  private Color normalColor = Color.green;
  private Color intenseColor = Color.cyan;
  private Color alertColor = Color.red;
  private Color brightColor = Color.white;

  private Color background = Color.black;

  private Color lightGray = Color.lightGray;
  private Color rulerColor = Color.gray;
  private Color statusColor = Color.black;

  private Font font;

  private boolean perCharPositioning = true;

  private int cellWidth;
  private int cellHeight;
  private int leading;
  private int descent;
  private int ascent;

  private int pixelWidth;
  private int pixelHeight;

  private int lastBufferSize;

  private boolean clearPending = false;

  private _We7 positionArea;
  private _We7 statusTextArea;
  private _We7 dividerArea;
  private _We7 connectionArea;
  private _We7 numericArea;
  private _We7 insertArea;
  private _We7 messageArea;

  private _We24 listener;

  private _We32 insertRenderer;
  private _We32 overtypeRenderer;
  private _We32 inhibitedRenderer;

  private _We32 renderer;

  private _We16 inputState;

  private String statusText;

  private Vector highlights;

  private PendingUpdates pendingUpdates = new PendingUpdates();

  private class PendingUpdates {

    public PendingUpdates() {
      full = true;
      start = -1;
      count = 0;
    }

    public boolean isFull() {
      return full;
    }

    public synchronized void clear() {
      full = false;
      start = -1;
      count = 0;
    }

    public synchronized void markFull() {
      full = true;
    }

    public synchronized void add(_We25 e) {
      if (!full) {
        short newStart = e._162();
        short newCount = e._167();
        if (newStart== -1) {
          full = true;
        } else if (count == 0) {
          start = newStart;
          count = newCount;
        } else if (start == newStart && newCount == count) {
          // same range already queued
        } else if (newCount == 1 && newCount == count && (newStart - start) % engine._326() == 0) {
          // single cell in the same column as the queued one
        } else if (start + count == newStart) {
          count += e._167();
        } else if (newStart + newCount == start) {
          count += e._167();
          start = newStart;
        } else {
          full = true;
        }

      }
    }

    public boolean hasRange() {
      return count <= 0 ? false : true;
    }

    public short getStart() {
      return start;
    }

    public short getCount() {
      return count;
    }

    private boolean full;
    private short start;
    private short count;
  }

  private static final String INSERT_LABEL  = "Insert";

  private static final String NUMERIC_LABEL  = "Numeric";

  private static final String OVERTYPE_LABEL = "OverType";

  private static final String SYSTEM_MESSAGE = "< X SYSTEM >";

  private static final String DSERR_MESSAGE = "< X DSERR >";

  private static final String DISC_MESSAGE = "< X DISC >";

  private static final String MODE_3270 = "3270";

  private static final String MODE_BLANK = "";

  private static final String MODE_SUSPENDED = "SUSP";

  private Color[] palette = {
    Color.black,
    new Color(0, 128, 255),
    Color.red,
    Color.pink,
    Color.green,
    Color.cyan,
    Color.yellow,
    Color.white,
    Color.black,
    new Color(0, 64, 255),
    Color.orange,
    Color.magenta,
    Color.green.brighter(),
    Color.cyan.brighter(),
    Color.gray,
    Color.white
  };

  private static final char[] SPACE_CELL = new char[] {' '};

  public Screen(_We30 engine, Component component,
      Font font, boolean statusLine) {

    this.componentK = component;

    this.engine = engine;

    highlights = new Vector();

    inputState = new _We16(this);

    overtypeRenderer = new _We32(inputState);
    insertRenderer = new _We32(inputState);
    inhibitedRenderer = new _We32(inputState);

    renderer = overtypeRenderer;

    insertRenderer._431(3);
    overtypeRenderer._431(0);
    inhibitedRenderer._431(4);

    statusLineShown = statusLine;

    buffer = null;

    positionArea = new _We7(3);
    statusTextArea = new _We7(3);
    dividerArea = new _We7(3);
    connectionArea = new _We7(3);
    numericArea = new _We7(3);
    insertArea = new _We7(3);
    messageArea = new _We7(3);

    positionArea._65(rulerColor);
    statusTextArea._65(rulerColor);
    dividerArea._65(rulerColor);
    connectionArea._65(rulerColor);
    numericArea._65(rulerColor);
    insertArea._65(rulerColor);
    messageArea._65(rulerColor);

    statusText = DISC_MESSAGE;

    this.font = font;

    setCursorEnabled(false);

    recalculateMetrics();

    engine._259(this);

  }

  private Image createBuffer(int width, int height) {
    return componentK.createImage(width, height);
  }

  public synchronized void resizeBuffer() {
    buffer = createBuffer(pixelWidth, pixelHeight);

    if (buffer != null) {
      if (engine._416() > engine._308()) {
        clearPending = true;
      }

      requestPaint(true);
    }
  }

  public void setFont(Font font) {
    if (!this.font.equals(font)) {
      this.font = font;
      recalculateMetrics();
    }
  }

  public void setStatusLineVisible(boolean b) {
    statusLineShown = b;
    recalculateMetrics();
  }

  public boolean isStatusLineVisible() {
    return statusLineShown;
  }

  public void setListener(_We24 adapter) {
    listener = adapter;
  }

  public void setNormalColor(Color color) {
    normalColor = color;
    requestPaint(true);
  }

  public void setIntenseColor(Color color) {
    intenseColor = color;
    requestPaint(true);
  }

  public void setAlertColor(Color color) {
    alertColor = color;
    requestPaint(true);
  }

  public void setBrightColor(Color color) {
    brightColor = color;
    requestPaint(true);
  }

  public void setBackground(Color color) {
    background = color;
    if (engine._416() > engine._308())
      clearPending = true;
    requestPaint(true);
  }

  public void setCursorColor(Color color) {
    insertRenderer._428(color);
    overtypeRenderer._428(color);
    inhibitedRenderer._428(color);
    requestPaint(true);
  }

  public void setRulerColor(Color color) {
    rulerColor = color;
    positionArea._65(rulerColor);
    statusTextArea._65(rulerColor);
    dividerArea._65(rulerColor);
    connectionArea._65(rulerColor);
    numericArea._65(rulerColor);
    insertArea._65(rulerColor);
    messageArea._65(rulerColor);
    requestPaint(true);
  }

  public void setStatusColor(Color color) {
    statusColor = color;
    requestPaint(true);
  }

  public  Color getRulerColor() {
    return rulerColor;
  }

  public Color getStatusColor() {
    return statusColor;
  }

  private void paintNumeric() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    numericArea._69(g);

    _We17 field = engine._412()._139(engine._345());

    if (field._124() && ! field._129()) {

      g.setFont(font);

      g.setColor(statusColor);

      _We0._12(NUMERIC_LABEL, g, numericArea._66());
    }

    g.dispose();
  }

  private void paintConnection() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    connectionArea._69(g);

    if (engine._328()) {

      String value;

      switch (engine._411()) {

        case 0:
          value = MODE_3270;
          break;

        case 1:
          value = MODE_BLANK;
          break;

        case 2:
          value = MODE_SUSPENDED;
          break;

        default:
          value = "ERR";
          break;
      }

      g.setFont(font);
      g.setColor(statusColor);

      _We0._12(value, g, connectionArea._66());
    }

    g.dispose();

  }

  private void paintInsert() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    insertArea._69(g);

    if (engine._328() && (engine._411() == 0 ||
        engine._411() == 2)) {
      g.setFont(font);
      g.setColor(statusColor);

      _We0._12(engine._353() ?
          INSERT_LABEL : OVERTYPE_LABEL, g, insertArea._66());
    }

    g.dispose();

  }

  private void paintMessage() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    messageArea._69(g);

    g.setFont(font);

    g.setColor(statusColor);

    String msg = engine._391();

    if (msg != null) {

      _We0._12(
          msg, g, messageArea._66());

    }

    g.dispose();
  }

  protected String positionString() {
    short position = engine._345();

    int row = 1001 + position/engine._326();

    int col = 1001 + position%engine._326();

    return new StringBuffer()
        .append(Integer.toString(row).substring(1))
        .append("/")
        .append(Integer.toString(col).substring(1))
        .toString();
  }

  private void paintPosition() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    positionArea._69(g);

    String posstr = positionString();

    if (posstr != null) {

      g.setFont(font);
      g.setColor(statusColor);
      _We0._12(
          posstr, g, positionArea._66());
    }

    g.dispose();
  }

  private void paintStatusText() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    statusTextArea._69(g);

    if (engine._406()) {

      g.setFont(font);
      g.setColor(statusColor);

      _We0._12(statusText,
              g, statusTextArea._66());
    }

    g.dispose();

    paintHatch();
  }

  public int getPixelWidth() {
    return pixelWidth;
  }

  public int getPixelHeight() {
    return pixelHeight;
  }

  public int getCellWidth() {
    return cellWidth;
  }

  public int getCellHeight() {
    return cellHeight;
  }

  public static Dimension preferredSize(Font font,
      boolean statusLine, int rows, int cols) {

    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);

    int cW = fm.charWidth('W');
    int cH = fm.getHeight();

    int pW = cW*cols;
    int pH = cH*rows;

    if (statusLine) {
      pH += cH + 6;
    }

    return new Dimension(pW, pH);
  }

  public void recalculateMetrics() {

    FontMetrics fm = componentK.getFontMetrics(font);

    boolean monospaced = fm.charWidth('W') == fm.charWidth(' ');

    perCharPositioning = (!monospaced || engine._374());

    cellWidth = fm.charWidth('W');
    cellHeight = fm.getHeight();
    leading = fm.getLeading();
    descent = fm.getDescent();
    ascent = fm.getAscent();

    pixelWidth = cellWidth*engine._387();
    pixelHeight = cellHeight*engine._364();

    if (statusLineShown) {

      int saveHeight = pixelHeight;

      int statusHeight = cellHeight + 6;

      pixelHeight += statusHeight;

      int ruleX = 0;
      int statusX = cellWidth*8;
      int dividerX = cellWidth*(22);
      int connectionX = cellWidth*(engine._387() - 34);
      int messageX = cellWidth*(engine._387() - 29);
      int numericX = cellWidth*(engine._387() - 19);
      int insertX = cellWidth*(engine._387() - 10);
      int endX = cellWidth*engine._387();

      positionArea.setBounds(ruleX, saveHeight,
          statusX - ruleX, statusHeight);
      statusTextArea.setBounds(statusX, saveHeight,
          dividerX - statusX, statusHeight);
      dividerArea.setBounds(dividerX, saveHeight,
          connectionX - dividerX, statusHeight);
      connectionArea.setBounds(connectionX, saveHeight,
          messageX - connectionX, statusHeight);
      messageArea.setBounds(messageX, saveHeight,
          numericX - messageX, statusHeight);
      numericArea.setBounds(numericX, saveHeight,
          insertX - numericX, statusHeight);
      insertArea.setBounds(insertX, saveHeight,
          endX - insertX, statusHeight);

    }

    resizeBuffer();

    requestPaint(true);

  }

  public void bell() {
    beep();
  }

  private void beep() {
    try {
      Toolkit.getDefaultToolkit().beep();
    } catch (Exception ignored) {
    }
  }

  private void paintDivider() {
    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();
    dividerArea._65(rulerColor);
    dividerArea._69(g);
    g.dispose();
  }

  public void notifyListener(boolean immediate) {
    if (listener != null) {
      listener._154(immediate);
    }
  }

  public void setCursorEnabled(boolean enabled) {
    renderer = enabled ? (engine._353() ? insertRenderer : overtypeRenderer)
        : inhibitedRenderer;

    if (buffer != null) {
      requestPaint(true);
    }
  }

  private void paintField(_We17 field) {
    if (field._118()) {
      paintRun(field, (short)0, engine._308());
    } else {
      paintRun(
          field, field._109(), (short)(field._130() + 1));
    }
  }

  private void paintRun(_We17 field, short start, short length) {

    if (!engine._374()) {

      paintPlainRun(field, start, length);

    } else {
      if (field._121()) {
        paintShiftRun(field, start, length);
      } else if (field._120() == 248) {
        paintCursorRun(field, start, length);
      } else {
        paintPlainRun(field, start, length);
      }
    }
  }

  // Paints one character centred across two cells, each cell with its own fill.
  private void paintCursorCell(
      char[] data,
      short pos,
      int column,
      int row,
      Color fore,
      Color back,
      Color ulineColor,
      boolean undlin
    ) {

    char[] buf = data;

    if (data[pos] == '\0') {
      buf = SPACE_CELL;
      pos = 0;
    }

    int x = column*cellWidth;
    int y = (row + 1)*cellHeight - descent;
    int height = cellHeight;
    int srcY = row*cellHeight;

    int adv = cellWidth;
    int width = cellWidth*2;

    Graphics g = buffer.getGraphics();

    g.setColor(fore);
    g.fillRect(x, srcY, adv, height);

    g.setColor(back);
    g.fillRect(x + adv, srcY, adv, height);

    g.setColor(ulineColor);

    g.setFont(font);

    FontMetrics fm = g.getFontMetrics();
    int charWidth = fm.charWidth(buf[pos]);

    g.drawChars(buf, pos, 1, x + (width - charWidth)/2, y);

    if (undlin) {
      g.drawLine(x, y, x + width, y);
    }
    g.dispose();
  }

  private void paintCells(char[] data, int cells, int column, int row,
                          Color fore, Color back, boolean underline) {

    int x = column*cellWidth;
    int y = (row + 1)*cellHeight - descent;
    int height = cellHeight;
    int srcY = row*cellHeight;
    int adv = cellWidth;
    int width = cellWidth*cells;

    Graphics g = buffer.getGraphics();

    g.setColor(fore);
    g.fillRect(x, srcY, width, height);

    g.setColor(back);

    g.setFont(font);

    if (perCharPositioning) {

      FontMetrics fm = g.getFontMetrics();

      for (int i = 0; i < cells; ++i) {
        int charWidth = fm.charWidth(data[i]);

        g.drawChars(data, i, 1, x + (adv - charWidth)/2 +
                    adv*i, y);
      }

    } else {
      g.drawChars(data, 0, cells, x, y);
    }

    if (underline) {
      g.drawLine(x, y, x + width, y);
    }

    g.dispose();
  }

  protected Color pickColor(_We17 field, short pos,
                                       Color bgn, Color bln) {
    return field._116(pos) ? bgn : bln;
  }

  private Color highlightFor(_We17 field, short pos) {
    for (int i = highlights.size() - 1; i >= 0; --i) {
      _We6 highlight = (_We6)highlights.elementAt(i);
      if (highlight._60(pos)) {
        return highlight._62();
      }
    }
    return background;
  }

  public void setPaletteColor(int index, Color color) {
    if (index >= 0 && index <= 15 && color != null) {
      palette[index] = color;
      requestPaint(true);
    } else {
      throw new IllegalArgumentException();
    }
  }

  public Color getPaletteColor(int index) {
    if (index >= 0 && index <= 15) {
      return palette[index];
    } else {
      throw new IllegalArgumentException();
    }
  }

  protected Color fillColor(_We17 field, short pos,
                                       Color bgn, Color bln) {
    if (field._98()) {
      return field._116(pos) ? bgn : bln;
    }
    if (field._116(pos)) {
      return bln;
    } else if (field._131(pos)) {
      if (engine._328()) {
        inputState._94();
      }
      return inputState._96() ? bgn : bln;
    } else {
      return bgn;
    }

  }

  private Color foregroundColor(_We17 field, short pos) {
    char[] fmtbuf = engine._390();
    Color foreground;
    if (fmtbuf[pos] != '\0') {
      foreground = palette[fmtbuf[pos] & 0xf];
    } else if (!field._118() && fmtbuf[field._109()] != '\0') {
      foreground = palette[fmtbuf[field._109()] & 0xf];
    } else {
      if (field._129()) {
        if (field._125()) {
          foreground = brightColor;
        } else {
          foreground = intenseColor;
        }
      } else {
        if (field._125()) {
          foreground = alertColor;
        } else {
          foreground = normalColor;
        }
      }
    }
    return foreground;
  }

  private void paintCursorBox(_We17 unformattedField, Color c) {
    int column = unformattedField._109()%engine._326();
    int row = unformattedField._109()/engine._326();
    Graphics g = buffer.getGraphics();
    int x = column*cellWidth;
    int y = row*cellHeight;
    g.setColor(c);
    g.drawRect(x + 1, y + 1, cellWidth - 3, cellHeight - 3);
    g.dispose();
  }

  protected Color cursorColor() {
    return null;
  }

  protected void paintCursor() {
    short pos = engine._345();
    _We17 field = engine._412()._139(pos);

    char[] characters = { engine._277()[pos] };

    if (characters[0] == '\0') {
      characters[0] = ' ';
    }

    short unformattedPos = field._109();

    if (pos == unformattedPos) {
      characters[0] = ' ';
    }

    Color foreground = foregroundColor(field, pos);

    Color highlight = highlightFor(field, pos);

    Color fg = renderer._434(foreground, highlight, field._116(pos));
    Color bg = renderer._429(foreground, highlight, field._116(pos));

    Color fore = pickColor(field, pos, bg, fg);
    Color back = fillColor(field, pos, bg, fg);

    boolean underline = false;

    if (engine._374()) {

      Color fore2 = fore;

      int shiftType = 0;

      short otherPos  = -1;

      int shiftCase = engine._243(pos);

      if (shiftCase == 1) {

        otherPos  = pos;

        underline = true;

        if (highlights.size() > 0) {

          int newPos = (pos + 1)%engine._308();

          Color highlight2 = highlightFor(field, (short)newPos);

          fore2 = pickColor(field, (short)newPos, bg,
                      renderer._434(foreground, highlight2,
                                           field._116((short)newPos)));
        }

      } else if (shiftCase == 2) {

        otherPos = (short)((pos + engine._308() - 1)%engine._308());
      }

      if (otherPos != -1) {

        paintCursorCell(engine._277(), otherPos, otherPos%engine._326(), otherPos/engine._326(),
          fore, fore2, back, field._108(otherPos));
      } else {

        if (shiftCase == 4) {

          characters[0] = '<';

        } else if (shiftCase == 5) {
          characters[0] = '>';
        }

        paintCells(characters, 1, pos%engine._326(), pos/engine._326(),
                   fore, back, field._108(pos));
      }
    } else {

      paintCells(characters, 1, pos%engine._326(), pos/engine._326(),
                 fore, back, field._108(pos));
    }

    Graphics cursorGraphics = buffer.getGraphics();

    Rectangle bounds =
        new Rectangle(pos%engine._326()*cellWidth, pos/engine._326()*cellHeight, cellWidth, cellHeight);

    renderer._427(cursorGraphics, bounds, underline);

    cursorGraphics.dispose();

    paintNumeric();
  }

  private void paintRows() {

    _We18 list = engine._412();

    if (!list._133()) {

      for (_We17 field = list._140()._106(); !field._118();
           field = field._106()) {
        paintField(field);
      }

    } else {
      paintField(list._140());
    }

    paintCursor();
  }

  private void paintBuffer() {

    synchronized (engine._313()) {

      if (clearPending) {

        clearPending = false;

        Graphics g = buffer.getGraphics();

        g.setColor(background);

        g.fillRect(0, 0, pixelWidth, pixelHeight - dividerArea.getSize().height);

        g.dispose();
      }

      paintRows();

      paintPosition();

      paintInsert();

      paintConnection();

      paintNumeric();

      paintStatusText();

      paintMessage();

      paintDivider();

      paintHatch();

    }

  }

  public short cellAt(int x, int y) {

    if (x < 0 || y < 0 || x >= pixelWidth ||
        y >= pixelHeight - positionArea.height)
      return -1;

    int row = y/cellHeight;

    int column = x/cellWidth;

    return (short)(row*engine._326() + column);
  }

  public void onInsertMode(_We25 event) {
    if (renderer != inhibitedRenderer)
      renderer = engine._353() ? insertRenderer : overtypeRenderer;
    requestPaint(true);
  }

  public void onStatusChange(_We25 event) {

    if (event._164() == 3) {

      statusText = SYSTEM_MESSAGE;

      inputState._95();

      requestPaint(true);

    } else if (event._164() == 0) {

      statusText = DISC_MESSAGE;

      inputState._93();

      requestPaint(true);
    }
  }

  public void onDataError(_We25 event) {

      statusText = DSERR_MESSAGE;

      beep();

      requestPaint(true);
  }

  public void onUpdate(_We25 event) {

    if (!statusLineShown) {
      return;
    }

    requestPaint(true);
  }

  public void onConnectionChange(_We25 event) {
    if (!event._158()) {
      statusText = SYSTEM_MESSAGE;
      requestPaint(true);
    }
  }

  public void onBufferResize(_We25 event) {
    if (lastBufferSize > engine._308()) {
      clearPending = true;
    }

    lastBufferSize = engine._308();

    _We30 source = (_We30)event.getSource();

    if (source._415()) {
      beep();
    }

    requestPaint(true);
  }

  public void onSystemMessage(_We25 event) {
    statusText = SYSTEM_MESSAGE;
    queueUpdate(event);
  }

  public void dispose() {
    if (inputState != null) {
      inputState._93();
      inputState = null;
    }

    buffer = null;

    if (engine != null) {
      engine._400(this);
      engine = null;
    }
  }

  public _We32 getOvertypeRenderer() {
    return overtypeRenderer;
  }

  public _We32 getInsertRenderer() {
    return insertRenderer;
  }

  public void addHighlight(_We6 highlight) {
    highlights.addElement(highlight);
    requestPaint(true);
  }

  public void removeHighlight(_We6 highlight) {
    highlights.removeElement(highlight);
    requestPaint(true);
  }

  public void clearHighlights() {
    highlights.removeAllElements();
    requestPaint(true);
  }

  public void setMonochrome(boolean reversed) {

    Color mono = Color.black;
    Color rmon = Color.white;

    if (reversed) {
      Color tmp = mono;
      mono = rmon;
      rmon = tmp;
    }

    background = mono;

    normalColor = rmon;
    intenseColor = rmon;
    brightColor = rmon;
    alertColor = rmon;

    insertRenderer._428(rmon);
    overtypeRenderer._428(rmon);
    inhibitedRenderer._428(rmon);

    for (int i = 0; i < 16; ++i) {
      if (palette[i].equals(Color.black)) {
        palette[i] = mono;
      } else {
        palette[i] = rmon;
      }
    }

    setRulerColor(mono);
    setStatusColor(rmon);

  }

  private void paintHatch() {
    if (!hatched) {
      return;
    }

    Graphics g = buffer.getGraphics();

    if (background.getRed() + background.getGreen() +
        background.getBlue() > 381) {
      g.setColor(Color.darkGray);
    } else {
      g.setColor(Color.lightGray);
    }

    int max = Math.max(pixelWidth, pixelHeight);
    int step = 5;

    for (int i = 0; i < max; i += step) {
      g.drawLine(i, 0, max, max - i);
      g.drawLine(0, i, max - i, max);
    }

    g.dispose();
  }

  public void setHatched(boolean set) {
    hatched = set;
  }

  public void lockInput() {
    inputState._95();
  }

  public void unlockInput() {
    inputState._93();
  }

  private void paintShiftRun(_We17 field, short start, short length) {

    short pos = engine._377(start);

    boolean hasCursor = pos != -1;

    char[] data = engine._277();

    short partialStart = start;

    short partialCount = 0;

    boolean skipNext = false;

    for (short i = 0; i < length; ++i) {

      short curr = (short)((start + i)%engine._308());

      if (skipNext) {
        skipNext = false;
        continue;
      }

      Color foreground = foregroundColor(field, curr);

      Color highlight = highlightFor(field, curr);

      Color background = fillColor(field, curr, foreground, highlight);

      Color ulineColor = pickColor(field, curr, foreground, highlight);

      if (data[curr] == '\u000e') {
        // shift-out: a double-byte run starts after this cell
        paintPlainRun(field, partialStart, partialCount);
        paintCells(new char[] {' '}, (short)1, curr%engine._326(), curr/engine._326(),
            ulineColor, background, field._108(curr));
        pos = curr;
        hasCursor = true;

      } else if (data[curr] == '\u000f') {

        // shift-in: back to single-byte characters
        hasCursor = false;

        partialCount = 0;
        partialStart = (short)((curr + 1)%engine._308());

        paintCells(new char[] {' '}, (short)1, curr%engine._326(), curr/engine._326(),
            ulineColor, background, field._108(curr));

      } else {

        if (hasCursor) {

          short otherPos;
          Color fore2 = ulineColor;

          if (pos%2 == curr%2) {
            otherPos = (short)((curr + engine._308() - 1)%engine._308());
            if (highlights.size() > 0) {
              highlight = highlightFor(field, otherPos);
              ulineColor = pickColor(
                field, otherPos, foreground, highlight);
            }
          } else {
            otherPos = curr;
            if (highlights.size() > 0) {
              short newPos = (short)((curr + 1)%engine._308());
              highlight = highlightFor(field, newPos);
              fore2 = pickColor(field, newPos, foreground, highlight);
            }
          }

          paintCursorCell(data, otherPos, otherPos%engine._326(), otherPos/engine._326(),
            ulineColor, fore2, background, field._108(otherPos));
          skipNext = true;
        } else {
          ++partialCount;
        }
      }

    }

    if (partialCount > 0) {
      paintPlainRun(field, partialStart, partialCount);
    }
  }

  private void paintPlainRun(
      _We17 field,
      short start,
      short count) {

    char[] buf = new char[engine._326()];

    char[] data = engine._277();

    if (count == 0) {
      return;
    }

    Color fg = foregroundColor(field, start);

    Color hi = highlightFor(field, start);

    Color bg = fillColor(field, start, fg, hi);

    Color fore = pickColor(field, start, fg, hi);

    boolean underline = field._108(start);

    int cellCount = 0;

    if (field._109() == start ||
        data[start] == '\0') {
      buf[cellCount++] = ' ';
    } else {
      buf[cellCount++] = data[start];
    }

    Color fg2;
    Color bg2;
    Color fore2;
    boolean underline2;

    short partialStart = start;

    for (short i = 1; i < count; ++i) {

      int index = (start + i)%engine._308();

      fg2 = foregroundColor(field, (short)index);

      hi = highlightFor(field, (short)index);

      bg2 = fillColor(field, (short)index, fg2, hi);

      fore2 = pickColor(field, (short)index, fg2, hi);

      underline2 = field._108((short)index);

      // flush the collected cells when the look changes or a new row starts
      if (bg2 != bg || fore2 != fore || underline2 != underline ||
          (index%engine._326()) == 0) {
        paintCells(buf, cellCount, partialStart%engine._326(),
                   partialStart/engine._326(), fore, bg, underline);
        partialStart = (short)index;
        fg = fg2;
        bg = bg2;
        fore = fore2;
        underline = underline2;
        cellCount = 0;
      }

      if (data[index] == '\0') {
        buf[cellCount++] = ' ';
      } else {
        buf[cellCount++] = data[index];
      }
    }

    paintCells(buf, cellCount, partialStart%engine._326(),
               partialStart/engine._326(), fore, bg, underline);

    Color cursorColor;

    if ((cursorColor = cursorColor()) != null) {
      paintCursorBox(field, cursorColor);
    }
  }

  private void paintCursorRun(_We17 field, short start, short count) {

    short fPos = field._109();

    paintPlainRun(field, fPos, (short)1);

    char[] data = engine._277();

    short pos;

    boolean skipNext = false;

    for (short i = 0; i < count; ++i) {

      pos = (short)((start + i)%engine._308());

      if (pos == fPos) {
        continue;
      }

      if (skipNext) {
        skipNext = false;
        continue;
      }

      Color foreground = foregroundColor(field, pos);

      Color highlight = highlightFor(field, pos);

      Color background = fillColor(field, pos, foreground, highlight);

      Color fore = pickColor(field, pos, foreground, highlight);
      Color fore2 = fore;

      short otherPos;

      if (fPos%2 != pos%2) {
        otherPos = pos;
        if (highlights.size() > 0) {
          short newPos = (short)((pos + 1)%engine._308());
          highlight = highlightFor(field, newPos);
          fore2 = pickColor(field, newPos, foreground, highlight);
        }
      } else {
        otherPos = (short)((pos + engine._308() - 1)%engine._308());
        if (highlights.size() > 0) {
          fore = pickColor(field, otherPos,
                                      foreground, highlightFor(field, otherPos));
        }
      }

      paintCursorCell(data, otherPos, otherPos%engine._326(), otherPos/engine._326(),
        fore, fore2, background, field._108(otherPos));

      skipNext = true;
    }

  }

  public void processPending() {

    boolean doFull;

    boolean doRange;

    short start = 0;
    short count = 0;

    synchronized (pendingUpdates) {
      doFull = pendingUpdates.isFull();
      doRange = pendingUpdates.hasRange();

      if (doFull) {
        pendingUpdates.clear();
        doRange = false;
      } else if (doRange) {
        start = pendingUpdates.getStart();
        count = pendingUpdates.getCount();
        pendingUpdates.clear();
      }
    }

    if (doFull) {
      paintBuffer();
    } else if (doRange) {
      repaintRange(start, count);
    }
  }

  private void repaintRange(short start, short count) {

    synchronized (engine._313()) {

      _We17 field = engine._412()._139(start);

      short length = 0;
      short posStart = start;

      for (short i = 0; i < count; ++i) {

        short pos = (short)((start + i)%engine._308());
        if (field._126(pos)) {
          length++;
          continue;
        }

        paintRun(field,
                         posStart, length);

        field = field._106();

        if (field._118()) {
          field = field._106();
        }

        posStart = pos;
        length = 1;
      }

      if (length > 0) {
        paintRun(field, posStart, length);
      }

      paintCursor();
      paintPosition();
      paintHatch();
    }
  }

  public void requestPaint(boolean immediate) {

    if (immediate) {
      pendingUpdates.markFull();
      notifyListener(false);
    } else {
      pendingUpdates.clear();
    }
  }

  private void queueUpdate(_We25 event) {
    pendingUpdates.add(event);
    notifyListener(false);
  }

}
