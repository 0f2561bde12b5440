/*
 * Shows a modal dialog where the user sets a cleanup delay in seconds and whether automatic
 * cleanup is turned off. The constructor builds the delay row, the checkbox and the buttons. The
 * checkbox listener enables or disables the delay row. OK stores the parsed delay and closes the
 * dialog, while Cancel or the window close button only close it. Because the dialog is modal,
 * callers read isConfirmed, getDelaySeconds and isAutoCleanupDisabled after the dialog is
 * dismissed.
 */
package branorix.webclient.wcrouter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import branorix.util.IntRangeField;

class CleanupSettingDialog extends Dialog implements ActionListener,
		ItemListener {

	private Label cleanupLabel;
	private IntRangeField delayField;
	private Label secondsLabel;
	private Button okButton;
	private Button cancelButton;
	private Checkbox disableCheckbox;

	private int delaySeconds;
	private Frame owner;

	/**
	 * Stays false unless OK is pressed, so Cancel and closing the window both report an
	 * unconfirmed dialog.
	 */
	private boolean confirmed = false;

	private final class WindowCloser extends WindowAdapter {

		public void windowClosing(WindowEvent e) {
			// Closing the window acts like Cancel: it disposes without setting confirmed.
			dispose();
		}
	}

	public CleanupSettingDialog(Frame owner, int delaySeconds,
			boolean disableAutoCleanup) {

		super(owner, "Cleanup Setting", true);

		this.owner = owner;
		setLayout(new BorderLayout());

		Container c1 = new Panel();
		Container c2 = new Panel();
		Container c3 = new Panel();
		Container c4 = new Panel();

		c1.setLayout(new GridLayout(2, 1));
		c2.setLayout(new FlowLayout());
		c3.setLayout(new FlowLayout());

		add("Center", c1);

		cleanupLabel = new Label("Remove disconnected items after: ");
		delayField = new IntRangeField(1, 99999);
		delayField.setText(String.valueOf(delaySeconds));
		delayField.setBackground(Color.white);
		secondsLabel = new Label("seconds");

		c2.setLayout(new FlowLayout());
		c2.add(cleanupLabel);
		c2.add(delayField);
		c2.add(secondsLabel);

		disableCheckbox = new Checkbox("Disable automatic cleanup",
				disableAutoCleanup);

		Color colour = SystemColor.control;
		cleanupLabel.setBackground(colour);
		secondsLabel.setBackground(colour);
		disableCheckbox.setBackground(colour);

		c3.add(disableCheckbox);
		disableCheckbox.addItemListener(this);

		c1.add(c2);
		c1.add(c3);

		add("South", c4);

		okButton = new Button("OK");
		okButton.addActionListener(this);

		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(this);

		c4.setLayout(new FlowLayout());
		c4.add(okButton);
		c4.add(cancelButton);

		WindowCloser windowCloser = new WindowCloser();

		setFont(new Font("Dialog", 0, 13));
		addWindowListener(windowCloser);

		// Runs before pack so the delay row starts disabled when automatic cleanup was already
		// off.
		updateEnabledState();
		pack();

		// This initial value is what getDelaySeconds returns after Cancel, or after OK with text
		// that does not parse.
		this.delaySeconds = delaySeconds;
	}

	// Overrides of awt.Component methods

	/**
	 * Notification that the panel is ready to be displayed.
	 */
	public synchronized void addNotify() {

		super.addNotify();
		pack();

		Dimension parentDims = owner.getSize();
		Dimension childDims = getSize();

		Point parentLoc = owner.getLocation();
		// Centres the dialog over its owner. With the owner at (100,50) and size 400x300, and the
		// dialog at 200x100, x = 100 + 100 = 200 and y = 50 + 100 = 150.
		int x = parentLoc.x + (parentDims.width - childDims.width) / 2;
		int y = parentLoc.y + (parentDims.height - childDims.height) / 2;

		// A dialog larger than an owner near the screen corner would get a negative position, so
		// each coordinate is clamped to zero.
		if (x < 0) x = 0;
		if (y < 0) y = 0;

		setLocation(x, y);
		pack();
		setResizable(false);

	}

	// Action listener methods.

	public void actionPerformed(ActionEvent evt) {

		Object obj = evt.getSource();

		if (obj == okButton) {

			try {
				// confirmed is set before parsing, so text such as "abc" still confirms the dialog
				// but leaves delaySeconds at its previous value.
				confirmed = true;
				delaySeconds = Integer.valueOf(delayField.getText())
						.intValue();
			}
			catch (NumberFormatException nfe) {
			}

			dispose();
		}

		if (obj == cancelButton) {
			dispose();
		}
	}

	// Item listener methods.

	public void itemStateChanged(ItemEvent evt) {
		if (evt.getSource() == disableCheckbox) {
			updateEnabledState();
		}
	}

	public void updateEnabledState() {

		if (disableCheckbox.getState()) {
			cleanupLabel.setEnabled(false);
			delayField.setEnabled(false);
			secondsLabel.setEnabled(false);
		}
		else {
			cleanupLabel.setEnabled(true);
			delayField.setEnabled(true);
			secondsLabel.setEnabled(true);
		}
	}

	public int getDelaySeconds() {
		return delaySeconds;
	}

	public boolean isAutoCleanupDisabled() {
		// Reads the checkbox directly, so it returns the box's last state even when the dialog was
		// cancelled.
		return disableCheckbox.getState();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
