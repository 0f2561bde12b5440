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

import branorix.clientapis.emulator.ke._Pt2;
import branorix.clientapis.emulator.ke._Pt3;
import branorix.clientapis.emulator.ke._Pt34;
import branorix.clientapis.emulator.ke._Pt38;
import branorix.clientapis.emulator.ke._Pt43;
import branorix.clientapis.emulator.ke._Pt54;
import branorix.clientapis.emulator.ke._Pt56;
import branorix.clientapis.emulator.ke._Pt7;
import branorix.clientapis.emulator.ke._Pt8;
import branorix.util._Pt10;
import branorix.util._Pt11;
import branorix.util._Pt23;
import branorix.util._Pt50;

/**
 * The core behaviour of the KixEmulator terminal emulator.
 *
 * Provides facilities for initiating connections; transmitting keystrokes; receiving 
 * screen updates from a KIX server; notifying application-level components of state 
 * changes; and drawing its current state graphically on a GUI.
 */
public class KixEmulator extends Component implements _Pt64 {

        
    /**
     * Transient; null until the first addNotify and again after dispose.
     */
    transient _Pt38 screen;
    _Pt43 core;
    String banner;

    /**
     * Top-left corner of the screen image within the component, kept by updateOrigin; never
     * negative.
     */
    private Point origin = new Point(0, 0);    
    private Font font;
    private Color spareColor = Color.red;
    private Color fieldColor = Color.green;
    private Color cursorColor = Color.cyan;
    private Color selectionColor = Color.red;
    private Color textColor = Color.white;
    private int fieldStyleIndex = 0;
    private Color fieldStyleColor = Color.blue;
    private boolean fieldStyleFlag = false;
    private int secondaryStyleIndex = 3;
    private Color secondaryStyleColor = Color.blue;
    private boolean secondaryStyleFlag = false;
    private Color indicatorColor = Color.gray;
    private Color borderColor = Color.black;    
    private int printMode = 0;
    
    private boolean screenFlag = true;
    private boolean keyListening = true;
    

    private static final String DEFAULT_HOST = "localhost";   
    private static final int DEFAULT_PORT = 2001;

    private static final String EVALUATION_BANNER_PREFIX = "Example 3270 Terminal EVALUATION Copy. EXPIRES: ";
    private static final String EXPIRED_BANNER = "Example 3270 Terminal. This EVALUATION copy has EXPIRED";

    /**     
    *  The DEFAULT_CODEPAGE can take any value, and should reflect the
    *  codepage to be used by the client in the absence of any other
    *  indication.
    *
    */
    public static final String DEFAULT_CODEPAGE  = "default";
    public static final String CODEPAGE_IBM_037  = "branorix/codepages/IBM-037.codepage";
    public static final String CODEPAGE_IBM_273  = "branorix/codepages/IBM-273.codepage";
    public static final String CODEPAGE_IBM_277  = "branorix/codepages/IBM-277.codepage";
    public static final String CODEPAGE_IBM_278  = "branorix/codepages/IBM-278.codepage";
    public static final String CODEPAGE_IBM_280  = "branorix/codepages/IBM-280.codepage";
    public static final String CODEPAGE_IBM_284  = "branorix/codepages/IBM-284.codepage";
    public static final String CODEPAGE_IBM_285  = "branorix/codepages/IBM-285.codepage";
    public static final String CODEPAGE_IBM_297  = "branorix/codepages/IBM-297.codepage";
    public static final String CODEPAGE_IBM_500  = "branorix/codepages/IBM-500.codepage";
    public static final String CODEPAGE_IBM_870  = "branorix/codepages/IBM-870.codepage";
    public static final String CODEPAGE_IBM_875  = "branorix/codepages/IBM-875.codepage";
    public static final String CODEPAGE_IBM_930  = "branorix/codepages/IBM-930.codepage";
    public static final String CODEPAGE_IBM_933  = "branorix/codepages/IBM-933.codepage";
    public static final String CODEPAGE_IBM_935  = "branorix/codepages/IBM-935.codepage";
    public static final String CODEPAGE_IBM_937  = "branorix/codepages/IBM-937.codepage";
    public static final String CODEPAGE_IBM_939  = "branorix/codepages/IBM-939.codepage";
    public static final String CODEPAGE_IBM_1025 = "branorix/codepages/IBM-1025.codepage";
    public static final String CODEPAGE_IBM_1026 = "branorix/codepages/IBM-1026.codepage";
    public static final String CODEPAGE_IBM_1047 = "branorix/codepages/IBM-1047.codepage";
    public static final String CODEPAGE_IBM_1140 = "branorix/codepages/IBM-1140.codepage";
    public static final String CODEPAGE_IBM_1141 = "branorix/codepages/IBM-1141.codepage";
    public static final String CODEPAGE_IBM_1142 = "branorix/codepages/IBM-1142.codepage";
    public static final String CODEPAGE_IBM_1143 = "branorix/codepages/IBM-1143.codepage";
    public static final String CODEPAGE_IBM_1144 = "branorix/codepages/IBM-1144.codepage";
    public static final String CODEPAGE_IBM_1145 = "branorix/codepages/IBM-1145.codepage";
    public static final String CODEPAGE_IBM_1146 = "branorix/codepages/IBM-1146.codepage";
    public static final String CODEPAGE_IBM_1147 = "branorix/codepages/IBM-1147.codepage";
    public static final String CODEPAGE_IBM_1148 = "branorix/codepages/IBM-1148.codepage";
    public static final String CODEPAGE_IBM_1149 = "branorix/codepages/IBM-1149.codepage";

    // Character color palette, indexed by color attribute
    private Color[] colorPalette = {Color.black, new Color(0, 128, 255), Color.red, Color.pink, Color.green, Color.cyan,
            Color.yellow, Color.white, Color.black, new Color(0, 64, 255), Color.orange, Color.magenta,
            Color.green.brighter(), Color.cyan.brighter(), Color.gray, Color.white};

    /**
     * Locks and listener lists are built first because the handlers and the dispatcher use them.
     * The core must exist before setHost, setPort and setModel, which all delegate to it.
     */
    public KixEmulator() {
    
        // Create collections for listeners and the event dispatcher
        screenInitialized = false;
        propertyListeners = new Vector();
        terminalListeners = new Vector();
        eventDispatcher = new _Pt62(propertyListeners, terminalListeners);
        connectLock = new Object();
        insertLock = new Object();
        keyboardLock = new Object();

        // Default banner message
        banner = "Welcome to the Example 3270 Terminal";
        
        if (_Pt50._694()) {
            // License key still good
            String expiry = _Pt50._691();
            if (expiry != null) {
                // License is good and does expire
                banner = EVALUATION_BANNER_PREFIX + expiry;
            }
        }
        else {
            // License key has expired; notify user
            banner = EXPIRED_BANNER;
        }
        
        // No screen exists yet, so this sets only the AWT background; initScreen copies it into
        // the image later.
        setBackground(Color.black);

        core = new _Pt43();
        core._635(this);
        setHost(DEFAULT_HOST);
        setPort(DEFAULT_PORT);
        setModel(1);
        _Pt10._55();
        setPrintMode(0);

        // The state listener is registered on the core first. registerListeners needs the handlers
        // that initHandlers creates.
        initStateListener();
        initHandlers();
        registerListeners();
    }

