/*
 * Implements _Pt3 with seven methods that each do nothing, so a subclass can override only the
 * handlers it needs.
 */
package branorix.clientapis.emulator.ke;

public class TerminalEventAdapter implements _Pt3 {


  public void _16(TerminalEvent terminalEvent) {
  }

  public void _14(TerminalEvent terminalEvent) {
  }

  public void _18(TerminalEvent terminalEvent) {
  }

  public void _15(TerminalEvent terminalEvent) {
  }

  public void _13(TerminalEvent terminalEvent) {
  }

  public void _12(TerminalEvent terminalEvent) {
  }

  public void _17(TerminalEvent terminalEvent) {
  }
}
