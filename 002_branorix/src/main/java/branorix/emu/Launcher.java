/*
 * Parses command-line options for one of three launch modes, merges them with values from a
 * per-user settings file, and builds a configured KixEmulator panel inside a TerminalFrame. The
 * mode picks the usage text, the allowed option letters and the type passed to the banner and to
 * the frame. Invalid or conflicting options print usage and end the process. Saved settings are
 * read first, then each given option overrides them in turn, and the final values are written back
 * into the settings object before the window is shown. A connection starts only when a host came
 * from -u or -h.
 */
package branorix.emu;

import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import branorix.clientapis.emulator.KixEmulator;
import branorix.util.AttributeCodec;
import branorix.util.OptionParser;
import branorix.util.ProductInfo;

/**
 * Provide entry point and launch routines for the Kix 3270 Emulator and Screen Capture Tool
 */

public class Launcher extends WindowAdapter
{
   /**
    * Mode values accepted by launch; the capture tool mode skips the model option and fixes the
    * model at 0.
    */
   public  static final int MODE_KIXEMU       = 0;
   public  static final int MODE_J3270        = 1;
   public  static final int MODE_CAPTURE_TOOL = 2;

   /**
    * Option letters handed to OptionParser; OPTIONS_CAPTURE holds the same letters without "m".
    */
   private static final String [] OPTIONS_FULL   = {"h", "p", "m", "f", "u", "a", "s", "t", "c", "n", "x"};
   private static final String [] OPTIONS_CAPTURE = {"h", "p", "f", "u", "a", "s", "t", "c", "n", "x"};

   /**
    * Launch installs this listener only on the TerminalFrame it creates, so the cast of the event
    * source holds, and closing the window hands shutdown to the frame's exit method.
    */
   public void windowClosing (WindowEvent ev) {
      TerminalFrame window = (TerminalFrame) ev.getSource ();
      window.exit ();
   }