    /**
     * Shares the source's core rather than copying it, so both components drive the same session
     * and each registers its own state listener on it. Only the banner, the background and the two
     * connection flags come from the source. Colors, font, print mode and style settings start at
     * their field defaults.
     */
    public KixEmulator(KixEmulator source) {
    
        // Structure similar to KixEmulator() constructor        
        if (source == null) {
            throw new IllegalArgumentException("Source == null");
        }
        screenInitialized = false;
        propertyListeners = new Vector();
        terminalListeners = new Vector();
        eventDispatcher = new _Pt62(propertyListeners, terminalListeners);
        connectLock = new Object();
        insertLock = new Object();
        keyboardLock = new Object();
        
        // Banner message copied from source
        banner = source.banner;

        // Set configuration based on source
        setBackground(source.getBackground());
        core = source.core;
        sessionActive = source.sessionActive;
        connected = source.connected;
        setPrintMode(0);
        
        // Completed like KixEmulator() constructor //
        initStateListener();
        initHandlers();
        registerListeners();

    }


    // User defined Java serialization methods
    private void readObject(ObjectInputStream in) 
                        throws IOException, ClassNotFoundException {

        // Rebuilds everything the default form skips: locks, listener lists and the dispatcher are
        // transient. screenInitialized is reset so the next addNotify creates a new screen image.
        Object l;

        // Perform the default read action (non-static/non-transient serialize)
        in.defaultReadObject();

        // Build the transient members as in the default constructor
        screenInitialized = false;
        propertyListeners = new Vector();
        terminalListeners = new Vector();
        connectLock = new Object();
        insertLock = new Object();
        keyboardLock = new Object();

        // Default banner message
        banner = "Welcome to the Example 3270 Terminal";

        // Get the listeners
        while ((l = (Object)in.readObject()) != null) {
            propertyListeners.addElement(l);
        }
        while ((l = (Object)in.readObject()) != null) {
            terminalListeners.addElement(l);
        }             

        // Rebuild the event dispatcher
        eventDispatcher = new _Pt62(propertyListeners, terminalListeners);
        _Pt10._55();
        initHandlers();
        registerListeners();
        // keyListening comes back through default serialization, but registerListeners always adds
        // the key handler, so it is removed again when listening was off.
        if (!keyListening) {
            removeKeyListener(keyHandler);
        }
        initStateListener();        
    }    
    
    /**
     * Only listeners that implement Serializable are written. The others are dropped and receive
     * nothing after deserialization.
     */
    private void writeObject(ObjectOutputStream s)
                             throws IOException, ClassNotFoundException {
                                 
        // perform default action - serialize non-transient non-static
        s.defaultWriteObject();
        
        // serialize listener objects
        Object l;
        int nListeners = propertyListeners.size();
        for (int i = 0; i < nListeners; i++) {
            l = propertyListeners.elementAt(i);
            if (l instanceof Serializable) {
                s.writeObject(l);
            }
        }
        // Null terminator for the property-listener list, matched by the first loop in readObject.
        s.writeObject(null);
        
        nListeners = terminalListeners.size();
        for (int i = 0; i < nListeners; i++) {
            l = terminalListeners.elementAt(i);
            if (l instanceof Serializable) {
                s.writeObject(l);
            }
        }
        // Null terminator for the terminal-listener list.
        s.writeObject(null);   
    }
    
    
    /**
     * The default update clears the background first. Skipping that avoids a blank flash on each
     * repaint; paint redraws image, banner, border and margins itself.
     */
    public void update(Graphics g) {

        // Paint the complete screen without clearing the background first
        paint(g);
    }

    public synchronized void paint(Graphics g) {

        if (screen != null) {
            screen._400();  // Make image current
            g.drawImage(screen._448,
                        origin.x, origin.y, 
                        this);
        }
        // The banner is drawn after the image so it sits on top of it.
        drawBanner(g);
        drawBorder(g);
    }
    
    /**
     * The image is built from the core's current state with the same font and screen flag. The
     * color and style settings that initScreen applies are not set here.
     */
    private _Pt38 createScreen(boolean printableCodesOnly) {
    
        _Pt38 s = new _Pt38(core, this, getFont(), screenFlag);
        s._453(printableCodesOnly);
        s._418();
        s._400();
        return s;
    }
    
    /**
     * Nothing is printed until addNotify has created the screen. Modes 0 and 1 print the live
     * image; only mode 1 passes 1 to _Pt10._56. Modes 2 and 3 build a temporary image, passing
     * false or true to _453. setPrintMode keeps printMode in 0..3, so tmpScreen is always set.
     */
    public void print(Graphics g) {
    
        if (screen == null) {
            // GUI component has not been drawn to screen yet
            return;
        }
        
        _Pt38 tmpScreen = null;
        int howMany = 0;
        switch (printMode) {
            case 0:
                tmpScreen = screen;
                howMany = 0;
                break;
            case 1:
                tmpScreen = screen;
                howMany = 1;
                break;
            case 2:
                tmpScreen = createScreen(false);
                howMany = 0;
                break;
            case 3:
                tmpScreen = createScreen(true);
                howMany = 0;
                break;
        }
        
        g.drawImage(_Pt10._56(this, tmpScreen._448, howMany),
                    origin.x, origin.y, 
                    this);
        drawBanner(g);
        drawBorder(g);
        
        // Dispose temporary print copy
        if( tmpScreen != screen ) {
            tmpScreen._401();
        } 

    }
    
    public void printAll(Graphics g) {
    
        print(g);
    }

    /**
     * Draws only when the image is inset from the component. A white frame sits 1 px outside the
     * image and a black one 2 px outside. drawRect covers width+1 pixels, hence +2-1 and +4-1.
     * Example: a 640 px image at origin.x 80 gets white over x 79..720 and black over 78..721.
     */
    private void drawBorder(Graphics g) {

        if ((origin.x > 0) || (origin.y > 0)) {

            // Draw border
            g.setColor(Color.white);
            g.drawRect(origin.x - 1, origin.y - 1, screen._402()+2-1, screen._436()+2-1);
            g.setColor(Color.black);
            g.drawRect(origin.x - 2, origin.y - 2, screen._402()+4-1, screen._436()+4-1);
            
            // Fill in background area not covered by screen image
            g.setColor(getBackground());
            if (origin.x > 0) {
                g.fillRect(0, 0, origin.x-2, getSize().height);
                g.fillRect(origin.x + screen._402()+2, 0, 
                        getSize().width - (origin.x + screen._402()+2), getSize().height);
            }
           
            if (origin.y > 0) {
                g.fillRect(0, 0, getSize().width, origin.y-2);
                g.fillRect(0, origin.y + screen._436()+2, getSize().width, 
                        getSize().height - (origin.y + screen._436()+2));
            }

        }

    }

    /**
     * A null banner, as set once connected, draws nothing. The box is the text size plus 20 px
     * each way, centered on the screen image rather than the component. Example: 200 px of text on
     * a 640 px image at origin.x 80 gives a 220 px box at x 290.
     */
    private void drawBanner(Graphics g) {

        String msg = banner;
        if (msg == null) {
            return;
        }

        int originX = 0;
        int originY = 0;
        // Negative origins count as 0, as in updateOrigin.
        if (origin.x > 0) {
            originX = origin.x;
        }
        if (origin.y > 0) {
            originY = origin.y;
        }

        // Banner box is sized to the text and centered on the screen image
        Rectangle r = new Rectangle(0, 0, 0, 0);
        g.setFont(getFont());
        r.width = g.getFontMetrics().stringWidth(msg) + 20;
        r.height = g.getFontMetrics().getHeight() + 20;
        r.x = (screen._402()-r.width) / 2 + originX;
        r.y = (screen._436()-r.height) / 2 + originY;

        _Pt23._320(g, r, 3,
            Color.white,    // Top edge
            Color.black,    // Bottom edge
            Color.lightGray,// Region fill (inside bevel) 
            true, false
        );
        
        // Draw text
        g.setColor(Color.blue);
        _Pt11._69(msg, g, r);
    }

