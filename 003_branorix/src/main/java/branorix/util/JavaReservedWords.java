package branorix.util;

import java.util.Hashtable;

/**
 * The words of the Java language that cannot be used as identifiers.
 */
public class JavaReservedWords {

    /**
     * Besides the keywords this includes the literals true, false and null, which cannot be
     * identifiers either.
     */
    private static final String[] WORDS = {
        "abstract", "assert", "boolean", "break", "byte", "case", "catch",
        "char", "class", "const", "continue", "default", "do", "double",
        "else", "enum", "extends", "final", "finally", "float", "for",
        "goto", "if", "implements", "import", "instanceof", "int",
        "interface", "long", "native", "new", "package", "private",
        "protected", "public", "return", "short", "static", "strictfp",
        "super", "switch", "synchronized", "this", "throw", "throws",
        "transient", "try", "void", "volatile", "while",
        "true", "false", "null"
    };

    private static Hashtable words;

    private JavaReservedWords() {
    }

    /**
     * Returns the reserved words, each stored as key and value, so that
     * both <code>containsKey</code> and <code>contains</code> find them.
     *
     * @return the table of reserved words
     */
    public static synchronized Hashtable getWords() {
        // Built once on first call; the method is synchronized, so concurrent first calls still
        // build a single table.
        if (words == null) {
            words = new Hashtable();
            for (int i = 0; i < WORDS.length; i++) {
                words.put(WORDS[i], WORDS[i]);
            }
        }
        // Every call returns the same table, so a change made by one caller is seen by all.
        return words;
    }
}
