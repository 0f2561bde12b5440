/*
 * Immutable event holding a kind code and a flag; only code in this package can construct one.
 */
package branorix.clientapis.emulator;

import java.util.EventObject;

/**
 * This class is a listener event object.
 *
 */
public class KixEmulatorEvent extends EventObject{
	private int     kind;
	private boolean flag;
	
	public final static int KIND_1= 0x1;
	
	KixEmulatorEvent(Object source, int eventType, boolean eventFlag)
	{
		super(source);
		kind= eventType;
		flag= eventFlag;
	}

	public int getKind()
	{
		return kind;
	}

	/**
	 * Returns the constructor's flag argument, whatever the kind.
	 */
	public boolean hostUnlockedKeyboard()
	{
		return flag;
	}
}
