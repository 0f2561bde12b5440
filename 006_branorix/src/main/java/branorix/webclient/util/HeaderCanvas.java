package branorix.webclient.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

/**
 * A canvas for displaying column headings.
 */
class HeaderCanvas extends Canvas
{
	// constructor
	public HeaderCanvas(int columnCount)
	{
		setBackground(Color.lightGray);

		this.columnCount = columnCount;
		// Labels start as "Header: i" placeholders until setLabels.
		labels = new String[columnCount];
		xs = new int[columnCount];
		widths = new int[columnCount];
		proportions = new float[columnCount];

		for (int i = 0; i < columnCount; ++i)
		{
			labels[i] = "Header: " + i;
			xs[i] = 0;
			widths[i] = 0;
			proportions[i] = 0;
		}
	}

	/**
	 * set the column labels from an array of strings.
	 */
	public void setLabels(String[] labels)
	{
		// labels must hold at least columnCount entries. Extra entries are ignored.
		for(int i = 0; i < columnCount; i++)
			this.labels[i] = labels[i];
	}

	/**
	 * paint the header on the canvas.
	 */
	public void paint(Graphics g)
	{
		int hgt,
		    wid;

		hgt = getSize().height;
		wid = getSize().width;

		for (int i = 0; i < columnCount; ++i)
		{
			g.setClip(xs[i], 0, widths[i], hgt - 1);

			// draw background
			g.setColor(getBackground());
			g.fillRect(xs[i], 0, widths[i], hgt);

			// draw column lines
			g.setColor(getForeground());
			g.drawLine(xs[i], 0, xs[i], hgt);

			// reset clip area
			g.setClip(xs[i], 0, widths[i] - CLIP_MARGIN, hgt);

			// draw text
			g.drawString(labels[i], xs[i] + TEXT_INSET, baseline);
		}

		// draw frame around entire area
		g.setClip(0, 0, wid, hgt);
		g.drawLine(0, 0, wid, 0);
		g.drawLine(0, 0, 0, hgt - 1);
		g.drawLine(wid - 1, 0, wid - 1, hgt - 1);
		g.drawLine(0, hgt - 1, wid, hgt - 1);
	}
	
	/**
	 * compute the column positions and widths.
	 */
	private void layoutColumns()
	{
		// Runs only after addNotify, and columnCount must be positive. Width 152 over 3 columns
		// with proportion 1.0 gives 50 each, and the remainder 2 goes to the last two: 50, 51, 51.
		// Until setProportions, every proportion is 0.
		if(!added)
			return;

		// compute baseline for vertical centering
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		baseline = fm.getAscent() + (getSize().height - (fm.getAscent() + fm.getDescent())) / 2;

		// compute the common width per column
		int wd = getSize().width / columnCount;
	
		// compute each column width, scaled by its proportion
		for(int i = 0; i < columnCount; i++)
			widths[i] = (int)(wd * proportions[i]);

		// add any remaining width to columns, starting from right
		for(int i = getSize().width % columnCount; i > 0; i--)
			widths[columnCount - i]++;

		// compute horizontal positions
		xs[0] = 0;

		// Each column starts where the previous ends: widths 50, 51, 51 give xs 0, 50, 101.
		for(int i = 1; i < columnCount; i++)
			xs[i] = widths[i-1] + xs[i-1];
			
	}

	// accessors

	public int[] getXs()
	{
		// Returns the internal array, which later layouts overwrite in place.
		return xs;
	}

	public int[] getWidths()
	{
		return widths;
	}

	public void setProportions(float proportions[])
	{
		// Keeps the caller's array and does not relayout. It takes effect at the next addNotify,
		// setBounds or setFont.
		this.proportions = proportions;
	}

	/**
	 * set flag to indicate canvas has been added to a container.
	 */
	public void addNotify()
	{
		super.addNotify();

		added = true;
		layoutColumns();
	}


	/**
	 * redo column layout when size changes
	 */
	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);

		layoutColumns();
	}

	/**
	 * redo column layout when font changes
	 */
	public void setFont(Font font)
	{
		super.setFont(font);

		layoutColumns();
	}

	private void computePreferredSize()
	{
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());

		// Preferred width is a base of 300 plus the width of each label.
		preferred.width = 300;

		for(int i = 0; i < columnCount; i++)
			preferred.width += fm.stringWidth(labels[i]);

		preferred.height = fm.getAscent() + fm.getDescent() + VERTICAL_PADDING;
	}

	public Dimension getPreferredSize()
	{
		// Recomputed on every call, so font or label changes are reflected.
		computePreferredSize();

		return preferred;
	}

	private static final int CLIP_MARGIN = 3;
	private static final int TEXT_INSET = 2;
	private static final int VERTICAL_PADDING = 8;

	// number of columns to display
	private int columnCount;

	// baseline for vertical centering
	private int baseline;

	// horizontal positions of columns
	private int[] xs;

	// corresponding widths of columns
	private int[] widths;

	// column proportions in the range [0..1]
	private float[] proportions;

	// column labels
	private String[] labels;

	private boolean added = false;

	private Dimension preferred = new Dimension(0,0);

}
