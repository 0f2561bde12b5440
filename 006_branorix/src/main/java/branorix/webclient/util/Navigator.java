package branorix.webclient.util;

/**
 * Interface for a database navigator.
 */
public interface Navigator
{
	/**
	 * move to first row of result set
	 */
	public void first();

	/**
	 * move to last row in result set
	 */
	public void last();

	/**
	 * move to the previous row in result set
	 */
	public void previous();

	/**
	 * move to the next row in result set
	 */
	public void next();

	/**
	 * return count of rows in result set
	 */
	public int count();

}
