package branorix.nrt.namespacegui;

import branorix.nrt.namespace.NameSpace;
import branorix.nrt.workspace.WorkspaceWindow;

public class NameSpaceFrameHolder {

    private NameSpace nameSpace;
    private NameSpaceFrame frame;
    private WorkspaceWindow workspace;

    public NameSpaceFrameHolder(NameSpace nameSpace) {
	this.nameSpace = nameSpace;
    }

    public NameSpaceFrame getFrame() { 
	return frame;
    }

    public void setWorkspace(WorkspaceWindow wspace) {
	workspace = wspace;	
    }
	
    public void open() {
	if (frame == null) {
	    frame = new NameSpaceFrame(nameSpace);
	    workspace.addPanel(frame);	
	}
    }

}
