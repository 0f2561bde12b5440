package branorix.webclient.wcrouter;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import branorix.webclient.util.ColumnCell;
import branorix.webclient.util.PopupHandler;
import branorix.webclient.util.ScrollingRowPanel;

/**
 * The details view of the router window: the target and the total bytes
 * routed on top, and one row per routed connection below.  Closed
 * connections are removed at each interval of its display updater.  The
 * row table is built when the panel is first displayed.
 */
class DetailsPanel extends Panel implements PopupHandler, ActionListener, ItemListener {

    /**
     * Seconds between two cleanups of closed connections.
     */
    private static final int DEFAULT_CLEANUP_SECONDS = 60;

    private static final String[] HEADERS = new String[] {
        "Client Host", "Client Port", "Started", "Client Bytes", "Host Bytes", "Status", "Trace" };
    /**
     * One width weight per header, in column order; both arrays must keep
     * RoutedConnection.COLUMN_COUNT (7) entries.
     */
    private static final float[] PROPORTIONS = new float[] {
        1.4f, 0.8f, 1.5f, 1.0f, 1.0f, 0.7f, 0.6f };

    private ConnectionStatusCanvas status;
    private ScrollingRowPanel rows;
    private PeriodicDisplayUpdater updater;
    /**
     * Empty until setItems or itemsAdded replaces it; the row table shows this same list.
     */
    private Vector items = new Vector();

    private PopupMenu popup;
    private MenuItem stopItem;
    private CheckboxMenuItem traceItem;
    private RoutedConnection popupItem;

    /**
     * Initializes and starts the periodic cleanup.
     * @param   owner   Router window.
     * @param   host    Host the connections are routed to.
     * @param   port    Port the connections are routed to.
     * @param   localPort   Port the router waits on.
     * @param   font    Font of the view.
     */
    public DetailsPanel(Frame owner, String host, int port, int localPort, Font font) {

        setLayout(new BorderLayout());

        // The total reads "0" until the first setTotalBytes.
        status = new ConnectionStatusCanvas(host, String.valueOf(port), String.valueOf(localPort), "0");
        add("North", status);
        // Called once status exists so the override passes the font on; rows gets it when it is
        // built in addNotify.
        setFont(font);

        // The updater runs before the panel is shown, so cleanup must work while rows is still
        // null.
        updater = new PeriodicDisplayUpdater(this, DEFAULT_CLEANUP_SECONDS);
        updater.start();
    }

    /**
     * Builds the row table when the panel is first displayed.
     */
    public void addNotify() {

        // addNotify can run again after removeNotify; this guard builds the table and the menu
        // only once.
        if (rows == null) {
            rows = new ScrollingRowPanel(RoutedConnection.COLUMN_COUNT, this);
            rows.setHeaders(HEADERS, PROPORTIONS);
            rows.setFont(getFont());
            rows.setRows(items);
            add("Center", rows);

            popup = new PopupMenu();
            stopItem = new MenuItem("Stop Connection");
            stopItem.addActionListener(this);
            popup.add(stopItem);
            traceItem = new CheckboxMenuItem("Trace Data");
            traceItem.addItemListener(this);
            popup.add(traceItem);
            add(popup);
        }

        // Each item already in the list gets one rowsAdded call, made after the peer exists.
        super.addNotify();

        for (int i = 0; i < items.size(); i++) {
            rows.rowsAdded();
        }
    }

    /**
     * Returns the updater that cleans up the view periodically.
     */
    public PeriodicDisplayUpdater getUpdater() {
        return updater;
    }

    /**
     * Shows data activity on a connection.
     * @param   item    Connection the data went through.
     * @param   direction   1 for data from the client, 2 for data from the host.
     */
    public void showActivity(RoutedConnection item, int direction) {

        // -1 for a connection already cleaned up or not yet listed; then nothing is repainted.
        int index = items.indexOf(item);

        if (rows != null && index >= 0) {
            // Direction 1 repaints the client bytes column; any other value repaints the host
            // bytes column.
            rows.repaintCell(index, direction == 1 ? RoutedConnection.COLUMN_CLIENT_BYTES : RoutedConnection.COLUMN_HOST_BYTES);
        }
    }

    /**
     * Shows the connections added to the list.
     */
    public void itemsAdded(CountingVector items) {
        // One rowsAdded call per batch here, while setItems makes one per item.
        this.items = items;
        if (rows != null) {
            rows.setRows(items);
            rows.rowsAdded();
            rows.updateCells();
        }
    }

    /**
     * Shows the total number of bytes routed.
     */
    public void setTotalBytes(long total) {
        status.setTotalBytes(String.valueOf(total));
    }

    /**
     * Removes the closed connections from the list.
     */
    public synchronized void cleanup() {

        // Walking backwards means a removal does not shift the elements still to be visited.
        for (int i = items.size() - 1; i >= 0; i--) {
            RoutedConnection item = (RoutedConnection) items.elementAt(i);
            // isActive is true for a connection whose threads have not started yet, so new
            // connections stay listed.
            if (!item.isActive()) {
                items.removeElement(item);
                if (rows != null) {
                    // One rowsRemoved call per removed connection.
                    rows.rowsRemoved();
                }
            }
        }

        if (rows != null) {
            rows.updateCells();
        }
    }

    /**
     * Sets the list of connections to show.
     */
    public void setItems(CountingVector items) {
        this.items = items;
        if (rows != null) {
            rows.setRows(items);
            for (int i = 0; i < items.size(); i++) {
                rows.rowsAdded();
            }
            rows.updateCells();
        }
    }

    /**
     * Shows the current state of a connection.
     */
    public void refreshItem(RoutedConnection item) {

        int index = items.indexOf(item);

        if (rows != null && index >= 0) {
            for (int column = 0; column < RoutedConnection.COLUMN_COUNT; column++) {
                rows.repaintCell(index, column);
            }
        }
    }

    /**
     * Stops the periodic cleanup.
     */
    public void shutdown() {
        updater.stop();
    }

    /**
     * Sets the font of the view.
     */
    public void setFont(Font font) {
        super.setFont(font);
        // status and rows can be null on early calls; rows takes the panel's font when addNotify
        // builds it.
        if (status != null) {
            status.setFont(font);
        }
        if (rows != null) {
            rows.setFont(font);
        }
    }

    /**
     * Shows the menu of the connection in a row.
     */
    public void showPopup(ColumnCell cell, int x, int y) {

        // Kept so that the menu's handlers act on the connection of the row the menu was opened
        // on; a cell without one shows no menu.
        popupItem = (RoutedConnection) cell.getLabelProvider();

        if (popupItem == null) {
            return;
        }

        // Stopping and tracing are disabled for a closed connection, but the check box still shows
        // its last trace state.
        stopItem.setEnabled(popupItem.isActive());
        traceItem.setEnabled(popupItem.isActive());
        traceItem.setState(popupItem.isTracing());
        popup.show(cell, x, y);
    }

    /**
     * Stops the connection chosen in the menu.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == stopItem && popupItem != null) {
            popupItem.stop();
        }
    }

    /**
     * Turns tracing of the connection chosen in the menu on or off.
     */
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == traceItem && popupItem != null) {
            popupItem.setTracing(traceItem.getState());
            // Repaints the row so the Trace column shows the new state.
            refreshItem(popupItem);
        }
    }
}
