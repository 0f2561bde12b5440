package branorix.clientapis.emulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import branorix.clientapis.emulator.ke._Na117;
import branorix.clientapis.emulator.ke._Na157;
import branorix.clientapis.emulator.ke._Na174;
import branorix.clientapis.emulator.ke._Na175;
import branorix.clientapis.emulator.ke._Na19;
import branorix.clientapis.emulator.ke._Na203;
import branorix.clientapis.emulator.ke._Na22;
import branorix.clientapis.emulator.ke._Na23;
import branorix.clientapis.emulator.ke._Na51;
import branorix.util._Na118;
import branorix.util._Na141;
import branorix.util._Na170;
import branorix.util._Na188;

/**
 * Emulates a physical 3270 Terminal device.
 *
 * The KixEmulator is a Java <b>AWT</b> Component,
 * meaning you can place it in any valid AWT Frame.
 * The KixEmulator also has JavaBean properties,
 * hence its name.
 *
 * In general, the KixEmulator is not thread safe.
 * Only those methods documented to be thread safe will protect themselves from multiple threads.
 * If multiple threads will access these methods concurrently,
 * they should acquire an application-wide lock first,
 * to avoid any race conditions.
 */
public class KixEmulator extends Component implements _Na202 {
  // ===> Constants <===
  /**
   * Disconnected state of the connection.
   */
  public final static int STATE_DISCONNECTED      = 0;
  /**
   * Disconnecting state of the connection.
   */
  public final static int STATE_DISCONNECTING     = 1;
  /**
   * STATE_4 to STATE_7 take none of the dedicated branches in the status listener. Only the
   * disconnected, disconnecting, connecting and connected states fire their own property events,
   * while connectionState fires for every state.
   */
  public final static int STATE_6                 = 6;
  public final static int STATE_7                 = 7;
  public final static int STATE_CONNECTING        = 2;
  public final static int STATE_CONNECTED         = 3;
  public final static int STATE_4                 = 4;
  public final static int STATE_5                 = 5;

  /**
   * Model 3 emulation.
   */
  public final static int MODEL_3                 = 3;
  /**
   * Model 2 emulation.
   */
  public final static int MODEL_2                 = 2;

  public final static int OPT_A_0                 = 0;
  public final static int OPT_A_1                 = 1;

  public final static int OPT_B_72                = 72;

  public final static int OPT_C_1                 = 1;

  public final static int OPT_D_0                 = 0;
  public final static int OPT_D_2                 = 2;

  public final static int OPT_E_0                 = 0;
  public final static int OPT_E_1                 = 1;
  public final static int OPT_E_2                 = 2;
  public final static int OPT_E_3                 = 3;

  public final static int OPT_F_0                 = 0;
  public final static int OPT_F_1                 = 1;
  public final static int OPT_F_2                 = 2;
  public final static int OPT_F_3                 = 3;

  public final static int OPT_G_0                 = 0;
  public final static int OPT_G_1                 = 1;
  public final static int OPT_G_2                 = 2;
  public final static int OPT_G_3                 = 3;
  public final static int OPT_G_4                 = 4;
  public final static int OPT_G_5                 = 5;
  public final static int OPT_G_6                 = 6;
  public final static int OPT_G_7                 = 7;
  public final static int OPT_G_8                 = 8;
  public final static int OPT_G_9                 = 9;
  public final static int OPT_G_10                = 10;
  public final static int OPT_G_11                = 11;
  public final static int OPT_G_12                = 12;

  /**
   * Selects the default Codepage for the host.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public static final String CODEPAGE_DEFAULT     = "default";
  /**
   * Selects Codepage 37, US/Canada.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_037 = "branorix/codepages/IBM-037.codepage";
  /**
   * Selects Codepage 273, Austria/Germany.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_273 = "branorix/codepages/IBM-273.codepage";
  /**
   * Selects Codepage 277, Denmark/Norway.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_277 = "branorix/codepages/IBM-277.codepage";
  /**
   * Selects Codepage 278, Finland/Sweden.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_278 = "branorix/codepages/IBM-278.codepage";
  /**
   * Selects Codepage 280, Italy.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_280 = "branorix/codepages/IBM-280.codepage";
  /**
   * Selects Codepage 284, Spain.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_284 = "branorix/codepages/IBM-284.codepage";
  /**
   * Selects Codepage 285, UK.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_285 = "branorix/codepages/IBM-285.codepage";
  /**
   * Selects Codepage 297, France.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_297 = "branorix/codepages/IBM-297.codepage";
  /**
   * Selects Codepage 500, Latin-1.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_500 = "branorix/codepages/IBM-500.codepage";
  /**
   * Selects Codepage 870, Latin-2.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_870 = "branorix/codepages/IBM-870.codepage";
  /**
   * Selects Codepage 875, Latin-1/Greek.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_875 = "branorix/codepages/IBM-875.codepage";
  /**
   * Selects Codepage 930, Japan Katakana/Latin SYSGEN.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_930 = "branorix/codepages/IBM-930.codepage";
  /**
   * Selects Codepage 933, Korean SYSGEN.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_933 = "branorix/codepages/IBM-933.codepage";
  /**
   * Selects Codepage 935, PRC Chinese SYSGEN.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_935 = "branorix/codepages/IBM-935.codepage";
  /**
   * Selects Codepage 937, Taiwan Chinese SYSGEN.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_937 = "branorix/codepages/IBM-937.codepage";
  /**
   * Selects Codepage 939, Japan Kanji/Latin Extended SYSGEN.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_939 = "branorix/codepages/IBM-939.codepage";
  /**
   * Selects Codepage 1025, Cyrillic RUSSIAN Multilingual.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1025 = "branorix/codepages/IBM-1025.codepage";
  /**
   * Selects Codepage 1026, Turkish, Latin-5.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1026 = "branorix/codepages/IBM-1026.codepage";
  /**
   * Selects Codepage 1047, Latin-1/Open Systems.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1047 = "branorix/codepages/IBM-1047.codepage";
  /**
   * Selects Codepage 1140, US/Canada with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1140 = "branorix/codepages/IBM-1140.codepage";
  /**
   * Selects Codepage 1141, Austria/Germany with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1141 = "branorix/codepages/IBM-1141.codepage";
  /**
   * Selects Codepage 1142, Denmark/Norway with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1142 = "branorix/codepages/IBM-1142.codepage";
  /**
   * Selects Codepage 1143, Finland/Sweden with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1143 = "branorix/codepages/IBM-1143.codepage";
  /**
   * Selects Codepage 1144, Italy with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1144 = "branorix/codepages/IBM-1144.codepage";
  /**
   * Selects Codepage 1145, Spain with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1145 = "branorix/codepages/IBM-1145.codepage";
  /**
   * Selects Codepage 1146, UK with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1146 = "branorix/codepages/IBM-1146.codepage";
  /**
   * Selects Codepage 1147, France with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1147 = "branorix/codepages/IBM-1147.codepage";
  /**
   * Selects Codepage 1148, Latin-1 with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1148 = "branorix/codepages/IBM-1148.codepage";
  /**
   * Selects Codepage 1149, Iceland with Euro.
   * This constant is used in calls to setCodepage().
   *
   * @see #setCodepage setCodepage()
   */
  public final static String CODEPAGE_1149 = "branorix/codepages/IBM-1149.codepage";

  // ===> Fields <===
  /** The underlying host session. */
  _Na203 session;

  /** Reference to generated screen image. */
  transient _Na23 screen;

  /** Current text to display in the status area. */
  String statusText;

  /** Handles AWT <b>KeyEvents</b>. */
  transient _Na46 keyListener;

  /** Dispatches property and terminal events. */
  transient _Na14 eventDispatcher;

  /** Listener for session state events. */
  private transient _Na19 statusListener;

  /** Handles focus gained and lost events. */
  private transient FocusListener focusHandler;

  /** Handles mouse-based user-input. */
  private transient MouseListener mouseHandler;

  // ---> Properties for Screen Layout.

  /** Offset from top-left of component to emulated screen. */
  private Point screenOffset = new Point(0, 0);

  // ---> Properties for Colors.

  /** The AWT <b>Font</b> to display the emulated screen. */
  private Font font;

  /** The <em>greenColor</em> color. */
  private Color greenColor = Color.red;

  /** The <em>inputColor</em> color. */
  private Color inputColor = Color.green;

  /** The <em>highColor</em> color. */
  private Color highColor = Color.cyan;

  /** The <em>cursorColor</em> color. */
  private Color cursorColor = Color.red;

  /** The <em>textColor</em> color. */
  private Color textColor = Color.white;

  // ---> Properties for Highlighting.

  /** The <em>highlightStyle</em> style. */
  private int highlightStyle = 0;

  /** The <em>highlightColor</em> color. */
  private Color highlightColor = Color.blue;

  /** The <em>highlightBlink</em> flag. */
  private boolean highlightBlink = false;

  // ---> Properties for Cursor Painter.

  /** The <em>cursorStyle</em> style. */
  private int cursorStyle = 3;

  /** The <em>cursorPaintColor</em> color. */
  private Color cursorPaintColor = Color.blue;

  /** The <em>cursorBlink</em> flag. */
  private boolean cursorBlink = false;

  // ---> Properties for Width.

  /** The <em>separatorColor</em> color. */
  private Color separatorColor = Color.gray;

  /** The <em>foreground</em> color. */
  private Color foreground = Color.black;

  /** The <em>printMode</em> style. */
  private int printMode = 0;

  /** The <em>fixedWidth</em> flag. */
  private boolean fixedWidth = true;

  // ---> Properties for Key Listener.

  /** The KeyListener attachment status. */
  private boolean keyListenerEnabled = true;

  /** Default host to connect. */
  private final static String DEFAULT_HOST = "localhost";
  /** Default port to connect. */
  private final static int DEFAULT_PORT = 2001;