    /**
     * Every stored setting is pushed into the new image, so values set before addNotify take
     * effect. The setters forward to screen only once it exists.
     */
    private void initScreen() {
    
        screen = new _Pt38(core, this, getFont(), screenFlag);
        
        // User settings
        screen._409(getBackground());
        screen._444(fieldColor);
        screen._443(cursorColor);
        screen._399(selectionColor);
        screen._446(textColor);
        screen._438()._6(fieldStyleIndex);
        screen._438()._3(fieldStyleColor);
        screen._438()._0(fieldStyleFlag);
        screen._465()._6(secondaryStyleIndex);
        screen._465()._3(secondaryStyleColor);
        screen._465()._0(secondaryStyleFlag);
        screen._462(indicatorColor);
        screen._466(borderColor);
        
        // Reflect current state
        screen._430(!isEnabled());
        
        for (int i = 0; i < colorPalette.length; i++) {
            screen._408(i, colorPalette[i]);
        }

        // Register repaint listener
        _Pt34 repaintListener = new RepaintListener();
        screen._415(repaintListener);

        screen._418();

        // Origin depends on the size of the screen image
        updateOrigin();

    }

    /**
     * The screen reference is kept, so a later addNotify can use the same image again.
     */
    public synchronized void removeNotify() {
    
        super.removeNotify();
     
        if (screen != null) {
            screen._403();
        }
    }
    
    private final class RepaintListener implements _Pt34 {
        
        public void _392(boolean full) {
     
            // Any screen change repaints the whole component
             repaint();
        }
    }

    /**
     * The image is built once, on the first addNotify. Later calls after removeNotify reuse it.
     */
    public synchronized void addNotify() {
    
        super.addNotify();
        
        if (!screenInitialized) {
            initScreen();
            screenInitialized = true;
        }
                
        if (isConnected()) {
            // Draw cursor
            screen._452();
        }
    }

    private final class EventHandler extends _Pt8 {
        
        public void _18(_Pt7 evt) {

            // Update banner...
            updateBanner(evt);
            
            // Fire client properties for the state being left first...
            switch (evt._36()) {
                    
                // The first switch handles the state being left (_36) and the second the state
                // entered (_34), matching the prev/curr order given to fireConnectionState.
                // Listeners therefore always see the old state's false before the new state's
                // true.
                case 0: // Disconnected
                    // Connect lock notified at end
                    fireDisconnected(false);
                    // Leaving the disconnected state means a connect is under way. Setting the
                    // flag here lets waitUntilConnected block instead of throwing. Its waiters are
                    // woken later, on entering connected or disconnected.
                    synchronized (connectLock) {
                        connected = true;
                    }
                    break;
                case 1: // Disconnecting
                    fireDisconnecting(false);
                    break;
                case 2: // Connecting
                    fireConnecting(false);
                    break;
                case 3: // Connected
                    fireConnected(false);
                    // Leaving connected clears sessionActive and wakes threads blocked in
                    // waitUntilKeyboardUnlocked, which then throw because the session has ended.
                    synchronized (keyboardLock) {
                        sessionActive = false;
                        keyboardLock.notifyAll();
                    }
                    break;
                    
            }

            // Connection state change
            fireConnectionState(evt._36(), evt._34());
                    
            // Fire client properties for the new state second...
            switch (evt._34()) {
                    
                case 0: // Disconnected
                    fireDisconnected(true);
                    // Insert waiters are released on disconnect too, so waitUntilInsertMode can
                    // return without insert mode having been entered.
                    synchronized (insertLock) {
                        insertLock.notifyAll();
                    }
                    // Clearing the flag before notifying makes waitUntilConnected callers throw
                    // rather than return as if connected.
                    synchronized (connectLock) {
                        connected = false;
                        connectLock.notifyAll();
                    }
                    break;
                case 1: // Disconnecting
                    fireDisconnecting(true);
                    break;
                case 2: // Connecting
                    fireConnecting(true);
                    break;
                case 3: // Connected
                    // Restarting the event clock on connect keeps waitHeuristic from counting time
                    // from before the session existed.
                    lastEventTime = System.currentTimeMillis();
                    fireConnected(true);
                    // sessionActive is set before connect waiters are woken, so a thread returning
                    // from waitUntilConnected can call waitUntilKeyboardUnlocked straight away.
                    synchronized(keyboardLock) {
                        sessionActive = true;   
                    }
                    synchronized (connectLock) {            
                        connectLock.notifyAll();
                    }
                    break;
            }            
        }
        
        public void _16(_Pt7 evt) {
        
            fireInserting(evt._27());
            // Only entering insert mode releases waitUntilInsertMode; leaving it wakes nobody.
            if (evt._27()) {
                synchronized (insertLock) {
                    insertLock.notifyAll();
                }
            }
        }
        
        public void _17(_Pt7 evt) {
        
            fireTerminalMode(evt._35(), evt._33());
        }
        
        public void _15(_Pt7 evt) {
             
            // Stamped on every screen update and keyboard-lock change; waitHeuristic measures its
            // quiet period from this value.
            lastEventTime = System.currentTimeMillis(); // Minimize start-of-heuristic offset errors
            
            // Property change...
            boolean unlockFlag = false;
            // The update counts as leaving the keyboard unlocked only when _31() holds and the
            // keyboard is not locked.
            if (evt._31() && !evt._26()) {
                unlockFlag = true;
            }
            fireStatusEvent(unlockFlag);
        }
        
        public void _14(_Pt7 evt) {

            lastEventTime = System.currentTimeMillis(); // Minimize start-of-heuristic offset errors
         
            // Property change...
            fireKeyboardLockState(evt._26());

            // Only an unlock wakes waiters. The value passed to fireKeyboardLockState is the
            // locked flag itself.
            if (!evt._26()) {
                synchronized (keyboardLock) {
                    keyboardLock.notifyAll();
                }
            }
            // Gives threads just woken on keyboardLock a chance to run before the event thread
            // continues.
            Thread.yield();
        }
        
        /**
         * Runs before any property event for the change, so listeners that repaint already see the
         * new banner.
         */
        private void updateBanner(_Pt7 evt) {

            // Update the Kix-generated message
            switch (evt._34()) {           
                case 0: // Disconnected
                    banner = core._643();                   
                    break;
                case 2: // Connecting
                    banner = "Connecting to " + core._483() + ":" +
                             core._627();
                    break;
                case 3: // Connected
                    banner = null;
                    break;
                case 1: // Disconnecting
                    // banner = (existing, stays)
                    break;
            }

            // Before addNotify there is nothing to repaint.
            if (screen != null) {
                // Force complete repaint
                repaint();
            }

        }
        
    }
    
    private void initStateListener() {
    
        stateListener = new EventHandler();
        core._500(stateListener);
    }

    private void removeStateListener() {
    
        if (stateListener != null) {
            core._641(stateListener);
            stateListener = null;
        }
    }

    /**
     * The handlers are transient, so they are created here for both construction and
     * deserialization.
     */
    private void initHandlers() {
    
        keyHandler = new _Pt0(this, new ScreenUpdateListener());            
        focusHandler = new FocusHandler();
        mouseHandler = new MousePressHandler();
    }

    private final class ScreenUpdateListener implements _Pt24 {
        
        public void _325() {
        
            // screen is null until addNotify and again after dispose.
            if (screen != null) {
                screen._439();
            }
        }
        
    }
        
    private final class FocusHandler implements FocusListener {
    
        public void focusGained(FocusEvent evt) {
        
            if (screen != null) {
                screen._413(true);
            }
        }
    
        public void focusLost(FocusEvent evt) {
        
            if (screen != null) {
                screen._413(false);
            }
        }
        
    }
        
    private final class MousePressHandler extends MouseAdapter {
    
        public void mousePressed(MouseEvent evt) {
        
            // Focus is taken only while connected; clicks on a disconnected terminal leave focus
            // where it is.
            if (isConnected()) {
                requestFocus();
            }
        }
    }

