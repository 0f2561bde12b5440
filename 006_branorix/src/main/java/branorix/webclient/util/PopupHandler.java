package branorix.webclient.util;

/**
 * Handler for pop-up menus.
 */
public interface PopupHandler
{
	/**
	 * show a popup menu over the indicated cell at world coordinates (x, y)
	 */
	void showPopup(ColumnCell cell, int x, int y);

}
