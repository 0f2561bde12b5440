/*
 * Shows a modal AWT dialog that collects host, port, terminal type, codepage, EW-to-EWA coercion,
 * TN3270E and netname settings. The constructor seeds private fields from its arguments and builds
 * the controls. Text and item listeners copy most edits into those fields as they happen, but the
 * netname is read only when Connect is triggered. Connect or Cancel sets a flag and disposes the
 * dialog, and the caller then reads the getters. Terminal types and codepages are converted
 * between the model's numbering and the position in each Choice through lookup tables.
 */
package branorix.emu;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import branorix.util.IntRangeField;
import branorix.util.TwoColumnLayout;

///////////////////////////////////////////////////////////////////////
// ConnectDialog: The connect dialog, modal.
///////////////////////////////////////////////////////////////////////

public class ConnectDialog extends Dialog implements 
ActionListener,
KeyListener,
ItemListener,
TextListener {

    //////////////////
    // Constructor
    //////////////////

    public ConnectDialog(Frame frame,
                         String title,
                         String host, 
                         int port,
                         int terminalType, 
                         boolean coerceEwToEwa, 
                         boolean terminalLocked,
                         String hostCodepage,
                         boolean allowTn3270e,
                         String netname,
                         CodepageTable codepages) {

        ///////////
        // Dialog
        ///////////

        super(frame, title);
        setBackground(SystemColor.control);        

        this.frame = frame;
        this.host  = host;
        // Port is kept as text while editing; getPort converts it only when asked.
        this.port  = Integer.toString(port);
        this.terminalType = terminalType;
        this.hostCodepage = hostCodepage;
        this.netname = netname;
        this.allowTn3270e = allowTn3270e;
        this.codepages    = codepages;

        // This size is only a starting point; addNotify packs the dialog to its preferred size.
        this.setSize(200, 100);
        // Being modal, showing the dialog blocks the caller until onConnect or onCancel disposes
        // it.
        this.setModal(true);
        BorderLayout b = new BorderLayout(5, 5);
        this.setLayout(b);

        ///////////////////////
        // Fields and controls
        ///////////////////////

        InsetPanel p0 = new InsetPanel();
        p0.setBackground(SystemColor.control);
        p0.setLayout(new TwoColumnLayout(5, 5, 5, 5));
        add("Center", p0);

        //
        // Host Name Label
        //

        Label hostLabel = new Label("Host:");
        hostLabel.setAlignment(Label.RIGHT);
        hostLabel.setBackground(SystemColor.control);
        hostLabel.setForeground(SystemColor.windowText);
        p0.add(hostLabel);

        //
        // Host Name Field
        //

        if (this.host != null) {
            // A null host leaves the field empty.
            hostField = new TextField(this.host, 15); 
        }
        else {
            hostField = new TextField(15);            
        }            
        hostField.setBackground(SystemColor.window);
        hostField.setForeground(SystemColor.windowText);
        hostField.addTextListener(this);        
        hostField.addActionListener(this);
        // Selecting the existing text lets the first keystroke replace it.
        hostField.selectAll();
        p0.add(hostField);

        //
        // Port Label
        //

        Label portLabel = new Label("Port:");
        portLabel.setAlignment(Label.RIGHT);
        portLabel.setBackground(SystemColor.control);
        portLabel.setForeground(SystemColor.windowText);
        p0.add(portLabel);

        //
        // Port Name Field
        //

        portField = new IntRangeField(0, 0xFFFF);
        // The text listener is added only after this setText, and this.port already holds the same
        // value, so nothing changes.
        portField.setText(this.port);
        portField.setBackground(SystemColor.window);
        portField.setForeground(SystemColor.windowText);
        portField.addTextListener(this);
        portField.addActionListener(this);
        p0.add(portField);


        //
        // Terminal Type
        //

        Label terminalLabel = new Label("Terminal Type:");
        terminalLabel.setBackground(SystemColor.control);
        terminalLabel.setForeground(SystemColor.windowText);
        terminalLabel.setAlignment(Label.RIGHT);
        p0.add(terminalLabel);

        // The menu lists the models in display order, which differs from the numbering of
        // terminalType.
        terminalChoice = new Choice();
        terminalChoice.setBackground(SystemColor.window);
        terminalChoice.setForeground(SystemColor.windowText);
        terminalChoice.add("3278-2");
        terminalChoice.add("3278-2-E");
        terminalChoice.add("3278-3");
        terminalChoice.add("3278-3-E");
        terminalChoice.add("3278-4");
        terminalChoice.add("3278-4-E");
        terminalChoice.add("3278-5");
        terminalChoice.add("3278-5-E");
        // Converts the type number to a menu position, e.g. type 2 selects position 4, "3278-4". A
        // type outside 0..7 throws ArrayIndexOutOfBoundsException.
        terminalChoice.select(TYPE_TO_CHOICE_INDEX[terminalType]);

        // When locked, no item listener is attached, so terminalType keeps the value passed in.
        if (terminalLocked) {
            terminalLabel.setEnabled(false);
            terminalChoice.setEnabled(false);
        }
        else {
            terminalChoice.addItemListener(this);
        }

        p0.add(terminalChoice);

        //
        // Codepage
        //

        Label codepageLabel = new Label("Host Codepage:");
        codepageLabel.setBackground(SystemColor.control);
        codepageLabel.setForeground(SystemColor.windowText);
        codepageLabel.setAlignment(Label.RIGHT);
        p0.add(codepageLabel);

        codepageChoice = new Choice();
        codepageChoice.setBackground(SystemColor.window);
        codepageChoice.setForeground(SystemColor.windowText);

        String[] codepageNames = this.codepages.getNames();

        // Descriptions are added in getNames order, so a selected index is also an index into
        // getNames; itemStateChanged depends on this.
        for (int i=0; i<codepageNames.length; i++) {
            codepageChoice.add(this.codepages.getDescription(codepageNames[i]));
        }
        // Selection is by description text. A hostCodepage missing from the table makes
        // getDescription throw, so the dialog is never built.
        codepageChoice.select(this.codepages.getDescription(hostCodepage));

        codepageChoice.addItemListener(this);
        p0.add(codepageChoice);

        //
        // EWxA Coercion
        //

        coerceLabel =  new Label("Coerce EW to EWA:");
        coerceLabel.setBackground(SystemColor.control);
        coerceLabel.setForeground(SystemColor.windowText);
        coerceLabel.setAlignment(Label.RIGHT);
        p0.add(coerceLabel);

        coerceCheckbox = 
            new Checkbox("(Advanced users only)", coerceEwToEwa);
        // Types 0 and 1 (3278-2 and 3278-2-E) do not allow coercion, so the checkbox is turned off
        // and disabled. It has no listener; isCoerceEwToEwa reads its state directly.
        if (    (terminalLocked) || 
                (this.terminalType == 0) || 
                (this.terminalType == 1)) {
            coerceLabel.setEnabled(false);
            coerceCheckbox.setEnabled(false);        
            coerceCheckbox.setState(false);        
        }

        p0.add(coerceCheckbox);

        //
        // Allow TN3270E?
        //

        allowLabel =  new Label("Allow TN3270E:");
        allowLabel.setBackground(SystemColor.control);
        allowLabel.setForeground(SystemColor.windowText);
        allowLabel.setAlignment(Label.RIGHT);
        p0.add(allowLabel);

        allowCheckbox = new Checkbox(" ", this.allowTn3270e);
        allowCheckbox.setBackground(SystemColor.control);
        allowCheckbox.setForeground(SystemColor.controlText);
        allowCheckbox.addItemListener(this);
        p0.add(allowCheckbox);

        //
        // Netname
        //
        
        netnameLabel = new Label("Netname:");
        netnameLabel.setBackground(SystemColor.control);
        netnameLabel.setForeground(SystemColor.windowText);
        netnameLabel.setAlignment(Label.RIGHT);
        p0.add(netnameLabel);

        // As with the host, a null netname gives an empty field.
        if (this.netname != null) {
            netnameField = new TextField(this.netname, 15); 
        }
        else {
            netnameField = new TextField(15);            
        }            
        netnameField.addTextListener(this);        
        netnameField.setBackground(SystemColor.window);
        netnameField.setForeground(SystemColor.windowText);
        netnameField.addActionListener(this);
        netnameField.selectAll();
        p0.add(netnameField);
        
        // The netname applies only with TN3270E, so the field starts disabled when TN3270E is off.
        if (this.allowTn3270e == false) {
            netnameLabel.setEnabled(false);
            netnameField.setEnabled(false);                    
        }

        ///////////////
        // Button Panel
        ///////////////

        Panel buttonPanel = new Panel();
        buttonPanel.setBackground(SystemColor.control);
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        //
        // Connect
        //

        connectButton = new Button("Connect");
        connectButton.setBackground(SystemColor.control);
        connectButton.setForeground(SystemColor.controlText);
        connectButton.addActionListener(this);
        // Key listeners let Enter on a focused button act like a click; see keyReleased.
        connectButton.addKeyListener(this);
        buttonPanel.add(connectButton);

        //
        // Cancel
        //

        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);
        cancelButton.setBackground(SystemColor.control);
        cancelButton.setForeground(SystemColor.controlText);
        cancelButton.addKeyListener(this);
        buttonPanel.add(cancelButton);

        add("South", buttonPanel);
    }

    /////////////////////
    // Client Interfaces
    /////////////////////

    public synchronized void addNotify() {
        // Packs first so getSize returns the preferred size, then centres the dialog over the
        // owner frame. For example, a 800x600 frame at (100,50) and a 300x200 dialog give x = 250
        // + 100 = 350 and y = 200 + 50 = 250.
        super.addNotify();
	//
	// Calculate Location
	//

        pack();

    	Dimension f = frame.getSize();
	Dimension d = this.getSize();
    	Point l = frame.getLocation();

	int centeredHorizontalOffset = 
	    ((f.width - d.width)/2) + l.x;
	int centeredVerticalOffset = 
	    ((f.height - d.height)/2) + l.y;
	
	//
	// Keep the dialog from going past the upper left corner.
	//
	if (centeredHorizontalOffset < 0) {
	    centeredHorizontalOffset = 0;
	}
	if (centeredVerticalOffset < 0) {
	    centeredVerticalOffset = 0;
	}


	//
	// Move
	//
	this.setLocation(centeredHorizontalOffset, centeredVerticalOffset);
	//
	// Size for real
	//
        pack();
	setResizable(false);
    }

    //////
    // GUI
    //////

    //
    // Insets
    //

    private final class InsetPanel extends Panel {
        public Insets getInsets() {
            // top left bottom right
            return new Insets(5, 5, 5, 5);
        }

        InsetPanel() {
        }
    }


    ////////
    // Events
    ////////


    //
    // actionPerformed
    //

    public void actionPerformed(ActionEvent event) {
        Object o = event.getSource();
        // Pressing Enter in the host or port field fires an action event and connects, just like
        // the button.
        if ((o == connectButton) || (o == hostField) || (o == portField)) {
            onConnect();
        }
        else if (o == cancelButton) {
            onCancel();
        }
    }

    //
    // ButtonListenerEvents
    //

    public void keyPressed(KeyEvent event) {
    }
    public void keyTyped(KeyEvent event) {
    }
    /**
     * Acts on the release of Enter rather than the press, and only for the two buttons.
     */
    public void keyReleased(KeyEvent event) {
        //
        // Connect or cancel
        //

        Object o = event.getSource();
        if (o == connectButton) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                onConnect();
            }            
        }
        else if (o == cancelButton) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                onCancel();
            } 
        }
    }

    //////////////////
    // Public Methods
    //////////////////

    public boolean isConnectPressed() {
        return connectPressed;
    }

    /**
     * Reads the checkbox rather than a stored copy, so the value is whatever the control shows at
     * the time of the call.
     */
    public boolean isCoerceEwToEwa() {
        return coerceCheckbox.getState();
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Returns the model's type number, not the menu position.
     */
    public int getTerminalType() {
        return this.terminalType;
    }

    public String getHost() {
        return host;
    }

    public String getHostCodepage() {
        return hostCodepage;
    }
    
    public String getNetname() {
        return netname;
    }

    /**
     * Parses the text typed last. Empty or non-numeric text, such as "", returns 2001.
     */
    public int getPort() {
        int number;
        try {
            number = Integer.parseInt(this.port);
        }
        catch (NumberFormatException e) {
            // Fall back to the default port.
            number = 2001;
        }
        return number;
    }

    public boolean isAllowTn3270e() {
        return this.allowTn3270e;
    }

    ////////
    //private methods
    ////////

    //
    // Connect
    //

    private void onConnect() {
        // The netname is captured only here, so after Cancel getNetname still returns the
        // constructor value. The text is copied even when the field is disabled.
        connectPressed = true;
	netname = netnameField.getText();
        setVisible(false);
        dispose();
    }

    //
    // Cancel
    //

    private void onCancel() {
        // Host, port, terminal type, codepage and TN3270E were already updated as the user edited.
        // Callers therefore need to check isCancelled before using them.
        cancelled = true;
        setVisible(false);
        dispose();
    }

    //
    // Deal with terminal, codepage and TN3270E choices
    //

    public void itemStateChanged(ItemEvent item) {
        Object o = item.getSource();

        //
        // Terminal Type
        //

        if (o == terminalChoice) {
            // Converts the menu position back to a type number, e.g. position 2 ("3278-3") gives
            // type 6. Choosing types 0 or 1 disables coercion and clears the checkbox.
            terminalType = CHOICE_TO_TYPE_INDEX[terminalChoice.getSelectedIndex()];
            if (    (terminalType == 0) || 
                    (terminalType == 1)) {
                coerceLabel.setEnabled(false);
                coerceCheckbox.setEnabled(false);        
                coerceCheckbox.setState(false);        
            }
            else {
                // Re-enabling does not restore an earlier tick; the box stays unchecked until the
                // user sets it.
                coerceLabel.setEnabled(true);
                coerceCheckbox.setEnabled(true);                        
            }
        }

        //
        // Codepage
        //

        else if (o == codepageChoice) {
            // Relies on the choice having been filled in getNames order.
            hostCodepage = codepages.getNames()[codepageChoice.getSelectedIndex()];
        }

        //
        // Allow TN3270E?
        //

        else if (o == allowCheckbox) {
            // The netname field follows this checkbox, enabled exactly when TN3270E is allowed.
            allowTn3270e = allowCheckbox.getState();            
            netnameLabel.setEnabled(allowTn3270e);
            netnameField.setEnabled(allowTn3270e);                    
        }
    }

    //
    // Host and port changes
    //

    public void textValueChanged(TextEvent event) {
        Object o = event.getSource();

        //
        // Host 
        //
        if (o == hostField) {
            // Updated on every keystroke, so host always mirrors the field.
            host = hostField.getText();
        }

        //
        // Port
        //
        else if (o == portField) {
            // Stored as raw text; invalid text is handled later by getPort.
            port = portField.getText();
        }
    }

    ///////////////
    // Data members 
    ///////////////

    //
    // backlinks
    //
    private Frame frame;


    //
    // fields
    //

    //
    // Host
    //
    private TextField hostField;

    //
    // Port
    //

    private IntRangeField portField;

    //
    // Terminal
    //
    private Choice terminalChoice;

    //
    // Codepage
    //
    private Choice codepageChoice;

    //
    // Coerce EW 
    //
    private Label     coerceLabel;
    /**
     * Its state is read directly by isCoerceEwToEwa and is forced off for types 0 and 1.
     */
    private Checkbox  coerceCheckbox;

    //
    // TN3270E? 
    //
    private Label     allowLabel;
    private Checkbox  allowCheckbox;
    
    //
    // Netname
    //
    private Label     netnameLabel;
    /**
     * Read only by onConnect.
     */
    private TextField netnameField;

    //
    // Buttons
    //

    //
    // Connect button
    //
    private Button connectButton;

    //
    // Cancel button
    //

    private Button cancelButton;


    //
    // State
    //

    private boolean connectPressed = false;

    /**
     * Both flags stay false unless onConnect or onCancel runs.
     */
    private boolean cancelled      = false;

    //
    // Old values
    //
    private String  host;
    /**
     * Starts as the constructor's values and is then updated by the listeners; the getters return
     * these fields.
     */
    private String  port;
    private String  hostCodepage;
    private String  netname;
    /**
     * Uses the model's numbering, which TYPE_TO_CHOICE_INDEX maps to a menu position.
     */
    private int     terminalType;
    private boolean allowTn3270e;

    //
    // Codepages
    //
    private CodepageTable codepages;

    ////////////
    // Constants
    ////////////

    private static int[] TYPE_TO_CHOICE_INDEX = {
        0, // 3278-2
        1, // 3278-2-E
        4, // 3278-4
        5, // 3278-4-E
        6, // 3278-5
        7, // 3278-5-E
        2, // 3278-3
        3, // 3278-3-E
    };

    /**
     * The inverse of TYPE_TO_CHOICE_INDEX: each table maps back through the other, e.g. type 6
     * goes to position 2 and position 2 goes back to type 6. Change both tables together.
     */
    private static int[] CHOICE_TO_TYPE_INDEX = {
        0, // 3278-2
        1, // 3278-2-E
        6, // 3278-3
        7, // 3278-3-E
        2, // 3278-4
        3, // 3278-4-E
        4, // 3278-5
        5, // 3278-5-E
    };
}
