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

import branorix.util.GraphicsUtils;
import branorix.util.FrameBorder;

public class Screen implements DeviceListener {

  public Image buffer;

  private Component componentK;

  private boolean statusLineShown = false;

  private boolean hatched;

  protected Tn3270Terminal engine;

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

  private FrameBorder positionArea;
  private FrameBorder statusTextArea;
  private FrameBorder dividerArea;
  private FrameBorder connectionArea;
  private FrameBorder numericArea;
  private FrameBorder insertArea;
  private FrameBorder messageArea;

  private ChangeListener listener;

  private BorderPainter insertRenderer;
  private BorderPainter overtypeRenderer;
  private BorderPainter inhibitedRenderer;

  private BorderPainter renderer;

  private KeFlasher inputState;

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

    public synchronized void add(DeviceEvent e) {
      if (!full) {
        short newStart = e.getStart();
        short newCount = e.getCellCount();
        if (newStart== -1) {
          full = true;
        } else if (count == 0) {
          start = newStart;
          count = newCount;
        } else if (start == newStart && newCount == count) {
          // same range already queued
        } else if (newCount == 1 && newCount == count && (newStart - start) % engine.getViewCols() == 0) {
          // single cell in the same column as the queued one: not in the range
          full = true;
        } else if (start + count == newStart) {
          count += e.getCellCount();
        } else if (newStart + newCount == start) {
          count += e.getCellCount();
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

  public Screen(Tn3270Terminal engine, Component component,
      Font font, boolean statusLine) {

    this.componentK = component;

    this.engine = engine;

    highlights = new Vector();

    inputState = new KeFlasher(this);

    overtypeRenderer = new BorderPainter(inputState);
    insertRenderer = new BorderPainter(inputState);
    inhibitedRenderer = new BorderPainter(inputState);

    renderer = overtypeRenderer;

    insertRenderer.setStyle(BorderPainter.STYLE_SIDELINE);
    overtypeRenderer.setStyle(BorderPainter.STYLE_BLOCK);
    inhibitedRenderer.setStyle(BorderPainter.STYLE_RECTANGLE);

    statusLineShown = statusLine;

    buffer = null;

    positionArea = new FrameBorder(3);
    statusTextArea = new FrameBorder(3);
    dividerArea = new FrameBorder(3);
    connectionArea = new FrameBorder(3);
    numericArea = new FrameBorder(3);
    insertArea = new FrameBorder(3);
    messageArea = new FrameBorder(3);

    positionArea.setFillColor(rulerColor);
    statusTextArea.setFillColor(rulerColor);
    dividerArea.setFillColor(rulerColor);
    connectionArea.setFillColor(rulerColor);
    numericArea.setFillColor(rulerColor);
    insertArea.setFillColor(rulerColor);
    messageArea.setFillColor(rulerColor);

    statusText = DISC_MESSAGE;

    this.font = font;

    setCursorEnabled(false);

    recalculateMetrics();

    engine.addListener(this);

  }

  private Image createBuffer(int width, int height) {
    return componentK.createImage(width, height);
  }

  public synchronized void resizeBuffer() {
    buffer = createBuffer(pixelWidth, pixelHeight);

    if (buffer != null) {
      if (engine.getModelSize() > engine.getViewSize()) {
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

  public void setListener(ChangeListener adapter) {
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
    if (engine.getModelSize() > engine.getViewSize())
      clearPending = true;
    requestPaint(true);
  }

  public void setCursorColor(Color color) {
    insertRenderer.setColor(color);
    overtypeRenderer.setColor(color);
    inhibitedRenderer.setColor(color);
    requestPaint(true);
  }

  public void setRulerColor(Color color) {
    rulerColor = color;
    positionArea.setFillColor(rulerColor);
    statusTextArea.setFillColor(rulerColor);
    dividerArea.setFillColor(rulerColor);
    connectionArea.setFillColor(rulerColor);
    numericArea.setFillColor(rulerColor);
    insertArea.setFillColor(rulerColor);
    messageArea.setFillColor(rulerColor);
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

    numericArea.paint(g);

    FieldNode field = engine.getFieldList().findAtOrBefore(engine.getCursor());

    if (field.isNumeric() && ! field.isProtected()) {

      g.setFont(font);

      g.setColor(statusColor);

      GraphicsUtils.drawCenteredString(NUMERIC_LABEL, g, numericArea.inset());
    }

    g.dispose();
  }

  private void paintConnection() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    connectionArea.paint(g);

    if (engine.isConnected()) {

      String value;

      switch (engine.getMode()) {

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

      GraphicsUtils.drawCenteredString(value, g, connectionArea.inset());
    }

    g.dispose();

  }

  private void paintInsert() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    insertArea.paint(g);

    if (engine.isConnected() && (engine.getMode() == 0 ||
        engine.getMode() == 2)) {
      g.setFont(font);
      g.setColor(statusColor);

      GraphicsUtils.drawCenteredString(engine.isInsertMode() ?
          INSERT_LABEL : OVERTYPE_LABEL, g, insertArea.inset());
    }

    g.dispose();

  }

  private void paintMessage() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    messageArea.paint(g);

    g.setFont(font);

    g.setColor(statusColor);

    String msg = engine.getConnectionInfo();

    if (msg != null) {

      GraphicsUtils.drawCenteredString(
          msg, g, messageArea.inset());

    }

    g.dispose();
  }

  protected String positionString() {
    short position = engine.getCursor();

    int row = 1001 + position/engine.getViewCols();

    int col = 1001 + position%engine.getViewCols();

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

    positionArea.paint(g);

    String posstr = positionString();

    if (posstr != null) {

      g.setFont(font);
      g.setColor(statusColor);
      GraphicsUtils.drawCenteredString(
          posstr, g, positionArea.inset());
    }

    g.dispose();
  }

  private void paintStatusText() {

    if (!statusLineShown) {
      return;
    }

    Graphics g = buffer.getGraphics();

    statusTextArea.paint(g);

    if (engine.isKeyboardLocked()) {

      g.setFont(font);
      g.setColor(statusColor);

      GraphicsUtils.drawCenteredString(statusText,
              g, statusTextArea.inset());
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

    perCharPositioning = (!monospaced || engine.isDbcsMode());

    cellWidth = fm.charWidth('W');
    cellHeight = fm.getHeight();
    leading = fm.getLeading();
    descent = fm.getDescent();
    ascent = fm.getAscent();

    pixelWidth = cellWidth*engine.getModelCols();
    pixelHeight = cellHeight*engine.getModelRows();

    if (statusLineShown) {

      int saveHeight = pixelHeight;

      int statusHeight = cellHeight + 6;

      pixelHeight += statusHeight;

      int ruleX = 0;
      int statusX = cellWidth*8;
      int dividerX = cellWidth*(22);
      int connectionX = cellWidth*(engine.getModelCols() - 34);
      int messageX = cellWidth*(engine.getModelCols() - 29);
      int numericX = cellWidth*(engine.getModelCols() - 19);
      int insertX = cellWidth*(engine.getModelCols() - 10);
      int endX = cellWidth*engine.getModelCols();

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

    } else {
      positionArea.setSize(0, 0);
      dividerArea.setSize(0, 0);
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
    dividerArea.setFillColor(rulerColor);
    dividerArea.paint(g);
    g.dispose();
  }

  public void notifyListener(boolean immediate) {
    if (listener != null) {
      listener.onChange(immediate);
    }
  }

  public void setCursorEnabled(boolean enabled) {
    renderer = enabled ? (engine.isInsertMode() ? insertRenderer : overtypeRenderer)
        : inhibitedRenderer;

    if (buffer != null) {
      requestPaint(true);
    }
  }

  private void paintField(FieldNode field) {
    if (field.isSentinel()) {
      paintRun(field, (short)0, engine.getViewSize());
    } else {
      paintRun(
          field, field.getIndex(), (short)(field.span() + 1));
    }
  }

  private void paintRun(FieldNode field, short start, short length) {

    if (!engine.isDbcsMode()) {

      paintPlainRun(field, start, length);

    } else {
      if (field.getFlag()) {
        paintShiftRun(field, start, length);
      } else if (field.getAttr() == 248) {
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

  protected Color pickColor(FieldNode field, short pos,
                                       Color bgn, Color bln) {
    return field.isF2Marker(pos) ? bgn : bln;
  }

  private Color highlightFor(FieldNode field, short pos) {
    for (int i = highlights.size() - 1; i >= 0; --i) {
      ColorBand highlight = (ColorBand)highlights.elementAt(i);
      if (highlight.contains(pos)) {
        return highlight.getColor();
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

  protected Color fillColor(FieldNode field, short pos,
                                       Color bgn, Color bln) {
    if (field.isHidden()) {
      return field.isF2Marker(pos) ? bgn : bln;
    }
    if (field.isF2Marker(pos)) {
      return bln;
    } else if (field.isF1Marker(pos)) {
      if (engine.isConnected()) {
        inputState.wake();
      }
      return inputState.isOn() ? bgn : bln;
    } else {
      return bgn;
    }

  }

  private Color foregroundColor(FieldNode field, short pos) {
    char[] fmtbuf = engine.getColors();
    Color foreground;
    if (fmtbuf[pos] != '\0') {
      foreground = palette[fmtbuf[pos] & 0xf];
    } else if (!field.isSentinel() && fmtbuf[field.getIndex()] != '\0') {
      foreground = palette[fmtbuf[field.getIndex()] & 0xf];
    } else {
      if (field.isProtected()) {
        if (field.isIntensified()) {
          foreground = brightColor;
        } else {
          foreground = intenseColor;
        }
      } else {
        if (field.isIntensified()) {
          foreground = alertColor;
        } else {
          foreground = normalColor;
        }
      }
    }
    return foreground;
  }

  private void paintCursorBox(FieldNode unformattedField, Color c) {
    int column = unformattedField.getIndex()%engine.getViewCols();
    int row = unformattedField.getIndex()/engine.getViewCols();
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
    short pos = engine.getCursor();
    FieldNode field = engine.getFieldList().findAtOrBefore(pos);

    char[] characters = { engine.getChars()[pos] };

    if (characters[0] == '\0') {
      characters[0] = ' ';
    }

    short unformattedPos = field.getIndex();

    if (pos == unformattedPos) {
      characters[0] = ' ';
    }

    Color foreground = foregroundColor(field, pos);

    Color highlight = highlightFor(field, pos);

    Color fg = renderer.colorFor(foreground, highlight, field.isF2Marker(pos));
    Color bg = renderer.altColorFor(foreground, highlight, field.isF2Marker(pos));

    Color fore = pickColor(field, pos, bg, fg);
    Color back = fillColor(field, pos, bg, fg);

    boolean underline = false;

    if (engine.isDbcsMode()) {

      Color fore2 = fore;

      int shiftType = 0;

      short otherPos  = -1;

      int shiftCase = engine.getCellType(pos);

      if (shiftCase == 1) {

        otherPos  = pos;

        underline = true;

        if (highlights.size() > 0) {

          int newPos = (pos + 1)%engine.getViewSize();

          Color highlight2 = highlightFor(field, (short)newPos);

          fore2 = pickColor(field, (short)newPos, bg,
                      renderer.colorFor(foreground, highlight2,
                                           field.isF2Marker((short)newPos)));
        }

      } else if (shiftCase == 2) {

        otherPos = (short)((pos + engine.getViewSize() - 1)%engine.getViewSize());
      }

      if (otherPos != -1) {

        paintCursorCell(engine.getChars(), otherPos, otherPos%engine.getViewCols(), otherPos/engine.getViewCols(),
          fore, fore2, back, field.isF4Marker(otherPos));
      } else {

        if (shiftCase == 4) {

          characters[0] = '<';

        } else if (shiftCase == 5) {
          characters[0] = '>';
        }

        paintCells(characters, 1, pos%engine.getViewCols(), pos/engine.getViewCols(),
                   fore, back, field.isF4Marker(pos));
      }
    } else {

      paintCells(characters, 1, pos%engine.getViewCols(), pos/engine.getViewCols(),
                 fore, back, field.isF4Marker(pos));
    }

    Graphics cursorGraphics = buffer.getGraphics();

    Rectangle bounds =
        new Rectangle(pos%engine.getViewCols()*cellWidth, pos/engine.getViewCols()*cellHeight, cellWidth, cellHeight);

    renderer.paint(cursorGraphics, bounds, underline);

    cursorGraphics.dispose();

    paintNumeric();
  }

  private void paintRows() {

    FieldList list = engine.getFieldList();

    if (!list.isEmpty()) {

      for (FieldNode field = list.getHead().getPrev(); !field.isSentinel();
           field = field.getPrev()) {
        paintField(field);
      }

    } else {
      paintField(list.getHead());
    }

    paintCursor();
  }

  private void paintBuffer() {

    synchronized (engine.getUserObject()) {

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

    return (short)(row*engine.getViewCols() + column);
  }

  public void insertModeChanged(DeviceEvent event) {
    if (renderer != inhibitedRenderer)
      renderer = engine.isInsertMode() ? insertRenderer : overtypeRenderer;
    requestPaint(true);
  }

  public void sessionStateChanged(DeviceEvent event) {

    if (event.getNewSessionState() == Tn3270Terminal.STATE_CONNECTED) {

      statusText = SYSTEM_MESSAGE;

      inputState.start();

      requestPaint(true);

    } else if (event.getNewSessionState() == Tn3270Terminal.STATE_DISCONNECTED) {

      statusText = DISC_MESSAGE;

      inputState.stop();

      requestPaint(true);
    }
  }

  public void dataStreamError(DeviceEvent event) {

      statusText = DSERR_MESSAGE;

      beep();

      requestPaint(true);
  }

  public void terminalModeChanged(DeviceEvent event) {

    if (!statusLineShown) {
      return;
    }

    requestPaint(true);
  }

  public void keyboardLockChanged(DeviceEvent event) {
    if (!event.isFromHost()) {
      statusText = SYSTEM_MESSAGE;
      requestPaint(true);
    }
  }

  public void hostChangedScreen(DeviceEvent event) {
    if (lastBufferSize > engine.getViewSize()) {
      clearPending = true;
    }

    lastBufferSize = engine.getViewSize();

    Tn3270Terminal source = (Tn3270Terminal)event.getSource();

    if (source.isAlarmSounded()) {
      beep();
    }

    requestPaint(true);
  }

  public void cellsChanged(DeviceEvent event) {
    statusText = SYSTEM_MESSAGE;
    queueUpdate(event);
  }

  public void dispose() {
    if (inputState != null) {
      inputState.stop();
      inputState = null;
    }

    buffer = null;

    if (engine != null) {
      engine.removeListener(this);
      engine = null;
    }
  }

  public BorderPainter getOvertypeRenderer() {
    return overtypeRenderer;
  }

  public BorderPainter getInsertRenderer() {
    return insertRenderer;
  }

  public void addHighlight(ColorBand highlight) {
    highlights.addElement(highlight);
    requestPaint(true);
  }

  public void removeHighlight(ColorBand highlight) {
    highlights.removeElement(highlight);
    requestPaint(true);
  }

  public void clearHighlights() {
    highlights.removeAllElements();
    requestPaint(true);
  }

  public void setMonochrome(boolean reversed) {

    Color oldBackground = background;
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

    insertRenderer.setColor(rmon);
    overtypeRenderer.setColor(rmon);
    inhibitedRenderer.setColor(rmon);

    for (int i = 0; i < 16; ++i) {
      if (palette[i].equals(oldBackground)) {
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
    inputState.start();
  }

  public void unlockInput() {
    inputState.stop();
  }

  private void paintShiftRun(FieldNode field, short start, short length) {

    short pos = engine.findShiftOut(start);

    boolean hasCursor = pos != -1;

    char[] data = engine.getChars();

    short partialStart = start;

    short partialCount = 0;

    boolean skipNext = false;

    for (short i = 0; i < length; ++i) {

      short curr = (short)((start + i)%engine.getViewSize());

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
        paintCells(new char[] {' '}, (short)1, curr%engine.getViewCols(), curr/engine.getViewCols(),
            ulineColor, background, field.isF4Marker(curr));
        pos = curr;
        hasCursor = true;

      } else if (data[curr] == '\u000f') {

        // shift-in: back to single-byte characters
        hasCursor = false;

        partialCount = 0;
        partialStart = (short)((curr + 1)%engine.getViewSize());

        paintCells(new char[] {' '}, (short)1, curr%engine.getViewCols(), curr/engine.getViewCols(),
            ulineColor, background, field.isF4Marker(curr));

      } else {

        if (hasCursor) {

          short otherPos;
          Color fore2 = ulineColor;

          if (pos%2 == curr%2) {
            otherPos = (short)((curr + engine.getViewSize() - 1)%engine.getViewSize());
            if (highlights.size() > 0) {
              highlight = highlightFor(field, otherPos);
              ulineColor = pickColor(
                field, otherPos, foreground, highlight);
            }
          } else {
            otherPos = curr;
            if (highlights.size() > 0) {
              short newPos = (short)((curr + 1)%engine.getViewSize());
              highlight = highlightFor(field, newPos);
              fore2 = pickColor(field, newPos, foreground, highlight);
            }
          }

          paintCursorCell(data, otherPos, otherPos%engine.getViewCols(), otherPos/engine.getViewCols(),
            ulineColor, fore2, background, field.isF4Marker(otherPos));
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
      FieldNode field,
      short start,
      short count) {

    char[] buf = new char[engine.getViewCols()];

    char[] data = engine.getChars();

    if (count == 0) {
      return;
    }

    Color fg = foregroundColor(field, start);

    Color hi = highlightFor(field, start);

    Color bg = fillColor(field, start, fg, hi);

    Color fore = pickColor(field, start, fg, hi);

    boolean underline = field.isF4Marker(start);

    int cellCount = 0;

    if (field.getIndex() == start ||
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

      int index = (start + i)%engine.getViewSize();

      fg2 = foregroundColor(field, (short)index);

      hi = highlightFor(field, (short)index);

      bg2 = fillColor(field, (short)index, fg2, hi);

      fore2 = pickColor(field, (short)index, fg2, hi);

      underline2 = field.isF4Marker((short)index);

      // flush the collected cells when the look changes or a new row starts
      if (bg2 != bg || fore2 != fore || underline2 != underline ||
          (index%engine.getViewCols()) == 0) {
        paintCells(buf, cellCount, partialStart%engine.getViewCols(),
                   partialStart/engine.getViewCols(), fore, bg, underline);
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

    paintCells(buf, cellCount, partialStart%engine.getViewCols(),
               partialStart/engine.getViewCols(), fore, bg, underline);

    Color cursorColor;

    if ((cursorColor = cursorColor()) != null) {
      paintCursorBox(field, cursorColor);
    }
  }

  private void paintCursorRun(FieldNode field, short start, short count) {

    short fPos = field.getIndex();

    paintPlainRun(field, fPos, (short)1);

    char[] data = engine.getChars();

    short pos;

    boolean skipNext = false;

    for (short i = 0; i < count; ++i) {

      pos = (short)((start + i)%engine.getViewSize());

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
          short newPos = (short)((pos + 1)%engine.getViewSize());
          highlight = highlightFor(field, newPos);
          fore2 = pickColor(field, newPos, foreground, highlight);
        }
      } else {
        otherPos = (short)((pos + engine.getViewSize() - 1)%engine.getViewSize());
        if (highlights.size() > 0) {
          fore = pickColor(field, otherPos,
                                      foreground, highlightFor(field, otherPos));
        }
      }

      paintCursorCell(data, otherPos, otherPos%engine.getViewCols(), otherPos/engine.getViewCols(),
        fore, fore2, background, field.isF4Marker(otherPos));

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

    synchronized (engine.getUserObject()) {

      FieldNode field = engine.getFieldList().findAtOrBefore(start);

      short length = 0;
      short posStart = start;

      for (short i = 0; i < count; ++i) {

        short pos = (short)((start + i)%engine.getViewSize());
        if (field.containsPos(pos)) {
          length++;
          continue;
        }

        paintRun(field,
                         posStart, length);

        field = field.getPrev();

        if (field.isSentinel()) {
          field = field.getPrev();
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

  private void queueUpdate(DeviceEvent event) {
    pendingUpdates.add(event);
    notifyListener(false);
  }

}
