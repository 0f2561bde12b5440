/*
 * Keeps one current Navigator in the inherited navigator field, with every method holding the
 * object's lock. attach stores the session and calls next on it. detach calls last on whichever
 * navigator is held and clears the field. suspend and resume call first and previous only when the
 * given session is the one held.
 */
package branorix.webclient.util;

import branorix.util.Asserts;

public class SessionHolder extends NavigatorHolder {
	public synchronized void attach(Navigator session) {
		Asserts.notNull(session);

		navigator = session;
		navigator.next();
	}

	public synchronized void detach(Navigator session) {
		Asserts.notNull(session);

		if (navigator != null) {
			navigator.last();
			navigator = null;
		}
	}

	public synchronized void suspend(Navigator session) {
		if (navigator == session) {
			navigator.first();
		}
	}

	public synchronized void resume(Navigator session) {
		if (navigator == session) {
			navigator.previous();
		}
	}
}
