/*
 * Maps each supported code page name to a description, a classpath resource path and a
 * constant-name string, using parallel arrays that share one index. A lookup first finds the
 * name's position in NAMES with a linear, case-sensitive scan, and then reads the same position
 * from the target array. So entry n of every array must describe the same code page, and adding a
 * code page means inserting it at the same index in all four arrays. Unknown names raise
 * IllegalArgumentException instead of returning null.
 */
package branorix.nrt.glue;

/**
 * Static-only lookup table. The four arrays are never changed after class initialisation.
 */
public class CodePages {
    /**
     * Master list of keys, holding 30 entries at indices 0 to 29. CODEPAGE_FILES,
     * CODEPAGE_CONSTANTS and DESCRIPTIONS are read at the index found here, so each of them must
     * keep exactly this length and order. Index 0 is "default", whose file entry is the bare word
     * "default" rather than a resource path.
     */
    private static final String[] NAMES = {
        "default",      // 0
        "IBM-037",      // 1
        "IBM-273",      // 2
        "IBM-277",      // 3
        "IBM-278",      // 4
        "IBM-280",      // 5
        "IBM-284",      // 6
        "IBM-285",      // 7
        "IBM-297",      // 8
        "IBM-500",      // 9
        "IBM-870",      // 10
        "IBM-875",      // 11
        "IBM-930",      // 12
        "IBM-933",      // 13
        "IBM-935",      // 14
        "IBM-937",      // 15
        "IBM-939",      // 16
        "IBM-1025",     // 17
        "IBM-1026",     // 18
        "IBM-1047",     // 19
        "IBM-1140",     // 20
        "IBM-1141",     // 21
        "IBM-1142",     // 22
        "IBM-1143",     // 23
        "IBM-1144",     // 24
        "IBM-1145",     // 25
        "IBM-1146",     // 26
        "IBM-1147",     // 27
        "IBM-1148",     // 28
        "IBM-1149"};    // 29

    // Note: keep in same order as NAMES constants
    private static final String[] CODEPAGE_FILES = {
        "default",  // 0
        "branorix/codepages/IBM-037.codepage",   // 1
        "branorix/codepages/IBM-273.codepage",   // 2
        "branorix/codepages/IBM-277.codepage",   // 3
        "branorix/codepages/IBM-278.codepage",   // 4
        "branorix/codepages/IBM-280.codepage",   // 5
        "branorix/codepages/IBM-284.codepage",   // 6
        "branorix/codepages/IBM-285.codepage",   // 7
        "branorix/codepages/IBM-297.codepage",   // 8
        "branorix/codepages/IBM-500.codepage",   // 9
        "branorix/codepages/IBM-870.codepage",   // 10
        "branorix/codepages/IBM-875.codepage",   // 11
        "branorix/codepages/IBM-930.codepage",   // 12
        "branorix/codepages/IBM-933.codepage",   // 13
        "branorix/codepages/IBM-935.codepage",   // 14
        "branorix/codepages/IBM-937.codepage",   // 15
        "branorix/codepages/IBM-939.codepage",   // 16
        "branorix/codepages/IBM-1025.codepage",  // 17
        "branorix/codepages/IBM-1026.codepage",  // 18
        "branorix/codepages/IBM-1047.codepage",  // 19
        "branorix/codepages/IBM-1140.codepage",  // 20
        "branorix/codepages/IBM-1141.codepage",  // 21
        "branorix/codepages/IBM-1142.codepage",  // 22
        "branorix/codepages/IBM-1143.codepage",  // 23
        "branorix/codepages/IBM-1144.codepage",  // 24
        "branorix/codepages/IBM-1145.codepage",  // 25
        "branorix/codepages/IBM-1146.codepage",  // 26
        "branorix/codepages/IBM-1147.codepage",  // 27
        "branorix/codepages/IBM-1148.codepage",  // 28
        "branorix/codepages/IBM-1149.codepage"}; // 29

