/*
 * Modal dialog that edits the shared code-generation hints, starting every field from
 * Registry.hints. On OK, the two numeric fields must be valid, or it beeps and stays open. When
 * they are, all values go into a clone, which is then copied back into Registry.hints in a single
 * copyFrom call. Cancel, or OK after a successful save, only hides the dialog. Registry.hints is
 * never changed except through that copy.
 */
package branorix.nrt.codeview;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import branorix.nrt.glue.EditorHints;
import branorix.nrt.glue.Registry;
import branorix.util.IntegerRangeDocument;
import branorix.util.ValidatedDocument;

/**
 * Lets the user choose how the bean's code is written: indentation, brace
 * placement, cursor movement, waits and comments.
 */
public class CodeGenDialog extends JDialog implements ActionListener
{
    /**
     * Prefix of every resource key, so "title" is read as codegendlg.title.
     */
    private static final String PREFIX = "codegendlg";

    private JTextField indentField;
    private JCheckBox braceBox;
    private JCheckBox absCursorBox;
    private JComboBox waitBox;
    private JTextField waitIntervalField;
    private JComboBox commentBox;
    private JCheckBox jdocBox;

    private JButton okButton;
    private JButton cancelButton;


    public CodeGenDialog(JFrame owner, CodeViewFrame view)
    {

        // getString is static because it is called inside the super call, before an instance
        // method could run.
        super(owner, getString("title"), true);

        EditorHints hints = Registry.hints;

        // IntegerRangeDocument limits the indentation to the range 0 to 16, and its validity is
        // checked on OK.
        indentField = new JTextField(new IntegerRangeDocument(0, 16),
            Integer.toString(hints.getIndentSize()), 4);
        braceBox = new JCheckBox(getString("newlinebrace"), hints.isNewlineBrace());
        absCursorBox = new JCheckBox(getString("abscursor"), hints.isAbsCursorMovement());
        waitBox = new JComboBox(new String[] {
            getString("wait.1"), getString("wait.2"), getString("wait.3") });
        // Wait strategies start at 1 while combo indices start at 0, so strategy 2 selects index
        // 1; actionPerformed adds the 1 back.
        waitBox.setSelectedIndex(hints.getWaitStrategy() - 1);
        // The interval field is limited to the range 0 to 600000.
        waitIntervalField = new JTextField(new IntegerRangeDocument(0, 600000),
            Integer.toString(hints.getHeuristicWaitInterval()), 8);
        commentBox = new JComboBox(new String[] {
            getString("comment.0"), getString("comment.1"), getString("comment.2") });
        // Comment styles map directly onto indices 0 to 2.
        commentBox.setSelectedIndex(hints.getCommentStyle());
        jdocBox = new JCheckBox(getString("jdoc"), hints.isJdocComment());

        // Two columns with as many rows as needed: eight label and field cells, then three check
        // boxes filling cells in order, so the last box sits alone on the sixth row.
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel(getString("indent")));
        fields.add(indentField);
        fields.add(new JLabel(getString("wait")));
        fields.add(waitBox);
        fields.add(new JLabel(getString("waitinterval")));
        fields.add(waitIntervalField);
        fields.add(new JLabel(getString("comment")));
        fields.add(commentBox);
        fields.add(braceBox);
        fields.add(absCursorBox);
        fields.add(jdocBox);

        okButton = new JButton(getString("ok"));
        cancelButton = new JButton(getString("cancel"));
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(okButton);
        buttons.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", fields);
        getContentPane().add("South", buttons);

        pack();
        setLocationRelativeTo(view);
    }


    public void actionPerformed(ActionEvent e)
    {

        if (e.getSource() == okButton)
        {

            // Both range documents must report valid text before parseInt runs. Otherwise the
            // dialog beeps and stays open for correction.
            if (!((ValidatedDocument)indentField.getDocument()).isValid() ||
                !((ValidatedDocument)waitIntervalField.getDocument()).isValid())
            {

                getToolkit().beep();
                return;
            }

            // Edits go into a clone, so Registry.hints changes only through copyFrom, after every
            // field has been read.
            EditorHints edited = (EditorHints)Registry.hints.clone();
            edited.setIndentSize(Integer.parseInt(indentField.getText()));
            edited.setNewlineBrace(braceBox.isSelected());
            edited.setAbsCursorMovement(absCursorBox.isSelected());
            edited.setWaitStrategy(waitBox.getSelectedIndex() + 1);
            edited.setHeuristicWaitInterval(Integer.parseInt(waitIntervalField.getText()));
            edited.setCommentStyle(commentBox.getSelectedIndex());
            edited.setJdocComment(jdocBox.isSelected());

            Registry.hints.copyFrom(edited);
        }

        // Reached after a save and after Cancel; the dialog is hidden, not disposed.
        setVisible(false);
    }


    private static String getString(String key)
    {

        return Registry.kixRuntime.getString(PREFIX + "." + key);
    }
}
