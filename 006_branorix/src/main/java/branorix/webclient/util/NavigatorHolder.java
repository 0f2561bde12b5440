package branorix.webclient.util;

/**
 * Base class for a component that requires a database navigator.
 */
public abstract class NavigatorHolder
{
	/**
	 * connect this object to the navigator.
	 */
	public abstract void connect(Navigator navigator);

	/**
	 * disconnect this object from the navigator.
	 */
	public abstract void disconnect(Navigator navigator);

	/**
	 * re-connect this object to the navigator.
	 */
	public abstract void reconnect(Navigator navigator);

	/**
	 * bind this object to the navigator.
	 */
	public abstract void bind(Navigator navigator);

	/**
	 * get the current navigator, if any.
	 */
	public synchronized Navigator getNavigator()
	{
		return navigator;
	}

	protected Navigator navigator;

}
