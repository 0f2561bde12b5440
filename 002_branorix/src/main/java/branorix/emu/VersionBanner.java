package branorix.emu;

import branorix.util._Pt50;

//////////////////////////////////
// VersionBanner : Prints the banner to standard out.
//////////////////////////////////

public class VersionBanner {


    //////////////////
    // Static Methods
    //////////////////

    public final static void printBanner(int fill) {
        String version = "Version: " + _Pt50._692() + "\n";
        String build   = "Build:   " + _Pt50._690() + "\n";
        String manufacturer = _Pt50._696() + "\n";
        String s = RULER + manufacturer + version + build + BANNER;
        System.out.println(s);
    }


    public final static String getBanner() {
        return BANNER;
    }

    public final static String getTitle() {
        return _Pt50._697();
    }

    ////////////////////
    // Private Constants
    ////////////////////

    private static final String RULER = 
        "-------------------------------------------------------------------------\n";

    private static final String BANNER = 
        RULER + _Pt50._697() + "\n" +
        "-------------------------------------------------------------------------";
}
