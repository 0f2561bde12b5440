/*
 * Draws a single-line text field on a plain AWT canvas and handles its own focus, mouse and
 * keyboard input. Text, caret and anchor form the editing state: the selection is the span between
 * anchor and caret. Every edit routine builds a candidate string and asks acceptChange; on
 * approval it moves caret and anchor together and calls commitText, which repaints and sends a
 * TextEvent. Enter sends an ActionEvent, and processEvent routes both kinds straight to the
 * registered listeners. Painting style and clipboard shortcuts follow one of two conventions,
 * chosen once from the operating system name.
 */
package branorix.util;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.util.Arrays;

public class EditCanvas extends Canvas
{
    private String text;    // Chars of text in the edit field
    private int caret;     // Caret position
    /**
     * Read by acceptChange; it starts false because the constructor never sets it, so every edit
     * is refused with a beep until setChangeAllowed(true) is called.
     */
    private boolean changeAllowed;
    /**
     * Zero shows the real text; any other char makes displayText show that char once per text
     * char, as in a password field.
     */
    private char echoChar;
    private boolean focused;         // Does this component have focus?
    /**
     * Other end of the selection; when it equals caret nothing is selected, otherwise the
     * selection runs from min(anchor, caret) to max(anchor, caret).
     */
    private int anchor;
    /**
     * Count of leading display chars whose total pixel width shifts the drawing sideways in both
     * paint styles.
     */
    private int scrollIndex;
    /**
     * True inserts typed text; false also overwrites the one char after the selection.
     */
    private boolean insertMode;
    private ActionListener actionListener;
    private TextListener textListener;
    private static boolean onWindows = false;
    private static final Color SELECTION_COLOR = new Color(64, 192, 192);
    private int pressedCaret;
    
    /**
     * Reads os.name once at class load; the flag then picks the paint style and decides which
     * mouse copy/paste, Insert toggle and Ctrl shortcuts apply.
     */
    static
    {
        // Detect Windows so its editing conventions can be followed
        String property = System.getProperty("os.name");
        if (property.startsWith("Windows"))
        {
            onWindows = true;
        }
    }

    public EditCanvas()
    {
	this("");
    }

    /**
     * Starts with caret and anchor at 0, insert mode on and no mask. Enabling the focus, mouse and
     * key masks makes AWT deliver those events to the process methods below even when no listener
     * is registered.
     */
    public EditCanvas(String text)
    {
        initMargins(false);
        this.text = text;
        caret = 0;
        scrollIndex = 0;
        anchor = 0;
        echoChar = 0;
        focused = false;
        insertMode = true;

        actionListener = null;

        enableEvents(
            AWTEvent.FOCUS_EVENT_MASK |
            AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK |
            AWTEvent.KEY_EVENT_MASK
        );
        setName(null);
    }
    
    int marginTop;
    int marginBottom;
    int marginLeft;
    int marginRight;
    
    /**
     * Each margin is the base padding plus 2, so top and bottom come to 4 pixels and left and
     * right to 5.
     */
    private void initMargins(boolean useWindowsConventions)
    {
        int vertical = 2;
        int horizontal = 3;
        
        marginTop = vertical + 2;
        marginLeft = horizontal + 2;
        marginRight = horizontal + 2;
        marginBottom = vertical + 2;
    }

    /**
     * Clamps only the upper end, so on "abc" an index of 9 leaves the caret at 3. The anchor is
     * left where it was, so moving the caret this way can open a selection.
     */
    public void setCaretPosition(int index)
    {
        caret = Math.min(index, text.length());
    }

    public int getCaretPosition()
    {
        return (caret);
    }

    public void setChangeAllowed(boolean newValue)
    {
        changeAllowed = newValue;
    }

    public boolean isChangeAllowed()
    {
        return (changeAllowed);
    }

    public void setEchoChar(char c)
    {
        echoChar = c;
    }

    public char getEchoChar()
    {
        return (echoChar);
    }

    /**
     * All measuring and drawing goes through this, so masked text is laid out by the widths of the
     * echo char; with '*' the text "abc" becomes "***".
     */
    protected String displayText()
    {
        if (echoChar == 0)
        {
            return (text);
        }
        char[] masked = new char[text.length()];
        Arrays.fill(masked, echoChar);
        return (new String(masked));
    }

