/*
 * Collects the settings for a new class: its class and package names, and whether to keep the
 * current connection or open a new one. For a new connection it also collects host, port, model,
 * code page, a TN3270E option, a net name and an immediate-record flag. The constructor fills the
 * fields from its arguments and starts with the keep option selected and the connection panel
 * disabled. Each document edit and radio switch runs validateInput, which gates the OK button.
 * Enter becomes an OK command, honoured only while that button is enabled, and after the modal
 * dialog closes, callers read getResult and the getters.
 */
package branorix.nrt.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import branorix.nrt.glue.Registry;
import branorix.nrt.glue.CodePages;
import branorix.util.ValidatedDocument;
import branorix.util.IntegerRangeDocument;
import branorix.util.TwoColumnLayout;
import branorix.util.ContainerEnabler;
import branorix.util.IdentifierField;

public class NewClassDialog extends JDialog implements ActionListener, ItemListener, DocumentListener {

	/**
	 * These are the values of result. The field starts at 0, so a dialog closed without using
	 * either button reports RESULT_CANCEL.
	 */
	public final static int RESULT_CANCEL = 0;
	public final static int RESULT_OK = 1;
	
	private IdentifierField classNameField;
	private JTextField packageField;
	
	private ValidatedDocument packageDocument;
	private ValidatedDocument classDocument;
	private ValidatedDocument portDocument;
	
	private JTextField hostField;
	private JTextField portField;
	private JComboBox modelCombo;
	private JComboBox codePageCombo;
	private JPanel connectionPanel;
	private JCheckBox recordCheck;
	private JRadioButton keepConnRadio;
	private JRadioButton newConnRadio;
	private JLabel messageLabel;
	private JCheckBox tn3270Check;
	private JLabel netNameLabel;
	private JTextField netNameField;
	
	private JButton okButton;
	private JButton cancelButton;
	
	private Frame parentFrame;
	private int result;
	
	/**
	 * There are only two entries, so modelForIndex folds every model index onto one of them, and
	 * getModelIndex returns a position in this array rather than the index passed in.
	 */
	private static final Object[] MODEL_NAMES = {
		"Model_2",
		"Model_2_E"
	};
	
	/**
	 * A run of spaces keeps the message label's preferred width when pack runs, while no message
	 * is shown.
	 */
	private final static String BLANK_MESSAGE = "                                                                                                                        ";
	
	private static final String OK_COMMAND = "ok";
	private static final String CANCEL_COMMAND = "cancel";
	
	private static final String NEWDLG = "newdlg";
	