  // ---> Properties for user-interface.

  /** Synchronization object for keyboard. */
  private transient Object keyboardLock;

  // --> Properties for Miscellaneous.

  /** True from leaving the disconnected state until returning to it. */
  private boolean connected = false;

  /** Synchronization object for readiness. */
  private transient Object readyLock;

  /** Synchronization object for connecting. */
  private transient Object connectionLock;

  /** True while the connected state is reached. */
  private boolean keyboardConnected = false;

  /** Emulator welcome display. */
  private static final String WELCOME_TEXT
          = "Welcome to the Acme 3270 Terminal";

  /** Emulator evaluation display. */
  private static final String EVAL_TEXT
          =  "Acme 3270 Terminal EVALUATION Copy. EXPIRES: ";

  /** Emulator expired display. */
  private static final String EXPIRED_TEXT
          =  "Acme 3270 Terminal. This EVALUATION copy has EXPIRED";

  /** Property listeners list. */
  private transient Vector propertyListeners;

  /** Terminal listeners list. */
  private transient Vector terminalListeners;

  /** User-interface initialized flag. */
  private transient boolean uiInitialized;

  // ---> Properties for Eventing.
  /** Time of the last session event (milliseconds). */
  private long lastEventTime;

  /** The graphics color table. */
  private Color[] colorTable = {Color.black, new Color(0, 128, 255), Color.red, Color.pink,
      Color.green, Color.cyan, Color.yellow, Color.white, Color.black, new Color(0, 64, 255),
      Color.orange, Color.magenta, Color.green.brighter(), Color.cyan.brighter(), Color.gray,
      Color.white};

  // ===> Methods <===
  /**
   * Creates a default instance.
   */
  public KixEmulator() {
    // Listener vectors and the dispatcher are created before the session, because
    // registerStatusListener hooks into the session and its events are fired through
    // eventDispatcher.
    uiInitialized = false;
    propertyListeners = new Vector();
    terminalListeners = new Vector();
    eventDispatcher = new _Na14
            (propertyListeners, terminalListeners);
    connectionLock = new Object();
    readyLock = new Object();
    keyboardLock = new Object();

    // Starts with the welcome text. It is replaced by the evaluation text when _Na170._959() is
    // true and _Na170._956() is non-null, and by the expired text when _959() is false.
    statusText = WELCOME_TEXT;

    // Check license.
    if (_Na170._959()) {
      String date_lim = _Na170._956();
      if (date_lim != null) {
        statusText = EVAL_TEXT + date_lim;
      }
    } else {
      statusText = EXPIRED_TEXT;
    }

    setBackground(Color.black);

    // The session gets this component through _1194 before host, port and model are set on it.
    session =  new _Na203();
    session._1194(this);

    setHost(DEFAULT_HOST);
    setPort(DEFAULT_PORT);
    // The default model is 1. screen is still null here, so setModel only updates the session.
    setModel(1);

    _Na118._722();
    setPrintMode(0);
    registerStatusListener();
    createListeners();
    attachListeners();
  }

  /**
   * Creates a copy of the given instance.
   * User interface components are not duplicated or transferred.
   * The source and copy share the same session.
   *
   * @param       source                 KixEmulator to copy.
   */
  public KixEmulator(KixEmulator source) {
    // The copy shares the session with the source and registers a second status listener on it, so
    // both instances receive the same session events. Colors, font, highlight, cursor and print
    // settings are not copied; the copy keeps the field defaults.
    if (source == null) {
      throw new IllegalArgumentException
              ("Source == null");
    }

    uiInitialized = false;
    propertyListeners = new Vector();
    terminalListeners = new Vector();
    eventDispatcher = new _Na14
            (propertyListeners, terminalListeners);
    connectionLock = new Object();
    readyLock = new Object();
    keyboardLock = new Object();

    statusText = source.statusText;

    setBackground(source.getBackground());

    session = source.session;
    // The state flags are copied so the wait methods behave on the copy as they would on the
    // source at this moment.
    keyboardConnected = source.keyboardConnected;
    connected = source.connected;

    setPrintMode(0);
    registerStatusListener();
    createListeners();
    attachListeners();
  }

  /**
   * Reads an instance of this object from an ObjectInputStream.
   * The beans component properties are restored from default serialization.
   *
   * @param       oin                    Stream to read instance from.
   */
  private void readObject(ObjectInputStream oin)
          throws IOException, ClassNotFoundException {
    // Must mirror writeObject exactly. Default fields come first, then property listeners up to a
    // null, then terminal listeners up to a null. All transient state, such as the locks, listener
    // vectors, dispatcher and status text, is rebuilt because none of it is in the stream.
    Object obj;

    // Recreate default state.
    oin.defaultReadObject();

    // Recreate dynamic state.
    uiInitialized = false;
    propertyListeners = new Vector();
    terminalListeners = new Vector();
    connectionLock = new Object();
    readyLock = new Object();
    keyboardLock = new Object();
    statusText = WELCOME_TEXT;

    // Read property listeners.
    while ((obj = oin.readObject()) != null) {
      propertyListeners.addElement(obj);
    }

    // Read terminal listeners.
    while ((obj = oin.readObject()) != null) {
      terminalListeners.addElement(obj);
    }

    // The dispatcher is created only after both vectors are filled, because it is built over those
    // two vectors.
    eventDispatcher = new _Na14
            (propertyListeners, terminalListeners);

    _Na118._722();
    registerStatusListener();
    createListeners();
    attachListeners();
    // keyListenerEnabled comes back through default serialization, while attachListeners always
    // adds the key listener. It is removed again here to honour a disabled setting.
    if (!keyListenerEnabled) {
      removeKeyListener(keyListener);
    }
  }

  /**
   * Writes an instance of this object to an ObjectOutputStream.
   * The beans component properties are saved by default serialization,
   * followed by the serializable listeners.
   *
   * @param       oout                   Stream to write instance to.
   */
  private void writeObject(ObjectOutputStream oout)
          throws IOException, ClassNotFoundException {
    // Only listeners that are Serializable are written; the others are silently dropped and are
    // absent after deserialization. Each list ends with a null, so a null element must never be
    // written as a listener.
    int i;
    Object obj;

    // Save default fields.
    oout.defaultWriteObject();

    // Save property listeners.
    for (i= 0; i < propertyListeners.size(); i++) {
      obj = propertyListeners.elementAt(i);
      if (obj instanceof Serializable) {
        oout.writeObject(obj);
      }
    }
    // PropertyListeners separator.
    oout.writeObject(null);

    // Save terminal listeners.
    for (i= 0; i < terminalListeners.size(); i++) {
      obj = terminalListeners.elementAt(i);
      if (obj instanceof Serializable) {
        oout.writeObject(obj);
      }
    }
    // TerminalListeners separator.
    oout.writeObject(null);
  }

  /* (non-Javadoc)
   * @see java.awt.Component#update
   */
  public void update(Graphics g) {
    // Calls paint directly, so the component is not cleared to the background before each repaint.
    paint(g);
  }

  /**
   * Updates the emulator screen.
   * The screen image is drawn only if it exists.
   *
   * @param       g                      <b>AWT Graphics</b> context.
   */
  public synchronized void paint(Graphics g) {
    // Without a screen image only the status box and border are drawn.
    if (screen != null) {
      screen._67();
      g.drawImage(screen._103, screenOffset.x,
          screenOffset.y, this);
    }
    drawStatus(g);
    drawBorder(g);
  }

  /**
   * Creates a screen for printing.
   *
   * @param       markFields             True to mark fields.
   * @return      Screen to print.
   */
  private _Na23 createPrintScreen(boolean markFields) {
    _Na23 pscr = new _Na23(session, this, getFont(),
                                 fixedWidth);
    pscr._120(markFields);
    pscr._85();
    pscr._67();
    return pscr;
  }

  /**
   * Prints the  emulator screen.
   * The actual screen is printed according to the printing strategy.
   *
   * @param       g                      <b>AWT Graphics</b> context to print.
   * @see         #setPrintMode
   * @see         #getPrintMode
   */
  public void print(Graphics g) {
    // Print modes 0 and 1 print the live screen, with 1 passing status flag 1 to the image
    // builder. Modes 2 and 3 build a temporary print screen, without and with field marking.
    // setPrintMode accepts only 0 to 3.
    if (screen != null) {
      _Na23 pscr = null;
      int paintStatus = 0;

      // Set screen image used for printing.
      switch (printMode) {
        case 0:
          pscr = screen;
          paintStatus = 0;
          break;
        case 1:
          pscr = screen;
          paintStatus = 1;
          break;
        case 2:
          pscr = createPrintScreen(false);
          paintStatus = 0;
          break;
        case 3:
          pscr = createPrintScreen(true);
          paintStatus = 0;
          break;
        default:
          break;
      }

      // Print screen on given graphics.
      Image img = _Na118._723(this,
          pscr._103, paintStatus);
      g.drawImage(img, screenOffset.x, screenOffset.y, this);

      // Print other objects normally.
      drawStatus(g);
      drawBorder(g);

      // A temporary print screen is released right after use. The live screen must never be
      // released here.
      if (pscr != screen) {
        pscr._68();
      }
    }
  }

  /* (non-Javadoc)
   * @see java.awt.Component#printAll
   */
  public void printAll(Graphics g) {
    print(g);
  }