    /**
     * Width is the display text plus left and right margins, height one line plus top and bottom
     * margins; a 50-pixel text in a 15-pixel-high font gives 60 by 23.
     */
    public Dimension getPreferredSize()
    {
        FontMetrics metrics = getFontMetrics(getFont());
	return (new Dimension(
	    marginLeft + metrics.stringWidth(displayText()) + marginRight,
            marginTop + metrics.getHeight() + marginBottom
        ));
    }

    public String getText()
    {
        return (text);
    }

    /**
     * Unlike user edits, this skips acceptChange and sends no TextEvent.
     */
    public void setText(String text)
    {
        this.text = text;
        if (text != null)
        {
            // Keep caret and selection inside the new text
            caret = Math.min(caret, text.length());
            anchor = Math.min(anchor, text.length());
        }
        repaint();
    }

    public boolean isFocusTraversable()
    {
        return (true);
    }

    /**
     * The Windows style draws the caret only while focused and fills selections with
     * SELECTION_COLOR. The generic style draws an I-beam caret whenever nothing is selected and
     * adds a black focus rectangle.
     */
    public void paint(Graphics g)
    {
	if (onWindows == true)
        {
            paintWindowsStyle(g);
        }
        else
        {
            paintGenericStyle(g);
        }
    }

    private void drawCaret(Graphics g, FontMetrics metrics, int top)
    {
        // The caret's x is the width of the display chars before it, so with 7-pixel chars and
        // caret 2 it lands at marginLeft + 14.
        int caretLeft = marginLeft + metrics.charsWidth(displayText().toCharArray(), 0, caret);
        int caretHeight = metrics.getAscent() + 1;
        g.drawLine(
            caretLeft, top,
            caretLeft, top + caretHeight
        );
    }

    public void paintWindowsStyle(Graphics g)
    {
        FontMetrics metrics = g.getFontMetrics();
        // Centres one line of text vertically in the current height.
        int top = (getSize().height - metrics.getHeight()) / 2;
        // Shifts drawing by the pixel width of the first scrollIndex display chars; the shift is
        // undone before the border is drawn, so the border stays fixed.
        int scrollLeft = metrics.charsWidth(displayText().toCharArray(), 0, scrollIndex);
        g.translate(scrollLeft, 0);
        g.drawString(displayText(), marginLeft, top + metrics.getAscent());
        // The band's ends are the widths up to anchor and caret, swapped if the anchor lies to the
        // right. The text is then redrawn in the background colour, clipped to the band, which
        // inverts the selected chars. The old colour and clip are restored for the caret and
        // border.
        if (anchor != caret)
        {
            Color savedColor = g.getColor();
            g.setColor(SELECTION_COLOR);
            int a = metrics.charsWidth(displayText().toCharArray(), 0, anchor);
            int b = metrics.charsWidth(displayText().toCharArray(), 0, caret);
            if (a > b)
            {
                int c = a;
                a = b;
                b = c;
            }
            g.fillRect(
                marginLeft + a,
                top,
                b - a,
                metrics.getHeight()
            );
            Shape clip = g.getClip();
            g.setClip(marginLeft + a, top, b - a, metrics.getHeight());
            g.setColor(getBackground());
            g.drawString(displayText(), marginLeft, top + metrics.getAscent());
            g.setColor(savedColor);
            g.setClip(clip);
        }
        if (focused)
        {
            drawCaret(g, metrics, top);
        }
        g.translate(-scrollLeft, 0);
        // Bevel inset one pixel from the edge: black on the top and left, light gray on the bottom
        // and right.
        g.setColor(Color.black);
        g.drawLine(1, 1, getSize().width - 2, 1);
        g.drawLine(1, 1, 1, getSize().height - 2);
        g.setColor(Color.lightGray);
        g.drawLine(getSize().width - 2, getSize().height - 2, getSize().width - 2, 1);
        g.drawLine(getSize().width - 2, getSize().height - 2, 1, getSize().height - 2);
    }

