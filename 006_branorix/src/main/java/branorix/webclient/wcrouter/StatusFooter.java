package branorix.webclient.wcrouter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * Footer of the router window showing the router's latest message.  Each
 * message is also written to the console.
 */
class StatusFooter extends Panel implements ItemObserver {

    private Label message;

    /**
     * Initializes with an empty message.
     */
    public StatusFooter() {
        setLayout(new BorderLayout());
        // Starts blank until the first message.
        message = new Label(" ");
        message.setBackground(SystemColor.control);
        add("Center", message);
    }

    /**
     * Shows an error message.
     */
    public void itemAdded(String event) {
        System.err.println(event);
        show(event, Color.red);
    }

    /**
     * Shows an information message.
     */
    public void itemRemoved(String event) {
        System.out.println(event);
        show(event, SystemColor.controlText);
    }

    /**
     * Shows an information message.
     */
    public void itemUpdated(String event) {
        System.out.println(event);
        show(event, SystemColor.controlText);
    }

    private void show(String event, Color color) {
        // Each message replaces the previous one; only the latest is shown.
        message.setForeground(color);
        message.setText(event);
    }
}
