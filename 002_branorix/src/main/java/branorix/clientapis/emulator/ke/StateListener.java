/*
 * Callback interface with one method taking a forceOverwrite flag.
 */
package branorix.clientapis.emulator.ke;

public interface StateListener {
  void stateChanged(boolean forceOverwrite);
}
