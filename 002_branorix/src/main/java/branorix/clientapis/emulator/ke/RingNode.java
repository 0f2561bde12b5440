/*
 * A node of a NodeRing whose value is an index into the screen's arrays, with screen._549() as the
 * number of positions. It reads attributes from screen._518() and characters from screen._584().
 * Its span, containment and editable-node searches all follow the links that NodeRing sets.
 */
package branorix.clientapis.emulator.ke;

import branorix.util._Pt42;

public class RingNode {
  protected _Pt43 screen;
  private short value;
  private RingNode next;
  private RingNode prev;
  private boolean flagged;
  private static final short SPECIAL_28 = 28;
  private static final short SPECIAL_30 = 30;

  protected RingNode(_Pt43 screen, short value) {
    this.value = value;
    next = null;
    prev = null;
    this.screen = screen;
  }

  public short getValue() {
    return value;
  }

  public RingNode getNext() {
    return next;
  }

  protected void setNext(RingNode next) {
    this.next = next;
  }

  protected void setPrev(RingNode prev) {
    this.prev = prev;
  }

  public RingNode getPrev() {
    return prev;
  }

  private void unlink() {
    this.next.prev = this.prev;
    this.prev.next = this.next;
    this.next = null;
    this.prev = null;
  }

  public boolean isSentinel() {
    return false;
  }

  /**
   * Wraps to 0 when the node sits at the last position, screen._549() - 1.
   */
  public short getNextIndex() {
    if (value == (short) (screen._549() - 1)) {
      return 0;
    } else {
      return (short) (value + 1);
    }
  }

  /**
   * Gives the position just before the next node's value, skipping the sentinel. With nodes 0, 80
   * and 160 on 1920 positions, node 80 gets 159. Node 160 reaches node 0 through the sentinel and
   * gets 1919.
   */
  public short getPrevIndex() {
    short nextval = next.isSentinel() ? next.next.value : next.value;
    if (nextval == 0) {
      return (short) (screen._549() - 1);
    } else {
      return (short) (nextval - 1);
    }
  }

  /**
   * Counts the positions strictly after the node up to getPrevIndex. Node 80 followed by node 160
   * on 1920 positions gives (159 - 81 + 1920 + 1) % 1920 = 79, and adjacent nodes give 0.
   */
  public short getSpan() {
    short size = screen._549();
    short nextidx = getNextIndex();
    short previdx = getPrevIndex();

    //here we have to add the size first to guarantee a positive value
    int rawresult = previdx - nextidx + size + 1;
    return (short) (rawresult % size);
  }

  /**
   * Skips the sentinel, protected nodes and zero-span nodes. If the walk comes back to this value,
   * it returns that node, or null when this node is protected.
   */
  protected RingNode findNextEditable() {

    screen._518();

    RingNode tmp = next;

    while (tmp.value != value) {

      if (tmp.isSentinel()
              || tmp.isProtected() || tmp.getSpan() == 0) {
        tmp = tmp.next;
      } else {
        return tmp;
      }
    }

    return isProtected() ? null : tmp;
  }

  protected RingNode findPrevEditable() {

    screen._518();

    RingNode tmp = prev;

    while (tmp.value != value) {

      if (tmp.isSentinel()
              || tmp.isProtected() || tmp.getSpan() == 0) {
        tmp = tmp.prev;
      } else {
        return tmp;
      }
    }

    return isProtected() ? null : tmp;
  }

