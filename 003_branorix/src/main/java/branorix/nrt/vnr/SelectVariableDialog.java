package branorix.nrt.vnr;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

import branorix.nrt.glue._Na159;
import branorix.nrt.namespace._Na218;
import branorix.nrt.namespace._Na36;
import branorix.nrt.namespace._Na69;
import branorix.nrt.namespacegui._Na102;
import branorix.nrt.namespacegui._Na195;
import branorix.nrt.namespacegui._Na199;

/**
 *  Select a variable using a variable navigator
 */
class SelectVariableDialog
        extends JDialog
        implements ActionListener, _Na199 {


    private _Na36 selection;
    private _Na218 namespace;
    private _Na102 editor;

    private JButton okButton;
    private JButton cancelButton;
    private int result;
    private _Na69 variables;
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;

    private static final String SVD_KEY = "svd";


    private JFrame owner;


    public SelectVariableDialog(JFrame frame, String title, _Na218 ns, _Na69 v) {

        super(frame, title, true);

        this.owner = frame;


        namespace = ns;
        result = RESULT_CANCEL;
        this.variables = v;

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        editor = new _Na102(namespace, v, true);
        editor._644(this);

        JPanel buttonPanel = new JPanel();

        okButton = new JButton(_Na159._1093._768(SVD_KEY + ".ok"));
        cancelButton = new JButton(_Na159._1093._768(SVD_KEY + ".cancel"));

        okButton.addActionListener(this);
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
            editor._646(this);
            setVisible(false);
        }
        else if (ae.getSource() == cancelButton) {
            result = RESULT_CANCEL;
            editor._646(this);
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
    public _Na36 getSelection() {
        return selection;
    }


    /**
     *  Installed as listener for the variable navigator
     *
     *@param  src  the navigator whose selection changed
     */
    public void _1036(_Na195 src) {

        selection = src._1021();
        okButton.setEnabled(selection != null);
    }



    /**
     *  Releases the variable navigator and disposes the dialog
     */

    public void dispose() {

        editor._629();
        super.dispose();
    }


    public synchronized void addNotify() {

        super.addNotify();

        pack();

        setLocationRelativeTo(owner);
    }


}
