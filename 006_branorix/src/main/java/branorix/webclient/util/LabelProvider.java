package branorix.webclient.util;

/**
 * Provider for column cell labels.
 */
public interface LabelProvider
{
	/**
	 * return the string to be displayed in the indicated column
	 */
	String getLabel(int column);
}
