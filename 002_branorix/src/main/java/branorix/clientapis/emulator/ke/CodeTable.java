/*
 * Holds the package's byte-valued constants and converts a position to two encoded address bytes
 * and back. pack splits a value into its high and low 6-bit groups and writes the ENCODE_TABLE
 * entry for each at pos and pos + 1. unpack combines two bytes, using a 14-bit layout when the
 * first byte's top two bits are clear and a 12-bit layout otherwise. All members are static, so no
 * instance state is involved.
 */
package branorix.clientapis.emulator.ke;

public class CodeTable {
  /**
   * Several constants share a value: CODE_9, CODE_23 and CODE_28 are all 0x08, and CODE_47 and
   * CODE_49 are both 0x81. Code that compares against them cannot tell those names apart.
   */
  protected static final short CODE_1 = 0xf1;
  protected static final short CODE_2 = 0xf2;
  protected static final short CODE_3 = 0xf5;
  protected static final short CODE_4 = 0x7e;
  protected static final short CODE_5 = 0x6f;
  protected static final short CODE_6 = 0xf6;
  protected static final short CODE_7 = 0x6e;

  protected static final short CODE_8 = 0xf3;
  protected static final short CODE_9 = 0x08;
  protected static final short CODE_10 = 0x04;

  protected static final short CODE_11 = 0x02;
  protected static final short CODE_12 = 0x01;
  protected static final short CODE_13 = 0x05;

  protected static final short CODE_14 = 0x29;
  protected static final short CODE_15 = 0x11;
  protected static final short CODE_16 = 0x12;
  protected static final short CODE_17 = 0x13;
  protected static final short CODE_18 = 0x3c;
  protected static final short CODE_19 = 0x19;
  protected static final short CODE_20 = 0x1d;
  protected static final short CODE_21 = 0x2c;
  protected static final short CODE_22 = 0x28;

  protected static final short CODE_23 = 0x08;

  /**
   * RingNode.findNthUnmarked treats an attribute equal to CODE_24 as starting a stretch where free
   * positions are not counted, and CODE_25 as ending it.
   */
  protected static final short CODE_24 = 0x0e;
  protected static final short CODE_25 = 0x0f;

  protected static final short CODE_26 = 0x20;
  protected static final short CODE_27 = 0x10;
  protected static final short CODE_28 = 0x08;
  protected static final short CODE_29 = 0x01;
  protected static final short CODE_30 = 0x0c;
  /**
   * RingNode treats a character equal to CHAR_1 as empty: matchesChar then falls back to the
   * node's own character, and findNthUnmarked counts an attribute equal to it as free.
   */
  protected static final char CHAR_1 = 0x00;
  protected static final char CHAR_2 = 0xf0;
  /**
   * CHAR_3, CHAR_4 and CHAR_5 are the characters that RingNode.matchesChar3, matchesChar2 and
   * matchesChar4 test for.
   */
  protected static final char CHAR_3 = 0xf1;
  protected static final char CHAR_4 = 0xf2;
  protected static final char CHAR_5 = 0xf4;

  public static final char PUBLIC_CHAR_1 = 0x00;
  public static final char PUBLIC_CHAR_2 = 0xf1;
  public static final char PUBLIC_CHAR_3 = 0xf2;
  public static final char PUBLIC_CHAR_4 = 0xf3;
  public static final char PUBLIC_CHAR_5 = 0xf4;
  public static final char PUBLIC_CHAR_6 = 0xf5;
  public static final char PUBLIC_CHAR_7 = 0xf6;
  public static final char PUBLIC_CHAR_8 = 0xf7;

  protected static final short CODE_31 = 0xc0;
  protected static final short CODE_32 = 0x00;
  protected static final short CODE_33 = 0x43;
  protected static final short CODE_34 = 0x42;
  protected static final short CODE_35 = 0x41;

  protected static final short CODE_36 = 0xc2;
  protected static final short CODE_37 = 0xfe;

  protected static final short CODE_38 = 0xc1;
  protected static final short CODE_39 = 0x00;

  protected static final short CODE_40 = 0xf8;
  protected static final short CODE_41 = 0x01;

  protected static final short CODE_42 = 0x02;
  protected static final short CODE_43 = 0x03;

  protected static final short CODE_44 = 0x03;
  protected static final short CODE_45 = 0x09;
  protected static final short CODE_46 = 0x40;

