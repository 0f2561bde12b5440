/*
 * Wraps a TN3270 terminal session in an AWT component that paints the host screen, takes keyboard,
 * mouse and focus input, and exposes the session as bean properties and events. Session, buffer
 * and cursor state live in a Tn3270Terminal; a Screen image renders it, but only after the first
 * addNotify, so setters store their values in fields and push them to the image once it exists.
 * ScreenUpdater receives terminal events, turns them into property-change and emulator events for
 * the multicaster, and updates the flags and monitors used by the blocking wait methods. Custom
 * serialization rebuilds every transient listener and monitor on read.
 */
package branorix.clientapis.emulator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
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

import branorix.clientapis.emulator.ke.ChangeListener;
import branorix.clientapis.emulator.ke.ColorBand;
import branorix.clientapis.emulator.ke.DeviceAdapter;
import branorix.clientapis.emulator.ke.DeviceEvent;
import branorix.clientapis.emulator.ke.DeviceListener;
import branorix.clientapis.emulator.ke.DumpUtil;
import branorix.clientapis.emulator.ke.FieldNode;
import branorix.clientapis.emulator.ke.Screen;
import branorix.clientapis.emulator.ke.Tn3270Terminal;
import branorix.util.BorderPainter;
import branorix.util.GraphicsUtils;
import branorix.util.ImageProcessor;
import branorix.util.ProductInfo;

