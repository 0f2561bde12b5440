package branorix.nrt.namespacegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceChangeListener;
import branorix.nrt.namespace.NameSpaceClassFilter;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceFilter;
import branorix.nrt.resources.NrtAction;

/** A component which contains a view of a NameSpace in a table.
 *
 */
public class NameSpaceChooser extends JPanel
							implements NameSpaceChangeListener, NameSpaceListener {

	/**
	 * Filtered view of the name space; its selection changes come back through onChange.
	 */
	private NameSpacePanel variableList;
	private NameSpace nameSpace;
	/**
	 * Holds NameSpaceEventListener objects, notified from onChange with the selected variable,
	 * which may be null.
	 */
	private Vector listeners = new Vector();
	private NrtAction createAction;
	private NrtAction deleteAction;
	private NrtAction showAllAction;
	private NrtAction showVectorsAction;
	private NrtAction showStringsAction;
	private NameSpaceLabel statusLabel;

	private static final String VIEW_KEY = "namespaceview";
	private static final Border VIEW_BORDER = BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5),
					BorderFactory.createCompoundBorder(
						BorderFactory.createLoweredBevelBorder(),
											BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	/**
	 * Read only by the selfClass initializer just below, where it is still null, so the first
	 * branch is always taken.
	 */
	private static Class classClass;

	private static final String ICON_PATH = "/branorix/nrt/namespacegui/";
	/**
	 * Must stay declared above newIcon and deleteIcon: static fields are set in text order, and
	 * both icons resolve their resources through this class.
	 */
	private static final Class selfClass =
						(classClass != null) ? classClass : (classClass = loadClass(
																									"branorix.nrt.namespacegui.NameSpaceChooser"));
	private static final ImageIcon newIcon =
						new ImageIcon(selfClass.getResource(
												ICON_PATH + "new.gif"));
	private static final ImageIcon deleteIcon =
						new ImageIcon(selfClass.getResource(
												ICON_PATH + "del.gif"));

	/** Creates a new NameSpace view showing all variable types
	 * @param nameSpace The nameSpace we are viewing
	 * @param scanner the variable passed on to the inner view
	 */
	public NameSpaceChooser(NameSpace nameSpace,
													NameSpaceFilter scanner) {
		// Delegates with false, so the delete button, the filter combo and the delete key are all
		// set up.
		this(nameSpace, scanner, false);
	}

	/** Creates a new NameSpace view
	 * @param nameSpace The nameSpace we are viewing
	 * @param scanner the variable passed on to the inner view
	 * @param showStringVectorsOnly true if this view will only display string vector objects
	 */
	public NameSpaceChooser(NameSpace nameSpace,
										NameSpaceFilter scanner,
										boolean showStringVectorsOnly) {

		this.nameSpace = nameSpace;
		// Registered before the view exists so that onChanged can keep the delete action in step
		// with reference counts.
		nameSpace.addListener(this);

		setLayout(new BorderLayout());
		variableList = new NameSpaceView(nameSpace,
												scanner, showStringVectorsOnly);
		variableList.setBorder(VIEW_BORDER);
		variableList.addListener(this);

		add("Center", variableList);

		// The actions must exist before createToolBar, which adds them to buttons, and before the
		// delete key is bound.
		createActions();
		add("North", createToolBar(showStringVectorsOnly));

		statusLabel = new NameSpaceLabel();
		add("South", statusLabel);
		// Nothing is selected yet, so the label starts with the no-variable text.
		statusLabel.setText(Registry.kixRuntime.getString(KEY_PREFIX + "novar"));

		if (!showStringVectorsOnly) {

			// Support pressing delete to delete the selected variable.

			KeyStroke keyStroke = KeyStroke.getKeyStroke(127, 0, false);
	  		// WHEN_IN_FOCUSED_WINDOW makes the key work anywhere in the window, not only when this
	  		// panel has focus. It is bound only when the delete button is shown.
	  		registerKeyboardAction(deleteAction, "delete", keyStroke, WHEN_IN_FOCUSED_WINDOW);
		}
	}

	//-----------------------------------------------------------------------

	private void createActions() {
		createAction = new CreateAction();
		deleteAction = new DeleteAction();
		showAllAction = new ShowAllAction();
		showVectorsAction = new ShowVectorsAction();
		showStringsAction = new ShowStringsAction();

		// Stays disabled until onChange or onChanged reports a selected variable with a reference
		// count of zero.
		deleteAction.setEnabled(false);
	}

	//-----------------------------------------------------------------------

	private JToolBar createToolBar(boolean justStringVectors) {

		JToolBar tBar = new JToolBar();
		tBar.setFloatable(false);

		JButton tButton = tBar.add(createAction);
		createAction.applyTo(tButton);

		// A string-vector-only chooser offers creation only: no delete button and no filter combo.
		if (!justStringVectors) {

			tButton = tBar.add(deleteAction);
			deleteAction.applyTo(tButton);

			tBar.addSeparator();

			Container comboPanel = new Box(BoxLayout.Y_AXIS);
			comboPanel.add(Box.createVerticalGlue());

			Object[] actions = { showAllAction,
							showVectorsAction, showStringsAction };
			JComboBox combo = new JComboBox(actions);
			combo.setEditable(false);
			// Set before the listener is added, so no filter action runs while the chooser is
			// being built.
			combo.setSelectedIndex(0);
			combo.addActionListener(new ComboActionListener());
			comboPanel.add(combo);
			comboPanel.add(Box.createVerticalGlue());

			tBar.add(comboPanel);
		}
		return(tBar);
	}

	//-----------------------------------------------------------------------

	/** Combo Action listener. Used to listen to action events that occur in the
	 * combo box and then relay them through to the appropriate action for the
	 *  combo box entry selected.
	 */
	private final class ComboActionListener implements ActionListener {

		public void actionPerformed(ActionEvent evt) {

			// The combo items are the NrtActions themselves, shown through their toString, so the
			// selected item can be run directly.
			NrtAction realAction = (NrtAction)
											((JComboBox)evt.getSource()).
																getSelectedItem();
		 	realAction.actionPerformed(evt);
		}
	}

	//-----------------------------------------------------------------------

	/** Gets the action used to create new variables
	 * @return the action
	 */
	public NrtAction getCreateAction() {
		return createAction;
	}

	/** Gets the action used to delete variables from the table
	 * @return the action
	 */
	public NrtAction getDeleteAction() {
		return deleteAction;
	}

	/** Gets the action used to show all variables
	 * @return the action
	 */
	public NrtAction getShowAllAction() {
		return showAllAction;
	}

	/** Gets the action used to show only string vector variables
	 * @return the action
	 */
	public NrtAction getShowVectorsAction() {
		return showVectorsAction;
	}

	/** Gets the action used to show only string variables
	 * @return the action
	 */
	public NrtAction getShowStringsAction() {
		return showStringsAction;
	}

	/** Sets the selected variable
	 * @param varToSelect the variable to select
	 */
	public void setSelectedVariable(NameSpaceVariable varToSelect) {
		variableList.setSelectedVariable(varToSelect);
	}

	/** Gets the selected variable
	 * @return the selected variable
	 */
	public NameSpaceVariable getSelectedVariable() {
		return(variableList.getSelectedVariable());
	}

	//-----------------------------------------------------------------------

	private void deleteVariable() {
		// Does nothing with no selection; the variable is removed only on an explicit YES, so
		// closing the dialog keeps it.
		NameSpaceVariable sVar = variableList.getSelectedVariable();

		if (sVar != null) {
			String[] extraText = { sVar.getName() };
			int result = JOptionPane.showConfirmDialog(
							(JFrame)SwingUtilities.getAncestorOfClass((frameClass != null) ?
													 frameClass :
													 (frameClass = loadClass("javax.swing.JFrame")), this),
					Registry.kixRuntime.getMessage(KEY_PREFIX + "deleteconfirm", extraText),
					Registry.kixRuntime.getString(KEY_PREFIX + "deleteconfirm.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (result == JOptionPane.YES_OPTION) {
				nameSpace.removeVariable(sVar);
			}
		}
	}

	//-----------------------------------------------------------------------

	private void showNewDialog() {
		Container ownerFrame = SwingUtilities.getAncestorOfClass((frameClass != null) ?
													 frameClass :
													 (frameClass = loadClass("javax.swing.JFrame")), this);

		// The result and the new variable are read after setVisible returns and before dispose.
		CreateVariableDialog nvDialog = new CreateVariableDialog((JFrame)ownerFrame,
														variableList.getNameSpace(),
														nameSpace.getVariables());
		nvDialog.setVisible(true);

		int result = nvDialog.getResult();
		NameSpaceVariable newVar = nvDialog.getVariable();
		nvDialog.dispose();

		if (result == CreateVariableDialog.RESULT_OK) {
			// The variable must be added before it is selected, or the view has nothing to select.
			nameSpace.addVariable(newVar);
			variableList.setSelectedVariable(newVar);
		}
	}

	//-----------------------------------------------------------------------

	private static final String KEY_PREFIX = VIEW_KEY + ".";

	//------------------------------------------------------------------

	private class CreateAction extends NrtAction {

		public CreateAction() {
			super("namespacegui", "create", newIcon);
		}

		public void actionPerformed(ActionEvent e) {
			showNewDialog();
		}
	}

	//-----------------------------------------------------------------------

	private class DeleteAction extends NrtAction {

		public DeleteAction() {
			super("namespacegui", "delete", deleteIcon);
		}

		public void actionPerformed(ActionEvent e) {
			deleteVariable();
		}
	}

	//-----------------------------------------------------------------------

	private void notifyListeners(NameSpaceVariable variable) {

		if (listeners.size() > 0) {

			// Iterates over a copy, so a listener may add or remove listeners while being
			// notified.
			Vector listenerCopy = (Vector)listeners.clone();
			NameSpaceEvent evt = new NameSpaceEvent(this, variable);

			for (int v = 0; v < listenerCopy.size(); v++) {
				NameSpaceEventListener listener =
								(NameSpaceEventListener)
												listenerCopy.elementAt(v);

				listener.eventOccurred(evt);
			}
		}
	}

	//-----------------------------------------------------------------------

	/** Adds a view listener. Each listener object added will be notified
	 * whenever the current selection in the view changes.
	 * @param newLis the listener to add
	 */
	public void addNameSpaceEventListener(NameSpaceEventListener newLis) {
		listeners.addElement(newLis);
 	}

	/** Removes a view listener.
	 * @param oldLis the listener to remove
	 */
	public void removeNameSpaceEventListener(NameSpaceEventListener oldLis) {
		listeners.removeElement(oldLis);
	}

	//-----------------------------------------------------------------------
	// Implementation of the NameSpaceListener interface

	public void onChange(NameSpaceEvent evt) {

		NameSpaceVariable selVar = evt.getVariable();

		// Update the status label

		if (selVar != null) {

			String[] extraText = { selVar.getName() };
			statusLabel.setText(Registry.kixRuntime.getMessage(KEY_PREFIX + "var", extraText));

			// Only a variable with no references may be deleted.
			if (selVar.getRefCount() == 0) {
				deleteAction.setEnabled(true);
			} else {
				deleteAction.setEnabled(false);
			}

		} else {
			statusLabel.setText(Registry.kixRuntime.getString(KEY_PREFIX + "novar"));
			deleteAction.setEnabled(false);
		}

		// Listeners hear about every selection change, including the change to no selection.
		notifyListeners(selVar);
	}

	//-----------------------------------------------------------------------

	/** Sets the font used by this view. Note that the font will also be used by
	 * the inner table.
	 * @param newFont the font to set
	 */
	public void setFont(Font newFont) {

		// Explicitly set the font for all our children

		Component[] children = getComponents();
		// Children get the font explicitly, because a font set on this panel would only reach
		// children that have none of their own.
		for (int c = 0; c < children.length; c++) {
			children[c].setFont(newFont);
		}

		// Set the default font, note this won't pass down to our
		// children since we set their's explicitly

		super.setFont(newFont);
		// Font changes alter sizes, so the layout is redone.
		revalidate();
	}

	//-----------------------------------------------------------------------

	public void dispose() {
		// After this the chooser no longer hears selection changes from the inner view.
		listeners.removeAllElements();
		variableList.removeListener(this);
		variableList.clear();
	}

	//-----------------------------------------------------------------------
	// Implementation of the NameSpaceChangeListener interface

	public void onCleared(branorix.nrt.namespace.NameSpaceEvent evt) {
	}

	public void onChanged(branorix.nrt.namespace.NameSpaceEvent evt) {
		// Only the selected variable matters, because the delete action reflects just that
		// variable.
		if (evt.getVariable() == variableList.getSelectedVariable()) {
			if (evt.getVariable().getRefCount() == 0) {
				deleteAction.setEnabled(true);
			} else {
				deleteAction.setEnabled(false);
			}
		}
	}

	public void onAdded(branorix.nrt.namespace.NameSpaceEvent evt) {
	}

	public void onRemoved(branorix.nrt.namespace.NameSpaceEvent evt) {
	}

	//-----------------------------------------------------------------------
	// Miscellaneous sizing stuff

	public Dimension getPreferredSize() {
		// A fixed size, whatever the number of variables.
		return(new Dimension(500, 200));
	}

	//-----------------------------------------------------------------------

	private static Class frameClass = null;
	private static Class stringVarClass = null;
	private static Class stringVectorVarClass = null;

	/**
	 * Turns the checked exception into an Error, so it can be called in field initializers and
	 * expressions that cannot throw checked exceptions.
	 */
	static Class loadClass(String name){
	  	try {
	  		return Class.forName(name);
	  	} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
	  	}
  	}

	//-----------------------------------------------------------------------

	/** Shows all variables in the table
	 */
	private class ShowAllAction extends NrtAction {

		public ShowAllAction() {
			super("namespacegui", "showall");
		}

		public void actionPerformed(ActionEvent e) {
			variableList.setNameSpace(null);
		}

		/** Returns the long description as the title, so that the
		 * action is displayed correctly in a combo box.
		 * @return the title
		 */
		public String toString() {
			return (String)getValue(NrtAction.LONG_DESCRIPTION);
		}
	}

	//-----------------------------------------------------------------------

	/** Shows only the string vector variables, using a NameSpaceClassFilter filter
	 */
	private class ShowVectorsAction extends NrtAction {

		public ShowVectorsAction() {
			super("namespacegui", "showvectors");
		}

		public void actionPerformed(ActionEvent e) {
			variableList.setNameSpace(new NameSpaceClassFilter(
					(stringVarClass != null) ? stringVarClass :
						 (stringVarClass = loadClass("branorix.nrt.namespace.NameSpaceVariableString"))));
		}

		/** Returns the long description as the title, so that the
		 * action is displayed correctly in a combo box.
		 * @return the title
		 */
		public String toString() {
			return (String)getValue(NrtAction.LONG_DESCRIPTION);
		}
	}

	//-----------------------------------------------------------------------

	/** Shows only the string variables, using a NameSpaceClassFilter filter
	 */
	private class ShowStringsAction extends NrtAction {

		public ShowStringsAction() {
			super("namespacegui", "showstrings");
		}

		public void actionPerformed(ActionEvent e) {
			variableList.setNameSpace(new NameSpaceClassFilter(
					(stringVectorVarClass != null) ? stringVectorVarClass :
					 (stringVectorVarClass = loadClass("branorix.nrt.namespace.NameSpaceVariableStringVector"))));
		}

		/** Returns the long description as the title, so that the
		 * action is displayed correctly in a combo box.
		 * @return the title
		 */
		public String toString() {
			return (String)getValue(NrtAction.LONG_DESCRIPTION);
		}
	}

	//-----------------------------------------------------------------------
}
