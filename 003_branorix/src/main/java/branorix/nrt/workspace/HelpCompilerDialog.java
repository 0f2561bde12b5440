/*
 * Builds a modal dialog with one OK button, which hides the dialog. Its scrollable, read-only HTML
 * pane shows the text returned by Registry.settings.getPath(). The constructor packs the dialog
 * and centres it on its owner, so callers only need to make it visible.
 */
package branorix.nrt.workspace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 * Modal dialog showing the help compiler HTML text with an OK button.
 */
class HelpCompilerDialog extends JDialog implements ActionListener {

    private JButton okButton;
    
    private static final String HELP_KEY = "workspace.helpcompilerdlg";

    public HelpCompilerDialog(Frame owner) {

        super(owner, Registry.kixRuntime.getString(HELP_KEY + ".title"), true);

        // build the display
        getContentPane().setLayout(new BorderLayout());

        JComponent panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.setBorder(new TitledBorder(""));

        // This JEditorPane constructor takes a content type and the text itself, so the string
        // from getPath is rendered as HTML markup rather than loaded as a location.
        JEditorPane contentPane = new JEditorPane(
            "text/html", Registry.settings.getPath());
        contentPane.setEditable(false);
        contentPane.setOpaque(false);
        
        JScrollPane scrollPane = new JScrollPane(contentPane);
        scrollPane.setOpaque(false);
        // Without a preferred size the scroll pane would take the full size of the HTML content.
        // Setting 400 by 200 keeps the dialog compact and lets the rest scroll.
        scrollPane.setPreferredSize(new Dimension(400, 200));
        
        Registry.settings.isOpen();
        
        panel.add("Center", scrollPane);

        JComponent container = new JPanel();
        container.setLayout(new FlowLayout());
        
        okButton = new JButton(Registry.kixRuntime.getString(HELP_KEY + ".ok"));
        okButton.addActionListener(this);
        container.add(okButton);

        getContentPane().add("Center", panel);
        getContentPane().add("South", container);

        pack();
        
        setLocationRelativeTo(owner);
        
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == okButton) {
            setVisible(false);
        }
    }
}