public class KixEmulator
        extends Component
        implements Kix3270Constants {

    /**
     * Terminal model that owns the session, buffers and cursor; almost every public query
     * delegates here, and the copy constructor shares one instance between components.
     */
    Tn3270Terminal screen;
    /**
     * Rendering of the terminal, created in addNotifyFirstTimeThrough and reset by dispose; it is
     * null before the first addNotify, which is why many methods check it before use.
     */
    transient Screen image;
    /**
     * Text drawn in a box over the screen; null means drawBanner draws nothing.
     * ScreenUpdater.updateBanner replaces it as the connection state changes.
     */
    String bannerMessage;

    transient TerminalKeyListener keyboard;
    transient KixEventMulticaster keMulticaster;

    private transient DeviceListener screenListener;
    private transient FocusListener focusListener;
    private transient MouseListener mouseListener;

    /**
     * Top-left corner of the image inside the component, kept centred by calculateOffSet and
     * subtracted again when mapping mouse points to cells.
     */
    private Point offSet = new Point(0, 0);
    private Font font;
    private Color background = Color.red;
    private Color unprotectedNormalColor = Color.green;
    private Color protectedNormalColor = Color.cyan;
    private Color unprotectedIntenseColor = Color.red;
    private Color protectedIntenseColor = Color.white;

    /**
     * Stored cursor settings are copied into the image's overtype and insert renderers on first
     * addNotify, and pushed to them directly once the image exists.
     */
    private int overtypeCursorStyle = CURSOR_BLOCK;
    private Color overtypeCursorColor = Color.blue;
    private boolean overtypeCursorFlashing = false;

    private int insertCursorStyle = CURSOR_SIDELINE;
    private Color insertCursorColor = Color.blue;
    private boolean insertCursorFlashing = false;

    private Color statusBarBackground = Color.gray;
    private Color statusBarForeground = Color.black;

    private int printStyle = PRINTSTYLE_NORMAL;
    private boolean statusBarShowing = true;

    /**
     * Persisted across serialization so readObject can remove the key listener again when handling
     * was turned off.
     */
    private boolean keyHandling = true;
    private static final String DEFAULT_HOST = "localhost";
    private static final int DEFAULT_PORT = 2001;

    /**
     * Monitor for waitUntilConnected; waitForConnPermitted is only read or written while holding
     * it.
     */
    private transient Object waitUntilConnObject;
    private boolean waitForConnPermitted = false;
    /**
     * Monitor that waitUntilDisconnected waits on and ScreenUpdater notifies on entering the
     * disconnected state.
     */
    private transient Object waitUntilDiscObject;
    /**
     * Monitor for waitUntilKeyboardUnlocked and waitHeuristic; it guards waitForUnlockPermitted,
     * which is true only while the session is connected.
     */
    private transient Object waitUntilKeyboardUnlockedObject;
    private boolean waitForUnlockPermitted = false;
    private static final String WELCOME_MESSAGE = "Welcome to the Northwind 3270 Terminal";
    private static final String EXPIRING_MESSAGE =
            "Northwind 3270 Terminal EVALUATION Copy. EXPIRES: ";
    private static final String EXPIRED_MESSAGE =
            "Northwind 3270 Terminal. This EVALUATION copy has EXPIRED";

    /**
     * Listener lists handed to the multicaster, which dispatches from them; they are rebuilt and
     * refilled from the stream in readObject.
     */
    private transient Vector propChangeListeners;
    private transient Vector kixEmulatorListeners;

    /**
     * Makes the image get built only on the first addNotify, so a component removed and added
     * again keeps its image.
     */
    private transient boolean addNotifyHasBeenCalled;

    // used for waitHeuristic
    private long timeOfLastHostActivity;

    public final static int MODEL_3278_2 = 0;
    public final static int MODEL_3278_2_E = 1;
    public final static int MODEL_3278_3 = 6;
    public final static int MODEL_3278_3_E = 7;
    public final static int MODEL_3278_4 = 2;
    public final static int MODEL_3278_4_E = 3;
    public final static int MODEL_3278_5 = 4;
    public final static int MODEL_3278_5_E = 5;

    public final static int CONNECTION_STATE_CONNECTED = 3;
    public final static int CONNECTION_STATE_CONNECTING = 2;
    public final static int CONNECTION_STATE_DISCONNECTED = 0;
    public final static int CONNECTION_STATE_DISCONNECTING = 1;

    public static final int TERMINAL_MODE_NONE = 72;
    public static final int TERMINAL_MODE_NVT = 1;
    public static final int TERMINAL_MODE_3270_NORMAL = 0;
    public static final int TERMINAL_MODE_3270_SUSPEND = 2;

    public final static int PRINTSTYLE_NORMAL = 0;
    public final static int PRINTSTYLE_REVERSE = PRINTSTYLE_NORMAL + 1;
    public final static int PRINTSTYLE_WHITE_ON_BLACK = PRINTSTYLE_NORMAL + 2;
    public final static int PRINTSTYLE_BLACK_ON_WHITE = PRINTSTYLE_NORMAL + 3;

    public static final int CURSOR_BLOCK = 0;
    public static final int CURSOR_INVERSE = 1;
    public static final int CURSOR_UNDERLINE = 2;
    public static final int CURSOR_SIDELINE = 3;

    public final static int DISC_REASON_NEVER_CONNECTED = 0;
    public final static int DISC_REASON_NO_CONNECTION_ESTABLISHED = 1;
    public final static int DISC_REASON_STOPPED_BY_USER = 2;
    public final static int DISC_REASON_DROPPED = 3;
    public final static int DISC_REASON_TIMED_OUT = 4;
    public final static int DISC_REASON_NOT_TN3270_HOST = 5;
    public final static int DISC_REASON_SECURITY_FAILURE = 6;
    public final static int DISC_REASON_DEVICE_IN_USE = 7;
    public final static int DISC_REASON_INV_NAME = 8;
    public final static int DISC_REASON_INV_DEVICE_TYPE = 9;
    public final static int DISC_REASON_TYPE_NAME_ERROR = 10;
    public final static int DISC_REASON_UNKNOWN_ERROR = 11;
    public final static int DISC_REASON_UNSUPPORTED_REQ = 12;

    public final static String CODEPAGE_DEFAULT = "default";
    public final static String CODEPAGE_IBM037 = "branorix/codepages/IBM-037.codepage";
    public final static String CODEPAGE_IBM273 = "branorix/codepages/IBM-273.codepage";
    public final static String CODEPAGE_IBM277 = "branorix/codepages/IBM-277.codepage";
    public final static String CODEPAGE_IBM278 = "branorix/codepages/IBM-278.codepage";
    public final static String CODEPAGE_IBM280 = "branorix/codepages/IBM-280.codepage";
    public final static String CODEPAGE_IBM284 = "branorix/codepages/IBM-284.codepage";
    public final static String CODEPAGE_IBM285 = "branorix/codepages/IBM-285.codepage";
    public final static String CODEPAGE_IBM297 = "branorix/codepages/IBM-297.codepage";
    public final static String CODEPAGE_IBM500 = "branorix/codepages/IBM-500.codepage";
    public final static String CODEPAGE_IBM870 = "branorix/codepages/IBM-870.codepage";
    public final static String CODEPAGE_IBM875 = "branorix/codepages/IBM-875.codepage";
    public final static String CODEPAGE_IBM930 = "branorix/codepages/IBM-930.codepage";
    public final static String CODEPAGE_IBM933 = "branorix/codepages/IBM-933.codepage";
    public final static String CODEPAGE_IBM935 = "branorix/codepages/IBM-935.codepage";
    public final static String CODEPAGE_IBM937 = "branorix/codepages/IBM-937.codepage";
    public final static String CODEPAGE_IBM939 = "branorix/codepages/IBM-939.codepage";
    public final static String CODEPAGE_IBM1025 = "branorix/codepages/IBM-1025.codepage";
    public final static String CODEPAGE_IBM1026 = "branorix/codepages/IBM-1026.codepage";
    public final static String CODEPAGE_IBM1047 = "branorix/codepages/IBM-1047.codepage";
    public final static String CODEPAGE_IBM1140 = "branorix/codepages/IBM-1140.codepage";
    public final static String CODEPAGE_IBM1141 = "branorix/codepages/IBM-1141.codepage";
    public final static String CODEPAGE_IBM1142 = "branorix/codepages/IBM-1142.codepage";
    public final static String CODEPAGE_IBM1143 = "branorix/codepages/IBM-1143.codepage";
    public final static String CODEPAGE_IBM1144 = "branorix/codepages/IBM-1144.codepage";
    public final static String CODEPAGE_IBM1145 = "branorix/codepages/IBM-1145.codepage";
    public final static String CODEPAGE_IBM1146 = "branorix/codepages/IBM-1146.codepage";
    public final static String CODEPAGE_IBM1147 = "branorix/codepages/IBM-1147.codepage";
    public final static String CODEPAGE_IBM1148 = "branorix/codepages/IBM-1148.codepage";
    public final static String CODEPAGE_IBM1149 = "branorix/codepages/IBM-1149.codepage";

    /**
     * Sixteen-entry palette indexed by position; each entry is handed to the image with
     * setPaletteColor at the same index, and setExtendedColors writes by index into this array.
     */
    private Color[] colorMap = {
        Color.black,
        new Color(0, 128, 255),
        Color.red,
        Color.pink,
        Color.green,
        Color.cyan,
        Color.yellow,
        Color.white,
        Color.black,
        new Color(0, 64, 255),
        Color.orange,
        Color.magenta,
        Color.green.brighter(),
        Color.cyan.brighter(),
        Color.gray,
        Color.white
    };

    /**
     * Builds a fresh terminal with default host, port and model, then registers the screen and
     * input listeners. The image is not made here; it waits for addNotify.
     */
    public KixEmulator() {
        addNotifyHasBeenCalled = false;
        propChangeListeners = new Vector();
        kixEmulatorListeners = new Vector();
        keMulticaster = new KixEventMulticaster(
                propChangeListeners, kixEmulatorListeners);
        waitUntilConnObject = new Object();
        waitUntilDiscObject = new Object();
        waitUntilKeyboardUnlockedObject = new Object();
        bannerMessage = WELCOME_MESSAGE;
        // A valid product with an expiry date shows the expiring message plus that date, a valid
        // one without a date keeps the welcome message, and an invalid one shows the expired
        // message.
        if (ProductInfo.isValid()) {
            String expiry = ProductInfo.getExpiryDate();
            if (expiry != null) {
                bannerMessage = EXPIRING_MESSAGE + expiry;
            }
        } else {
            bannerMessage = EXPIRED_MESSAGE;
        }

        // Calls the overridden setBackground while image is still null, so only the component
        // colour is set.
        setBackground(Color.black);
        screen = new Tn3270Terminal();
        // The user object is the monitor that setInserting synchronizes on.
        screen.setUserObject(this);
        setTN3270Host(DEFAULT_HOST);
        setTN3270Port(DEFAULT_PORT);
        setModel(MODEL_3278_2_E);

        ImageProcessor.prepare();
        setPrintStyle(PRINTSTYLE_NORMAL);
        setupScreenListener();
        createAllListeners();
        addAllListeners();
    }

    /**
     * Makes a second component over the same terminal as source: both get their own ScreenUpdater
     * on that terminal, so both see its events. Colours, fonts and cursor settings are not copied,
     * and the terminal's user object stays the source component. A null source throws
     * IllegalArgumentException.
     */
    public KixEmulator(KixEmulator source) {
        if (source == null) {
            throw new IllegalArgumentException("Source == null");
        }

        addNotifyHasBeenCalled = false;
        propChangeListeners = new Vector();
        kixEmulatorListeners = new Vector();
        keMulticaster = new KixEventMulticaster(
                propChangeListeners, kixEmulatorListeners);
        waitUntilConnObject = new Object();
        waitUntilDiscObject = new Object();
        waitUntilKeyboardUnlockedObject = new Object();
        bannerMessage = source.bannerMessage;

        setBackground(source.getBackground());
        screen = source.screen;
        waitForUnlockPermitted = source.waitForUnlockPermitted;
        waitForConnPermitted = source.waitForConnPermitted;

        setPrintStyle(PRINTSTYLE_NORMAL);

        setupScreenListener();
        createAllListeners();
        addAllListeners();
    }

    /**
     * Restores the default fields, then rebuilds every transient member, since monitors, listener
     * lists, the multicaster and input listeners are not in the stream. The banner is reset to the
     * welcome message whatever was written.
     */
    private void readObject(ObjectInputStream input) throws IOException,
            ClassNotFoundException {
        input.defaultReadObject();

        addNotifyHasBeenCalled = false;
        propChangeListeners = new Vector();
        kixEmulatorListeners = new Vector();

        waitUntilConnObject = new Object();
        waitUntilDiscObject = new Object();
        waitUntilKeyboardUnlockedObject = new Object();
        bannerMessage = WELCOME_MESSAGE;

        Object l;
        // Reads listeners until the null marker that writeObject puts after each list, so the two
        // loops must keep the same order as in writeObject.
        while ((l = input.readObject()) != null) {
            propChangeListeners.addElement(l);
        }

        while ((l = input.readObject()) != null) {
            kixEmulatorListeners.addElement(l);
        }
        keMulticaster = new KixEventMulticaster(
                propChangeListeners, kixEmulatorListeners);

        ImageProcessor.prepare();
        setupScreenListener();
        createAllListeners();
        addAllListeners();
        // addAllListeners has just registered the keyboard listener, so it is taken off again to
        // honour a saved keyHandling of false.
        if (!keyHandling) {
            removeKeyListener(keyboard);
        }
    }

    /**
     * Writes the default fields, then each listener list with only its Serializable entries, each
     * list ended by a null marker that readObject stops at.
     */
    private void writeObject(ObjectOutputStream output) throws IOException,
            ClassNotFoundException {
        output.defaultWriteObject();

        Object l;
        for (int i = 0; i < propChangeListeners.size(); i++) {
            l = propChangeListeners.elementAt(i);
            if (l instanceof Serializable) {
                output.writeObject(l);
            }
        }
        output.writeObject(null);

        for (int i = 0; i < kixEmulatorListeners.size(); i++) {
            l = kixEmulatorListeners.elementAt(i);
            if (l instanceof Serializable) {
                output.writeObject(l);
            }
        }
        output.writeObject(null);
    }

    /**
     * Paints straight away without the default background clear.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Brings the image up to date before drawing it at the centring offset; the banner and the
     * frame around the image are drawn over it.
     */
    public synchronized void paint(Graphics g) {
        if (image != null) {
            image.processPending();
            g.drawImage(image.buffer, offSet.x, offSet.y, this);
        }
        drawBanner(g);
        drawBorder(g);
    }

    /**
     * Builds a temporary monochrome Screen from the same terminal for printing; the caller must
     * dispose it.
     */
    private Screen getMonoImage(boolean invert) {
        Screen mono = new Screen(screen, this,
                getFont(), statusBarShowing);
        mono.setMonochrome(invert);
        mono.resizeBuffer();
        mono.processPending();
        return mono;
    }

    /**
     * Picks the source image from printStyle: NORMAL uses the live image, REVERSE uses it with the
     * filter's invert flag set to 1, and the two mono styles build a temporary image that is
     * disposed after drawing. Nothing is printed before the image exists.
     */
    public void print(Graphics g) {
        if (image != null) {
            Screen scrImage = null;
            int invert = 0;
            switch (printStyle) {
            case PRINTSTYLE_NORMAL:
                scrImage = image;
                break;
            case PRINTSTYLE_REVERSE:
                scrImage = image;
                invert = 1;
                break;
            case PRINTSTYLE_WHITE_ON_BLACK:
                scrImage = getMonoImage(false);
                break;
            case PRINTSTYLE_BLACK_ON_WHITE:
                scrImage = getMonoImage(true);
                break;
            default:
                break;
            }
            g.drawImage(ImageProcessor.applyFilter(this, scrImage.buffer, invert),
                    offSet.x, offSet.y, this);
            drawBanner(g);
            drawBorder(g);
            // Only the temporary mono image is disposed; the live image is still used for
            // painting.
            if (scrImage != image) {
                scrImage.dispose();
            }
        }
    }

    public void printAll(Graphics g) {
        print(g);
    }

    /**
     * With a non-zero offset, draws a white frame one pixel and a black frame two pixels outside
     * the image, then fills the space beyond them with the component background. Example: width
     * 700, image 640 gives offSet.x 30; white rect from x 29 with width 641, black from 28 with
     * width 643, left fill width 28, right fill from 672 with width 28.
     */
    private void drawBorder(Graphics g) {
        if (offSet.x > 0 || offSet.y > 0) {
            g.setColor(Color.white);
            g.drawRect(offSet.x - 1, offSet.y - 1,
                    image.getPixelWidth() + 2 - 1, image.getPixelHeight() + 2 - 1);
            g.setColor(Color.black);
            g.drawRect(offSet.x - 2, offSet.y - 2,
                    image.getPixelWidth() + 4 - 1, image.getPixelHeight() + 4 - 1);

            g.setColor(getBackground());
            if (offSet.x > 0) {
                g.fillRect(0, 0, offSet.x - 2, getSize().height);
                g.fillRect(offSet.x + image.getPixelWidth() + 2, 0,
                        getSize().width - (offSet.x + image.getPixelWidth() + 2),
                        getSize().height);
            }
            if (offSet.y > 0) {
                g.fillRect(0, 0, getSize().width, offSet.y - 2);
                g.fillRect(0, offSet.y + image.getPixelHeight() + 2,
                        getSize().width, getSize().height - (offSet.y + image.getPixelHeight() + 2));
            }
        }
    }

    /**
     * Centres a box, 20 pixels wider and taller than the text, over the image area plus the
     * offset. Example: image 640x480, text 200 wide and 12 high gives a 220x32 box at (210, 224)
     * before the offset.
     */
    private void drawBanner(Graphics g) {
        String msg = bannerMessage;
        if (msg == null) {
            return;
        }
        int xOffset = 0;
        int yOffset = 0;
        if (offSet.x > 0) {
            xOffset = offSet.x;
        }
        if (offSet.y > 0) {
            yOffset = offSet.y;
        }
        Rectangle border = new Rectangle(0, 0, 0, 0);

        g.setFont(getFont());
        border.width = g.getFontMetrics().stringWidth(msg) + 20;
        border.height = g.getFontMetrics().getHeight() + 20;
        border.x = (image.getPixelWidth() - border.width) / 2 + xOffset;
        border.y = (image.getPixelHeight() - border.height) / 2 + yOffset;
        BorderPainter.paint(g, border, 3, Color.white, Color.black,
                Color.lightGray, true, false);
        g.setColor(Color.blue);
        GraphicsUtils.drawCenteredString(msg, g, border);
    }

    /**
     * Builds the image and copies every stored setting into it, so setters called before display
     * still take effect. The protected and unprotected colours map to normal, intense, alert and
     * bright here, and the setters below use the same mapping.
     */
    private void addNotifyFirstTimeThrough() {
        image = new Screen(screen, this, getFont(), statusBarShowing);
        image.setBackground(getBackground());
        image.setNormalColor(unprotectedNormalColor);
        image.setIntenseColor(protectedNormalColor);
        image.setAlertColor(unprotectedIntenseColor);
        image.setBrightColor(protectedIntenseColor);
        image.getOvertypeRenderer().setStyle(overtypeCursorStyle);
        image.getOvertypeRenderer().setColor(overtypeCursorColor);
        image.getOvertypeRenderer().setConditional(overtypeCursorFlashing);
        image.getInsertRenderer().setStyle(insertCursorStyle);
        image.getInsertRenderer().setColor(insertCursorColor);
        image.getInsertRenderer().setConditional(insertCursorFlashing);
        image.setRulerColor(statusBarBackground);
        image.setStatusColor(statusBarForeground);
        // A disabled component gets a hatched image, matching setEnabled.
        image.setHatched(!isEnabled());
        for (int i = 0; i < colorMap.length; i++) {
            image.setPaletteColor(i, colorMap[i]);
        }
        // Every change reported by the image repaints the whole component.
        ImageRepainter imgRPT = new ImageRepainter();
        image.setListener(imgRPT);
        // The buffer is sized before calculateOffSet because the offset depends on the image's
        // pixel size.
        image.resizeBuffer();
        calculateOffSet();
    }

    /**
     * Calls unlockInput on the image when the component leaves its container; addNotify makes the
     * matching lockInput call.
     */
    public synchronized void removeNotify() {
        super.removeNotify();
        if (image != null) {
            image.unlockInput();
        }
    }

    /**
     * The image is built only the first time; lockInput is called on every addNotify made while
     * connected.
     */
    public synchronized void addNotify() {
        super.addNotify();

        if (!addNotifyHasBeenCalled) {
            addNotifyFirstTimeThrough();
            addNotifyHasBeenCalled = true;
        }

        if (isConnected()) {
            image.lockInput();
        }
    }

    /**
     * One ScreenUpdater per component is registered on the terminal; removeScreenListener takes it
     * off again.
     */
    private void setupScreenListener() {
        screenListener = new ScreenUpdater();
        screen.addListener(screenListener);
    }

    private void removeScreenListener() {
        if (screenListener != null) {
            screen.removeListener(screenListener);
            screenListener = null;
        }
    }

    /**
     * The keyboard listener gets a CursorRefresher, which rings the image bell when the keyboard
     * locks.
     */
    private void createAllListeners() {
        keyboard = new TerminalKeyListener(this, new CursorRefresher());
        focusListener = new FocusHandler();
        mouseListener = new MouseHandler();
    }

    private void addAllListeners() {
        // Tab and Shift+Tab are 3270 field keys, not focus traversal keys
        setFocusTraversalKeysEnabled(false);
        addKeyListener(keyboard);
        addFocusListener(focusListener);
        addMouseListener(mouseListener);
    }

    public String getCopyrightString() {
        return "Copyright (c) 2001 by Northwind Software Ltd. All Rights Reserved";
    }

    public String getIdentifierString() {
        return "KixEmulator_Bean_" +
                ProductInfo.getVersion() + "_" +
                ProductInfo.getBuildDate();
    }

    /**
     * Reads the lock state from the terminal; the same state drives keyboardLockState events and
     * waitUntilKeyboardUnlocked.
     */
    public boolean isKeyboardLocked() {
        return screen.isKeyboardLocked();
    }

    public void setTN3270Host(String host) {
        screen.setHost(host);
    }

    public String getTN3270Host() {
        return screen.getHost();
    }

    public void setTN3270Port(int port) {
        screen.setPort(port);
    }

    public int getTN3270Port() {
        return screen.getPort();
    }

    /**
     * Does nothing when the model is unchanged. Otherwise, once the image exists, it recomputes
     * the image metrics and the centring offset, repaints, and invalidates so the layout picks up
     * the new preferred size.
     */
    public void setModel(int model) {
        if (model != screen.getModel()) {
            screen.setModel(model);
            if (image != null) {
                image.recalculateMetrics();
                calculateOffSet();
                repaint();
                invalidate();
            }
        }
    }

    public int getModel() {
        return screen.getModel();
    }

    public void setNetworkInactivityTimeout(int seconds) {
        screen.setTimeout(seconds);
    }

    public int getNetworkInactivityTimeout() {
        return screen.getTimeout();
    }

    public int getMaximumRows() {
        return screen.getModelRows();
    }

    public int getMaximumColumns() {
        return screen.getModelCols();
    }

    public int getMaximumDisplaySize() {
        return screen.getModelSize();
    }

    public int getRows() {
        return screen.getViewRows();
    }

    public int getColumns() {
        return screen.getViewCols();
    }

    public int getDisplaySize() {
        return screen.getViewSize();
    }

    public int getConnectionState() {
        return screen.getSessionState();
    }

    public boolean isConnected() {
        return screen.isConnected();
    }

    public boolean isConnecting() {
        return screen.isConnecting();
    }

    public boolean isDisconnected() {
        return screen.isDisconnected();
    }

    public boolean isDisconnecting() {
        return screen.isDisconnecting();
    }

    public int getLastDisconnectionReason() {
        return screen.getErrorCode();
    }

    public String getLastDisconnectionString() {
        return screen.getErrorMessage();
    }

    /**
     * Throws IllegalStateException before contacting the host when the product check fails;
     * otherwise the terminal begins the connection and reports progress through ScreenUpdater.
     */
    public void connect() {
        if (!ProductInfo.isValid()) {
            throw new IllegalStateException("KixEmulator: This EVALUATION copy has EXPIRED.Please contact your Northwind sales representative.");
        }
        screen.connect();
    }

    public void disconnect() {
        disconnect(null);
    }

    /**
     * The error text goes to the terminal; a null error is what the no-argument overload passes.
     */
    public void disconnect(String error) {
        screen.disconnect(error);
    }

    /**
     * Row and column are 1-based and worked out from the 0-based cursor offset with the view
     * width. Example: offset 85 with 80 columns is row 85/80+1 = 2, and getCursorColumn gives
     * 85%80+1 = 6.
     */
    public int getCursorRow() {
        return (screen.getCursor() / screen.getViewCols()) + 1;
    }

    public int getCursorColumn() {
        return (screen.getCursor() % screen.getViewCols()) + 1;
    }

    public int getCursorOffset() {
        return screen.getCursor();
    }

    /**
     * Starts at the node before the list head and follows getPrev links until a sentinel node,
     * wrapping each field in a new KixField; with no fields the vector is empty.
     */
    public Vector getFields() {
        Vector list = new Vector();
        FieldNode sf = screen.getFieldList().getHead().getPrev();
        while (!sf.isSentinel()) {
            list.addElement(new KixField(sf));
            sf = sf.getPrev();
        }
        return list;
    }

    /**
     * True only when the terminal's field list is not empty.
     */
    public boolean isFormatted() {
        if (screen.getFieldList().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The offset is cast to short, so values above 32767 wrap to negative. The field at or before
     * the offset is looked up and asked for its marker at that position; the other two attribute
     * queries below work the same way.
     */
    public boolean isCharUnderlined(int offset) {
        short soff = (short) offset;
        return screen.getFieldList().findAtOrBefore(soff).isF4Marker(soff);
    }

    public boolean isCharUnderlined(int row, int column) {
        // An out-of-range row or column makes offsetFromRowColumn return -1, which is passed on as
        // the offset.
        return isCharUnderlined((short) offsetFromRowColumn(row, column));
    }

    public boolean isCharReversed(int offset) {
        short soff = (short) offset;
        return screen.getFieldList().findAtOrBefore(soff).isF2Marker(soff);
    }

    public boolean isCharReversed(int row, int column) {
        return isCharReversed((short) offsetFromRowColumn(row, column));
    }

    public boolean isCharFlashing(int offset) {
        short soff = (short) offset;
        return screen.getFieldList().findAtOrBefore(soff).isF1Marker(soff);
    }

    public boolean isCharFlashing(int row, int column) {
        return isCharFlashing((short) offsetFromRowColumn(row, column));
    }

    /**
     * Toggles only when the current mode differs, so calling it twice with the same value leaves
     * the mode as set. The check and toggle share one lock on the terminal's user object.
     */
    public void setInserting(boolean insert) {
        synchronized (screen.getUserObject()) {
            if (isInserting() != insert) {
                screen.toggleInsert();
            }
        }
    }

    public boolean isInserting() {
        return screen.isInsertMode();
    }

    public void cursorLeft() {
        screen.moveLeft();
    }

    public void cursorRight() {
        screen.moveRight();
    }

    public void cursorUp() {
        screen.moveUp();
    }

    public void cursorDown() {
        screen.moveDown();
    }

    public void tab() {
        screen.tab(true);
    }

    public void backtab() {
        screen.tab(false);
    }

    public void newline() {
        screen.newLine();
    }

    public void home() {
        screen.home();
    }

    public void typeChar(char cp) {
        screen.typeChar(cp);
    }

    public void typeCharNVT(char cp){
        screen.typeNvtChar(cp);
    }

    /**
     * Types one character at a time through typeChar, so each goes through the same handling as a
     * single keystroke; a null string throws NullPointerException.
     */
    public void typeString(String string) {
        for (int i = 0; i < string.length(); i++) {
            typeChar(string.charAt(i));
        }
    }

    public void eraseEndOfField() {
        screen.clearField();
    }

    public void eraseInput() {
        screen.eraseInput();
    }

    public void delete() {
        screen.deleteChar(true);
    }

    public void backspace() {
        screen.deleteChar(false);
    }


    /**
     *	Returns a copy of the display buffer, so that callers cannot
     *	overwrite the screen's contents.
     *@return a char array
     */
    public char[] getDisplayBuffer() {
        return (char[]) screen.getChars().clone();
    }

    public String getReadableString(int rows, int cols){
        return screen.getText(rows, cols);
    }

    /**
     * Like getDisplayBuffer, the extended attribute, colour and character set getters return
     * clones of the terminal's arrays.
     */
    public char[] getExtendedAttributeBuffer() {
        return (char[]) screen.getHighlights().clone();
    }

    public char[] getColorBuffer() {
        return (char[]) screen.getColors().clone();
    }

    public short[] getCharSetBuffer() {
        return (short[]) screen.getCharSets().clone();
    }

    /**
     * Enter, the PF keys and the PA keys all go through pfKey: Enter is 0, PF n is n, and PA n is
     * 24+n, so PA2 sends 26.
     */
    public void pressEnter() {
        screen.pfKey(0);
    }

    /**
     * Accepts 1 to 24; any other number throws IllegalArgumentException.
     */
    public void pressPF(int number) {
        if (number >= 1 && number <= 24) {
            screen.pfKey(number);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pressPA(int number) {
        if (number >= 1 && number <= 3) {
            // PA keys follow the 24 PF keys
            screen.pfKey(number + 24);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public void pressClear() {
        screen.clear();
    }

    public void pressCursorSelect() {
        screen.selectField();
    }

    /**
     * Stores the font and, once the image exists, re-lays it out: new cell metrics mean a new
     * centring offset and preferred size.
     */
    public void setFont(Font font) {
        this.font = font;
        if (image != null) {
            image.setFont(font);
            calculateOffSet();
            repaint();
            invalidate();
        }
    }

    /**
     * Lazily defaults to an 8-point plain Monospaced font; image creation, banner drawing and
     * preferred-size calculation all read the font through here.
     */
    public Font getFont() {
        if (font == null) {
            font = new Font("Monospaced", Font.PLAIN, 8);
        }
        return font;
    }

    /**
     * Keeps the image background in step with the component background once the image exists.
     */
    public void setBackground(Color background) {
        super.setBackground(background);
        if (image != null) {
            image.setBackground(background);
        }
    }

    public Color getBackground() {
        return super.getBackground();
    }

    public void setUnprotectedNormalColor(Color color) {
        this.unprotectedNormalColor = color;
        if (image != null) {
            image.setNormalColor(color);
        }
    }

    public Color getUnprotectedNormalColor() {
        return unprotectedNormalColor;
    }

    public void setProtectedNormalColor(Color color) {
        this.protectedNormalColor = color;
        if (image != null) {
            image.setIntenseColor(color);
        }
    }

    public Color getProtectedNormalColor() {
        return protectedNormalColor;
    }

    public void setUnprotectedIntenseColor(Color color) {
        this.unprotectedIntenseColor = color;
        if (image != null) {
            image.setAlertColor(color);
        }
    }

    public Color getUnprotectedIntenseColor() {
        return unprotectedIntenseColor;
    }

    public void setProtectedIntenseColor(Color color) {
        this.protectedIntenseColor = color;
        if (image != null) {
            image.setBrightColor(color);
        }
    }

    public Color getProtectedIntenseColor() {
        return protectedIntenseColor;
    }

    public void setStatusBarBackground(Color background) {
        this.statusBarBackground = background;
        if (image != null) {
            image.setRulerColor(background);
        }
    }

    public Color getStatusBarBackground() {
        return statusBarBackground;
    }

    public void setStatusBarForeground(Color foreground) {
        this.statusBarForeground = foreground;
        if (image != null) {
            image.setStatusColor(foreground);
        }
    }

    public Color getStatusBarForeground() {
        return statusBarForeground;
    }

    /**
     * Copies colours by index into the palette, so an array longer than the sixteen entries throws
     * ArrayIndexOutOfBoundsException part way through, after the earlier entries are already
     * stored.
     */
    public void setExtendedColors(Color[] colors) {
        for (int i = 0; i < colors.length; i++) {
            colorMap[i] = colors[i];
            if (image != null) {
                image.setPaletteColor(i, colors[i]);
            }
        }
    }

    public void setExtendedColors(int index, Color color) {
        colorMap[index] = color;
        if (image != null) {
            image.setPaletteColor(index, color);
        }
    }

    /**
     * Returns a new array holding the current palette entries, so changing it does not alter the
     * palette.
     */
    public Color[] getExtendedColors() {
        Color[] colors = new Color[colorMap.length];
        for (int i = 0; i < colorMap.length; i++) {
            colors[i] = colorMap[i];
        }
        return colors;
    }

    public Color getExtendedColors(int index) {
        return colorMap[index];
    }

    /**
     * Only the four PRINTSTYLE constants are accepted; anything else throws
     * IllegalArgumentException and leaves the style unchanged.
     */
    public void setPrintStyle(int style) {
        switch (style) {
        case PRINTSTYLE_NORMAL:
        case PRINTSTYLE_REVERSE:
        case PRINTSTYLE_WHITE_ON_BLACK:
        case PRINTSTYLE_BLACK_ON_WHITE:
            break;
        default:
            throw new IllegalArgumentException();
        }
        this.printStyle = style;
    }

    public int getPrintStyle() {
        return printStyle;
    }

    /**
     * Showing or hiding the status line changes the image height, so the offset, paint and layout
     * are all refreshed.
     */
    public void setStatusBarShowing(boolean showing) {
        this.statusBarShowing = showing;
        if (image != null) {
            image.setStatusLineVisible(showing);
            calculateOffSet();
            repaint();
            invalidate();
        }
    }

    public boolean isStatusBarShowing() {
        return statusBarShowing;
    }

    public void setOvertypeCursorStyle(int style) {
        overtypeCursorStyle = style;
        if (image != null) {
            image.getOvertypeRenderer().setStyle(overtypeCursorStyle);
        }
    }

    public int getOvertypeCursorStyle() {
        return overtypeCursorStyle;
    }

    public void setOvertypeCursorColor(Color color) {
        this.overtypeCursorColor = color;
        if (image != null) {
            image.getOvertypeRenderer().setColor(color);
        }
    }

    public Color getOvertypeCursorColor() {
        return overtypeCursorColor;
    }

    public void setOvertypeCursorFlashing(boolean flash) {
        overtypeCursorFlashing = flash;
        if (image != null) {
            image.getOvertypeRenderer().setConditional(overtypeCursorFlashing);
        }
    }

    public boolean isOvertypeCursorFlashing() {
        return overtypeCursorFlashing;
    }

    public void setInsertCursorStyle(int style) {
        insertCursorStyle = style;
        if (image != null) {
            image.getInsertRenderer().setStyle(insertCursorStyle);
        }
    }

    public int getInsertCursorStyle() {
        return insertCursorStyle;
    }

    public void setInsertCursorColor(Color color) {
        this.insertCursorColor = color;
        if (image != null) {
            image.getInsertRenderer().setColor(color);
        }
    }

    public Color getInsertCursorColor() {
        return insertCursorColor;
    }

    public void setInsertCursorFlashing(boolean flash) {
        insertCursorFlashing = flash;
        if (image != null) {
            image.getInsertRenderer().setConditional(insertCursorFlashing);
        }
    }

    public boolean isInsertCursorFlashing() {
        return insertCursorFlashing;
    }

    /**
     * Negative offsets throw IllegalArgumentException. A sentinel result means no field starts at
     * or before the offset, so null is returned.
     */
    public KixField findField(int offset) {
        if (offset < 0) {
            throw new IllegalArgumentException("Offset invalid");
        }
        FieldNode sf = screen.getFieldList().findAtOrBefore((short) offset);
        if (sf.isSentinel()) {
            return null;
        }
        return new KixField(sf);
    }

    /**
     * Returns -1 when row or column is below 1 or beyond the model maximum; otherwise the 0-based
     * offset uses the current view width. Example: row 2, column 6 with 80 columns gives 1*80+5 =
     * 85.
     */
    public int offsetFromRowColumn(int row, int column) {
        if (row < 1 || column < 1 || column > getMaximumColumns() ||
                row > getMaximumRows()) {
            return -1;
        }
        return ((row - 1) * screen.getViewCols()) + (column - 1);
    }

    public int rowFromOffset(int offset) {
        return screen.getRow((short) offset);
    }

    public int columnFromOffset(int offset) {
        return screen.getColumn((short) offset);
    }

    /**
     * Removes the centring offset so component pixels map to image cells; before the image exists
     * there are no cells, so IllegalStateException is thrown.
     */
    public int offsetFromPoint(int x, int y) {
        if (image != null) {
            int imageX = x - offSet.x;
            int imageY = y - offSet.y;
            return image.cellAt(imageX, imageY);
        } else {
            throw new IllegalStateException();
        }
    }

    public int offsetFromPoint(Point p) {
        return offsetFromPoint(p.x, p.y);
    }

    /**
     * Highlights are added to the image only, so calls made before the first addNotify are
     * dropped. Offsets are cast to short.
     */
    public void addHighlightArea(int start, int end, Color color) {
        if (image != null) {
            image.addHighlight(new ColorBand(
                    (short) start, (short) end, color));
        }
    }

    /**
     * Loops over starts.length, so ends and colors must be at least as long.
     */
    public void addHighlightAreas(int[] starts, int[] ends, Color[] colors) {
        if (image != null) {
            for (int i = 0; i < starts.length; i++) {
                image.addHighlight(new ColorBand(
                        (short) starts[i], (short) ends[i], colors[i]));
            }
        }
    }

    public void removeAllHighlightAreas() {
        if (image != null) {
            image.clearHighlights();
        }
    }

    /**
     * Every resize recentres the image.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        calculateOffSet();
    }

    /**
     * Centres the image in the component. Example: 800x600 component, 640x480 image gives (80,
     * 60).
     */
    private void calculateOffSet() {
        if (image == null) {
            offSet.x = 0;
            offSet.y = 0;
            return;
        }
        offSet.x = (getSize().width - image.getPixelWidth()) / 2;
        offSet.y = (getSize().height - image.getPixelHeight()) / 2;

        // prevent negative offsets if the image is larger than the component
        if (offSet.x < 0) {
            offSet.x = 0;
        }
        if (offSet.y < 0) {
            offSet.y = 0;
        }
    }

    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    /**
     * Before the image exists the size is computed from the font, the status-bar setting and the
     * model's rows and columns; after that the image's pixel size is used.
     */
    public Dimension getPreferredSize() {
        if (image == null) {
            return Screen.preferredSize(getFont(), statusBarShowing,
                    screen.getModelRows(), screen.getModelCols());
        } else {
            return new Dimension(image.getPixelWidth(), image.getPixelHeight());
        }
    }

    /**
     * Duplicate registrations are ignored, and removing a listener that is not registered does
     * nothing.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        if (!propChangeListeners.contains(l)) {
            propChangeListeners.addElement(l);
        }
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
        if (propChangeListeners.contains(l)) {
            propChangeListeners.removeElement(l);
        }
    }

    /**
     * Each boolean property event reports the opposite of the new value as the old value.
     */
    private void fireKeyboardStateChange(boolean locked) {
        firePropertyChange("keyboardLockState",
                new Boolean(!locked), new Boolean(locked));
    }

    private void fireDisconnectedChange(boolean disconnected) {
        firePropertyChange("disconnected",
                new Boolean(!disconnected), new Boolean(disconnected));
    }

    private void fireConnectingChange(boolean connecting) {
        firePropertyChange("connecting",
                new Boolean(!connecting), new Boolean(connecting));
    }

    private void fireConnectedChange(boolean connected) {
        firePropertyChange("connected",
                new Boolean(!connected), new Boolean(connected));
    }

    private void fireDisconnectingChange(boolean disconnecting) {
        firePropertyChange("disconnecting",
                new Boolean(!disconnecting), new Boolean(disconnecting));
    }

    private void fireInsertModeChange(boolean inserting) {
        firePropertyChange("inserting", new Boolean(!inserting),
                new Boolean(inserting));
    }

    private void fireTerminalModeChange(int oldState, int newState) {
        firePropertyChange("terminalMode", new Integer(oldState),
                new Integer(newState));
    }

    private void fireConnectionStateChange(int oldState, int newState) {
        firePropertyChange("connectionState", new Integer(oldState),
                new Integer(newState));
    }

    /**
     * All property events go through the multicaster, which delivers them to propChangeListeners.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent pce = new PropertyChangeEvent(this,
                propertyName, oldValue, newValue);
        keMulticaster.fireEvent(pce);
    }

    /**
     * isRequestField is passed into the KixEmulatorEvent that goes to the emulator listeners.
     */
    void fireHostChangedScreenEvent(boolean isRequestField) {
        KixEmulatorEvent kee = new KixEmulatorEvent(this,
                1, isRequestField);
        keMulticaster.fireEvent(kee);
    }

    public synchronized void addKixEmulatorListener(KixEmulatorListener l) {
        if (!kixEmulatorListeners.contains(l)) {
            kixEmulatorListeners.addElement(l);
        }
    }

    public synchronized void removeKixEmulatorListener(KixEmulatorListener l) {
        if (kixEmulatorListeners.contains(l)) {
            kixEmulatorListeners.removeElement(l);
        }
    }

    /**
     * Returns early when unchanged, so the keyboard listener is never registered twice through
     * this method.
     */
    public synchronized void setKeyHandling(boolean handle) {
        if (keyHandling == handle) {
            return;
        }
        keyHandling = handle;
        if (handle) {
            addKeyListener(keyboard);
        } else {
            removeKeyListener(keyboard);
        }
    }

    public boolean getKeyHandling() {
        return keyHandling;
    }

    /**
     * A disabled component is drawn hatched once the image exists.
     */
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
        if (image != null) {
            image.setHatched(!enable);
        }
    }

    public void setForceEWA(boolean force) {
        screen.setUseAltSize(force);
    }

    public boolean getForceEWA() {
        return screen.isUseAltSize();
    }

    public void setForceInitialEW(boolean force) {
        screen.setSecureConnection(force);
    }

    public void pressDUP() {
        screen.dup();
    }

    public void pressFieldMark() {
        screen.fieldMark();
    }

    public void pressReset() {
        screen.reset();
    }

    /**
     * Any IllegalArgumentException from the terminal is rethrown with a generic offset message.
     */
    public void moveCursorToOffset(int offset) {
        try {
            screen.setCursor(offset);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Offset invalid");
        }
    }

    /**
     * An out-of-range row or column gives -1, which is still handed to setCursor; any
     * IllegalArgumentException it throws is rethrown with a row/column message.
     */
    public void moveCursorToRowColumn(int row, int column) {
        try {
            int spot = offsetFromRowColumn(row, column);
            screen.setCursor((short) spot);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Row/Column invalid");
        }
    }

    /**
     * Allowed only after the session has left the disconnected state, which sets
     * waitForConnPermitted. It waits once for the notify made on reaching connected or
     * disconnected; if the session dropped to disconnected meanwhile it throws. An interrupt ends
     * the wait early and falls through to that check.
     */
    public void waitUntilConnected() {
        synchronized (waitUntilConnObject) {
            if (!waitForConnPermitted) {
                throw new IllegalStateException("KixEmulator is disconnected.\n" +
                        "Call connect() before calling waitUntilConnected()");
            }
            if (!screen.isConnected()) {
                try {
                    waitUntilConnObject.wait();
                } catch (InterruptedException intEx) {
                }
            }
            if (!waitForConnPermitted) {
                throw new IllegalStateException("KixEmulator became disconnected " +
                        "during waitUntilConnected()");
            }
        }
    }

    /**
     * Waits once for the notify sent on entering the disconnected state; an interrupt ends the
     * wait early.
     */
    public void waitUntilDisconnected() {
        synchronized (waitUntilDiscObject) {
            if (!screen.isDisconnected()) {
                try {
                    waitUntilDiscObject.wait();
                } catch (InterruptedException intEx) {
                }
            }
        }
    }

    /**
     * Allowed only while connected. It waits once for an unlock notify or a notify from leaving
     * the connected state; in the second case waitForUnlockPermitted is false and the method
     * throws.
     */
    public void waitUntilKeyboardUnlocked() {
        synchronized (waitUntilKeyboardUnlockedObject) {
            if (!waitForUnlockPermitted) {
                throw new IllegalStateException(
                        "waitUntilKeyboardUnlocked() may only be called when\n" +
                        "the KixEmulator is connected");
            }
            if (screen.isKeyboardLocked()) {
                try {
                    waitUntilKeyboardUnlockedObject.wait();
                } catch (InterruptedException intEx) {
                }
            }
            if (!waitForUnlockPermitted) {
                throw new IllegalStateException(
                        "KixEmulator stopped being connected " +
                        "during waitUntilKeyboardUnlocked()");
            }
        }
    }

    /**
     * Waits for the keyboard to unlock, then sleeps until millis have passed since the last host
     * activity, measuring again after each sleep because host activity moves the timestamp.
     * Example: millis 500 with activity 200 ms ago sleeps 300; if the host wrote meanwhile it
     * sleeps again. An interrupt cuts the sleep short.
     */
    public void waitHeuristic(int millis) {
        if (millis < 0) {
            throw new IllegalArgumentException(
                    "timeInMillis may not be negative");
        }

        waitUntilKeyboardUnlocked();

        long elapsed = System.currentTimeMillis() - timeOfLastHostActivity;
        try {
            while (elapsed < millis) {
                Thread.sleep(millis - elapsed);
                elapsed = System.currentTimeMillis() -
                        timeOfLastHostActivity;
            }
        } catch (InterruptedException ex) {
        }

        // Checks again under the monitor that the session did not leave the connected state while
        // sleeping.
        synchronized (waitUntilKeyboardUnlockedObject) {
            if (!waitForUnlockPermitted) {
                throw new IllegalStateException("KixEmulator stopped being " +
                        "connected during waitHeuristic ()");
            }
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        releaseResources();
    }

    /**
     * Unlike finalize, also frees the image, so the component has no image after this.
     */
    public void dispose() {
        releaseResources();
        if (image != null) {
            image.dispose();
            image = null;
        }
    }

    /**
     * Detaches from the terminal and input sources and stops the multicaster. The multicaster
     * field is nulled, so this runs its stop only once.
     */
    private void releaseResources() {
        removeScreenListener();
        removeKeyListener(keyboard);
        removeFocusListener(focusListener);
        removeMouseListener(mouseListener);
        if (keMulticaster != null) {
            keMulticaster.stop();
            keMulticaster = null;
        }
    }

    /**
     * Both cell sizes are 0 until the image exists.
     */
    public int getRowHeight() {
        if (image != null) {
            return image.getCellHeight();
        } else {
            return 0;
        }
    }

    public int getColumnWidth() {
        if (image != null) {
            return image.getCellWidth();
        } else {
            return 0;
        }
    }

    /**
     * Gives the space around the image on each side: top and left are the centring offset, bottom
     * and right the rest. Example: 800x600 component, 640x480 image gives insets 60, 80, 60, 80.
     */
    public Insets getBoundary() {
        int right = getSize().width - (offSet.x + image.getPixelWidth());
        int bottom = getSize().height -
                (offSet.y + image.getPixelHeight());

        return new Insets(offSet.y, offSet.x,
                bottom, right);
    }

    public boolean isKeyboardInitiallyUnlocked() {
        return screen.isUnlockAlways();
    }

    public void setKeyboardInitiallyUnlocked(boolean unlocked) {
        screen.setUnlockAlways(unlocked);
    }

    public void setHostCodepage(String code) {
        screen.setHostCodepage(code);
    }

    public String getHostCodepage() {
        return screen.getHostCodepage();
    }

    public int getTerminalMode() {
        return screen.getMode();
    }

    public void pressSysreq() {
        screen.sysReq();
    }

    public void pressATTN(){
        screen.attention();
    }

    public boolean isSysreqAllowed(){
        return screen.isSysReqAvailable();
    }

    /**
     * A null connection name from the terminal becomes an empty string; getPreferredNetname does
     * the same.
     */
    public String getNetname(){
        String netname = screen.getConnectionInfo();
        if (netname == null){
            netname = "";
        }
        return netname;
    }

    public void setPreferredNetname(String name){
        screen.setDeviceName(name);
    }

    public String getPreferredNetname(){
        String name = screen.getDeviceName();
        if (name == null){
            name = "";
        }
        return name;
    }

    /**
     * Changing this is allowed only while disconnected; at any other state it throws
     * IllegalStateException.
     */
    public void setTN3270EAllowed(boolean allowed){
        if (isDisconnected()){
            screen.setValidateCerts(allowed);
        }
        else {
            throw new IllegalStateException();
        }
    }

    public boolean isTN3270EAllowed(){
        return screen.isValidateCerts();
    }

    public void setDebugDestination(PrintWriter pw){
        screen.setLogWriter(pw);
    }

    public boolean getNumericInputValidation(){
        return screen.isEorEnabled();
    }

    public void setNumericInputValidation(boolean validate){
        screen.setEorEnabled(validate);
    }

    public void setCapturingData(boolean capture){
        screen.setDataTracing(capture);
    }

    public boolean isCapturingData(){
        return screen.isDataTracing();
    }

    /**
     * Writes a header with time, identity and connection settings, then the terminal's own screen
     * dump, and flushes the writer.
     */
    public void dump(PrintWriter pw){
        DumpUtil.printTitle(pw, "Start of KixEmulator Dump");
        pw.println();
        DateFormat fmt = DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG);
        pw.println("Time:        " + fmt.format(new Date()));
        pw.println("Identifier:  " + getIdentifierString());
        pw.println("Copyright:   " + getCopyrightString());
        pw.println();
        pw.println("Host:        " + getTN3270Host());
        pw.println("Port:        " + getTN3270Port());
        pw.println("Model:       " + getModel());
        pw.println("Codepage:    " + getHostCodepage());
        pw.println("Connected:   " + isConnected());
        pw.println("Keyboard:    " + (isKeyboardLocked() ?
                                       "Locked" : "Unlocked"));
        pw.println();

        screen.dumpScreen(pw);

        DumpUtil.printTitle(pw, "End of KixEmulator Dump");
        pw.flush();
    }

    /**
     * The writer wraps the stream without closing it; dump(PrintWriter) flushes it.
     */
    public void dump(OutputStream stream){
        PrintWriter pw = new PrintWriter(stream);
        dump(pw);
    }

    private final class ImageRepainter
            implements ChangeListener {

        private final KixEmulator owner;

        /**
         * Repaints the whole component whatever the fullImage flag says.
         */
        public void onChange(boolean fullImage) {
            owner.repaint();
        }

        ImageRepainter() {
            owner = KixEmulator.this;
        }
    }

    private final class CursorRefresher
            implements KeyboardLockListener {

        private final KixEmulator owner;

        public void keyboardLocked() {
            if (owner.image != null) {
                owner.image.bell();
            }
        }

        CursorRefresher() {
            owner = KixEmulator.this;
        }
    }

    private final class MouseHandler
            extends MouseAdapter {

        private final KixEmulator owner;

        /**
         * Clicks take focus only while connected.
         */
        public void mousePressed(MouseEvent me) {
            if (owner.isConnected()) {
                owner.requestFocus();
            }
        }

        MouseHandler() {
            owner = KixEmulator.this;
        }
    }

    private final class FocusHandler
            implements FocusListener {

        private final KixEmulator owner;

        /**
         * The image shows the cursor only while the component has focus.
         */
        public void focusGained(FocusEvent fe) {
            if (owner.image != null) {
                owner.image.setCursorEnabled(true);
            }
        }

        public void focusLost(FocusEvent fe) {
            if (owner.image != null) {
                owner.image.setCursorEnabled(false);
            }
        }

        FocusHandler() {
            owner = KixEmulator.this;
        }
    }

    private final class ScreenUpdater
            extends DeviceAdapter {

        private final KixEmulator owner;

        /**
         * Fires false for the state being left, then one connectionState event, then true for the
         * state entered, and updates the wait flags and monitors. Leaving disconnected permits
         * waitUntilConnected; leaving connected ends unlock waits, and the woken waiters throw.
         */
        public void sessionStateChanged(DeviceEvent evt) {
            updateBanner(evt);

            switch (evt.getOldSessionState()) {
            case CONNECTION_STATE_DISCONNECTED:
                owner.fireDisconnectedChange(false);
                synchronized (owner.waitUntilConnObject) {
                    owner.waitForConnPermitted = true;
                }
                break;
            case CONNECTION_STATE_DISCONNECTING:
                owner.fireDisconnectingChange(false);
                break;
            case CONNECTION_STATE_CONNECTING:
                owner.fireConnectingChange(false);
                break;
            case CONNECTION_STATE_CONNECTED:
                owner.fireConnectedChange(false);
                synchronized (owner.waitUntilKeyboardUnlockedObject) {
                    owner.waitForUnlockPermitted = false;
                    owner.waitUntilKeyboardUnlockedObject.notifyAll();
                }
                break;
            }
            owner.fireConnectionStateChange(evt.getOldSessionState(), evt.getNewSessionState());
            switch (evt.getNewSessionState()) {
            // Wakes disconnect waiters, then withdraws permission and wakes connect waiters so
            // they throw rather than block.
            case CONNECTION_STATE_DISCONNECTED:
                owner.fireDisconnectedChange(true);
                synchronized (owner.waitUntilDiscObject) {
                    owner.waitUntilDiscObject.notifyAll();
                }

                synchronized (owner.waitUntilConnObject) {
                    owner.waitForConnPermitted = false;
                    owner.waitUntilConnObject.notifyAll();
                }
                break;
            case CONNECTION_STATE_DISCONNECTING:
                owner.fireDisconnectingChange(true);
                break;
            case CONNECTION_STATE_CONNECTING:
                owner.fireConnectingChange(true);
                break;
            case CONNECTION_STATE_CONNECTED:
                // The timestamp is set first, so waitHeuristic measures from the moment of
                // connection.
                owner.timeOfLastHostActivity = System.currentTimeMillis();

                owner.fireConnectedChange(true);
                synchronized (owner.waitUntilKeyboardUnlockedObject) {
                    owner.waitForUnlockPermitted = true;
                }

                synchronized (owner.waitUntilConnObject) {
                    owner.waitUntilConnObject.notifyAll();
                }
                break;
            }
        }

        public void insertModeChanged(DeviceEvent evt) {
            owner.fireInsertModeChange(evt.isEnabled());
        }

        public void terminalModeChanged(DeviceEvent evt){
            owner.fireTerminalModeChange(evt.getOldMode(), evt.getNewMode());
        }

        /**
         * isRequestField is true only when the host made the change and left the keyboard
         * unlocked.
         */
        public void hostChangedScreen(DeviceEvent evt) {
            owner.timeOfLastHostActivity = System.currentTimeMillis();
            boolean isRequestField = false;
            if (evt.isFromHost() && !evt.isKeyboardLocked()) {
                isRequestField = true;
            }
            owner.fireHostChangedScreenEvent(isRequestField);
        }

        /**
         * Every lock change counts as host activity for waitHeuristic; unlocking wakes all threads
         * in waitUntilKeyboardUnlocked.
         */
        public void keyboardLockChanged(DeviceEvent evt) {
            owner.timeOfLastHostActivity = System.currentTimeMillis();

            owner.fireKeyboardStateChange(evt.isKeyboardLocked());

            if (!evt.isKeyboardLocked()) {
                synchronized (owner.waitUntilKeyboardUnlockedObject) {
                    owner.waitUntilKeyboardUnlockedObject.notifyAll();
                }
            }

            // Gives the threads just notified a chance to run before event handling goes on.
            Thread.yield();
        }

        /**
         * Disconnected shows the terminal's error message, and a null message hides the banner;
         * connecting shows host:port, connected clears the banner, and disconnecting keeps it as
         * it was.
         */
        private void updateBanner(DeviceEvent evt) {
            switch (evt.getNewSessionState()) {
            case CONNECTION_STATE_DISCONNECTED:
                owner.bannerMessage = owner.screen.getErrorMessage();
                break;
            case CONNECTION_STATE_DISCONNECTING:
                break;
            case CONNECTION_STATE_CONNECTING:
                owner.bannerMessage = "Connecting to " + owner.screen.getHost() +
                        ":" + owner.screen.getPort();
                break;
            case CONNECTION_STATE_CONNECTED:
                owner.bannerMessage = null;
                break;
            }

            if (owner.image != null) {
                owner.repaint();
            }
        }

        ScreenUpdater() {
            owner = KixEmulator.this;
        }
    }
}
