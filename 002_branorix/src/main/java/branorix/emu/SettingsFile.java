/*
 * Keeps program settings in a Properties table that is read from and written to one file, with
 * each key prefixed by a section name and a dot, so section "J3270" with key "Host" is stored as
 * "J3270.Host". Callers load the file first, read or change values through getSetting, setSetting
 * and the font helpers, and write the file with saveSettings.
 */
package branorix.emu;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import branorix.util.AttributeCodec;

/**
 * Settings stored in a properties file, with every key prefixed by a section name
 */

public class SettingsFile extends Properties
{
   private String fileName;
   private String sectionName;

   public SettingsFile (String name, String section)
   {
      super ();

      fileName    = name;
      sectionName = section;
   }

   /**
    * Any IOException, including a missing file, makes this return false, and callers treat false
    * as having no saved values.
    */
   public boolean loadSettings ()
   {
      try
      {
         FileInputStream      fis = new FileInputStream (fileName);
         BufferedInputStream bis = new BufferedInputStream (fis);
     
         load (bis);
   
         bis.close ();
         fis.close ();
   
         return true;
      }
      catch (IOException ioex)
      {
         return false;
      }
   }

   public void saveSettings () throws IOException
   {
      FileOutputStream      fos = new FileOutputStream (fileName);
      BufferedOutputStream  bos = new BufferedOutputStream (fos);
      
      save (bos, "(c) Placeholder Software");
   
      bos.close ();
      fos.close ();
   }

   /**
    * Reads the three keys that saveFont writes; if any of them is missing or malformed, the
    * exception is swallowed and null is returned.
    */
   public Font loadFont ()
   {
      Font   font    = null;

      try
      {
         String name  = getProperty (sectionName + ".Font.name");
         int    style = AttributeCodec.parseFontStyle (getProperty (sectionName + ".Font.style"));
         int    size  = Integer.parseInt (getProperty (sectionName + ".Font.size"));

         font = new Font (name, style, size);
      }
      catch (Exception ex)
      {
         /*
         ** All or part of font could not be found so just return null
         */
      }

      return font;
   }

   /**
    * Stores the name, the style as text and the size under section.Font.name, .style and .size, in
    * the form loadFont reads back; the values stay in memory until saveSettings runs.
    */
   public void saveFont (Font font)
   {
      put (sectionName + ".Font.name",  font.getName ());
      put (sectionName + ".Font.style", AttributeCodec.fontStyleToString (font.getStyle ()));
      put (sectionName + ".Font.size",  Integer.toString (font.getSize ()));
   }

   /**
    * Returns null when the prefixed key is absent.
    */
   public String getSetting (String key)
   {
      String ret = null;

      try
      {
         ret = getProperty (sectionName + "." + key);
      }
      catch (Exception ex)
      {
      }

      return ret;
   }

   /**
    * put rejects a null value, as any Hashtable does, so callers must pass non-null strings.
    */
   public void setSetting (String key, String value)
   {
      put (sectionName + "." + key, value);
   }

   /**
    * Get the name of the properties file
    *
    * @return The name of the properties file
    */

   public String getFileName ()
   {
      return fileName;
   }
}
