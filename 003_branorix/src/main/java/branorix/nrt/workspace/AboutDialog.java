package branorix.nrt.workspace;

import java.awt.Frame;

import javax.swing.JDialog;

import branorix.nrt.glue._Na159;

public class AboutDialog extends JDialog {

	private Frame parentFrame;
	
	/**
	 * Constructor for AboutDialog.
	 */
	public AboutDialog(Frame parentFrame) {
		super(parentFrame, _Na159._1093._768("actions.workspace.about.desc"), true);

		_Na57 aboutPanel = 
			new _Na57(false);

		getContentPane().add("Center", aboutPanel);
		
		this.parentFrame = parentFrame;
	}

	/**
	 * @see java.awt.Component#addNotify()
	 */
	public void addNotify() {
		super.addNotify();
		pack();
		pack();
		setLocationRelativeTo(parentFrame);
	}

}
