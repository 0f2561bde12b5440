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
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.IOException;
import java.util.Arrays;

/**
 * A pure java text field simplified to just a few properties:
 * <ul>
 *    <li>Caret position
 *    <li>Text
 *    <li>Editable
 *    <li>Echo character
 * </ul>
 */
public class SimpleTextField extends Canvas {
   private String text;
   private int caretPos;
   private int selectionAnchor;
   private boolean editable;
   private char echoChar;
   private boolean focused;
   private boolean insertMode;
   private int offset;
   private ActionListener actionListener;
   private TextListener textListener;
   private static boolean windows = false;
   private static final Color selectionColor = new Color(64, 192, 192);
   private int pressPos;

   int topMargin;
   int bottomMargin;
   int leftMargin;
   int rightMargin;

   static {
      if (System.getProperty("os.name").startsWith("Windows"))
         windows = true;
   }

   public SimpleTextField() {
      this("");
   }

   public SimpleTextField(String text) {
      initMargins(false);
      this.text = text;
      this.caretPos = 0;
      this.offset = 0;
      this.selectionAnchor = 0;
      echoChar = (char)0;
      focused = false;
      insertMode = true;
      actionListener = null;
      enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | 
                   AWTEvent.MOUSE_EVENT_MASK);  
      setName(null);
   }

   private void initMargins(boolean useRhs) {
      int horizontal = 3;
      int vertical = 2;

      topMargin = 2 + vertical;
      leftMargin = 2 + horizontal;
      rightMargin = 2 + horizontal;
      bottomMargin = 2 + vertical;
   }

   public void setCaretPosition(int pos) {
      caretPos = Math.min(pos, text.length());
   }

   public int getCaretPosition() {
      return caretPos;
   }

   public void setEditable(boolean b) {
      editable = b;
   }

   public boolean isEditable() {
      return editable;
   }

   public void setEchoChar(char c) {
      echoChar = c;
   }

   public char getEchoChar() {
      return echoChar;
   }

   protected String getDisplayedText() {
      return getEchoedText();
   }

   private String getEchoedText() {
      if (echoChar == (char)0)
         return text;
      char[] masked = new char[text.length()];
      Arrays.fill(masked, echoChar);
      return new String(masked);
   }

   public Dimension getPreferredSize() {
      FontMetrics metrics = getFontMetrics(getFont());
      return new Dimension(leftMargin + metrics.stringWidth(getDisplayedText()) + rightMargin,
                           topMargin + metrics.getHeight() + bottomMargin);
   }

   public String getText() {
      return text;
   }

   public void setText(String theText) {
      text = theText;
      caretPos = Math.min(caretPos, text.length());
      selectionAnchor = Math.min(selectionAnchor, text.length());
      repaint();
   }

   public boolean isFocusTraversable() {
     return true;
   }

   public void paint(Graphics g) {
      if (windows)
         paintWindows(g);
      else
         paintDefault(g);
   }

   private void drawCaret(Graphics g, FontMetrics metrics, int y) {
   
      int caretPosition = metrics.charsWidth(getEchoedText().toCharArray(), 0, caretPos);
      caretPosition = leftMargin + caretPosition;
      g.drawLine(caretPosition, y, caretPosition, y + (metrics.getAscent() + 1));
   }

   /**
     * Paints the field in win32 style.
     */
   public void paintWindows(Graphics g) {
      FontMetrics metrics = g.getFontMetrics();
      int y = (getSize().height - metrics.getHeight())/2;
      int offsetX = metrics.charsWidth(getEchoedText().toCharArray(), 0, offset);
      g.translate(offsetX, 0);
      g.drawString(getEchoedText(), leftMargin, metrics.getAscent() + y);

      // Paint the selection if we have one.
      if (selectionAnchor != caretPos) {
         Color foreground = g.getColor();
         g.setColor(selectionColor);
         int startX = metrics.charsWidth(getEchoedText().toCharArray(), 0, selectionAnchor);
         int stopX = metrics.charsWidth(getEchoedText().toCharArray(), 0, caretPos);
         if (startX > stopX) {
            int tmp = startX;
            startX = stopX;
            stopX = tmp;
         } 
         g.fillRect(leftMargin + startX, y, stopX - startX, metrics.getHeight());
         Shape clip = g.getClip();
         g.setClip(leftMargin + startX, y, stopX - startX, metrics.getHeight());
         g.setColor(getBackground());
         g.drawString(getEchoedText(), leftMargin, metrics.getAscent() + y);
         g.setColor(foreground);
         g.setClip(clip);
      }

      // Paint the caret
      if (focused) 
         drawCaret(g, metrics, y);

      g.translate(-offsetX, 0);
      g.setColor(java.awt.Color.black);
      g.drawLine(1, 1, getSize().width-2, 1);
      g.drawLine(1, 1, 1, getSize().height-2);
      g.setColor(java.awt.Color.lightGray);
      g.drawLine(getSize().width-2, getSize().height-2, getSize().width-2, 1);
      g.drawLine(getSize().width-2, getSize().height-2, 1, getSize().height-2);
   }

   private void drawOverwriteCaret(Graphics g, FontMetrics metrics, int y) {
      int caretPosition = metrics.charsWidth(getEchoedText().toCharArray(), 0, caretPos);
      caretPosition = leftMargin + caretPosition;
      int dy = metrics.getAscent() + 1;
      g.drawLine(caretPosition, y, caretPosition, y + dy);
      g.drawLine(caretPosition - metrics.charWidth('a') / 2, y , caretPosition + metrics.charWidth('a') / 2, y);
      g.drawLine(caretPosition - metrics.charWidth('a') / 2, y + dy, caretPosition + metrics.charWidth('a') / 2, y + dy);
   }

   public void paintDefault(Graphics g) {
      FontMetrics metrics = g.getFontMetrics();
      int y = (getSize().height - metrics.getHeight())/2;
      int offsetX = metrics.charsWidth(getEchoedText().toCharArray(), 0, offset);
      g.drawString(getEchoedText(), leftMargin, metrics.getAscent() + y);
      g.translate(offsetX, 0);
      if (selectionAnchor != caretPos) {
         int startX = metrics.charsWidth(getEchoedText().toCharArray(), 0, selectionAnchor);
         int stopX = metrics.charsWidth(getEchoedText().toCharArray(), 0, caretPos);
         if (startX > stopX) {
            int tmp = startX;
            startX = stopX;
            stopX = tmp;
         } 
         g.fillRect(leftMargin + startX, y, stopX - startX, metrics.getHeight());
         Shape clip = g.getClip();
         g.setClip(leftMargin + startX, y, stopX - startX, metrics.getHeight());
         java.awt.Color foreground = g.getColor();
         g.setColor(getBackground());
         g.drawString(getEchoedText(), leftMargin, metrics.getAscent() + y);
         g.setColor(foreground);
         g.setClip(clip);
      } else
         drawOverwriteCaret(g, metrics, y);
      
      g.translate(-offsetX, 0);
      g.setColor(java.awt.Color.black);
      g.drawLine(1, 1, getSize().width-2, 1);
      g.drawLine(1, 1, 1, getSize().height-2);
      g.setColor(java.awt.Color.lightGray);
      g.drawLine(getSize().width-2, getSize().height-2, getSize().width-2, 1);
      g.drawLine(getSize().width-2, getSize().height-2, 1, getSize().height-2);
      if (focused) {
         g.setColor(java.awt.Color.black);
         g.drawRect(0, 0, getSize().width-1, getSize().height-1);
      }
   }

   protected void processFocusEvent(FocusEvent fe) {
      super.processFocusEvent(fe);
      focused = fe.getID() == FocusEvent.FOCUS_GAINED;
      repaint();
   }

   protected void processMouseMotionEvent(MouseEvent me) {
      super.processMouseMotionEvent(me);

      if (me.getID() == MouseEvent.MOUSE_DRAGGED) {
         caretPos = indexAt(me);
         repaint(leftMargin, topMargin, getSize().width - leftMargin - rightMargin, getSize().height - topMargin- bottomMargin);
      } 
   }

   private int indexAt(MouseEvent me) {
      Toolkit tk = Toolkit.getDefaultToolkit();
      FontMetrics metrics = tk.getFontMetrics(getFont());
      char[] data = getEchoedText().toCharArray();
      int x = me.getX();
      int index = 0;
      while ((index < data.length) 
             && x >= leftMargin + metrics.charsWidth(data, 0, index + 1)) 
        index++;
      return index;
   }

   private static boolean isPlainPress(MouseEvent me) {
      if ((me.getModifiers() & MouseEvent.BUTTON1_MASK) == MouseEvent.BUTTON1_MASK) {
         return true;
      } else if ((me.getModifiers() & (MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == 0) {
         return true;
      } else {
         return false;
      }
   }

   protected void processMouseEvent(MouseEvent me) {
      super.processMouseEvent(me);
      if (isPlainPress(me)) {
         if (me.getID() == MouseEvent.MOUSE_PRESSED) {
            if (!me.isConsumed()) {
               caretPos = indexAt(me);
               selectionAnchor = caretPos;
               pressPos = caretPos;
               requestFocus();
               repaint();
            }
         } else if (me.getID() == MouseEvent.MOUSE_RELEASED) {
            caretPos = indexAt(me);
            repaint();
            if (!windows && caretPos != selectionAnchor) {
               copySelection();
            }
         }
      } else if ((me.getModifiers() & MouseEvent.BUTTON2_MASK) == MouseEvent.BUTTON2_MASK) {
         if (me.getID() == MouseEvent.MOUSE_RELEASED && !windows) {
            pasteClipboard();
         }
      }
      if (me.getID() == MouseEvent.MOUSE_ENTERED) {
         setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      } else if (me.getID() == MouseEvent.MOUSE_EXITED) {
         setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      }
   }

   protected boolean isValidText(String aText) {
      return editable;
   }

   private boolean copySelection() {
      if (caretPos == selectionAnchor)
         return false;
      Clipboard clipboard;
      try { // Allow access exception.
         clipboard = getToolkit().getSystemClipboard();
      } catch (Exception e) {
         return false;
      }
      int from = Math.min(caretPos, selectionAnchor);
      int to = Math.max(caretPos, selectionAnchor);
      StringSelection data = new StringSelection(text.substring(from, to));
      clipboard.setContents(data, data);
      return true;
   }

   private boolean cutSelection() {
      boolean copied = copySelection();
      if (copied)
         deleteSelection();
      return copied;
   }

   private boolean pasteClipboard() {
      Clipboard clipboard;
      try { // Allow access exception.
         clipboard = getToolkit().getSystemClipboard();
      } catch (Exception e) {
         return false;
      }
      Transferable data = clipboard.getContents(this);
      if (data != null) {
         String content = null;
         try {
            content = (String)data.getTransferData(DataFlavor.stringFlavor);
         } catch(IOException io) {
            return false;
         } catch(UnsupportedFlavorException f) {
            return false;
         }
         if (content != null) {
            insertText(content);
            return true;
         }
      }
      return false;
   }

   private static void beep() {
      try {
         Toolkit.getDefaultToolkit().beep();
      } catch (Exception e) {
      }
   }

   private void deleteSelection() {
      String prefix = null;
      String postfix = null;
      if (caretPos != selectionAnchor) {
         if (selectionAnchor > caretPos) {
            prefix = text.substring(0, caretPos);
            postfix = text.substring(selectionAnchor, text.length());
         } else {
            prefix = text.substring(0, selectionAnchor);
            postfix = text.substring(caretPos, text.length());
         }
      } else {
         if (caretPos < text.length()) {
            prefix = text.substring(0, caretPos);
            postfix = text.substring(caretPos + 1, text.length());
         } else {
            prefix = text;
            postfix = "";
         }
      }
      StringBuffer buffer = new StringBuffer(prefix);
      buffer.append(postfix);
      String newText = buffer.toString();
      if (isValidText(newText)) {
         caretPos = prefix.length();
         selectionAnchor = caretPos;
         commitText(newText);
      } else
         beep();
   }

   private void insertText(String s) {
      int from = Math.min(selectionAnchor, caretPos);
      int to = Math.max(selectionAnchor, caretPos);
      // Overwrite mode replaces the next character, if there is one.
      if (!insertMode && to < text.length())
         to++;
      String prefix = text.substring(0, from);
      String postfix = text.substring(to, text.length());
      StringBuffer buffer = new StringBuffer(prefix);
      buffer.append(s);
      buffer.append(postfix);
      String newText = buffer.toString();
      if (isValidText(newText)) {
         caretPos = from + s.length();
         selectionAnchor = caretPos;
         commitText(newText);
      } else 
        beep();
   }


   private void handleKeyTyped(KeyEvent ke) {
      switch(ke.getKeyChar()) {
         // Handled on key press or ignored.
         case KeyEvent.VK_ENTER:
         case KeyEvent.VK_TAB:
         case KeyEvent.VK_DELETE: break;
         case KeyEvent.VK_BACK_SPACE: {
            String prefix = null;
            String postfix = null;
            if (caretPos != selectionAnchor) {
               if (selectionAnchor > caretPos) {
                  prefix = text.substring(0, caretPos);
                  postfix = text.substring(selectionAnchor, text.length());
               } else {
                  prefix = text.substring(0, selectionAnchor);
                  postfix = text.substring(caretPos, text.length());
               }
            } else {
               if (caretPos > 0) {
                  prefix = text.substring(0, caretPos - 1);
                  postfix = text.substring(caretPos, text.length());
               } else {
                  prefix = "";
                  postfix = text;
               }
            }
            StringBuffer buffer = new StringBuffer(prefix);
            buffer.append(postfix);
            String newText = buffer.toString();
            if (isValidText(newText)) {
               caretPos = prefix.length();
               selectionAnchor = caretPos;
               commitText(newText);
            } else
               beep();
         }
         break;
         default: {
            if ((ke.getModifiers() & KeyEvent.CTRL_MASK) != KeyEvent.CTRL_MASK
                || ((ke.getModifiers() & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK && ke.getKeyChar() >= 0x20)) {
               int from = Math.min(selectionAnchor, caretPos);
               int to = Math.max(selectionAnchor, caretPos);
               // Overwrite mode replaces the next character, if there is one.
               if (! insertMode && to < text.length())
                  to++;
               String prefix = text.substring(0, from);
               String postfix = text.substring(to, text.length());
               StringBuffer buffer = new StringBuffer(prefix);
               buffer.append(ke.getKeyChar());
               buffer.append(postfix);
               String newText = buffer.toString();
               if (isValidText(newText)) {
                  caretPos = from + 1;
                  selectionAnchor = caretPos;
                  commitText(newText);
               } else 
                 beep();
            } else if (windows) {
               // Control characters typed with Ctrl+C, Ctrl+V and Ctrl+X.
               switch(ke.getKeyChar()) {
                  case '\u0003': copySelection(); break;
                  case '\u0016': pasteClipboard(); break;
                  case '\u0018': cutSelection(); break;
               }
            }
         }
         break;
      }
   }

   private void commitText(String s) {
      text = s;
      repaint();
      processEvent(new TextEvent(this, TextEvent.TEXT_VALUE_CHANGED));
   }

   private void handleKeyPressed(KeyEvent ke) {
      switch(ke.getKeyCode()) {
         case KeyEvent.VK_ENTER: {
            processEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, text));
         } break;
         case KeyEvent.VK_DELETE: deleteSelection(); break;
         case KeyEvent.VK_INSERT: if (!windows) insertMode = !insertMode; break;
         case KeyEvent.VK_LEFT: {
            if (caretPos > 0) {
               caretPos--;
               if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK)
                  selectionAnchor = caretPos;
               repaint();
            } else if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
               selectionAnchor = caretPos;
               repaint();
            }
         } break;
         case KeyEvent.VK_RIGHT: {
            if (caretPos < text.length()) {
               caretPos++;
               if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK)
                  selectionAnchor = caretPos;
               repaint();
            } else if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
               selectionAnchor = caretPos;
               repaint();
            }
         } break;
         case KeyEvent.VK_HOME: {
            if (caretPos > 0) {
               caretPos = 0;
               if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK)
                  selectionAnchor = caretPos;
               repaint();
            } else if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
               selectionAnchor = caretPos;
               repaint();
            }
         } break;
         case KeyEvent.VK_END: {
            if (caretPos < text.length()) {
               caretPos = text.length();
               if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK)
                  selectionAnchor = caretPos;
               repaint();
            } else if ((ke.getModifiers() & KeyEvent.SHIFT_MASK) != KeyEvent.SHIFT_MASK) {
               selectionAnchor = caretPos;
               repaint();
            }
         } break;
      }
   }

   /**
      Create or modify text depending on input key codes.
   */
   protected void processKeyEvent(KeyEvent ke) {
      super.processKeyEvent(ke);
      switch(ke.getID()) {
         case KeyEvent.KEY_PRESSED: handleKeyPressed(ke); break;
         case KeyEvent.KEY_TYPED: handleKeyTyped(ke); break;
      }
   }

   /**
      Add an action listener.
   */
   public void addActionListener(ActionListener l) {
      actionListener = (ActionListener)AWTEventMulticaster.add(actionListener, l);
   }

   /**
      Remove an action listener.
   */
   public void removeActionListener(ActionListener l) {
      actionListener = (ActionListener)AWTEventMulticaster.remove(actionListener, l);
   }

   protected void fireAction(ActionEvent e) {
      if (actionListener != null)
         actionListener.actionPerformed(e);
   }

   public void addTextListener(TextListener l) {
      textListener = (TextListener) AWTEventMulticaster.add(textListener, l);
   }

   /**
      Remove a text listener.
   */
   public void removeTextListener(TextListener l) {
      textListener = (TextListener)AWTEventMulticaster.remove(textListener, l);
   }

   protected void fireTextChanged(TextEvent e) {
      if (textListener != null)
         textListener.textValueChanged(e);
   }

   protected void processEvent(AWTEvent e) {
      if (e instanceof ActionEvent) {
         fireAction((ActionEvent) e);
      } else if (e instanceof TextEvent) {
         fireTextChanged((TextEvent) e);
      } else
         super.processEvent(e);
   }
}