   public static final void launch (int mode, String args [])
   {
      // These are the defaults when neither the settings file nor the options supply a value;
      // defaultFont also replaces a malformed -f string.
      Font   defaultFont = new Font ("Monospaced", Font.PLAIN, 12);
      int    model       = 1;
      String name        = null;
      int    port        = 2001;
      String font        = null;
      Font   screenFont  = defaultFont;
      boolean altKeys    = false;
      String netname     = "";
      boolean host_given = false;
      boolean force_ewa  = false;
      String codepage    = "default";
      boolean tn3270eallowed = true;
      int     type         = 0;
      int     printstyle   = 3;
      String  usage        = null;
      String  options [] = null;

      // The type is 1 only for MODE_J3270, and it is passed both to the banner and to the
      // TerminalFrame.
      switch (mode)
      {
         case MODE_KIXEMU: usage = "Usage: kixemu [-h <Host> [-p <PortNumber>]] | [-u <URL>] [-m <Model>] [-f <font>] [-n <Netname>] [-a] [-t <Timeout Value>] [-s <printStyle>] [-c <Codepage>] [-x]";
                           options = OPTIONS_FULL;
                           type    = 0;
                           break;

         case MODE_J3270:  usage = "Usage: j3270 [-h <Host> [-p <PortNumber>]] | [-u <URL>] [-m <Model>] [-f <font>] [-n <Netname>] [-a] [-t <Timeout Value>] [-s <printStyle>] [-c <Codepage>] [-x]";
                           options = OPTIONS_FULL;
                           type    = 1;
                           break;

         case MODE_CAPTURE_TOOL: usage = "Usage: kixcapturetool [-h <Host> [-p <PortNumber>]] | [-u <URL>] [-f <font>] [-n <Netname>] [-a] [-t <Timeout Value>] [-s <printStyle>] [-c <Codepage>] [-x]";
                                 options = OPTIONS_CAPTURE;
                                 type    = 0;
                                 break;
      }

      VersionBanner.printBanner (type);

      // When the product check fails, the process stops with status 1 before any options are
      // parsed.
      if (ProductInfo.isValid () == false)
         System.exit (1);

      OptionParser manager = new OptionParser (args, options);
      Hashtable theOptions = manager.getOptions ();

      // A parser error, or a key of a single space in the parsed table, prints usage and ends the
      // process.
      if (manager.hasError () || theOptions.containsKey (" "))
      {
         System.err.println (usage);
         System.exit (1);
      }

      /** Deal with conflicts between -u and -h/-p **/
      if (theOptions.containsKey ("u") && (theOptions.containsKey ("h") || theOptions.containsKey ("p")))
      {
         // A URL already supplies the host and port, so -u together with -h or -p is a usage
         // error.
         System.err.println (usage);
         System.exit (1);
      }

      /** Deal with conflicts between -n and -x **/
      if (theOptions.containsKey ("n") && theOptions.containsKey ("x"))
      {
         System.err.println (usage);
         System.err.println ("The options -n and -x must not both be specified.");
         System.exit (1);
      }

      /*
      ** Check to see the environment has properties set in the preferences file
      */

      Properties properties = System.getProperties ();
      String     userhome   = properties.getProperty ("user.home");
      String     username   = properties.getProperty ("user.name");

      SettingsFile settings;

      // The file name joins the home directory and the user name, so home "/home/op" and user "op"
      // give "/home/op/op.j3270.ini". The section name becomes the key prefix inside that file.
      if (mode == MODE_CAPTURE_TOOL)
      {
         String sFile = userhome + File.separator + username + ".kixcapturetool.ini";
         settings = new SettingsFile (sFile, "KixCapturetool");
      }
      else
      {
         String sFile = userhome + File.separator + username + ".j3270.ini";
         settings = new SettingsFile (sFile, "J3270");
      }

      // When the file loads, the saved connection values are used only if none of -h, -p, -m, -c
      // or -n was given, so any one of those options discards all seven saved values together. The
      // saved font is read whatever options were given.
      if (settings.loadSettings ())
      {
         if (!theOptions.containsKey ("h") && !theOptions.containsKey ("p") &&
             !theOptions.containsKey ("m") && !theOptions.containsKey ("c") &&
             !theOptions.containsKey ("n"))
         {
            name   = settings.getSetting ("Host");
            port   = Integer.valueOf (settings.getSetting ("Port")).intValue ();
            model  = Integer.valueOf (settings.getSetting ("Model")).intValue ();
            codepage = settings.getSetting ("Codepage");
            force_ewa = Boolean.valueOf (settings.getSetting ("ForceEWA")).booleanValue ();
            tn3270eallowed = Boolean.valueOf (settings.getSetting ("TN3270EAllowed")).booleanValue ();
            netname = settings.getSetting ("PreferredNetname");
         }

         screenFont = settings.loadFont ();
      }

      String value;

      if ((value = (String) theOptions.get ("u")) != null)
      {
         if (value.startsWith ("tn3270://"))
         {
            value = value.substring (9); // Strip tn3270://

            // Only sep > 0 truncates, so a slash at index 0 is not treated as the start of a path.
            int sep = value.indexOf ("/");
            if (sep > 0)
               value = value.substring (0, sep); // Get host:port

            // Without a colon the port falls back to 23; a non-numeric port after the colon prints
            // usage and exits.
            int psep = value.indexOf (":");
            if (psep >= 0)
            {
               try
               {
                  port = Integer.parseInt (value.substring (psep + 1)); // Parse port number
               }
               catch (NumberFormatException nfe)
               {
                  System.err.println (usage);
                  System.exit (1);
               }

               value = value.substring (0, psep); // Get host name
            }
            else
               port = 23;

            name        = value;
            // host_given is what makes launch open a connection at its end.
            host_given  = true;
         }
      }

      if ((value = (String) theOptions.get ("h")) != null)
      {
         name       = value;
         host_given = true;
      
         // An empty -h value is a usage error.
         if (name.length () <= 0)
         {
            System.err.println (usage);
            System.exit (1);
         }
      }

      if ((value = (String) theOptions.get ("p")) != null)
      {
         // Giving -p skips the saved settings, and -u with -p has already been rejected, so name
         // is non-null here only when -h was also given; -p alone ends with usage.
         if (name != null)
         {
            try
            {
               port = Integer.parseInt (value);
            }
            catch (NumberFormatException nfe)
            {
               System.err.println (usage);
               System.exit (1);
            }
         }
         else
         {
            System.err.println (usage);
            System.exit (1);
         }
      }

      // The capture tool ignores -m and always uses model 0, which overrides any saved model.
      if (mode != MODE_CAPTURE_TOOL)
      {
         // The model text is matched case-insensitively and mapped to an internal number: "3-e"
         // gives 7 and "4" gives 2. Any other text ends with usage.
         if ((value = (String) theOptions.get ("m")) != null)
         {
            if (value.equalsIgnoreCase ("2"))
               model = 0;
            else if (value.equalsIgnoreCase ("2-e"))
               model = 1;
            else if (value.equalsIgnoreCase ("3"))
               model = 6;
            else if (value.equalsIgnoreCase ("3-e"))
               model = 7;
            else if (value.equalsIgnoreCase ("4"))
               model = 2;
            else if (value.equalsIgnoreCase ("4-e"))
               model = 3;
            else if (value.equalsIgnoreCase ("5"))
               model = 4;
            else if (value.equalsIgnoreCase ("5-e"))
               model = 5;
            else
            {
               System.err.println (usage);
               System.exit (1);
            }

            // Choosing a model on the command line clears any force-EWA value loaded from the
            // settings.
            force_ewa = false;
         }
      }
      else
         model = 0;

      if ((value = (String) theOptions.get ("f")) != null)
      {
         font = value;

         // The -f value must split on dots into exactly three tokens, name, style and size, such
         // as name.style.14. Any other count, or a size that is not a number, falls back to
         // defaultFont. A font name that contains a dot gives more than three tokens, so it is
         // rejected.
         StringTokenizer st = new StringTokenizer (font, ".", false);

         if (st.countTokens () == 3)
         {
            try
            {
               screenFont = new Font (st.nextToken (), AttributeCodec.parseFontStyle (st.nextToken ()), Integer.parseInt (st.nextToken ()));
            }
            catch (NumberFormatException nfe)
            {
               System.err.println ("Font string format incorrect ... using default");
               screenFont = defaultFont;
            }
         }
         else
         {
            System.err.println ("Font string incorrect ... using default");
            screenFont = defaultFont;
         }
      }

      if  (theOptions.containsKey ("a"))
         altKeys = true;

      // -x turns TN3270E off even when the saved settings allowed it.
      if (theOptions.containsKey ("x"))
         tn3270eallowed = false;
        
      if ((value = (String) theOptions.get ("n")) != null)
         netname = value;

      // The capture tool looks up the codepage in the filtered table and the other modes in the
      // full one. On IllegalArgumentException the codepage keeps its saved value or "default".
      if ((value = (String) theOptions.get ("c")) != null)
      {
         try
         {
            /*
            ** save codepage
            */

            if (mode == MODE_CAPTURE_TOOL)
               codepage = CodepageTable.getFiltered ().getResource (value);
            else
               codepage = CodepageTable.getAll ().getResource (value);
         }
         catch (IllegalArgumentException iae)
         {
            System.err.println ("Invalid codepage " + value + " - Using default");
         }
      }

      // "reverse" and "inverse" both give style 1. An unknown word prints a warning and keeps the
      // initial 3, which the message calls BlackOnWhite.
      if ((value = (String) theOptions.get ("s")) != null)
      {
         if ("reverse".equalsIgnoreCase (value))
            printstyle = 1;
         else if ("inverse".equalsIgnoreCase (value))
            printstyle = 1;
         else if ("normal".equalsIgnoreCase (value))
            printstyle = 0;
         else if ("blackonwhite".equalsIgnoreCase (value))
            printstyle = 3;
         else if ("whiteonblack".equalsIgnoreCase (value))
            printstyle = 2;
         else
            System.err.println ("Invalid print style " + value +" - Using BlackOnWhite");
      }

      // Every value gathered above is applied to the panel before the window is built; a failure
      // to set the codepage is reported but does not stop the launch.
      KixEmulator emulatorpanel = new KixEmulator ();
      emulatorpanel.setTN3270Host (name);
      emulatorpanel.setTN3270Port (port);
      emulatorpanel.setModel (model);
      emulatorpanel.setForceEWA (force_ewa);
      emulatorpanel.setFont (screenFont);
      emulatorpanel.setPrintStyle (printstyle);
      emulatorpanel.setTN3270EAllowed (tn3270eallowed);
      emulatorpanel.setPreferredNetname (netname);

      try
      {
         emulatorpanel.setHostCodepage (codepage);
      }
      catch (Exception encex)
      {
         System.err.println ("Unable to set Codepage");
      }

      // The -t value is multiplied by 60, so -t 5 passes 300. A non-numeric value is silently
      // skipped and no timeout call is made, an empty value ends with usage, and without -t the
      // timeout is set to 0.
      if ((value = (String) theOptions.get ("t")) != null)
      {
         if (value.length () > 0) 
         {
            try
            {
               emulatorpanel.setNetworkInactivityTimeout (Integer.parseInt (value) * 60);
            }
            catch (NumberFormatException nfe)
            {
            }
         }
         else
         {
            System.err.println (usage);
            System.exit (1);
         }
      
      }
      else
         emulatorpanel.setNetworkInactivityTimeout (0);
      
      emulatorpanel.addMouseListener (new SelectionMouseListener ());

      // With -a the panel's own key handling is turned off and a KeyHandler is added as a key
      // listener instead.
      if (altKeys)
      {
         emulatorpanel.setKeyHandling (false);
         emulatorpanel.addKeyListener (new KeyHandler (emulatorpanel));
      }
      
      TerminalFrame window;
      
      // The capture tool frame and the terminal frame differ in title and in three of the seven
      // boolean arguments.
      if (mode == MODE_CAPTURE_TOOL)
      {
         window = new TerminalFrame ("3270 Screen Capture Tool",
                            type,
                            emulatorpanel,
                            altKeys,
                            true,
                            true,
                            true,
                            true,
                            true,
                            false,
                            settings);
      }
      else
      {
         window = new TerminalFrame ("3270 Terminal",
                                            type,
                                            emulatorpanel,
                                            altKeys,
                                            true,
                                            true,
                                            false,
                                            true,
                                            false,
                                            true,
                                            settings);
      }
      
      window.addWindowListener (new Launcher ());
      
      // Properties, like any Hashtable, rejects null values, so a missing host is stored as an
      // empty string.
      if (name == null)
         name = "";

   
      // The final values go into the settings object already passed to the frame; they reach the
      // file only when saveSettings is called.
      settings.setSetting ("Host", name);
      settings.setSetting ("Port",     String.valueOf (port));
      settings.setSetting ("Model",    String.valueOf (model));
      settings.setSetting ("Codepage", codepage);
      settings.setSetting ("ForceEWA", String.valueOf (force_ewa));
      settings.setSetting ("TN3270EAllowed", String.valueOf (tn3270eallowed));
      if (netname != null)
         settings.setSetting ("PreferredNetname", netname);

      settings.saveFont (screenFont);

      window.pack ();
      window.setVisible (true);

      // The window is shown before connecting. A host taken only from the settings file does not
      // trigger a connection, because host_given is set only by -u or -h.
      if (host_given)
      {
         System.out.println ("Connecting to Host " + name);
         System.out.println ("              Port " + port);
         emulatorpanel.connect ();
      }
   }
}
