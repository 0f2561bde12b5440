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

import branorix.nrt.glue._Na159;
import branorix.nrt.namespace._Na218;
import branorix.nrt.namespace._Na27;
import branorix.nrt.namespace._Na32;
import branorix.nrt.namespace._Na36;
import branorix.nrt.namespace._Na69;
import branorix.nrt.namespace._Na71;
import branorix.nrt.resources._Na207;

/** A component which contains a view of a NameSpace in a table.
 *
 */
public class _Na102 extends JPanel
							implements _Na27, _Na147 {

	private _Na124 variableList;
	private _Na218 nameSpace;
	private Vector listeners = new Vector();
	private _Na207 createAction;
	private _Na207 deleteAction;
	private _Na207 showAllAction;
	private _Na207 showVectorsAction;
	private _Na207 showStringsAction;
	private _Na216 statusLabel;

	private static final String VIEW_KEY = "namespaceview";
	private static final Border VIEW_BORDER = BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5),
					BorderFactory.createCompoundBorder(
						BorderFactory.createLoweredBevelBorder(),
											BorderFactory.createEmptyBorder(5, 5, 5, 5)));

	private static Class classClass;

	private static final String ICON_PATH = "/branorix/nrt/namespacegui/";
	private static final Class selfClass =
						(classClass != null) ? classClass : (classClass = loadClass(
																									"java.lang.Class"));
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
	public _Na102(_Na218 nameSpace,
													_Na69 scanner) {
		this(nameSpace, scanner, false);
	}

	/** Creates a new NameSpace view
	 * @param nameSpace The nameSpace we are viewing
	 * @param scanner the variable passed on to the inner view
	 * @param showStringVectorsOnly true if this view will only display string vector objects
	 */
	public _Na102(_Na218 nameSpace,
										_Na69 scanner,
										boolean showStringVectorsOnly) {

		this.nameSpace = nameSpace;
		nameSpace._1262(this);

		setLayout(new BorderLayout());
		variableList = new _Na11(nameSpace,
												scanner, showStringVectorsOnly);
		variableList.setBorder(VIEW_BORDER);
		variableList._758(this);

		add("Center", variableList);

		createActions();
		add("North", createToolBar(showStringVectorsOnly));

		statusLabel = new _Na216();
		add("South", statusLabel);
		statusLabel.setText(_Na159._1093._768(KEY_PREFIX + "novar"));

		if (!showStringVectorsOnly) {

			// Support pressing delete to delete the selected variable.

			KeyStroke keyStroke = KeyStroke.getKeyStroke(127, 0, false);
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

		deleteAction.setEnabled(false);
	}

	//-----------------------------------------------------------------------

	private JToolBar createToolBar(boolean justStringVectors) {

		JToolBar tBar = new JToolBar();
		tBar.setFloatable(false);

		JButton tButton = tBar.add(createAction);
		createAction._1235(tButton);

		if (!justStringVectors) {

			tButton = tBar.add(deleteAction);
			deleteAction._1235(tButton);

			tBar.addSeparator();

			Container comboPanel = new Box(BoxLayout.Y_AXIS);
			comboPanel.add(Box.createVerticalGlue());

			Object[] actions = { showAllAction,
							showVectorsAction, showStringsAction };
			JComboBox combo = new JComboBox(actions);
			combo.setEditable(false);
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

			_Na207 realAction = (_Na207)
											((JComboBox)evt.getSource()).
																getSelectedItem();
		 	realAction.actionPerformed(evt);
		}
	}

	//-----------------------------------------------------------------------

	/** Gets the action used to create new variables
	 * @return the action
	 */
	public _Na207 _642() {
		return createAction;
	}

	/** Gets the action used to delete variables from the table
	 * @return the action
	 */
	public _Na207 _640() {
		return deleteAction;
	}

	/** Gets the action used to show all variables
	 * @return the action
	 */
	public _Na207 _634() {
		return showAllAction;
	}

	/** Gets the action used to show only string vector variables
	 * @return the action
	 */
	public _Na207 _645() {
		return showVectorsAction;
	}

	/** Gets the action used to show only string variables
	 * @return the action
	 */
	public _Na207 _630() {
		return showStringsAction;
	}

	/** Sets the selected variable
	 * @param varToSelect the variable to select
	 */
	public void _632(_Na36 varToSelect) {
		variableList._760(varToSelect);
	}

	/** Gets the selected variable
	 * @return the selected variable
	 */
	public _Na36 _633() {
		return(variableList._759());
	}

	//-----------------------------------------------------------------------

	private void deleteVariable() {
		_Na36 sVar = variableList._759();

		if (sVar != null) {
			String[] extraText = { sVar._178() };
			int result = JOptionPane.showConfirmDialog(
							(JFrame)SwingUtilities.getAncestorOfClass((frameClass != null) ?
													 frameClass :
													 (frameClass = loadClass("javax.swing.JFrame")), this),
					_Na159._1093._767(KEY_PREFIX + "deleteconfirm", extraText),
					_Na159._1093._768(KEY_PREFIX + "deleteconfirm.title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (result == JOptionPane.YES_OPTION) {
				nameSpace._1256(sVar);
			}
		}
	}

	//-----------------------------------------------------------------------

	private void showNewDialog() {
		Container ownerFrame = SwingUtilities.getAncestorOfClass((frameClass != null) ?
													 frameClass :
													 (frameClass = loadClass("javax.swing.JFrame")), this);

		_Na0 nvDialog = new _Na0((JFrame)ownerFrame,
														variableList._761(),
														nameSpace._1266());
		nvDialog.setVisible(true);

		int result = nvDialog._3();
		_Na36 newVar = nvDialog._1();
		nvDialog.dispose();

		if (result == _Na0._0) {
			nameSpace._1267(newVar);
			variableList._760(newVar);
		}
	}

	//-----------------------------------------------------------------------

	private static final String KEY_PREFIX = VIEW_KEY + ".";

	//------------------------------------------------------------------

	private class CreateAction extends _Na207 {

		public CreateAction() {
			super("namespacegui", "create", newIcon);
		}

		public void actionPerformed(ActionEvent e) {
			showNewDialog();
		}
	}

	//-----------------------------------------------------------------------

	private class DeleteAction extends _Na207 {

		public DeleteAction() {
			super("namespacegui", "delete", deleteIcon);
		}

		public void actionPerformed(ActionEvent e) {
			deleteVariable();
		}
	}

	//-----------------------------------------------------------------------

	private void notifyListeners(_Na36 variable) {

		if (listeners.size() > 0) {

			Vector listenerCopy = (Vector)listeners.clone();
			_Na195 evt = new _Na195(this, variable);

			for (int v = 0; v < listenerCopy.size(); v++) {
				_Na199 listener =
								(_Na199)
												listenerCopy.elementAt(v);

				listener._1036(evt);
			}
		}
	}

	//-----------------------------------------------------------------------

	/** Adds a view listener. Each listener object added will be notified
	 * whenever the current selection in the view changes.
	 * @param newLis the listener to add
	 */
	public void _644(_Na199 newLis) {
		listeners.addElement(newLis);
 	}

	/** Removes a view listener.
	 * @param oldLis the listener to remove
	 */
	public void _646(_Na199 oldLis) {
		listeners.removeElement(oldLis);
	}

	//-----------------------------------------------------------------------
	// Implementation of the _Na147 interface

	public void _877(_Na95 evt) {

		_Na36 selVar = evt._613();

		// Update the status label

		if (selVar != null) {

			String[] extraText = { selVar._178() };
			statusLabel.setText(_Na159._1093._767(KEY_PREFIX + "var", extraText));

			if (selVar._180() == 0) {
				deleteAction.setEnabled(true);
			} else {
				deleteAction.setEnabled(false);
			}

		} else {
			statusLabel.setText(_Na159._1093._768(KEY_PREFIX + "novar"));
			deleteAction.setEnabled(false);
		}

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
		for (int c = 0; c < children.length; c++) {
			children[c].setFont(newFont);
		}

		// Set the default font, note this won't pass down to our
		// children since we set their's explicitly

		super.setFont(newFont);
		revalidate();
	}

	//-----------------------------------------------------------------------

	public void _629() {
		listeners.removeAllElements();
		variableList._763(this);
		variableList._762();
	}

	//-----------------------------------------------------------------------
	// Implementation of the _Na27 interface

	public void _158(_Na71 evt) {
	}

	public void _157(_Na71 evt) {
		if (evt._327() == variableList._759()) {
			if (evt._327()._180() == 0) {
				deleteAction.setEnabled(true);
			} else {
				deleteAction.setEnabled(false);
			}
		}
	}

	public void _156(_Na71 evt) {
	}

	public void _159(_Na71 evt) {
	}

	//-----------------------------------------------------------------------
	// Miscellaneous sizing stuff

	public Dimension getPreferredSize() {
		return(new Dimension(500, 200));
	}

	//-----------------------------------------------------------------------

	private static Class frameClass = null;
	private static Class stringVarClass = null;
	private static Class stringVectorVarClass = null;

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
	private class ShowAllAction extends _Na207 {

		public ShowAllAction() {
			super("namespacegui", "showall");
		}

		public void actionPerformed(ActionEvent e) {
			variableList._756(null);
		}

		/** Returns the long description as the title, so that the
		 * action is displayed correctly in a combo box.
		 * @return the title
		 */
		public String toString() {
			return (String)getValue(_Na207.LONG_DESCRIPTION);
		}
	}

	//-----------------------------------------------------------------------

	/** Shows only the string vector variables, using a _Na32 filter
	 */
	private class ShowVectorsAction extends _Na207 {

		public ShowVectorsAction() {
			super("namespacegui", "showvectors");
		}

		public void actionPerformed(ActionEvent e) {
			variableList._756(new _Na32(
					(stringVarClass != null) ? stringVarClass :
						 (stringVarClass = loadClass("branorix.nrt.namespace.NameSpaceVariableString"))));
		}

		/** Returns the long description as the title, so that the
		 * action is displayed correctly in a combo box.
		 * @return the title
		 */
		public String toString() {
			return (String)getValue(_Na207.LONG_DESCRIPTION);
		}
	}

	//-----------------------------------------------------------------------

	/** Shows only the string variables, using a _Na32 filter
	 */
	private class ShowStringsAction extends _Na207 {

		public ShowStringsAction() {
			super("namespacegui", "showstrings");
		}

		public void actionPerformed(ActionEvent e) {
			variableList._756(new _Na32(
					(stringVectorVarClass != null) ? stringVectorVarClass :
					 (stringVectorVarClass = loadClass("branorix.nrt.namespace.NameSpaceVariableStringVector"))));
		}

		/** Returns the long description as the title, so that the
		 * action is displayed correctly in a combo box.
		 * @return the title
		 */
		public String toString() {
			return (String)getValue(_Na207.LONG_DESCRIPTION);
		}
	}

	//-----------------------------------------------------------------------
}
