/*
 * Holds the numeric codes used to read and build the terminal data stream. These cover commands,
 * write-control bits, orders, field-attribute bits, highlight and colour values, extended
 * attribute types, structured-field and query-reply identifiers, and attention codes. Two static
 * helpers handle buffer addresses. encodePair splits an address into two 6-bit halves and maps
 * each through ENCODE_TABLE, and combine turns a received byte pair back into a position.
 */
package branorix.clientapis.emulator.ke;

public class KeEncoding
{
    /**
     * Values repeat across groups: CMD_WRITE equals AID_PF1, CMD_ERASE_WRITE_ALTERNATE equals
     * AID_CURSOR_SELECT and CMD_READ_MODIFIED_ALL equals AID_PA2. Which meaning applies depends on
     * where the byte is read.
     */
    protected static final short CMD_WRITE = 241;
    protected static final short CMD_READ_BUFFER = 242;
    protected static final short CMD_ERASE_WRITE = 245;
    protected static final short CMD_ERASE_WRITE_ALTERNATE = 126;
    protected static final short CMD_ERASE_ALL_UNPROTECTED = 111;
    protected static final short CMD_READ_MODIFIED = 246;
    protected static final short CMD_READ_MODIFIED_ALL = 110;
    protected static final short CMD_WRITE_STRUCTURED_FIELD = 243;
    /**
     * Each is a separate bit, so several can be tested in one byte.
     */
    protected static final short WCC_START_PRINTER = 8;
    protected static final short WCC_SOUND_ALARM = 4;
    protected static final short WCC_KEYBOARD_RESTORE = 2;
    protected static final short WCC_RESET_MDT = 1;
    protected static final short ORDER_PT = 5;
    protected static final short ORDER_SFE = 41;
    protected static final short ORDER_SBA = 17;
    protected static final short ORDER_EUA = 18;
    protected static final short ORDER_IC = 19;
    protected static final short ORDER_RA = 60;
    protected static final short CTRL_EM = 25;
    protected static final short ORDER_SF = 29;
    protected static final short ORDER_MF = 44;
    protected static final short ORDER_SA = 40;
    protected static final short ORDER_GE = 8;
    protected static final short SHIFT_OUT = 14;
    protected static final short SHIFT_IN = 15;
    /**
     * FieldNode tests these same bits as literal values: 32 protected, 16 numeric, mask 12 for
     * display and 1 for modified.
     */
    protected static final short ATTR_PROTECTED = 32;
    protected static final short ATTR_NUMERIC = 16;
    protected static final short ATTR_INTENSIFIED = 8;
    protected static final short ATTR_MODIFIED = 1;
    protected static final short ATTR_DISPLAY_BITS = 12;
    /**
     * Highlight and colour values share the range 240 to 247; 0 means the field's own value
     * applies, as FieldNode.getTextOf and getColorOf do.
     */
    protected static final char HIGHLIGHT_DEFAULT = '\0';
    protected static final char HIGHLIGHT_NORMAL = 240;
    protected static final char HIGHLIGHT_BLINK = 241;
    protected static final char HIGHLIGHT_REVERSE = 242;
    protected static final char HIGHLIGHT_UNDERSCORE = 244;
    public static final char COLOR_DEFAULT = '\0';
    public static final char COLOR_BLUE = 241;
    public static final char COLOR_RED = 242;
    public static final char COLOR_PINK = 243;
    public static final char COLOR_GREEN = 244;
    public static final char COLOR_TURQUOISE = 245;
    public static final char COLOR_YELLOW = 246;
    public static final char COLOR_WHITE = 247;
    protected static final short XA_FIELD_ATTRIBUTE = 192;
    protected static final short XA_ALL = 0;
    protected static final short XA_CHARSET = 67;
    protected static final short XA_FOREGROUND = 66;
    protected static final short XA_HIGHLIGHTING = 65;
    protected static final short XA_FIELD_OUTLINING = 194;
    protected static final short XA_INPUT_CONTROL = 254;
    protected static final short XA_VALIDATION = 193;
    protected static final short CHARSET_DEFAULT = 0;
    protected static final short CHARSET_DBCS = 248;
    /**
     * SF_ERASE_RESET and READ_PARTITION_QUERY_LIST share the value 3, so context decides which is
     * meant.
     */
    protected static final short SF_READ_PARTITION = 1;
    protected static final short READ_PARTITION_QUERY = 2;
    protected static final short SF_ERASE_RESET = 3;
    protected static final short READ_PARTITION_QUERY_LIST = 3;
    protected static final short SF_SET_REPLY_MODE = 9;
    protected static final short SF_OUTBOUND_3270DS = 64;
    protected static final short SF_QUERY_REPLY = 129;
    protected static final short QR_SUMMARY = 128;
    protected static final short QR_USABLE_AREA = 129;
    protected static final short QR_CHARACTER_SETS = 133;
    protected static final short QR_COLOR = 134;
    protected static final short QR_HIGHLIGHTING = 135;
    protected static final short QR_REPLY_MODES = 136;
    protected static final short QR_IMPLICIT_PARTITION = 166;
    protected static final short QR_DBCS_ASIA = 145;
    /**
     * PF1 to PF9 and PF13 to PF21 are consecutive runs, but PF10 to PF12 and PF22 to PF24 jump, so
     * a PF code cannot be computed by adding to AID_PF1.
     */
    protected static final short AID_NONE = 96;
    protected static final short AID_0XE8 = 232;
    protected static final short AID_CLEAR = 109;
    protected static final short AID_CLEAR_PARTITION = 106;
    protected static final short AID_ENTER = 125;
    protected static final short AID_MAG_READER = 231;
    protected static final short AID_0X40 = 64;
    protected static final short AID_OPERATOR_ID_READER = 230;
    protected static final short AID_PA1 = 108;
    protected static final short AID_PA2 = 110;
    protected static final short AID_PA3 = 107;
    protected static final short AID_CURSOR_SELECT = 126;
    protected static final short AID_PF1 = 241;
    protected static final short AID_PF2 = 242;
    protected static final short AID_PF3 = 243;
    protected static final short AID_PF4 = 244;
    protected static final short AID_PF5 = 245;
    protected static final short AID_PF6 = 246;
    protected static final short AID_PF7 = 247;
    protected static final short AID_PF8 = 248;
    protected static final short AID_PF9 = 249;
    protected static final short AID_PF10 = 122;
    protected static final short AID_PF11 = 123;
    protected static final short AID_PF12 = 124;
    protected static final short AID_PF13 = 193;
    protected static final short AID_PF14 = 194;
    protected static final short AID_PF15 = 195;
    protected static final short AID_PF16 = 196;
    protected static final short AID_PF17 = 197;
    protected static final short AID_PF18 = 198;
    protected static final short AID_PF19 = 199;
    protected static final short AID_PF20 = 200;
    protected static final short AID_PF21 = 201;
    protected static final short AID_PF22 = 74;
    protected static final short AID_PF23 = 75;
    protected static final short AID_PF24 = 76;
    protected static final short AID_STRUCTURED_FIELD = 136;
    protected static final short AID_TRIGGER = 127;
    /**
     * 64 entries, one for each 6-bit value that encodePair looks up.
     */
    protected static final short ENCODE_TABLE[] = {
        64, 193, 194, 195, 196, 197, 198, 199, 200, 201, 
        74, 75, 76, 77, 78, 79, 80, 209, 210, 211, 
        212, 213, 214, 215, 216, 217, 90, 91, 92, 93, 
        94, 95, 96, 97, 226, 227, 228, 229, 230, 231, 
        232, 233, 106, 107, 108, 109, 110, 111, 240, 241, 
        242, 243, 244, 245, 246, 247, 248, 249, 122, 123, 
        124, 125, 126, 127
    };

    // 14-bit address when the top two bits of the first byte are zero, otherwise 12-bit
    protected static short combine(short high, short low)
    {
        // Example: high 1 and low 64 take the first branch and give 1 << 8 | 64 = 320. High 193
        // and low 240 take the second and give 1 << 6 | 48 = 112.
        short h = high;
        short l = low;
        if(h >> 6 == 0)
            return (short)((h & 0x3f) << 8 | l);
        else
            return (short)((h & 0x3f) << 6 | l & 0x3f);
    }

    // writes a 12-bit address as two encoded 6-bit codes
    protected static void encodePair(short buffer[], int i, short symbol)
    {
        // Bits above the low 12 are dropped, so only positions 0 to 4095 survive; e.g. 112 splits
        // into 1 and 48.
        short high = (short)(symbol >> 6 & 0x3f);
        short low = (short)(symbol & 0x3f);
        // Fills two slots, so the buffer needs room at i + 1.
        buffer[i] = lookup(high);
        buffer[i + 1] = lookup(low);
    }

    private static short lookup(short i)
    {
        // Both callers' values are masked to 0 to 63, which stays inside the 64-entry table.
        return ENCODE_TABLE[i];
    }
}
