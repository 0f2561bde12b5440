/*
 * Receives the four namespace events fired by NameSpace, one callback per event type.
 */
package branorix.nrt.namespace;

import java.util.EventListener;

public interface NameSpaceChangeListener extends EventListener {
	public void onCleared(NameSpaceEvent e);
	public void onChanged(NameSpaceEvent e);
	public void onAdded(NameSpaceEvent e);
	public void onRemoved(NameSpaceEvent e);
}