  /**
   * Draws a border around the main screen.
   *
   * @param       g                      <b>AWT Graphics</b> context to draw in.
   */
  private void drawBorder(Graphics g) {
    // A border is drawn only when the screen is centered with spare room on at least one side. The
    // inner white rectangle sits one pixel outside the image and the black one two pixels outside.
    // drawRect spans width+1 pixels, so an image 640 wide at x=30 gets a white line from 29 to 670
    // and a black line from 28 to 671.
    if ((screenOffset.x > 0) || (screenOffset.y > 0)) {
      g.setColor(Color.white);
      g.drawRect(screenOffset.x - 1,
          screenOffset.y - 1,
          screen._69() + 2 - 1,
          screen._103() + 2 - 1);

      g.setColor(Color.black);
      g.drawRect(screenOffset.x - 2,
          screenOffset.y - 2,
          screen._69() + 4 - 1,
          screen._103() + 4 - 1);

      // Fill visible border.
      g.setColor(getBackground());

      // Fills the margins left and right of the black frame. With offset 30 and image width 640,
      // the left fill covers x 0 to 27 and the right fill starts at x 672.
      if (screenOffset.x > 0) {
        g.fillRect(0, 0,
            screenOffset.x - 2,
            getSize().height);

        g.fillRect(screenOffset.x + screen._69() + 2,
            0,
            getSize().width
                - (screenOffset.x + screen._69() + 2),
            getSize().height);
      }

      // The same fill for the margins above and below the frame, using the screen height.
      if (screenOffset.y > 0) {
        g.fillRect(0, 0,
            getSize().width,
            screenOffset.y - 2);

        g.fillRect(0, screenOffset.y + screen._103() + 2,
            getSize().width,
            getSize().height
                - (screenOffset.y + screen._103() + 2));
      }
    }
  }

  /**
   * Draws the status area text.
   * The status area text is blank while connected.
   *
   * @param       g                      <b>AWT Graphics</b> context to draw in.
   */
  private void drawStatus(Graphics g) {
    // statusText is null while connected, so nothing is drawn then.
    String status = statusText;
    if (status == null) {
      return;
    }
    Rectangle rect;
    int screen_x = 0, screen_y = 0;

    if (screenOffset.x > 0) {
      screen_x = screenOffset.x;
    }
    if (screenOffset.y > 0) {
      screen_y = screenOffset.y;
    }

    rect = new Rectangle(0, 0, 0, 0);
    g.setFont(getFont());
    // The box is 20 pixels larger than the text in both directions, giving 10 pixels of padding on
    // each side. It is centered on the emulated screen. For example, text 180 wide on a screen 640
    // wide with no offset gives a box 200 wide at x=220.
    rect.width = g.getFontMetrics().stringWidth(status) + 20;
    rect.height = g.getFontMetrics().getHeight() + 20;
    rect.x = (screen._69() - rect.width) / 2 + screen_x;
    rect.y = (screen._103() - rect.height) / 2 + screen_y;
    _Na141._860
            (g, rect, 3, Color.white, Color.black,
            Color.lightGray, true, false);
    g.setColor(Color.blue);
    _Na188._1000(status, g, rect);
  }

  /**
   * Creates the internal screen according to the current settings.
   */
  private void createScreen() {
    int i= 0;

    // Every stored property is pushed into the new screen, so setters called before the first
    // addNotify, when screen was still null, take effect here. New setters need a matching line
    // here as well.
    screen =  new _Na23
            (session, this, getFont(), fixedWidth);

    // Set layout related properties.
    screen._76(getBackground());
    screen._111(inputColor);
    screen._110(highColor);
    screen._66(cursorColor);
    screen._113(textColor);

    // Set highlighting related properties.
    screen._105()._267
            (highlightStyle);
    screen._105()._264
            (highlightColor);
    screen._105()._261
            (highlightBlink);

    // Set cursor related properties.
    screen._132()._267(cursorStyle);
    screen._132()._264(cursorPaintColor);
    screen._132()._261(cursorBlink);

    // Set width related properties.
    screen._129(separatorColor);
    screen._133(foreground);
    screen._97(!isEnabled());

    // Copies all 16 color table entries by index.
    for (i= 0; i < colorTable.length; i++) {
      screen._75(i, colorTable[i]);
    }

    // The screen asks for a repaint through this callback whenever it changes.
    screen._82(new _Na22() {
      public void _65(boolean fontLevelChanged) {
        repaint();
      }
    });

    screen._85();
    // The offset depends on the new screen's size, so it is recomputed after the screen is built.
    updateScreenOffset();
  }

  /**
   * Inherited.
   *
   * @see java.awt.Component#removeNotify
   */
  public synchronized void removeNotify() {
    // The screen is kept after the peer goes away. A later addNotify reuses it because
    // uiInitialized stays true.
    super.removeNotify();
    if (screen != null) {
      screen._70();
    }
  }

  /**
   * Inherited.
   *
   * @see java.awt.Component#addNotify
   */
  public synchronized void addNotify() {
    super.addNotify();

    // The screen image is created once, when the first peer is created.
    if (! uiInitialized) {
      // uiInitialized is transient and reset by every constructor and by readObject, so each
      // instance builds its screen exactly once.
      createScreen();
      uiInitialized = true;
    }
    // Calls _119 on an existing connection each time a peer is created.
    if (isConnected()) {
      screen._119();
    }
  }

  // --> Private helper methods.

  /**
   * Registers a listener on the session that tracks connection,
   * insert, terminal mode, cursor and keyboard state changes.
   */
  private void registerStatusListener() {
    // Each connection-state event is turned into bean property events in a fixed order. First the
    // state being left (_976) gets its property fired with false. Then connectionState is fired
    // with the old and new state. Last, the state being entered (_974) gets its property fired
    // with true. A listener therefore sees connecting=false before connected=true for the same
    // event.
    statusListener = new _Na175() {
      public void _62
              (_Na174 e) {
        updateStatus(e);

        // Trigger propertyChanged after modifying state fields.
        switch (e._976()) {
          // Leaving the disconnected state sets connected, which waitUntilConnected checks before
          // it blocks. The flag stays true through connecting and connected and is cleared only
          // when an event enters the disconnected state again.
          case KixEmulator.STATE_DISCONNECTED:
            fireDisconnected(false);
            synchronized (connectionLock) {
              connected = true;
            }
            break;
          case KixEmulator.STATE_DISCONNECTING:
            fireDisconnecting(false);
            break;
          case KixEmulator.STATE_CONNECTING:
            fireConnecting(false);
            break;
          case KixEmulator.STATE_CONNECTED:
            fireConnected(false);
            // Leaving the connected state clears keyboardConnected and wakes every thread blocked
            // in waitUntilKeyboardUnlocked. Those threads then see the flag false and throw,
            // instead of waiting for an unlock that this connection will no longer deliver.
            synchronized (keyboardLock) {
              keyboardConnected = false;
              keyboardLock.notifyAll();
            }
            break;
          default:
            break;
        }

        fireConnectionState(e._976(),
            e._974());

        // Entering the disconnected state wakes waiters on both readyLock and connectionLock. In
        // this class readyLock is notified only here, so waitUntilReady returns on a disconnect or
        // an interrupt. connected is cleared inside the same lock before notifyAll, so a woken
        // waitUntilConnected thread sees false and throws.
        if (e._974() == KixEmulator.STATE_DISCONNECTED) {
          fireDisconnected(true);
          synchronized (readyLock) {
            readyLock.notifyAll();
          }
          synchronized (connectionLock) {
            connected = false;
            connectionLock.notifyAll();
          }
        } else if (e._974() == KixEmulator.STATE_DISCONNECTING) {
          fireDisconnecting(true);
        } else if (e._974() == KixEmulator.STATE_CONNECTING) {
          fireConnecting(true);
        } else if (e._974() == KixEmulator.STATE_CONNECTED) {
          // lastEventTime is stamped when the connected state is entered, so waitHeuristic counts
          // its quiet period from the moment the connection came up if no later event arrives.
          lastEventTime = System.currentTimeMillis();
          fireConnected(true);
          // keyboardConnected must be true before waitUntilKeyboardUnlocked or waitHeuristic is
          // called, otherwise they throw at once. keyboardLock and connectionLock are each taken
          // alone here and in the wait methods, never nested, so no lock ordering between them has
          // to be kept.
          synchronized (keyboardLock) {
            keyboardConnected = true;
          }
          // Wakes a thread in waitUntilConnected; connected is already true from the earlier
          // transition, so that thread returns normally.
          synchronized (connectionLock) {
            connectionLock.notifyAll();
          }
        }
      }

      /**
       * Inherited.
       *
       * @param       e                      Session event.
       */
      public void _60
              (_Na174 e) {
        fireInserting(e._967());
      }

      /**
       * Inherited.
       *
       * @param       e                      Session event.
       */
      public void _61
              (_Na174 e) {
        fireTerminalMode(e._975(),
            e._973());
      }

      /**
       * Inherited.
       *
       * @param       e                      Session event.
       */
      public void _59
              (_Na174 e) {
        // Cursor events also reset the quiet-period clock used by waitHeuristic. The event reports
        // unlocked only when _971() is true and _966() is false.
        lastEventTime = System.currentTimeMillis();

        boolean keyboardUnlocked =
                (e._971() && !e._966());
        fireCursorEvent(keyboardUnlocked);
      }

      /**
       * Inherited.
       *
       * @param       e                      Session event.
       */
      public void _58
              (_Na174 e) {
        lastEventTime = System.currentTimeMillis();

        // The keyboardLockState property's new value is _966() and its old value is always the
        // inverse. Waiters are woken only when _966() is false. Each woken
        // waitUntilKeyboardUnlocked thread returns without rechecking the lock state.
        fireKeyboardLockState(e._966());
        // Release a blocked user if keyboard unlocks.
        if (!e._966()) {
          synchronized (keyboardLock) {
            keyboardLock.notifyAll();
          }
        }
        // Gives the threads just woken on keyboardLock a chance to run before the session
        // continues with the next event.
        Thread.yield();
      }

      /**
       * Updates current status.
       * @param e The session event to be used to update the status.
       */
      private void updateStatus(_Na174 e) {
        // Only three states change the status text. Disconnected shows the session message,
        // connecting shows "Connecting to host:port", and connected sets null so drawStatus draws
        // nothing. Any other state keeps the previous text.
        switch (e._974()) {
          case KixEmulator.STATE_DISCONNECTED:
            statusText = session._1202();
            break;
          case KixEmulator.STATE_CONNECTING:
            statusText = "Connecting to " + session._1042() +
                         ":" + session._1186();
            break;
          case KixEmulator.STATE_CONNECTED:
            statusText = null;
            break;
          default:
            break;
        }
        // No repaint is requested before the screen image exists, that is, before the first
        // addNotify.
        if (screen != null) {
          repaint();
        }
      }
    };
    session._1059(statusListener);
  }

