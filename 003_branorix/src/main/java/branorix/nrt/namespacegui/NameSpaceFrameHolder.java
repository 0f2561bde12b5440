package branorix.nrt.namespacegui;

import branorix.nrt.namespace._Na218;
import branorix.nrt.workspace._Na145;

public class NameSpaceFrameHolder {

    private _Na218 nameSpace;
    private NameSpaceFrame frame;
    private _Na145 workspace;

    public NameSpaceFrameHolder(_Na218 nameSpace) {
	this.nameSpace = nameSpace;
    }

    public NameSpaceFrame getFrame() { 
	return frame;
    }

    public void setWorkspace(_Na145 wspace) {
	workspace = wspace;	
    }
	
    public void open() {
	if (frame == null) {
	    frame = new NameSpaceFrame(nameSpace);
	    workspace._870(frame);	
	}
    }

}
