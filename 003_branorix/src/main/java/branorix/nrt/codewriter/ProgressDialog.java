/*
 * Modal dialog showing a message above a progress bar; setProgress updates both. Once the bar
 * reaches its maximum, a one-shot two-second timer hides the dialog, releasing any caller blocked
 * in setVisible(true).
 */
package branorix.nrt.codewriter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ProgressDialog extends JDialog implements ChangeListener, ActionListener {

	private JProgressBar progressBar;
	private JLabel lblMessage;

	private Timer timer;

	public ProgressDialog(Frame owner, String title) {
		super(owner, title, true);

		progressBar = new JProgressBar();
		progressBar.addChangeListener(this);

		lblMessage = new JLabel();
		// メッセージ欄の幅は固定し、高さが得られない場合は既定値を使う
		Dimension d = lblMessage.getPreferredSize();
		// The fixed 400-pixel width keeps the packed dialog the same size whatever message is set;
		// a height of 50 is used when the empty label reports none.
		d.width = 400;
		if (d.height == 0) {
			d.height = 50;
		}
		lblMessage.setPreferredSize(d);

		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		panel.add("Center", progressBar);
		panel.add("North", lblMessage);
		c.add("Center", panel);
		pack();
		setLocationRelativeTo(owner);

		timer = new Timer(2000 , this);
		// Fires once, two seconds after it is started.
		timer.setRepeats(false);
	}

	public void setProgress(int val, String message) {
		lblMessage.setText(message);
		progressBar.setValue(val);
	}

	public void actionPerformed(ActionEvent e) {
		setVisible(false);
		timer.stop();
	}

	public void stateChanged(ChangeEvent e) {
		// Reaching the maximum, 100 by default, starts the close timer; lower values do nothing.
		if (progressBar.getValue() == progressBar.getMaximum()) {
			timer.start();
		}
	}

}
