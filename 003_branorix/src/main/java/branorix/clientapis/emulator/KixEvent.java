package branorix.clientapis.emulator;

import java.util.EventObject;

/**
 * This class is a listener event object.
 *
 */
public class KixEvent extends EventObject{
	private int     kind;
	private boolean flag;
	
	public final static int KIND_1= 0x1;
	
	KixEvent(Object source, int eventType, boolean eventFlag)
	{
		super(source);
		kind= eventType;
		flag= eventFlag;
	}

	public int getKind()
	{
		return kind;
	}

	public boolean isFlag()
	{
		return flag;
	}
}
