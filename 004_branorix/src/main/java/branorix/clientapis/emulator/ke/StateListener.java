/*
 * Declares one callback, stateChanged, which receives a boolean connected flag.
 */
package branorix.clientapis.emulator.ke;

public interface StateListener {
    public abstract void stateChanged(boolean connected);
}
