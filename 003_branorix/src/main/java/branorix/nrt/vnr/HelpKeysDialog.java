/*
 * Builds a modal help dialog with four message lines above a two-column table of 23 key/action
 * pairs and an OK button that hides it. Every visible string, including the title, is looked up
 * through Registry.kixRuntime under keys that start with the vnr.helpkeysdlg prefix. The whole
 * layout is assembled in the constructor and then packed and placed over the owner frame. Because
 * the dialog is only hidden, never disposed, here, the same instance can be shown again.
 */
package branorix.nrt.vnr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import branorix.nrt.glue.Registry;

/**
 *  Modal dialog listing the keys and their actions.
 */

class HelpKeysDialog extends JDialog
        implements ActionListener {

    /**
     * Kept as a field so actionPerformed can compare the event source against it by identity.
     */
    private JButton okButton;

    /**
     * Prefix for every resource key the dialog reads, such as vnr.helpkeysdlg.title,
     * vnr.helpkeysdlg.key7 and vnr.helpkeysdlg.ok.
     */
    private static final String HELP_KEYS_DLG_KEY = "vnr.helpkeysdlg";

    /**
     *  Constructor for the HelpKeysDialog object
     *
     * @param  frame  owner frame
     */
    public HelpKeysDialog(Frame frame) {
        // The true argument makes the dialog modal, so a caller's setVisible(true) blocks until OK
        // hides the dialog.
        super(frame, Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".title"), true);
        getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        JPanel topPanel = new MessagePanel();
        // Four rows and one column, one row for each of the four message labels added below.
        topPanel.setLayout(new GridLayout(4,1));

        JLabel label1 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".message1"));
        JLabel label2 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".message2"));
        JLabel label3 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".message3"));
        JLabel label4 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".message4"));
        topPanel.add(label1);
        topPanel.add(label2);
        topPanel.add(label3);
        topPanel.add(label4);



        JPanel keyPanel = new KeyListPanel();
        keyPanel.setBackground(Color.white);
        // GridLayout fills row by row, left to right, so adding each key label right before its
        // action label puts the key in the left column. With a non-zero row count, GridLayout
        // derives the column count from the component count: 46 labels over 23 rows gives (46 +
        // 22) / 23 = 2 columns. Adding a 24th pair without raising the row count gives 48 labels
        // and (48 + 22) / 23 = 3 columns, which would split pairs across rows.
        keyPanel.setLayout(new GridLayout(23, 2));

        JLabel key1 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key1"));
        JLabel action1 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action1"));
        JLabel key2 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key2"));
        JLabel action2 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action2"));
        JLabel key3 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key3"));
        JLabel action3 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action3"));
        JLabel key4 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key4"));
        JLabel action4 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action4"));
        JLabel key5 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key5"));
        JLabel action5 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action5"));
        JLabel key6 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key6"));
        JLabel action6 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action6"));
        JLabel key7 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key7"));
        JLabel action7 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action7"));
        JLabel key8 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key8"));
        JLabel action8 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action8"));
        JLabel key9 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key9"));
        JLabel action9 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action9"));
        JLabel key10 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key10"));
        JLabel action10 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action10"));
        JLabel key11 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key11"));
        JLabel action11 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action11"));
        JLabel key12 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key12"));
        JLabel action12 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action12"));
        JLabel key13 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key13"));
        JLabel action13 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action13"));
        JLabel key14 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key14"));
        JLabel action14 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action14"));
        JLabel key15 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key15"));
        JLabel action15 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action15"));
        JLabel key16 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key16"));
        JLabel action16 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action16"));
        JLabel key17 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key17"));
        JLabel action17 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action17"));
        JLabel key18 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key18"));
        JLabel action18 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action18"));
        JLabel key19 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key19"));
        JLabel action19 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action19"));

        JLabel key20 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key20"));
        JLabel action20 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action20"));
        JLabel key21 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key21"));
        JLabel action21 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action21"));
        JLabel key22 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key22"));
        JLabel action22 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action22"));
        JLabel key23 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".key23"));
        JLabel action23 = new JLabel(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".action23"));

        // Order matters here: key N must come directly before action N to keep each pair on the
        // same grid row.
        keyPanel.add(key1);
        keyPanel.add(action1);
        keyPanel.add(key2);
        keyPanel.add(action2);
        keyPanel.add(key3);
        keyPanel.add(action3);
        keyPanel.add(key4);
        keyPanel.add(action4);
        keyPanel.add(key5);
        keyPanel.add(action5);
        keyPanel.add(key6);
        keyPanel.add(action6);
        keyPanel.add(key7);
        keyPanel.add(action7);
        keyPanel.add(key8);
        keyPanel.add(action8);
        keyPanel.add(key9);
        keyPanel.add(action9);
        keyPanel.add(key10);
        keyPanel.add(action10);
        keyPanel.add(key11);
        keyPanel.add(action11);
        keyPanel.add(key12);
        keyPanel.add(action12);
        keyPanel.add(key13);
        keyPanel.add(action13);
        keyPanel.add(key14);
        keyPanel.add(action14);
        keyPanel.add(key15);
        keyPanel.add(action15);
        keyPanel.add(key16);
        keyPanel.add(action16);
        keyPanel.add(key17);
        keyPanel.add(action17);
        keyPanel.add(key18);
        keyPanel.add(action18);
        keyPanel.add(key19);
        keyPanel.add(action19);

        keyPanel.add(key20);
        keyPanel.add(action20);
        keyPanel.add(key21);
        keyPanel.add(action21);
        keyPanel.add(key22);
        keyPanel.add(action22);
        keyPanel.add(key23);
        keyPanel.add(action23);


        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new FlowLayout());
        okButton = new JButton(Registry.kixRuntime.getString(HELP_KEYS_DLG_KEY + ".ok"));
        // The dialog itself handles the button, so actionPerformed must check which source fired.
        okButton.addActionListener(this);
        bottomPanel.add(okButton);



        // The string-constraint form of add passes North and Center to the BorderLayout as
        // placement constraints.
        panel.add("North", topPanel);
        panel.add("Center", keyPanel);
        // An empty title gives a plain titled-border frame around the messages and key table,
        // without the OK button.
        panel.setBorder(new TitledBorder(""));

        getContentPane().add("Center", panel);
        getContentPane().add("South", bottomPanel);

        // Packing must come before setLocationRelativeTo, because centring uses the dialog's final
        // size.
        pack();
        setLocationRelativeTo(frame);
    }



    /**
     *  Hides the dialog when the OK button is pressed
     *
     * @param  evt  the action event
     */
    public void actionPerformed(ActionEvent evt) {
        // Only hides the dialog, which ends the modal wait in the caller and leaves the instance
        // reusable.
        if (evt.getSource() == okButton) {
            setVisible(false);
        }
    }



    private final class MessagePanel extends JPanel {

        /**
         * Overriding getInsets gives the message rows fixed padding of 5 pixels on every side. The
         * layout manager reads this value when it sizes and places the labels.
         */
        public Insets getInsets() {
            return new Insets(5, 5, 5, 5);
        }
    }


    private final class KeyListPanel extends JPanel {

        public Insets getInsets() {
            // Gives the key table 10 pixels above and below, 85 on the left and 75 on the right,
            // which pushes both columns in from the panel edges.
            return new Insets(10, 85, 10, 75);
        }


    }



}
