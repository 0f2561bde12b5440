/*
 * Callback a variable calls on each retain or release.
 */
package branorix.nrt.namespace;

import java.util.EventListener;

public interface NameSpaceVariableListener extends EventListener {
	public void onVariableChanged(NameSpaceVariableEvent e);
}
