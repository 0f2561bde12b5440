package branorix.emu;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import branorix.clientapis.emulator._Pt21;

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

      if ((modifiers & InputEvent.BUTTON1_MASK) != 0 || modifiers == 0)
      {
         if (ev.isControlDown () && !ev.isAltDown () && !ev.isShiftDown ())
         {
            _Pt21 term = (_Pt21) ev.getSource ();
            int  pos;

            term._251 ();
            pos = term._293 (ev.getPoint ());

            if (pos != -1)
            {
               try
               {
                  term._218 (pos);
                  term._264 ();
               }
               catch (IllegalStateException ise)
               {
                  try
                  {
                     term._218 (pos);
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
