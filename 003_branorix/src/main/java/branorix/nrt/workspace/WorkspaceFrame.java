package branorix.nrt.workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.glue.Registry;
import branorix.nrt.resources.ActionMenuItem;
import branorix.nrt.resources.NrtAction;
import branorix.nrt.vnr.VnrManager;
import branorix.util.DirectoryChooser;
import branorix.util.ImageCache;
import branorix.util.ProductInfo;

/**
 * This is the main workspace frame. Child windows
 * like the codeview, map browser, etc. are added as
 * a JInternalFrame to this frames JDesktopPane instance.
 * Also, this frame is equipped with the necessary listeners
 * and handlers as well as the menu.
 */
public class WorkspaceFrame extends JFrame {
    	/** Whether the workspace has unsaved changes. */
	private static boolean unsaved = false;
	/** The menu items. */
	private NrtAction saveAction;
	/** Save the layout settings on exit */
	private boolean saveLayout = true;
	/** The desktop pane */
	private JDesktopPane desktop;
	/** Some member constants. */
	private static final String WORKSPACE_NAME = "workspace"; 
	/** The frame icon. */
	private Icon frameIcon;
	/** The KiX emulator.*/
	private KixEmulator emulator;
	/** Internal frame listener.*/
	private InternalFrameHandler frameHandler; 
	
	/**
	 * Public constructor.
	 * @param emulator the KiX emulator to use.
	 */
	public WorkspaceFrame(KixEmulator emulator) {
		super(Registry.kixRuntime.getString("workspace.title"));
		
		// An invalid license puts the expired message in the title. A valid one adds the expiry
		// message only when getExpiryDate is not null.
		if (!ProductInfo.isValid()) {
			String date = ProductInfo.getExpiryDate();
			String[] args = { date };
			this.setTitle(Registry.kixRuntime.getString("workspace.title") + " - " + 
			 	Registry.kixRuntime.getMessage("workspace.expired", args));
		}
		else {
			String date = ProductInfo.getExpiryDate();
			if (date != null) {
				String[] args = { date };
				this.setTitle(Registry.kixRuntime.getString("workspace.title") + " - " + 
				 	Registry.kixRuntime.getMessage("workspace.willexpire", args));
			 	
			 }
		 
		}
		this.emulator = emulator;	
		frameHandler = new InternalFrameHandler(); 
		setIconImage(ImageCache.getImage(0));
		// Closing is routed to WindowCloseHandler so that exitWorkspace can cancel it. The frame
		// never closes by itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		// Init frame icon
		frameIcon = new ImageIcon(ImageCache.getImage(0));
		// Try to set the L&F
		try {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception e) {
			System.err.println(Registry.kixRuntime.getErrorMessage(4));
		}
		// Create the desktop pane
		desktop = new JDesktopPane();
		getContentPane().add("Center", desktop);
		// With no layout manager, internal frames keep the bounds that attach restores.
		desktop.setLayout(null);
		// Set the workspace bounds, if available (otherwise pack to a default size)
		Rectangle bounds = Registry.properties.getBounds(WORKSPACE_NAME);
		// Saved bounds take priority. Otherwise the desktop asks for 600 x 400 and pack sizes the
		// frame around it.
		if (bounds != null) {
			setBounds(bounds);
		}
		else {
			desktop.setPreferredSize(new Dimension(600, 400));
			pack();	
		}
		// Register a window event listener and a component listener
		addWindowListener(new WindowCloseHandler());
		addComponentListener(new ComponentBoundsHandler());
		// Build the menu bar and menus
		buildMenus();
	}

	public static void setUnsaved(boolean flag) {
		// Static, so the flag is shared by all frames.
		unsaved = flag;
	}
	
	public void setSaveEnabled(boolean enabled) {
		// saveAction is created in buildMenus, which runs at the end of the constructor.
		saveAction.setEnabled(enabled);
	}
	
	/**
	 * Shows the about box.
	 */
	private void showAbout() {
		AboutDialog abb = new AboutDialog(this);
		abb.setVisible(true);
		abb.dispose();
	}
	
	/**
	 * Opens the HelpCompiler dialog.
	 */
	void showHelpCompiler() {
		new HelpCompilerDialog(this).setVisible(true);
	}
		
