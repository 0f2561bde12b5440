package branorix.webclient.wcrouter;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * Displays status on a connection.
 */
class ConnectionStatusCanvas extends Canvas {

    private static final String LABEL_TARGET_HOST = "Target Host:";
    private static final String LABEL_PORT = "Port:";
    private static final String LABEL_LOCAL_PORT = "Local Port:";
    private static final String LABEL_TOTAL_BYTES = "Total Bytes:";

    private String targetHost = "";
    private String port = "";
    private String localPort = "";
    private String totalBytes = "";

    private int targetLabelX;
    private int targetValueX;
    private int portLabelX;
    private int portValueX;
    private int localPortLabelX;
    private int localPortValueX;
    private int totalLabelX;
    private int totalValueX;
    private int baselineY;
    /**
     * Cached by layoutFields, or lazily by clearArea. setTotalBytes needs it to be set already.
     */
    private FontMetrics metrics;

    private static final int SMALL_GAP = 5;
    private static final int LARGE_GAP = 15;
    private static final int VERTICAL_PADDING = 14;

    /**
     * Initializes.
     */
    public ConnectionStatusCanvas(String targetHost, String port, String localPort, String totalBytes) {
        this.targetHost = targetHost;
        this.port = port;
        this.localPort = localPort;
        this.totalBytes = totalBytes;

        setBackground(Color.white);
    }

    /**
     * Updates and repaints the panel.
     */
    public synchronized void setTotalBytes(String bytes) {
        totalBytes = bytes;
        // Only the strip starting at totalValueX, as wide as the new text and full height, is
        // repainted. The other values never change after construction.
        repaint(totalValueX, 0, metrics.stringWidth(bytes), getSize().height); // We don't update anything else.
    }

    /**
     * Clears an area.
     * @param	g	Graphics context to clear.
     * @param	x	X position to clear from.
     * @param	s	String whose width gives the length to clear.
     */
    public void clearArea(Graphics g, int x, String s) {

        // Falls back to the paint context's metrics if no layout has run yet.
        if (metrics == null) metrics = g.getFontMetrics();

        g.setColor(Color.white);
        g.fillRect(x, 0, metrics.stringWidth(s), getSize().height);
    }

    // Overrides of awt.Component methods

    /**
     * Returns the canvas preferred dimensions.
     */
    public Dimension getPreferredSize() {

        // Height is the font height plus padding. Example: ascent 11 and descent 3 give 11 + 3 +
        // 14 = 28. Width is fixed at 100.
        FontMetrics metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

        return new Dimension(100, metrics.getAscent() + metrics.getDescent() + VERTICAL_PADDING);
    }

    /**
     * Notification that the panel is ready to be displayed.
     */
    public void addNotify() {
        super.addNotify();
        layoutFields();
    }