    private void registerListeners() {
    
        addKeyListener(keyHandler);
        addFocusListener(focusHandler);
        addMouseListener(mouseHandler);
    }
    
    /**
    * Returns the copyright message.
    * @return the copyright string
    */
    public String getCopyright() {
        return "Copyright (c) 2001 by Example Corp. All Rights Reserved";
    }
    
    /**
    * Returns KixEmulator version and build -
    * "KixEmulator_Bean_version_build"
    */
    public String getIdentifier() {
        return "KixEmulator_Bean_" + _Pt50._692() + "_" + _Pt50._690();
    }

    /**
    * Checks the state of the keyboard lock.
    * @return true if locked, false if unlocked
    */
    public boolean isKeyboardLocked() {
        return core._647();
    }

    /**
    * Sets the host name to connect to.
    * @param host either a dotted IP address, or a host name
    */
    public void setHost(String host) {
        core._530(host);
    }

    /**
    * Retrieves the name of the remote computer.
    * @return the host name or IP address in dotted decimal format
    */
    public String getHost() {
        return core._483();
    }

    /**
    * Sets the KIX port number on the remote computer.
    * @param port the port number to connect to
    */
    public void setPort(int port) {
        core._525(port);
    }

    /**
    * Retrieves the KIX port number on the remote computer.
    * @return the port number
    */
    public int getPort() {
        return core._627();
    }

    /**
    * Sets the terminal model to emulate (affects, for example, the size of the
    * screen).
    * @param model the terminal model
    */
    public void setModel(int model) {
        // Setting the same model does nothing. Before addNotify only the core changes, and
        // initScreen later builds at the new size. Otherwise the image is refreshed, the origin
        // re-centered and layout invalidated, because the preferred size changes.
        if (model != core._542()) {
    
            // Refresh internal screen
            core._552(model);
    
            if (screen != null) {
    
                // Must force globals to refresh
                screen._424();
    
                // Calculate bounds
                updateOrigin();
                repaint();
                invalidate();
        }
        }
    }

    /**
    * Retrieves the terminal model being emulated.
    * @return the terminal model
    */
    public int getModel() {
        return core._542();
    }

    /**
    * Sets the number of connection retries.
    * @param retries the number of retries to perform on connection establishment
    * failure
    */
    public void setRetryCount(int retries) {
        core._624(retries);
    }

    /**
    * Returns the maximum allowable input limit inside Kix.
    * @return the maximum allowable characters
    */
    public int getInputLimit() {
        return core._580();
    }

    /**
    * Retrieves the number of rows on the terminal being emulated.
    * @return the number of rows
    */
    public int getRows() {
        return core._605();
    }

    /**
    * Retrieves the number of columns on the terminal being emulated.
    * @return the number of columns
    */
    public int getColumns() {
        return core._628();
    }

    /**
    * Retrieves the length (rows multiplied by columns) of the terminal being
    * emulated.
    * @return the screen length
    */
    public int getLength() {
        return core._657();
    }

    /**
    * Retrieves the time in milliseconds after which connection timeouts will occur.
    * @return the timeout value
    */
    public int getTimeout() {
        return core._514();
    }

    /**
    * Retrieves the number of columns used for offset calculations.
    * @return columns
    */
    public int getColumnCount() {
        return core._567();
    }
    
    /**
    * Retrieves the character set being used in the connection.
    * @return the character set
    */
    public int getCharSet() {
        return core._549();
    }

    /**
    * Retrieves the protocol being used in the connection.
    * @return the protocol
    */
    public int getProtocol() {
        return core._560();
    }

    /**
    * Checks the state of the network connection.
    * @return true if connected, false if disconnected
    */
    public boolean isConnected() {
        return core._569();
    }

    /**
    * Indicates whether the KixEmulator is configured to connect automatically
    * at startup.
    * @return true if 3270 connects automatically, false if it doesn't
    */
    public boolean isAutoConnect() {
        return core._480();
    }

    /**
    * Checks if we are in insert or overwrite mode.
    * @return true if in insert mode, false if in overwrite mode
    */
    public boolean isInserting() {
        return core._559();
    }

    /**
    * Checks whether tracing is enabled.
    * @return true if in tracing, false otherwise
    */
    public boolean isTracing() {
        return core._658();
    }

    /**
    * Retrieves the session type being used on this connection.
    * @return the type of session being used
    */
    public int getSessionType() {
        return core._562();
    }

    /**
    * Returns the latest status message in Kix.
    * @return the status message
    */
    public String getMessage() {
        return core._643();
    }

    /**
    * Requests initiation of connection to the KIX service.
    * @throws IllegalStateException if the evaluation copy has expired
    */
    public void connect() {
        if (!_Pt50._694()) {
            // Evaluation licence is over - deny use!
    
            throw new IllegalStateException("KixEmulator: This EVALUATION copy has EXPIRED.Please contact your Example sales representative.");
        }
    
        core._531();
    }

    /**
    * Resets the terminal.
    */
    public void reset() {
        reset(null);
    }

    /**
    * Resets the terminal.
    * The supplied text replaces values in modified fields.
    *
    * @param text new text for all modified fields, or null
    */
    public void reset(String text) {
        core._601(text);
    }

    /**
    * Retrieves the cursor row. The top row is 1.
    * @see getOffset
    * @return the cursor row
    */
    public int getCursorRow() {
        // Example: with getColumnCount() 80 and offset 165, the row is 165/80+1 = 3 and the column
        // is 165%80+1 = 6.
        return core._586()/core._567() + 1;
    }

    /**
    * Retrieves the cursor column. The leftmost column is 1.
    * @see getOffset
    * @return the cursor column
    */
    public int getCursorColumn() {
        return core._586()%core._567() + 1;
    }

    /**
    * Retrieves the cursor offset.
    * @return the cursor offset
    */
    public int getCursorOffset() {
        return core._586();
    }

    /**
    * Returns a vector of fields.
    * @see _Pt68
    * @return vector of fields
    */
    public Vector getFields() {
    
        Vector fields = new Vector();
        // Starts at the node after _390() and follows _713() until _725() is true; that end node
        // is not added. The vector may be empty.
        _Pt54 field = core._653()._390()._713();
        while (!field._725()) {
            fields.addElement(new _Pt68(field));
            field = field._713();
        }
        return fields;
    }

    /**
    * Checks if the screen contains at least one field.
    * @return true if at least one field, false if no fields.
    */
    public boolean hasFields() {
    
        // _383() true means the screen has no fields.
        if (core._653()._383()) {
            return false;
        }
        return true;
    }

    /**
    * Checks the modified state of the indicated offset.
    * @param offset the cell to check
    * @return true if modified, false if not modified
    */
    public boolean isModified(int offset) {
    
        // The offset is narrowed to short; values above 32767 wrap to negative.
        short i = (short)offset;
        return core._653()._389(i)._715(i);
    }

    /**
    * Checks the modified state of the indicated row and column.
    * @param row 1 is the top row
    * @param column 1 is the left column
    * @return true if modified, false if not modified
    */
    public boolean isModified(int row, int column) {
    
        return isModified((short)getOffset(row, column));
    }

    /**
    * Checks the protected state of the indicated offset.
    * @param offset the cell to check
    * @return true if protected, false if not protected
    */
    public boolean isProtected(int offset) {
    
        short i = (short)offset;
        return core._653()._389(i)._723(i);
    }

    /**
    * Checks the protected state of the indicated row and column.
    * @param row 1 is the top row
    * @param column 1 is the left column
    * @return true if protected, false if not protected
    */
    public boolean isProtected(int row, int column) {
    
        return isProtected((short)getOffset(row, column));
    }