    /**
     * Draws an I-beam: the same vertical bar as drawCaret, plus strokes across its top and bottom
     * that reach half the width of 'a' on either side.
     */
    private void drawBlockCaret(Graphics g, FontMetrics metrics, int top)
    {
        int caretLeft = marginLeft + metrics.charsWidth(displayText().toCharArray(), 0, caret);
        int caretHeight = metrics.getAscent() + 1;
        g.drawLine(
            caretLeft, top,
            caretLeft, top + caretHeight
        );
        g.drawLine(
            caretLeft - metrics.charWidth('a') / 2, top,
            caretLeft + metrics.charWidth('a') / 2, top
        );
        g.drawLine(
            caretLeft - metrics.charWidth('a') / 2, top + caretHeight,
            caretLeft + metrics.charWidth('a') / 2, top + caretHeight
        );
    }

    public void paintGenericStyle(Graphics g)
    {
        FontMetrics metrics = g.getFontMetrics();
        int top = (getSize().height - metrics.getHeight()) / 2;
        int scrollLeft = metrics.charsWidth(displayText().toCharArray(), 0, scrollIndex);
        // Here the text is drawn before the translation, so only the selection band and caret are
        // shifted by scrollLeft.
        g.drawString(displayText(), marginLeft, top + metrics.getAscent());
        g.translate(scrollLeft, 0);
        if (anchor != caret)
        {
            int a = metrics.charsWidth(displayText().toCharArray(), 0, anchor);
            int b = metrics.charsWidth(displayText().toCharArray(), 0, caret);
            if (a > b)
            {
                int c = a;
                a = b;
                b = c;
            }

            // The band uses the current graphics colour rather than SELECTION_COLOR.
            g.fillRect(
                marginLeft + a,
                top,
                b - a,
                metrics.getHeight()
            );
            Shape clip = g.getClip();
            g.setClip(marginLeft + a, top, b - a, metrics.getHeight());
            Color savedColor = g.getColor();
            g.setColor(getBackground());
            g.drawString(displayText(), marginLeft, top + metrics.getAscent());
            g.setColor(savedColor);
            g.setClip(clip);
        }
        else
        {
            drawBlockCaret(g, metrics, top);
        }
        g.translate(-scrollLeft, 0);
        g.setColor(Color.black);
        g.drawLine(1, 1, getSize().width - 2, 1);
        g.drawLine(1, 1, 1, getSize().height - 2);
        g.setColor(Color.lightGray);
        g.drawLine(getSize().width - 2, getSize().height - 2, getSize().width - 2, 1);
        g.drawLine(getSize().width - 2, getSize().height - 2, 1, getSize().height - 2);
        // The outermost rectangle, at the very edge outside the bevel, marks focus.
        if (focused )
        {
            g.setColor(Color.black);
            g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
        }
    }

    protected void processFocusEvent(FocusEvent event)
    {
        super.processFocusEvent(event);
        // Any focus event other than FOCUS_GAINED, such as losing focus, clears the flag.
        focused = event.getID() == FocusEvent.FOCUS_GAINED;
        repaint();
    }

    protected void processMouseMotionEvent(MouseEvent event)
    {
        super.processMouseMotionEvent(event);
        // Dragging moves only the caret, so the selection grows from the anchor set on press; the
        // repaint covers just the area inside the margins.
        if (event.getID() == MouseEvent.MOUSE_DRAGGED)
        {
            caret = caretIndexAt(event);
            repaint(
                marginLeft, marginTop,
                getSize().width - marginLeft - marginRight,
                getSize().height - marginTop - marginBottom
            );
        }
    }

    /**
     * Returns the first index whose char's right edge lies beyond x, or the text length if x is
     * past them all. With marginLeft 5 and two 7-pixel chars, an x of 8 gives 0 (8 < 12), 14 gives
     * 1 (14 < 19) and 25 gives 2.
     */
    private int caretIndexAt(MouseEvent event)
    {
        Toolkit kit = Toolkit.getDefaultToolkit();
        FontMetrics metrics = kit.getFontMetrics(getFont());
        char[] chars = displayText().toCharArray();
        int x = event.getX();
        int i;

        for (i = 0; i < chars.length; i++)
        {
            if (x < marginLeft + metrics.charsWidth(chars, 0, i + 1))
            {
                break;
            }
        }
        return (i);
    }

