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

import branorix.util._Na122;
import branorix.util._Na188;

public class TerminalScreen implements _Na19 {

    public Image image;

    private Component component;

    private boolean statusEnabled = false;

    private boolean crosshatch;

    protected _Na203 session;

    // normal text color - green
    private Color normalColor = Color.green;

    // protected usage color - cyan
    private Color protectedColor = Color.cyan;

    // intense usage color - red
    private Color intenseColor = Color.red;

    // protected intense usage color - white
    private Color intenseProtectedColor = Color.white;

    // background color - black
    private Color backgroundColor = Color.black;

    private Color lightGrayColor = Color.lightGray;

    // grid color
    private Color gridColor = Color.gray;

    // status text color
    private Color statusTextColor = Color.black;

    private Font font;

    // indicates whether or not to center individual
    // characters for emulation of full width attributes
    private boolean centerChars = true;

    private int cellWidth;

    private int cellHeight;

    private int leading;

    private int descent;

    private int ascent;

    private int imageWidth;

    private int imageHeight;

    private int lastBufferSize;

    private boolean needsFullRedraw = false;

    private _Na122 positionArea;

    private _Na122 messageArea;

    private _Na122 blankArea;

    private _Na122 connectionArea;

    private _Na122 numericArea;

    private _Na122 insertArea;

    private _Na122 infoArea;

    private _Na22 callback;

    private _Na63 insertCursor;

    private _Na63 overtypeCursor;

    private _Na63 inactiveCursor;

    private _Na63 activeCursor;

    private _Na48 displayState;

    private String statusMessage;

    private Vector highlights;

    private UpdateTracker updates = new UpdateTracker();

    private static final String INSERT_TEXT = "Insert";

    private static final String NUMERIC_TEXT = "Numeric";

    private static final String OVERTYPE_TEXT = "OverType";

    private static final String SYSTEM_TEXT = "< X SYSTEM >";

    private static final String DSERR_TEXT = "< X DSERR >";

    private static final String DISC_TEXT = "< X DISC >";

    private static final String TERMINAL_3270_TEXT = "3270";

    private static final String EMPTY_TEXT = "";

    private static final String SUSPENDED_TEXT = "SUSP";

    private static final char[] BLANK_CHARS = { ' ' };

    private Color[] palette = { Color.black, new Color(0, 128, 255), Color.red,
            Color.pink, Color.green, Color.cyan, Color.yellow, Color.white,
            Color.black, new Color(0, 64, 255), Color.orange, Color.magenta,
            Color.green.brighter(), Color.cyan.brighter(), Color.gray,
            Color.white };

    public TerminalScreen(_Na203 session, Component component, Font font,
            boolean statusEnabled) {

        this.component = component;
        this.session = session;
        highlights = new Vector();
        displayState = new _Na48(this);

        overtypeCursor = new _Na63(displayState);
        insertCursor = new _Na63(displayState);
        inactiveCursor = new _Na63(displayState);
        activeCursor = overtypeCursor;

        insertCursor._267(3);
        overtypeCursor._267(0);
        inactiveCursor._267(4);

        // display status line if required
        this.statusEnabled = statusEnabled;

        image = null;
        positionArea = new _Na122(3);
        messageArea = new _Na122(3);
        blankArea = new _Na122(3);
        connectionArea = new _Na122(3);
        numericArea = new _Na122(3);
        insertArea = new _Na122(3);
        infoArea = new _Na122(3);

        positionArea._748(gridColor);
        messageArea._748(gridColor);
        blankArea._748(gridColor);
        connectionArea._748(gridColor);
        numericArea._748(gridColor);
        insertArea._748(gridColor);
        infoArea._748(gridColor);

        statusMessage = DISC_TEXT;

        this.font = font;
        setCursorActive(false);
        recalculateLayout();
        session._1059(this);
    }

    private Image createImage(int width, int height) {
        return component.createImage(width, height);
    }

    public synchronized void createScreenImage() {
        image = createImage(imageWidth, imageHeight);
        if (image != null) {
            if (session._1216() > session._1108())
                needsFullRedraw = true;
            requestRepaint(true);
        }
    }

    public void setFont(Font font) {
        if (!this.font.equals(font)) {
            this.font = font;
            recalculateLayout();
        }
    }

    public void setStatusEnabled(boolean enabled) {
        statusEnabled = enabled;
        recalculateLayout();
    }

    public boolean isStatusEnabled() {
        return statusEnabled;
    }

    public void setCallback(_Na22 listener) {
        callback = listener;
    }

