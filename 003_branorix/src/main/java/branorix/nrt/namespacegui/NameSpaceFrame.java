package branorix.nrt.namespacegui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.resources.NrtAction;
import branorix.util.FontDialog;

class NameSpaceFrame extends JInternalFrame {

    private NameSpace nameSpace;
    private NameSpaceChooser panel;
    private static final String FRAME_NAME = "namespaceview";
	
    public NameSpaceFrame(NameSpace na) {
	super(Registry.kixRuntime.getString(FRAME_NAME + ".title"),
	      true, false, false, true);
	setName(FRAME_NAME);
	getContentPane().setLayout(new BorderLayout());
	nameSpace = na;
	panel = new NameSpaceChooser(na, null);
	Font nsFont = Registry.properties.getFont(fontKey());
	if (nsFont != null) panel.setFont(nsFont);
	getContentPane().add("Center", panel);

	setJMenuBar(createMenuBar());

	setVisible(true);
    }
	
    private JMenuBar createMenuBar() {
	JMenuBar menuBar = new JMenuBar();
	JMenu menu = Registry.kixRuntime.createMenu(FRAME_NAME + ".actions");
	NrtAction action = panel.getCreateAction();
	action.applyTo(menu.add(action));
        action = panel.getDeleteAction();
	action.applyTo(menu.add(action));
	menuBar.add(menu);
	menu = Registry.kixRuntime.createMenu(FRAME_NAME + ".settings");
	action = new FontAction();
	action.applyTo(menu.add(action));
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

    static NameSpaceChooser panelOf(NameSpaceFrame fr) {
	return fr.panel;
    }

    static String fontKey() { return FRAME_NAME; }

    static Class jFrameClass = null;

    private class FontAction extends NrtAction {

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
   	    FontDialog dlg =
		new FontDialog(fr, "Select Font", true,
				       panelOf(NameSpaceFrame.this).getFont());
   	    dlg.setVisible(true);
	    Font selectedFont = dlg.getSelectedFont();
	    if (selectedFont != null) {
		panelOf(NameSpaceFrame.this).setFont(selectedFont);	
		Registry.properties.putFont(NameSpaceFrame.fontKey(), selectedFont);
	    }
	}
    }
}