    /**
    * Checks whether the indicated offset is numeric.
    * @param offset the offset to check
    * @return true if numeric, false if not numeric
    */
    public boolean isNumeric(int offset) {
    
        short i = (short)offset;
        return core._653()._389(i)._738(i);
    }

    /**
    * Checks whether the indicated row and column are numeric.
    * @param row 1 is the top row
    * @param column 1 is the left column
    * @return true if numeric, false if not numeric
    */
    public boolean isNumeric(int row, int column) {
    
        return isNumeric((short)getOffset(row, column));
    }

    /**
    * Sets the terminal to the requested insert/overwrite mode.
    * @param insertMode the mode requested,
    * <code>true</code> for  insert, <code>false</code> for overwrite
    * @see isInsertMode
    */
    public void setInsertMode(boolean insertMode) {

        // The check and the call run under core._554()'s monitor, so the mode cannot change
        // between them. _600 is called only when the current mode differs from the requested one.
        synchronized(core._554())
        {
            if (isInsertMode() != insertMode)
                core._600();
        }    
    }

    /**
    * Checks for insert mode.
    * @return true if in insert mode, false if in overwrite mode
    */
    public boolean isInsertMode() {
        return core._594();
    }

    /**
    * Clears the local screen. 
    */
    public void clearScreen() {
        core._498();
    }

    /**
    * Moves the cursor to the next input field.
    */
    public void nextField() {
        core._521();
    }
    
    /**
    * Moves the cursor to the previous input field.
    */
    public void previousField() {
        core._516();
    }
    /**
    * Moves the cursor home.
    */
    public void home() {
        core._573();
    }

    /**
    * Enables input.
    */
    public void enableInput() {

        core._505(true);
    }

    /**
    * Disables input.
    */
    public void disableInput() {

        core._505(false);
    }
    
    /**
    * Simulates an enter key press.
    */
    public void pressEnter() {
        core._486();
    }

    /**
    * Simulates a clear key press.
    */
    public void pressClear() {
        core._503();
    }

    /**
    * Simulates the typing of a keystroke.
    * @param c one of the legal characters for the current field
    */
    public void typeChar(char c) {    
        core._610(c);
    }

    // Types a character in overwrite mode
    public void overwriteChar(char c) {
        core._583(c);
    }

    /**
    * Simulates the typing of a string, one character at a time.
    * @param str the string to send
    */
    public void typeString(String str) {
        // Characters go through typeChar in order. An empty string sends nothing; null throws
        // NullPointerException.
        for (int i = 0; i < str.length(); i++)
        typeChar(str.charAt(i));
    }

    /**
    * Simulates a single delete character key press.
    */
    public void deleteCharacter() {
        core._506();
    }

    /**
    * Simulates a backspace key press.
    */
    public void backspace() {
        core._595();
    }

    /**
    * Enables cursor movement using the arrow keys.
    */
    public void enableCursorMovement() {
        core._596(true);
    }

    /**
    * Disables cursor movement using the arrow keys.
    */
    public void disableCursorMovement() {
        core._596(false);
    }

    /**
    * Returns the current screen content. This is a copy and changes to it will not be
    * reflected in the screen.
    * @return a copy of the current screen contents
    */
    public char[] getText() {
        return (char[]) core._518().clone();
    }

    /**
    * Returns the text at the indicated row and column.
    * @param row the row
    * @param column the column
    * @return the text
    */
    public String getTextAt(int row, int column) {
        return core._489(row, column);
    }

    /**
    * Returns a copy of the terminal's graphic characters.
    * @return the graphic characters currently displayed on the terminal
    */
    public char[] getCharacters() {
        return (char[]) core._584().clone();
    }

    /**
    * Returns a copy of the contents of the screen buffer.
    * @return the buffered screen
    */
    public char[] getBuffer() {
        return (char[]) core._631().clone();
    }

    /**
    * Returns a copy of the terminal's cell attributes.
    * @return the cell attributes
    */
    public short[] getAttributes() {
        return (short[]) core._619().clone();
    }

    /**
    * Moves the cursor home.
    */
    public void moveCursorHome() {
        // Home is passed as 0 to the same call setCursorRow uses.
        core._577(0);
    }

