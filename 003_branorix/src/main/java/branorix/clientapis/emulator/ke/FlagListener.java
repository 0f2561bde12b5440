/*
 * A callback interface that receives a single boolean flag value.
 */
package branorix.clientapis.emulator.ke;

public interface FlagListener {
  void flagChanged(boolean flag);
}
