/*
 * Event carrying a type code plus one payload group: three ints, three booleans, two shorts, a
 * single boolean, or a first and second int. Each constructor fills only its own group, so the
 * getters of the other groups return 0 or false. The type is stored as given and is not checked
 * against the KIND constants.
 */
package branorix.clientapis.emulator.ke;

import java.util.EventObject;

public class TerminalEvent extends EventObject {
  private int type;

  public static final int KIND_0 = 0;
  public static final int KIND_1 = 1;
  public static final int KIND_2 = 2;
  public static final int KIND_3 = 3;
  public static final int KIND_4 = 4;
  public static final int KIND_5 = 5;
  public static final int KIND_6 = 6;


  private int intValue1;
  private int intValue2;
  private int intValue3;
  private boolean flag1;
  private boolean flag2;
  private boolean flag3;
  private short shortValue1;
  private short shortValue2;
  /**
   * first and second are set only through create.
   */
  private int first;
  private int second;
  private boolean flag;

  public TerminalEvent(Object object, int eventType) {
    super(object);
    type = eventType;
  }

  public TerminalEvent(Object object,
                       int eventType,
                       int val1,
                       int val2,
                       int val3) {
    super(object);
    type = eventType;
    intValue1 = val1;
    intValue2 = val2;
    intValue3 = val3;
  }

  public TerminalEvent(Object object,
                       int eventType,
                       boolean b1,
                       boolean b2,
                       boolean b3) {
    super(object);
    type = eventType;
    flag1 = b1;
    flag2 = b2;
    flag3 = b3;
  }

  public TerminalEvent(Object object,
                       int eventType,
                       short val1,
                       short val2) {
    super(object);
    type = eventType;
    shortValue1 = val1;
    shortValue2 = val2;
  }

  /**
   * Sets flag, read by isFlag, which is a separate field from flag1, flag2 and flag3.
   */
  public TerminalEvent(Object object,
                       int eventType,
                       boolean b1) {
    super(object);
    type = eventType;
    flag = b1;
  }

  /**
   * Builds a KIND_6 event with the type-only constructor and then sets first and second, which no
   * constructor takes.
   */
  public static TerminalEvent create(Object source, int first, int second) {
    TerminalEvent obj = new TerminalEvent(source, TerminalEvent.KIND_6);
    obj.first = first;
    obj.second = second;
    return obj;
  }

  public int getType() {
    return type;
  }

  public int getIntValue1() {
    return intValue1;
  }

  public int getIntValue2() {
    return intValue2;
  }

  public int getIntValue3() {
    return intValue3;
  }

  public boolean isFlag() {
    return flag;
  }

  public boolean isFlag2() {
    return flag2;
  }

  public boolean isFlag1() {
    return flag1;
  }

  public short getShortValue1() {
    return shortValue1;
  }

  public short getShortValue2() {
    return shortValue2;
  }

  public boolean isFlag3() {
    return flag3;
  }

  public int getFirst() {
    return first;
  }

  public int getSecond() {
    return second;
  }
}
