package branorix.webclient.wcrouter;

public interface ItemObserver {
	
	public void itemAdded(String urlString);
	
	public void itemRemoved(String urlString);
	
	public void itemUpdated(String urlString);

}
