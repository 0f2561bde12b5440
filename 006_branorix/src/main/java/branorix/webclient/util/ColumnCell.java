package branorix.webclient.util;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Interactive canvas displaying one row as columns of labels.
 */
public class ColumnCell extends Canvas
	implements MouseListener
{
	// constructor
	ColumnCell(ItemPanel panel, int row)
	{
		// The cell listens to its own mouse events for selection and popups.
		addMouseListener(this);

		this.panel = panel;
		this.row = row;

		// getId() sizes these arrays. updateLayout later replaces them with the panel's arrays.
		int numColumns = panel.getId();
		xs = new int[numColumns];
		widths = new int[numColumns];

	}

	/**
	 * return row number of this cell.
	 */
	public int getRow()
	{
		return row;
	}
	
	public void update(Graphics g)
	{
		paint(g);
	}

	/**
	 * repaint the indicated column of the cell.
	 */
	public void repaintColumn(int column)
	{
		repaint(xs[column], 0, widths[column], getSize().height);
	}

	/**
	 * set the LabelProvider.
	 */
	public void setLabelProvider(LabelProvider provider)
	{
		this.labelProvider = provider;
		repaint();
	}

	/**
	 * compute the column positions and widths.
	 */
	private void updateLayout()
	{
		// getGraphics needs a native peer and returns null before addNotify, so layout only works
		// once the cell is added.
		Graphics gfx = getGraphics();

		FontMetrics fm = gfx.getFontMetrics();

		gfx.dispose();

		// Centers the text vertically. Height 20, ascent 12 and descent 4 give a baseline of 12 +
		// (20-16)/2 = 14.
		baseline = fm.getAscent() + (getSize().height - (fm.getAscent() + fm.getDescent())) / 2;

		// Geometry comes from the panel so every row uses the same column positions.
		xs = panel.getColumnOffsets();
		widths = panel.getColumnWidths();
	}


	/**
	 * repaint the cell immediately
	 */
	private void repaintNow()
	{
		if(isVisible())
		{
			Graphics gfx = getGraphics();

			paint(gfx);
			gfx.dispose();
		}
	}

	/**
	 * update the display
	 */
	public void paint(Graphics gfx)
	{
		if(!isVisible())
			return;

		// paintCells reads labelProvider, so a provider must be set before the cell is painted.
		paintCells(gfx);
		paintFrame(gfx);
	}

	/**
	 * paint the columns of the cell.
	 */
	private void paintCells(Graphics g)
	{
		int hgt = getSize().height;
		int wid = getSize().width;
		int columnCount = panel.getId();

		Rectangle clipArea = (Rectangle) g.getClip();

		// With no clip set, the whole cell is used.
		if(clipArea == null)
			clipArea = new Rectangle(0, 0, wid, hgt);

		Rectangle cellArea = new Rectangle();

		Color fgColor;
		Color bgColor;

		// The selected row is drawn inverted: filled with the foreground color, with lines and
		// text in the background color.
		if(panel.getSelectedItem() == this.labelProvider)
		{
			fgColor = getForeground();
			bgColor = getBackground();
		}
		else
		{
			fgColor = getBackground();
			bgColor = getForeground();
		}

		for (int i = 0; i < columnCount; ++i)
		{
			cellArea.setBounds(xs[i], 0, widths[i], hgt - 1);
			// The clip stops one pixel short of the bottom, so the fill leaves room for
			// paintFrame's bottom line.
			g.setClip(cellArea.intersection(clipArea));

			// draw background
			g.setColor(fgColor);
			g.fillRect(xs[i], 0, widths[i], hgt);

			// draw column lines
			g.setColor(bgColor);
			g.drawLine(xs[i], 0, xs[i], hgt - 1);

			// reset clip area to account for next column border
			cellArea.setBounds(xs[i], 0, widths[i] - CLIP_MARGIN, hgt);

			// Narrowing by CLIP_MARGIN keeps text off the next column's border, e.g. width 80
			// leaves 77 pixels.
			g.setClip(cellArea.intersection(clipArea));

			// draw text
			g.drawString(labelProvider.getLabel(i), xs[i] + TEXT_INSET, baseline);
		}

		// draw vertical line for right-hand side
		g.setClip(0, 0, wid, hgt);
		// The right border is drawn after the loop with the full cell clip, because column clips
		// exclude it.
		g.drawLine(wid - 1, 0, wid - 1, hgt);
	}

	/**
	 * paint the frame around the cell.
	 */
	public void paintFrame(Graphics g)
	{
		int hgt = getSize().height;
		int wid = getSize().width;

		// The bottom line uses the same color as the text and column lines.
		if(panel.getSelectedItem() != this.labelProvider)
			g.setColor(getForeground());
		else 
			g.setColor(getBackground());

		g.setClip(0, 0, wid, hgt);
		g.drawLine(0, hgt - 1, wid - 1, hgt - 1);
	}

	/**
	 * capture when added to a container.
	 */
	public void addNotify()
	{
		// The peer must exist before updateLayout calls getGraphics.
		super.addNotify();
		updateLayout();
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		updateLayout();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		updateLayout();
	}

	public void mouseClicked(MouseEvent event)
	{
		if (event.isPopupTrigger())
			showPopupMenu(event);
	}
	
	public void mouseReleased(MouseEvent event)
	{
		if (event.isPopupTrigger())
			showPopupMenu(event);
	}
	
	public void mousePressed(MouseEvent event)
	{
		// Selection happens on press, before the popup check, so a popup acts on this row.
		selectCell();

		if (event.isPopupTrigger())
			showPopupMenu(event);
	}
	
	public void mouseEntered(MouseEvent event)
	{
	}
	
	public void mouseExited(MouseEvent event)
	{
	}

	public void selectCell()
	{
		panel.selectItem(this.labelProvider);

		repaint();

	}

	private void showPopupMenu(MouseEvent event)
	{
		int x = event.getX();
		int y = event.getY();

		if (event.getSource() instanceof Label)
		{
			// A Label source reports coordinates relative to itself. Adding its location converts
			// them to its parent's space.
			x += event.getComponent().getLocation().x;
			y += event.getComponent().getLocation().y;
		}

		panel.handleRowEvent(this, x, y);
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
	}

	public LabelProvider getLabelProvider()
	{
		return labelProvider;
	}

	private static final int CLIP_MARGIN = 3;
	private static final int TEXT_INSET = 2;

	// owning panel
	private ItemPanel panel;

	// number of this row
	private int row;

	private LabelProvider labelProvider = null;

	// baseline for vertical centering
	private int baseline;

	// horizontal positions of columns
	private int[] xs;

	// corresponding widths of columns
	private int[] widths;
}