    public void setNormalColor(Color color) {
        normalColor = color;
        requestRepaint(true);
    }

    public void setProtectedColor(Color color) {
        protectedColor = color;
        requestRepaint(true);
    }

    public void setIntenseColor(Color color) {
        intenseColor = color;
        requestRepaint(true);
    }

    public void setIntenseProtectedColor(Color color) {
        intenseProtectedColor = color;
        requestRepaint(true);
    }

    public void setBackground(Color color) {
        backgroundColor = color;
        if (session._1216() > session._1108())
            needsFullRedraw = true;
        requestRepaint(true);
    }

    public void setCursorColor(Color color) {
        overtypeCursor._264(color);
        insertCursor._264(color);
        inactiveCursor._264(color);

        requestRepaint(true);
    }

    public void setGridColor(Color color) {
        gridColor = color;
        positionArea._748(gridColor);
        messageArea._748(gridColor);
        blankArea._748(gridColor);
        connectionArea._748(gridColor);
        numericArea._748(gridColor);
        insertArea._748(gridColor);
        infoArea._748(gridColor);
        requestRepaint(true);
    }

    public void setStatusTextColor(Color color) {
        statusTextColor = color;
        requestRepaint(true);
    }

    public Color getGridColor() {
        return gridColor;
    }

    public Color getStatusTextColor() {
        return statusTextColor;
    }

    private void paintNumeric() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        numericArea._752(graphics);

        _Na51 field = ((session._1212())._816(session
                ._1145()));

        if (field._238() && !field._243()) {
            graphics.setFont(font);
            graphics.setColor(statusTextColor);
            _Na188._1000(NUMERIC_TEXT, graphics, numericArea
                    ._749());
        }

