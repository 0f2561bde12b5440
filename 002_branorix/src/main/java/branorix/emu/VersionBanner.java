package branorix.emu;

import branorix.util.ProductInfo;

//////////////////////////////////
// VersionBanner : Prints the banner to standard out.
//////////////////////////////////

public class VersionBanner {


    //////////////////
    // Static Methods
    //////////////////

    public final static void printBanner(int fill) {
        String version = "Version: " + ProductInfo.getVersion() + "\n";
        String build   = "Build:   " + ProductInfo.getBuildDate() + "\n";
        String manufacturer = ProductInfo.getName() + "\n";
        // RULER appears twice in a row here, because BANNER itself begins with RULER.
        String s = RULER + manufacturer + version + build + BANNER;
        System.out.println(s);
    }


    public final static String getBanner() {
        return BANNER;
    }

    public final static String getTitle() {
        return ProductInfo.getCopyright();
    }

    ////////////////////
    // Private Constants
    ////////////////////

    private static final String RULER = 
        "-------------------------------------------------------------------------\n";

    private static final String BANNER = 
        RULER + ProductInfo.getCopyright() + "\n" +
        "-------------------------------------------------------------------------";
}
