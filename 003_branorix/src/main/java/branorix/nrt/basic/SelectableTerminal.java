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

import branorix.clientapis.emulator.KixEmulatorEvent;
import branorix.clientapis.emulator.KixEmulatorListener;
import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.navstore.NavStoreEntryPressedMovement;
import branorix.nrt.navstore.NavStoreEntryPressedDeletion;
import branorix.nrt.navstore.NavStoreEntryPressedSpecial;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryDisconnected;
import branorix.nrt.navstore.NavStoreEntry;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryPressedChar;
import branorix.nrt.navstore.NavStoreEntryPressedAid;
import branorix.nrt.resources.NrtAction;
import branorix.util.FontDialog;

/**
 * <CODE>SelectableTerminal</CODE> is a base class for 3270 terminal emulators
 * that allow text selection and can record 'macros'.
 */
public abstract class SelectableTerminal extends KixEmulator
  implements KixEmulatorListener, PropertyChangeListener
{
   private FontAction fontAction;
   private boolean inputReady=false;
   private long lastEventTime; // time of the last host event
   private NavStoreEntryList recorder;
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
   public SelectableTerminal(KixEmulator emulator)
   {
      super(emulator);
      // The starting input state follows the emulator's keyboard lock, so recording can begin at
      // once if it is unlocked.
      inputReady=!emulator.isKeyboardLocked();
      capturing=false;
      recording=false;
      pendingCapture=false;
      fontAction=new FontAction();
      addKixEmulatorListener(this);
      addPropertyChangeListener(this);
      selectionHandler=new SelectionHandler();
      // Add extra mouse listener to pop up any menus as necessary.
      addMouseListener(new PopupMouseListener());
   }

   /**
    * Set the recorder object on which recorded events are posted.
    *<P>
    * @param newRecorder - the object on which all recorded events are posted.
    */
   public void setRecorder(NavStoreEntryList newRecorder) { recorder=newRecorder;}

   /**
    * Get the recorder object on which we send events.
    *<P>
    * @return the recorder object, or null if there isn't one.
    */
   public NavStoreEntryList getRecorder() { return recorder;}

   private
     void refreshSelection()
     {
        // This removes every highlight area, including any not made by the selection, before the
        // selection is redrawn.
        removeAllHighlightAreas();
        if(selectionShown) // redraw the selection, too
          drawSelection();
     }

   private
     void setSelectionShown(boolean shown)
     {
        // Repainting happens only when the shown state actually changes.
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
           // This only hides the selection. selectMode keeps its last value, and an unrecognised
           // type changes nothing.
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
             // Dual selection draws its drag overlay as line ranges.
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

      // Repeating the current state does nothing and fires no event.
      if(flag == recording) return;

      if(flag)
        {
           // If input is locked, capture waits in pendingCapture until hostChangedScreen sees the
           // keyboard unlocked.
           if(inputReady)
             capturing=true;
           else // initial state of input is in flux
             pendingCapture=true;
        }
      else
        {
           capturing=false;
           pendingCapture=false;
        }

      oldValue=new Boolean(recording);
      newValue=new Boolean(flag);
      recording=flag;
      firePropertyChange("recording",oldValue,newValue);
   }

   /**
    * Start recording.
    * Capturing of user input events begins once the host
    * next unlocks the keyboard.
    */
   public void startRecording()
   {
      // This always defers capture to the next host unlock, even when already recording and
      // capturing. Active capture stops until the host unlocks the keyboard again.
      capturing=false;
      pendingCapture=true;

      if(!recording)
        {
           Boolean oldValue=new Boolean(false);
           Boolean newValue=new Boolean(true);
           recording=true;
           firePropertyChange("recording",oldValue,newValue);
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
   public void pressEnter()
   {
      // Nothing is posted or cleared when input is not ready.
      if(!inputReady) throw new IllegalStateException();

      // The key is posted before the send, so it precedes any datastream entry that the send leads
      // to. This returns null when not capturing, so the recorder is then left alone.
      final NavStoreEntry pair=beginSelectionEvent(NavStoreEntryPressedAid.AID_ENTER);
      try
        {
           super.pressEnter();
        }
      catch(IllegalStateException ex)
        {
           // Only the posted key is withdrawn. The selection stays cleared even though the send
           // failed.
           if(pair != null)    // don't post these
             recorder.removeEntry(pair);
           throw(ex);
        }
   }

   public void pressCursorSelect()
   {
   }

   /**
    * Send an attention to the host.
    * While capturing, the key is posted to the recorder first
    * and withdrawn again if the send fails.
    */
   public void pressClear()
   {
      if(!inputReady) throw new IllegalStateException();

      final NavStoreEntry pair=beginSelectionEvent(NavStoreEntryPressedAid.AID_CLEAR);
      try
        {
           super.pressClear();
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)
             recorder.removeEntry(pair);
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
   public void pressPF(int codedKey)
   {
      if( !inputReady ) throw new IllegalStateException();

      final NavStoreEntry pair=beginSelectionEvent(codedKey);
      try
        {
           super.pressPF(codedKey);
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)
             recorder.removeEntry(pair); // don't post these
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
   public void pressPA(int codedKey)
   {
      if( !inputReady ) throw new IllegalStateException();

      // must do this before it happens
      final NavStoreEntry pair=
        beginSelectionEvent(codedKey + 24);

      try
        {
           super.pressPA(codedKey);
        }
      catch(IllegalStateException ex)
        {
           if(pair != null)
             recorder.removeEntry(pair);
           throw(ex);
        }
   }

   public void home()
   {
      // The cursor has already moved when the entry is built, so the recorded offset is the
      // position after the move.
      super.home();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(5,
                                                getCursorOffset()));
   }

   public void cursorRight()
   {
      super.cursorRight();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(4,
                                                getCursorOffset()));
   }

   public void cursorLeft()
   {
      super.cursorLeft();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(3,
                                                getCursorOffset()));
   }

   public void cursorUp()
   {
      super.cursorUp();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(1,
                                                getCursorOffset()));
   }

   public void cursorDown()
   {
      super.cursorDown();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(2,
                                                getCursorOffset()));
   }

   public void typeChar(char inputChar)
   {
      super.typeChar(inputChar);
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedChar(inputChar));
   }

   public void delete()
   {
      super.delete();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedDeletion(1));
   }

   public void backspace()
   {
      super.backspace();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedDeletion(2));
   }

   public void tab()
   {
      super.tab();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(6,
                                                getCursorOffset()));
   }

   public void backtab()
   {
      super.backtab();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedMovement(7,
                                                getCursorOffset()));
   }

   public void setInserting(boolean insert)
   {
      super.setInserting(insert);
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedSpecial(1));
   }

   public void eraseEndOfField()
   {
      super.eraseEndOfField();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedSpecial(2));
   }

   public void pressFieldMark()
   {
      super.pressFieldMark();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedSpecial(3));
   }

   public void pressDUP()
   {
      super.pressDUP();
      if(capturing)
        recorder.addEntry(new NavStoreEntryPressedSpecial(4));
   }

   public void pressReset()
   {
      super.pressReset();
      inputReady=true;
   }

   public void hostChangedScreen(KixEmulatorEvent event)
   {
      long currentTime=System.currentTimeMillis();

      // The datastream entry is recorded before a pending capture is switched on. The screen
      // update that unlocks the keyboard and starts capturing is therefore not itself recorded.
      if(capturing)
        recorder.addEntry(new NavStoreEntryDatastreamReceived(event.hostUnlockedKeyboard(),
                                                currentTime-lastEventTime));
      // Only a host unlock here turns a pending capture into active capture. pressReset makes
      // input ready but leaves pendingCapture waiting.
      if(event.hostUnlockedKeyboard())
        {
           inputReady=true;
           if(pendingCapture)
             {
                capturing=true;
                pendingCapture=false;
             }
        }
      // This is updated on every host event, even when not capturing. The recorded interval is
      // always the number of milliseconds since the previous host event.
      lastEventTime=currentTime;
   }

   // Posts the key to the recorder while capturing and clears the selection.
   // Returns the posted event, or null if nothing was posted.
   private NavStoreEntry beginSelectionEvent(int key)
   {
      NavStoreEntryPressedAid keyMessage = null;

      if(capturing)
        {
           keyMessage=new NavStoreEntryPressedAid(key);
           recorder.addEntry(keyMessage);
        }
      clearSelection();
      firePropertyChange("selection",null,new Boolean(false));
      return keyMessage;
   }

   // Removes the current selection, repainting if it is shown.
   public void clearSelection()
   {
      if(selStart != -1 || selStart2 != -1)
      {
         // Both slots are cleared together. The test looks only at the start offsets.
         selStart = selEnd = selStart2 = selEnd2 = -1;
         if(selectionShown) refreshSelection();
      }
   }

   /**
    * Only the active slot is written. Listeners are told a selection exists exactly when start is
    * not -1.
    */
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

      firePropertyChange("selection", null,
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
      // The secondary slot is written only in dual mode. In every other mode, drags always go to
      // the primary slot, whatever activeSlot says.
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
         // Anchor and current are stored in ascending order, so dragging backwards gives the same
         // range as dragging forwards.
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
      firePropertyChange("selection", null, new Boolean(true));
   }

   private void drawSelection()
   {
      switch(selectMode)
        {
           case LINE_MODE:
             {
                // The length is inclusive of both ends. Start 10 and end 14 highlight 5 cells.
                this.addHighlightArea( selStart,
                           selEnd - selStart + 1,
                           Color.yellow.darker() );
                break;
             }
           case BLOCK_MODE:
             {
                // Offsets are split into column and row, then each axis is ordered separately. A
                // drag from top-right to bottom-left still gives a block whose start is the
                // top-left cell. For example, with 80 columns, offset 165 is row 2, col 5.
                final int
                  userStartCol=selStart % getColumns(),
                  userStartRow=selStart / getColumns(),
                  userFinishCol = selEnd % getColumns(),
                  userFinishRow = selEnd / getColumns();
                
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
                // The secondary range is added before the primary, and each is drawn in its own
                // shade.
                this.addHighlightArea( selStart2,
                           selEnd2 - selStart2 + 1,
                           Color.red.brighter() );
                this.addHighlightArea( selStart,
                           selEnd - selStart + 1,
                           Color.red.darker() );
                break;
             }
        }
   }

   /**
    * Besides adding the highlights, this overwrites selStart and selEnd with the top-left and
    * bottom-right corners of the block. Redrawing a block therefore normalises the stored
    * selection. For example, with 80 columns, dragging from 85 (row 1, col 5) to 162 (row 2, col
    * 2) leaves selStart 81 and selEnd 165.
    */
   public void selectBlock( int startCol, int startRow, int endCol, int endRow )
   {
      selStart = startCol + startRow * getColumns();
      selEnd = endCol +   endRow   * getColumns();

      int h = endRow - startRow + 1;
      int w = endCol - startCol + 1;

      int[] indices      =new int[ h ];
      int[] lengths      =new int[ h ];
      Color[] paintColors=new Color[ h ];

      // Each row gets one highlight of width w, starting one screen width below the previous one.
      // With 80 columns and selStart 81, the rows start at 81, 161 and so on.
      for(int row = 0; row < h; row ++ ){
         indices[ row ] = selStart + row * getColumns();
         lengths[ row ] = w;
         paintColors[ row ] = Color.green.darker();
      }

      addHighlightAreas( indices, lengths, paintColors );
   }

   // Render the selection overlay last, on top of the screen contents.
   public void paint( Graphics g )
   {
      // The drag overlay is painted after the screen so it stays visible on top.
      super.paint( g );
      selectionHandler.paintDrag(g);
   }

   public void setFont(Font font)
   {
      final Font oldFont = getFont();
      super.setFont(font);
      // The property is named "Font" with a capital F. Listeners that compare names
      // case-sensitively must use that spelling.
      firePropertyChange("Font", oldFont, font);
   }

   public NrtAction getFontAction()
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

   public void clearHighlights(){
      removeAllHighlightAreas();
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
         // The handler registers itself on the terminal, and it stays registered while disabled.
         // The enabled flag filters events instead.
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

      public void paintDrag(Graphics g)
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
            col1 = anchor % owner.getColumns();
            row1 = anchor / owner.getColumns();
            col2 = current % owner.getColumns();
            row2 = current / owner.getColumns();
         }else{
            col1 = current % owner.getColumns();
            row1 = current / owner.getColumns();
            col2 = anchor % owner.getColumns();
            row2 = anchor / owner.getColumns();
         }

         final Insets insets = owner.getBoundary();
         final int xHome = insets.left;
         final int yHome = insets.top;
         final int vDelta = owner.getRowHeight();
         final int hDelta = owner.getColumnWidth();
         // This is the x of the last pixel of the last column, which is the right edge for wrapped
         // line ranges.
         final int lineSpaceX = owner.getColumnWidth() * owner.getColumns()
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
            // Offsets are ordered, but columns may not be, so the block outline orders the columns
            // again.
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
         // Events with no modifiers or with button 1 count as selection presses.
         if(!isSelectButton(e)) return;   // not an event for us

         anchor=owner.offsetFromPoint(e.getX(),e.getY());

         // A press outside any cell leaves anchor at -1, so later drags and the release are
         // ignored.
         if(anchor == -1) return; // not over a cell

         // The lock is shared with paintDrag, which reads dragging, anchor and current while
         // painting.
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
         // Resetting both to -1 makes a later release without a new press do nothing.
         anchor = current = -1;
      }

      public void mouseDragged( MouseEvent e )
      {
         if( !enabled ) return;
         if( anchor == -1 ) return;

         final Insets insets = owner.getBoundary();
         final int xStart = insets.left;
         final int xStop = owner.getColumnWidth() *
           owner.getColumns() - 1 + xStart;
         final int yStart = insets.top;
         final int yStop = owner.getRowHeight() *
           owner.getRows() - 1 + yStart;

         int adjustedX = e.getX();
         int adjustedY = e.getY();

         // Keep the pointer inside the screen area.
         if(adjustedX > xStop) adjustedX = xStop;
         else if(adjustedX < xStart) adjustedX = xStart;

         if(adjustedY > yStop) adjustedY = yStop;
         else if(adjustedY < yStart) adjustedY = yStart;

         final int cell = owner.offsetFromPoint( adjustedX, adjustedY );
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
      /**
       * All three events are checked because the event that counts as a popup trigger differs
       * between platforms.
       */
      public void mousePressed(MouseEvent e){showPopupIfTriggered(e);}
      public void mouseReleased(MouseEvent e){showPopupIfTriggered(e);}
      public void mouseClicked(MouseEvent e){showPopupIfTriggered(e);}
      private void showPopupIfTriggered(MouseEvent e)
      {
         if(e.isPopupTrigger())
           {
              // A new menu is built for each trigger.
              final JPopupMenu menu=new JPopupMenu();
              final JMenuItem item=menu.add(owner.fontAction);
              owner.fontAction.applyTo(item);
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
           // The new value is unboxed, so a null value would throw a NullPointerException.
           if((Boolean)event.getNewValue())
             {
                this.inputReady=false;
                if(capturing)
                  recorder.addEntry(new NavStoreEntryDisconnected());
             }
        }
      else if(event.getPropertyName().equalsIgnoreCase("keyboardLockState"))
        {
           // An unlock reported here does not set inputReady back to true. Only an unlocking host
           // screen or pressReset does that.
           if((Boolean)event.getNewValue())
                this.inputReady=false;
        }
      else if(event.getPropertyName().equalsIgnoreCase("terminalMode"))
        {
           int mode=(Integer)event.getNewValue();
           // Any terminal mode other than these two values ends the session.
           if(mode!=0x48 && mode!=0x00)
                disconnect("{0}:{1} sent non-3270 data.");
        }
   }

   public boolean isSysreqAllowed()
   {
      return false;
   }

   public void pressSysreq()
   {
      // Do nothing.
   }

   public void pressATTN()
   {
      // Do nothing.
   }

   /**
    * Menu action that lets the user choose the terminal font.
    */
   private class FontAction extends NrtAction
   {
      private final SelectableTerminal owner=SelectableTerminal.this;

      public FontAction()
      {
         super("general","font");
      }

      public void actionPerformed(ActionEvent e)
      {
         // The JFrame class is looked up once and cached in jFrameClass. The owner frame is null
         // when the terminal has no JFrame ancestor.
         JFrame jFrame=(JFrame)SwingUtilities.getAncestorOfClass
           (jFrameClass != null ? jFrameClass :
            (jFrameClass = loadClass("javax.swing.JFrame")),
            owner);
         FontDialog dialog=
           new FontDialog(jFrame,"Select Font",true,
                                             owner.getFont());

         // The dialog is modal, so the selected font is read only after the user closes it.
         dialog.setVisible(true); // blocks awaiting button event
         final Font newFont=dialog.getSelectedFont();
         // A null result keeps the current font.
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
           // A missing class is turned into an unchecked error, so callers need no catch.
           throw new NoClassDefFoundError(ex.getMessage());
        }
   }

   static NrtAction getFontAction(SelectableTerminal instance)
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

   /**
    * These static helpers let the inner handler reach private members of the terminal.
    */
   static void selectRange(SelectableTerminal soft, int anchor, int current)
   {
      soft.applySelection(anchor, current);
   }
}
