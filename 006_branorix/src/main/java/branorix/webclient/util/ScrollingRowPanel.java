package branorix.webclient.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

/**
 * Scrolling panel for displaying rows as columns of labels.
 */
public class ScrollingRowPanel extends Panel
	implements ComponentListener, AdjustmentListener
{
	// constructor
	public ScrollingRowPanel(int columns, Container owner)
	{
		this.columnCount = columns;
		// showPopup casts owner to PopupHandler, so owner must implement it.
		this.owner = owner;

		// create sub-components
		cellPanel = new ItemPanel(this, columnCount);

		scrollbar = new Scrollbar();
		firstRow = 0;
		// rows is still the empty default Vector here, so the range is 0..0 and the bar stays
		// hidden until rows arrive.
		scrollbar.setValues(0, firstRow, 0, rows.size());
		scrollbar.addAdjustmentListener(this);
		scrollbar.setVisible(false);

		// set layout manager
		setLayout(new BorderLayout());

		// build a header canvas and cell panel
		header = new HeaderCanvas(columnCount);
		add("North", header);
		add("Center", cellPanel);

		// monitor resize events on self and cell panel
		addComponentListener(this);
		cellPanel.addComponentListener(this);

		setBackground(Color.lightGray);
	}

	/**
	 * set the labels to appear in the headers
	 */
	public void setHeaders(String[] labels, float[] proportions)
	{
		header.setLabels(labels);
		header.setProportions(proportions);
	}

	/**
	 * update the content of the cells to reflect the rows in the vector
	 */
	public void updateCells()
	{
		// With no display rows there are no cells to fill.
		if(cellPanel.getRowCount() < 1)
			return; 

		cellPanel.setFirstIndex(firstRow);
		cellPanel.updateRows(rows);
	}

	/**
	 * adjust the scrollbar in the light of changes to the rows in the vector.
	 */
	private void adjustScrollbar()
	{
		// adjust starting row if it is now beyond end
		if(firstRow + cellPanel.getRowCount() > rows.size())
			firstRow = rows.size() - cellPanel.getRowCount();
		else if (cellPanel.getMaxRows() > rows.size())
			firstRow = 0;
			
		// hide scrollbar if not needed
		if(cellPanel.getMaxRows() >= rows.size())
		{
			if(scrollbar.isVisible())
			{
				// The bar is removed from the layout as well as hidden, so the cells regain its
				// width.
				remove(scrollbar);
				scrollbar.setVisible(false);
				doLayout();
			}
		}

		// otherwise, update scrollbar and re-show if needed
		else
		{
			// The arguments are value, visible amount, min and max: the thumb spans the displayed
			// rows out of rows.size().
			scrollbar.setValues(firstRow, cellPanel.getRowCount(), 0, rows.size());

			if(!scrollbar.isVisible())
			{
				// Re-added each time it is shown, because hiding removed it.
				add("East", scrollbar);
				scrollbar.setVisible(true);
				doLayout();
			}
		}
	}
	
	/**
	 * make the scrollbar the same size as the cells
	 */
	private void syncScrollbar()
	{
		// adjust starting row if it is now beyond end
		if(firstRow + cellPanel.getRowCount() > rows.size())
			firstRow = rows.size() - cellPanel.getRowCount();
		else if (cellPanel.getMaxRows() > rows.size())
			firstRow = 0;
			
		// Unlike adjustScrollbar, values are set even when the bar is about to hide. For example,
		// 10 rows with 4 shown and firstRow 8 clamps to 6, so the thumb covers rows 6 to 9.
		scrollbar.setValues(firstRow, cellPanel.getRowCount(), 0, rows.size());

		// hide scrollbar if not needed
		if(cellPanel.getMaxRows() >= rows.size())
		{
			if(scrollbar.isVisible())
			{
				remove(scrollbar);
				scrollbar.setVisible(false);
				doLayout();
			}
		}
		else if(!scrollbar.isVisible())
		{
			add("East", scrollbar);
			scrollbar.setVisible(true);
			doLayout();
		}
	}


	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
	}

	/**
	 * repaint a particular column of a particular cell
	 */
	public synchronized void repaintCell(int r, int column)
	{
		// Rows outside the visible window have no cell, so requests for them are ignored.
		if (r < firstRow || r >= firstRow + cellPanel.getRowCount())
			return;

		// The cell for row r is child r - firstRow of the cell panel.
		ColumnCell cell = (ColumnCell) cellPanel.getComponent(r - firstRow);
		cell.repaintColumn(column);
	}

	/**
	 * respond to resize events in self and cell panel.
	 */
	public synchronized void componentResized(ComponentEvent event)
	{
		// update our status when panel is resized

		if (event.getComponent() == cellPanel)
		{
			// A cell-panel resize can change how many rows fit, so firstRow is read back from it
			// before the scrollbar sync.
			cellPanel.updateRowCount();
			firstRow = cellPanel.getFirstIndex();

			syncScrollbar();

			return;
		}
		
		// always update the cells when self is resized

		syncScrollbar();
		// The scrollbar sync clamps firstRow first, so the cells fill from the corrected row.
		updateCells();
	}

	public void componentShown(ComponentEvent event) {}

	public void componentHidden(ComponentEvent event) {}

	public void componentMoved(ComponentEvent event) {}

	/**
	 * set the rows vector.
	 */
	public void setRows(Vector rows)
	{
		// Keeps the caller's Vector. After changing it, callers invoke rowsAdded or rowsRemoved to
		// refresh the display.
		this.rows = rows;
	}

	/**
	 * scroll the panel if needed after rows are added to vector.
	 */
	public synchronized void rowsAdded()
	{
		// scroll only when more rows exist than fit in the panel
		if(cellPanel.hasRoom() && rows.size() > cellPanel.getRowCount())
		{
			// Grows by one display row per call, however many rows were appended.
			cellPanel.addRow();
			updateCells();
			doLayout();
		}

		adjustScrollbar();
	}

	/**
	 * update panel status after rows are removed from vector.
	 */
	public synchronized void rowsRemoved()
	{
		// shrink the panel when all rows fit

		if(rows.size() < cellPanel.getRowCount())
			cellPanel.removeRow();

		// firstRow is clamped before the cells are refilled.
		adjustScrollbar();
		updateCells();
	}

	/**
	 * update panel after user adjusts scrollbar.
	 */
	public synchronized void adjustmentValueChanged(AdjustmentEvent event)
	{
		// Synchronized with the row-change methods so firstRow does not change mid-update.
		firstRow = scrollbar.getValue();
		scrollbar.setValue(firstRow);
		updateCells();
	}

	/**
	 * delegate popup menu handling to owner.
	 */
	public void showPopup(ColumnCell cell, int x, int y)
	{
		((PopupHandler) owner).showPopup(cell, x, y);
	}

	// accessors

	public Vector getRows() {
		return rows;
	}

	public Scrollbar getScrollbar() {
		return scrollbar;
	}

	public ItemPanel getCellPanel() {
		return cellPanel;
	}

	public int[] getHeaderXs() {
		return header.getXs();
	}

	public int[] getHeaderWidths() {
		return header.getWidths();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		// Passing the font on lets the header re-lay out its columns and measure labels in the
		// same font as the cells.
		header.setFont(font);
		cellPanel.setFont(font);
	}

	/**
	 * set the label provider for the panel
	 */
	public void setLabelProvider(LabelProvider provider)
	{
		// unselect current provider 
		cellPanel.repaintItem(labelProvider);

		this.labelProvider = provider;
	}

	/**
	 * get the label provider for the panel
	 */
	public LabelProvider getLabelProvider()
	{
		return labelProvider;
	}

	// child components
	private HeaderCanvas header;
	private ItemPanel cellPanel;
	private Scrollbar scrollbar;

	// rows to display
	private Vector rows = new Vector();

	// first row being displayed
	private int firstRow;

	// number of columns per cell
	private int columnCount;

	// owning container
	private Container owner;

	// label provider for the panel
	private LabelProvider labelProvider;

}
