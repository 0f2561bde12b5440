/*
 * Asks a modal question with three buttons and records which one ended it. Each button calls
 * actionPerformed, which stores "GUI_AND_ROUTER" or "GUI_ONLY" for the first two and leaves the
 * choice null for Cancel, then disposes the dialog. Closing the window also disposes it with the
 * choice null. The caller shows the dialog, which blocks until disposal, and then reads getChoice.
 * addNotify places the dialog centred over its owner before it appears.
 */
package branorix.webclient.wcrouter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import branorix.util.MultiLineLabel;

/**
 * Asks whether to stop the router with its window, to close only the window
 * and keep routing, or to cancel.
 */
class ExitDialog extends Dialog implements ActionListener {

    private Button routerButton;
    private Button guiButton;
    private Button cancelButton;
    private Frame owner;
    private String choice = null;

    private final class WindowCloser extends WindowAdapter {

        public void windowClosing(WindowEvent e) {
            dispose();
        }
    }

    /**
     * Builds the modal dialog.
     * @param   owner   Router window.
     */
    public ExitDialog(Frame owner) {

        super(owner, "Exit", true);

        this.owner = owner;
        setLayout(new BorderLayout());

        add("Center", new MultiLineLabel("Stop the router and close its window,\nor close only the window and keep routing?", 15, 10));

        routerButton = new Button("Exit GUI and Router");
        routerButton.addActionListener(this);
        guiButton = new Button("Close GUI Only");
        guiButton.addActionListener(this);
        cancelButton = new Button("Cancel");
        cancelButton.addActionListener(this);

        Panel buttons = new Panel();
        buttons.setLayout(new FlowLayout());
        buttons.add(routerButton);
        buttons.add(guiButton);
        buttons.add(cancelButton);
        add("South", buttons);

        addWindowListener(new WindowCloser());
        pack();
    }

    /**
     * Centres the dialog over its owner when it is about to be shown.
     */
    public void addNotify() {

        super.addNotify();
        // Packs again once the native peer exists, so that getSize returns the size that is
        // centred.
        pack();

        Dimension parentDims = owner.getSize();
        Dimension childDims = getSize();
        Point parentLoc = owner.getLocation();
        // Example: an owner at (100, 50) sized 800x600 and a dialog sized 300x120 give x = 100 +
        // 250 = 350 and y = 50 + 240 = 290.
        int x = parentLoc.x + (parentDims.width - childDims.width) / 2;
        int y = parentLoc.y + (parentDims.height - childDims.height) / 2;

        // A dialog larger than an owner placed near the top-left corner would get a negative
        // position, which is clamped to 0.
        if (x < 0) x = 0;
        if (y < 0) y = 0;

        setLocation(x, y);
        setResizable(false);
    }

    public void actionPerformed(ActionEvent evt) {

        Object obj = evt.getSource();

        if (obj == routerButton) {
            choice = "GUI_AND_ROUTER";
        }
        else if (obj == guiButton) {
            choice = "GUI_ONLY";
        }

        dispose();
    }

    /**
     * Returns "GUI_AND_ROUTER", "GUI_ONLY", or null if the exit was cancelled.
     */
    public String getChoice() {
        return choice;
    }
}
