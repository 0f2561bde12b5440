/*
 * Shows a modal dialog that wraps a NameSpaceChooser over the given namespace and filter, and
 * listens to its events to track the chosen variable. OK is enabled only while a non-null variable
 * is selected. After setVisible(true) returns, callers read getResult and then getSelection.
 * Calling dispose also releases the chooser.
 */
package branorix.nrt.vnr;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceFilter;
import branorix.nrt.namespacegui.NameSpaceChooser;
import branorix.nrt.namespacegui.NameSpaceEvent;
import branorix.nrt.namespacegui.NameSpaceEventListener;

/**
 *  Select a variable using a variable navigator
 */
class SelectVariableDialog
        extends JDialog
        implements ActionListener, NameSpaceEventListener {


    /**
     * Last variable reported by the chooser; it may be null.
     */
    private NameSpaceVariable selection;
    private NameSpace namespace;
    private NameSpaceChooser editor;

    private JButton okButton;
    private JButton cancelButton;
    private int result;
    private NameSpaceFilter variables;
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;

    private static final String SVD_KEY = "svd";


    private JFrame owner;


    public SelectVariableDialog(JFrame frame, String title, NameSpace ns, NameSpaceFilter v) {

        super(frame, title, true);

        this.owner = frame;


        namespace = ns;
        // Starts as cancel, so closing the window without pressing either button reports
        // RESULT_CANCEL.
        result = RESULT_CANCEL;
        this.variables = v;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        editor = new NameSpaceChooser(namespace, v, true);
        editor.addNameSpaceEventListener(this);

        JPanel buttonPanel = new JPanel();

        okButton = new JButton(Registry.kixRuntime.getString(SVD_KEY + ".ok"));
        cancelButton = new JButton(Registry.kixRuntime.getString(SVD_KEY + ".cancel"));

        okButton.addActionListener(this);
        // Stays disabled until eventOccurred reports a non-null variable.
        okButton.setEnabled(false);
        cancelButton.addActionListener(this);

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        contentPane.add("Center", editor);
        contentPane.add("South", buttonPanel);

        pack();
    }


    /**
     *  Listen to ok/cancel button
     *
     *@param  ae  the action event
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == okButton) {
            result = RESULT_OK;
            // Detaching the listener freezes the selection, so later chooser events cannot change
            // it after the result is set.
            editor.removeNameSpaceEventListener(this);
            setVisible(false);
        }
        else if (ae.getSource() == cancelButton) {
            // The selection is left as it was, so callers should check getResult before trusting
            // getSelection.
            result = RESULT_CANCEL;
            editor.removeNameSpaceEventListener(this);
            setVisible(false);
        }
    }


    /**
     *  Get the dialog result (RESULT_OK/RESULT_CANCEL)
     *
     *@return    The result value
     */
    public int getResult() {
        return result;
    }


    /**
     *  Get the selection
     *
     *@return    The selection value
     */
    public NameSpaceVariable getSelection() {
        return selection;
    }


    /**
     *  Installed as listener for the variable navigator
     *
     *@param  src  the navigator whose selection changed
     */
    public void eventOccurred(NameSpaceEvent src) {

        // Each event overwrites the selection; a null variable disables OK again.
        selection = src.getVariable();
        okButton.setEnabled(selection != null);
    }



    /**
     *  Releases the variable navigator and disposes the dialog
     */

    public void dispose() {

        // Releases the chooser first, then the dialog's own resources.
        editor.dispose();
        super.dispose();
    }


    /**
     * Runs when the dialog first becomes displayable, for example on its first setVisible(true).
     * It packs again and centres the dialog on the owner frame.
     */
    public synchronized void addNotify() {

        super.addNotify();

        pack();

        setLocationRelativeTo(owner);
    }


}