    // Note: keep in same order as NAMES constants
    private static final String[] CODEPAGE_CONSTANTS = {
        "KixEmulator.CODEPAGE_DEFAULT",   // 0
        "KixEmulator.CODEPAGE_IBM037",    // 1
        "KixEmulator.CODEPAGE_IBM273",    // 2
        "KixEmulator.CODEPAGE_IBM277",    // 3
        "KixEmulator.CODEPAGE_IBM278",    // 4
        "KixEmulator.CODEPAGE_IBM280",    // 5
        "KixEmulator.CODEPAGE_IBM284",    // 6
        "KixEmulator.CODEPAGE_IBM285",    // 7
        "KixEmulator.CODEPAGE_IBM297",    // 8
        "KixEmulator.CODEPAGE_IBM500",    // 9
        "KixEmulator.CODEPAGE_IBM870",    // 10
        "KixEmulator.CODEPAGE_IBM875",    // 11
        "KixEmulator.CODEPAGE_IBM930",    // 12
        "KixEmulator.CODEPAGE_IBM933",    // 13
        "KixEmulator.CODEPAGE_IBM935",    // 14
        "KixEmulator.CODEPAGE_IBM937",    // 15
        "KixEmulator.CODEPAGE_IBM939",    // 16
        "KixEmulator.CODEPAGE_IBM1025",   // 17
        "KixEmulator.CODEPAGE_IBM1026",   // 18
        "KixEmulator.CODEPAGE_IBM1047",   // 19
        "KixEmulator.CODEPAGE_IBM1140",   // 20
        "KixEmulator.CODEPAGE_IBM1141",   // 21
        "KixEmulator.CODEPAGE_IBM1142",   // 22
        "KixEmulator.CODEPAGE_IBM1143",   // 23
        "KixEmulator.CODEPAGE_IBM1144",   // 24
        "KixEmulator.CODEPAGE_IBM1145",   // 25
        "KixEmulator.CODEPAGE_IBM1146",   // 26
        "KixEmulator.CODEPAGE_IBM1147",   // 27
        "KixEmulator.CODEPAGE_IBM1148",   // 28
        "KixEmulator.CODEPAGE_IBM1149"};  // 29

    // Note: keep in same order as NAMES constants
    private static final String[] DESCRIPTIONS = {
        "Default",
        "IBM-037 (U.S. English, Portuguese, Canadian French)",
        "IBM-273 (German)",
        "IBM-277 (Danish, Norwegian)",
        "IBM-278 (Finnish, Swedish)",
        "IBM-280 (Italian)",
        "IBM-284 (Spanish)",
        "IBM-285 (U.K. English)",
        "IBM-297 (French)",
        "IBM-500 (Belgian, Swiss German)",
        "IBM-870 (Hungarian, Polish, Romanian, etc)",
        "IBM-875 (Greek)",
        "IBM-930 (Japanese DBCS)",
        "IBM-933 (Korean DBCS)",
        "IBM-935 (Simplified Chinese DBCS)",
        "IBM-937 (Traditional Chinese DBCS)",
        "IBM-939 (Japanese DBCS)",
        "IBM-1025 (Bulgarian, Macedonian, Serbian Cyrillic, Russian)",
        "IBM-1026 (Turkish)",
        "IBM-1047 (Open Edition)",
        "IBM-1140 (U.S English - Euro)",
        "IBM-1141 (German - Euro)",
        "IBM-1142 (Danish, Norwegian - Euro)",
        "IBM-1143 (Finnish, Swedish - Euro)",
        "IBM-1144 (Italian - Euro)",
        "IBM-1145 (Spanish - Euro)",
        "IBM-1146 (U.K English - Euro)",
        "IBM-1147 (French - Euro)",
        "IBM-1148 (Multilingual - Euro)",
        "IBM-1149 (Icelandic - Euro)"};

    /**
     * Private so no instance can be made. Every member is reached statically.
     */
    private CodePages() {
    }

    /**
     * Returns the position of name in NAMES, or -1 if it is absent. The three public getters use
     * that position to index their parallel arrays.
     */
    private static int indexOf(String name) {
        // -1 stays the result when the loop finds no match, and the callers turn it into an
        // exception.
        int rc = -1;

        for (int n = 0; n < NAMES.length; n++) {
            // Exact, case-sensitive comparison, so "ibm-037" gives -1. A null name throws
            // NullPointerException here, because equals is called on it.
            if (name.equals(NAMES[n])) {
                rc = n;
                // Names are unique, so the first match is the only match.
                break;
            }
        }

        return rc;
    }

    /**
     * Returns the human-readable label. For example, "IBM-273" is found at index 2, giving
     * "IBM-273 (German)". An unknown name throws.
     */
    public static String getDescription(String name) {
        int index = indexOf(name);
        // Any name not in NAMES is rejected here, before the array is indexed, so an
        // ArrayIndexOutOfBoundsException can never occur.
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        return DESCRIPTIONS[index];
    }

    /**
     * Returns the classpath location of the code page table. For example, "IBM-1047" is at index
     * 19, giving "branorix/codepages/IBM-1047.codepage". For "default", the result is the plain
     * string "default".
     */
    public static String getResourcePath(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        return CODEPAGE_FILES[index];
    }

    /**
     * Returns the constant's name as text, not its value. For example, "IBM-037" gives
     * "KixEmulator.CODEPAGE_IBM037" and "default" gives "KixEmulator.CODEPAGE_DEFAULT".
     */
    public static String getConstantName(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new IllegalArgumentException();
        }
        return CODEPAGE_CONSTANTS[index];
    }

    /**
     * Returns the NAMES array in index order, starting with "default". Each element is a valid
     * argument to the three getters above.
     */
    public static String[] getNames() {
        return NAMES;
    }
}
