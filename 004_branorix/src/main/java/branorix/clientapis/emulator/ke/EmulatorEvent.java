/*
 * An EventObject holding a type code and one group of payload values, chosen by the constructor
 * that builds it: three ints, three flags, two shorts, a single flag, or an address range from
 * ofRange. Fields of the other groups keep Java defaults of 0 or false, so a getter from the wrong
 * group returns those rather than failing. No constructor checks the type against the TYPE
 * constants; any int is stored.
 */
package branorix.clientapis.emulator.ke;

import java.util.EventObject;

public class EmulatorEvent extends EventObject {
	private int type;

	public static final int TYPE_0 =    0;
	public static final int TYPE_1 =    1;
	public static final int TYPE_2 =    2;
	public static final int TYPE_3 =    3;
	public static final int TYPE_4 =    4;
	public static final int TYPE_5 =    5;
	public static final int TYPE_6 =    6;

	// attributes specific to an event {

	// set by the int constructor
	private int int1, int2, int3;
	
	// set by the three-flag constructor
	private boolean flag1, flag2, flag3;
	
	// set by the short constructor
	private short short1, short2;

	// set by ofRange
	private int rangeStart;
	private int rangeEnd;
	
	// set by the single-flag constructor
	private boolean flag4;

	// attributes specific to an event }

	public EmulatorEvent(Object source, int type) {
		super(source);
		this.type = type;
	}
	public EmulatorEvent(Object source, int type, int int1, int int2, int int3) {
		super(source);
		this.type = type;
		this.int1 = int1;
		this.int2 = int2;
		this.int3 = int3;
	}
	public EmulatorEvent(Object source, int type, boolean flag1, boolean flag2, boolean flag3) {
		super(source);
		this.type = type;
		this.flag1 = flag1;
		this.flag2 = flag2;
		this.flag3 = flag3;
	}
	public EmulatorEvent(Object source, int type, short short1, short short2) {
		super(source);
		this.type = type;
		this.short1 = short1;
		this.short2 = short2;
	}
	public EmulatorEvent(Object source, int type, boolean flag4) {
		super(source);
		this.type = type;
		this.flag4 = flag4;
	}

	/**
	 * Builds through the two-argument constructor with TYPE_6 fixed, then writes the private range
	 * fields directly; the two addresses are stored as given, with no check that start precedes
	 * end.
	 */
	public static EmulatorEvent ofRange(Object source, int startAddress, int endAddress) {
		EmulatorEvent event = new EmulatorEvent(source, TYPE_6);
		event.rangeStart = startAddress;
		event.rangeEnd = endAddress;
		return event;
	}
	
	public int getType() {
		return type;
	}
	public int getInt1() {
		return int1;
	}
	public int getInt2() {
		return int2;
	}
	public int getInt3() {
		return int3;
	}
	public boolean isFlag4() {
		return flag4;
	}
	public boolean isFlag2() {
		return flag2;
	}
	public boolean isFlag1() {
		return flag1;
	}
	public short getShort1() {
		return short1;
	}
	public short getShort2() {
		return short2;
	}
	public boolean isFlag3() {
		return flag3;
	}
	public int getRangeStart() {
		return rangeStart;
	}
	public int getRangeEnd() {
		return rangeEnd;
	}
}
