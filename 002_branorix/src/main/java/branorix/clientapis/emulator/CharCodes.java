package branorix.clientapis.emulator;

/**
 * Special character codes.
 */
public
interface CharCodes
{ public static final char NULL_CHAR = '\u0000';
  public static final char N_TILDE = '\u00F1';
  public static final char O_GRAVE = '\u00F2';
  public static final char O_ACUTE = '\u00F3';
  public static final char O_CIRCUMFLEX = '\u00F4';
  public static final char O_TILDE = '\u00F5';
  public static final char O_DIAERESIS = '\u00F6';
  public static final char DIVISION_SIGN = '\u00F7';
}