    /**
     * True when button 1 is in the modifiers, or when neither Meta nor Alt is, so an event with no
     * modifier bits also counts. In AWT the Button 2 and Button 3 masks equal the Alt and Meta
     * masks, so a middle or right click returns false, and a middle click reaches the paste
     * branch.
     */
    private static boolean isPlainClick(MouseEvent event)
    {
        if ((event.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
        {
            return (true);
        }
        else if ((event.getModifiers() & InputEvent.META_MASK) == 0)
        {
            if ((event.getModifiers() & InputEvent.ALT_MASK) == 0)
            {
                return (true);
            }
        }
        return (false);
    }

    protected void processMouseEvent(MouseEvent event)
    {
        super.processMouseEvent(event);
        if (isPlainClick(event))
        {
            // A press puts caret, anchor and pressedCaret at the clicked index, dropping any
            // selection, and takes focus.
            if (event.getID() == MouseEvent.MOUSE_PRESSED)
            {
                if (!event.isConsumed())
                {
                    caret = caretIndexAt(event);
                    anchor = caret;
                    pressedCaret = caret;
                    requestFocus();
                    repaint();
                }
            }
            else if (event.getID() == MouseEvent.MOUSE_RELEASED)
            {
                // Release sets the caret end of a drag; off Windows a non-empty selection is
                // copied to the system clipboard at once.
                caret = caretIndexAt(event);
                repaint();
                if (!onWindows)
                {
                    if (caret != anchor)
                    {
                        copySelection();
                    }
                }
            }
        }
        else if ((event.getModifiers() & InputEvent.BUTTON2_MASK) == InputEvent.BUTTON2_MASK)
        {
            if (event.getID() == MouseEvent.MOUSE_RELEASED && !onWindows)
            {
                // just paste
                pasteClipboard();
            }
        }
        // Cursor changes apply whatever the buttons, since they sit outside the click checks.
        if (event.getID() == MouseEvent.MOUSE_ENTERED)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
        else if (event.getID() == MouseEvent.MOUSE_EXITED)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Subclasses can override this to vet each candidate text; returning false makes the edit beep
     * and leaves text, caret and anchor unchanged.
     */
    protected boolean acceptChange(String newText)
    {
        return (changeAllowed);
    }

    /**
     * Returns false without touching the clipboard when nothing is selected or the system
     * clipboard cannot be obtained. The copied span comes from the real text, not the masked
     * display.
     */
    private boolean copySelection()
    {
        if (caret == anchor)
        {
            return (false);
        }
        Clipboard board;
        try
        {
            board = getToolkit().getSystemClipboard();
        }
        catch (Exception e)
        {
            return (false);
        }
        int left = Math.min(caret, anchor);
        int right = Math.max(caret, anchor);
        String clipString = text.substring(left, right);
        StringSelection selection = new StringSelection(clipString);
        board.setContents(selection, selection);
        return (true);
    }

    /**
     * Deletes only after a successful copy; deleteForward then removes the selection because caret
     * still differs from anchor.
     */
    private boolean cutSelection()
    {
        boolean copied = copySelection();
        if (copied)
        {
            deleteForward();
        }
        return (copied);
    }

    /**
     * Returns true only when string data was found and passed to insertText, which replaces any
     * selection. Empty or non-string contents and read errors return false with no change.
     */
    private boolean pasteClipboard()
    {
        Clipboard board;
        try
        {
            board = getToolkit().getSystemClipboard();
        }
        catch (Exception e)
        {
            return (false);
        }
        Transferable stuff = board.getContents(this);
        String pasted = null;
        if (stuff != null)
        {
            try
            {
                pasted = (String)stuff.getTransferData(DataFlavor.stringFlavor);
            }
            catch (IOException e)
            {
                return (false);
            }
            catch (UnsupportedFlavorException e)
            {
                return (false);
            }
            if (pasted != null)
            {
                insertText(pasted);
                return (true);
            }
        }
        return (false);
    }

    /**
     * Toolkit failures are swallowed, so refusing an edit never throws.
     */
    private static void beep()
    {
        try
        {
              Toolkit.getDefaultToolkit().beep();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Removes the selection if there is one, else the char after the caret; "abc" with caret 1 and
     * no selection gives "ac" with caret still 1. At the end of the text with no selection, the
     * candidate equals the current text.
     */
    private void deleteForward()
    {
        String a;
        String b;
        if (caret != anchor)
        {
            if (anchor > caret)
            {
                a = text.substring(0, caret);
                b = text.substring(anchor, text.length());
            }
            else
            {
                a = text.substring(0, anchor);
                b = text.substring(caret, text.length());
            }
        }
        else if (caret < text.length())
        {
            a = text.substring(0, caret);
            b = text.substring(caret + 1, text.length());
        }
        else
        {
            a = text;
            b = "";
        }
        StringBuffer buffer = new StringBuffer(a);
        buffer.append(b);
        String result = buffer.toString();
        if (acceptChange(result))
        {
            caret = a.length();
            anchor = caret;
            commitText(result);
        }
        else
        {
            // Kick monitor to tell the user no
            beep();
        }
    }

    /**
     * Replaces the selection with the given string; in overwrite mode one more char after the
     * selection is replaced too. For "abcd" with caret and anchor at 1 in overwrite mode,
     * inserting "X" makes right 2 and gives "aXcd" with caret 2.
     */
    private void insertText(String text)
    {
        int left = Math.min(anchor, caret);
        int right = Math.max(anchor, caret);
        if (!insertMode && right < this.text.length())
        {
            right++;
        }
        String a = this.text.substring(0, left);
        String b;
        b = this.text.substring(right, this.text.length());
        StringBuffer buffer = new StringBuffer(a);
        buffer.append(text);
        buffer.append(b);
        String result = buffer.toString();
        if (acceptChange(result))
        {
            caret = left + text.length();
            anchor = caret;
            commitText(result);
        }
        else
        {
            // Kick monitor to tell the user no
            beep();
        }
    }

    /**
     * Works on the typed char: backspace, printable input and Ctrl clipboard shortcuts change text
     * here. Delete and Enter are left to handleKeyPressed, so each acts only once.
     */
    private void handleKeyTyped(KeyEvent event)
    {
        switch (event.getKeyChar())
        {
            case 0x7F: // delete key
                // delete is handled in keyPressed
                break;
            case 0x0A: // enter key
                // handled in keyPressed
                break;
            // Removes the selection, or the char before the caret; "abc" with caret 2 becomes "ac"
            // with caret 1. At index 0 with no selection, the candidate is the unchanged text.
            case 0x08 : // backspace
                String a, b;
                if (caret != anchor)
                {
                    if (anchor > caret)
                    {
                        a = text.substring(0, caret);
                        b = text.substring(anchor, text.length());
                    }
                    else
                    {
                        a = text.substring(0, anchor);
                        b = text.substring(caret, text.length());
                    }
                }
                else if (caret > 0)
                {
                    a = text.substring(0, caret - 1);
                    b = text.substring(caret, text.length());
                }
                else
                {
                    a = "";
                    b = text;
                }
                StringBuffer buffer = new StringBuffer(a);
                buffer.append(b);
                String result = buffer.toString();
                if (acceptChange(result))
                {
                    caret = a.length();
                    anchor = caret;
                    commitText(result);
                }
                else
                {
                    // Kick monitor to tell the user no
                    beep();
                }
                break;
            case 0x09: // '\t'
                // Focus switch -- not handled here
                break;
            default:
                // A char is inserted when Ctrl is not held, or when Alt is also held and the char
                // is 0x20 or above, so Ctrl+Alt combinations that yield printable chars still
                // type. It replaces the selection the same way insertText does.
                if ((event.getModifiers() & InputEvent.CTRL_MASK) != InputEvent.CTRL_MASK
                    || ((event.getModifiers() & InputEvent.ALT_MASK) == InputEvent.ALT_MASK
                        && event.getKeyChar() >= 0x20))
                {
                    int left = Math.min(anchor, caret);
                    int right = Math.max(anchor, caret);
                    if (!insertMode && right < text.length())
                    {
                        right++;
                    }
                    String a0 = text.substring(0, left);
                    String b0;
                    b0 = text.substring(right, text.length());
                    StringBuffer buffer0 = new StringBuffer(a0);
                    buffer0.append(event.getKeyChar());
                    buffer0.append(b0);
                    String result0 = buffer0.toString();
                    if (acceptChange(result0))
                    {
                        caret = left + 1;
                        anchor = caret;
                        commitText(result0);
                    }
                    else
                    {
                        // Kick monitor to tell the user no
                        beep();
                    }
                }
                else
                {
                    // Control keys: clipboard shortcuts on Windows
                    if (onWindows)
                    {
                        switch (event.getKeyChar())
                        {
                            case 0x18 : // cut
                                cutSelection();
                                break;
                            case 0x03 : // copy
                                copySelection();
                                break;
                            case 0x16 : // paste
                                pasteClipboard();
                                break;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Text is stored before the TextEvent is sent, so listeners calling getText see the new value;
     * processEvent hands the event to them before this returns.
     */
    private void commitText(String newText)
    {
        this.text = newText;
        repaint();
        processEvent(new TextEvent(
            this, TextEvent.TEXT_VALUE_CHANGED
        ));
    }

    /**
     * Navigation keys move the caret. Without Shift the anchor follows and the selection drops;
     * with Shift the anchor stays, so the selection grows. At a boundary the caret stays put, but
     * a press without Shift still drops the selection.
     */
    private void handleKeyPressed(KeyEvent event)
    {
        switch (event.getKeyCode())
        {
            case KeyEvent.VK_LEFT :
                if (caret > 0)
                {
                    caret--;
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                    }
                    repaint();
                }
                else
                {
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                        repaint();
                    }
                }
                break;
            case KeyEvent.VK_RIGHT :
                if (caret < text.length())
                {
                    caret++;
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                    }
                    repaint();
                }
                else
                {
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                        repaint();
                    }
                }
                break;
            case KeyEvent.VK_HOME :
                if (caret > 0)
                {
                    caret = 0;
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                    }
                    repaint();
                }
                else
                {
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                        repaint();
                    }
                }
                break;
            case KeyEvent.VK_END :
                if (caret < text.length())
                {
                    caret = text.length();
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                    }
                    repaint();
                }
                else
                {
                    if ((event.getModifiers() & InputEvent.SHIFT_MASK) != InputEvent.SHIFT_MASK)
                    {
                        anchor = caret;
                        repaint();
                    }
                }
                break;
            case KeyEvent.VK_DELETE :
                deleteForward();
                break;
            // Off Windows, Insert toggles between inserting and overwriting; on Windows it is
            // ignored and insertMode keeps its value.
            case KeyEvent.VK_INSERT :
                if (!onWindows)
                {
                    insertMode = !insertMode;
                }
                break;
            // Enter sends an ActionEvent whose command string is the current text.
            case KeyEvent.VK_ENTER :
                processEvent(
                    new ActionEvent(
                        this, ActionEvent.ACTION_PERFORMED, text
                    )
                );
                break;
            default :
                break;
        }
    }

    protected void processKeyEvent(KeyEvent event)
    {
        // Key listeners on the component get the event first, through the superclass.
        super.processKeyEvent(event);
        switch(event.getID())
        {
            case KeyEvent.KEY_TYPED :
                handleKeyTyped(event);
                break;
            case KeyEvent.KEY_PRESSED :
                handleKeyPressed(event);
                break;
            case KeyEvent.KEY_RELEASED :
                // ignored
                break;
        }
    }

    /**
     * Listeners are chained with AWTEventMulticaster, so several can be registered and the field
     * stays null until the first is added.
     */
    public void addActionListener(ActionListener listener)
    {
        actionListener = AWTEventMulticaster.add(actionListener, listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        actionListener = AWTEventMulticaster.remove(actionListener, listener);
    }

    protected void fireActionEvent(ActionEvent event)
    {
        if (actionListener != null)
        {
            actionListener.actionPerformed(event);
        }
    }

    public void addTextListener(TextListener listener)
    {
        textListener = AWTEventMulticaster.add(textListener, listener);
    }

    public void removeTextListener(TextListener listener)
    {
        textListener = AWTEventMulticaster.remove(textListener, listener);
    }

    protected void fireTextEvent(TextEvent event)
    {
        if (textListener != null)
        {
            textListener.textValueChanged(event);
        }
    }

    /**
     * Returning early keeps these two kinds out of Component.processEvent. Every other event,
     * including the focus, mouse and key events enabled in the constructor, takes the normal path
     * to the process methods above.
     */
    protected void processEvent(AWTEvent event)
    {
        // Action and text events go straight to this component's listeners
        if (event instanceof ActionEvent)
        {
            fireActionEvent((ActionEvent)event);
            return;
        }
        else if (event instanceof TextEvent)
        {
            fireTextEvent((TextEvent)event);
            return;
        }
        super.processEvent(event);
    }
}