    /**
     * Sets the dimensions of the component.
     * @param	x	X position of top left corner.
     * @param	y	Y position of top left corner.
     * @param	width	Width of component.
     * @param	height	Height of component.
     */
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        layoutFields();
    }

    /**
     * Sets the font of the component.
     */
    public void setFont(Font f) {
        super.setFont(f);
        layoutFields();
    }

    /**
     * Layout the fields which represent the various values on this component.
     */
    public synchronized void layoutFields() {

        metrics = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

        // Centres the text vertically. Example: height 28, ascent 11 and descent 3 give 11 + (28 -
        // 14) / 2 = 18.
        baselineY = metrics.getAscent() + (getSize().height - (metrics.getAscent() + metrics.getDescent())) / 2;

        // Each of the four labels is followed by SMALL_GAP, and LARGE_GAP separates the three
        // label/value pairs.
        int totalWidth = metrics.stringWidth(LABEL_TARGET_HOST) + metrics.stringWidth(targetHost) +
        		 metrics.stringWidth(LABEL_PORT) + metrics.stringWidth(port) +
        		 metrics.stringWidth(LABEL_LOCAL_PORT) + metrics.stringWidth(localPort) +
        		 metrics.stringWidth(LABEL_TOTAL_BYTES) + SMALL_GAP * 4 + LARGE_GAP * 3;


        // A byte count shorter than six characters reserves the width of "00000", so the centred
        // row does not shift while small counts grow.
        if (totalBytes.length() < 6) {
            totalWidth += metrics.stringWidth("00000");
        }
        else {
            totalWidth += metrics.stringWidth(totalBytes);
        }

        // When the row is wider than the component, it is pinned 1 pixel from the left edge.
        int leftX = (getSize().width - totalWidth) / 2;
        if (leftX < 1) leftX = 1;

        // Each position is the previous one plus that text's width and a gap, so the drawing order
        // is fixed: host, port, local port, total.
        targetLabelX = leftX;
        targetValueX = targetLabelX + metrics.stringWidth(LABEL_TARGET_HOST) + SMALL_GAP;
        portLabelX = targetValueX + metrics.stringWidth(targetHost) + LARGE_GAP;
        portValueX = portLabelX + metrics.stringWidth(LABEL_PORT) + SMALL_GAP;
        localPortLabelX = portValueX + metrics.stringWidth(port) + LARGE_GAP;
        localPortValueX =  localPortLabelX + metrics.stringWidth(LABEL_LOCAL_PORT) + SMALL_GAP;
        totalLabelX = localPortValueX + metrics.stringWidth(localPort) + LARGE_GAP;
        totalValueX = totalLabelX + metrics.stringWidth(LABEL_TOTAL_BYTES) + SMALL_GAP;

        repaint();
    }

    /**
     * Redraw the panel.
     * @param	g Graphics context.
     */
    public void paint(Graphics g) {

        paintTargetLabel(g);
        paintTargetHost(g);
        paintPortLabel(g);
        paintPort(g);
        paintLocalPortLabel(g);
        paintLocalPort(g);
        paintTotalBytesLabel(g);
        paintTotalBytes(g);
    }

    /**
     * Redraw the label for the target host.
     * @param	g Graphics context.
     */
    public void paintTargetLabel(Graphics g) {
        g.setColor(Color.black);
        g.drawString(LABEL_TARGET_HOST, targetLabelX, baselineY);
    }

    /**
     * Redraw the target host value.
     * @param	g Graphics context.
     */
    public void paintTargetHost(Graphics g) {
        g.setColor(Color.red);
        g.drawString(targetHost, targetValueX, baselineY);
    }

    /**
     * Redraw the label for the port.
     * @param	g Graphics context.
     */
    public void paintPortLabel(Graphics g) {
        g.setColor(Color.black);
        g.drawString(LABEL_PORT, portLabelX, baselineY);
    }

    /**
     * Redraw the port value.
     * @param	g Graphics context.
     */
    public void paintPort(Graphics g) {
        g.setColor(Color.red);
        g.drawString(port, portValueX, baselineY);
    }

    /**
     * Redraw the local port label.
     * @param	g Graphics context.
     */
    public void paintLocalPortLabel(Graphics g) {
        g.setColor(Color.black);
        g.drawString(LABEL_LOCAL_PORT, localPortLabelX, baselineY);
    }

    /**
     * Redraw the local port value.
     * @param	g Graphics context.
     */
    public void paintLocalPort(Graphics g) {
        g.setColor(Color.red);
        g.drawString(localPort, localPortValueX, baselineY);
    }

    /**
     * Redraws the label for the total bytes.
     * @param	g Graphics context.
     */
    public void paintTotalBytesLabel(Graphics g) {
        g.setColor(Color.black);
        g.drawString(LABEL_TOTAL_BYTES, totalLabelX, baselineY);
    }

    /**
     * Redraws the value for the total bytes.
     * @param	g Graphics context.
     */
    public void paintTotalBytes(Graphics g) {
        // The byte count's area is painted white first, because setTotalBytes repaints only that
        // strip.
        clearArea(g, totalValueX, totalBytes); // Erase what's there currently.
        g.setColor(Color.red);
        g.drawString(totalBytes, totalValueX, baselineY);
    }
}
