/*
 * Keeps three parallel arrays of codepage names, resource paths and display descriptions, where
 * one index refers to the same entry in all three. Two shared instances are built on first
 * request: one holds every entry, and the other drops each entry whose description ends with
 * "DBCS)". Lookups scan the names or resource paths in order and throw IllegalArgumentException
 * when nothing matches. The three static arrays must keep the same length and order, because the
 * constructor copies them index by index.
 */
package branorix.emu;

public class CodepageTable {

    /**
     * With DBCS entries included, the instance points at the static arrays themselves. Otherwise
     * it makes two passes, first counting the kept entries and then copying them in their original
     * order. With the 30 entries listed, 5 descriptions end in "DBCS)", so the filtered arrays
     * hold 25 entries.
     */
    private CodepageTable(boolean includeDBCS) {
        if (includeDBCS) {
            descriptions = CODEPAGE_DESCRIPTIONS;
            names = CODEPAGE_NAMES;
            resources = CODEPAGE_RESOURCES;
        }
        else {
            // Start from the full length and subtract each DBCS entry, so the new arrays are
            // exactly sized and have no null slots.
            int count = CODEPAGE_DESCRIPTIONS.length;
            for (int i=0; i<CODEPAGE_DESCRIPTIONS.length; i++) {
                // The test matches the exact suffix: "IBM-930 (Japanese DBCS)" is dropped, while
                // "IBM-1047 (Open Edition)" is kept.
                if (CODEPAGE_DESCRIPTIONS[i].endsWith("DBCS)")) {
                    count--;
                }
            }
            
            descriptions = new String[count];
            names        = new String[count];
            resources    = new String[count];
            
            // offset is the next free slot in the filtered arrays and advances only for kept
            // entries. The copy loop uses the same test as the count loop, so offset ends equal to
            // count.
            int offset = 0;
            for (int i=0; i<CODEPAGE_DESCRIPTIONS.length; i++) {
                if (!CODEPAGE_DESCRIPTIONS[i].endsWith("DBCS)")) {                
                    descriptions[offset] = CODEPAGE_DESCRIPTIONS[i];
                    names[offset]        = CODEPAGE_NAMES[i];
                    resources[offset]    = CODEPAGE_RESOURCES[i];
                    offset ++;
                }            
            }            
        }
    }
    
    /**
     * Created on the first call and returned unchanged on later calls.
     */
    public static CodepageTable getFiltered() {
        if (CodepageTable.filtered == null) {
            CodepageTable.filtered = new CodepageTable(false);
        }
        return CodepageTable.filtered;
    }
    
    /**
     * Same lazy creation as getFiltered, but keeps the DBCS entries.
     */
    public static CodepageTable getAll() {
        if (CodepageTable.all == null) {
            CodepageTable.all = new CodepageTable(true);
        }
        return CodepageTable.all;
    }    
    
    /**
     * Returns the first exact match, or -1. A null name throws NullPointerException, because
     * equals is called on it.
     */
    private int indexOfName(String name) {        
        for (int i=0; i<names.length; i++) {
            if (name.equals(names[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * The exception message is the unknown name itself.
     */
    public String getDescription(String name) {
        int index = indexOfName(name);
        if (index < 0) {
            throw new IllegalArgumentException(name);
        }
        
        return descriptions[index];
    }
    
    /**
     * The "default" name maps to the plain string "default" rather than to a codepage path.
     */
    public String getResource(String name) {
        int index = indexOfName(name);
        if (index < 0) {
            throw new IllegalArgumentException(name);
        }
        
        return resources[index];
    }    
    
    /**
     * Returns the table's own array. Its order matches the descriptions and resources, so a
     * position in it selects the same entry in both. ConnectDialog relies on this to turn a choice
     * index back into a name.
     */
    public String[] getNames() {
        return names;
    }
    
    /**
     * Reverse lookup that scans the resource paths instead of the names. Unlike indexOfName, a
     * miss throws right here.
     */
    public String getNameForResource(String resourceName) {
        for (int i=0; i<resources.length; i++) {
            if (resourceName.equals(resources[i])) {
                return names[i];
            }
        }
        throw new IllegalArgumentException(resourceName);
    }
    
    
    // ------ data members ------
    
    private String[] names;
    /**
     * Parallel to names and descriptions: entry i of each describes the same codepage.
     */
    private String[] resources;
    private String[] descriptions;
    
    /**
     * Cached instances, filled lazily by getFiltered and getAll.
     */
    private static CodepageTable filtered = null;
    private static CodepageTable all      = null;
    
    // ------ static data ------
    
    private static final String[] CODEPAGE_NAMES = {
        "default",
        "IBM-037",
        "IBM-273",
        "IBM-277",
        "IBM-278",
        "IBM-280", 
        "IBM-284", 
        "IBM-285", 
        "IBM-297", 
        "IBM-500", 
        "IBM-870", 
        "IBM-875", 
        "IBM-930", 
        "IBM-933", 
        "IBM-935", 
        "IBM-937", 
        "IBM-939", 
        "IBM-1025", 
        "IBM-1026", 
        "IBM-1047", 
        "IBM-1140", 
        "IBM-1141", 
        "IBM-1142", 
        "IBM-1143", 
        "IBM-1144", 
        "IBM-1145", 
        "IBM-1146",
        "IBM-1147", 
        "IBM-1148", 
        "IBM-1149" 
    };
    
    /**
     * Same order as CODEPAGE_NAMES; the first entry is "default" rather than a path.
     */
    private static final String[] CODEPAGE_RESOURCES = {
        "default",
        "branorix/codepages/IBM-037.codepage", 
        "branorix/codepages/IBM-273.codepage", 
        "branorix/codepages/IBM-277.codepage", 
        "branorix/codepages/IBM-278.codepage", 
        "branorix/codepages/IBM-280.codepage", 
        "branorix/codepages/IBM-284.codepage", 
        "branorix/codepages/IBM-285.codepage", 
        "branorix/codepages/IBM-297.codepage", 
        "branorix/codepages/IBM-500.codepage", 
        "branorix/codepages/IBM-870.codepage", 
        "branorix/codepages/IBM-875.codepage", 
        "branorix/codepages/IBM-930.codepage", 
        "branorix/codepages/IBM-933.codepage", 
        "branorix/codepages/IBM-935.codepage", 
        "branorix/codepages/IBM-937.codepage", 
        "branorix/codepages/IBM-939.codepage", 
        "branorix/codepages/IBM-1025.codepage", 
        "branorix/codepages/IBM-1026.codepage", 
        "branorix/codepages/IBM-1047.codepage", 
        "branorix/codepages/IBM-1140.codepage", 
        "branorix/codepages/IBM-1141.codepage", 
        "branorix/codepages/IBM-1142.codepage", 
        "branorix/codepages/IBM-1143.codepage", 
        "branorix/codepages/IBM-1144.codepage", 
        "branorix/codepages/IBM-1145.codepage", 
        "branorix/codepages/IBM-1146.codepage", 
        "branorix/codepages/IBM-1147.codepage", 
        "branorix/codepages/IBM-1148.codepage", 
        "branorix/codepages/IBM-1149.codepage"         
    };
    
    /**
     * Same order as CODEPAGE_NAMES. The text after each name is shown to users, and the "DBCS)"
     * suffix decides which entries getFiltered leaves out.
     */
    private static final String[] CODEPAGE_DESCRIPTIONS = {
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
        "IBM-1149 (Icelandic - Euro)"
    };
}
