package branorix.nrt.namespacegui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import branorix.nrt.glue._Na159;
import branorix.nrt.namespace._Na218;
import branorix.nrt.resources._Na207;
import branorix.util._Na143;

class NameSpaceFrame extends JInternalFrame {

    private _Na218 nameSpace;
    private _Na102 panel;
    private static final String FRAME_NAME = "namespaceview";
	
    public NameSpaceFrame(_Na218 na) {
	super(_Na159._1093._768(FRAME_NAME + ".title"),
	      true, false, false, true);
	setName(FRAME_NAME);
	getContentPane().setLayout(new BorderLayout());
	nameSpace = na;
	panel = new _Na102(na, null);
	Font nsFont = _Na159._1099._543(fontKey());
	if (nsFont != null) panel.setFont(nsFont);
	getContentPane().add("Center", panel);

	setJMenuBar(createMenuBar());

	setVisible(true);
    }
	
    private JMenuBar createMenuBar() {
	JMenuBar menuBar = new JMenuBar();
	JMenu menu = _Na159._1093._766(FRAME_NAME + ".actions");
	_Na207 action = panel._642();
	action._1235(menu.add(action));
        action = panel._640();
	action._1235(menu.add(action));
	menuBar.add(menu);
	menu = _Na159._1093._766(FRAME_NAME + ".settings");
	action = new FontAction();
	action._1235(menu.add(action));
	menuBar.add(menu);
	return menuBar;
    }

    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static _Na102 panelOf(NameSpaceFrame fr) {
	return fr.panel;
    }

    static String fontKey() { return FRAME_NAME; }

    static Class jFrameClass = null;

    private class FontAction extends _Na207 {

	public FontAction() {
	    super("general", "font");
	}

	public void actionPerformed(ActionEvent e) {
	    if (jFrameClass == null) {
		jFrameClass = classForName("javax.swing.JFrame");
	    }
	    JFrame fr =
		(JFrame)SwingUtilities.getAncestorOfClass(
		    jFrameClass, NameSpaceFrame.this);
   	    _Na143 dlg =
		new _Na143(fr, "Select Font", true,
				       panelOf(NameSpaceFrame.this).getFont());
   	    dlg.setVisible(true);
	    Font selectedFont = dlg._866();
	    if (selectedFont != null) {
		panelOf(NameSpaceFrame.this).setFont(selectedFont);	
		_Na159._1099._540(NameSpaceFrame.fontKey(), selectedFont);
	    }
	}
    }
}
