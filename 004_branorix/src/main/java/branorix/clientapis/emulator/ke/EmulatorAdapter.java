/*
 * Implements every EmulatorListener callback as an empty method, so a subclass overrides only the
 * events it handles.
 */
package branorix.clientapis.emulator.ke;

public class EmulatorAdapter implements EmulatorListener {
	public void onEvent460(EmulatorEvent event) {}
	public void onEvent458(EmulatorEvent event) {}
	public void onEvent462(EmulatorEvent event) {}
	public void onEvent459(EmulatorEvent event) {}
	public void onEvent457(EmulatorEvent event) {}
	public void onEvent456(EmulatorEvent event) {}
	public void onEvent461(EmulatorEvent event) {}
}
