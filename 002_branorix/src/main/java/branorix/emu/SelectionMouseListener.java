/*
 * Moves the 3270 cursor to the character under a Ctrl-click on a KixEmulator and then presses
 * cursor select. If cursor select throws IllegalStateException, it falls back to moving the cursor
 * alone.
 */
package branorix.emu;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import branorix.clientapis.emulator.KixEmulator;

/**
 * Listen for Ctrl-clicks on the terminal and move the 3270 cursor to the clicked character.
 */

public class SelectionMouseListener extends MouseAdapter
{
   public SelectionMouseListener ()
   {
      super ();
   }

   public void mouseClicked (MouseEvent ev)
   {
      int modifiers = ev.getModifiers ();

      // A left-button click is accepted, as is an event that reports no modifiers at all; Ctrl
      // must be held without Alt or Shift.
      if ((modifiers & InputEvent.BUTTON1_MASK) != 0 || modifiers == 0)
      {
         if (ev.isControlDown () && !ev.isAltDown () && !ev.isShiftDown ())
         {
            KixEmulator term = (KixEmulator) ev.getSource ();
            int  pos;

            term.removeAllHighlightAreas ();
            // Highlights are cleared on every qualifying click, even when offsetFromPoint returns
            // -1 and nothing else happens.
            pos = term.offsetFromPoint (ev.getPoint ());

            if (pos != -1)
            {
               // If the move or the select throws IllegalStateException, the move is tried again
               // alone, so the cursor can still land when cursor select fails; a second failure
               // drops the click.
               try
               {
                  term.moveCursorToOffset (pos);
                  term.pressCursorSelect ();
               }
               catch (IllegalStateException ise)
               {
                  try
                  {
                     term.moveCursorToOffset (pos);
                  }
                  catch (IllegalStateException isex)
                  {
                     /*
                     ** Cursor could not be moved; ignore the click
                     */
                  }
               }
            }
         }
      }
   } 
}
