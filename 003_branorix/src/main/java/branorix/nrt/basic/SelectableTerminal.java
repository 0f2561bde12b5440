package branorix.nrt.basic;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import branorix.clientapis.emulator._Na230;
import branorix.clientapis.emulator._Na77;
import branorix.clientapis.emulator._Na78;
import branorix.nrt.navstore._Na133;
import branorix.nrt.navstore._Na137;
import branorix.nrt.navstore._Na142;
import branorix.nrt.navstore._Na165;
import branorix.nrt.navstore._Na200;
import branorix.nrt.navstore._Na221;
import branorix.nrt.navstore._Na53;
import branorix.nrt.navstore._Na58;
import branorix.nrt.navstore._Na59;
import branorix.nrt.resources._Na207;
import branorix.util._Na143;

/**
 * <CODE>SelectableTerminal</CODE> is a base class for 3270 terminal emulators
 * that allow text selection and can record 'macros'.
 */
public abstract class SelectableTerminal extends _Na78
  implements _Na77, PropertyChangeListener
{
   private FontAction fontAction;
   private boolean inputReady=false;
   private long lastEventTime; // time of the last host event
   private _Na165 recorder;
   private boolean capturing;
   private boolean recording;
   private boolean pendingCapture;
   private SelectionHandler selectionHandler;
   private boolean selectionShown=false;
   private int selectMode=LINE_MODE;
   private int selStart=-1, selEnd=-1, selStart2=-1, selEnd2=-1;
   private int activeSlot=1;

   private final static int PRIMARY_SLOT=1, SECONDARY_SLOT=2;

   private final static int LINE_MODE=1, BLOCK_MODE=2, DUAL_MODE=3;

   final static public int SELECT_NONE=0, SELECT_LINE=LINE_MODE,
     SELECT_BLOCK=BLOCK_MODE, SELECT_DUAL = DUAL_MODE;

   // The JFrame class is loaded lazily by name.
   static Class jFrameClass;

   /**
    * Create a <CODE>SelectableTerminal</CODE> object using the specified
    * emulator.
    *<P>
    * @param emulator - the emulator this terminal is built on.
    */
   public SelectableTerminal(_Na78 emulator)
   {
      super(emulator);
      inputReady=!emulator._528();
      capturing=false;
      recording=false;
      pendingCapture=false;
      fontAction=new FontAction();
      _391(this);
      _392(this);
      selectionHandler=new SelectionHandler();
      // Add extra mouse listener to pop up any menus as necessary.
      addMouseListener(new PopupMouseListener());
   }

   /**
    * Set the recorder object on which recorded events are posted.
    *<P>
    * @param newRecorder - the object on which all recorded events are posted.
    */
   public void setRecorder(_Na165 newRecorder) { recorder=newRecorder;}

   /**
    * Get the recorder object on which we send events.
    *<P>
    * @return the recorder object, or null if there isn't one.
    */
   public _Na165 getRecorder() { return recorder;}

   private
     void refreshSelection()
     {
        _469();
        if(selectionShown) // redraw the selection, too
          drawSelection();
     }

   private
     void setSelectionShown(boolean shown)
     {
        if(shown != selectionShown)
          {
            selectionShown=shown;
            refreshSelection();
          }
     }

   /**
    * Get the mode we're currently using for text selection,
    * and where the selection (if any) is currently displayed.
    *<P>
    *  @return one of <CODE>SELECT_NONE</CODE>, <CODE>SELECT_LINE</CODE>,
    *  <CODE>SELECT_BLOCK</CODE>, or <CODE>SELECT_DUAL</CODE>.
    */
   public int getSelectionType()
   {
      if(!selectionShown)
        return SELECT_NONE;

      switch(selectMode)
        {
         case LINE_MODE:
           return SELECT_LINE;

           case BLOCK_MODE:
             return SELECT_BLOCK;

           case DUAL_MODE:
             return SELECT_DUAL;

           default:
             return -1;
        }
   }

   /**
    * Set mouse-based text highlighting to the mode specified by our argument.
    *<P>
    *  @param type must be <CODE>SELECT_NONE</CODE>,
    *  <CODE>SELECT_LINE</CODE>,
    *  <CODE>SELECT_BLOCK</CODE>, or
    *  <CODE>SELECT_DUAL</CODE>.
    */
   public void setSelectMode(int type)
   {
      switch(type)
        {
           case SELECT_NONE:
             selectionHandler.setEnabled(false);
             setSelectionShown(false);
             break;
           case SELECT_LINE:
             selectionHandler.setEnabled(true);
             selectionHandler.setPaintMode(LINE_MODE);
             setMode(LINE_MODE);
             setSelectionShown(true);
             break;
           case SELECT_BLOCK:
             selectionHandler.setEnabled(true);
             selectionHandler.setPaintMode(BLOCK_MODE);
             setMode(BLOCK_MODE);
             setSelectionShown(true);
             break;
           case SELECT_DUAL:
             selectionHandler.setEnabled(true);
             selectionHandler.setPaintMode(LINE_MODE);
             setMode(DUAL_MODE);
             setSelectionShown(true);
             break;
        }
   }

   private void setMode(int mode)
   {
      if(mode != selectMode)
        {
           selectMode=mode;
           if(selectionShown) refreshSelection();
        }
   }

   public int getSelectionStart()
   {
      return activeSlot == PRIMARY_SLOT ? selStart : selStart2 ;
   }

   public int getSelectionEnd()
   {
      return activeSlot == PRIMARY_SLOT ? selEnd : selEnd2 ;
   }

   /**
    * Enter or leave recording state.
    * While capturing, user input events are posted to the recorder.
    * If input is not yet ready, capturing starts once the host
    * unlocks the keyboard.
    *<P>
    * @param flag - setting this to true causes us to enter
    * recording state.
    */
   public void setRecording(boolean flag)
   {
      Boolean oldValue, newValue;

      if(flag == recording) return;

      if(flag)
        {
           if(inputReady)
             capturing=true;
           else // initial state of input is in flux
             pendingCapture=true;
        }
      else
        capturing=false;

      oldValue=new Boolean(recording);
      newValue=new Boolean(flag);
      recording=flag;
      _419("recording",oldValue,newValue);
   }

   /**
    * Start recording.
    * Capturing of user input events begins once the host
    * next unlocks the keyboard.
    */
   public void startRecording()
   {
      capturing=false;
      pendingCapture=true;

      if(!recording)
        {
           Boolean oldValue=new Boolean(false);
           Boolean newValue=new Boolean(true);
           recording=true;
           _419("recording",oldValue,newValue);
        }
   }

   /**
    * indicate whether or not we're recording
    *<P>
    * @return true unless we're not.
    */
   public boolean isRecording()
   {
      return recording;
   }

   /**
    * Send an attention to the host.
    * While capturing, the key is posted to the recorder first
    * and withdrawn again if the send fails.
    */
   public void _467()
   {
      if(!inputReady) throw new IllegalStateException();

      final _Na221 pair=beginSelectionEvent(0);
      try
        {
           super._467();
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)    // don't post these
             recorder._927(pair);
           throw(ex);
        }
   }

   public void _493()
   {
   }

   /**
    * Send an attention to the host.
    * While capturing, the key is posted to the recorder first
    * and withdrawn again if the send fails.
    */
   public void _380()
   {
      if(!inputReady) throw new IllegalStateException();

      final _Na221 pair=beginSelectionEvent(28);
      try
        {
           super._380();
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)
             recorder._927(pair);
           throw(ex);
        }
   }

   /**
    * Send a coded key attention to the host.
    * While capturing, the key is posted to the recorder first
    * and withdrawn again if the send fails.
    *<P>
    * @param codedKey - the key to send.
    */
   public void _449(int codedKey)
   {
      if( !inputReady ) throw new IllegalStateException();

      final _Na221 pair=beginSelectionEvent(codedKey);
      try
        {
           super._449(codedKey);
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)
             recorder._927(pair); // don't post these
           throw(ex);
        }
   }

   /**
    * Send a coded key attention to the host.
    * While capturing, the key is posted to the recorder first
    * and withdrawn again if the send fails.
    *<P>
    * @param codedKey - the key to send.
    */
   public void _452(int codedKey)
   {
      if( !inputReady ) throw new IllegalStateException();

      // must do this before it happens
      final _Na221 pair=
        beginSelectionEvent(codedKey + 24);

      try
        {
           super._452(codedKey);
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)
             recorder._927(pair);
           throw(ex);
        }
   }

   public void _507()
   {
      super._507();
      if(capturing)
        recorder._928(new _Na133(5,
                                                _480()));
   }

   public void _386()
   {
      super._386();
      if(capturing)
        recorder._928(new _Na133(4,
                                                _480()));
   }

   public void _464()
   {
      super._464();
      if(capturing)
        recorder._928(new _Na133(3,
                                                _480()));
   }

   public void _427()
   {
      super._427();
      if(capturing)
        recorder._928(new _Na133(1,
                                                _480()));
   }

   public void _361()
   {
      super._361();
      if(capturing)
        recorder._928(new _Na133(2,
                                                _480()));
   }

   public void _463(char inputChar)
   {
      super._463(inputChar);
      if(capturing)
        recorder._928(new _Na58(inputChar));
   }

   public void _409()
   {
      super._409();
      if(capturing)
        recorder._928(new _Na137(1));
   }

   public void _460()
   {
      super._460();
      if(capturing)
        recorder._928(new _Na137(2));
   }

   public void _527()
   {
      super._527();
      if(capturing)
        recorder._928(new _Na133(6,
                                                _480()));
   }

   public void _370()
   {
      super._370();
      if(capturing)
        recorder._928(new _Na133(7,
                                                _480()));
   }

   public void _489(boolean blankAll)
   {
      super._489(blankAll);
      if(capturing)
        recorder._928(new _Na142(1));
   }

   public void _461()
   {
      super._461();
      if(capturing)
        recorder._928(new _Na142(2));
   }

   public void _359()
   {
      super._359();
      if(capturing)
        recorder._928(new _Na142(3));
   }

   public void _501()
   {
      super._501();
      if(capturing)
        recorder._928(new _Na142(4));
   }

   public void _389()
   {
      super._389();
      inputReady=true;
   }

   public void _351(_Na230 event)
   {
      long currentTime=System.currentTimeMillis();

      if(capturing)
        recorder._928(new _Na53(event._1292(),
                                                currentTime-lastEventTime));
      if(event._1292())
        {
           inputReady=true;
           if(pendingCapture)
             {
                capturing=true;
                pendingCapture=false;
             }
        }
      lastEventTime=currentTime;
   }

   // Posts the key to the recorder while capturing and clears the selection.
   // Returns the posted event, or null if nothing was posted.
   private _Na221 beginSelectionEvent(int key)
   {
      _Na59 keyMessage = null;

      if(capturing)
        {
           keyMessage=new _Na59(key);
           recorder._928(keyMessage);
        }
      clearSelection();
      _419("selection",null,new Boolean(false));
      return keyMessage;
   }

   // Removes the current selection, repainting if it is shown.
   public void clearSelection()
   {
      if(selStart != -1 || selStart2 != -1)
      {
         selStart = selEnd = selStart2 = selEnd2 = -1;
         if(selectionShown) refreshSelection();
      }
   }

   public void setSelection(int start, int end)
   {
      if(activeSlot == PRIMARY_SLOT){
         selStart = start;
         selEnd   = end;
      }else{
         selStart2 = start;
         selEnd2   = end;
      }

      if(selectionShown)
         refreshSelection();

      _419("selection", null,
                             new Boolean(start != -1));
   }

   // Accepts events without modifiers or with the first mouse button.
   private static boolean isSelectButton(MouseEvent e){
      if(e.getModifiers() == 0) return true;

      if((e.getModifiers() & MouseEvent.BUTTON1_MASK ) != 0) return true;
      return false;
   }

   private void applySelection(int anchor, int current)
   {
      if(selectMode == DUAL_MODE && activeSlot == 2)
      {
         if(anchor < current)
         {
            selStart2 = anchor;
            selEnd2   = current;
         }else{
            selStart2 = current;
            selEnd2 = anchor;
         }
      }else{
         if(anchor < current)
         {
            selStart = anchor;
            selEnd   = current;
         }else{
            selStart = current;
            selEnd = anchor;
         }
      }
      refreshSelection();
      _419("selection", null, new Boolean(true));
   }

   private void drawSelection()
   {
      switch(selectMode)
        {
           case LINE_MODE:
             {
                this._414( selStart,
                           selEnd - selStart + 1,
                           Color.yellow.darker() );
                break;
             }
           case BLOCK_MODE:
             {
                final int
                  userStartCol=selStart % _535(),
                  userStartRow=selStart / _535(),
                  userFinishCol = selEnd % _535(),
                  userFinishRow = selEnd / _535();
                
                int startRow, startCol, finishRow, finishCol;
                
                if( userFinishCol < userStartCol )
                {
                   startCol = userFinishCol;
                   finishCol = userStartCol;
                }else{
                   startCol = userStartCol;
                   finishCol = userFinishCol;
                }
                
                if( userFinishRow < userStartRow ){
                   startRow = userFinishRow;
                   finishRow = userStartRow;
                }else{
                   startRow = userStartRow;
                   finishRow = userFinishRow;
                }
                
                selectBlock( startCol, startRow,
                             finishCol, finishRow );
                
                break;
             }

           case DUAL_MODE:
             {
                this._414( selStart2,
                           selEnd2 - selStart2 + 1,
                           Color.red.brighter() );
                this._414( selStart,
                           selEnd - selStart + 1,
                           Color.red.darker() );
                break;
             }
        }
   }

   public void selectBlock( int startCol, int startRow, int endCol, int endRow )
   {
      selStart = startCol + startRow * _535();
      selEnd = endCol +   endRow   * _535();

      int h = endRow - startRow + 1;
      int w = endCol - startCol + 1;

      int[] indices      =new int[ h ];
      int[] lengths      =new int[ h ];
      Color[] paintColors=new Color[ h ];

      for(int row = 0; row < h; row ++ ){
         indices[ row ] = selStart + row * _535();
         lengths[ row ] = w;
         paintColors[ row ] = Color.green.darker();
      }

      _454( indices, lengths, paintColors );
   }

   // Render the selection overlay last, on top of the screen contents.
   public void paint( Graphics g )
   {
      super.paint( g );
      selectionHandler._173(g);
   }

   public void setFont(Font font)
   {
      final Font oldFont = getFont();
      super.setFont(font);
      _419("Font", oldFont, font);
   }

   public _Na207 getFontAction()
   {
      return fontAction;
   }

   // Chooses which of the two selections the user is editing.
   public void setActiveSlot( int slot )
   {
      activeSlot = slot;
   }

   public int getActiveSlot()
   {
      return activeSlot;
   }

   public boolean hasSelection(){
      return selStart != -1;
   }

   public void _802(){
      _469();
   }

   private
     class SelectionHandler implements MouseListener, MouseMotionListener
   {
      private final SelectableTerminal owner=SelectableTerminal.this;
      private Object lock;
      private boolean dragging;
      private boolean enabled;     // user has asked to process events
      private int anchor, current;
      private int paintMode;

      SelectionHandler()
      {
         lock=new Object();
         dragging=false;
         anchor=current=-1;
         paintMode=LINE_MODE;
         enabled=false;
         addMouseListener(this);
         addMouseMotionListener(this);
      }

      void setPaintMode(int mode)
      {
         paintMode=mode;
      }

      int getPaintMode()
      {
         return paintMode;
      }

      void setEnabled(boolean arg)
      {
         if(arg != enabled)
           enabled=arg;
      }

      boolean isEnabled(){return enabled;}

      public void _173(Graphics g)
      {
         synchronized(lock)
           {
              if(dragging) drawOverlay(g,anchor,current);
           }
      }

      private
        // Outlines the cells being dragged over.
        // lock must be held
        void drawOverlay( Graphics g,
                          int anchor,
                          int current )
      {
         final int row1, col1, row2, col2;

         if( anchor < current )
         {
            col1 = anchor % owner._535();
            row1 = anchor / owner._535();
            col2 = current % owner._535();
            row2 = current / owner._535();
         }else{
            col1 = current % owner._535();
            row1 = current / owner._535();
            col2 = anchor % owner._535();
            row2 = anchor / owner._535();
         }

         final Insets insets = owner._400();
         final int xHome = insets.left;
         final int yHome = insets.top;
         final int vDelta = owner._415();
         final int hDelta = owner._444();
         final int lineSpaceX = owner._444() * owner._535()
           - 1 + xHome;

         g.setColor( Color.red.brighter() );

         if(paintMode == getLineMode())
         {
            final int x1 = col1 * hDelta + xHome;
            final int y1 = row1 * vDelta + yHome;
            final int x2 = col2 * hDelta + xHome +
              hDelta - 1;
            final int y2 = row2 * vDelta + yHome +
              vDelta - 1;

            // Selection within a single row.
            if(y2-y1 < vDelta)
            {
               // left bar
               g.drawLine( x1, y1, x1, y1 + vDelta - 1 );
               // top bar
               g.drawLine( x1 + 1, y1, x2 - 1, y1 );
               // right bar
               g.drawLine( x2, y2, x2, y2 - vDelta + 1 );
               // bottom bar
               g.drawLine( x1 + 1, y2, x2 - 1, y2 );
            }else if(y2-y1 < 2*vDelta && x2 < x1 ) {
               // top and bottom of the first row
               g.drawLine( x1 + 1, y1, lineSpaceX, y1 );
               g.drawLine( x1 + 1, y1 + vDelta - 1, lineSpaceX, y1 + vDelta - 1 );
               // left bar
               g.drawLine( x1, y1, x1, y1 + vDelta - 1 );
               // right edge of the first row
               g.drawLine( lineSpaceX, y1 + 1, lineSpaceX, y1 + vDelta - 2 );
               // top of the last row
               g.drawLine( xHome, y2 - vDelta + 1, x2 - 1, y2 - vDelta + 1 );
               // bottom of the last row
               g.drawLine( xHome, y2, x2 - 1, y2 );
               // left edge of the last row
               g.drawLine( xHome, y2 - vDelta + 2, xHome, y2 - 1 );
               // end bar
               g.drawLine( x2, y2, x2, y2 - vDelta + 1 );
            }else{
               // top bar
               g.drawLine( x1 + 1, y1, lineSpaceX, y1 );
               // left bar
               g.drawLine( x1, y1, x1, y1 + vDelta - 1 );
               // second top,
               g.drawLine( xHome, y1 + vDelta, x1, y1 + vDelta );
               // left edge
               g.drawLine( xHome, y1 + vDelta + 1, xHome, y2 - 1 );
               // right edge
               g.drawLine(lineSpaceX, y1 + 1, lineSpaceX, y2 - vDelta - 1);
               // bar above the last row
               g.drawLine( x2, y2 - vDelta, lineSpaceX, y2 - vDelta );
               // last end bar
               g.drawLine( x2, y2, x2, y2 - vDelta + 1 );
               // bottom bar
               g.drawLine( xHome, y2, x2 - 1, y2 );
            }
         }else if( paintMode == getBlockMode() ){
            final int x1, y1, x2, y2;
            if(col1 < col2) {
               x1 = col1 * hDelta + xHome;
               x2 = col2 * hDelta + xHome + hDelta - 1;
            }else{
               x1 = col2 * hDelta + xHome;
               x2 = col1 * hDelta + xHome + hDelta - 1;
            }

            if(row1 < row2){
               y1 = row1 * vDelta + yHome;
               y2 = row2 * vDelta + yHome + vDelta - 1;
            }else{
               y1 = row2 * vDelta + yHome;
               y2 = row1 * vDelta + yHome + vDelta - 1;
            }

            // left bar
            g.drawLine( x1, y1, x1, y2 );
            // right bar
            g.drawLine( x2, y1, x2, y2 );

            // top bar
            g.drawLine( x1 + 1, y1, x2 - 1, y1 );
            // bottom bar
            g.drawLine( x1 + 1, y2, x2 - 1, y2 );
         }
      }

      public void mouseClicked( MouseEvent e ){
         if(e.isPopupTrigger()) return;
      }

      public void mouseEntered( MouseEvent e ){}
      public void mouseExited( MouseEvent e ){}

      public void mousePressed( MouseEvent e )
      {
         if(e.isPopupTrigger()) return;

         if(!enabled) return;        // explicitly disabled by user
         if(!isSelectButton(e)) return;   // not an event for us

         anchor=owner._354(e.getX(),e.getY());

         if(anchor == -1) return; // not over a cell

         synchronized(lock)
           {
              dragging=true;
              current=anchor;
              owner.repaint();
           }
      }

      public void mouseReleased( MouseEvent e )
      {
         if( e.isPopupTrigger() ) return;
         if( !enabled ) return;
         if( !isSelectButton( e ) ) return;
         if( anchor == -1 || current == -1 ) return;

         synchronized( lock )
         {
            dragging = false;
            owner.repaint();
         }

         selectRange( owner, anchor, current );
         anchor = current = -1;
      }

      public void mouseDragged( MouseEvent e )
      {
         if( !enabled ) return;
         if( anchor == -1 ) return;

         final Insets insets = owner._400();
         final int xStart = insets.left;
         final int xStop = owner._444() *
           owner._535() - 1 + xStart;
         final int yStart = insets.top;
         final int yStop = owner._415() *
           owner._369() - 1 + yStart;

         int adjustedX = e.getX();
         int adjustedY = e.getY();

         // Keep the pointer inside the screen area.
         if(adjustedX > xStop) adjustedX = xStop;
         else if(adjustedX < xStart) adjustedX = xStart;

         if(adjustedY > yStop) adjustedY = yStop;
         else if(adjustedY < yStart) adjustedY = yStart;

         final int cell = owner._354( adjustedX, adjustedY );
         if( cell == -1 ) return;

         synchronized( lock ){
            current = cell;
            owner.repaint();
         }
      }

      public void mouseMoved( MouseEvent e )
      {
      }
   }

   private final class PopupMouseListener extends MouseAdapter
   {
      private final SelectableTerminal owner=SelectableTerminal.this;
      public void mousePressed(MouseEvent e){showPopupIfTriggered(e);}
      public void mouseReleased(MouseEvent e){showPopupIfTriggered(e);}
      public void mouseClicked(MouseEvent e){showPopupIfTriggered(e);}
      private void showPopupIfTriggered(MouseEvent e)
      {
         if(e.isPopupTrigger())
           {
              final JPopupMenu menu=new JPopupMenu();
              final JMenuItem item=menu.add(owner.fontAction);
              owner.fontAction._1235(item);
              menu.show(owner,e.getX(),e.getY());
           }
      }
   }

   /**
    * Processes PropertyChangeEvents in order to determine host state.
    * Tracks disconnection and keyboard lock state.
    */
   public void propertyChange(PropertyChangeEvent event)
   {
      if(event.getPropertyName().equalsIgnoreCase("disconnected"))
        {
           if((Boolean)event.getNewValue())
             {
                this.inputReady=false;
                recorder._928(new _Na200());
             }
        }
      else if(event.getPropertyName().equalsIgnoreCase("keyboardLockState"))
        {
           if((Boolean)event.getNewValue())
                this.inputReady=false;
        }
      else if(event.getPropertyName().equalsIgnoreCase("terminalMode"))
        {
           int mode=(Integer)event.getNewValue();
           if(mode!=0x48 && mode!=0x00)
                _475("{0}:{1} sent non-3270 data.");
        }
   }

   public boolean _353()
   {
      return false;
   }

   public void _405()
   {
      // Do nothing.
   }

   public void _358()
   {
      // Do nothing.
   }

   /**
    * Menu action that lets the user choose the terminal font.
    */
   private class FontAction extends _Na207
   {
      private final SelectableTerminal owner=SelectableTerminal.this;

      public FontAction()
      {
         super("general","font");
      }

      public void actionPerformed(ActionEvent e)
      {
         JFrame jFrame=(JFrame)SwingUtilities.getAncestorOfClass
           (jFrameClass != null ? jFrameClass :
            (jFrameClass = loadClass("javax.swing.JFrame")),
            owner);
         _Na143 dialog=
           new _Na143(jFrame,"Select Font",true,
                                             owner.getFont());

         dialog.setVisible(true); // blocks awaiting button event
         final Font newFont=dialog._866();
         if(newFont != null)
           owner.setFont(newFont);

         dialog.dispose();
      }
   }

   static Class loadClass(String className)
   {
      try
        {
           return Class.forName(className);
        }
      catch(java.lang.ClassNotFoundException ex)
        {
           throw new NoClassDefFoundError(ex.getMessage());
        }
   }

   static _Na207 getFontAction(SelectableTerminal instance)
   {
      return instance.fontAction;
   }

   static
        int getLineMode()
   {
      return LINE_MODE;
   }
   static
        int getBlockMode()
   {
      return BLOCK_MODE;
   }

   static boolean isSelectTrigger(MouseEvent evt){
      return isSelectButton(evt);
   }

   static void selectRange(SelectableTerminal soft, int anchor, int current)
   {
      soft.applySelection(anchor, current);
   }
}