	/**
	 * Respond to the file->new item.
	 */
	private void newFile() {
		// Cancel aborts, and Yes continues only if the save succeeds. No, or closing the prompt,
		// continues without saving.
		if (unsaved) {
			int result = askSaveChanges();
			if (result == JOptionPane.CANCEL_OPTION) return;
			else if (result == JOptionPane.YES_OPTION) {
				if (!saveWorkspace()) return;
			}
		}
		// The workspace should be saved...
		// ...now start the application wizard, first get the defaults from the settings and the emulator
		NewClassDialog dlg = new NewClassDialog(this,(String)Registry.properties.get("class.name"),
			(String)Registry.properties.get("package.name"), 
			emulator.getTN3270Host(),
			emulator.getTN3270Port(),
			emulator.getModel(),
			emulator.getHostCodepage(),
			emulator.isTN3270EAllowed());
		// Keeping the old connection is offered only while connected.
		dlg.setKeepConnectionAllowed(emulator.isConnected());
		dlg.setVisible(true);
		dlg.dispose();
		// Switch on the result: 0 is cancel, 1 is finish
		switch(dlg.getResult()) {
			// Any result other than 0 or 1 also does nothing.
			case 0 :
				return;
			case 1 :
				// Store values
				Registry.properties.put("class.name",dlg.getClassName());
				Registry.properties.put("package.name",dlg.getPackageName());
				((VnrManager)Registry.cursor).open();
				if (dlg.isNewConnection()) {
					// The old session is fully disconnected before the new settings are applied
					// and connect is called.
					if (!emulator.isDisconnected()) {
						emulator.disconnect();
						emulator.waitUntilDisconnected();
					}
					emulator.setTN3270Host(dlg.getHost());
					emulator.setTN3270Port(dlg.getPort());
					emulator.setModel(dlg.getModelIndex());
					emulator.setHostCodepage(dlg.getCodePage());
					emulator.setTN3270EAllowed(dlg.isTn3270eAllowed());
					emulator.setPreferredNetname(dlg.getNetName());
					emulator.connect();
				}
				// The view is cleared and refreshed before recording can start.
				Registry.view.clear();
				Registry.refreshable.refresh();
				if (dlg.isRecordImmediately()) Registry.cursor.startRecording();
				break;
		}
	}

	public void refresh() {};

