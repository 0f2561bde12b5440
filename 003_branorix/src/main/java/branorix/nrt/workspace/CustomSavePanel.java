/*
 * Lets the user edit the class and package names used when saving and checks both on every
 * keystroke. Valid values are copied into Registry.properties under "class.name" and
 * "package.name". The panel reads its starting values from those properties when it is created,
 * and restoreSettings writes them back. Each document change runs validateFields, which sets the
 * message label, tells the owning DirectoryChooser whether saving is allowed and renames the four
 * listed output files. Pressing Enter in a field recomputes the same allowed flag from the two
 * documents' validity.
 */
package branorix.nrt.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import branorix.nrt.glue.Registry;
import branorix.util.ValidatedDocument;
import branorix.util.DirectoryChooser;
import branorix.util.IdentifierField;

public class CustomSavePanel
		extends JPanel implements ActionListener, DocumentListener {

    private DirectoryChooser owner;

	private static final String CUSTSAVE = "custsave";
	
	private IdentifierField classNameField;
	private JTextField packageField;
	
	private ValidatedDocument packageDocument;
	private ValidatedDocument classDocument;
	
	private static final String OK_COMMAND = "ok";
	private static final String CANCEL_COMMAND = "cancel";
	
	private JLabel messageLabel;
	private String blankMessage = "                                                            ";
	
	private JLabel classFileLabel, beanInfoLabel, manifestLabel, jarLabel;
	
	/**
	 * These are read at construction, before any edit, so restoreSettings can undo whatever
	 * validateFields later writes into the properties.
	 */
	private String originalClassName = (String) Registry.properties.get("class.name");
    private String originalPackageName = (String) Registry.properties.get("package.name");
    
	public CustomSavePanel(DirectoryChooser owner) {
        
        setLayout(new BorderLayout(5, 5));
        
        this.owner = owner;
        
        JPanel panel;
        Container container;
        JLabel label;
        
		// create the class definition panel
		panel = new JPanel();
		panel.setBorder(new TitledBorder(Registry.kixRuntime.getString(CUSTSAVE + ".classdef")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));		

		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		label = new JLabel(Registry.kixRuntime.getString(CUSTSAVE + ".class"));
		container.add(label);
		container.add(Box.createVerticalGlue());
		label = new JLabel(Registry.kixRuntime.getString(CUSTSAVE + ".package"));
		container.add(label);
		panel.add(container);
		
		panel.add(Box.createHorizontalStrut(5));
		
		container = new JPanel();
		container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
		classNameField = new IdentifierField(20);
		classNameField.setActionCommand(OK_COMMAND);
		classNameField.addActionListener(this);
		// The cast assumes the IdentifierField's document is a ValidatedDocument; its isValid
		// result drives every class-name check below.
		classDocument = (ValidatedDocument) classNameField.getDocument();
		classDocument.addDocumentListener(this);
		packageField = new JTextField(20);
		packageField.setActionCommand(OK_COMMAND);
		packageField.addActionListener(this);
		// Package text goes through a QualifiedNameDocument, which keeps only identifier
		// characters and dots from each insertion.
		packageDocument = new QualifiedNameDocument();
		packageField.setDocument(packageDocument);
		packageDocument.addDocumentListener(this);
				
		container.add(classNameField);
		container.add(Box.createVerticalGlue());
		container.add(packageField);
		panel.add(container);
				
		add("North", panel);
		
		// create the panel describing what files 
		// will be produced
		panel = new JPanel();
		panel.setBorder(new TitledBorder(Registry.kixRuntime.getString(CUSTSAVE + ".files")));
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		
		// These are placeholder texts; validateFields replaces them with names built from the
		// class name once both fields are valid.
		classFileLabel = new JLabel("f1");
		beanInfoLabel = new JLabel("f1");
		manifestLabel = new JLabel("f1");
		jarLabel = new JLabel("f1");
		
		panel.add(classFileLabel);
		panel.add(beanInfoLabel);
		panel.add(manifestLabel);
		panel.add(jarLabel);
				
		add("Center", panel);
		
		// add message
		container = new Box(BoxLayout.X_AXIS);
		messageLabel = new JLabel(blankMessage, SwingConstants.CENTER);
		messageLabel.setForeground(Color.red);
		container.add(Box.createHorizontalGlue());
		container.add(messageLabel);
		container.add(Box.createHorizontalGlue());
        messageLabel.setText("RFN");
		add("South", container);
		
		
		// initialize the values
		classNameField.setText(originalClassName);
		packageField.setText(originalPackageName);
		
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
        
        // The allowed flag is cleared first and then set from both documents' validity, so Enter
        // can only enable saving when both names pass.
        owner.setSaveAllowed(false);
        owner.setSaveAllowed(classDocument.isValid() && packageDocument.isValid());
        
	}

	/**
	 * @see javax.swing.event.DocumentListener#changedUpdate(DocumentEvent)
	 */
	public void changedUpdate(DocumentEvent e) {
		validateFields();
	}

	/**
	 * @see javax.swing.event.DocumentListener#insertUpdate(DocumentEvent)
	 */
	public void insertUpdate(DocumentEvent e) {
		validateFields();
	}

	/**
	 * @see javax.swing.event.DocumentListener#removeUpdate(DocumentEvent)
	 */
	public void removeUpdate(DocumentEvent e) {
		validateFields();
	}
	
	/**
	 * Validate the fields and update our status
	 */
	private void validateFields() {

        // check for first letters capitalization
        boolean freeStatus = false;
		// On an empty document getText(0, 1) throws BadLocationException, which is swallowed, so
		// the case check is skipped for an empty field.
		try {
			char firstClass = classDocument.getText(0, 1).charAt(0);
			if (Character.isLowerCase(firstClass)) {
    	        messageLabel.setText("Warning: By convention classes start with an upper case letter");
				// freeStatus records that a warning is showing, so the valid branch below does not
				// blank it. A package warning set later replaces a class warning.
				freeStatus = true;
            }
		} catch (BadLocationException ble) {
		}
		try {
			char firstPackage = packageDocument.getText(0, 1).charAt(0);
			if (Character.isUpperCase(firstPackage)) {
				messageLabel.setText("Warning: By convention packages are in lower case");
				freeStatus = true;
			}
		} catch (BadLocationException ble) {
		}
		
		// The properties are updated only when both names are valid. For example, class "Foo"
		// gives the labels Foo.java, FooBeanInfo.java, Foo.ManifestStub and Foo.jar.
		if (classDocument.isValid() && packageDocument.isValid()) {
            
            if (!freeStatus) {
				messageLabel.setText(blankMessage);
            }
			owner.setSaveAllowed(true);
			
			String className = classNameField.getText();
            Registry.properties.put("class.name",  className);
			Registry.properties.put("package.name", packageField.getText());
            
			// Save this stuff
			Registry.view.clear();
            
			// update file labels
			classFileLabel.setText(className + ".java");
			beanInfoLabel.setText(className + "BeanInfo.java");
			manifestLabel.setText(className + ".ManifestStub");
			jarLabel.setText(className + ".jar");
			
            Registry.refreshable.refresh();
		}
		// The error checks run after the valid branch and overwrite any warning. The class error
		// returns early, so it wins over the package error.
		if (!classDocument.isValid()) {
			
			messageLabel.setText(Registry.kixRuntime.getString(CUSTSAVE + ".badclass"));
			owner.setSaveAllowed(false);
			return;
		}
		if (!packageDocument.isValid()) {
			
			messageLabel.setText(Registry.kixRuntime.getString(CUSTSAVE + ".badpackage"));
			owner.setSaveAllowed(false);
		}
	}

	/**
	 * Restores the names read when the panel was built, then repeats the clear-and-refresh step
	 * that validateFields performs after a valid edit.
	 */
	public void restoreSettings() {
		Registry.properties.put("class.name", originalClassName);
		Registry.properties.put("package.name", originalPackageName);
        Registry.view.clear();
		Registry.refreshable.refresh();
	}
	
}