        graphics.dispose();
    }

    private void paintConnection() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        connectionArea._752(graphics);

        if (session._1128()) {
            String text;

            switch (session._1211()) {
            case 0:
                text = TERMINAL_3270_TEXT;
                break;

            case 1:
                text = EMPTY_TEXT;
                break;

            case 2:
                text = SUSPENDED_TEXT;
                break;

            default:
                text = "ERR";
            }

            graphics.setFont(font);
            graphics.setColor(statusTextColor);
            _Na188._1000(text, graphics, connectionArea._749());
        }

        graphics.dispose();
    }

    private void paintInsert() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        insertArea._752(graphics);

        if (session._1128()
                && (session._1211() == 0 || session
                        ._1211() == 2)) {
            graphics.setFont(font);
            graphics.setColor(statusTextColor);
            _Na188._1000(session._1153() ? INSERT_TEXT
                    : OVERTYPE_TEXT, graphics, insertArea._749());
        }

        graphics.dispose();
    }

    private void paintInfo() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        infoArea._752(graphics);
        graphics.setFont(font);
        graphics.setColor(statusTextColor);

        // get info string from the session and display
        String info = session._1191();
        if (info != null)
            _Na188._1000(info, graphics, infoArea._749());

        graphics.dispose();
    }

    /**
     * Helper method to get the text for the current cursor position as a
     * three digit row and column separated by '/'.
     * 
     * @return The status text for the position area
     * 
     */
    protected String getPositionText() {
        short cursor = session._1145();
        short cols = session._1126();

        int row = 1001 + (cursor / cols);
        int col = 1001 + (cursor % cols);

        return new StringBuffer(Integer.toString(row).substring(1)).append("/")
                .append(Integer.toString(col).substring(1)).toString();
    }

    private void paintPosition() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        positionArea._752(graphics);

        String position = getPositionText();
        if (position != null) {
            graphics.setFont(font);
            graphics.setColor(statusTextColor);

            _Na188._1000(position, graphics,
                    positionArea._749());
        }

        graphics.dispose();
    }

    private void paintMessage() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        messageArea._752(graphics);

        if (session._1206()) {
            graphics.setFont(font);
            graphics.setColor(statusTextColor);
            _Na188._1000(statusMessage, graphics, messageArea
                    ._749());
        }

        graphics.dispose();
        paintCrosshatch();
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public static Dimension computeSize(Font font, boolean withStatus,
            int rows, int cols) {
        Dimension result;

        FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
        int cellWidth = fm.charWidth('W'); // cell width taken from 'W'
        int cellHeight = fm.getHeight();

        int imageWidth = cellWidth * cols;
        int imageHeight = cellHeight * rows;
        if (withStatus)
            imageHeight += cellHeight + 6; // for 2 pel gutter and border

        result = new Dimension(imageWidth, imageHeight);
        return result;
    }

    public void recalculateLayout() {

        FontMetrics fm = component.getFontMetrics(font);

        if (fm.charWidth('W') != fm.charWidth(' ')
                || session._1174())
            // for full width, we center characters
            // otherwise, a ' ' character reduces cursor width
            // and splits logical characters
            centerChars = true;
        else
            // no need to center - means faster painting
            centerChars = false;

        cellWidth = fm.charWidth('W');
        cellHeight = fm.getHeight();
        leading = fm.getLeading();
        descent = fm.getDescent();
        ascent = fm.getAscent();

        imageWidth = cellWidth * session._1187();
        imageHeight = cellHeight * session._1164();

        // calc. size of components if statusbar uses them
        if (statusEnabled) {
            // two pel gutter then text then two pel border
            int y = imageHeight;
            int h = cellHeight + 6;
            imageHeight += h;

            int x0 = cellWidth * 0;
            int x1 = cellWidth * 8;
            int x2 = cellWidth * 22;
            int x3 = cellWidth * (session._1187() - 34);
            int x4 = cellWidth * (session._1187() - 29);
            int x5 = cellWidth * (session._1187() - 19);
            int x6 = cellWidth * (session._1187() - 10);
            int x7 = cellWidth * session._1187();

            positionArea.setBounds(x0, y, x1 - x0, h);
            messageArea.setBounds(x1, y, x2 - x1, h);
            blankArea.setBounds(x2, y, x3 - x2, h);
            connectionArea.setBounds(x3, y, x4 - x3, h);
            infoArea.setBounds(x4, y, x5 - x4, h);
            numericArea.setBounds(x5, y, x6 - x5, h);
            insertArea.setBounds(x6, y, x7 - x6, h);
        } else {
            positionArea.setSize(0, 0);
            blankArea.setSize(0, 0);
        }

        createScreenImage();
        requestRepaint(true);
    }

    public void bell() {
        beep();
    }

    private void beep() {
        try {
            Toolkit.getDefaultToolkit().beep();
        } catch (Exception exception) {
        }
    }

    private void clearBlank() {
        if (!statusEnabled)
            return;
        Graphics graphics = image.getGraphics();

        blankArea._748(gridColor);
        blankArea._752(graphics);

        graphics.dispose();
    }

    public void setCursorActive(boolean active) {
        activeCursor = active ? session
                ._1153() ? insertCursor : overtypeCursor : inactiveCursor;
        if (image != null)
            // request a repaint so that the cursor gets redrawn
            requestRepaint(true);
    }

    private void paintField(_Na51 field) {
        if (field._232()) {
            paintSpan(field, (short) 0, session._1108());
        } else {
            paintSpan(field, field._223(), (short) (field._244() + 1));
        }
    }

    private void paintSpan(_Na51 field, short start, short count) {
        if (!session._1174()) {
            paint28x(field, start, count);
            return;
        }
        if (field._235()) {
            paintMixedSpan(field, start, count);
        } else if (field._234() == 0xf8) {
            paintFieldRun(field, start, count);
        } else {
            paint28x(field, start, count);
        }
    }

    private void drawCell(char[] data, short index, int x, int y,
            Color background1, Color background2, Color foreground,
            boolean underline) {
        int x0 = x * cellWidth;
        int y0 = (y + 1) * cellHeight - descent;
        int y1 = (y + 0) * cellHeight;
        char[] ndata = data;

        if (ndata[index] == '\u0000') {
            ndata = BLANK_CHARS;
            index = 0;
        }

        Graphics graphics = image.getGraphics();
        graphics.setColor(background1);
        graphics.fillRect(x0, y1, cellWidth, cellHeight);
        graphics.setColor(background2);
        graphics.fillRect(x0 + cellWidth, y1, cellWidth, cellHeight);
        graphics.setColor(foreground);
        graphics.setFont(font);

        FontMetrics fontMetrics = graphics.getFontMetrics();
        graphics.drawChars(ndata, index, 1, x0
                + ((cellWidth * 2) - fontMetrics.charWidth(ndata[index])) / 2,
                y0);

        if (underline)
            graphics.drawLine(x0, y0, x0 + cellWidth + cellWidth, y0);

        graphics.dispose();
    }

    private void drawRun(char[] data, int length, int x, int y,
            Color background, Color foreground, boolean underline) {
        int x0 = x * cellWidth;
        int y0 = (y + 1) * cellHeight - descent;
        int y1 = (y + 0) * cellHeight;

        Graphics graphics = image.getGraphics();

        graphics.setColor(background);
        graphics.fillRect(x0, y1, length * cellWidth, cellHeight);
        graphics.setColor(foreground);
        graphics.setFont(font);

        // for full width attributes we must center chars
        if (centerChars) {

            FontMetrics fontMetrics = graphics.getFontMetrics();
            for (int i = 0; i < length; i++) {
                graphics.drawChars(data, i, 1, x0
                        + (cellWidth - fontMetrics.charWidth(data[i]))
                        / 2
                        + i * cellWidth, y0);
            }

        } else
            graphics.drawChars(data, 0, length, x0, y0);

        if (underline)
            graphics.drawLine(x0, y0, x0 + length * cellWidth, y0);

        graphics.dispose();
    }

    protected Color pickColor(_Na51 field, short index, Color lightColor,
            Color darkColor) {
        if (field._230(index))
            return lightColor;
        return darkColor;
    }

    private Color findHighlightColor(_Na51 field, short index) {
        for (int i = highlights.size() - 1; i >= 0; i--) {
            _Na157 highlight = (_Na157) highlights
                    .elementAt(i);
            if (highlight._892(index))
                return highlight._894();
        }
        return backgroundColor;
    }

    public void setPaletteColor(int index, Color color) {
        if (index < 0 || index > 15 || color == null)
            throw new IllegalArgumentException();

        palette[index] = color;
        requestRepaint(true);
    }

    public Color getPaletteColor(int index) {
        if (index < 0 || index > 15)
            throw new IllegalArgumentException();

        return palette[index];
    }

    protected Color pickBackColor(_Na51 field, short index,
            Color lightColor, Color darkColor) {
        if (field._212()) {
            if (field._230(index))
                return lightColor;
            return darkColor;
        }
        if (field._230(index))
            return darkColor;
        if (field._245(index)) {

            // check for status updates
            if (session._1128())
                displayState._207();

            if (!displayState._209())
                return darkColor;
        }
        return lightColor;
    }

    private Color pickForeground(_Na51 extendedField, short index) {
        Color color;
        char[] extendedAttributes = session._1190();

        if (extendedAttributes[index] != 0)
            color = palette[extendedAttributes[index] & 0x000f];
        else if (!extendedField._232()
                && extendedAttributes[extendedField._223()] != 0)
            color = palette[extendedAttributes[extendedField._223()] & 0x000f];
        else if (extendedField._243()) {
            if (extendedField._239())
                color = intenseProtectedColor;
            else
                color = protectedColor;
        } else if (extendedField._239())
            color = intenseColor;
        else
            color = normalColor;
        return color;
    }

    private void drawMark(_Na51 field, Color markColor) {
        int col = field._223() % session._1126();
        int row = field._223() / session._1126();

        Graphics graphics = image.getGraphics();

        int x = col * cellWidth;
        int y = row * cellHeight;

        graphics.setColor(markColor);
        graphics.drawRect(x + 1, y + 1, cellWidth - 3, cellHeight - 3);

        graphics.dispose();
    }

    protected Color getMarkColor() {
        return null;
    }

    protected void paintCursor() {
        short cursorAt = session._1145();
        _Na51 field = session._1212()._816(cursorAt);

        char[] cell = { session._1077()[cursorAt] };

        if (cell[0] == '\u0000' || cursorAt == field._223())
            cell[0] = ' ';

        Color foreground = pickForeground(field, cursorAt);
        Color highlight = findHighlightColor(field, cursorAt);

        Color cursorNormal = activeCursor._270(foreground, highlight,
                field._230(cursorAt));
        Color cursorReverse = activeCursor._265(foreground, highlight,
                field._230(cursorAt));

        Color background1 = pickColor(field, cursorAt, cursorReverse,
                cursorNormal);

        Color textColor = pickBackColor(field, cursorAt, cursorReverse,
                cursorNormal);

        boolean underline = false;
        if (session._1174()) {

            Color background2 = background1;
            short thirdCell;

            int mode = session._1043(cursorAt);

            if (mode == 1) {
                thirdCell = cursorAt;
                underline = true;

                // ONLY NEED TO COLOR BACKGROUND 2 (RIGHT) IF HIGHLIGHTS EXIST
                if (highlights.size() > 0) {
                    short rightCellAt = (short) ((cursorAt + 1)
                            % session._1108());
                    highlight = findHighlightColor(field,
                            rightCellAt);
                    background2 = pickColor(field, rightCellAt,
                            cursorReverse,
                            (activeCursor._270(foreground, highlight, field
                                    ._230(rightCellAt))));
                }
            } else if (mode == 2) {
                thirdCell = (short) ((cursorAt + session._1108() - 1) % session
                        ._1108());
            } else {
                thirdCell = -1;
            }

            if (thirdCell != -1)
                drawCell(session._1077(), thirdCell, thirdCell
                        % session._1126(), thirdCell
                        / session._1126(), background1, background2,
                        textColor, field._222(thirdCell));
            else {
                if (mode == 4)
                    cell[0] = '<';
                else if (mode == 5)
                    cell[0] = '>';
                drawRun(cell, 1, cursorAt % session._1126(), cursorAt
                        / session._1126(), background1, textColor, field
                        ._222(cursorAt));
            }

        } else
            drawRun(cell, 1, cursorAt % session._1126(), cursorAt
                    / session._1126(), background1, textColor,
                    field._222(cursorAt));

        // get cursor shape for active cursor and paint it onto canvas

        Graphics graphics = image.getGraphics();

        Rectangle rectangle = new Rectangle(cursorAt % session._1126()
                * cellWidth, cursorAt / session._1126() * cellHeight,
                cellWidth, cellHeight);

        activeCursor._263(graphics, rectangle, underline);

        graphics.dispose();

        // update numeric status
        paintNumeric();
    }

    private void paintCells() {
        _Na134 fieldHolder = session._1212();
        if (!fieldHolder._810()) {

            _Na51 field = fieldHolder._817()._220();
            while (!field._232()) {
                paintField(field);
                field = field._220();
            }

        } else {
            paintField(fieldHolder._817());
        }
        // redraw cursor
        paintCursor();
    }

    private void repaintAll() {
        synchronized (session._1113()) {
            if (needsFullRedraw) {
                needsFullRedraw = false;
                Graphics graphics = image.getGraphics();
                graphics.setColor(backgroundColor);
                graphics.fillRect(0, 0, imageWidth, imageHeight
                        - blankArea.getSize().height);
                graphics.dispose();
            }

            paintCells();
            paintPosition();
            paintInsert();
            paintConnection();
            paintNumeric();
            paintMessage();
            paintInfo();

            clearBlank();
            paintCrosshatch();
        }
    }

    public short cellAt(int x, int y) {
        if (x < 0 || y < 0 || x >= imageWidth
                || y >= imageHeight - positionArea.height)
            return -1;

        int row = y / cellHeight;
        int col = x / cellWidth;
        return (short) (row * session._1126() + col);
    }

    // session event handlers
    public void _60(_Na174 event) {
        if (activeCursor != inactiveCursor)
            activeCursor = session._1153() ? insertCursor
                    : overtypeCursor;
        requestRepaint(true);
    }

    public void _62(_Na174 event) {
        if (event._974() == 3) {
            statusMessage = SYSTEM_TEXT;
            displayState._208();
            requestRepaint(true);
        } else if (event._974() == 0) {
            statusMessage = DISC_TEXT;
            displayState._206();
            requestRepaint(true);
        }
    }

    public void _56(_Na174 event) {
        statusMessage = DSERR_TEXT;
        beep();
        requestRepaint(true);
    }

    public void _61(_Na174 event) {
        if (!statusEnabled)
            return;
        requestRepaint(true);
    }

    public void _58(_Na174 event) {
        if (!event._968()) {
            statusMessage = SYSTEM_TEXT;
            requestRepaint(true);
        }
    }

    public void _59(_Na174 event) {
        if (lastBufferSize > session._1108()) {
            needsFullRedraw = true;
        }
        lastBufferSize = session._1108();

        if (((_Na203) event.getSource())._1215())
            beep();
        requestRepaint(true);
    }

    public void _57(_Na174 event) {
        statusMessage = SYSTEM_TEXT;
        queueEvent(event);
    }

    public void release() {
        if (displayState != null) {
            displayState._206();
            displayState = null;
        }
        image = null;
        if (session != null) {
            session._1200(this);
            session = null;
        }
    }

    public _Na63 getOvertypeCursor() {
        return overtypeCursor;
    }

    public _Na63 getInsertCursor() {
        return insertCursor;
    }

    public void addHighlight(_Na157 h) {
        highlights.addElement(h);
        requestRepaint(true);
    }

    public void removeHighlight(_Na157 h) {
        highlights.removeElement(h);
        requestRepaint(true);
    }

    public void clearHighlights() {
        highlights.removeAllElements();
        requestRepaint(true);
    }

    public void setInverted(boolean flag) {
        Color defaultFG = Color.black;
        Color defaultBG = Color.white;

        if (flag) {
            Color tmp = defaultFG;
            defaultFG = defaultBG;
            defaultBG = tmp;
        }

        Color oldBackground = backgroundColor;
        backgroundColor = defaultFG;
        normalColor = defaultBG;
        protectedColor = defaultBG;
        intenseProtectedColor = defaultBG;
        intenseColor = defaultBG;

        insertCursor._264(defaultBG);
        overtypeCursor._264(defaultBG);
        inactiveCursor._264(defaultBG);

        for (int x = 0; x < 16; x++) {
            if (palette[x].equals(oldBackground))
                palette[x] = defaultFG;
            else
                palette[x] = defaultBG;
        }

        setGridColor(defaultFG);
        setStatusTextColor(defaultBG);
    }

    private void paintCrosshatch() {
        if (!crosshatch)
            return;

        Graphics g = image.getGraphics();

        if ((backgroundColor.getRed() + backgroundColor.getGreen() + backgroundColor
                .getBlue()) > 381)
            g.setColor(Color.darkGray);
        else
            g.setColor(Color.lightGray);

        int size = java.lang.Math.max(imageWidth, imageHeight);

        for (int x = 0; x < size; x += 5) {
            g.drawLine(x, 0, size, size - x);
            g.drawLine(0, x, size - x, size);
        }

        g.dispose();
    }

    public void setCrosshatch(boolean flag) {
        crosshatch = flag;
    }

    public void lockDisplay() {
        displayState._208();
    }

    public void unlockDisplay() {
        displayState._206();
    }

    private void paintMixedSpan(_Na51 field, short start, short count) {

        short startSBCS = start;
        short countSBCS = 0;
        short doubleAt = session._1177(start);

        // determine state of SBCS paint mode at start of paint span
        // in case spans 2 shifts
        boolean paintingSBCS = (doubleAt == -1) ? false : true;
        boolean skipNext = false;
        char[] data = session._1077();

        for (short i = 0; i < count; i++) {
            short cellAt = (short) ((start + i) % session._1108());

            if (skipNext)
                skipNext = false;
            else {
                Color foreground = pickForeground(field, cellAt);
                Color highlight = findHighlightColor(field, cellAt);

                Color background2 = pickBackColor(field, cellAt, foreground,
                        highlight);

                Color background1 = pickColor(field, cellAt, foreground,
                        highlight);

                // handle shifts and end of paint runs
                if (data[cellAt] == 0x0e) // SO
                {
                    // end of SBCS run
                    paint28x(field, startSBCS, countSBCS);
                    drawRun(new char[] { ' ' }, 1, cellAt % session
                            ._1126(), cellAt / session._1126(),
                            background1, background2, field._222(cellAt));
                    doubleAt = cellAt;
                    paintingSBCS = true;
                } else if (data[cellAt] == 0x0f) // SI
                {
                    // start paint of SBCS run at next position
                    startSBCS = (short) ((cellAt + 1) % session
                            ._1108());
                    countSBCS = 0;
                    drawRun(new char[] { ' ' }, 1, cellAt % session
                            ._1126(), cellAt / session._1126(),
                            background1, background2, field._222(cellAt));
                    paintingSBCS = false;

                    // now handle regular characters
                } else if (paintingSBCS) {
                    paintSBCS(field, cellAt, doubleAt, background1,
                            background2, foreground, data);
                    // the cell pair has been painted, skip its second half
                    skipNext = true;
                } else
                    countSBCS++;
            }
        }

        // paint run of SBCS characters if any left
        if (countSBCS > 0)
            paint28x(field, startSBCS, countSBCS);

    }

    private void paint28x(_Na51 field, short start, short count) {

        char[] run = new char[session._1126()];
        char[] data = session._1077();

        if (count == 0)
            return;

        Color foreground = pickForeground(field, start);
        Color highlight = findHighlightColor(field, start);

        Color background2 = pickBackColor(field, start, foreground, highlight);

        Color background1 = pickColor(field, start, foreground, highlight);

        boolean underline = field._222(start);

        int j = 0;

        if (field._223() != start && data[start] != '\u0000')
            run[j++] = data[start];
        else
            run[j++] = ' ';

        short runStart = start;

        for (short i = 1; i < count; i++) {
            short cellAt = (short) ((start + i) % session._1108());

            Color newForeground = pickForeground(field, cellAt);

            Color newHighlight = findHighlightColor(field, cellAt);

            Color newBackground2 = pickBackColor(field, cellAt, newForeground,
                    newHighlight);

            Color newBackground1 = pickColor(field, cellAt, newForeground,
                    newHighlight);

            boolean newUnderline = field._222(cellAt);

            // if cell attribute has changed or we have hit end of a line
            // then paint run to date
            if (newBackground2 != background2
                    || newBackground1 != background1
                    || newUnderline != underline
                    || ((cellAt % session._1126()) == 0)) {
                // paint run to date
                drawRun(run, j, runStart % session._1126(), runStart
                        / session._1126(), background1, background2,
                        underline);

                // set up new run
                background2 = newBackground2;
                background1 = newBackground1;
                underline = newUnderline;
                j = 0;
                runStart = cellAt;
            }

            // add character to run
            if (data[cellAt] == '\u0000')
                run[j++] = ' ';
            else
                run[j++] = data[cellAt];
        }

        // paint current run
        drawRun(run, j, runStart % session._1126(), runStart
                / session._1126(), background1, background2, underline);

        // if there is an active mark, draw it
        Color markColor = getMarkColor();
        if (markColor != null)
            drawMark(field, markColor);
    }

    private void paintFieldRun(_Na51 field, short start, short count) {
        short at = field._223();

        // paint field attribute byte
        paint28x(field, at, (short) 1);

        // loop through any extended attributes
        char[] data = session._1077();
        boolean skipNext = false;

        for (short i = 0; i < count; i++) {
            short cellAt = (short) ((start + i) % session._1108());
            if (cellAt == at)
                continue;

            if (skipNext)
                skipNext = false;
            else {
                Color foreground = pickForeground(field, cellAt);
                Color highlight = findHighlightColor(field, cellAt);
                Color textColor = pickBackColor(field, cellAt, foreground,
                        highlight);
                Color background1 = pickColor(field, cellAt, foreground,
                        highlight);
                Color background2 = background1;

                if (at % 2 != cellAt % 2) {

                    // THIS SHOULD ONLY BE DONE IF THERE ARE HIGHLIGHTS
                    if (highlights.size() > 0) {
                        short rightCellAt = (short) ((cellAt + 1)
                                % session._1108());
                        background2 = pickColor(field, rightCellAt,
                                foreground, findHighlightColor(field,
                                        rightCellAt));
                    }
                } else {
                    cellAt = (short) ((cellAt + session._1108() - 1) % session
                            ._1108());

                    // THIS SHOULD ONLY BE DONE IF THERE ARE HIGHLIGHTS
                    if (highlights.size() > 0) {
                        short leftCellAt = cellAt;
                        background1 = pickColor(field, leftCellAt,
                                foreground, findHighlightColor(field,
                                        leftCellAt));
                    }
                }
                drawCell(data, cellAt, cellAt % session._1126(), cellAt
                        / session._1126(), background1, background2,
                        textColor, field._222(cellAt));
                skipNext = true;
            }
        }

    }

    private void paintSBCS(_Na51 extendedField, short startCell, short doubleAt,
            Color background1, Color textColor, Color foreground,
            char[] data) {

        short cellAt;
        Color background2 = background1;

        if (doubleAt % 2 != startCell % 2) {
            cellAt = startCell;

            // THIS SHOULD ONLY BE DONE IF THERE ARE HIGHLIGHTS
            if (highlights.size() > 0) {
                short rightCellAt = (short) ((cellAt + 1)
                        % session._1108());
                background2 = pickColor(extendedField, rightCellAt,
                        foreground, findHighlightColor(extendedField,
                                rightCellAt));
            }
        } else {
            cellAt = (short) ((startCell + session._1108() - 1) % session
                    ._1108());

            // THIS SHOULD ONLY BE DONE IF THERE ARE HIGHLIGHTS
            if (highlights.size() > 0) {
                short leftCellAt = cellAt;
                background1 = pickColor(extendedField, leftCellAt,
                        foreground, findHighlightColor(extendedField,
                                leftCellAt));
            }
        }

        drawCell(data, cellAt, cellAt % session._1126(), cellAt
                / session._1126(), background1, background2, textColor,
                extendedField._222(cellAt));
    }

    public void flush() {
        short start = 0;
        short count = 0;
        boolean fullRefresh = false;
        boolean hasRange = false;

        // atomic access to updates object
        synchronized (updates) {
            fullRefresh = updates.isFullRefresh();
            hasRange = updates.hasRange();

            if (fullRefresh) {
                updates.reset();
            } else if (hasRange) {
                start = updates.getStart();
                count = updates.getCount();
                updates.reset();
            }
        }

        if (fullRefresh)
            repaintAll();
        else if (hasRange)
            paintRange(start, count);
    }

    private void paintRange(short start, short count) {
        synchronized (session._1113()) {
            _Na51 field = (session._1212())._816(start);
            short spanStart = start;
            short spanCount = 0;

            for (int i = 0; i < count; i++) {
                short cellAt = (short) ((start + i) % session._1108());

                if (field._240(cellAt))
                    spanCount++;
                else {
                    paintSpan(field, spanStart, spanCount);
                    field = field._220();
                    if (field._232())
                        field = field._220();
                    spanStart = cellAt;
                    spanCount = 1;
                }
            }

            if (spanCount > 0)
                paintSpan(field, spanStart, spanCount);

            paintCursor();
            paintPosition();
            paintCrosshatch();
        }
    }

    public void requestRepaint(boolean flag) {
        if (flag) {
            updates.setFullRefresh();
            // notify the application that a repaint is required
            setCallbackNotify(false);
        } else
            updates.reset();
    }

    private void queueEvent(_Na174 event) {
        // add event to tracker
        updates.add(event);
        // notify the application that updates are required
        setCallbackNotify(false);
    }

    public void setCallbackNotify(boolean flag) {
        if (callback != null)
            callback._65(flag);
    }

    // Inner class to track range of a refresh
    private class UpdateTracker {

        /** Start position for range of updates */
        private short start;

        /** Number of characters in the range */
        private short count;

        /** Flag to indicate required refresh */
        private boolean fullRefresh;

        /**
         * Constructor to create a default <code>UpdateTracker</code>
         * instance.
         */
        public UpdateTracker() {
            fullRefresh = true;
            start = -1;
            count = 0;
        }

        /**
         * Indicates whether the update region is the full screen or a range
         * 
         * @return <code>true</code> if a full refresh is required, otherwise
         *         <code>{@link #getStart()}</code> and
         *         <code>{@link #getCount()}</code> describe the range
         */
        public boolean isFullRefresh() {
            return fullRefresh;
        }

        /**
         * Reset the update region to the default state. The full refresh
         * flag and the range details are cleared.
         */
        public synchronized void reset() {
            fullRefresh = false;
            start = -1;
            count = 0;
        }

        /**
         * Initialise the update region to the full screen.
         */
        public synchronized void setFullRefresh() {
            fullRefresh = true;
        }

        /**
         * Add the specified <code>_Na174</code> to the current region.
         * <p>
         * This method updates the range of this region to reflect the events
         * start position and count.
         * </p>
         * 
         * @param event
         *            The event to include in the update region
         */
        public synchronized void add(_Na174 event) {
            // if a full refresh is indicated then nothing to do
            if (!fullRefresh) {
                // grab details from the event
                short evStart = event._972();
                short evCount = event._977();

                // a start of -1 requests a full refresh
                if (evStart == -1) {
                    fullRefresh = true;
                    return;
                }

                // if the internal count is set to 0 then initialise to the
                // current event region
                if (count == 0) {
                    start = evStart;
                    count = evCount;
                    return;
                }

                // determine where the new region is in relation to the original
                if (start == evStart && evCount == count) {
                    // the same range is already recorded
                    return;
                }

                if ((evCount == 1) && (count == 1)
                        && ((evStart - start) % session._1126() == 0)) {
                    // a single cell in the same column as the recorded
                    // single cell is not in the range
                    fullRefresh = true;
                } else if ((start + count) == evStart) {
                    // just in front - extend current
                    count += event._977();
                } else if ((evStart + evCount) == start) {
                    // just before original - extend and modify original start
                    // point
                    count += event._977();
                    start = evStart;
                } else {
                    // for all other cases use full refresh
                    fullRefresh = true;
                }
            }
        }

        /**
         * Determine if this region details a range as opposed to a full screen.
         * <p>
         * The returned value is only meaningful if <code>isFullRefresh()</code>
         * method returns <code>false</code>
         * </p>
         * 
         * @return <code>true</code> if the update region stores a discrete
         *         range otherwise <code>false</code>
         */
        public boolean hasRange() {
            boolean result;

            if (count > 0)
                result = true;
            else
                result = false;

            return result;
        }

        /**
         * Obtain the starting position of this region
         * 
         * @return The starting position for this region
         */
        public short getStart() {
            return start;
        }

        /**
         * Obtain the number of characters in this region
         * 
         * @return The number of characters in this region
         */
        public short getCount() {
            return count;
        }
    }
}
