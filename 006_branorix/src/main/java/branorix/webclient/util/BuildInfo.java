package branorix.webclient.util;

import branorix.util._Wa38;

public class BuildInfo {

	private static final String BANNER =
			"-------------------------------------------------------------------------\n"
				+ _Wa38._211()
				+ "\n"
				+ "Version: "
				+ _Wa38._207()
				+ "\n"
				+ "Build:   "
				+ _Wa38._205()
				+ "\n"
				+ "-------------------------------------------------------------------------\n"
				+ _Wa38._212()
				+ "\n"
				+ "-------------------------------------------------------------------------";

	public static final void printBanner() {
		System.out.println(BANNER);
	}

	public static final String getBanner() {
		return BANNER;
	}

	public static final String getProductName() {
		return _Wa38._212();
	}
}
