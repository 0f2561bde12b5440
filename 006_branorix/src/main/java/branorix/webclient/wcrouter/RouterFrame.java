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

import branorix.util._Wa11;
import branorix.util._Wa16;
import branorix.util._Wa30;
import branorix.util._Wa37;
import branorix.util._Wa46;

public class RouterFrame
	extends Frame
	implements ActionListener, ItemListener, KeyListener, TextListener {

	private Panel mainPanel;
	private Panel formPanel;
	private Panel buttonPanel;
	private TextField hostField;
	private _Wa46 portField;
	private _Wa46 localPortField;
	private Button connectButton;

	private String host;
	private int port;
	private int localPort;
	private Font font;

	private _Wa50 router;
	private _Wa11 fontDialog;
	private _Wa8 detailsView;
	private _Wa33 cleanupDialog;
	private _Wa7 exitDialog;
	private _Wa4 items;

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
		_Wa50 router,
		Font font,
		_Wa9 footer) {
		super(title);
		setBackground(SystemColor.control);
		setForeground(SystemColor.controlText);
		setIconImage(_Wa37._201(0));
		setLayout(new BorderLayout(5, 5));
		this.router = router;
		this.font = font;
		setFont(font);
		items = new _Wa4();

		this.host = host;
		this.port = port;
		this.localPort = localPort;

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
		traceItem.setState(router._275());
		traceItem.addItemListener(this);
		menu.add(traceItem);

		detailsItem = new CheckboxMenuItem("Show Details", false);
		detailsItem.setEnabled(false);
		detailsItem.addItemListener(this);
		menu.add(detailsItem);
		menu.addSeparator();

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
		labelPanel.setLayout(new _Wa30());
		Label label = new Label("Target Host:");
		label.setAlignment(Label.RIGHT);
		labelPanel.add(label);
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
		formPanel.setLayout(new _Wa30());

		// panel with labels and fields
		mainPanel = new Panel();
		mainPanel.setLayout(new BorderLayout());

		hostField = new TextField(this.host, 35);
		hostField.setBackground(SystemColor.window);
		hostField.setForeground(SystemColor.windowText);

		portField = new _Wa46(0, 65535);
		portField.setBackground(SystemColor.window);
		portField.setForeground(SystemColor.windowText);
		portField._79(String.valueOf(this.port));

		localPortField = new _Wa46(0, 65535);
		localPortField.setBackground(SystemColor.window);
		localPortField.setForeground(SystemColor.windowText);
		localPortField._79(String.valueOf(this.localPort));

		buttonPanel = new Panel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

		if (this.host.equals("")) {
			buildForm();
			connectButton.setEnabled(false);
		} else {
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

		portField._92(this);
		localPortField._92(this);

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

		Label label = new Label(hostField.getText());
		label.setForeground(Color.red);
		Component comp = label;
		label = new Label(portField._90());
		label.setForeground(Color.red);
		Component comp2 = label;
		label = new Label(localPortField._90());
		label.setForeground(Color.red);
		Component comp3 = label;

		formPanel.add(new Panel());
		formPanel.add(comp);
		formPanel.add(new Panel());
		formPanel.add(comp2);
		formPanel.add(new Panel());
		formPanel.add(comp3);
		formPanel.doLayout();

		router._281(host);
		router._277(port);
		router._280(localPort);
		router.start();
	}

	/**
	 * Handle button press actions.
	 * @param e java.awt.event.ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {

		Object sender = e.getSource();

		if (sender == connectButton || sender == hostField || sender == portField) {
			connect();

		} else if (sender == exitItem) {
			confirmExit();

		} else if (sender == fontItem) {
			fontDialog = new _Wa11(this, "Select Font", font);
			fontDialog.setVisible(true);
			if (fontDialog._48() != null) {
				font = fontDialog._48();
				setFont(font);
				if (detailsView != null) {
					detailsView.setFont(font);
				}
				pack();
			}
		} else if (sender == cleanupIntervalItem) {
			editCleanupInterval();

		} else if (sender == cleanupNowItem) {
			detailsView._40();

		} else if (sender == aboutItem) {
			URL resource = getClass().getResource("/branorix/images/Splash.jpg");
			Image image = null;
			if (resource != null) {
				image = Toolkit.getDefaultToolkit().getImage(resource);
			}
			new _Wa16(image, _Wa37._201(0));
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
				if (detailsView == null) {
					detailsView =
						new _Wa8(this, host, port, localPort, font);
				}

				detailsShown = true;
				cleanupNowItem.setEnabled(true);
				cleanupIntervalItem.setEnabled(true);

				remove(mainPanel);
				add("Center", detailsView);
				detailsView._38(items._14());
				detailsView._41(items);
				pack();
			} else {
				detailsShown = false;
				cleanupNowItem.setEnabled(false);
				cleanupIntervalItem.setEnabled(false);

				remove(detailsView);
				add("Center", mainPanel);
				pack();
			}

			router._274(detailsShown);

		} else if (sender == traceItem) {
			router._273(traceItem.getState());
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
		port = Integer.valueOf(portField._90()).intValue();
		localPort = Integer.valueOf(localPortField._90()).intValue();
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
		exitDialog = new _Wa7(this);
		exitDialog.setVisible(true);
		if (exitDialog._34() != null) {
			if (exitDialog._34().equals("GUI_AND_ROUTER")) {
				if (detailsView != null) {
					// stop active items
					stopActiveItems();
					detailsView._43();
				}
				System.exit(0);

			} else if (exitDialog._34().equals("GUI_ONLY")) {
				if (detailsView != null) {
					// clear all items and stop processing
					router._272(false);
					router._274(false);
					detailsView._43();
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
		cleanupDialog =
			new _Wa33(
				this,
				detailsView._35()._232(),
				detailsView._35()._230());
		cleanupDialog.setVisible(true);
		if (cleanupDialog._178()) {
			detailsView._35()._233(cleanupDialog._180());
			detailsView._35()._231(cleanupDialog._181());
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
	 * @param item branorix.webclient.wcrouter._Wa6
	 */
	public void addItem(_Wa6 item) {
		items.addElement(item);
		if (detailsShown) {
			detailsView._37(items);
		}
	}

	/**
	 * Remove the item at the specified index from the list of items
	 * and update the details view as necessary.
	 * @param index int
	 */
	public void removeItem(int index) {
		items._15(index);
		if (detailsShown) {
			detailsView._38(items._14());
		}
	}


	/**
	 * Clean up the details view.
	 *
	 */
	public void cleanupNow() {
		detailsView._40();
	}

	/**
	 * Insert the specified item into the details view.
	 * @param item branorix.webclient.wcrouter._Wa6
	 * @param index int
	 */
	public void insertItem(_Wa6 item, int index) {
		detailsView._36(item, index);
	}

	/**
	 * Refresh the specified item in the details view.
	 * @param item branorix.webclient.wcrouter._Wa6
	 */
	public void refreshItem(_Wa6 item) {
		detailsView._42(item);
	}

	/**
	 * Return the list of current items.
	 * @return branorix.webclient.wcrouter._Wa4
	 */
	public _Wa4 getItems() {
		return items;
	}

	/**
	 * Stop all active items.
	 *
	 */
	private void stopActiveItems() {
		for (int i = 0; i < items.size(); i++) {
			_Wa6 item = (_Wa6) items.elementAt(i);
			if (item._27()) {
				item._20();
			}
		}
	}

	/**
	 * Reset all items.
	 *
	 */
	private void resetItems() {
		for (int i = 0; i < items.size(); i++) {
			_Wa6 item = (_Wa6) items.elementAt(i);
			item._26();
		}
	}

	/**
	 * Return the desired size of the frame.
	 * @return java.awt.Dimension
	 */
	public Dimension getPreferredSize() {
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
