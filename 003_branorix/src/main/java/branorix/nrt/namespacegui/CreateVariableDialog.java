package branorix.nrt.namespacegui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceFilter;
import branorix.util.ValidatedDocument;
import branorix.util.IdentifierField;

/**
 * A modal dialog for creating a new variable in the namespace.
 *
 */
public class CreateVariableDialog extends JDialog
						implements ActionListener, DocumentListener {

	/** Result returned when the user confirmed the dialog */
	public static final int RESULT_OK = 1;
	/** Result returned when the user cancelled the dialog */
	public static final int RESULT_CANCEL = 2;

	private JRadioButton vectorButton;
	private JRadioButton stringButton;

	private IdentifierField nameField;
	private ValidatedDocument nameDocument;
	private JTextField valueField;
	private JTextField defaultField;
	private JTextField currentField;

	private JLabel defaultLabel;
	private JLabel currentLabel;

	private JButton okButton;
	private JButton cancelButton;
	private JFrame ownerFrame;
	/**
	 * Stays 0 unless OK or Cancel was used. Closing the window any other way leaves it as neither
	 * RESULT_OK nor RESULT_CANCEL.
	 */
	private int result;
	private NameSpaceVariable variable;
	private JLabel errorLabel;
	/**
	 * All spaces, so the error label keeps a fixed width and the packed dialog does not resize
	 * when a message appears.
	 */
	private String BLANK="                                                                                                                              ";

	private static final String KEY_PREFIX = "cvd.";
	private static final String OK_COMMAND = "ok";


    /**
     * Creates a modal NameSpace variable editor.
     *
     * @param frame the owner frame
     * @param selectMe the currently selected variable, used to preset the
     *	variable type. May be null.
     * @param exists an enumeration of variables that the user can't use
     * 	because they already exist in the namespace
     */
    public CreateVariableDialog(JFrame frame, NameSpaceFilter selectMe,
    										Enumeration exists) {

    	// Modal, so showing the dialog blocks the caller until it is hidden.
    	super(frame, Registry.kixRuntime.getString(KEY_PREFIX + "title"),
    																	true);
    	ownerFrame = frame;

    	Container panel = getContentPane();
    	panel.setLayout(new BorderLayout());

    	// Name and value

    	JLabel nameLabel = new JLabel(Registry.kixRuntime.getString(
    											KEY_PREFIX + "varname"));
    	JLabel valueLabel = new JLabel(Registry.kixRuntime.getString(
    												KEY_PREFIX + "vardesc"));

    	// Setup name text field

    	Hashtable checkTable = new Hashtable();
    	// Only the names go into the table, each mapped to itself. Duplicate names simply
    	// overwrite one entry.
    	while (exists.hasMoreElements()) {
    		NameSpaceVariable var = (NameSpaceVariable)
									exists.nextElement();
    		checkTable.put(var.getName(), var.getName());
    	}

    	// The field checks typed names against the table of existing names.
    	nameField = new IdentifierField(15, checkTable, false);
    	// Pressing Enter in any text field sends OK_COMMAND. actionPerformed ignores it while the
    	// OK button is disabled.
    	nameField.setActionCommand(OK_COMMAND);
    	nameField.addActionListener(this);

    	// Get the document that JTextField references. Its easier to check
    	// for illegal values if we have access to the document.

    	nameDocument = (ValidatedDocument)
    									nameField.getDocument();
    	// Listening to the document keeps the OK button and the error label in step with every
    	// edit of the name.
    	nameDocument.addDocumentListener(this);
    	valueField = new JTextField(20);
    	valueField.setActionCommand(OK_COMMAND);
    	valueField.addActionListener(this);
    	GridBagLayout gridBag = new GridBagLayout();
    	GridBagConstraints constraints = new GridBagConstraints();
    	Container namePanel = new JPanel();
    	namePanel.setLayout(gridBag);
    	constraints.insets = new Insets(5, 5, 5, 5);

        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill =
        			GridBagConstraints.BOTH;
    	gridBag.setConstraints(nameLabel, constraints);
    	namePanel.add(nameLabel);

        // REMAINDER ends the row, so each label and its field share one row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill =
        			GridBagConstraints.BOTH;
    	gridBag.setConstraints(nameField, constraints);
    	namePanel.add(nameField);

        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill =
        			GridBagConstraints.BOTH;
    	gridBag.setConstraints(valueLabel, constraints);
    	namePanel.add(valueLabel);

        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridheight = 1;
        constraints.weightx = 0;
        constraints.fill =
        			GridBagConstraints.BOTH;
    	gridBag.setConstraints(valueField, constraints);
    	namePanel.add(valueField);

    	// Type

    	stringButton = new JRadioButton(Registry.kixRuntime.getString(
    										KEY_PREFIX + "stringtype"));
    	vectorButton = new JRadioButton(Registry.kixRuntime.getString(
    										KEY_PREFIX + "vectortype"));
    	stringButton.addActionListener(this);
    	vectorButton.addActionListener(this);
    	// The group makes the two type buttons mutually exclusive.
    	ButtonGroup bg = new ButtonGroup();
    	bg.add(stringButton);
    	bg.add(vectorButton);
    	JPanel typePanel = new JPanel();
    	typePanel.setLayout(new GridLayout(2, 1));
    	typePanel.setBorder(BorderFactory.createTitledBorder(
    								Registry.kixRuntime.getString(KEY_PREFIX + "typetitle")));
    	typePanel.add(stringButton);
    	typePanel.add(vectorButton);

    	// Values

    	JPanel valuesPanel = new JPanel();
    	valuesPanel.setLayout(new BorderLayout());
    	valuesPanel.setBorder(BorderFactory.createTitledBorder(
    								Registry.kixRuntime.getString(KEY_PREFIX + "valuestitle")));

    	Container defaultPanel = new JPanel();
    	defaultPanel.setLayout(new BorderLayout());
    	defaultLabel = new JLabel(Registry.kixRuntime.getString(
											KEY_PREFIX + "default"));
    	defaultField = new JTextField(25);
    	defaultField.setActionCommand(OK_COMMAND);
    	defaultField.addActionListener(this);
    	defaultPanel.add(BorderLayout.NORTH, defaultLabel);
    	defaultPanel.add(BorderLayout.CENTER, defaultField);

    	Container currentPanel = new JPanel();
    	currentPanel.setLayout(new BorderLayout());
    	currentLabel = new JLabel(Registry.kixRuntime.getString(
											KEY_PREFIX + "current"));
    	currentField = new JTextField(25);
    	currentField.setActionCommand(OK_COMMAND);
    	currentField.addActionListener(this);
    	currentPanel.add(BorderLayout.NORTH, currentLabel);
    	currentPanel.add(BorderLayout.CENTER, currentField);

    	valuesPanel.add(BorderLayout.NORTH, defaultPanel);
    	valuesPanel.add(BorderLayout.CENTER, currentPanel);

    	// Buttons

    	Container buttonsPanel = new JPanel();
    	okButton = new JButton(
    							Registry.kixRuntime.getString(KEY_PREFIX + "ok"));
    	// Disabled until the name is non-empty and valid; updateStatus enables it.
    	okButton.setEnabled(false);
    	okButton.setActionCommand(OK_COMMAND);
    	okButton.addActionListener(this);
    	cancelButton = new JButton(
    							Registry.kixRuntime.getString(KEY_PREFIX + "cancel"));
    	cancelButton.addActionListener(this);
    	buttonsPanel.add(okButton);
    	buttonsPanel.add(cancelButton);

		errorLabel = new JLabel(BLANK);
		errorLabel.setHorizontalAlignment(JLabel.CENTER);
		errorLabel.setForeground(Color.red);
		Container labPanel = new Box(BoxLayout.X_AXIS);
		labPanel.add(Box.createHorizontalGlue());
		labPanel.add(errorLabel);
    	labPanel.add(Box.createHorizontalGlue());

    	Container labButPanel = new JPanel();
    	labButPanel.setLayout(new BorderLayout());
    	labButPanel.add(BorderLayout.NORTH, labPanel);
    	labButPanel.add(BorderLayout.SOUTH, buttonsPanel);

 		// Layout the dialog

 		panel.add(BorderLayout.NORTH, namePanel);
 		panel.add(BorderLayout.WEST, typePanel);
 		panel.add(BorderLayout.CENTER, valuesPanel);
 		panel.add(BorderLayout.SOUTH, labButPanel);

 		// The first pack sizes the layout. addNotify packs again once the peer exists.
 		pack();

 		// Initialise default selection

 		initSelection(selectMe);
 		nameField.requestFocus();
    }

    //-----------------------------------------------------------------------

    private void initSelection(NameSpaceFilter selVar) {

    	// With no selection, the string type is preset. If the filter class matches neither
    	// branch, no button is selected and buildVariable makes a string variable.
    	if (selVar == null) {
    		stringButton.setSelected(true);
    	} else if (selVar.getFilterClass().equals(
    							(stringVarClass != null) ?
    										stringVarClass :
    										(stringVarClass = loadClass(
												"branorix.nrt.namespace.NameSpaceVariableString")))) {
			stringButton.setEnabled(false);
			vectorButton.setSelected(true);
			disableValueFields();
		} else if (selVar.getFilterClass().equals(
						(stringVectorVarClass != null) ?
									stringVectorVarClass :
									(stringVectorVarClass = loadClass(
									"branorix.nrt.namespace.NameSpaceVariableStringVector")))) {
			stringButton.setSelected(true);
			vectorButton.setEnabled(false);
			enableValueFields();
		}
    }

    //-----------------------------------------------------------------------

    private void enableValueFields() {
		defaultField.setEnabled(true);
		currentField.setEnabled(true);
		defaultLabel.setEnabled(true);
		currentLabel.setEnabled(true);
		defaultLabel.repaint();
		currentLabel.repaint();
    }

    //-----------------------------------------------------------------------

    private void disableValueFields() {
		defaultField.setEnabled(false);
		currentField.setEnabled(false);
		defaultLabel.setEnabled(false);
		currentLabel.setEnabled(false);
		defaultLabel.repaint();
		currentLabel.repaint();
    }

    //-----------------------------------------------------------------------

    public void actionPerformed(ActionEvent evt) {

    	Object source = evt.getSource();

    	// Respond to "Type" radio buttons being selected

    	if (source == stringButton) {
    		// The type buttons only switch the value fields and never close the dialog.
    		enableValueFields();
    		return;

    	// Respond to "Type" radio buttons being selected

    	} else if (source == vectorButton) {
    		disableValueFields();
    		return;
    	}

    	// Respond to buttons being selected

    	if (source == cancelButton) {
  			// Cancel leaves the variable as it was.
  			result = RESULT_CANCEL;
  			setVisible(false);
    	} else if (evt.getActionCommand().equals(OK_COMMAND) &&
    													okButton.isEnabled()) {
    		// The variable is built before hiding, so getVariable is ready when the modal show
    		// returns.
    		buildVariable();
  			result = RESULT_OK;
  			setVisible(false);
  		}
	}

	//-----------------------------------------------------------------------

	/** Gets the result of the dialog
	 * @return RESULT_OK if the user confirmed the dialog, RESULT_CANCEL if it was cancelled
	 */
	public int getResult() {
		// The value is 0 if the dialog was closed without OK or Cancel.
		return result;
	}

    //-----------------------------------------------------------------------

	/** Gets the variable held by the dialog
	 * @return the variable
	 */
	public NameSpaceVariable getVariable() {
		// Null until OK is confirmed.
		return variable;
	}

    //-----------------------------------------------------------------------

    private void buildVariable() {

    	// A vector keeps only the name and description. The default and current values are used
    	// for string variables only.
    	if (vectorButton.isSelected()) {
    		variable = new NameSpaceVariableStringVector(
    								nameField.getText(), valueField.getText());
    	} else {
    		NameSpaceVariableString sVar = new NameSpaceVariableString(
    								nameField.getText(), valueField.getText());
    		sVar.setDefaultValue(defaultField.getText());
    		sVar.setValue(currentField.getText());
    		variable = sVar;
    	}
    }

    //-----------------------------------------------------------------------

    /** DocumentListener callback, this is used to monitor the names of variables being added to the namespace
     * making sure that they are valid and do not match an existing name
     * @param e	the event generated by the JTextField which the variable name is being entered in
     */
	public void removeUpdate(DocumentEvent e) {
		updateStatus();
	}

    //-----------------------------------------------------------------------

    /** DocumentListener callback, this is used to monitor the names of variables being added to the namespace
     * making sure that they are valid and do not match an existing name
     * @param e	the event generated by the JTextField which the variable name is being entered in
     */
	public void changedUpdate(DocumentEvent e) {
		updateStatus();
	}

    //-----------------------------------------------------------------------

    //-----------------------------------------------------------------------

    /** DocumentListener callback, this is used to monitor the names of variables being added to the namespace
     * making sure that they are valid and do not match an existing name
     * @param e	the event generated by the JTextField which the variable name is being entered in
     */
	public void insertUpdate(DocumentEvent e) {
		updateStatus();
	}

    //-----------------------------------------------------------------------

	private void updateStatus() {

		String enteredName = nameField.getText();

		// An empty name clears the message and disables OK without showing an error.
		if (enteredName.length() == 0) {
			errorLabel.setText(BLANK);
			okButton.setEnabled(false);
		} else if (!nameDocument.isValid()) {
			errorLabel.setText(Registry.kixRuntime.getString(KEY_PREFIX + "error"));
			okButton.setEnabled(false);
		} else {
			// An upper-case first letter only shows a warning; OK stays enabled.
			if (Character.isUpperCase(enteredName.charAt(0))) {
				errorLabel.setText(Registry.kixRuntime.getString(KEY_PREFIX + "warning"));
			} else {
				errorLabel.setText(BLANK);
			}
			okButton.setEnabled(true);
		}
	}

    //-----------------------------------------------------------------------

	/** Called when this dialog is made displayable
	 */
	public synchronized void addNotify() {

	  	// Set the position of the dialog

    	super.addNotify();
    	// Packing again after the peer exists sizes the dialog with real fonts, then centres it on
    	// the owner.
    	pack();
    	setLocationRelativeTo(ownerFrame);
	}

    //-----------------------------------------------------------------------

    private static Class stringVarClass = null;
    private static Class stringVectorVarClass = null;

    static Class loadClass(String name) {

    	try {
    		return Class.forName(name);
    	} catch (ClassNotFoundException e) {
			// A missing class becomes NoClassDefFoundError, an Error, so callers need no catch.
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
