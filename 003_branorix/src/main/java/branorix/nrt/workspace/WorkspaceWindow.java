package branorix.nrt.workspace;

import java.awt.Component;

import javax.swing.JFrame;

import branorix.clientapis.emulator._Na78;
import branorix.nrt.glue._Na159;
import branorix.util._Na170;

public class WorkspaceWindow {

	private _Na108 window;
	
	/**
	 * Constructor for WorkspaceWindow.
	 */
	public WorkspaceWindow(_Na78 emulator) {
		super();
		
		window = new _Na108(emulator);
	}

	/**
	 * Returns the frame.
	 * @return JFrame
	 */
	public JFrame getFrame() {
		return window;
	}
	
	public void refresh() {
		window._653();
	}
	
	public void addPanel(Component panel) {
		window._660(panel);
	}
	
	public void removePanel(Component panel) {
		window._657(panel);
	}
	
	public void setMenuEnabled(boolean enabled) {
		window._664(enabled);
	}
	
	public void setVisible(boolean visible) {
		
		if (_Na170._959()) {
            
			// first run: no "runbefore" marker stored yet
			boolean firstRun = ((_Na159._1099.get("runbefore") == null)
                && (!_Na159._1094._323())) ? true : false;
			
            if (firstRun) {
                window._650(false);
            }
            
			window.setVisible(visible);
			
            if (firstRun) {
                _Na159._1099.put("runbefore"," ");
                
                window._666();
                window._650(true);
            }
            
		} else {
			window.setVisible(visible);
		}
	}
}
