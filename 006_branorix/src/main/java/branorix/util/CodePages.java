/*
 * Finds Codepage objects by name and keeps each one that loads in a static Hashtable shared by all
 * callers, so repeated lookups of a name return the same instance. The name "default" is mapped to
 * a fixed resource path. Any other name, such as the path constants below, is passed unchanged to
 * the _Wa54 constructor. A load that throws IOException gives null, and nothing is stored in the
 * cache for that name.
 */
package branorix.util;

import java.io.IOException;
import java.util.Hashtable;

public class CodePages {
    // Cache of codepage objects.
    private static Hashtable cache = new Hashtable();
    
    // Lookup a codepage by name.
    public static Codepage getCodepage(String name) {
        // Prepare to search the cache.
        Object obj;
        // Cache keys are the names exactly as given, so "default" and the path it maps to are two
        // separate entries and are loaded separately. A null name makes Hashtable.get throw
        // NullPointerException.
        Codepage cp;
        
        // Insert the codepage in the cache if it isn't already there.
        obj = cache.get(name);
        if (obj == null) {
            // Attempt to load the codepage.
            if (name.equals("default")) {
                try {
                    cp = new _Wa54("branorix/codepages/DEFAULT.codepage");
                } catch (IOException e) {
                    // The IOException is dropped and becomes a null result, which callers must
                    // check for.
                    cp = null;
                }
            }
            else {
                try {
                    cp = new _Wa54(name);
                } catch (IOException e) {
                    cp = null;
                }
            }
            // If the codepage was successfully loaded, stick it in the cache.
            if (cp != null) {
                cache.put(name, cp);
            }
        }
        else {
            cp = (Codepage)obj;
        }
        // A failed name is not cached, so each later call with it tries the load again and returns
        // null again if that fails.
        return cp;
    }
    
    // Constants for known codepage names.
    public static final String DEFAULT_NAME = "default";
    
    /**
     * Each constant is a resource path given to getCodepage as it stands, so its instance is
     * cached under the full path.
     */
    public static final String IBM_037 = "branorix/codepages/IBM-037.codepage";
    public static final String IBM_273 = "branorix/codepages/IBM-273.codepage";
    public static final String IBM_277 = "branorix/codepages/IBM-277.codepage";
    public static final String IBM_278 = "branorix/codepages/IBM-278.codepage";
    public static final String IBM_280 = "branorix/codepages/IBM-280.codepage";
    public static final String IBM_284 = "branorix/codepages/IBM-284.codepage";
    public static final String IBM_285 = "branorix/codepages/IBM-285.codepage";
    public static final String IBM_297 = "branorix/codepages/IBM-297.codepage";
    public static final String IBM_500 = "branorix/codepages/IBM-500.codepage";
    public static final String IBM_870 = "branorix/codepages/IBM-870.codepage";
    public static final String IBM_875 = "branorix/codepages/IBM-875.codepage";
    public static final String IBM_930 = "branorix/codepages/IBM-930.codepage";
    public static final String IBM_933 = "branorix/codepages/IBM-933.codepage";
    public static final String IBM_935 = "branorix/codepages/IBM-935.codepage";
    public static final String IBM_937 = "branorix/codepages/IBM-937.codepage";
    public static final String IBM_939 = "branorix/codepages/IBM-939.codepage";
    public static final String IBM_1025 = "branorix/codepages/IBM-1025.codepage";
    public static final String IBM_1026 = "branorix/codepages/IBM-1026.codepage";
    
    public static final String IBM_1047 = "branorix/codepages/IBM-1047.codepage";
    public static final String IBM_1140 = "branorix/codepages/IBM-1140.codepage";
    public static final String IBM_1141 = "branorix/codepages/IBM-1141.codepage";
    
    public static final String IBM_1142 = "branorix/codepages/IBM-1142.codepage";
    public static final String IBM_1143 = "branorix/codepages/IBM-1143.codepage";
    public static final String IBM_1144 = "branorix/codepages/IBM-1144.codepage";
    public static final String IBM_1145 = "branorix/codepages/IBM-1145.codepage";
    public static final String IBM_1146 = "branorix/codepages/IBM-1146.codepage";
    public static final String IBM_1147 = "branorix/codepages/IBM-1147.codepage";
    public static final String IBM_1148 = "branorix/codepages/IBM-1148.codepage";
    public static final String IBM_1149 = "branorix/codepages/IBM-1149.codepage";
}
