/*
 * Shows a modal dialog titled from the runtime string table and holding a SplashPanel built with
 * false; once it gains a native peer it is packed and centred on its parent frame.
 */
package branorix.nrt.workspace;

import java.awt.Frame;

import javax.swing.JDialog;

import branorix.nrt.glue.Registry;

public class AboutDialog extends JDialog {

	private Frame parentFrame;
	
	/**
	 * Constructor for AboutDialog.
	 */
	public AboutDialog(Frame parentFrame) {
		super(parentFrame, Registry.kixRuntime.getString("actions.workspace.about.desc"), true);

		SplashPanel aboutPanel = 
			new SplashPanel(false);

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
