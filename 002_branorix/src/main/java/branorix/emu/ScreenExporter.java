/*
 * Writes a snapshot of the emulator's display characters and field offsets to a binary file
 * through a DataOutputStream. The output is a leading int, a program name, five header ints, the
 * screen size, a character block and an attribute block. The display buffer and the field list are
 * fetched under one lock on the emulator.
 */
package branorix.emu;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import branorix.clientapis.emulator.KixEmulator;
import branorix.clientapis.emulator.KixField;

/**
 * Exports a screen to a file in binary form using DataOutputStreams
 */

public class ScreenExporter
{
   private KixEmulator terminal_;

   public ScreenExporter (KixEmulator terminal)
   {
      super ();

      terminal_ = terminal;
   }

   public void export (String saveFile) throws IOException
   {
      File  file   = new File (saveFile);
      FileOutputStream fout = new FileOutputStream (file);
      BufferedOutputStream bout = new BufferedOutputStream (fout);
      DataOutputStream     dout = new DataOutputStream (bout);
      char  cScreen [];
      Vector attrs;
      // The size is fixed at 24 by 80 whatever the emulator's model, and the loop below always
      // writes 1920 = 24 × 80 cells.
      short  rows            = 24;
      short  columns         = 80;

      dout.writeInt (0);

      /*
      ** Write identification
      */

      dout.writeUTF ("WebClient 3270"); // Program name

      /*
      ** Write header values
      */

      dout.writeInt (1);
      dout.writeInt (4);
      dout.writeInt (1);
      dout.writeInt (2);
      dout.writeInt (4);

      /*
      ** Write the screen size
      */

      dout.writeShort (columns);
      dout.writeShort (rows);

      /*
      ** Fetch the characters and write them out
      */

      synchronized (terminal_)
      {
         cScreen = terminal_.getDisplayBuffer ();
         attrs   = terminal_.getFields ();
      }

      // Each data block is an int marker followed by its length in bytes: 1920 chars at two bytes
      // each give 3840.
      dout.writeInt (3);
      dout.writeInt (3840);

      for (short i = 0; i < 1920; i++)
      {
         dout.writeChar (cScreen [i]);
      }

      /*
      ** Write the attributes
      */

      dout.writeInt (4);
      // Each field offset is written as a two-byte short, so the length is twice the field count;
      // 5 fields give 10.
      dout.writeInt (2 * attrs.size ());

      for (int i = 0; i < attrs.size (); i++)
      {
         dout.writeShort ((short) ((KixField) attrs.elementAt (i)).getOffset ());
      }

      /*
      ** Close things up
      */

      dout.close ();
      fout.close ();
      bout.close ();
   }
}