	/**
	 * Constructor for NewClassDialog.
	 */
	public NewClassDialog(
		Frame frame,
		String className,
		String packageName,
		String host,
		int port,
		int model,
		String codePage,
		boolean allowTN3270
		) {
		
		super(frame, Registry.kixRuntime.getString(NEWDLG + ".title"), true);
		
		parentFrame = frame;
		
		// building the display
		Container container;
		JPanel panel;
		JLabel label;
		
		Container mainContainer = new JPanel();
		mainContainer.setLayout(new BorderLayout());
		getContentPane().add(mainContainer);
		
		// create the class definition panel
		JPanel classPanel = new JPanel();
		classPanel.setBorder(new TitledBorder(Registry.kixRuntime.getString(NEWDLG + ".classdef")));
		classPanel.setLayout(new BoxLayout(classPanel, BoxLayout.X_AXIS));		

		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		label = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".class"));
		container.add(label);
		container.add(Box.createVerticalGlue());
		label = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".package"));
		container.add(label);
		classPanel.add(container);
		
		classPanel.add(Box.createHorizontalStrut(5));
		
		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		classNameField = new IdentifierField(20);
		classNameField.setActionCommand(OK_COMMAND);
		classNameField.addActionListener(this);
		classDocument = (ValidatedDocument) classNameField.getDocument();
		// The listeners are attached before the fields are populated at the end of the
		// constructor, so the setText calls there already run validateInput.
		classDocument.addDocumentListener(this);
		packageField = new JTextField(20);
		packageField.setActionCommand(OK_COMMAND);
		packageField.addActionListener(this);
		packageDocument = new QualifiedNameDocument();
		packageField.setDocument(packageDocument);
		packageDocument.addDocumentListener(this);
				
		container.add(classNameField);
		container.add(Box.createVerticalGlue());
		container.add(packageField);
		classPanel.add(container);
		
		// create the radio button panel
		keepConnRadio = new JRadioButton(Registry.kixRuntime.getString(NEWDLG + ".maintainconn"));
		keepConnRadio.setActionCommand("keepconn");
		keepConnRadio.addActionListener(this);
		newConnRadio = new JRadioButton(Registry.kixRuntime.getString(NEWDLG + ".newconn"));
		newConnRadio.setActionCommand("newconn");
		newConnRadio.addActionListener(this);
		ButtonGroup group = new ButtonGroup();
		group.add(keepConnRadio);
		group.add(newConnRadio);
		
		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.add(Box.createVerticalGlue());
		container.add(keepConnRadio);
		container.add(Box.createVerticalGlue());
		container.add(newConnRadio);
		container.add(Box.createVerticalGlue());
		
		Container radioButtons = new JPanel();
		radioButtons.setLayout(new BoxLayout(radioButtons, BoxLayout.X_AXIS));
		radioButtons.add(container);
		radioButtons.add(Box.createHorizontalGlue());

		// create panel to set connection parameters
		panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new TitledBorder(Registry.kixRuntime.getString(NEWDLG + ".emudef")));
		JLabel hostLabel = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".host"));
		hostLabel.setVerticalAlignment(SwingConstants.CENTER);
		hostField = new JTextField(host, 8);
		hostField.setActionCommand(OK_COMMAND);
		hostField.addActionListener(this);
		hostField.getDocument().addDocumentListener(this);
		JLabel portLabel = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".port"));
		portLabel.setVerticalAlignment(SwingConstants.CENTER);
		// Port text lives in an IntegerRangeDocument built with bounds 0 and 65535. Its isValid
		// result is checked only when a new connection is chosen.
		portDocument = new IntegerRangeDocument(0, 65535);
		portDocument.addDocumentListener(this);
		portField = new JTextField(8);
		portField.setActionCommand(OK_COMMAND);
		portField.addActionListener(this);
		portField.setDocument(portDocument);		
		JLabel modelLabel = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".model"));
		modelLabel.setVerticalAlignment(SwingConstants.CENTER);
		modelCombo = new JComboBox(MODEL_NAMES);
		JLabel codePageLabel = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".codepage"));
		codePageLabel.setVerticalAlignment(SwingConstants.CENTER);
		codePageCombo = new JComboBox();
		String[] codePages = CodePages.getNames();
		// Descriptions are added in CodePages.getNames order, and getCodePage relies on that order
		// to map the selected index back to a name.
		for (int i = 0; i < codePages.length; i++) {
			codePageCombo.addItem(CodePages.getDescription(codePages[i]));
		}
		// Only the net-name controls follow this checkbox, through itemStateChanged; toggling it
		// does not revalidate.
		tn3270Check = new JCheckBox(Registry.kixRuntime.getString(NEWDLG + ".allowtn3270e"), allowTN3270);
        tn3270Check.setBackground(SystemColor.control);
        tn3270Check.addItemListener(this);
		netNameLabel = new JLabel(Registry.kixRuntime.getString(NEWDLG + ".netname"));
		netNameField = new JTextField(25);

		Container params = new JPanel();
		params.setLayout(new TwoColumnLayout());		
		params.add(hostLabel);
		params.add(hostField);
		params.add(portLabel);
		params.add(portField);
		params.add(modelLabel);
		params.add(modelCombo);
		params.add(codePageLabel);
		params.add(codePageCombo);
		params.add(tn3270Check);
		params.add(new JPanel());
		params.add(netNameLabel);
		params.add(netNameField);		
		recordCheck = new JCheckBox(Registry.kixRuntime.getString(NEWDLG + ".recordimmediately"));
		
		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		container.add(params);
		container.add(Box.createVerticalGlue());
		container.add(recordCheck);
		
		connectionPanel = new JPanel();
		connectionPanel.setLayout(new BoxLayout(connectionPanel, BoxLayout.X_AXIS));
		connectionPanel.add(Box.createHorizontalStrut(50));
		connectionPanel.add(container);
		connectionPanel.add(Box.createHorizontalGlue());
		
		panel.add(radioButtons);
		panel.add(connectionPanel);
		
		// add message
		Container messageBox = new Box(BoxLayout.X_AXIS);
		messageLabel = new JLabel(BLANK_MESSAGE, SwingConstants.CENTER);
		messageLabel.setForeground(Color.red);
		messageBox.add(Box.createHorizontalGlue());
		messageBox.add(messageLabel);
		messageBox.add(Box.createHorizontalGlue());
		
		// add buttons
		Container buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		okButton = new JButton(Registry.kixRuntime.getString(NEWDLG + ".ok"));
		okButton.setActionCommand(OK_COMMAND);
		// OK starts disabled. validateInput enables it once the names pass and, for a new
		// connection, the host and port pass too.
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		cancelButton = new JButton(Registry.kixRuntime.getString(NEWDLG + ".cancel"));
		cancelButton.setActionCommand(CANCEL_COMMAND);
		cancelButton.addActionListener(this);
		buttons.add(okButton);
		buttons.add(cancelButton);
		
		// build the display container
		JPanel displayPanel = new JPanel();
		displayPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		displayPanel.setLayout(new BoxLayout(displayPanel, BoxLayout.Y_AXIS));
		displayPanel.add(classPanel);
		displayPanel.add(Box.createVerticalStrut(20));
		displayPanel.add(panel);
				
		mainContainer.add("North", displayPanel);
		mainContainer.add("Center", messageBox);
		mainContainer.add("South", buttons);

		// initially populate the fields	
		classNameField.setText(className);
		packageField.setText(packageName);
		hostField.setText(host);
		// The int port is written as decimal text, so 23 becomes "23", and inserting it runs
		// validateInput through the document listener.
		portField.setText(String.valueOf(port));
		modelCombo.setSelectedItem(modelForIndex(model));
		// The selection is made by description, because the combo holds descriptions rather than
		// names.
		codePageCombo.setSelectedItem(CodePages.getDescription(codePage));
		
		// initially show the panel as maintain
		keepConnRadio.setSelected(true);
		// Disabling the connection panel matches the keep option selected above. The net-name
		// controls are synchronised with the checkbox again whenever the panel is enabled.
		ContainerEnabler.setEnabled(connectionPanel, false);
		
		pack();
		
		// give the class field the keyboard focus
		classNameField.requestFocus();
		
		// bind the enter key to the "ok" command for all the little thingies
		bindEnterKey(recordCheck);
		bindEnterKey(keepConnRadio);
		bindEnterKey(newConnRadio);
	}
	
	
	/**
	 * Binds the enter key on the specified JComponent to the
	 * OK button e.g. causes it to implicitly perform an actionPerformed
	 * with OK_COMMAND
	 */	
	private void bindEnterKey(JComponent component) {
		// WHEN_FOCUSED limits the binding to the time this component has focus. The text fields
		// reach the same OK_COMMAND through their action command instead.
		component.registerKeyboardAction(this, OK_COMMAND, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_FOCUSED);
	}
	
	/**
	 * Even indexes 0 to 6 and any index out of range give Model_2, and odd indexes 1 to 7 give
	 * Model_2_E. For example, 3 maps to Model_2_E and 9 maps to Model_2.
	 */
	private static Object modelForIndex(int index) {
		
		switch (index) {
			case 0: return MODEL_NAMES[0];
			case 1: return MODEL_NAMES[1];
			case 2: return MODEL_NAMES[0];
			case 3: return MODEL_NAMES[1];
			case 4: return MODEL_NAMES[0];
			case 5: return MODEL_NAMES[1];
			case 6: return MODEL_NAMES[0];
			case 7: return MODEL_NAMES[1];
			default: return MODEL_NAMES[0];				
		}
		
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		
		// Cancel is matched by source and the rest by action command, because OK_COMMAND arrives
		// alike from the OK button, the text fields and the Enter bindings.
		if (e.getSource() == cancelButton) {
			result = RESULT_CANCEL;
			setVisible(false);
			return;
		}
		if (e.getActionCommand().equals("keepconn")) {
			ContainerEnabler.setEnabled(connectionPanel, false);
			validateInput();
			return;
		}
		// After the panel is enabled, the net-name controls are set again from the checkbox state,
		// so they stay disabled while TN3270E is unchecked.
		if (e.getActionCommand().equals("newconn")) {
			ContainerEnabler.setEnabled(connectionPanel, true);
			setNetNameEnabled(tn3270Check.isSelected());
			validateInput();
			return;
		}
		if (e.getActionCommand().equals(OK_COMMAND)) {
			// The enabled check makes Enter do nothing while the input is invalid, so an OK
			// command can close the dialog only after validateInput has passed.
			if (okButton.isEnabled()) {
				result = RESULT_OK;
				setVisible(false);
			}
		}
	}
	
    
	/**
	 * @return int
	 */
	public int getResult() {
		// The result keeps its last value, so RESULT_OK remains if the same dialog is shown again
		// and then dismissed without a button.
		return result;
	}

	/**
	 * @see javax.swing.event.DocumentListener#changedUpdate(DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e) {
		validateInput();
	}

	/**
	 * @see javax.swing.event.DocumentListener#insertUpdate(DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e) {
		validateInput();
	}

	/**
	 * @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e) {
		validateInput();
	}
	
	/**
	 * Returns the Java Class name
	 */
	public String getClassName() {
		return classNameField.getText();
	}

	/**
	 * Returns the Java Package name
	 */
	public String getPackageName() {
		return packageField.getText();
	}
	
	/**
	 * Returns whether the user selected to start a new connection
	 */
	public boolean isNewConnection() {
		// This is read after the dialog closes. setKeepConnectionAllowed(false) also forces this
		// radio on.
		return newConnRadio.isSelected();
	}
	
	/**
	 * Returns whether the user wants to record immediately
	 */
	public boolean isRecordImmediately() {
		return recordCheck.isSelected();
	}
	
	/**
	 * Returns the host name / IP specified by the user
	 */
	public String getHost() {
		// The text is trimmed, so a host made only of spaces counts as empty in validateInput.
		return hostField.getText().trim();
	}
	
	/**
	 * Returns the TCP/IP port number specified by the user
	 */
	public int getPort() {
		// Parses the field text as a decimal int, so "8023" gives 8023. Integer.parseInt throws
		// NumberFormatException for empty or non-numeric text.
		return Integer.parseInt(portField.getText());
	}
	
	/**
	 * Returns the index of the model chosen by the user
	 */
	public int getModelIndex() {
		return modelCombo.getSelectedIndex();
	}
	
	/**
	 * Returns the code page chosen by the user
	 */
	public String getCodePage() {
		// Uses the selected position as an index into CodePages.getNames, which works because the
		// combo was filled in that same order.
		return CodePages.getNames()[codePageCombo.getSelectedIndex()];
	}
	
	/**
	 * Returns the NetName
	 */
	public String getNetName() {
		// Trimmed like the host; the text can be read even while its controls are disabled.
		return netNameField.getText().trim();
	}
	
	/**
	 * Validate the information in the dialog and update the state of the Ok
	 * button appropriately
	 */
	private void validateInput() {
		
        // checked in order: class name, package name, host, port
		if (!classDocument.isValid()) {
			messageLabel.setText(Registry.kixRuntime.getString(NEWDLG + ".badclass"));
			okButton.setEnabled(false);
			return;
		}
		if (!packageDocument.isValid()) {
			messageLabel.setText(Registry.kixRuntime.getString(NEWDLG + ".badpackage"));
			okButton.setEnabled(false);
			return;
		}
		// Host and port matter only for a new connection. With the keep option, an empty host or a
		// bad port does not block OK.
		if (newConnRadio.isSelected() && (getHost().length() == 0)) {
			messageLabel.setText(Registry.kixRuntime.getString(NEWDLG + ".badhost"));
			okButton.setEnabled(false);
			return;
		}
		if (newConnRadio.isSelected() && !portDocument.isValid()) {
			messageLabel.setText(Registry.kixRuntime.getString(NEWDLG + ".badport"));
			okButton.setEnabled(false);
			return;
		}

		// From here OK is enabled, and any message set below is only a warning.
		okButton.setEnabled(true);

		try {
			// An empty class document throws BadLocationException here, which is caught below, and
			// the message is then blanked. A lower-case first letter, as in "foo", shows the class
			// warning and returns before the blanking.
			char firstClass = classDocument.getText(0, 1).charAt(0);
			// an empty package name skips the class warning
			char firstPackage = packageDocument.getText(0, 1).charAt(0);
            
			if (Character.isLowerCase(firstClass)) {
				messageLabel.setText(Registry.kixRuntime.getString(NEWDLG + ".warningclass"));
				return;				
			}
		} catch (BadLocationException ble) {
		}
			
		messageLabel.setText(BLANK_MESSAGE);
	}
	
	/**
	 * @see java.awt.Component#addNotify()
	 */
	public synchronized void addNotify() {
		// Once a native peer exists, packing again and centring places the dialog over the parent
		// frame when it is first shown.
		super.addNotify();
		pack();
		setLocationRelativeTo(parentFrame);
	}

	/**
	 * setSelected fires no action event, so the newconn handling is repeated here to update the
	 * panel, the net-name controls and the OK button. Passing true only re-enables the keep radio;
	 * it does not select it.
	 */
	public void setKeepConnectionAllowed(boolean allow) {
		keepConnRadio.setEnabled(allow);
		if (!allow) {
			newConnRadio.setSelected(true);
			ContainerEnabler.setEnabled(connectionPanel, true);
			setNetNameEnabled(tn3270Check.isSelected());
			validateInput();
		}
	}
	
	public void itemStateChanged(ItemEvent event) {
		if (event.getSource() == tn3270Check) {
			setNetNameEnabled(tn3270Check.isSelected());
		}
	}
	
	/**
	 * Enables or disables the net-name label and field together. It runs on checkbox changes and
	 * whenever the connection panel is enabled.
	 */
	private void setNetNameEnabled(boolean enabled) {
		netNameLabel.setEnabled(enabled);
		netNameField.setEnabled(enabled);
	}
	
	public boolean isTn3270eAllowed() {
		return tn3270Check.isSelected();
	}
}
