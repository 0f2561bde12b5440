/*
 * Loads codepage conversion tables on demand and keeps one shared instance per name in a static
 * Hashtable. getCodepage checks the cache first. On a miss it builds a TableCodepage: DEFAULT_NAME
 * maps to the DEFAULT resource, and any other name is used directly as the resource base. The
 * result is stored under the exact name the caller passed. The CODEPAGE_* constants are such
 * resource base names, ready to pass in.
 */
package branorix.util;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Use to access existing codepages
 */
public class CodepageManager
{
    /**
     * Keyed by the caller's string, so the default table is stored under "default", not under its
     * resource path. Only tables that loaded are held, and nothing removes them.
     */
    private static Hashtable        codepages = new Hashtable();
    public  static final String     DEFAULT_NAME = "default";

    /**
     * TableCodepage adds a leading "/" and a ".jsc" suffix, so this constant reads the classpath
     * resource /branorix/codepages/IBM-037.codepage.jsc.
     */
    public  static final String     CODEPAGE_IBM_037  = "branorix/codepages/IBM-037.codepage";
    public  static final String     CODEPAGE_IBM_273  = "branorix/codepages/IBM-273.codepage";
    public  static final String     CODEPAGE_IBM_277  = "branorix/codepages/IBM-277.codepage";
    public  static final String     CODEPAGE_IBM_278  = "branorix/codepages/IBM-278.codepage";
    public  static final String     CODEPAGE_IBM_280  = "branorix/codepages/IBM-280.codepage";
    public  static final String     CODEPAGE_IBM_284  = "branorix/codepages/IBM-284.codepage";
    public  static final String     CODEPAGE_IBM_285  = "branorix/codepages/IBM-285.codepage";
    public  static final String     CODEPAGE_IBM_297  = "branorix/codepages/IBM-297.codepage";
    public  static final String     CODEPAGE_IBM_500  = "branorix/codepages/IBM-500.codepage";
    public  static final String     CODEPAGE_IBM_870  = "branorix/codepages/IBM-870.codepage";
    public  static final String     CODEPAGE_IBM_875  = "branorix/codepages/IBM-875.codepage";
    public  static final String     CODEPAGE_IBM_930  = "branorix/codepages/IBM-930.codepage";
    public  static final String     CODEPAGE_IBM_933  = "branorix/codepages/IBM-933.codepage";
    public  static final String     CODEPAGE_IBM_935  = "branorix/codepages/IBM-935.codepage";
    public  static final String     CODEPAGE_IBM_937  = "branorix/codepages/IBM-937.codepage";
    public  static final String     CODEPAGE_IBM_939  = "branorix/codepages/IBM-939.codepage";
    public  static final String     CODEPAGE_IBM_1025 = "branorix/codepages/IBM-1025.codepage";
    public  static final String     CODEPAGE_IBM_1026 = "branorix/codepages/IBM-1026.codepage";
    public  static final String     CODEPAGE_IBM_1047 = "branorix/codepages/IBM-1047.codepage";
    public  static final String     CODEPAGE_IBM_1140 = "branorix/codepages/IBM-1140.codepage";
    public  static final String     CODEPAGE_IBM_1141 = "branorix/codepages/IBM-1141.codepage";
    public  static final String     CODEPAGE_IBM_1142 = "branorix/codepages/IBM-1142.codepage";
    public  static final String     CODEPAGE_IBM_1143 = "branorix/codepages/IBM-1143.codepage";
    public  static final String     CODEPAGE_IBM_1144 = "branorix/codepages/IBM-1144.codepage";
    public  static final String     CODEPAGE_IBM_1145 = "branorix/codepages/IBM-1145.codepage";
    public  static final String     CODEPAGE_IBM_1146 = "branorix/codepages/IBM-1146.codepage";
    public  static final String     CODEPAGE_IBM_1147 = "branorix/codepages/IBM-1147.codepage";
    public  static final String     CODEPAGE_IBM_1148 = "branorix/codepages/IBM-1148.codepage";
    public  static final String     CODEPAGE_IBM_1149 = "branorix/codepages/IBM-1149.codepage";

    /**
     * Obtain the named codepage table. Tables are cached once loaded;
     * a table that cannot be loaded yields null.
     *
     * @param   name the codepage name, or DEFAULT_NAME.
     * @return  a Codepage to be subsequently used for all conversions.
     */
    public static Codepage
    getCodepage(String name)
    {
        Codepage code;
        Object obj;

        // A null name throws NullPointerException here, because Hashtable rejects null keys.
        obj = codepages.get(name);

        if (obj == null)
        {
            /*
             * build a new Codepage instance from its resource.
             */
            if (name.equals(DEFAULT_NAME))
            {
                try {
                    // DEFAULT_NAME is the only alias. TableCodepage.getName reports this resource
                    // back as "default", matching the cache key.
                    code = new TableCodepage("branorix/codepages/DEFAULT.codepage");
                }
                catch (IOException e)
                {
                    code = null;
                }
            }
            else
            {
                // A missing or unreadable resource raises IOException, which is caught and turned
                // into a null result for the caller.
                try {
                    code = new TableCodepage(name);
                }
                catch (IOException e)
                {
                    code = null;
                }
            }

            /*
             * all set
             */
            if (code != null)
            {
                // Failures are not cached, so every later request for a bad name opens the
                // resource again and again returns null.
                codepages.put(name, code);
            }
        }
        else
        {
            // Cache hit: every caller receives the same instance and shares its tables.
            code = (Codepage)obj;
        }
        return code;
    }
}