  /**
   * Mask 12 tests bits 2 and 3: isBits12 needs both, isBits8 needs only bit 3, and isBits4Or8
   * needs exactly one. An attribute of 0x2C passes both isBits12 and isProtected.
   */
  public boolean isBits12() {
    char attribute = screen._518()[value];
    if ((attribute & 12) != 12) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isBits8() {
    char attribute = screen._518()[value];

    if ((attribute & 12) != 8) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isProtected() {
    char attribute = screen._518()[value];
    if ((attribute & 32) != 32) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isBits16() {
    char attribute = screen._518()[value];
    if ((attribute & 16) != 16) {
      return false;
    } else {
      return true;
    }
  }

  public boolean isBits4Or8() {
    char attribute = screen._518()[value];
    int t = attribute & 12;
    if (t != 4 && t != 8) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Never matches the node's own position. Otherwise it matches when the character at index equals
   * ch, or when that character is CHAR_1 and the node's own character equals ch.
   */
  protected boolean matchesChar(short index, char ch) {
    char[] tch = screen._584();
    if (value != index) {

      if (tch[index] == ch
              || (tch[index] == CodeTable.CHAR_1 && tch[value] == ch)) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public boolean matchesChar2(short index) {
    return matchesChar(index, CodeTable.CHAR_4);
  }

  public boolean matchesChar4(short index) {
    return matchesChar(index, CodeTable.CHAR_5);
  }

  public boolean matchesChar3(short index) {
    return matchesChar(index, CodeTable.CHAR_3);
  }

  public _Pt43 getScreen() {
    return screen;
  }

  /**
   * The protected test comes first, so a protected node rejects even the characters the isBits16
   * branch allows.
   */
  public boolean acceptsChar(char ch) {
    if (isProtected()) {
      //nothing can be typed into a protected area
      return false;
    } else if (isBits16()) {
      //digits, ',', '.', '-' and the two table characters may be typed
      _Pt42 table = screen._574();
      if (Character.isDigit(ch)
              || ch == ','
              || ch == '.'
              || ch == '-'
              || ch == table._473(SPECIAL_30)
              || ch == table._473(SPECIAL_28)) {
        return true;
      } else {
        //other characters are rejected only when the screen asks for it
        if (screen._607()) {
          return false;
        } else {
          return true;
        }
      }
    } else {
      //any character may be typed into this field
      return true;
    }
  }

  /**
   * Adds screen._549() when the last position lies before origin, so origin 1910 with last
   * position 5 on 1920 positions scans 1910 to 1919 and then 0 to 5. Returns the nth free
   * position, or -1; any n of 0 or less gives -1.
   */
  protected short findNthUnmarked(short origin, int n) {
    short lastOwning = getPrevIndex();
    char[] attr = screen._518();
    int hits = 0;

    if (lastOwning < origin) {
      lastOwning += screen._549();
    }

    boolean flagged = false;
    int charset = screen._484(origin);
    // The scan starts as if inside a CODE_24 stretch when this node is flagged and
    // screen._484(origin) is 1 or 2.
    if (isFlagged() && (charset == 1 || charset == 2)) {
      flagged = true;
    }

    for (short i = origin; i <= lastOwning; i++) {
      short idx = (short) (i % screen._549());
      if (attr[idx] == CodeTable.CODE_24) {
        flagged = true;
      } else if (attr[idx] == CodeTable.CODE_25) {
        flagged = false;
      } else {
        //free so far
        if (!flagged && attr[idx] == CodeTable.CHAR_1) {
          //found one
          if (++hits == n) {
            return idx;
          }
        }
      }
    }

    return -1;
  }

  protected void setFlagged(boolean flagged) {
    this.flagged = flagged;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public short getAttr() {
    return getAttrOrOwn(value);
  }

  /**
   * Falls back to the node's own entry when the entry at index is 0. getShortOrOwn and
   * getCharOrOwn do the same on their arrays.
   */
  protected short getAttrOrOwn(short index) {
    short[] nna = screen._619();
    short a = (short) nna[index];
    if (a == 0) {
      a = (short) nna[value];
    }
    return a;
  }

  public short getShortValue() {
    return (short) screen._631()[value];
  }

  protected short getShortOrOwn(short index) {
    short b = (short) screen._631()[index];
    if (b == 0) {
      b = (short) screen._631()[value];
    }
    return b;
  }

  protected short getCharOrOwn(short index) {
    short b = (short) screen._584()[index];
    if (b == 0) {
      b = (short) screen._584()[value];
    }
    return b;
  }

  /**
   * Bit 0 of the node's own attribute is separate from the flagged field set by setFlagged.
   */
  protected void setFlagBit() {
    screen._518()[value] |= 1;
  }

  protected void clearFlagBit() {
    screen._518()[value] &= ~1;
  }

  public boolean isFlagBit() {
    boolean flagged = (screen._518()[value] & 1) == 1;

    if (flagged) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Covers the node's own position through getPrevIndex. Node 1800 followed by node 120 contains
   * 1900 and 50 but not 500.
   */
  public boolean containsIndex(short idx) {
    short start = value;
    short end = getPrevIndex();

    if (end >= start) { //non-wrap
      if (end < idx || start > idx) {
        return false;
      }
    } else {
      if (start > idx && end < idx) {
        return false;
      }
    }
    return true;
  }
}
