/*
 * Prints a one-line banner: two fill characters, then the text between spaces, then fill
 * characters up to column 80.
 */
package branorix.clientapis.emulator.ke;

import java.io.PrintWriter;

public class BannerPrinter {
  private static final int WIDTH = 80;

  private BannerPrinter() {
  }

  public static void printBanner(PrintWriter writer, String text) {
    printBanner(writer, text, '-');
  }

  public static void printBanner(PrintWriter writer, String text, char c) {
    int len = text.length();
    writer.print(c);
    writer.print(c);
    writer.print(' ');
    writer.print(text);
    writer.print(' ');
    // For the text "Hi", the loop runs from 6 to 79 and prints 74 fill characters, giving 80
    // columns. A text of 76 or more characters gets no trailing fill.
    for (int i = len + 4; i < WIDTH; i++) {
      writer.print(c);
    }
    writer.println();
  }
}
