/*
 * Callback contract for being told, with a message string, that an item was added, removed or
 * updated.
 */
package branorix.webclient.wcrouter;

public interface ItemObserver {
	
	public void itemAdded(String message);
	
	public void itemRemoved(String message);
	
	public void itemUpdated(String message);

}
