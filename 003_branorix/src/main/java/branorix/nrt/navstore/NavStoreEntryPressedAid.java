package branorix.nrt.navstore;

public class NavStoreEntryPressedAid extends NavStoreEntry {

    private int aid;

    public static final int AID_0 = 0;
    public static final int AID_1 = 1;
    public static final int AID_2 = 2;
    public static final int AID_3 = 3;
    public static final int AID_4 = 4;
    public static final int AID_5 = 5;
    public static final int AID_6 = 6;
    public static final int AID_7 = 7;
    public static final int AID_8 = 8;
    public static final int AID_9 = 9;
    public static final int AID_10 = 10;
    public static final int AID_11 = 11;
    public static final int AID_12 = 12;
    public static final int AID_13 = 13;
    public static final int AID_14 = 14;
    public static final int AID_15 = 15;
    public static final int AID_16 = 16;
    public static final int AID_17 = 17;
    public static final int AID_18 = 18;
    public static final int AID_19 = 19;
    public static final int AID_20 = 20;
    public static final int AID_21 = 21;
    public static final int AID_22 = 22;
    public static final int AID_23 = 23;
    public static final int AID_24 = 24;
    public static final int AID_25 = 25;
    public static final int AID_26 = 26;
    public static final int AID_27 = 27;
    public static final int AID_28 = 28;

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