  	/**
  	* Ask for save.
  	*/ 
	private int askSaveChanges() {
		String name = (String)Registry.properties.get("class.name");
		String[] args = { name };
		return JOptionPane.showConfirmDialog(this, Registry.kixRuntime.getMessage("workspace.nosavedlg.message", args), 
			Registry.kixRuntime.getString("workspace.nosavedlg.title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE); 
	}
	
  	/**
  	* Exit workspace dialog.
  	*/
	private void exitWorkspace() {
		int value = JOptionPane.showConfirmDialog(this, Registry.kixRuntime.getString("workspace.exitdlg.message"), 
			Registry.kixRuntime.getString("workspace.exitdlg.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// OK_OPTION and YES_OPTION are both 0, so this is the Yes answer.
		if (value == JOptionPane.OK_OPTION) {
			// Check if the current project needs to be saved
			if (unsaved) {
				int result = askSaveChanges();
				if (result == JOptionPane.CANCEL_OPTION) return;
				else  if (result == JOptionPane.YES_OPTION) {
					if (!saveWorkspace()) return;
				}			
			}
			// A failed properties save is only logged, and the exit still happens.
			if (saveLayout) {
				try {
					Registry.properties.save();
				}
				catch(IOException e) {
					System.err.println(Registry.kixRuntime.getErrorMessage(5));
				}
			}
			// Ends the JVM, so nothing after this runs.
			System.exit(0);
		}
	}

	/**
	 * Saves the workspace.
	 */
	public boolean saveWorkspace() {
		String lastDir = (String)Registry.properties.get("workspace.lastsavedir");
		DirectoryChooser dlg = new DirectoryChooser(this, Registry.kixRuntime.getString("workspace.savedlg.title"), lastDir);
		CustomSavePanel save = new CustomSavePanel(dlg);
		dlg.addToNorth(save);
		// Invoke dialog
		dlg.setVisible(true);
		String path = dlg.getSelectedDirectory();
		dlg.dispose();
		// Null means the chooser was cancelled. The panel settings are restored and nothing is
		// saved.
		if (path == null) {
			save.restoreSettings();
		    return false;
		}
		else {
			// The last directory is remembered before opening, even if the open then fails.
			Registry.properties.put("workspace.lastsavedir", path);
			boolean ok = Registry.settings.open(path);
			// unsaved is cleared only on success.
			if (ok) unsaved = false;
			return ok;
		}
	}

	/**
	 * Builds this frames menu bar with the file and
	 * help menus.
	 */
	private void buildMenus() {
		JMenu fileMenu, helpMenu;
		ActionMenuItem menuItem;
		JMenuBar menu = new JMenuBar();

		// Create the menu item actions

		saveAction = new SaveAction();

		NrtAction exitAction = new ExitAction();

		NrtAction newAction = new NewAction();
		NrtAction helpcompAction = new HelpCompilerAction();

		NrtAction aboutAction = new AboutAction();

		// Build the menus

		fileMenu = Registry.kixRuntime.createMenu("workspace.file");
		helpMenu = Registry.kixRuntime.createMenu("workspace.help");

		// New Menu ---------------------------------------------------------------------
		menuItem = new ActionMenuItem(newAction);

		fileMenu.add((Component)menuItem);
		newAction.applyTo(menuItem);
		// Save Menu --------------------------------------------------------------------------------------
		menuItem = new ActionMenuItem(saveAction);
		fileMenu.add((Component)menuItem);
		saveAction.applyTo(menuItem);
	
		// Exit Menu
		menuItem = new ActionMenuItem(exitAction);

		fileMenu.add((Component)menuItem);
		exitAction.applyTo(menuItem);
		menu.add(fileMenu);
	
		// Help menu
		menuItem = new ActionMenuItem(helpcompAction);
		helpMenu.add((Component)menuItem);
		helpcompAction.applyTo(menuItem);

		menuItem = new ActionMenuItem(aboutAction);
		helpMenu.add((Component)menuItem);
			
		aboutAction.applyTo(menuItem);
		menu.add(helpMenu);

		setJMenuBar(menu);
	
		// Disable the file menu if the license is not valid
		if (!ProductInfo.isValid())
			fileMenu.setEnabled(false);
	}

	/**
	 * Adds a frame as a child to the desktop pane.
	 * @param wnd the child window to add.
	 */
	public void addFrame(Component wnd) {
		// Other component types are ignored. The frame is on the desktop before attach restores
		// its bounds.
		if (wnd instanceof JInternalFrame) {	
			JInternalFrame frame = (JInternalFrame)wnd;
			frame.setFrameIcon(frameIcon);
			desktop.add(frame); 
			frameHandler.attach(frame);
		}
	}

	/**
	 * Removes a frame as a child from the desktop pane.
	 * @param wnd the child window to remove.
	 */
	public void removeFrame(Component wnd) {
		if (wnd instanceof JInternalFrame) {	
			JInternalFrame frame = (JInternalFrame)wnd;
			frame.setFrameIcon(frameIcon);
			frame.setVisible(false);
			desktop.remove(frame);
		}
	}

	/**
	 * Called to enable/disable this frames menu bar.
	 * @param enabled indicates whether the menu sould
	 * be enabled or disabled.
	 */
	public void setMenuEnabled(boolean enabled) {

		JMenuBar bar = this.getJMenuBar();
		Component[] comps = bar.getComponents();
		for (int i = 0; i < comps.length; i++) {
			// Only the top-level menus are toggled, and their items keep their own state.
			comps[i].setEnabled(enabled);
		}
	}

	/**
	 * -------------------------------------------------------------------------------
	 * Inner classes.
	 * -------------------------------------------------------------------------------
	 */

	/**
	* Klasse, die nur beim Schließen des Hauptfensters 
	* benötigt wird.
	*/
	private final class WindowCloseHandler extends WindowAdapter {
		// Public methods
		public void windowClosing(WindowEvent evt) {
			exitWorkspace();
		}			
	}
	
	/**
	 * Class handling the component resize and move
	 * of the main window.
	 */
	private final class ComponentBoundsHandler extends ComponentAdapter {
		public void componentResized(ComponentEvent evt) {
			Component wnd = evt.getComponent();
			// Bounds are stored on every move and resize, so the last value is what exitWorkspace
			// saves.
			Registry.properties.putBounds(WORKSPACE_NAME, wnd.getBounds());
		}
		public void componentMoved(ComponentEvent evt) {
			Component wnd = evt.getComponent();
			Registry.properties.putBounds(WORKSPACE_NAME, wnd.getBounds());
		}		
	}	

	/** Starts a new class. */
	private class NewAction extends NrtAction {
		public NewAction() {
			super(WORKSPACE_NAME, "new");
		}
		public void actionPerformed(ActionEvent evt) {
			newFile();
		}
	}

	private class SaveAction extends NrtAction {
		public SaveAction() {
			super(WORKSPACE_NAME, "save");
		}
		public void actionPerformed(ActionEvent evt) {
			saveWorkspace();
		}
	}

	private class ExitAction extends NrtAction {
		public ExitAction() {
			super(WORKSPACE_NAME, "exit");
		}
		public void actionPerformed(ActionEvent evt) {
			exitWorkspace();
		}
	}
	/**
	 * Opens the about box.
	 */
	private class AboutAction extends NrtAction {
		public AboutAction() {
			super(WORKSPACE_NAME, "about");
		}
		public void actionPerformed(ActionEvent evt) {
			showAbout();
		}
	}

	/**
	 * Opens the helpCompiler.
	 */
	private class HelpCompilerAction extends NrtAction {
		public HelpCompilerAction() {
			super(WORKSPACE_NAME, "helpcompiler");
		}
		public void actionPerformed(ActionEvent evt) {
			showHelpCompiler();
		}
	}
	
	/**
	 * This is a listener for internal frames.
	 */
	private class InternalFrameHandler implements ComponentListener, InternalFrameListener {
		/**
		 * Attaches this internal frame listener to the specified internal frame.
		 * @param wnd the internal frame.
		 */	
		public void attach(JInternalFrame wnd) {
			wnd.addComponentListener(this);
			wnd.addInternalFrameListener(this);
			// The name is the key for the bounds and iconified state, matching the keys the
			// listeners below write.
			String name = wnd.getName();
			Rectangle bounds = Registry.properties.getBounds(name);
			// If bounds from settings available
			if (bounds != null) {
				// If VNR, restore location only
				if (name.equals("vnr")) {
					wnd.setLocation(bounds.x, bounds.y);
					wnd.pack();
				}
				else {
					wnd.setBounds(bounds);
					
				}
			}
			else {
				// Default positions are staggered: vnr at 5,5, namespaceview at 25,25, codeview at
				// 45,45 and all others at 150,150.
				if (name.equals("vnr")) {
					wnd.setLocation(5, 5);
					wnd.pack();					
				}
				else if (name.equals("namespaceview")) {
					wnd.setLocation(25, 25);
					wnd.pack();					
				}
				else if (name.equals("codeview")) {
					wnd.setLocation(45, 45);
					wnd.pack();					
				}
				else {
					wnd.setLocation(150, 150);
					wnd.pack();					
				}
			}
			// Set iconified state
			try {
			// A missing property reads as false. If setIcon throws, the error is printed and the
			// frame stays as it is.
			wnd.setIcon(Boolean.valueOf((String)Registry.properties.get(name + ".iconified")).booleanValue());
			}
			catch(Exception e) {
			
				System.err.println(e);
			}
		}
		/**
		 * Detaches this internal frame listener from the specified internal frame.
		 * @param wnd the internal frame.
		 */	
		public void detach(JInternalFrame wnd) {
			wnd.removeComponentListener(this);
			wnd.removeInternalFrameListener(this);
		}

		/**
		 * Called when the internal frame was resized.
		 * @param evt the component event instance.
		 */	
		public void componentResized(ComponentEvent evt) {
			Component wnd = evt.getComponent();
			// Stored under the frame name, the same key that attach reads.
			Registry.properties.putBounds(wnd.getName(), wnd.getBounds());
		}
		/**
		 * Called when the internal frame was moved.
		 * @param evt the component event instance.
		 */	
		public void componentMoved(ComponentEvent evt) {
			Component wnd = evt.getComponent();
			Registry.properties.putBounds(wnd.getName(), wnd.getBounds());
		}		
			
		/**
		 * Called when the internal frame was hidden.
		 * @param evt the component event instance.
		 */	
		public void componentHidden(ComponentEvent evt) {
		}		
		/**
		 * Called when the internal frame was shown.
		 * @param evt the component event instance.
		 */	
		public void componentShown(ComponentEvent evt) {
		}		
			
		// Internal frame listener.
		public void internalFrameActivated(InternalFrameEvent e) {
		}
		public void internalFrameClosed(InternalFrameEvent e) {
		}
		public void internalFrameClosing(InternalFrameEvent e) {
		}
		public void internalFrameDeactivated(InternalFrameEvent e) {
		}
		public void internalFrameDeiconified(InternalFrameEvent e) {
			JInternalFrame frame = (JInternalFrame)e.getSource();
			// Written as "TRUE" or "FALSE". Boolean.valueOf ignores case, so attach reads them
			// back correctly.
			Registry.properties.put(frame.getName() + "." + "iconified", "FALSE");
		}
		public void internalFrameIconified(InternalFrameEvent e) {
			JInternalFrame frame = (JInternalFrame)e.getSource();
			Registry.properties.put(frame.getName() + "." + "iconified", "TRUE");
		}
		public void internalFrameOpened(InternalFrameEvent e) {
		}
	}
}
