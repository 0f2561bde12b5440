/*
 * Prints section titles padded to 80 columns with a fill character: two fill characters, a space,
 * the title, a space, then fill up to column 80.
 */
package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;

public class DumpUtil {

   private static final int WIDTH = 80;

   private DumpUtil() {
   }

   public static void printTitle(PrintWriter out, String title) {
      printTitle(out, title, '-');
   }

   public static void printTitle(PrintWriter out, String title, char ch) {
      int len = title.length();
      out.print(ch);
      out.print(ch);
      out.print(' ');
      out.print(title);
      out.print(' ');
      // len + 4 counts the two fill characters and two spaces; a 10-character title prints 14
      // characters, then 66 more fill characters to reach 80, and titles of 76 or more characters
      // get no trailing fill.
      for (int i=len + 4; i<WIDTH; i++) {
         out.print(ch);
      }
      out.println();
   }
}
