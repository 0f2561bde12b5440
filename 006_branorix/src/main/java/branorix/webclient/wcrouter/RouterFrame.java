package branorix.webclient.wcrouter;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import branorix.util.AboutFrame;
import branorix.util.FontDialog;
import branorix.util.ImageCache;
import branorix.util.IntRangeField;
import branorix.util.TwoColumnLayout;

/**
 * Router window. With an empty host it shows an entry form and waits for Connect; otherwise it
 * starts the router at once and shows the settings as labels.
 */
public class RouterFrame
	extends Frame
	implements ActionListener, ItemListener, KeyListener, TextListener {

	private Panel mainPanel;
	private Panel formPanel;
	private Panel buttonPanel;
	private TextField hostField;
	private IntRangeField portField;
	private IntRangeField localPortField;
	private Button connectButton;

	private String host;
	private int port;
	private int localPort;
	private Font font;

	private RouterServer router;
	private FontDialog fontDialog;
	private DetailsPanel detailsView;
	private CleanupSettingDialog cleanupDialog;
	private ExitDialog exitDialog;
	private CountingVector items;

	private MenuItem exitItem;
	private MenuItem fontItem;
	private CheckboxMenuItem traceItem;
	private CheckboxMenuItem detailsItem;
	private MenuItem cleanupNowItem;
	private MenuItem cleanupIntervalItem;
	private MenuItem aboutItem;
	private boolean detailsShown = false;

	/**
	 * Create and initialize the router frame.
	 *
	 */
	public RouterFrame(
		String title,
		String host,
		int port,
		int localPort,
		RouterServer router,
		Font font,
		StatusFooter footer) {
		super(title);
		setBackground(SystemColor.control);
		setForeground(SystemColor.controlText);
		setIconImage(ImageCache.getImage(0));
		setLayout(new BorderLayout(5, 5));
		this.router = router;
		this.font = font;
		// Set on the frame so child components without their own font inherit it.
		setFont(font);
		items = new CountingVector();

		this.host = host;
		this.port = port;
		this.localPort = localPort;

		// Closing the window goes through the same confirmation as the Exit menu item.
		addWindowListener(new CloseListener());

		MenuBar menuBar = new MenuBar();
		Menu menu = new Menu("File");
		exitItem = new MenuItem("Exit...");
		exitItem.addActionListener(this);
		menu.add(exitItem);
		menuBar.add(menu);

		menu = new Menu("Settings");
		fontItem = new MenuItem("Font...");
		fontItem.addActionListener(this);
		menu.add(fontItem);

		traceItem = new CheckboxMenuItem("Trace New Items");
		traceItem.setState(router.isTracing());
		traceItem.addItemListener(this);
		menu.add(traceItem);

		// Stays disabled until startRouter runs; the details view is only offered once routing has
		// begun.
		detailsItem = new CheckboxMenuItem("Show Details", false);
		detailsItem.setEnabled(false);
		detailsItem.addItemListener(this);
		menu.add(detailsItem);
		menu.addSeparator();

		// Both cleanup items are enabled only while the details view is shown, which keeps
		// detailsView non-null when they fire.
		cleanupNowItem = new MenuItem("Cleanup Now");
		cleanupNowItem.setEnabled(false);
		cleanupNowItem.addActionListener(this);
		menu.add(cleanupNowItem);

		cleanupIntervalItem = new MenuItem("Cleanup Interval...");
		cleanupIntervalItem.setEnabled(false);
		cleanupIntervalItem.addActionListener(this);
		menu.add(cleanupIntervalItem);

		menuBar.add(menu);

		menu = new Menu("Help");
		aboutItem = new MenuItem("About...");
		aboutItem.addActionListener(this);
		menu.add(aboutItem);
		menuBar.add(menu);

		setMenuBar(menuBar);

		// labels
		LabelPanel labelPanel = new LabelPanel();
		labelPanel.setLayout(new TwoColumnLayout());
		Label label = new Label("Target Host:");
		label.setAlignment(Label.RIGHT);
		labelPanel.add(label);
		// Labels alternate with empty panels, matching the empty-panel-then-field order in
		// formPanel so the rows line up.
		labelPanel.add(new Panel());
		label = new Label("Port:");
		label.setAlignment(Label.RIGHT);
		labelPanel.add(label);
		labelPanel.add(new Panel());
		label = new Label("Local Port:");
		label.setAlignment(Label.RIGHT);
		labelPanel.add(label);
		labelPanel.add(new Panel());

		// fields
		formPanel = new FieldPanel();
		formPanel.setLayout(new TwoColumnLayout());

		// panel with labels and fields
		mainPanel = new Panel();
		mainPanel.setLayout(new BorderLayout());

		hostField = new TextField(this.host, 35);
		hostField.setBackground(SystemColor.window);
		hostField.setForeground(SystemColor.windowText);

		// Limited to 0..65535, the TCP port range.
		portField = new IntRangeField(0, 65535);
		portField.setBackground(SystemColor.window);
		portField.setForeground(SystemColor.windowText);
		portField.setText(String.valueOf(this.port));

		localPortField = new IntRangeField(0, 65535);
		localPortField.setBackground(SystemColor.window);
		localPortField.setForeground(SystemColor.windowText);
		localPortField.setText(String.valueOf(this.localPort));

		buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		// connectButton exists only on this path and stays disabled until the host field has text.
		if (this.host.equals("")) {
			buildForm();
			connectButton.setEnabled(false);
		} else {
			// startRouter reads the field texts, which here still hold the constructor arguments.
			startRouter();
		}

		mainPanel.add("Center", formPanel);
		mainPanel.add("West", labelPanel);
		mainPanel.add("South", buttonPanel);

		// layout the frame
		add("Center", mainPanel);

		add("South", footer);
	}

	/**
	 * Build the form for data entry.
	 *
	 */
	private void buildForm() {
		hostField.addTextListener(this);
		hostField.addActionListener(this);
		hostField.selectAll();

		portField.addActionListener(this);
		localPortField.addActionListener(this);

		formPanel.add(new Panel());
		formPanel.add(hostField);
		formPanel.add(new Panel());
		formPanel.add(portField);
		formPanel.add(new Panel());
		formPanel.add(localPortField);

		connectButton = new Button("Connect");
		connectButton.addActionListener(this);
		connectButton.addKeyListener(this);
		buttonPanel.add(connectButton);
	}

	/**
	 * Tell the router to start processing.
	 *
	 */
	public void startRouter() {
		detailsItem.setEnabled(true);

		// Red labels showing the values in use take the place of the entry fields.
		Label label = new Label(hostField.getText());
		label.setForeground(Color.red);
		Component comp = label;
		label = new Label(portField.getText());
		label.setForeground(Color.red);
		Component comp2 = label;
		label = new Label(localPortField.getText());
		label.setForeground(Color.red);
		Component comp3 = label;

		formPanel.add(new Panel());
		formPanel.add(comp);
		formPanel.add(new Panel());
		formPanel.add(comp2);
		formPanel.add(new Panel());
		formPanel.add(comp3);
		formPanel.doLayout();

		// Uses the parsed fields, not the label texts. connect must have set them before calling
		// this.
		router.setRemoteHost(host);
		router.setRemotePort(port);
		router.setLocalPort(localPort);
		router.start();
	}

	/**
	 * Handle button press actions.
	 * @param e java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {

		Object sender = e.getSource();

		// Enter in the host or port field acts like pressing Connect.
		if (sender == connectButton || sender == hostField || sender == portField) {
			connect();

		} else if (sender == exitItem) {
			confirmExit();

		} else if (sender == fontItem) {
			fontDialog = new FontDialog(this, "Select Font", font);
			fontDialog.setVisible(true);
			// The selection is read as soon as setVisible returns; null leaves the font unchanged.
			if (fontDialog.getSelectedFont() != null) {
				font = fontDialog.getSelectedFont();
				setFont(font);
				if (detailsView != null) {
					detailsView.setFont(font);
				}
				pack();
			}
		} else if (sender == cleanupIntervalItem) {
			editCleanupInterval();

		} else if (sender == cleanupNowItem) {
			// Reachable only while details are shown, so detailsView is set here.
			detailsView.cleanup();

		} else if (sender == aboutItem) {
			// A missing splash resource gives a null image, and the about box is shown without it.
			URL resource = getClass().getResource("/branorix/images/Splash.jpg");
			Image image = null;
			if (resource != null) {
				image = Toolkit.getDefaultToolkit().getImage(resource);
			}
			new AboutFrame(image, ImageCache.getImage(0));
		}
	}

	/**
	 * Handle menu events.
	 * @param e java.awt.event.ItemEvent
	 */
	public void itemStateChanged(ItemEvent e) {

		Object sender = e.getSource();

		if (sender == detailsItem) {
			if (detailsItem.getState()) {
				// The details panel is created on first show and reused afterwards.
				if (detailsView == null) {
					detailsView =
						new DetailsPanel(this, host, port, localPort, font);
				}

				detailsShown = true;
				cleanupNowItem.setEnabled(true);
				cleanupIntervalItem.setEnabled(true);

				remove(mainPanel);
				add("Center", detailsView);
				// Catches the view up with items and bytes gathered while hidden, because addItem
				// and addTotalBytes notify it only while shown.
				detailsView.setTotalBytes(items.getTotalCount());
				detailsView.setItems(items);
				pack();
			} else {
				detailsShown = false;
				cleanupNowItem.setEnabled(false);
				cleanupIntervalItem.setEnabled(false);

				remove(detailsView);
				add("Center", mainPanel);
				pack();
			}

			// Router logging follows the visibility of the details view.
			router.setLogging(detailsShown);

		} else if (sender == traceItem) {
			router.setTracing(traceItem.getState());
		}
	}

	/**
	 * Do nothing.
	 * @param e java.awt.event.KeyEvent
	 */
	public void keyPressed(KeyEvent e) {
		// ignore
	}

	/**
	 * Do nothing.
	 * @param e java.awt.event.KeyEvent
	 */
	public void keyTyped(KeyEvent e) {
		// ignore
	}

	/**
	 * Handle key events.
	 * @param e java.awt.event.KeyEvent
	 */
	public void keyReleased(KeyEvent e) {
		Object sender = e.getSource();

		if (sender == connectButton && e.getKeyCode() == KeyEvent.VK_ENTER) {
			connect();
		}
	}

	/**
	 * Enable or disable the connect button as necessary.
	 * @param e java.awt.event.TextEvent
	 */
	public void textValueChanged(TextEvent e) {
		Object sender = e.getSource();
		if (sender == hostField) {
			// Connect is enabled only while the host field is non-empty.
			if (hostField.getText().equals("")) {
				connectButton.setEnabled(false);
			} else {
				connectButton.setEnabled(true);
			}
		}
	}

	/**
	 * Read the entered connection settings and start the router.
	 *
	 */
	private void connect() {
		host = hostField.getText();
		// Throws NumberFormatException if either port field is empty or not a number.
		port = Integer.valueOf(portField.getText()).intValue();
		localPort = Integer.valueOf(localPortField.getText()).intValue();
		// Removes the button and the text listener and empties formPanel, so startRouter can
		// refill it with labels.
		mainPanel.remove(buttonPanel);
		connectButton.setEnabled(false);
		connectButton.removeKeyListener(this);
		hostField.removeTextListener(this);
		formPanel.removeAll();
		startRouter();
	}

	/**
	 * Confirm exit, and stop the router and detail form as necessary.
	 *
	 */
	private void confirmExit() {
		exitDialog = new ExitDialog(this);
		exitDialog.setVisible(true);
		// A null choice leaves the frame open and the router untouched.
		if (exitDialog.getChoice() != null) {
			// This choice stops active items and ends the JVM. The other choice disables GUI
			// reporting, resets items and disposes only the frame.
			if (exitDialog.getChoice().equals("GUI_AND_ROUTER")) {
				if (detailsView != null) {
					// stop active items
					stopActiveItems();
					detailsView.shutdown();
				}
				System.exit(0);

			} else if (exitDialog.getChoice().equals("GUI_ONLY")) {
				if (detailsView != null) {
					// clear all items and stop processing
					router.setGuiEnabled(false);
					router.setLogging(false);
					detailsView.shutdown();
					resetItems();
				}
				dispose();
			}
		}
	}

	/**
	 * Prompt for and set new details view cleanup interval.
	 *
	 */
	public void editCleanupInterval() {
		// Reachable only from the interval item, which is enabled only while details are shown, so
		// detailsView exists.
		cleanupDialog =
			new CleanupSettingDialog(
				this,
				detailsView.getUpdater().getIntervalSeconds(),
				detailsView.getUpdater().isSuspended());
		cleanupDialog.setVisible(true);
		if (cleanupDialog.isConfirmed()) {
			// The new settings apply only if the dialog was confirmed.
			detailsView.getUpdater().setSuspended(cleanupDialog.isAutoCleanupDisabled());
			detailsView.getUpdater().setIntervalSeconds(cleanupDialog.getDelaySeconds());
		}
	}

	/**
	 * Pack the frame and adjust its height when the bottom inset
	 * is negative.
	 *
	 */
	public void pack() {
		super.pack();

		Insets insets = getInsets();
		// A negative bottom inset enlarges the height by left minus bottom, e.g. left 4 and bottom
		// -4 add 8 pixels.
		if (insets.bottom < 0) {
			Dimension size = getSize();
			size.height += insets.left - insets.bottom;
			setSize(size);
		}
	}

	/**
	 * Internal class used to implement the window closing
	 * listener in the frame.
	 */
	private final class CloseListener extends WindowAdapter {
		/**
		 * Confirm exit if the user closes the window.
		 * @param e java.awt.event.WindowEvent
		 */
		public void windowClosing(WindowEvent e) {
			confirmExit();
		}
	}

	/**
	 * Add the specified item to the list of items and update
	 * the details view as necessary.
	 * @param item branorix.webclient.wcrouter.RoutedConnection
	 */
	public void addItem(RoutedConnection item) {
		// Items are collected even while details are hidden; the view catches up when it is shown.
		items.addElement(item);
		if (detailsShown) {
			detailsView.itemsAdded(items);
		}
	}

	/**
	 * Add the count to the total bytes of the list of items
	 * and update the details view as necessary.
	 * @param count int
	 */
	public void addTotalBytes(int count) {
		items.addCount(count);
		if (detailsShown) {
			detailsView.setTotalBytes(items.getTotalCount());
		}
	}


	/**
	 * Clean up the details view.
	 *
	 */
	public void cleanupNow() {
		// Unlike refreshItem, this does not check detailsShown and needs detailsView to have been
		// created.
		detailsView.cleanup();
	}

	/**
	 * Show the data activity of the specified item in the details view.
	 * @param item branorix.webclient.wcrouter.RoutedConnection
	 * @param direction int
	 */
	public void showActivity(RoutedConnection item, int direction) {
		// No visibility check here either; detailsView must already exist.
		detailsView.showActivity(item, direction);
	}

	/**
	 * Refresh the specified item in the details view.
	 * @param item branorix.webclient.wcrouter.RoutedConnection
	 */
	public void refreshItem(RoutedConnection item) {
		if (detailsShown) {
			detailsView.refreshItem(item);
		}
	}

	/**
	 * Return the list of current items.
	 * @return branorix.webclient.wcrouter.CountingVector
	 */
	public CountingVector getItems() {
		return items;
	}

	/**
	 * Stop all active items.
	 *
	 */
	private void stopActiveItems() {
		// Only active items are stopped, and this happens before detailsView.shutdown.
		for (int i = 0; i < items.size(); i++) {
			RoutedConnection item = (RoutedConnection) items.elementAt(i);
			if (item.isActive()) {
				item.stop();
			}
		}
	}

	/**
	 * Reset all items.
	 *
	 */
	private void resetItems() {
		for (int i = 0; i < items.size(); i++) {
			RoutedConnection item = (RoutedConnection) items.elementAt(i);
			item.reset();
		}
	}

	/**
	 * Return the desired size of the frame.
	 * @return java.awt.Dimension
	 */
	public Dimension getPreferredSize() {
		// Form mode uses a fixed width of 360; details mode takes the full preferred size.
		if (detailsShown) {
			return super.getPreferredSize();
		}
		// width = 360
		final int prefWidth = 360;
		return new Dimension(prefWidth, super.getPreferredSize().height);
	}

	/**
	 * Provide custom spacing around the data entry form panel.
	 *
	 */
	private final class FieldPanel extends Panel {
		/**
		 * Return the desired space between the panel and its containing entity.
		 * @return java.awt.Insets
		 */
		public Insets getInsets() {
			// provide 5 pixels of space around the form
			return new Insets(5, 5, 5, 5);
		}
	}

	/**
	 * Provide custom spacing around the label panel.
	 *
	 */
	private final class LabelPanel extends Panel {
		/**
		 * Return the desired space between the panel and its containing entity.
		 * @return java.awt.Insets
		 */
		public Insets getInsets() {
			// provide 5 pixels of space around labels
			return new Insets(5, 5, 5, 5);
		}
	}
}
