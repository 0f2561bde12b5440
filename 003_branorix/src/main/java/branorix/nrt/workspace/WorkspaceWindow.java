/*
 * Wraps a WorkspaceFrame built for the given emulator and passes refresh, panel, menu and frame
 * requests straight through to it. When ProductInfo.isValid() is true, setVisible adds a first-run
 * step.
 */
package branorix.nrt.workspace;

import java.awt.Component;

import javax.swing.JFrame;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.glue.Registry;
import branorix.util.ProductInfo;

public class WorkspaceWindow {

	private WorkspaceFrame window;
	
	/**
	 * Constructor for WorkspaceWindow.
	 */
	public WorkspaceWindow(KixEmulator emulator) {
		super();
		
		window = new WorkspaceFrame(emulator);
	}

	/**
	 * Returns the frame.
	 * @return JFrame
	 */
	public JFrame getFrame() {
		return window;
	}
	
	public void refresh() {
		window.refresh();
	}
	
	public void addPanel(Component panel) {
		window.addFrame(panel);
	}
	
	public void removePanel(Component panel) {
		window.removeFrame(panel);
	}
	
	public void setMenuEnabled(boolean enabled) {
		window.setMenuEnabled(enabled);
	}
	
	public void setVisible(boolean visible) {
		
		if (ProductInfo.isValid()) {
            
			// first run: no "runbefore" marker stored yet
			boolean firstRun = ((Registry.properties.get("runbefore") == null)
                && (!Registry.settings.isOpen())) ? true : false;
			
            // A first run means there is no "runbefore" property and no open settings. Saving is
            // disabled while the frame appears, and the marker is stored so later calls skip this
            // step. showHelpCompiler runs before saving is re-enabled.
            if (firstRun) {
                window.setSaveEnabled(false);
            }
            
			window.setVisible(visible);
			
            if (firstRun) {
                Registry.properties.put("runbefore"," ");
                
                window.showHelpCompiler();
                window.setSaveEnabled(true);
            }
            
		} else {
			window.setVisible(visible);
		}
	}
}
