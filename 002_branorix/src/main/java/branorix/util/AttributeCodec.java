/*
 * Converts between the text form of UI attribute values and the ints, AWT Color objects and
 * key-stroke pairs that code works with; each value kind has a parse method and a matching
 * to-string method. Names are matched case-insensitively, through toLowerCase or equalsIgnoreCase.
 * The generic parse and toString methods pick a private converter by a TYPE_ constant. parseColor
 * and colorToString share two static hashtables that the static initializer fills when the class
 * loads. Unrecognized input is handled differently per kind: null, 0, -1, "unknown" or a thrown
 * NumberFormatException.
 */
package branorix.util;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.util.Hashtable;

public class AttributeCodec {

	/**
	 * Type selectors for parse and toString; TYPE_OTHER has no case in either switch, so it
	 * reaches the default branch that calls Asserts.fail.
	 */
	public static final int TYPE_INTEGER   = 0;
	public static final int TYPE_ALIGNMENT = 1;
	public static final int TYPE_BORDER    = 2;
	public static final int TYPE_OTHER     = 3;
	public static final int TYPE_ROTATION  = 4;

	/**
	 * Tries a named color first, then "0x" hex, then decimal; for example "0xFF0000" parses to
	 * 16711680, which new Color(int) reads as red 255, green 0, blue 0.
	 */
	public static Color parseColor(String string) {
		String n = string.toLowerCase();

		if (colorsByName.containsKey(n)) {
			return (Color)colorsByName.get(n);
		} else if (n.startsWith("0x")) {
			try {
				int c = Integer.parseInt(n.substring(2),16);
				return new Color(c);
			} catch (NumberFormatException e) {
			}
		}

		// Also reached after a failed hex parse, but a string still starting with "0x" cannot
		// parse as decimal, so it ends in null.
		try {
			int c = Integer.parseInt(n);
			return new Color(c);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * The named lookup hits only when the Color equals a table entry; otherwise the alpha is
	 * masked off and the RGB is written as unpadded lowercase hex, e.g. 0x00ABCD gives "0xabcd",
	 * which parseColor reads back to the same RGB.
	 */
	public static String colorToString(Color color) {
		if (namesByColor.containsKey(color))
			return (String)namesByColor.get(color);
		else
			return new StringBuffer("0x").append(Integer.toString(color.getRGB() & 0xFFFFFF,16)).toString();
	}

	/**
	 * Unrecognized text returns 0, the same value as Font.PLAIN, so a misspelt style reads as
	 * plain.
	 */
	public static int parseFontStyle(String string) {
		if (string.equalsIgnoreCase("Plain"))
		    	return Font.PLAIN;
		else if (string.equalsIgnoreCase("Bold"))
		    	return Font.BOLD;
		else if (string.equalsIgnoreCase("Italic"))
		    	return Font.ITALIC;
		else if (string.equalsIgnoreCase("BoldItalic"))
		    	return Font.BOLD | Font.ITALIC;
		else if (string.equalsIgnoreCase("ItalicBold"))
		    	return Font.BOLD | Font.ITALIC;
		else if (string.equalsIgnoreCase("Italic+Bold"))
		    	return Font.BOLD | Font.ITALIC;
		else if (string.equalsIgnoreCase("Bold+Italic"))
		    	return Font.BOLD | Font.ITALIC;
		else
			return 0;
	}

	/**
	 * Only these four style values have names; any other int gives null.
	 */
	public static String fontStyleToString(int style) {
		switch (style) {
			case (Font.PLAIN):        return "Plain";
			case (Font.BOLD):         return "Bold";
			case (Font.ITALIC):       return "Italic";
			case (Font.BOLD|Font.ITALIC): return "BoldItalic";
		}
		return null;
	}

	// Key codes: 0 = Enter, 1..24 = PF1..PF24, 25..27 = PA1..PA3, 28 = Clear, -1 = none
	public static int parseKeyCode(String string) {
		String n = string.toLowerCase();
		// The digits after "pf" or "pa" are not range-checked, and a non-numeric suffix such as
		// "pfx" throws NumberFormatException, because only the final branch catches it; "pa2"
		// gives 2 + 24 = 26.
		if (n.startsWith("pf")) {
			return Integer.parseInt(n.substring(2));
		} else if (n.startsWith("pa")) {
			return Integer.parseInt(n.substring(2)) + 24;
		} else if (n.equals("enter")) {
			return 0;
		} else if (n.equals("clear")) {
			return 28;
		} else if (n.equals("none")) {
			return -1;
		} else {
			try {
				return Integer.parseInt(n);
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/**
	 * Inverse of parseKeyCode for -1 to 28; other codes, such as 30 from "PF30", give "unknown".
	 */
	public static String keyCodeToString(int code) {
		switch (code) {
			case 0:     return "Enter";
			case 28:    return "Clear";
			case -1:    return "None";
			default:
				if (code >= 1 && code <= 24)
					return new StringBuffer("PF").append(code).toString();
				else if (code >= 25 && code <= 27)
					return new StringBuffer("PA").append(code - 24).toString();
				else
					return "unknown";
		}
	}

	/**
	 * Returns {modifier mask, key}; the loop strips leading modifier prefixes in any order, so
	 * "Ctrl+Shift+F5" yields CTRL_MASK|SHIFT_MASK with "f5" left to match.
	 */
	public static int[] parseKeyStroke(String string) {
		int cmd   = 0;
		int mod   = 0;
		String n = string.toLowerCase();

		boolean m = false;
		while (!m) {
			if        (n.startsWith("alt+")) {
				mod |= Event.ALT_MASK;
			} else if (n.startsWith("ctrl+")) {
				mod |= Event.CTRL_MASK;
			} else if (n.startsWith("meta+")) {
				mod |= Event.META_MASK;
			} else if (n.startsWith("shift+")) {
				mod |= Event.SHIFT_MASK;
			} else {
				m = true;
			}

			// The first '+' is the one ending the prefix just matched, so this drops exactly that
			// modifier.
			if (!m)
				n = n.substring(n.indexOf("+") + 1);
		}

		// Input that is only modifiers, such as "Alt+", falls back to F1.
		if (n.length() == 0)
			n = "f1";

		if        (n.equals("f1")) {
			cmd = Event.F1;
		} else if (n.equals("f2")) {
			cmd = Event.F2;
		} else if (n.equals("f3")) {
			cmd = Event.F3;
		} else if (n.equals("f4")) {
			cmd = Event.F4;
		} else if (n.equals("f5")) {
			cmd = Event.F5;
		} else if (n.equals("f6")) {
			cmd = Event.F6;
		} else if (n.equals("f7")) {
			cmd = Event.F7;
		} else if (n.equals("f8")) {
			cmd = Event.F8;
		} else if (n.equals("f9")) {
			cmd = Event.F9;
		} else if (n.equals("f10")) {
			cmd = Event.F10;
		} else if (n.equals("f11")) {
			cmd = Event.F11;
		} else if (n.equals("f12")) {
			cmd = Event.F12;
		} else if (n.equals("left")) {
			cmd = Event.LEFT;
		} else if (n.equals("leftarrow")) {
			cmd = Event.LEFT;
		} else if (n.equals("right")) {
			cmd = Event.RIGHT;
		} else if (n.equals("rightarrow")) {
			cmd = Event.RIGHT;
		} else if (n.equals("up")) {
			cmd = Event.UP;
		} else if (n.equals("uparrow")) {
			cmd = Event.UP;
		} else if (n.equals("down")) {
			cmd = Event.DOWN;
		} else if (n.equals("downarrow")) {
			cmd = Event.DOWN;
		} else if (n.equals("home")) {
			cmd = Event.HOME;
		} else if (n.equals("end")) {
			cmd = Event.END;
		} else if (n.equals("pageup")) {
			cmd = Event.PGUP;
		} else if (n.equals("pgup")) {
			cmd = Event.PGUP;
		} else if (n.equals("pagedown")) {
			cmd = Event.PGDN;
		} else if (n.equals("pgdn")) {
			cmd = Event.PGDN;
		} else if (n.length() == 1) {
			cmd = string.charAt(string.length() - 1);
		}

		int[] keyStroke = new int[2];
		keyStroke[0] = mod;
		keyStroke[1] = cmd;
		return keyStroke;
	}

	/**
	 * The arguments come in the order (key, mask), the reverse of the array from parseKeyStroke.
	 * Modifiers are written in the fixed order Alt, Ctrl, Meta, Shift, which parseKeyStroke
	 * accepts.
	 */
	public static String keyStrokeToString(int code, int mod) {
		StringBuffer trigger = new StringBuffer();
		if ((mod & Event.ALT_MASK) != 0) {
			trigger.append("Alt+");
		}
		if ((mod & Event.CTRL_MASK) != 0) {
			trigger.append("Ctrl+");
		}
		if ((mod & Event.META_MASK) != 0) {
			trigger.append("Meta+");
		}
		if ((mod & Event.SHIFT_MASK) != 0) {
			trigger.append("Shift+");
		}
		switch (code) {
			case (Event.F1):
				trigger.append("F1");
				break;
			case (Event.F2):
				trigger.append("F2");
				break;
			case (Event.F3):
				trigger.append("F3");
				break;
			case (Event.F4):
				trigger.append("F4");
				break;
			case (Event.F5):
				trigger.append("F5");
				break;
			case (Event.F6):
				trigger.append("F6");
				break;
			case (Event.F7):
				trigger.append("F7");
				break;
			case (Event.F8):
				trigger.append("F8");
				break;
			case (Event.F9):
				trigger.append("F9");
				break;
			case (Event.F10):
				trigger.append("F10");
				break;
			case (Event.F11):
				trigger.append("F11");
				break;
			case (Event.F12):
				trigger.append("F12");
				break;
			case (Event.LEFT):
				trigger.append("LeftArrow");
				break;
			case (Event.RIGHT):
				trigger.append("RightArrow");
				break;
			case (Event.UP):
				trigger.append("UpArrow");
				break;
			case (Event.DOWN):
				trigger.append("DownArrow");
				break;
			case (Event.HOME):
				trigger.append("Home");
				break;
			case (Event.END):
				trigger.append("End");
				break;
			case (Event.PGUP):
				trigger.append("PageUp");
				break;
			case (Event.PGDN):
				trigger.append("PageDown");
				break;
			// Any other code is written as one character, so a 0 from an unmatched name becomes a
			// NUL char.
			default:
				trigger.append((char)code);
				break;
		}
		return trigger.toString();
	}

	// Alignment: 0 = center, 1 = left, 2 = right
	private static int parseAlignment(String string) throws NumberFormatException {
		String n = string.toLowerCase();

		if (n.equals("center"))
			return 0;
		else if (n.equals("centre"))
			return 0;
		else if (n.equals("left"))
			return 1;
		else if (n.equals("right"))
			return 2;
		else if (n.equals("c"))
			return 0;
		else if (n.equals("l"))
			return 1;
		else if (n.equals("r"))
			return 2;
		else {
			int a = Integer.parseInt(n);
			if (a < 0 || a > 2)
				throw new NumberFormatException();
			return a;
		}
	}

	/**
	 * Values outside 0 to 2 throw, so formatting only succeeds for values parseAlignment can
	 * return.
	 */
	private static String alignmentToString(int align) throws NumberFormatException {
		switch (align) {
			case 0:  return "Center";
			case 1:  return "Left";
			case 2:  return "Right";
			default: throw new NumberFormatException();
		}
	}

	/**
	 * Only these exact strings are accepted, so "none" and "0" both give 0, while "360" or "-90"
	 * throw.
	 */
	private static int parseRotation(String string) throws NumberFormatException {
		String n = string.toLowerCase();

		if (n.equals("none"))
			return 0;

		if (n.equals("0"))
			return 0;
		else if (n.equals("90"))
			return 90;
		else if (n.equals("180"))
			return 180;
		else if (n.equals("270"))
			return 270;
		else
			throw new NumberFormatException();
	}

	/**
	 * 0 is written as "None", which parseRotation maps back to 0.
	 */
	private static String rotationToString(int rot) throws NumberFormatException {
		switch (rot) {
			case 0:   return "None";
			case 90:  return "90";
			case 180: return "180";
			case 270: return "270";
			default:  throw new NumberFormatException();
		}
	}

	// Border: 0 = none, 1 = simple, 2 = etch in, 3 = etch out, 4 = button up, 5 = button down
	private static int parseBorder(String string) throws NumberFormatException {
		String n = string.toLowerCase();

		if (n.equals("none"))
			return 0;
		else if (n.equals("simple"))
			return 1;
		else if (n.equals("etchin"))
			return 2;
		else if (n.equals("etchout"))
			return 3;
		else if (n.equals("buttonup"))
			return 4;
		else if (n.equals("buttondown"))
			return 5;
		else {
			int b = Integer.parseInt(n);
			if (b < 0 || b > 5)
				throw new NumberFormatException();
			return b;
		}
	}

	/**
	 * Values outside 0 to 5 throw; names match what parseBorder accepts after lowercasing.
	 */
	private static String borderToString(int type) throws NumberFormatException {
		switch (type) {
			case 0:  return "None";
			case 1:  return "Simple";
			case 2:  return "EtchIn";
			case 3:  return "EtchOut";
			case 4:  return "ButtonUp";
			case 5:  return "ButtonDown";
			default: throw new NumberFormatException();
		}
	}

	/**
	 * TYPE_INTEGER is plain decimal; the other typed cases may throw NumberFormatException for
	 * values outside their range. If the default branch returns from Asserts.fail, the result is
	 * null.
	 */
	public static String toString(int type, int value) throws NumberFormatException {
		switch (type) {
			case (TYPE_ALIGNMENT): return alignmentToString(value);
			case (TYPE_INTEGER):   return Integer.toString(value);
			case (TYPE_BORDER):    return borderToString(value);
			case (TYPE_ROTATION):  return rotationToString(value);
			default:
				Asserts.fail();
				break;
		}
		return null;
	}

	/**
	 * Mirrors toString by type. For TYPE_OTHER or an unknown type, 0 is returned if Asserts.fail
	 * returns.
	 */
	public static int parse(int type, String string) throws NumberFormatException {
		switch (type) {
			case (TYPE_ALIGNMENT): return parseAlignment(string);
			case (TYPE_INTEGER):   return Integer.parseInt(string);
			case (TYPE_BORDER):    return parseBorder(string);
			case (TYPE_ROTATION):  return parseRotation(string);
			default:
				Asserts.fail();
				break;
		}
		return 0;
	}

	/**
	 * Keys are lowercase so the lowercased lookup in parseColor matches. Each name must map to the
	 * same Color in both tables for names to round-trip.
	 */
	private static Hashtable colorsByName;
	private static Hashtable namesByColor;
	static {
		// The initial capacity of 13 equals the number of entries.
		colorsByName = new Hashtable(13);
		colorsByName.put("black",     Color.black);
		colorsByName.put("blue",      Color.blue);
		colorsByName.put("cyan",      Color.cyan);
		colorsByName.put("darkgray",  Color.darkGray);
		colorsByName.put("gray",      Color.gray);
		colorsByName.put("green",     Color.green);
		colorsByName.put("lightgray", Color.lightGray);
		colorsByName.put("magenta",   Color.magenta);
		colorsByName.put("orange",    Color.orange);
		colorsByName.put("pink",      Color.pink);
		colorsByName.put("red",       Color.red);
		colorsByName.put("white",     Color.white);
		colorsByName.put("yellow",    Color.yellow);

		namesByColor = new Hashtable(13);
		namesByColor.put(Color.black,     "black");
		namesByColor.put(Color.blue,      "blue");
		namesByColor.put(Color.cyan,      "cyan");
		namesByColor.put(Color.darkGray,  "darkgray");
		namesByColor.put(Color.gray,      "gray");
		namesByColor.put(Color.green,     "green");
		namesByColor.put(Color.lightGray, "lightgray");
		namesByColor.put(Color.magenta,   "magenta");
		namesByColor.put(Color.orange,    "orange");
		namesByColor.put(Color.pink,      "pink");
		namesByColor.put(Color.red,       "red");
		namesByColor.put(Color.white,     "white");
		namesByColor.put(Color.yellow,    "yellow");
	}
}