    /**
    * Sets the cursor to the indicated row.
    * @param row the row, 1 through 24
    */
    public void setCursorRow(int row) {
    
        // Only rows 1..24 are accepted; the row goes to _577 unchanged.
        if (row >= 1 && row <= 24) {
            core._577(row);
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
    * Moves the cursor to the indicated status line.
    * @param line the line, 1 through 3
    */
    public void setStatusLine(int line) {
    
        if (line >= 1 && line <= 3) {
            core._577(line + 24);
        }
        else {
            throw new IllegalArgumentException();
        }
    }

    /**
    * Simulates a newline key press.
    */
    public void pressNewline() {
        core._507();
    }

    /**
    * Resets the terminal.
    */
    public void resetTerminal() {
        core._538();
    }

    /* ------------------- KixEmulator bean properties --------------------- */
    
    
    /** 
    * Sets the font to be used when displaying the terminal.
    * @param newFont the java.awt.Font object to use
    */
    public void setFont(Font newFont) {
        // Stored locally without calling super.setFont, so getFont reports this value. The image
        // size follows the font, so the origin and layout are recomputed.
        this.font = newFont;
        if (screen != null) {
            screen._454(newFont);
            
            // Must verify Component bounds after resize
            updateOrigin();
            repaint();
            invalidate();
        }
    }
    
    /**
    * Returns font used by the terminal.
    * @return the java.awt.Font object currently in use by the terminal
    */
    public Font getFont() {
        // Never returns null: falls back to 8 pt plain Monospaced, also after setFont(null).
        if (font == null) {
            font = new Font("Monospaced", Font.PLAIN, 8);
        }
        return font;
    }

    /**
    * Sets the background color
    * @param newColor an instance of java.awt.Color
    */
    public void setBackground(Color newColor) {

        // The constructors call this before the screen exists; initScreen copies the color in
        // later.
        super.setBackground(newColor);
        
        if (screen != null) {
            screen._409(newColor);
        }
    }
    
    /**
    * Gets background color
    * @return an instance of java.awt.Color
    */
    public Color getBackground() {

        return super.getBackground();
    }
    
    /**
    * Sets the drawing color within input fields.
    * @param newColor an instance of java.awt.Color
    */
    public void setFieldColor(Color newColor) {
        this.fieldColor = newColor;
        if (screen != null) {
            screen._444(newColor);
        }
    }
    
    /**
    * Gets field color.
    * @return an instance of java.awt.Color
    */
    public Color getFieldColor() {
        return fieldColor;
    }
    
    /**
    * Sets cursor color.
    * @param newColor the new color for the cursor
    */
    public void setCursorColor(Color newColor) {
        cursorColor = newColor;
        if (screen != null) {
            screen._443(newColor);
        }
    }
    
    /**
    * Gets cursor color.
    * @return cursor color
    */
    public Color getCursorColor() {
        return cursorColor;
    }
    
    /**
    * Sets selection color.
    * @param newColor one of the java.awt.Color constants
    */
    public void setSelectionColor(Color newColor) {
        selectionColor = newColor;
        if (screen != null) {
            screen._399(newColor);
        }
    }
    
    /**
    * Gets selection color.
    * @return the color
    */
    public Color getSelectionColor() {
        return selectionColor;
    }
    /**
    * Sets new color for text.
    * @param newColor the new color for text
    */
    public void setTextColor(Color newColor) {
        textColor = newColor;
        if (screen != null) {
            screen._446(newColor);
        }
    }
    
    /**
    * Retrieves text color.
    * @return the text color
    */
    public Color getTextColor() {
        return textColor;
    }
    
    /**
    * Sets indicator color.
    * @param newColor the new color for indicator
    */
    public void setIndicatorColor(Color newColor) {
        indicatorColor = newColor;
        if (screen != null) {
            screen._462(newColor);
        }
    }
    
    /**
    * Retrieves current indicator color.
    * @return the indicator color
    */
    public Color getIndicatorColor() {
        return indicatorColor;
    }
    
    /**
    * Sets new border color.
    * @param newColor a java.awt.Color
    */
    public void setBorderColor(Color newColor) {
        borderColor = newColor;
        if (screen != null) {
            screen._466(newColor);
        }
    }

    /**
    * Retrieves the border color.
    * @return the border color
    */
    public Color getBorderColor() {
        return borderColor;
    }
    
    /** 
    *   Sets the character colors, starting at index 0.
    *
    */
    public void setColors(Color[] newColors) {     

        // Entries are overwritten from index 0. A shorter array leaves the rest unchanged. One
        // longer than 16 throws ArrayIndexOutOfBoundsException after the first 16 have been
        // applied.
        for (int i = 0; i < newColors.length; i++) {
            colorPalette[i] = newColors[i];
            if (screen != null) {
                screen._408(i, newColors[i]);
            }
        }
    }
    
    /**
    *   Sets the color at index i to newColor.
    */
    public void setColor(int i, Color newColor) {
    
        // i must be in 0..15, the palette size.
        colorPalette[i] = newColor;

        if (screen != null) {
            screen._408(i, newColor);
        }
    }

    /**
    *   Retrieves current character colors
    * @return a copy of the colors currently being used for characters
    */
    public Color[] getColors() {

        // Copies the array only; the Color objects are shared, and java.awt.Color is immutable.
        Color[] dupColorPalette = new Color[colorPalette.length];
        for (int i = 0; i < colorPalette.length; i++) {
            dupColorPalette[i] = colorPalette[i];
        }
        return dupColorPalette;
    }
    
    public Color getColor(int i) {
        return colorPalette[i];
    }

    /**
    * Sets the print mode.
    * @param mode the print mode to use, 0 through 3
    */
    public void setPrintMode(int mode) {

        // Limiting the mode to 0..3 ensures the switch in print always assigns tmpScreen.
        switch(mode) {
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
    *   Retrieves the print mode
    * @return the print mode
    */
    public int getPrintMode()
    {
        return printMode;
    }
    
    /**
    * Sets the screen flag used when drawing the screen.
    *
    * @param screenFlag the new screen flag
    */
    public void setScreenFlag(boolean screenFlag) {
        // The flag can change the image size, so the origin and layout are recomputed as in
        // setFont.
        this.screenFlag = screenFlag;
        if (screen != null) {
            screen._459(screenFlag);
            
            updateOrigin();
            repaint();
            invalidate();
        }
    }

    /**
    * Retrieves the current screen flag.
    * @return the screen flag
    */
    public boolean getScreenFlag() {
        return screenFlag;
    }
    
    /**
    * Sets the primary field style.
    * @param n the new field style index
    */
    public void setFieldStyleIndex(int n) {
        fieldStyleIndex = n;
        if (screen != null) {
            screen._438()._6(fieldStyleIndex);
        }
    }
    
    /**
    * Retrieves the current field style.
    * @return the field style index
    */
    public int getFieldStyleIndex() {
        return fieldStyleIndex;
    }
    
    /**
    * Sets the primary field style color.
    * @param newColor the new color of the field style
    */
    public void setFieldStyleColor(Color newColor) {
        fieldStyleColor = newColor;
        if (screen != null) {
            screen._438()._3(newColor);
        }
    }
    
    /**
    * Retrieves the primary field style color.
    * @return the color
    */
    public Color getFieldStyleColor() {
        return fieldStyleColor;
    }
    
    /**
    * Sets the primary field style flag.
    * @param newFlag indicates whether the primary style is on or off
    */
    public void setFieldStyleFlag(boolean newFlag) {
        fieldStyleFlag = newFlag;
        if (screen != null) {
            screen._438()._0(newFlag);
        }
    }
    
    /**
    * Retrieves the field style flag.
    * @return true if the setting is on, false if off
    */
    public boolean isFieldStyleFlag() {
        return fieldStyleFlag;
    }
    
    /**
    * Sets the secondary field style.
    * @param n the style index
    */
    public void setSecondaryStyleIndex(int n) {
        secondaryStyleIndex = n;
        if (screen != null) {
            screen._465()._6(secondaryStyleIndex);
        }
    }
    
    /**
    * Retrieves the secondary field style.
    * @return the index
    */
    public int getSecondaryStyleIndex() {
        return secondaryStyleIndex;
    }
    
    /**
    * Sets the secondary field color.
    * @param newColor the new color for the secondary field style
    */
    public void setSecondaryStyleColor(Color newColor) {
        secondaryStyleColor = newColor;
        if (screen != null) {
            screen._465()._3(newColor);
        }
    }
    
    /**
    * Retrieves the secondary field style color.
    * @return the color
    */
    public Color getSecondaryStyleColor() {
        return secondaryStyleColor;
    }
    
    /**
    * Sets the secondary field style flag.
    * @param newFlag indicates whether the secondary style is on or off
    */
    public void setSecondaryStyleFlag(boolean newFlag) {
        secondaryStyleFlag = newFlag;
        if (screen != null) {
            screen._465()._0(newFlag);
        }
    }
    
    /**
    * Retrieves the secondary field style flag.
    * @return true if the setting is on
    */
    public boolean isSecondaryStyleFlag() {
        return secondaryStyleFlag;
    }

    
    /**
    * Retrieves the field at the specified location.
    * @param offset the location within the buffer
    * @return a _Pt68 that contains information about the field, or null
    */
    public _Pt68 getField(int offset) {

        // Negative offsets are rejected. A field for which _725() is true gives null.
        if (offset < 0) {
            throw new IllegalArgumentException("Offset invalid");
        }
        _Pt54 field = core._653()._389((short)offset);
        if (field._725()) {
            return null;
        }
        return new _Pt68(field);
    }
    
    /**
    * Retrieves the offset of the specified location within the buffer.
    * @param row 1 is the top row
    * @param column 1 is the left column
    * @return the offset, or -1 if the location is outside the screen
    */
    public int getOffset(int row, int column) {

        // Bounds are checked against getColumns() and getRows(), while the row stride is
        // getColumnCount(). Example: row 3, column 6 at 80 columns gives 2*80+5 = 165. An
        // out-of-range position yields -1, which the row/column overloads and setCursorPosition
        // pass on.
        if (row < 1 || column < 1 || column > getColumns() || row > getRows())
        return -1;

        return (row-1) * core._567() + (column-1);
    }

    /**
    * Retrieves the start offset of the field at the given offset.
    * @param offset an offset within the field
    * @return the beginning offset of the field
    */
    public int getFieldStart(int offset) {

        return core._558((short)offset);
    }

    /**
    * Gets the end offset of the field at the given offset.
    * @param offset an offset within the field
    * @return the ending offset of the field
    */
    public int getFieldEnd(int offset) {

        return core._581((short)offset);
    }

    /**
    * Returns the offset within the buffer for the corresponding coordinates in the
    * component
    * @param x the x location
    * @param y the y location
    * @return the buffer offset
    */
    public int getOffsetAt(int x, int y) {

        if (screen != null) {
            // Converts component coordinates to image coordinates by removing the centering
            // offset. Throws before addNotify.
            x -= origin.x;
            y -= origin.y;
            return screen._419(x, y);
        }
        else {
            throw new IllegalStateException();
        }
    }

    /**
    * Returns the offset within the buffer for the corresponding point in the component
    * @param  scrPoint the point in the component
    * @return the offset within the buffer
    */
    public int getOffsetAt(Point scrPoint) {
        return getOffsetAt(scrPoint.x, scrPoint.y);
    }
    
    /**
    * Sets the color of the data at row and column.
    * @param row the row of the data to be colored
    * @param column the column of the data to be colored
    * @param color the color the data is made to be
    */
     public void setCellColor(int row, int column, Color color) {

        // Ignored before the screen exists; the color is not kept for later. Row and column are
        // narrowed to short.
        if (screen != null) {
            _Pt56 c = new _Pt56((short)row,
                                     (short)column,
                                     color);
            screen._441(c);
        }
    }

    /**
    * Sets the color of the data at the positions contained in the arrays passed in.
    *
    * @param rows the rows of the data to be colored
    * @param columns the columns of the data to be colored
    * @param colors the color the data becomes
    */
    public void setCellColors(int[] rows, int[] columns,    Color[] colors) {

        if (screen != null) {
            // columns and colors must be at least as long as rows.
            for (int i = 0; i < rows.length; i++) {

                _Pt56 c = new _Pt56((short)rows[i],
                                        (short)columns[i],
                                        colors[i]);
                            screen._441(c);
            }
        }
    }

    /**
    * Forces the image to be refreshed.
    */
    public void refresh() {
        if (screen != null) {
            screen._451();
        }
    }
    
    public void setBounds(int x, int y, int width, int height) {

        // Re-centers the image whenever the bounds change.
        super.setBounds(x, y, width, height);
        updateOrigin();
    }
    
    private void updateOrigin() {

        if (screen == null) {
            origin.x = 0;
            origin.y = 0;
            return;
        }

        // Example: an 800 px wide component with a 640 px image gives origin.x 80. When the
        // component is smaller, the origin clamps to 0: the image anchors top-left, is clipped,
        // and no border is drawn.
        origin.x = (getSize().width - screen._402()) / 2;
        origin.y = (getSize().height - screen._436()) / 2;

        if (origin.x < 0) {
            origin.x = 0;
        }

        if (origin.y < 0) {
            origin.y = 0;
        }
    }

    public Dimension getMinimumSize() {

        // Zero lets layouts shrink the component below the image size; updateOrigin then clamps to
        // 0.
        return new Dimension(0, 0);
    }

    public Dimension getPreferredSize() {

        if (screen == null) {
            // Before addNotify the size is computed from the font, the screen flag and the core's
            // row and column counts.
            return _Pt38._440(getFont(), screenFlag, core._605(), core._628());
        }
        else {
            return new Dimension(screen._402(), screen._436());
        }
    }
    
    public synchronized void addPropertyListener(PropertyChangeListener l) {
        
        // Duplicates are ignored, so a listener gets each event once.
        if (!propertyListeners.contains(l))
        {
            propertyListeners.addElement(l);
        }
    }
    
    public synchronized void removePropertyListener(PropertyChangeListener l) {
        
        if( propertyListeners.contains(l) )
        {
            propertyListeners.removeElement(l);
        }
    }
                
    /**
     * The old value is always the negation of the new one, so every call reports a change.
     */
    private void fireKeyboardLockState(boolean flag) {
        
        notifyPropertyChange( 
            "keyboardLockState", 
            new Boolean(!flag), 
            new Boolean(flag)
        );
    }
    
    private void fireDisconnected(boolean flag) {
    
        notifyPropertyChange( 
            "disconnected", 
            new Boolean(!flag), 
            new Boolean(flag)
        );
    }
    
    private void fireConnecting(boolean flag) {
    
        notifyPropertyChange(
            "connecting",
            new Boolean(!flag),
            new Boolean(flag)
        );
    }
   
    private void fireConnected(boolean flag) {
    
        notifyPropertyChange(
            "connected",
            new Boolean(!flag),
            new Boolean(flag)
        );
    }
    
    private void fireDisconnecting(boolean flag) {
    
        notifyPropertyChange(
            "disconnecting",
            new Boolean(!flag),
            new Boolean(flag)
        );
    }
        
    private void fireInserting(boolean flag) {
    
        notifyPropertyChange(
            "inserting",
            new Boolean(!flag),
            new Boolean(flag)
        );
    }
        
    private void fireTerminalMode(int prev, int current) {
    
        notifyPropertyChange(
            "terminalMode",
            new Integer(prev),
            new Integer(current)
        );
    }

    private void fireConnectionState(int prev, int curr) {

        notifyPropertyChange(
            "connectionState",
            new Integer(prev),
            new Integer(curr)
        );
    }
    
    public void notifyPropertyChange(String prop, Object prev, Object curr) {
    
        // Delivery goes through the dispatcher, which was built over the same listener vectors.
        PropertyChangeEvent e = 
            new PropertyChangeEvent(
                this, 
                prop, 
                prev, 
                curr
            );
            
        // Hand off to the event dispatcher
        eventDispatcher._750(e);
    }
    
    /* Screen contents changed; kbdUnlock tells whether the update
     * left the keyboard unlocked
     */
    void fireStatusEvent(boolean kbdUnlock) {
    
        _Pt4 evt = new _Pt4(this, 1, kbdUnlock);
        
        // Hand off to the event dispatcher
        eventDispatcher._750(evt);
    }
    
    public synchronized void addTerminalListener(_Pt46 l) {
    
        if (!terminalListeners.contains(l)) {
            terminalListeners.addElement(l);
        }
    }
    
    public synchronized void removeTerminalListener(_Pt46 l) {
    
        if (terminalListeners.contains(l)) {
            terminalListeners.removeElement(l);
        }
    }
    
    public synchronized void setKeyListening(boolean listen) {
    
        // Without this check a repeated true would register keyHandler twice, since AWT keeps
        // duplicate listeners.
        if (keyListening == listen) {
    
            // Current setting is already current state
            return;
        }
        
        keyListening = listen;
        if (keyListening) {
            addKeyListener(keyHandler);
        }
        else {
            removeKeyListener(keyHandler);
        }
    }
    
    public boolean isKeyListening() {
        return keyListening;
    }
    
        
    public void setEnabled(boolean state) {
    
        // Let AWT update component state
        super.setEnabled(state);
             
        // A disabled component shows the screen as locked; initScreen applies the same rule.
        if (screen != null) {
    
            // Reflect state in visually locked state
            screen._430(!state);
        }
    }

    public void setBeepEnabled(boolean flag) {
        core._634(flag);
    }

    public boolean isBeepEnabled() {
        return core._540();
    }

    public void setTraceEnabled(boolean flag) {
        core._608(flag);
    }

    public void clearStatus() {
        core._629();
    }

    /**
    * Simulates a tab key press.
    */
    public void pressTab() {
        core._490();
    }
    
    /**
    * Simulates a back tab key press.
    */
    public void pressBackTab() {
        core._520();
    }
    
    /**
    * Sets the cursor offset.
    * @param cursorOffset new cursor position
    */
    public void setCursorOffset(int cursorOffset) {

        try {
            core._571(cursorOffset);
        }
        catch (IllegalArgumentException e) {
            // The core's message is replaced with a fixed one.
            throw new IllegalArgumentException(
                "Offset invalid"
            );
        }
    }

    /**
    * Sets the cursor position to <row, column>.
    *
    * @param row cursor row
    * @param column cursor column
    */
    public void setCursorPosition(int row, int column) {
    
        try {
            // An out-of-range row or column becomes -1 from getOffset and reaches the core as -1.
            short cursorOffset = (short)getOffset(row, column);
            core._571(cursorOffset);
        }
        catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(
                "Row/Column invalid"
            );
        }
    }
    
    
    /**
     * connected is true from a connect request until the next disconnect, not only while the link
     * is up; isConnected() reports the live state. Guarded by connectLock.
     */
    private transient Object connectLock;
    private boolean connected = false;
    private transient Object insertLock;
    private transient Object keyboardLock;

    /**
     * sessionActive is true only while in the connected state. Guarded by keyboardLock.
     */
    private boolean sessionActive = false;

    // Once connect has been requested, blocks caller until the connection is established
    // Throws an exception if the emulator is or becomes disconnected
    public void waitUntilConnected() {
    
        // Waits only while connected is true (a connect was requested) and the core is not yet
        // connected. Entering connected or disconnected ends the wait, and the check after it
        // tells the two apart. An interrupt also ends the wait; it is swallowed, which clears the
        // thread's interrupt status.
        synchronized (connectLock) {
            if (!connected) {
                throw new IllegalStateException("KixEmulator is disconnected.\nCall connect() before calling waitUntilConnected()");
            }
            if (!core._569()) {
    
                // Wait for connection
                try {
                    connectLock.wait();
                }
                catch (InterruptedException e) {
    
                    // Ignore
                }
            }
            if (!connected) {
                throw new IllegalStateException("KixEmulator became disconnected during waitUntilConnected()");
            }
        }
    }
    
    public void waitUntilInsertMode() {
        // Returns at once if already inserting. Otherwise any notify on insertLock ends the wait,
        // including the one sent on disconnect, so callers cannot assume insert mode on return.
        synchronized (insertLock) {
            if (!core._559()) {
    
                // Wait for insert mode
                try {
                    insertLock.wait();
                }
                catch (InterruptedException e) {
    
                    // Ignore
                }
            }
        }
    }   
    
    // Once connected, blocks caller until the keyboard becomes unlocked
    // After the caller returns, the keyboard may already be locked again
    public void waitUntilKeyboardUnlocked() {
    
        // Throws unless a session is active. Waits only if the keyboard is locked on entry. Either
        // an unlock or the end of the session wakes it, and the check after the wait throws in the
        // second case.
        synchronized (keyboardLock) {
            if (!sessionActive) {
                throw new IllegalStateException("waitUntilKeyboardUnlocked() may only be called when\nthe KixEmulator is connected");
            }
            if (core._647()) {
                // Wait for unlock
                try {
                    keyboardLock.wait();
                }
                catch (InterruptedException e) {
                    // Ignore
                }
            }
            if (!sessionActive) {
                throw new IllegalStateException("KixEmulator stopped being connected during waitUntilKeyboardUnlocked()");
            }
        }
    }    
    
    // Time of the last emulator event, used for heuristically waiting
    // additional amounts of time after the keyboard unlocks.
    private long lastEventTime;
    
    /**
     * Example: with msec 500 and the last event 200 ms ago, it sleeps 300 ms and then measures
     * again, because events during the sleep move lastEventTime and extend the wait. msec 0 never
     * sleeps. An interrupt ends the sleep early without an error.
     */
    public void waitHeuristic(int msec) {
    
        if (msec < 0) {
            throw new IllegalArgumentException("timeInMillis may not be negative");
        }

        long currTime;
        waitUntilKeyboardUnlocked();
        currTime = System.currentTimeMillis();
        long sinceLastEvent = currTime - lastEventTime;
        try {
            while (sinceLastEvent < msec) {
                Thread.sleep(msec - sinceLastEvent);
                sinceLastEvent = System.currentTimeMillis() - lastEventTime;
            }
        }
        catch (InterruptedException e) { }

        // Re-checked after sleeping because the session may have ended while no lock was held.
        synchronized (keyboardLock) {
            if (!sessionActive) {
                throw new IllegalStateException(
                    "KixEmulator stopped being connected during waitHeuristic ()"
                );
            }
        }
    }

    
    /** 
    *   Cleanup method called by Java when the object is garbage collected.
    */
    protected void finalize() throws Throwable {
    
        super.finalize();
        cleanup();
    }
    
    /** 
    *   Releases listeners and the screen image.
    */
    public void dispose() {
    
        // Listeners and the dispatcher go first, then the image. screen is set to null so later
        // paints skip it. Repeat calls do nothing further because each step checks for null.
        cleanup();              
        if (screen != null) {
            screen._401();
            screen = null;
        }
    }
    
    private void cleanup() {
    
        // The state listener is removed first, so the core stops delivering events before the
        // dispatcher is shut down.
        removeStateListener();
        removeKeyListener(keyHandler);
        removeFocusListener(focusHandler);
        removeMouseListener(mouseHandler);
        if (eventDispatcher != null) {
            eventDispatcher._749();
            eventDispatcher = null;
        }
    }
    
    
    transient _Pt0 keyHandler;
    transient _Pt62 eventDispatcher;
    private transient _Pt3 stateListener;
    private transient FocusListener focusHandler;
    private transient MouseListener mouseHandler;

    
    private transient Vector propertyListeners;
    private transient Vector terminalListeners;
    /**
     * False after deserialization, so addNotify builds a new image.
     */
    private transient boolean screenInitialized;
    
        
    public int getCharWidth() {
        // 0 until addNotify creates the screen.
        if(screen != null){
            return screen._433();
        }
        return 0;
    }
    
    public int getCharHeight() {
        if(screen != null){
            return screen._427();
        }
        return 0;
    }
    
    public Insets getInsets() {
        int rightInset = getSize().width - (origin.x + screen._402());
        int bottomInset = getSize().height - (origin.y + screen._436());
        return new Insets(origin.y, origin.x, bottomInset, rightInset);
    }
    
    public boolean isSecure() {
        return core._529();
    }
    
    public void setSecure(boolean flag) {
        core._564(flag);
    }
    
    public void setCodepage(String codepage) {
        core._649(codepage);
    }
    
    public String getCodepage() {
        return core._555();
    }
    
    public int getLastOffset() {
        return core._652();
    }
    
    public void resetBuffer() {
        core._533();
    }
    
    public void pressCancel() {
        core._491();
    }
    
    public boolean isEchoEnabled() {
        return core._526();
    }
    
    public String getInputText() {
    
        // Never returns null; a null from the core becomes an empty string.
        String value = core._632();
        if (value == null) {
            value = "";
        }
        
        return value;
    }
    
    public void setInputText(String text) {
        core._592(text);
    }
    
    public String getPendingInput() {
    
        String value = core._599();
        if (value == null) {
            value = "";
        }
                
        return value;
    }
    
    public void setInsertOption(boolean insert) {
    
        // Allowed only while inserting; otherwise throws.
        if (isInserting()) {
            core._546(insert);
        }
        else {
            throw new IllegalStateException();
        }
    }
    
    public boolean isBusy() {
        return core._626();
    }
    
    public void writeState(PrintWriter w) {
        core._557(w);
    }
    
    public boolean isTraceEnabledState() {
        return core._607();
    }

    public void setAutoWrap(boolean autoWrap) {
        core._639(autoWrap);
    }

    public void setUpperCase(boolean upperCase) {
        core._566(upperCase);
    }
    public boolean isUpperCase() {
        return core._511();
    }

    public void dump(PrintWriter w) {
    
        _Pt2._10(w, "Start of KixEmulator Dump");
        w.println();
        
        // Uses the default locale's long date and time format.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        w.println("Time:        " + df.format(new Date()));        
        w.println("Identifier:  " + getIdentifier());
        w.println("Copyright:   " + getCopyright());
        
        w.println();
        w.println("Host:        " + getHost());
        w.println("Port:        " + getPort());
        w.println("Model:       " + getModel());
        w.println("Codepage:    " + getCodepage());
        w.println("Connected:   " + isConnected());
        w.println("Keyboard:    " + (isKeyboardLocked() ? "Locked" : "Unlocked"));
        
        w.println();
        core._495(w);
        
        _Pt2._10(w, "End of KixEmulator Dump");
        w.flush();
    }
    
    public void dump(OutputStream out) {

        // The writer is flushed by dump but not closed, so out stays open for the caller.
        PrintWriter w = new PrintWriter(out);
        dump(w);
    }
        
}  // END KixEmulator
