package branorix.webclient.util;

/**
 * Base class for a component that requires a database navigator.
 */
public abstract class NavigatorHolder
{
	/**
	 * connect this object to the navigator.
	 */
	public abstract void attach(Navigator navigator);

	/**
	 * disconnect this object from the navigator.
	 */
	public abstract void detach(Navigator navigator);

	/**
	 * suspend this object's use of the navigator.
	 */
	public abstract void suspend(Navigator navigator);

	/**
	 * resume this object's use of the navigator.
	 */
	public abstract void resume(Navigator navigator);

	/**
	 * get the current navigator, if any.
	 */
	public synchronized Navigator getNavigator()
	{
		// Synchronized on the holder, so subclasses should assign navigator under the same lock.
		return navigator;
	}

	protected Navigator navigator;

}
