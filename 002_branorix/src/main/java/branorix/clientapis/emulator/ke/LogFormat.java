package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;

/**
 * Utility class for formatting log output.
 */
public class LogFormat
{
    /** Width of a text console line, in characters */
    private static final int LINE_WIDTH = 80;

    /**
     * Static helpers only; no instances.
     */
    private LogFormat()
    {
    }

    /**
     * Prints a banner marking the beginning or end of a log section
     * @param out The <CODE>PrintWriter</CODE> to which the banner will be sent
     * @param text The text to be displayed in the banner
     */
    public static void printBanner(PrintWriter out, String text)
    {
        printBanner(out, text, '-');
    }

    /**
     * Prints a banner marking the beginning or end of a log section
     * @param out The <CODE>PrintWriter</CODE> to which the banner will be sent
     * @param text The text to be displayed in the banner
     * @param filler The character that will be used for the white space in the banner
     */
    public static void printBanner(PrintWriter out, String text, char filler)
    {
        // A null text throws here. The prefix uses textLen + 4 columns, and filler pads up to
        // LINE_WIDTH. A 10-character text gets 66 trailing fillers. A text of 76 or more
        // characters gets none, so the line runs past 80 columns.
        int textLen = text.length();

        out.print(filler);
        out.print(filler);
        out.print(' ');
        out.print(text);
        out.print(' ');
        for (int i = textLen + 4; i < LINE_WIDTH; ++i)
        {
            out.print(filler);
        }
        out.println();
    }
}
