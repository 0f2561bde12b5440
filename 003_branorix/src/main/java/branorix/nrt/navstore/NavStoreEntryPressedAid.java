/*
 * Records one pressed attention key as an entry in the navigation store, held as an int code. The
 * class constants name the codes, and print and toString both render the entry as
 * NavStoreEntryPressedAid followed by the code in parentheses.
 */
package branorix.nrt.navstore;

public class NavStoreEntryPressedAid extends NavStoreEntry {

    /**
     * Key code fixed at construction. It is meant to be one of the AID_ constants, but the
     * constructor stores any int without a range check.
     */
    private int aid;

    /**
     * Codes are contiguous: ENTER is 0, PF1 to PF24 are 1 to 24, PA1 to PA3 are 25 to 27, and
     * CLEAR is 28.
     */
    public static final int AID_ENTER = 0;
    public static final int AID_PF1 = 1;
    public static final int AID_PF2 = 2;
    public static final int AID_PF3 = 3;
    public static final int AID_PF4 = 4;
    public static final int AID_PF5 = 5;
    public static final int AID_PF6 = 6;
    public static final int AID_PF7 = 7;
    public static final int AID_PF8 = 8;
    public static final int AID_PF9 = 9;
    public static final int AID_PF10 = 10;
    public static final int AID_PF11 = 11;
    public static final int AID_PF12 = 12;
    public static final int AID_PF13 = 13;
    public static final int AID_PF14 = 14;
    public static final int AID_PF15 = 15;
    public static final int AID_PF16 = 16;
    public static final int AID_PF17 = 17;
    public static final int AID_PF18 = 18;
    public static final int AID_PF19 = 19;
    public static final int AID_PF20 = 20;
    public static final int AID_PF21 = 21;
    public static final int AID_PF22 = 22;
    public static final int AID_PF23 = 23;
    public static final int AID_PF24 = 24;
    public static final int AID_PA1 = 25;
    public static final int AID_PA2 = 26;
    public static final int AID_PA3 = 27;
    public static final int AID_CLEAR = 28;

    /**
     * Has the same value, 24, as AID_PF24, so entries built from either constant hold the same
     * code and getAid cannot tell them apart.
     */
    public static final int AID_24_ALT = 24;

    /**
     * Constructor for the NavStoreEntryPressedAid object
     */

    public NavStoreEntryPressedAid(int aid) {
        this.aid = aid;
    }

    /**
     *  Prints this entry to standard output
     */

    public void print() {

        // The extra newline plus println's own line end leaves a blank line after the text; for
        // example, code 3 prints NavStoreEntryPressedAid(3) and then an empty line.
        System.out.println("NavStoreEntryPressedAid(" + aid + ")" + "\n");
    }


    public String toString() {
        return "NavStoreEntryPressedAid(" + aid + ")";
    }


    /**
     *  Gets the aid attribute of the NavStoreEntryPressedAid object
     *
     *@return    The aid value
     */

    public int getAid() {
        return aid;
    }

}