  /**
   * Removes the status listener added by registerStatusListener().
   * Nothing happens if the listener was not added.
   */
  private void unregisterStatusListener() {
    // Clearing the reference means a second call does not remove the listener from the session
    // again.
    if (statusListener != null) {
      session._1200(statusListener);
      statusListener = null;
    }
  }

  /**
   * Creates internal event listeners.
   */
  private void createListeners() {
    // The key listener is created once here and attached or detached later by
    // setKeyListenerEnabled and readObject, so the same instance must be kept.
    keyListener =
            new _Na46(this,
            new _Na139() {
              public void _856() {
                if (screen != null) {
                  screen._106();
                }
              }
            });
    focusHandler = new FocusListener() {
      public void focusGained(FocusEvent e) {
        if (screen != null) {
          screen._80(true);
        }
      }
      public void focusLost(FocusEvent e) {
        if (screen != null) {
          screen._80(false);
        }
      }
    };
    mouseHandler =  new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Focus is taken on a mouse press only while connected.
        if (isConnected()) {
          requestFocus();
        }
      }
    };
  }

  /**
   * Attaches handlers and listeners.
   */
  private void attachListeners() {
    addKeyListener(keyListener);
    addFocusListener(focusHandler);
    addMouseListener(mouseHandler);
  }

  /**
   * Jar file copyright.
   * @return String which contains copyright information of this file.
   */
  public String getCopyright() {
    return "Copyright (c) 2001 by Acme Corp. All Rights Reserved";
  }

  /**
   * Jar file identifier.
   * @return a String which contains an identifier of this file (name, version...).
   */
  public String getIdentifier() {
    // The identifier is built from two values of _Na170, joined by underscores.
    return "KixEmulator_Bean_" + _Na170._957() +
           "_" + _Na170._955();
  }

  /**
   * Returns true if the keyboard is locked, false otherwise
   * @return true if the keyboard is locked, false otherwise
   */
  public boolean isKeyboardLocked() {
    return session._1206();
  }

  /**
   * Sets the host to connect to.
   * @param       h                      Host to connect to.
   */
  public void setHost(String h) {
    session._1089(h);
  }

  /**
   * Return the host to connect to. (localhost by default)
   * @return a String which contains the host to connect to.
   */
  public String getHost() {
    return session._1042();
  }

  /**
   * Sets the port to connect to.
   * @param       p                      Port to connect to.
   */
  public void setPort(int p) {
    session._1084(p);
  }

  /**
   * Return the port to connect to. (2001 by default)
   * @return an int which contains the port to connect to.
   */
  public int getPort() {
    return session._1186();
  }

  /**
   * Sets the emulated terminal model.
   * @param       m                      New model.
   */
  public void setModel(int m) {
    // Changing to the current model does nothing. Otherwise the screen is resized and re-centered,
    // then repainted and invalidated so the layout picks up the new preferred size.
    if (m != session._1101()) {
      session._1111(m);

      if (screen != null) {
        screen._91();
        updateScreenOffset();
        repaint();
        invalidate();
      }
    }
  }

  /**
   * Return the current terminal model. (1 by default)
   * @return an int which contains the terminal model.
   */
  public int getModel() {
    return session._1101();
  }

  /**
   * Sets the session timeout.
   * @param       t                      The new timeout value.
   */
  public void setTimeout(int t) {
    session._1183(t);
  }

  /**
   * Returns the row count reported by the session.
   * @return  an int which contains the row count.
   */
  public int getRowCount() {
    return session._1139();
  }

  /**
   * Returns the number of screen rows.
   * @return  an int which contains the number of rows.
   */
  public int getRows() {
    return session._1164();
  }

  /**
   * Returns the current number of columns in the terminal.
   * @return  an int which contains the number of columns.
   */
  public int getCols() {
    return session._1187();
  }

  /**
   * Returns the column where the host cursor is currently located.
   * @return  an int which contains the column where the host cursor is located.
   */
  public int getCursorCol() {
    return session._1216();
  }

  /**
   * Returns the column where the screen cursor is currently located.
   * @return  an int which contains the column where the screen cursor is located.
   */
  public int getCursorX() {
    return session._1073();
  }

  /**
   * Returns the row where the screen cursor is currently located.
   * @return an int which contains the row where the screen cursor is located.
   */
  public int getCursorY() {
    return session._1126();
  }

  /**
   * Returns the current length of the screen (rows*columns)
   * @return an int which contains the length (rows * columns)
   */
  public int getLength() {
    return session._1108();
  }

  /** Return the buffer size. */
  public int getBufferSize() {
    return session._1119();
  }

  /**
   * Returns true if we are connected, false otherwise
   * @return true if we are connected, false otherwise.
   */
  public boolean isConnected() {
    return session._1128();
  }

  /**
   * Returns true if we are in insert mode, false otherwise
   * @return true if we are in insert mode, false otherwise.
   */
  public boolean isInsertMode() {
    return session._1039();
  }

  /**
   * Returns true if the emulator is ready to go
   * @return true if the emulator is ready.
   */
  public boolean isReady() {
    return session._1118();
  }

  public boolean isPending() {
    return session._1217();
  }

  /**
   * Returns the current mode of the telnet protocol.
   * @return int which defines the current telnet mode.
   */
  public int getMode() {
    return session._1121();
  }

  /**
   * Returns the session message, which is shown in the status area
   * when the connection is dropped.
   *
   * @return      String with the session message.
   */
  public String getMessage() {
    return session._1202();
  }

  /**
   * Initiates the connection.
   *
   * @exception   IllegalStateException  If the evaluation copy has expired.
   * @see #setHost
   * @see #setPort
   */
  public void connect() {
    // This is the same check the constructor uses to choose the expired status text. When it
    // fails, connect throws instead of starting a session.
    if (_Na170._959()) {
      session._1090();
    } else {
      throw new IllegalStateException(
        "KixEmulator: This EVALUATION copy has EXPIRED." +
        "Please contact your Acme sales representative."
        );
    }
  }

  /**
   * Drops the connection.
   */
  public void disconnect() {
    disconnect(null);
  }

  /**
   * Drops the connection, passing the given text to the session.
   *
   * @param       reason                 Text passed to the session, may be null.
   */
  public void disconnect(String reason) {
    // reason may be null; disconnect() passes null.
    session._1160(reason);
  }

  /**
   * Return the page number where the screen cursor is located.
   *
   * @return an int which defines the page where cursor is located.
   */
  public int getPage() {
    // Page and column are both 1-based and use the column count. For example, offset 85 with 80
    // columns is page 2, column 6.
    return (session._1145()
            / session._1187()) + 1;
  }

  /**
   * Return the column where the screen cursor is located.
   *
   * @return an int which defines the column where cursor is located.
   */
  public int getColumn() {
    return (session._1145()
            % session._1187()) + 1;
  }

  // ---> Methods for Position.

  /**
   * Returns the current buffer offset where the cursor is located.
   * @return int which defines the buffer offset where cursor is located.
   */
  public int getOffset() {
    return session._1145();
  }

  /**
   * Gets all of the fields on the screen.
   *
   * @return      Vector of field descriptors.
   */
  public Vector getFields() {
    _Na51 fld;
    Vector fields = new Vector();

    // The walk starts at the element after _817() and stops at the first element for which _232()
    // is true; that element is not included. If the first element already satisfies _232(), the
    // result is empty.
    fld = session._1212()._817()._220();
    for (; !fld._232(); fld = fld._220()) {
      fields.addElement(new _Na65(fld));
    }
    return fields;
  }

  /**
   * Returns true if the screen contains at least one field or false if not.
   *
   * @return      boolean.
   */
  public boolean hasFields() {
    // Returns the inverse of _810().
    if (session._1212()._810()) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Get protection of the field.
   * If the current position is a protected field it returns true. If not, it returns false.
   *
   * @param       pos                    Screen offset to examine.
   * @return      true if position is protected.
   */
  public boolean isProtected(int pos) {
    // The offset is narrowed to short, so values above 32767 wrap around. For example, 40000
    // becomes -25536.
    short pos_short = (short) pos;
    return session._1212()._816(pos_short)._222(pos_short);
  }

  /**
   * Get protection of the field.
   * If the current position is a protected field it returns true. If not, it returns false.
   *
   * @param       r                      Row position (1-based).
   * @param       c                      Column position (1-based).
   * @return      true if position is protected.
   */
  public boolean isProtected(int r, int c) {
    // getOffset returns -1 for an out-of-range row or column, and that -1 is passed on as the
    // offset.
    return isProtected((short) getOffset(r, c));
  }

  /**
   * Get numeric of the field.
   * If the current position is a numeric field it returns true. If not, it returns false.
   *
   * @param       pos                    Screen offset to examine.
   * @return      true if position is numeric.
   */
  public boolean isNumeric(int pos) {
    short pos_short = (short) pos;
    return session._1212()._816(pos_short)._230(pos_short);
  }

  /**
   * Get numeric of the field.
   * If the current position is a numeric field it returns true. If not, it returns false.
   *
   * @param       r                      Row position (1-based).
   * @param       c                      Column position (1-based).
   * @return      true if position is numeric.
   */
  public boolean isNumeric(int r, int c) {
    return isNumeric((short) getOffset(r, c));
  }

  /**
   * Get modified state of the field.
   * If the current field is a modified field it returns true. If not, it returns false.
   *
   * @param       pos                    Screen offset to examine.
   * @return      true if the position is on a modified field.
   */
  public boolean isModified(int pos) {
    short pos_short = (short) pos;
    return session._1212()._816(pos_short)._245(pos_short);
  }

  /**
   * Get modified state of the field.
   * If the current field is a modified field it returns true. If not, it returns false.
   *
   * @param       r                      Row position (1-based).
   * @param       c                      Column position (1-based).
   * @return      true if the position is on a modified field.
   */
  public boolean isModified(int r, int c) {
    return isModified((short) getOffset(r, c));
  }

  /**
   * Set insert mode to on or off.
   * The check and the toggle are done under the session's lock.
   *
   * @param       m                      Insert mode.
   */
  public void setInsertMode(boolean m) {
    // The check and the toggle happen under the session's lock object, so another thread cannot
    // toggle in between. _1159 is called only when the state differs from m.
    synchronized (session._1113())
    {
      if (isInsertModeOn() != m) {
        session._1159();
      }
    }
  }

  /**
   * Return insert mode state.
   * @return  boolean which contains true if insert mode is on,
   * false if it's off.
   */
  public boolean isInsertModeOn() {
    return session._1153();
  }

  /**
   * Clear the screen of data.
   */
  public void clear() {
    session._1057();
  }

  /**
   * Move the cursor to the home position.
   */
  public void home() {
    session._1080();
  }

  /**
   * Perform a backspace at the cursor position.
   */
  public void backspace() {
    session._1075();
  }

  /**
   * Move to the next field.
   */
  public void tab() {
    session._1132();
  }

  /**
   * Goes into reverse mode.
   */
  public void enterReverse() {
    boolean display_error = true;
    // enterReverse and exitReverse use the same session call, with true and false.
    session._1064(display_error);
  }

  /**
   * Goes into forward mode.
   */
  public void exitReverse() {
    boolean display_error = false;
    session._1064(display_error);
  }

  /**
   * Send an enter (Attention Identifier) to the host.
   */
  public void enter() {
    session._1045();
  }

  /**
   * Perform a newline.
   */
  public void newline() {
    session._1062();
  }

  /**
   * Types a character on the remote session.
   *
   * @param       ke                     keysym of key to send.
   * @see         #typeCharRaw
   */
  public void typeChar(char ke) {
    session._1169(ke);
  }

  /**
   * Types a character on the remote session in raw form.
   *
   * @param       ke                     keysym of key to send.
   * @see         #typeChar
   */
  public void typeCharRaw(char ke) {
    session._1142(ke);
  }

  /**
   * Sends a string to the Host, one character at a time.
   *
   * @param       str                    String to send to the host.
   */
  public void typeString(String str) {
    // Characters go one by one through typeChar. An empty string sends nothing.
    for (int i= 0; i < str.length(); i++) {
      typeChar(str.charAt(i));
    }
  }

  /**
   * Send a PF key to the host.
   */
  public void pf() {
    session._1065();
  }

  /**
   * Send a PA key to the host.
   */
  public void pa() {
    session._1154();
  }

  /**
   * Send an ATTN key to the host.
   */
  public void attn() {
    // attn and reset use the same session call, with true and false.
    session._1155(true);
  }

  /**
   * Send a RESET key to the host.
   */
  public void reset() {
    session._1155(false);
  }

  /**
   * Returns a copy of the current buffer.
   * @return Copy of the current buffer.
   * @see #getBufferSize()
   */
  public char[] getBuffer() {
    try {
      // Returns a clone so callers can change the array without touching the session's buffer. Any
      // exception, checked ones included, propagates unchanged.
      return (char[]) session._1077().clone();
    } catch (Throwable e) { throw rethrowUnchecked(e); }
  }

  /**
   * Returns the text from within the buffer.
   * @param       start_offset           Start within buffer.
   * @param       end_offset             End within buffer.
   * @return      String of text.
   */
  public String getText(int start_offset, int end_offset) {
    return session._1048
            (start_offset, end_offset);
  }

  /**
   * Returns a copy of the current screen.
   * @return Copy of the current screen.
   * @see #getBufferSize()
   */
  public char[] getScreenChars() {
    try {
      return (char[]) session._1143().clone();
    } catch (Throwable e) { throw rethrowUnchecked(e); }
  }

  /**
   * Returns a copy of the current screen attributes.
   * @return Copy of the current screen attributes.
   * @see #getBufferSize()
   */
  public char[] getAttributes() {
    try {
      return (char[]) session._1190().clone();
    } catch (Throwable e) { throw rethrowUnchecked(e); }
  }

  /**
   * Returns a copy of the current attribute bits.
   * @return Copy of the current attribute bits.
   * @see #getBufferSize()
   */
  public short[] getAttributeBits() {
    try {
      return (short[]) session._1178().clone();
    } catch (Throwable e) { throw rethrowUnchecked(e); }
  }

  // ---> Methods for Movement.

  /**
   * Move the cursor to the Home position.
   */
  public void cursorHome() {
    session._1136(0);
  }

  /**
   * Move cursor to the given row position.
   *
   * @param       row               Row position (1-24).
   * @exception   IllegalArgumentException     If Row position invalid
   */
  public void setRow(int row) {
    // Host rows are 1 to 24 and are passed to the session as is. Status rows 1 to 3 map to 25 to
    // 27, and cursorHome passes 0.
    if ((row < 1) || (row > 24)) {
      throw new IllegalArgumentException();
    }
    session._1136(row);
  }

  /**
   * Move cursor to the given status row position.
   *
   * @param       row               Status row position (1-3).
   * @exception   IllegalArgumentException     If Row position invalid
   */
  public void setStatusRow(int row) {
    if ((row < 1) || (row > 3)) {
      throw new IllegalArgumentException();
    }
    // For example, status row 2 becomes 26.
    session._1136(row + 24);
  }

  /**
   * Move the cursor to the next field.
   */
  public void nextField() {
    session._1066();
  }

  /**
   * Move the cursor to the previous field.
   */
  public void previousField() {
    session._1097();
  }

  // ---> Methods for Layout.

  /**
   * Sets the <b>AWT Font</b> to use.
   * If the screen image is available,
   * then repaints (and revalidates) the screen
   * before returning.
   *
   * @param       f                      <b>AWT Font</b> to use.
   */
  public void setFont(Font f) {
    font = f;
    // Changing the font resizes the screen image, so the offset is recomputed and the layout is
    // invalidated.
    if (screen != null) {
      screen._121(f);
      updateScreenOffset();
      repaint();
      invalidate();
    }
  }

  /**
   * Returns the current <b>AWT Font</b>.
   * @return      <b>AWT Font</b>.
   */
  public Font getFont() {
    // Lazily defaults to 8-point plain Monospaced. After setFont(null) the next call creates a new
    // default.
    if (font == null) {
      font = new Font("Monospaced",
          Font.PLAIN, 8);
    }
    return font;
  }

  /**
   * Sets the background color used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setBackground(Color c) {
    super.setBackground(c);
    if (screen != null) {
      screen._76(c);
    }
  }

  /**
   * Returns the layout background color.
   *
   * @return      <b>AWT Color</b> for background.
   */
  public Color getBackground() {
    return super.getBackground();
  }

  // ---> Methods for Color Table.

  /**
   * Sets the inputColor used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setInputColor(Color c) {
    inputColor = c;
    if (screen != null) {
      screen._111(c);
    }
  }

  /**
   * Returns the layout inputColor.
   *
   * @return      <b>AWT Color</b> for inputColor.
   */
  public Color getInputColor() {
    return inputColor;
  }

  /**
   * Sets the highColor used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setHighColor(Color c) {
    highColor = c;
    if (screen != null) {
      screen._110(c);
    }
  }

  /**
   * Returns the layout highColor.
   *
   * @return      <b>AWT Color</b> for highColor.
   */
  public Color getHighColor() {
    return highColor;
  }

  /**
   * Sets the cursorColor used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setCursorColor(Color c) {
    cursorColor = c;
    if (screen != null) {
      screen._66(c);
    }
  }

  /**
   * Returns the layout cursorColor.
   *
   * @return      <b>AWT Color</b> for cursorColor.
   */
  public Color getCursorColor() {
    return cursorColor;
  }

  /**
   * Sets the textColor used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setTextColor(Color c) {
    textColor = c;
    if (screen != null) {
      screen._113(c);
    }
  }

  /**
   * Returns the layout textColor.
   *
   * @return      <b>AWT Color</b> for textColor.
   */
  public Color getTextColor() {
    return textColor;
  }

  // ---> Methods for Width.

  /**
   * Sets the separatorColor used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setSeparatorColor(Color c) {
    separatorColor = c;
    if (screen != null) {
      screen._129(c);
    }
  }

  /**
   * Returns the layout separatorColor.
   *
   * @return      <b>AWT Color</b> for separatorColor.
   */
  public Color getSeparatorColor() {
    return separatorColor;
  }

  /**
   * Sets the foreground color used by the layout.
   *
   * @param       c                      <b>AWT Color</b> to use.
   */
  public void setForegroundColor(Color c) {
    foreground = c;
    if (screen != null) {
      screen._133(c);
    }
  }

  /**
   * Returns the layout foreground color.
   *
   * @return      <b>AWT Color</b> for foreground text.
   */
  public Color getForegroundColor() {
    return foreground;
  }

  /**
   * Sets the current color table.
   *
   * @param       colors                 <b>AWT Color</b> to use.
   */
  public void setColorTable(Color[] colors) {
    // Only the first colors.length entries are replaced; the rest keep their values. The table has
    // 16 entries, so a longer array throws ArrayIndexOutOfBoundsException partway through, leaving
    // the earlier entries already changed.
    for (int i= 0; i < colors.length; i++) {
      colorTable[i] = colors[i];
      if (screen != null) {
        screen._75(i, colors[i]);
      }
    }
  }

  /**
   * Sets one color in the colortable.
   *
   * @param       n                      Offset to color.
   * @param       c                      <b>AWT Color</b> to set.
   */
  public void setColor(int n, Color c) {
    // n must be 0 to 15, otherwise ArrayIndexOutOfBoundsException is thrown.
    colorTable[n] = c;
    if (screen != null) {
      screen._75(n, c);
    }
  }

  /**
   * Returns a copy of the current color table.
   *
   * @return      The <b>AWT Colors</b> to use.
   */
  public Color[] getColorTable() {
    // A new array is returned, so changes to it do not affect the table.
    Color[] cols = new Color[colorTable.length];
    for (int i= 0; i < colorTable.length; i++) {
      cols[i] = colorTable[i];
    }
    return cols;
  }

  /**
   * Returns the <b>AWT Color</b> for the given graphics color.
   * @param n Graphics Color index (0-15)
   * @return <b>AWT Colors</b> for given graphics color.
   */
  public Color getColor(int n) {
    return colorTable[n];
  }

  /**
   * Sets the printing method.
   * @param       mode                   Print mode to use (0-3).
   * @exception   IllegalArgumentException            If the print mode invalid.
   */
  public void setPrintMode(int mode) {
    // Only 0 to 3 are accepted, matching the cases handled in print.
    switch (mode) {
      case 0:
      case 1:
      case 2:
      case 3:
        printMode = mode;
        break;
      default:
        throw new IllegalArgumentException();
    }
  }

  /**
   * Returns the printing method.
   * @return      Current print mode.
   */
  public int getPrintMode() {
    return printMode;
  }

  /**
   * Sets the fixed width flag.
   * @param       w                      Width flag.
   */
  public void setFixedWidth(boolean w) {
    fixedWidth = w;
    // The fixed-width flag changes the screen's size, so the screen is re-centered and the layout
    // invalidated.
    if (screen != null) {
      screen._126(w);
      updateScreenOffset();
      repaint();
      invalidate();
    }
  }

  /**
   * Returns the fixed width flag.
   * @return      Width flag.
   */
  public boolean isFixedWidth() {
    return fixedWidth;
  }

  // ---> Methods for Highlight Painter.

  /**
   * Sets the highlightStyle.
   * @param       style                  New style.
   */
  public void setHighlightStyle(int style) {
    highlightStyle = style;
    if (screen != null) {
      screen._105()._267
              (highlightStyle);
    }
  }

  /**
   * Returns the highlightStyle.
   * @return      Current style.
   */
  public int getHighlightStyle() {
    return highlightStyle;
  }

  /**
   * Sets the highlightColor.
   * @param       c                      New color to use.
   */
  public void setHighlightColor(Color c) {
    highlightColor = c;
    if (screen != null) {
      screen._105()._264(c);
    }
  }

  /**
   * Returns the highlightColor.
   * @return      Color used.
   */
  public Color getHighlightColor() {
    return highlightColor;
  }

  /**
   * Sets if the highlight is blinking or not.
   * @param       blink                  True to blink highlights.
   */
  public void setHighlightBlink(boolean blink) {
    highlightBlink = blink;
    if (screen != null) {
      screen._105()._261(blink);
    }
  }

  /**
   * Returns the highlight blinking state.
   * @return      True if highlights blink.
   */
  public boolean isHighlightBlink() {
    return highlightBlink;
  }

  // ---> Methods for Cursor Painter.

  /**
   * Sets the cursorStyle.
   * @param       style                  New style.
   */
  public void setCursorStyle(int style) {
    cursorStyle = style;
    if (screen != null) {
      screen._132()._267
              (cursorStyle);
    }
  }

  /**
   * Returns the cursorStyle.
   * @return      Style used.
   */
  public int getCursorStyle() {
    return cursorStyle;
  }

  /**
   * Sets the cursorPaintColor.
   * @param       c                      New color.
   */
  public void setCursorPaintColor(Color c) {
    cursorPaintColor = c;
    if (screen != null) {
      screen._132()._264(c);
    }
  }

  /**
   * Returns the cursorPaintColor.
   * @return      Color used.
   */
  public Color getCursorPaintColor() {
    return cursorPaintColor;
  }

  /**
   * Sets if the cursor is blinking or not.
   * @param       blink                  True to blink cursor.
   */
  public void setCursorBlink(boolean blink) {
    cursorBlink = blink;
    if (screen != null) {
      screen._132()._261(blink);
    }
  }

  /**
   * Returns the cursor blinking state.
   * @return      True if cursor blinks.
   */
  public boolean isCursorBlink() {
    return cursorBlink;
  }

  // ---> Public helper methods for internal properties.

  /**
   * Returns the field containing the given offset.
   *
   * @param       offset                 Offset to field.
   * @return      Field at offset, or null if there is none.
   * @exception   IllegalArgumentException            If offset is negative.
   */
  public _Na65 getFieldAt(int offset) {
    // Only negative offsets are rejected here. Large offsets are narrowed to short as in
    // isProtected. null is returned when the field found satisfies _232().
    if (offset < 0) {
      throw new IllegalArgumentException
              ("Offset invalid");
    }
    _Na51 field =
            session._1212()._816((short) offset);
    if (field._232()) {
      return null;
    } else {
      return new _Na65(field);
    }
  }

  /**
   * Returns the offset for a given row and column.
   *
   * @param       row                    Row position (1-based).
   * @param       col                    Column position (1-based).
   * @return      Offset for the given position, or -1 if invalid
   */
  public int getOffset(int row, int col) {
    // Rows and columns are 1-based and bounded by the current rows and columns. For example, row
    // 3, column 5 with 80 columns gives (3-1)*80 + (5-1) = 164. Invalid input returns -1 rather
    // than throwing.
    if ((row < 1) || (col < 1) || (col> getCols()) ||
        (row> getRows())) {
      return -1;
    } else {
      return ((row - 1) * session._1187())
              + (col - 1);
    }
  }

  /**
   * Returns the row for a given offset.
   *
   * @param       offset                 Offset position.
   * @return      Row number.
   */
  public int getRowOf(int offset) {
    return
            session._1117((short) offset);
  }

  /**
   * Returns the column for a given offset.
   *
   * @param       offset                 Offset position.
   * @return      Column number.
   */
  public int getColumnOf(int offset) {
    return
            session._1140((short) offset);
  }

  /**
   * Returns the offset in the current buffer that corresponds to the given component coordinate.
   * @param       x                      Horizontal component coordinate.
   * @param       y                      Vertical component coordinate.
   * @return      Offset that corresponds.
   * @exception   IllegalStateException  If there is no screen image.
   */
  public int getScreenOffset(int x, int y) {
    if (screen != null) {
      // Component coordinates are shifted by the centering offset before the screen maps them to a
      // buffer offset.
      int xx = x - screenOffset.x;
      int yy = y - screenOffset.y;
      return screen._86(xx, yy);
    } else {
      throw new IllegalStateException();
    }
  }

  /**
   * Returns the offset in the current buffer that corresponds to the given component coordinate.
   * @param       pos                    Component coordinates.
   * @return      Offset that corresponds.
   */
  public int getScreenOffset(Point pos) {
    return getScreenOffset(pos.x, pos.y);
  }

  /**
   * Sets the color for one cell.
   *
   * @param       row                    Row coordinate.
   * @param       column                 Column coordinate.
   * @param       c                      New color for cell.
   */
  public void setCellColor(int row, int column, Color c) {
    if (screen != null) {
      // Row and column are narrowed to short. Without a screen image the call has no effect.
      screen._108
              (new _Na157((short) row,
              (short) column, c));
    }
  }

  /**
   * Sets the colors for a list of cells.
   *
   * @param       rows                   Row coordinates.
   * @param       columns                Column coordinates.
   * @param       colors                 Colors to set.
   */
  public void setCellColors(int[] rows, int[] columns, Color[] colors) {
    if (screen != null) {
      // The three arrays are read by the same index, so columns and colors must be at least as
      // long as rows.
      for (int i= 0; i < rows.length; i++) {
        screen._108
                (new _Na157((short) rows[i],
                (short) columns[i], colors[i]));
      }
    }
  }

  /**
   * Updates the screen.
   */
  public void refreshScreen() {
    if (screen != null) {
      screen._118();
    }
  }

  // ===> Internal Private Helper Methods <===

  /**
   * Inherited.
   *
   * @see java.awt.Component#setBounds
   */
  public void setBounds(int x, int y, int w, int h) {
    super.setBounds(x, y, w, h);
    // Every size change made through setBounds recomputes the centering offset.
    updateScreenOffset();
  }

  /**
   * Updates the internal screen offset.
   */
  private void updateScreenOffset() {
    if (screen == null) {
      screenOffset.x = 0;
      screenOffset.y = 0;
      return;
    }
    // Centers the image in the component. For example, width 700 with an image 640 wide gives
    // x=30. A component smaller than the image gives a negative value, which is clamped to 0 so
    // the image is anchored at the top left.
    screenOffset.x =
            (getSize().width - screen._69()) / 2;
    screenOffset.y =
            (getSize().height - screen._103()) / 2;

    // Take care of negative values.
    if (screenOffset.x < 0) {
      screenOffset.x = 0;
    }
    if (screenOffset.y < 0) {
      screenOffset.y = 0;
    }
  }

  /**
   * Inherited.
   *
   * @see java.awt.Component#getMinimumSize
   */
  public Dimension getMinimumSize() {
    // Layouts may shrink the component below the image size; the offset then clamps to 0 and the
    // image is clipped.
    return new Dimension(0, 0);
  }

  /**
   * Inherited.
   *
   * @see java.awt.Component#getPreferredSize
   */
  public Dimension getPreferredSize() {
    if (screen == null) {
      // Before the first addNotify, the size is computed from the font, the fixed-width flag and
      // the session's rows and columns, without building a screen.
      return _Na23._107
              (getFont(), fixedWidth,
                session._1164(), session._1187());
    } else {
      return new Dimension(screen._69(), screen._103());
    }
  }

  /**
   * Adds a property change listener.
   * If the listener is not already listed,
   * it is added to the list of property change listeners that receive emulator property events.
   *
   * @param       l                      Callback object implementing <em>java.beans.PropertyChangeListener</em>.
   */
  public synchronized void addPropertyListener
          (PropertyChangeListener l) {
    // Duplicates are ignored, so a listener added twice gets one event and is removed by a single
    // call.
    if (!propertyListeners.contains(l)) {
      propertyListeners.addElement(l);
    }
  }

  /**
   * Removes a property change listener.
   * Nothing happens if the listener is not on the listener list.
   *
   * @param       l                      Callback object implementing <em>java.beans.PropertyChangeListener</em>.
   */
  public synchronized void removePropertyListener
          (PropertyChangeListener l) {
    if (propertyListeners.contains(l)) {
      propertyListeners.removeElement(l);
    }
  }

  // --> Methods for Events.

  /**
   * Fires a property change event for the <em>keyboardLockState</em> property.
   *
   * @param     newvalue            New value of property.
   */
  private void fireKeyboardLockState
                        (boolean newvalue) {
    // Property events always carry the inverse of the new value as the old value.
    firePropertyEvent
            ("keyboardLockState",
            new Boolean(!newvalue), new Boolean(newvalue));
  }

  /**
   * Fires a property change event for the <em>disconnected</em> property.
   *
   * @param     newvalue            New value of property.
   */
  private void fireDisconnected(boolean newvalue) {
    firePropertyEvent("disconnected",
        new Boolean(!newvalue),
        new Boolean(newvalue));
  }

  /**
   * Fires a property change event for the <em>connecting</em> property.
   *
   * @param     newvalue            New value of property.
   */
  private void fireConnecting(boolean newvalue) {
    firePropertyEvent("connecting",
        new Boolean(!newvalue),
        new Boolean(newvalue));
  }

  /**
   * Fires a property change event for the <em>connected</em> property.
   *
   * @param     newvalue            New value of property.
   */
  private void fireConnected(boolean newvalue) {
    firePropertyEvent("connected",
        new Boolean(!newvalue),
        new Boolean(newvalue));
  }

  /**
   * Fires a property change event for the <em>disconnecting</em> property.
   *
   * @param     newvalue            New value of property.
   */
  private void fireDisconnecting(boolean newvalue) {
    firePropertyEvent("disconnecting",
        new Boolean(!newvalue),
        new Boolean(newvalue));
  }

  /**
   * Fires a property change event for the <em>inserting</em> property.
   *
   * @param     newvalue            New value of property.
   */
  private void fireInserting(boolean newvalue) {
    firePropertyEvent("inserting",
        new Boolean(!newvalue),
        new Boolean(newvalue));
  }

  /**
   * Fires a property change event for the <em>terminalMode</em> property.
   *
   * @param     oldvalue            Old value of property.
   * @param     newvalue            New value of property.
   */
  private void fireTerminalMode(int oldvalue, int newvalue) {
    firePropertyEvent("terminalMode",
        new Integer(oldvalue),
        new Integer(newvalue));
  }

  /**
   * Fires a property change event for the <em>connectionState</em> property.
   *
   * @param     oldvalue            Old value of property.
   * @param     newvalue            New value of property.
   */
  private void fireConnectionState(int oldvalue, int newvalue) {
    firePropertyEvent("connectionState",
        new Integer(oldvalue),
        new Integer(newvalue));
  }

  /**
   * Fires a property change event for any other property.
   *
   * @param     propName            Name of property to change.
   * @param     oldvalue            Old value of property.
   * @param     newvalue            New value of property.
   */
  public void firePropertyEvent
          (String propName, Object oldvalue, Object newvalue) {
    // Events go through eventDispatcher, which is null after dispose or finalization.
    PropertyChangeEvent e = new PropertyChangeEvent
            (this, propName, oldvalue, newvalue);
    eventDispatcher
            ._48(e);
  }

  /**
   * Fires a cursor event to the terminal listeners.
   *
   * @param         unlocked             True if the event reports an unlocked keyboard.
   */
  void fireCursorEvent(boolean unlocked) {
    _Na230 cursorEvent = new _Na230
            (this, 1, unlocked);
    eventDispatcher
            ._48(cursorEvent);
  }

  /**
   * Adds a terminal listener.
   * @param         tl                   Listener.
   */
  public synchronized void addTerminalListener
          (_Na77 tl) {
    if (!terminalListeners.contains(tl)) {
      terminalListeners.addElement(tl);
    }
  }

  /**
   * Removes a terminal listener.
   * @param         tl                   Listener.
   */
  public synchronized void removeTerminalListener
          (_Na77 tl) {
    if (terminalListeners.contains(tl)) {
      terminalListeners.removeElement(tl);
    }
  }

  /**
   * Attaches or detaches the key listener.
   *
   * @param new_status New keyListener status.
   */
  public synchronized void setKeyListenerEnabled
          (boolean new_status) {
    // Repeating the current setting does nothing, so the key listener is never added twice.
    if (keyListenerEnabled == new_status) {
      return;
    }
    keyListenerEnabled = new_status;

    if (keyListenerEnabled) {
      addKeyListener(keyListener);
    } else {
      removeKeyListener(keyListener);
    }
  }

  /**
   * Returns the keyListener activity
   * @return true if key listener is enabled.
   */
  public boolean isKeyListenerEnabled() {
    return keyListenerEnabled;
  }

  /**
   * Inherited.
   *
   * @param         is3270enabled          Enable 3270 mode.
   */
  public void setEnabled(boolean is3270enabled) {
    super.setEnabled(is3270enabled);
    if (screen != null) {
      // The screen receives the inverted flag: disabling the component passes true.
      screen._97(!is3270enabled);
    }
  }

  /**
   * Enables or disables word wrapping.
   * @param         wrapEnabled            Enable word wrap.
   */
  public void setWordWrap(boolean wrapEnabled) {
    session._1193
            (wrapEnabled);
  }

  /**
   * Returns the word wrapping state.
   * @return      True if word wrap is enabled.
   */
  public boolean isWordWrap() {
    return session._1099();
  }

  /**
   * Enables or disables auto wrapping.
   * @param         wrapEnabled            Enable auto wrap.
   */
  public void setAutoWrap(boolean wrapEnabled) {
    session._1167
            (wrapEnabled);
  }

  /**
   * Reconnects the session.
   */
  public void reconnect() {
    session._1188();
  }

  /**
   * Refreshes the screen.
   */
  public void redraw() {
    session._1049();
  }

  /**
   * Refreshes the screen from the host.
   */
  public void refresh() {
    session._1079();
  }

  // ---> Methods for Position.

  /**
   * Set the cursor to the given buffer offset.
   *
   * @param       offset                 Offset position.
   * @exception   IllegalArgumentException            If Offset position invalid
   */
  public void setOffset(int offset) {
    try {
      // Only an IllegalArgumentException from the session is replaced, with a uniform message.
      session._1130(offset);
    } catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException
              ("Offset invalid");
    }
  }

  /**
   * Set the cursor to the given row and column position.
   *
   * @param       row                    Row position.
   * @param       col                    Column position.
   * @exception   IllegalArgumentException            If Row/Column position invalid
   */
  public void setRowColumn(int row, int col) {
    try {
      // An invalid row or column gives -1 from getOffset, which is passed to the session.
      short buffaddr = (short) getOffset(row, col);
      session._1130(buffaddr);
    } catch (IllegalArgumentException ex) {
      throw new IllegalArgumentException
              ("Row/Column invalid");
    }
  }

  /**
   * Blocks the calling thread until the KixEmulator is "connected".
   * @exception       IllegalStateException
   *                  Thrown if the KixEmulator is still disconnected when this method is called,
   *                  or if the KixEmulator becomes disconnected while this method is waiting.
   * @see             #connect()
   */
  public void waitUntilConnected() {
    // Checks, waits and rechecks under one lock, so a disconnect event cannot slip in between the
    // check and the wait. It waits for at most one notification. An interrupt is swallowed and
    // falls through to the final check. The method throws immediately if connect() has not yet
    // moved the session out of the disconnected state.
    synchronized (connectionLock) {
      if (!connected) {
        throw new IllegalStateException(
            "KixEmulator is disconnected." +
            "\nCall connect() before calling " +
            "waitUntilConnected()");
      }

      if (!session._1128()) {
        try {
          connectionLock.wait();
        } catch (InterruptedException ex) {
          // Thread continues.
        }
      }

      // A wake-up caused by entering the disconnected state lands here with connected already
      // cleared.
      if (!connected) {
        throw new IllegalStateException(
            "KixEmulator became disconnected " +
            "during waitUntilConnected()");
      }
    }
  }

  /**
   * Blocks the calling thread until the KixEmulator is "ready".
   */
  public void waitUntilReady() {
    synchronized (readyLock) {
      // The session's ready state is checked under readyLock before waiting, so a notification
      // sent after the check is not lost. At most one notification is awaited.
      if (!session._1118()) {
        try {
          readyLock.wait();
        } catch (InterruptedException ex) {
          // Thread continues.
        }
      }
    }
  }

  /**
   * Blocks the calling thread until the keyboard is unlocked.
   * @exception       IllegalStateException
   *                  Thrown if the KixEmulator is not in "connected" state before this method is called,
   *                  or if it leaves the "connected" state while this method is waiting.
   */
  public void waitUntilKeyboardUnlocked() {
    // keyboardLock is notified on a keyboard unlock and on leaving the connected state. Only one
    // notification is awaited. An interrupt is swallowed and the final check still runs.
    synchronized (keyboardLock) {
      if (!keyboardConnected) {
        throw new IllegalStateException(
            "waitUntilKeyboardUnlocked() may only be called " +
            "when\nthe KixEmulator is connected");
      }

      if (session._1206()) {
        try {
          keyboardLock.wait();
        } catch (InterruptedException ex) {
          // Thread continues.
        }
      }

      if (!keyboardConnected) {
        throw new IllegalStateException(
            "KixEmulator stopped being connected " +
            "during waitUntilKeyboardUnlocked()");
      }
    }
  }

  /**
   * Waits until the keyboard is unlocked, then until the given time
   * has passed since the last session event.
   * @param       timeInMillis           Time to wait in milliseconds.
   * @exception       IllegalArgumentException
   *                  Thrown if timeInMillis is negative.
   * @exception       IllegalStateException
   *                  Thrown if the KixEmulator is not in "connected" state before this method is called,
   *                  or if it leaves the "connected" state while this method is waiting.
   */
  public void waitHeuristic(int timeInMillis) {
    // Zero is allowed and only waits for the keyboard to unlock.
    if (timeInMillis < 0) {
      throw new IllegalArgumentException
              ("timeInMillis may not be negative");
    }

    waitUntilKeyboardUnlocked();

    // Sleeps until timeInMillis have passed since the last session event, and rechecks after every
    // sleep because new events move lastEventTime forward. For example, with timeInMillis 500 and
    // the last event 200 ms ago, it sleeps 300 ms. If an event arrives 100 ms into that sleep, it
    // then sleeps roughly another 300 ms.
    long waitTime =
            System.currentTimeMillis() - lastEventTime;
    try {
      while (waitTime < timeInMillis) {
        Thread.sleep(timeInMillis - waitTime);
        waitTime =
                System.currentTimeMillis() - lastEventTime;
      }
    } catch (InterruptedException ex) {
      // Thread continues.
    }

    synchronized (keyboardLock) {
      if (!keyboardConnected) {
        throw new IllegalStateException(
            "KixEmulator stopped being connected " +
            "during waitHeuristic ()");
      }
    }
  }

  /**
   * Releases resources if not yet done.
   *
   * @see java.lang.Object#finalize
   */
  protected void finalize()
          throws Throwable {
    super.finalize();
    // Finalization only detaches listeners. The screen image is released only by dispose.
    detach();
  }

  /**
   * Unregisters listeners and releases the screen image.
   */
  public void dispose() {
    detach();
    if (screen != null) {
      // The reference is cleared after release, so paint and the setters skip the screen
      // afterwards.
      screen._68();
      screen = null;
    }
  }

  /**
   * Unregisters callbacks and listeners, and releases the event dispatcher.
   */
  private void detach() {
    // Remove external listeners.
    unregisterStatusListener();

    // Disconnect user-interface items, remove listeners.
    removeKeyListener(keyListener);
    removeFocusListener(focusHandler);
    removeMouseListener(mouseHandler);

    // Detach internal listeners.
    if (eventDispatcher != null) {
      // Clearing the reference means repeated detach calls run _47() only once.
      eventDispatcher._47();
      eventDispatcher = null;
    }
  }

  /**
   * Returns the line where the screen cursor is located.
   * @return      Line where the screen cursor is located, or 0 if there is no screen image.
   */
  public int getCursorLine() {
    if (screen != null) {
      return screen._100();
    } else {
      return 0;
    }
  }

  /**
   * Return the position where the screen cursor is located.
   * @return      Position where the screen cursor is located, or 0 if there is no screen image.
   */
  public int getCursorPosition() {
    if (screen != null) {
      return screen._94();
    } else {
      return 0;
    }
  }

  /**
   * Returns the space between the component edges and the emulated screen.
   *
   * @return      <b>Insets</b> around the emulated screen.
   */
  public Insets getScreenInsets() {
    // Compute remaining space right of and below the screen.
    int width =
            getSize().width
            - (screenOffset.x + screen._69());
    // The right and bottom insets are the space left after the offset and the image. For example,
    // component width 700, offset 30 and image width 640 give 30.
    int height =
            getSize().height
            - (screenOffset.y + screen._103());

    return new Insets
            (screenOffset.y, screenOffset.x, height, width);
  }

  /**
   * Checks if the session is in busy state.
   *
   * @return      True if the session is busy.
   */
  public boolean isBusy() {
    return session._1088();
  }

  // ---> Methods for Accessible Properties.

  /**
   * Sets the busy state of the KixEmulator.
   *
   * @param       busy                   New busy state.
   */
  public void setBusy(boolean busy) {
    session._1123(busy);
  }

  /**
   * Sets the codepage to use with this connection.
   *
   * @param       cp                     Name of codepage resource to load.
   * @see         #CODEPAGE_DEFAULT
   */
  public void setCodepage(String cp) {
    session._1208(cp);
  }

  /**
   * Returns the codepage currently in use.
   *
   * @return      String with current codepage.
   */
  public String getCodepage() {
    return session._1114();
  }

  /**
   * Returns the session status.
   * @return      Current status.
   */
  public int getStatus() {
    return session._1211();
  }

  /**
   * Resets the status.
   */
  public void resetStatus() {
    session._1092();
  }

  /**
   * Clears the text input buffer.
   */
  public void clearInput() {
    session._1050();
  }

  /**
   * Checks if text input is allowed in the current mode.
   * @return True if text input is allowed in the current mode.
   */
  public boolean isInputAllowed() {
    return session._1085();
  }

  /**
   * Returns the text input buffer content.
   * @return      Text input buffer content, or an empty string if there is none.
   */
  public String getInput() {
    String input = session._1191();
    // A null input from the session is returned as an empty string.
    if (input == null) {
      input = "";
    }

    return input;
  }

  /**
   * Sets the text input buffer content.
   * @param       input                  Text input buffer content.
   */
  public void setInput(String input) {
    session._1151(input);
  }

  /**
   * Returns the output buffer content.
   * @return      Output buffer content, or an empty string if there is none.
   */
  public String getOutput() {
    String output = session._1158();
    // A null output from the session is returned as an empty string.
    if (output == null) {
      output = "";
    }

    return output;
  }

  /**
   * Enables or disables the output buffer.
   * @param       activate               true to enable the output buffer.
   * @exception   IllegalStateException  If the KixEmulator is not ready.
   * @see             #getOutput()
   */
  public void setOutputEnabled(boolean activate) {
    // The output buffer can be switched only while isReady() is true.
    if (isReady()) {
      session._1105(activate);
    } else {
      throw new IllegalStateException();
    }
  }

  /**
   * Checks the state of the output buffer.
   * @return true If output buffer is enabled.
   * @see             #setOutputEnabled(boolean)
   */
  public boolean isOutputEnabled() {
    return session._1185();
  }

  /**
   * Dumps the session state to the given <b>PrintWriter</b>.
   * @param pw The <b>PrintWriter</b> to print to.
   * @see #writeDump(PrintWriter)
   */
  public void dump(PrintWriter pw) {
    session._1116(pw);
  }

  public boolean isDebug() {
    return session._1166();
  }

  public void setDebug(boolean debug) {
    session._1198(debug);
  }

  public void setTrace(boolean trace) {
    session._1125(trace);
  }

  /**
   * Returns the trace status of the API.
   * @return      boolean If trace is enabled or not
   */
  public boolean isTraceOn() {
    return session._1070();
  }

  /**
   * Prints a dump to the given <b>PrintWriter</b>.
   * The dump contains the current settings followed by the session dump.
   * @param       pw                     PrintWriter to print to.
   */
  public void writeDump(PrintWriter pw) {
    _Na117._719(pw, "Start of KixEmulator Dump");
    pw.println();

    // The time uses the default locale and the LONG date and time style.
    DateFormat f = DateFormat.getDateTimeInstance
            (DateFormat.LONG, DateFormat.LONG);
    pw.println("Time:        " +
        f.format(new Date()));

    // Identify this file.
    pw.println("Identifier:  " + getIdentifier());

    // Display copyright/proprietary notice.
    pw.println("Copyright:   " + getCopyright());
    pw.println();

    // Print contents of current KixEmulator.
    pw.println("Host:        " + getHost());
    pw.println("Port:        " + getPort());
    pw.println("Model:       " + getModel());
    pw.println("Codepage:    " + getCodepage());

    pw.println("Connected:   " + isConnected());

    pw.println("Keyboard:    " + ((isKeyboardLocked()) ? "Locked" : "Unlocked"));
    pw.println();

    session._1054(pw);

    _Na117._719(pw, "End of KixEmulator Dump");
    // The writer is flushed but not closed, so the caller's stream stays open.
    pw.flush();
  }

  /**
   * Prints a dump to the given OutputStream.
   * Calls writeDump(PrintWriter pw).
   * @param       os                     <b>OutputStream</b> to print to.
   */
  public void dump(OutputStream os) {
    // The wrapping PrintWriter is flushed by writeDump and never closed, leaving os open for the
    // caller.
    writeDump(new PrintWriter(os));
  }

  /**
   * Rethrows any Throwable, checked or not, without declaring it. The cast to the type parameter T
   * is erased at runtime, so no cast check happens and the original exception object propagates
   * unchanged. The declared RuntimeException return type is never produced; callers write "throw
   * rethrowUnchecked(e)" so the compiler accepts the catch block as ending the method.
   */
  private static <T extends Throwable> RuntimeException rethrowUnchecked(
        Throwable e) throws T {
    throw (T) e;
  }
}
