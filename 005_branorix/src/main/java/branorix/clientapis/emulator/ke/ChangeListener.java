/*
 * Callback interface whose single method is handed one boolean, named connected, whenever a change
 * is signalled.
 */
package branorix.clientapis.emulator.ke;

public interface ChangeListener {

   public void onChange(boolean connected);

}  // End ChangeListener
