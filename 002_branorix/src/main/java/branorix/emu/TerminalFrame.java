package branorix.emu;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import branorix.clientapis.emulator.KixEmulator;
import branorix.util.AboutFrame;
import branorix.util.FontDialog;
import branorix.util.ImageCache;
import branorix.util.MessageDialog;
import branorix.util.TextDialog;

/**
 * Frame to host a 3270 terminal.
 *
 */
public class TerminalFrame extends Frame
                  implements ActionListener, FocusListener, PropertyChangeListener {

    /** Heading printed above the screen */
    private static final String TITLE = "Sun 3270 Terminal Emulator";

    /** Terminal emulator */
    private KixEmulator emulator;

    /** Print menu item */
    private MenuItem printItem;
    /** Save menu item */
    private MenuItem saveAsItem;
    /** Font menu item */
    private MenuItem fontItem;
    /** Exit menu item (may be null) */
    private MenuItem exitItem;
	/** Help menu item */
	private MenuItem helpKeysItem;
	/** About menu item */
	private MenuItem aboutItem;

    /** Connect menu item */
    private MenuItem connectItem;

    /** Disconnect menu item */
    private MenuItem disconnectItem;

    /** Unlocalized menu labels */
    private static final String CONNECT_LABEL="Connect...";
    /**
     * The connect and disconnect items exist only when hasConnect is set. Code that touches them
     * checks connectItem for null first.
     */
    private static final String DISCONNECT_LABEL="Disconnect";

    /** Help popup text */
    private String helpText;

    /** Base title text */
    private String baseTitle;
	
    /** Default directory for screen save operations */
    private String saveDirectory=".";

    /** Writes screen contents to files */
    private ScreenExporter screenSaver;

    /** Determine whether to support non-3270 data streams */
    private boolean acceptNon3270;

    /** TLS flag */
    private boolean secure;

    /** Properties file */
    private SettingsFile iniFile;
	
    /**
     * A monospaced font keeps the columns of the help key table aligned.
     */
    private static Font helpFont=new Font("courier",Font.PLAIN,12);
    /**
     * The help text is this header, then one of the two clear-key blocks, then the footer. The
     * constructor picks the block from standardHelpKeys.
     */
    private static final String HELP_HEADER =
"The majority of keyboard keys map naturally onto 3270 keys.\n" +
"For example the F1 key maps to PF1. However, since some\n"+
"keyboards do not have all the required keys, the extra\n"+
"key codes are shown below:\n\n"+
"              Key                   Action\n\n"+
"              <ctrl> + <Enter>      NewLine\n";
    private static final String HELP_CLEAR_KEYS=
"              <Pause>               Clear\n"+
"              <ScrollLock>          Reset\n"+
"              <End>                 Erase EOF\n";
    /**
     * Alternate bindings for Clear, Reset and Erase EOF, shown when standardHelpKeys is false.
     */
    private static final String HELP_CLEAR_KEYS_ALT=
"              <esc>                 Clear\n"+
"              <ctrl> + r            Reset\n"+
"              <ctrl> + e            Erase EOF\n";
    private static final String HELP_FOOTER=
"              <alt> + <End>         Erase Input\n"+
"              <ctrl> + a            ATTN\n"+
"              <ctrl> + f            Cursor Select\n"+
"              <ctrl> + h            Home\n"+
"              <ctrl> + i            Insert\n"+
"              <ctrl> + s            SysReq\n"+
"              <ctrl> + F1           PA1\n"+
"              <ctrl> + F2           PA2\n"+
"              <ctrl> + F3           PA3\n"+
"              <ctrl> + 1            PF1\n"+
"              <ctrl> + 2            PF2\n"+
"              <ctrl> + 3            PF3\n"+
"              <ctrl> + 4            PF4\n"+
"              <ctrl> + 5            PF5\n"+
"              <ctrl> + 6            PF6\n"+
"              <ctrl> + 7            PF7\n"+
"              <ctrl> + 8            PF8\n"+
"              <ctrl> + 9            PF9\n"+
"              <ctrl> + 0            PF10\n"+
"              <ctrl> + -            PF11\n"+
"              <ctrl> + =            PF12\n\n"+
"Light Pen simulation is available by pressing <ctrl> + <Button1>.";

    /**
     * Constructs a new 3270 terminal frame.
     * @param title The frame titlebar text
     * @param rows Unused
     * @param emulator The terminal emulator to populate the frame
     * @param standardHelpKeys True for standard help keys; otherwise
     *               alternate keys are given
     * @param hasConnect true to display menu item for connecting; otherwise, false.
     * @param hasPrint true to display menu item for printing; otherwise, false.
     * @param hasSave true to display menu item for saving screen; otherwise, false.
     * @param hasExit true to display menu item for exitting the application;
     *            otherwise, false
     * @param secure true to use secure connections (Transport Layer Security);
                  otherwise, false
     * @param acceptNon3270 Determine whether to support non-3270 data streams
     * @param iniFile Properties file
     */
    public TerminalFrame(String title, int rows,
                  KixEmulator emulator,
                  boolean standardHelpKeys,
                  boolean hasConnect,
                  boolean hasPrint,
                  boolean hasSave,
                  boolean hasExit,
                  boolean secure,
                  boolean acceptNon3270,
                  SettingsFile iniFile) {
        // The rows argument is ignored. The frame is sized but neither packed nor shown here.
        super(title);
        this.secure=secure;
        this.emulator=emulator;
        this.iniFile=iniFile;
        this.acceptNon3270=acceptNon3270;
        baseTitle=title;
        setBackground(SystemColor.control);
        setForeground(SystemColor.controlText);
		
	// Set help keys screen popup text
        if (standardHelpKeys) {
            helpText=HELP_HEADER + HELP_CLEAR_KEYS + HELP_FOOTER;
        } else {
            helpText=HELP_HEADER + HELP_CLEAR_KEYS_ALT + HELP_FOOTER;
        }
        
        // Set dimensions
        setSize(500,500);

        // Set up menu
        createMenus(hasConnect,
                    hasPrint,
                    hasSave,
                    hasExit);
        
        // Forward focus to the emulator
        addFocusListener(this);

	// Set icon
        setIconImage(ImageCache.getImage(0));
        
        // Register the frame with the emulator
        emulator.addPropertyChangeListener(this);

        // Create the screen saver
        if (hasSave) {
            // screenSaver exists only with hasSave. The Save As item that leads to saveScreen
            // exists under the same condition.
            screenSaver=new ScreenExporter(emulator);
        }
		
        // Set up screen
        setLayout(new BorderLayout());
        add("Center", emulator);
    }

    /**
     * Paints directly, without clearing the background first.
     *
     * @see java.awt.Component#update
     */
    public void update(Graphics g) {
        // AWT's default update clears the background before calling paint. Calling paint directly
        // skips that clear.
        paint(g);
    }

    /**
     * Packs the frame and enlarges its height when the bottom inset
     * is negative.
     * @see java.awt.Container#pack
     */
    public void pack() {
        super.pack();

        Insets i=getInsets();
        // Only a negative bottom inset changes the packed size. The height grows by left minus
        // bottom; for example, left 4 and bottom -2 add 6 pixels.
        if (i.bottom<0) {
            Dimension d=getSize();
            d.height+=i.left-i.bottom;
            setSize(d);
        }
    }
    
    /**
     * Construct menu bar
     * @param hasConnect true to display menu item for connecting; otherwise, false.
     * @param hasPrint true to display menu item for printing; otherwise, false.
     * @param hasSave true to display menu item for saving screen; otherwise, false.
     * @param hasExit true to display menu item for exitting the application;
     *            otherwise, false
     */
    private void createMenus(boolean hasConnect,
                             boolean hasPrint,
                             boolean hasSave,
                             boolean hasExit) {
        // Create menubar
        MenuBar mBar=new MenuBar();

        // The File menu appears only when at least one of its items is wanted. Settings and Help
        // are always present.
        if (hasConnect || hasPrint || hasSave || hasExit) {
            // Create the file menu
            Menu fileMenu=new Menu("File");
            if (hasConnect) {
                connectItem=new MenuItem(CONNECT_LABEL);
                connectItem.addActionListener(this);
                fileMenu.add(connectItem);
                disconnectItem=new MenuItem(DISCONNECT_LABEL);
                // Starts disabled. propertyChange enables it once the emulator reports it is
                // connected.
                disconnectItem.setEnabled(false);
                disconnectItem.addActionListener(this);
                fileMenu.add(disconnectItem);
                // A separator is added only when another File item follows the connect items.
                if (hasPrint || hasSave || hasExit) {
                    fileMenu.addSeparator();
                }
            }
            if (hasPrint) {
                printItem=new MenuItem("Print...", new MenuShortcut(KeyEvent.VK_P));
                printItem.addActionListener(this);
                fileMenu.add(printItem);
            }
            if (hasSave) {
                saveAsItem=new MenuItem("Save As...", new MenuShortcut(KeyEvent.VK_S));
                // Starts disabled and is enabled by propertyChange only while connected.
                saveAsItem.setEnabled(false);
                saveAsItem.addActionListener(this);
                fileMenu.add(saveAsItem);
            }
        if (hasExit) {
                // With connect items only, the separator added after them already precedes Exit.
                if (hasPrint || hasSave) {
                    fileMenu.addSeparator();
                }
                exitItem=new MenuItem("Exit");
                exitItem.addActionListener(this);
                fileMenu.add(exitItem);
            }
            mBar.add(fileMenu);
        }

        // Create the settings menu
        Menu settingsMenu=new Menu("Settings");
        fontItem=new MenuItem("Font...");
        fontItem.addActionListener(this);
        settingsMenu.add(fontItem);			
        mBar.add(settingsMenu);
		
        // Create the help menu
        Menu helpMenu=new Menu("Help");
        helpKeysItem=new MenuItem("Help Keys...");
        helpKeysItem.addActionListener(this);
        helpMenu.add(helpKeysItem);			
        aboutItem=new MenuItem("About...");
        aboutItem.addActionListener(this);
        helpMenu.add(aboutItem);
        // AWT may place the help menu apart from the other menus.
        mBar.setHelpMenu(helpMenu);
		
        // Initialize menu
        setMenuBar(mBar);
    }
	

    /**
     * Interactively set the font
     */
    private void chooseFont() {
        FontDialog cd = new FontDialog(this, "Select Font", emulator.getFont());
        cd.show();
        // A null selection leaves the font and the settings file unchanged.
        if ( cd.getSelectedFont() != null) {
            Font f=cd.getSelectedFont();
            emulator.setFont(f);
            if (iniFile!=null) {
                iniFile.saveFont(f);
            }
            // Repacks the frame around the emulator's preferred size for the new font.
            pack();
            emulator.requestFocus();
        }
    }

    /**
     * Exit
     */
    public void exit() {
        // Save settings
        if (iniFile!=null) {
            try {
                // A failed save is reported on stderr only. The process still exits.
                iniFile.saveSettings();
            } catch (IOException ioe) {
                System.err.println("Ini file " + iniFile.getFileName() +
                                   " could not be saved.");
            }
        }

        // Exit
        Runtime.getRuntime().exit(0);
    }

    /**
     * Display splash screen
     */
    private void showAbout() {
	Image image=null;
	URL url=getClass().getResource("/branorix/images/Splash.jpg");
	if (url!=null){
            image=Toolkit.getDefaultToolkit().getImage(url);
	}
        // image stays null when Splash.jpg is not on the classpath.
        new AboutFrame(image, ImageCache.getImage(0));
		
    }

    /**
     * Bring up help keys dialog
     */
    private void showHelpKeys() {
        TextDialog hk=new TextDialog(this, 0,
                             "3270 Terminal Keys Help",
                             helpText);
        hk.setFont(helpFont);
        hk.show();
		
    }

    /**
     * Handles menu actions.
     * @param event The event
     */
    public void actionPerformed(ActionEvent event) {
        // Items that were never created stay null. An event source is never null, so comparing
        // against them cannot match.
        Object src=event.getSource();

        if (src==fontItem) {
            chooseFont();
        } else if (src==exitItem) {
            exit();
        } else if (src==aboutItem) {
            showAbout();
        } else if (src==helpKeysItem) {
            showHelpKeys();
	} else if (src==printItem) {
            print();
        } else if (src==connectItem) {
            connect();
        } else if (src==disconnectItem) {
            // Only asks the emulator to disconnect. The menu states and the title change later in
            // propertyChange.
            emulator.disconnect();
        } else if (src==saveAsItem) {
            saveScreen();
        }
    }

    /**
     * Prompt the user for a host and port, and connect the terminal to that
     * server.
     */
    public void connect() {
        // Create a connect dialog
        CodepageTable factory=secure?CodepageTable.getFiltered():CodepageTable.getAll();
        // The dialog is prefilled from the emulator. The codepage is shown by its table name, not
        // its resource string.
        ConnectDialog connect=new ConnectDialog(this, "Connect",
                                               emulator.getTN3270Host(), 
						 emulator.getTN3270Port(),
						 emulator.getModel(),
						 emulator.getForceEWA(),
						 secure,
                                               factory.getNameForResource(emulator.getHostCodepage()), 
						 emulator.isTN3270EAllowed(),
                                               emulator.getPreferredNetname(),
                                               factory);
        connect.pack();
        connect.setVisible(true);
        connect.setVisible(false);
        if (connect.isConnectPressed()) {
            int oldModel=emulator.getModel();
            
            // Set host, port, and secure attributes
            String newHost=connect.getHost();
            int newPort=connect.getPort();
            int newModel=connect.getTerminalType();
            // Converts the chosen name back into the resource string that the emulator and the
            // settings file use.
            String newCodepage=factory.getResource(connect.getHostCodepage());
            String newNetname=connect.getNetname();
            boolean newForceEWA=connect.isCoerceEwToEwa();
            boolean newTN3270E=connect.isAllowTn3270e();
 
            emulator.setTN3270Host(newHost);
            emulator.setTN3270Port(newPort);
            emulator.setModel(newModel);
            try {
                // A codepage the emulator rejects is reported on stderr. The remaining settings
                // still apply, and the connect goes ahead.
                emulator.setHostCodepage(newCodepage);
            } catch (IllegalArgumentException e) {
                System.err.println("Requested codepage " + newCodepage + " could not be set");
            }
            emulator.setPreferredNetname(newNetname);
            emulator.setTN3270EAllowed(newTN3270E);
            emulator.setForceEWA(connect.isCoerceEwToEwa());

            // If there are local property settings, update them as well
            if (iniFile!=null) {
                // These are held as strings and written to disk by exit through saveSettings.
                iniFile.setSetting("Host", newHost);
                iniFile.setSetting("Port", String.valueOf(newPort));
                iniFile.setSetting("Model", String.valueOf(newModel));
                iniFile.setSetting("Codepage", newCodepage);
                iniFile.setSetting("ForceEWA", String.valueOf(newForceEWA));
                iniFile.setSetting("TN3270EAllowed", String.valueOf(newTN3270E));
                iniFile.setSetting("PreferredNetname", newNetname);
            }

            // Connect
            emulator.connect();

            // Pack if we switched models
            if (emulator.getModel()!=oldModel) {
                pack();
            }
        }
    }
    
    /**
     * Draws a beveled rectangle around a given bounds
     * @param g The graphics object
     * @param bounds The bounds to be surrounded
     */
    private void drawFrame(Graphics g, Rectangle bounds) {
        // Draws black at the bounds edge and two pixels outside it, with white in between. For a
        // 100x50 emulator, the bounds (-1,-1,102,52) put black at x -1..100 and -3..102, and white
        // at -2..101.
        g.setColor(Color.black);
        g.drawRect(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
        g.drawRect(bounds.x-2, bounds.y-2, bounds.width+3, bounds.height+3);
        g.setColor(Color.white);
        g.drawRect(bounds.x-1, bounds.y-1, bounds.width+1,bounds.height+1);
    }
	
    /**
     * Prints the emulator screen
     */
    private void print() {
        // Create print job
        Properties options = new Properties();
        PrintJob pj=getToolkit().getPrintJob(this, "3270 Print", options);
        // User selected cancel
        if (pj==null) {
            return;
        }

        // Center on page
        Dimension emuD=emulator.getPreferredSize();
        Dimension pageD=pj.getPageDimension();
        Graphics g=pj.getGraphics();
        // The title is centered at the top of the page, with its baseline one line height down.
        g.setClip(0,0,pageD.width, pageD.height);
        g.setFont(new Font("TimesRoman", Font.BOLD, 10));
        g.setColor(Color.black);
        FontMetrics fm1=g.getFontMetrics();
        int textWidth=fm1.stringWidth(TITLE);
        int textHeight = fm1.getHeight();
        g.drawString(TITLE,
                     (pageD.width-textWidth)/2,
                     textHeight);
        
        // Centers the emulator on the page; for example, page width 612 and emulator width 500
        // give an offset of 56. An odd difference rounds down.
        g.translate((pageD.width-emuD.width)/2,
                    (pageD.height-emuD.height)/2);

        // Get and draw frame around emulator
        Rectangle bounds=new Rectangle(-1, -1,
                                         emuD.width+2, emuD.height+2);

        drawFrame(g, bounds);

        // Set clipping to the emulator area and print
        g.setClip(0,0,emuD.width, emuD.height);
        emulator.printAll(g);

        // Close print job
        g.dispose();
        pj.end();
    }

    /**
     * Called whenever the host component gains the input focus.
     * @param event the event describing the change
     */
    public void focusGained(FocusEvent event) {
        // The frame passes focus on so that keystrokes reach the terminal.
        emulator.requestFocus();
    }

    /**
     * Called whenever the host component loses the input focus.
     * @param event the event describing the change
     */
    public void focusLost(FocusEvent event) {
    }

    /**
     * Intercept property change events from the emulator applet.
     */
    public void propertyChange(PropertyChangeEvent event) {
        // Connected
        if (emulator.isConnected()) {
            // disconnectItem exists whenever connectItem does, so one null check covers both.
            if (connectItem!=null) {
                connectItem.setEnabled(false);
                disconnectItem.setEnabled(true);
            }
            if (saveAsItem!=null) {
                saveAsItem.setEnabled(true);
            }
            // Produces a title such as "base - host:23". A null baseTitle prints as "null".
            StringBuffer title=new StringBuffer(String.valueOf(baseTitle)).append(" - ").
                append(emulator.getTN3270Host()).append(":").
                append(emulator.getTN3270Port());
            setTitle(title.toString());

        // Disconnected
        } else if (emulator.isDisconnected()) {
            if (connectItem!=null) {
                connectItem.setEnabled(true);
                disconnectItem.setEnabled(false);
            }
            if (saveAsItem!=null) {
                saveAsItem.setEnabled(false);
            }
            setTitle(baseTitle);

        // Disconnecting/connecting
        } else if (emulator.isDisconnecting() ||
                   emulator.isConnecting()) {
            if (connectItem!=null) {
                connectItem.setEnabled(false);
                disconnectItem.setEnabled(false);
            }
            if (saveAsItem!=null) {
                saveAsItem.setEnabled(false);
            }
        }

        // Handle presence of non-3270 data
        if (!acceptNon3270) {
            // Runs on every property change. Only a connected session in a terminal mode other
            // than 72 or 0 is dropped.
            int type=emulator.getTerminalMode();
            if (type!=72 &&
                type!=0 &&
                emulator.isConnected()) {
                emulator.disconnect("{0}:{1} sent Non-3270 data");
            }
        }
			
    }

    /**
     * Handles saving the current screen in character format.  A dialog is
     * presented to the user, prompting for a filename to save and to which
     * the current screen text is written.
     */
    private void saveScreen() {
        FileDialog dialog;
        String name;
		
        dialog = new FileDialog(this, "Save a Screen File", FileDialog.SAVE);
        dialog.setFile("*.3270");
        dialog.setDirectory(saveDirectory);
        dialog.show();
        name=dialog.getFile();
		
        // The directory is kept for the next save, even when the dialog is cancelled.
        saveDirectory=dialog.getDirectory();
        emulator.requestFocus();

        // User cancelled
        if (name==null) {
                return;
        }
		
        // Strip a trailing ".*.*" from the chosen name
        if (name.endsWith(".*.*")) {
            // For example, "scr.3270.*.*" becomes "scr.3270". Because the name ends with the
            // suffix, its last occurrence is that suffix.
            name=name.substring(0, name.lastIndexOf(".*.*"));
        }
		
        // FileNotFoundException is a subclass of IOException. Its catch must stay first, or the
        // code won't compile.
        try {

                // Write the screen to the chosen file
                screenSaver.export(saveDirectory+name);
        } catch (FileNotFoundException e) {
                // Notify user the file could not be created
                MessageDialog notify=new MessageDialog(this, "File " +
                                saveDirectory + name +
                                " could not be created.");
                notify.show();
        } catch (IOException e) {
                // Notify user of other IO error
                StringWriter sw=new StringWriter();
                // The full stack trace is included in the message shown to the user.
                e.printStackTrace(new PrintWriter(sw));
                MessageDialog notify=new MessageDialog(this, "An error occurred while trying to " +
                                "save " +
                                saveDirectory + name + ":\n\n" + sw);
                notify.show();
        }

    }

    /**
     * Focuses input on the terminal
     */
    public void focusTerminal() {
        emulator.requestFocus();
    }

    /**
     * Handle any previous connections.
     */
    public void disconnectSafely() {
        // An IllegalStateException from waiting or from disconnecting is swallowed, so this call
        // never fails for that reason.
        try {
            emulator.waitUntilConnected();
            emulator.disconnect();
        } catch (IllegalStateException ise) {
            // Ignore
        }

    }
}
