package branorix.webclient.util;

import branorix.util._Wa52;

public class SessionHolder extends _Wa40 {
	public synchronized void attach(_Wa15 session) {
		_Wa52._284(session);

		_246 = session;
		_246._107();
	}

	public synchronized void detach(_Wa15 session) {
		_Wa52._284(session);

		if (_246 != null) {
			_246._105();
			_246 = null;
		}
	}

	public synchronized void suspend(_Wa15 session) {
		if (_246 == session) {
			_246._104();
		}
	}

	public synchronized void resume(_Wa15 session) {
		if (_246 == session) {
			_246._106();
		}
	}
}
