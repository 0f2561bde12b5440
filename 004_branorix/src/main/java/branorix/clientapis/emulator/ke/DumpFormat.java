package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;

/**
* Contains formatting constants and helper methods for creating a symmetrical layout for dumps.
*/
public class DumpFormat {
    private static final int LINE_WIDTH = 80;
    private DumpFormat() {
    }
    /**
    * Prints a horizontal rule that terminates at the fixed dump line width
    */
    public static void printRule(PrintWriter out, String text) {
        printRule(out, text, '-');
    }
    /**
     * Layout is "cc text " followed by filler up to 80 columns. For example, a 25-character text
     * takes 29 columns and gets 51 fill characters. Text longer than 76 gets no fill and runs past
     * the width.
     */
    public static void printRule(PrintWriter out, String text, char ruleChar) {
        int length = text.length();
        out.print(ruleChar);
        out.print(ruleChar);
        out.print(' ');
        out.print(text);
        out.print(' ');
        for (int i = length + 4; i < LINE_WIDTH; i++)
            out.print(ruleChar);
        out.println();
    }
}