  protected static final short CODE_47 = 0x81;
  protected static final short CODE_48 = 0x80;
  protected static final short CODE_49 = 0x81;
  protected static final short CODE_50 = 0x85;
  protected static final short CODE_51 = 0x86;
  protected static final short CODE_52 = 0x87;
  protected static final short CODE_53 = 0x88;
  protected static final short CODE_54 = 0xa6;
  protected static final short CODE_55 = 0x91;
  protected static final short CODE_56 = 0x60;
  protected static final short CODE_57 = 0xe8;
  protected static final short CODE_58 = 0x6d;
  protected static final short CODE_59 = 0x6a;
  protected static final short CODE_60 = 0x7d;
  protected static final short CODE_61 = 0xe7;
  protected static final short CODE_62 = 0x40;
  protected static final short CODE_63 = 0xe6;
  protected static final short CODE_64 = 0x6c;
  protected static final short CODE_65 = 0x6e;
  protected static final short CODE_66 = 0x6b;
  protected static final short CODE_67 = 0x7e;

  protected static final short CODE_68 = 0xf1;
  protected static final short CODE_69 = 0xf2;
  protected static final short CODE_70 = 0xf3;
  protected static final short CODE_71 = 0xf4;
  protected static final short CODE_72 = 0xf5;
  protected static final short CODE_73 = 0xf6;
  protected static final short CODE_74 = 0xf7;
  protected static final short CODE_75 = 0xf8;
  protected static final short CODE_76 = 0xf9;

  protected static final short CODE_77 = 0x7a;
  protected static final short CODE_78 = 0x7b;
  protected static final short CODE_79 = 0x7c;

  protected static final short CODE_80 = 0xc1;
  protected static final short CODE_81 = 0xc2;
  protected static final short CODE_82 = 0xc3;
  protected static final short CODE_83 = 0xc4;
  protected static final short CODE_84 = 0xc5;
  protected static final short CODE_85 = 0xc6;
  protected static final short CODE_86 = 0xc7;
  protected static final short CODE_87 = 0xc8;
  protected static final short CODE_88 = 0xc9;

  protected static final short CODE_89 = 0x4a;
  protected static final short CODE_90 = 0x4b;
  protected static final short CODE_91 = 0x4c;
  protected static final short CODE_92 = 0x88;
  protected static final short CODE_93 = 0x7f;

  // maps each 6-bit value to its encoded address byte
  private static final short[] ENCODE_TABLE = {
          0x40, 0xc1, 0xc2, 0xc3, 0xc4, 0xc5, 0xc6, 0xc7,
          0xc8, 0xc9, 0x4a, 0x4b, 0x4c, 0x4d, 0x4e, 0x4f,
          0x50, 0xd1, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7,
          0xd8, 0xd9, 0x5a, 0x5b, 0x5c, 0x5d, 0x5e, 0x5f,
          0x60, 0x61, 0xe2, 0xe3, 0xe4, 0xe5, 0xe6, 0xe7,
          0xe8, 0xe9, 0x6a, 0x6b, 0x6c, 0x6d, 0x6e, 0x6f,
          0xf0, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7,
          0xf8, 0xf9, 0x7a, 0x7b, 0x7c, 0x7d, 0x7e, 0x7f
  };

  // combines two address bytes into a position (14-bit form when the top bits are clear, else 12-bit)
  protected static short unpack(short oct1, short oct2) {
    short bp1 = oct1;
    short bp2 = oct2;

    // bp1 >> 6 keeps only bits 6 and up, so a first byte from 0x00 to 0x3f takes the 14-bit branch
    // and any larger one takes the 12-bit branch.
    if ((bp1 >> 6) == 0) {
      short a = (short) (bp1 & 0x3f);
      short b = bp2;
      // The second byte is used whole, without a mask: oct1 0x05 with oct2 0x20 gives (5 << 8) |
      // 0x20 = 1312.
      return (short) ((a << 8) | b);
    } else {
      // Only the low six bits of each byte count: oct1 0xc1 with oct2 0xc4 gives (1 << 6) | 4 =
      // 68.
      short a = (short) ((bp1 & 0x3f) << 6);
      short b = (short) (bp2 & 0x3f);
      return (short) (a | b);
    }
  }

  /**
   * Writes buff[pos] and buff[pos + 1], so buff needs room past pos, and only the low 12 bits of
   * value survive. Each ENCODE_TABLE entry holds its own index in its low six bits and has a top
   * bit set, so unpack of these two bytes takes the 12-bit branch and returns those 12 bits.
   */
  protected static void pack(short[] buff, int pos, short value) {
    short i;

    // Masking with 0x3F keeps the index within the table's 64 entries even for a negative value.
    // For value 100 the high group is 1 and the low group is 36.
    i = lookup((short) ((value >> 6) & 0x3F));
    buff[pos] = i;

    i = lookup((short) (value & 0x3F));
    buff[pos + 1] = i;
  }

  private static short lookup(short nibble) {
    short result = ENCODE_TABLE[nibble];
    return result;
  }
}
