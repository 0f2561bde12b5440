/*
 * Shows a modal AWT dialog with a multi-line message, an optional extra component before it, and
 * up to three buttons. The button the user presses is stored as an int result, and the caller
 * reads it once the dialog hides. The constructors and setters only record the labels, message and
 * component. The widgets are built in addNotify through layoutDialog, so every setter must be
 * called before the dialog is first shown. Three embedded GIF images are decoded lazily through
 * the Toolkit and cached in a static array that all dialogs share.
 */
package branorix.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class OptionDialog extends Dialog
				implements	ActionListener {
        /**
         * Result codes that actionPerformed stores. RESULT_SECOND is 0 and is also the starting
         * value of result, so a dialog hidden without any button press reports RESULT_SECOND.
         */
        public static final int RESULT_SECOND = 0;
        public static final int RESULT_FIRST = 1;
        public static final int RESULT_THIRD = -1;

        /**
         * Gaps in pixels, passed both to MultiLineLabel and to the FlowLayout that wraps the
         * message component.
         */
        private static final int H_GAP = 5;
        private static final int V_GAP = 5;

        protected Button firstButton;
        protected Button secondButton;
        protected Button thirdButton;

        private Component messageComponent;
        private MultiLineLabel messagePanel;

        protected String firstLabel;
        protected String secondLabel;
        protected String thirdLabel;

        /**
         * Holds the last button press. It is read through getResult after the modal show returns.
         */
        private int result = RESULT_SECOND;

	/**
	 * Embedded GIF images, indexed by icon type.
	 */
	private static final byte[]
	ICON_DATA_0 = {
		(byte)'G', (byte)'I', (byte)'F', (byte)'8', '9', 'a', // HEADER
		32, 0,  // dimension
		33, 0,
		(byte)0xB3, 12, 0, //flags, Background, aspect ratio
		0, 0, 0, (byte)0x80, 0, 0, 0, (byte)0x80, 0, (byte)0x80, (byte)0x80, 0,
		0, 0, (byte)0x80, (byte)0x80, 0, (byte)0x80, 0, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0x80,
		(byte)0xC0, (byte)0xC0, (byte)0xC0, (byte)0xFF, 0, 0, 0, (byte)0xFF, 0, (byte)0xFF, (byte)0xFF, 0,
		0, 0, (byte)0xFF, (byte)0xFF, 0, (byte)0xFF, 0, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
		'!', (byte)0xF9, 4, // Graphic Control Extension block
		1, 0, 0, 12, 0,   // flags, delay, transparency, termination
		',', // image separator
		0, 0, 0, 0, 32, 0, // position, dimension
		33, 0,
		0, 4,
		-127, -112, -55, 73, -85, -67, 56, -21, 125, -125,
		-1, 32, -56, 85, 97, 25, -114, -110, -87, 126,
		-29, -22, 6, -37, -5, 102, -78, -36, -43, 54,
		-123, -29, -45, -66, -89, -95, -57, -61, 35, 44,
		18, -121, 71, 36, -117, 17, 36, 126, -108, -56,
		-88, 115, -39, 12, 64, -97, 83, 41, 21, -92,
		-60, 102, -65, 91, 47, -41, -85, -19, 2, -71,
		-35, -85, 53, 121, 98, -102, -44, -21, 120, 55,
		92, -115, -53, -89, -19, 42, -68, 108, 58, -125,
		-19, 124, 37, 126, 119, 120, -127, 121, 65, 105,
		104, 98, 34, 110, 62, 57, -115, -114, 42, 36,
		-111, 125, 22, -108, 109, 55, -105, 49, -108, 45,
		-114, 40, -112, -113, 40, 60, -97, -92, 25, 17,
		0,
		';',
	};



	private static final byte[]
	ICON_DATA_1 = {
		(byte)'G', (byte)'I', (byte)'F', (byte)'8', '9', 'a', // HEADER
		34, 0,  // dimension
		34, 0,
		(byte)0xB3, 0xF, 0, //flags, Background, aspect ratio
		0, 0, 0, (byte)0x80, 0, 0, 0, (byte)0x80, 0, (byte)0x80, (byte)0x80, 0,
		0, 0, (byte)0x80, (byte)0x80, 0, (byte)0x80, 0, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0x80,
		(byte)0xC0, (byte)0xC0, (byte)0xC0, (byte)0xFF, 0, 0, 0, (byte)0xFF, 0, (byte)0xFF, (byte)0xFF, 0,
		0, 0, (byte)0xFF, (byte)0xFF, 0, (byte)0xFF, 0, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
		'!', (byte)0xF9, 4, // Graphic Control Extension block
		1, 0, 0, 0xF, 0,   // flags, delay, transparency, termination
		',', // image separator
		0, 0, 0, 0, 34, 0, // position, dimension
		34, 0,
		0, 4,
		-104, -16, -55, 73, -85, -67, 56, 75, -64, 59,
		-41, -32, -58, 45, 100, 73, 118, -95, 53, -102,
		-84, -7, -91, 15, -64, 122, -34, -100, -54, 51,
		-67, -70, 32, -98, -21, -83, 5, 32, -29, -5,
		-47, -126, -62, 75, -47, 88, 67, 14, 43, 75,
		-105, 46, 90, 122, 78, -88, -43, 41, -14, 68,
		-63, -98, -76, 91, 107, 108, 43, 4, 59, -81,
		-28, 50, -112, -4, -12, 126, -41, -31, 77, 122,
		-22, 78, -114, -39, -26, -13, 61, -100, 15, -74,
		-25, 125, 45, 127, 120, 112, 122, 117, 116, 115,
		104, 124, -123, -126, 93, 105, -113, 54, -118, -128,
		-112, 98, 123, 126, 71, 113, 80, -124, 29, 108,
		74, 78, -127, 92, 24, 84, -120, -115, 26, -93,
		-104, -111, 61, -126, -88, 85, 48, 49, 81, 59,
		89, -82, 87, -79, 82, -107, -77, 34, 58, -72,
		-69, 33, 17,
		0,
		';',
	};



	private static final byte[]
	ICON_DATA_2 = {
		(byte)'G', (byte)'I', (byte)'F', (byte)'8', '9', 'a', // HEADER
		34, 0,  // dimension
		34, 0,
		(byte)0xB3, 9, 0, //flags, Background, aspect ratio
		0, 0, 0, (byte)0x80, 0, 0, 0, (byte)0x80, 0, (byte)0x80, (byte)0x80, 0,
		0, 0, (byte)0x80, (byte)0x80, 0, (byte)0x80, 0, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0x80, (byte)0x80,
		(byte)0xC0, (byte)0xC0, (byte)0xC0, (byte)0xFF, 0, 0, 0, (byte)0xFF, 0, (byte)0xFF, (byte)0xFF, 0,
		0, 0, (byte)0xFF, (byte)0xFF, 0, (byte)0xFF, 0, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF,
		'!', (byte)0xF9, 4, // Graphic Control Extension block
		1, 0, 0, 9, 0,   // flags, delay, transparency, termination
		',', // image separator
		0, 0, 0, 0, 34, 0, // position, dimension
		34, 0,
		0, 4,
		-100, 48, -55, 73, -85, -67, 56, 75, -64, 59,
		-41, -32, -58, 17, 100, 73, 118, -95, 53, -102,
		79, -5, -104, -60, -105, 38, 0, 76, -72, -82,
		13, -92, 53, -116, -29, 58, 80, -49, -9, 107,
		-39, 98, -103, 33, -79, 120, 68, -86, -102, 36,
		38, 116, 87, 81, 30, -127, 80, -25, -60, -102,
		-19, -98, 40, 92, 111, -106, -70, -127, 22, 115,
		-45, 109, -10, 108, 28, -105, -67, -46, 52, 77,
		28, 111, 82, -61, -74, -6, -15, 78, -1, 117,
		-7, 112, 126, 110, 115, -127, 88, 114, 120, 75,
		104, 114, -124, 107, -126, 118, 96, -123, -118, 123,
		-112, 93, 122, 48, 100, 111, 102, -114, 65, 85,
		-107, -101, -105, 23, 97, 108, -122, 95, 24, 92,
		-93, -110, -104, -95, -119, 108, 37, -86, -90, 98,
		-96, 51, 43, 94, 50, 51, 34, 120, 40, -73,
		-95, 30, -70, -69, -65, 33, 17,
		0,
		';',
	};

    /**
     * The row index is the icon type that getIcon takes. With three rows, the accepted types are 0
     * through 2.
     */
    private static byte[][] ICON_DATA = {
         ICON_DATA_0, ICON_DATA_1, ICON_DATA_2,
    };

    /**
     * Parallel to ICON_DATA. A slot stays null until getIcon first decodes that image, and it is
     * then reused by every OptionDialog instance.
     */
    private static Image [] iconCache = { null, null, null };

    /**
     * Climbs the parent chain until it finds a Frame to own the modal dialog. It returns null when
     * c is null or no ancestor is a Frame, for example when c is a bare Panel with no parent.
     */
    private static Frame findFrame(Component c){
      while(true){
        if(c == null)	                 return(null);
        if(c instanceof Frame) return((Frame)c);
        c = c.getParent();
      }
    }


    /**
     * Sets only a first label, so the dialog gets a single OK button.
     */
    public OptionDialog(Component m,     String title, String message) {
	super(findFrame(m), title, true);
	firstLabel = "OK";
	messagePanel = new MultiLineLabel(message, H_GAP, V_GAP);
    }

    /**
     * mc is placed in the same flow row as the message, ahead of it.
     */
    public OptionDialog(Component m, Component mc, String title, String message, boolean isPrimary) {
	super(findFrame(m), title, true);
	messageComponent = mc;
	firstLabel = "OK";
	messagePanel = new MultiLineLabel(message, H_GAP, V_GAP);
    }

    public OptionDialog(Component m, String title, String message, boolean isPrimary) {
	super(findFrame(m), title, true);
	firstLabel = "OK";
	messagePanel = new MultiLineLabel(message, H_GAP, V_GAP);
    }

    /**
     * A null label leaves that button out entirely. For example, passing null as the third label
     * gives a two-button dialog.
     */
    public OptionDialog(Component m,
		 String title, String message,
			 String firstButtonLabel, String secondButtonLabel,
			 String thirdButtonLabel, boolean isPrimary) {
	super(findFrame(m), title, true);
	firstLabel = firstButtonLabel;
	secondLabel = secondButtonLabel;
	thirdLabel = thirdButtonLabel;
	messagePanel = new MultiLineLabel(message, H_GAP, V_GAP);
    }

    /**
     * Builds the layout only after the peer exists, because pack and getSize inside layoutDialog
     * need real component sizes.
     */
    public synchronized void addNotify() {
	super.addNotify();
	layoutDialog();
    }

    /**
     * Reads messageComponent and the three labels at this moment. Values set after the first
     * addNotify are not shown.
     */
    private void layoutDialog() {
	Container messageBox = new Panel();
	setLayout(new BorderLayout(0, 0));

	messageBox.setLayout(new FlowLayout());
	// Wraps the component in a left-aligned panel so it keeps the H_GAP and V_GAP spacing apart
	// from the message.
	if (messageComponent != null) {
	    Container mc = new Panel();
	    mc.setLayout(new FlowLayout(FlowLayout.LEFT, H_GAP, V_GAP));
	    mc.add(messageComponent);
	    messageBox.add(mc);
	}
	messageBox.add(messagePanel);
	add("North", messageBox);

	Container buttonBox = new Panel();
	buttonBox.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
	// Buttons are added left to right as first, second, third, and only for non-null labels.
	// Fields for skipped buttons stay null. Each label is padded with a space on both sides to
	// widen the button.
	if (firstLabel != null) {
	    firstButton = new Button(" " + firstLabel + " ");
	    firstButton.addActionListener(this);
	    buttonBox.add(firstButton);
	}
	if (secondLabel != null) {
	    secondButton = new Button(" " + secondLabel + " ");
	    secondButton.addActionListener(this);
	    buttonBox.add(secondButton);
	}
	if (thirdLabel != null) {
	    thirdButton = new Button(" " + thirdLabel + " ");
	    thirdButton.addActionListener(this);
	    buttonBox.add(thirdButton);
	}
      	add("South", buttonBox);
	// Packs first so that getSize returns the preferred size used for centering.
	pack();
	// center the dialog on the screen
	Dimension desktopSz = getToolkit().getScreenSize();
	Dimension mySz = getSize();
	// Halves the leftover screen space on each axis. For example, a 1024x768 screen and a 300x120
	// dialog give the location (362, 324).
	setLocation((desktopSz.width - mySz.width)/2, (desktopSz.height - mySz.height)/2);
	pack();
	// Gives keyboard focus to the first button when one exists.
	if (firstButton != null) {
	    firstButton.requestFocus();
	}
	setResizable(false);
    }

    /**
     * Takes effect only if called before the dialog is first displayed, since layoutDialog reads
     * the field then.
     */
    public void setMessageComponent(Component comp) {
	this.messageComponent = comp;
    }

    public void setFirstLabel(String label) {
	this.firstLabel = label;
    }

    public void setSecondLabel(String label) {
	this.secondLabel = label;
    }

    public void setThirdLabel(String label) {
	this.thirdLabel = label;
    }

    /**
     * Matches the event source by identity against the button fields. An EventObject source is
     * never null, so a button field left null never matches. Events from any other source are
     * ignored and the dialog stays open. Otherwise it records the result and hides the dialog,
     * which lets the modal setVisible(true) call return.
     */
    public void actionPerformed(ActionEvent evt) {
	Object source = evt.getSource();
	if (source == firstButton) {
	    result = RESULT_FIRST;
	} else if (source == secondButton) {
	    result = RESULT_SECOND;
	} else if (source == thirdButton) {
	    result = RESULT_THIRD;
	} else {
	    return;
	}
	setVisible(false);
    }

    /**
     * Meaningful after the modal show returns. Before any press it returns RESULT_SECOND.
     */
    public int getResult() {
	return result;
    }

    public static final int ICON_TYPE_0 = 0;
    public static final int ICON_TYPE_1 = 1;
    public static final int ICON_TYPE_2 = 2;
    public static final int ICON_TYPE_3 = 3;

    /**
     * Rejects any type outside 0 to ICON_DATA.length - 1 with IllegalArgumentException before
     * touching the cache. On the first request for a type it creates the image from the whole byte
     * array through the dialog's Toolkit and stores it in iconCache, and later calls return that
     * same Image. Toolkit.createImage may finish loading the pixels asynchronously.
     */
    protected Image getIcon(int type) {
	if (type >= ICON_DATA.length || type < 0) {
	    throw new IllegalArgumentException("type"); 
	}
        Toolkit t = getToolkit();
        if (iconCache[type] == null) {
            iconCache[type] = t.createImage(ICON_DATA[type], 0, ICON_DATA[type].length);
        }
        return iconCache[type];
    }
}
