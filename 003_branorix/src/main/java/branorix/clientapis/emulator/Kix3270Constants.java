package branorix.clientapis.emulator;

/**
 * <p>This interface has constants that are published for the clients of 
 * Kix emulator.
 * </p>
 */
public interface Kix3270Constants {
	/**
	 * These values are part of the published client interface, so changing any of them changes
	 * what clients receive.
	 */
	public static final char CHAR_0 = 0;
	public static final char CHAR_1 = '\u00f1';
	public static final char CHAR_2 = '\u00f2';
	public static final char CHAR_3 = '\u00f3';
	public static final char CHAR_4 = '\u00f4';
	public static final char CHAR_5 = '\u00f5';
	public static final char CHAR_6 = '\u00f6';
	public static final char CHAR_7 = '\u00f7';
}
