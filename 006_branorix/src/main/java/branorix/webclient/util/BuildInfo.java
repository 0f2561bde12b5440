package branorix.webclient.util;

import branorix.util.ProductInfo;

public class BuildInfo {

	/**
	 * Built once when the class loads, so the product details read at that moment stay fixed for
	 * the whole run.
	 */
	private static final String BANNER =
			"-------------------------------------------------------------------------\n"
				+ ProductInfo.getName()
				+ "\n"
				+ "Version: "
				+ ProductInfo.getVersion()
				+ "\n"
				+ "Build:   "
				+ ProductInfo.getBuildDate()
				+ "\n"
				+ "-------------------------------------------------------------------------\n"
				+ ProductInfo.getCopyright()
				+ "\n"
				+ "-------------------------------------------------------------------------";

	public static final void printBanner() {
		System.out.println(BANNER);
	}

	public static final String getBanner() {
		return BANNER;
	}

	public static final String getProductName() {
		return ProductInfo.getName();
	}
}
