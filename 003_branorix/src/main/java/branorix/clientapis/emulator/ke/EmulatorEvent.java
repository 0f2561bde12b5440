/*
 * An event that carries a type code and one of several payload shapes. Each constructor fills only
 * its own fields, and the rest keep the Java defaults of 0 or false. pairEvent is the only way to
 * set first and second, and it fixes the type to TYPE_6. A reader must know which constructor
 * built an event to know which getters hold real data.
 */
package branorix.clientapis.emulator.ke;

import java.util.EventObject;

public class EmulatorEvent extends EventObject {
    private int type;

    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;

    /**
     * Set only by the three-int constructor.
     */
    private int value1;
    private int value2;
    private int value3;

    /**
     * Set only by the three-boolean constructor.
     */
    private boolean flag1;
    private boolean flag2;
    private boolean flag3;

    /**
     * Set only by the two-short constructor.
     */
    private short short1;
    private short short2;

    /**
     * Set only through pairEvent, since no constructor takes them.
     */
    private int first;
    private int second;

    /**
     * Set only by the single-boolean constructor; it is separate from flag1 through flag3.
     */
    private boolean flag;

    /**
     * The type is stored without checking it against the TYPE_ constants.
     */
    public EmulatorEvent(Object source, int type) {
        super(source);
        this.type = type;
    }

    public EmulatorEvent(Object source, int type, int value1, int value2, int value3) {
        super(source);
        this.type = type;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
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

    public EmulatorEvent(Object source, int type, boolean flag) {
        super(source);
        this.type = type;
        this.flag = flag;
    }

    /**
     * pairEvent can assign the private fields directly because it belongs to this class.
     */
    public static EmulatorEvent pairEvent(Object source, int first, int second) {
        EmulatorEvent event = new EmulatorEvent(source, TYPE_6);
        event.first = first;
        event.second = second;
        return event;
    }

    public int getType() {
        return type;
    }

    public int getValue1() {
        return this.value1;
    }

    public int getValue2() {
        return this.value2;
    }

    public int getValue3() {
        return this.value3;
    }

    public boolean isFlag() {
        return this.flag;
    }

    public boolean isFlag2() {
        return this.flag2;
    }

    public boolean isFlag1() {
        return this.flag1;
    }

    public short getShort1() {
        return this.short1;
    }

    public short getShort2() {
        return this.short2;
    }

    public boolean isFlag3() {
        return this.flag3;
    }

    public int getFirst() {
        return this.first;
    }

    public int getSecond() {
        return this.second;
    }
}
