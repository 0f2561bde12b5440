package branorix.util;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

/**
 * Modal dialog showing a block of read-only text, such as a help page,
 * with an OK button to close it. The text takes the dialog's font.
 */
public class TextDialog extends Dialog implements ActionListener {

    /** Most rows and columns the text area asks for */
    private static final int MAX_ROWS = 24;
    /**
     * These limits cap only the size the text area asks for. The text itself is always passed
     * whole, so any extra is scrolled or wrapped.
     */
    private static final int MAX_COLUMNS = 80;

    private Button okButton;

    /**
     * Constructs the dialog.
     * @param owner The frame owning the dialog
     * @param scrollbars Scrollbars of the text area, one of the
     *               TextArea.SCROLLBARS_ constants
     * @param title The dialog title
     * @param text The text to show
     */
    public TextDialog(Frame owner, int scrollbars, String title, String text) {
        super(owner, title, true);

        // Size the text area to the text, within limits
        int rows=0;
        // Starts at 1 so that empty text still asks for a visible width.
        int columns=1;
        // Returning the delimiters lets each "\n" be counted as a row and keeps empty lines from
        // merging. For example, "ab\ncdef" gives 2 rows and 4 columns.
        StringTokenizer st=new StringTokenizer(text, "\n", true);
        while (st.hasMoreTokens()) {
            String line=st.nextToken();
            if (line.equals("\n")) {
                rows++;
            } else {
                columns=Math.max(columns, line.length());
            }
        }
        // One more row than there are newlines, so text without a newline still gets one row. A
        // trailing newline adds an empty row.
        rows=Math.min(rows+1, MAX_ROWS);
        columns=Math.min(columns, MAX_COLUMNS);

        TextArea area=new TextArea(text, rows, columns, scrollbars);
        area.setEditable(false);

        okButton=new Button("OK");
        okButton.addActionListener(this);
        Panel buttonPanel=new Panel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        buttonPanel.add(okButton);

        setLayout(new BorderLayout());
        add("Center", area);
        add("South", buttonPanel);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                close();
            }
        });
    }

    /**
     * Sizes the dialog for its font and centres it on its owner.
     */
    public void addNotify() {
        // Packing here, after the peer exists, sizes the dialog with the real font metrics.
        super.addNotify();
        pack();
        setLocationRelativeTo(getOwner());
        okButton.requestFocus();
    }

    /**
     * Closes the dialog when OK is pressed.
     * @param event The event
     */
    public void actionPerformed(ActionEvent event) {
        close();
    }

    /**
     * Hiding ends the modal show, and dispose then frees the native window.
     */
    private void close() {
        setVisible(false);
        dispose();
    }
}
