/*
 * Keeps RingNode objects in a circular doubly linked list in ascending value order, with a
 * sentinel head of value -1 marking both ends. insert keeps that order, findNode finds the node a
 * position falls under, and remove, removeRange and reset take nodes out. The sentinel's overrides
 * give fixed answers to node queries.
 */
package branorix.clientapis.emulator.ke;

public class NodeRing {
  private RingNode head;

  protected NodeRing(_Pt43 screen) {
    head = new SentinelNode(screen, (short) -1);
    head.setNext(head);
    head.setPrev(head);
  }

  public RingNode getHead() {
    return head;
  }

  /**
   * Stops before the first node whose value is not less than the new one, so a duplicate value
   * goes in front of the existing node.
   */
  protected void insert(RingNode newNode) {
    RingNode cursor = head;

    while (!cursor.getNext().isSentinel()
            && cursor.getNext().getValue() < newNode.getValue()) {
      cursor = cursor.getNext();
    }

    newNode.setNext(cursor.getNext());
    newNode.setPrev(cursor);
    cursor.getNext().setPrev(newNode);
    cursor.setNext(newNode);
  }

  /**
   * Only the head's links are reset; the detached nodes keep their links to each other.
   */
  protected void reset() {
    head.setNext(head);
    head.setPrev(head);
  }

  public boolean isEmpty() {
    if (head.getNext() != head) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Returns null, not an empty array, when the ring is empty. Otherwise one pass counts the nodes
   * and a second copies their values in ascending order.
   */
  protected short[] toArray() {
    RingNode cursor;
    int arrayIndex;
    int count = 0;

    if (isEmpty()) {
      return null;
    }

    cursor = head.getNext();
    while (!cursor.isSentinel()) {
      count++;
      cursor = cursor.getNext();
    }

    short[] shortArray = new short[count];
    arrayIndex = 0;

    cursor = head.getNext();
    while (!cursor.isSentinel()) {
      RingNode node = cursor;
      shortArray[arrayIndex] = node.getValue();
      cursor = node.getNext();
      arrayIndex++;
    }

    return shortArray;
  }

  /**
   * Returns the node with the largest value not above value. With nodes 10, 20 and 30, value 25
   * gives 20 and value 35 gives 30. Value 5 runs past every node to the sentinel and gets the last
   * node, 30. An empty ring returns the head.
   */
  public RingNode findNode(short value) {
    RingNode cursor;

    if (isEmpty()) {
      return head;
    }

    cursor = head.getNext();
    while (cursor.getValue() > value
            || (cursor.getNext().getValue() <= value
                && !cursor.getNext().isSentinel())) {
      cursor = cursor.getNext();
    }

    if (cursor.isSentinel()) {
      return head.getPrev();
    }
    return cursor;
  }

  /**
   * Unlinks only the first node with a matching value.
   */
  protected void remove(short value) {
    RingNode cursor = head.getNext();

    while (!cursor.isSentinel()) {
      if (cursor.getValue() == value) {
        unlinkNode(cursor);
        return;
      }
      cursor = cursor.getNext();
    }
  }

  protected void unlinkNode(RingNode node) {
    node.getNext().setPrev(node.getPrev());
    node.getPrev().setNext(node.getNext());
    node.setNext(null);
    node.setPrev(null);
  }

  protected void removeRange(short start, short end) {
    RingNode cursor;
    RingNode next;

    if (isEmpty()) {
      return;
    }

    cursor = head.getNext();

    // Both bounds are inclusive. With start 70 and end 5, nodes 80 and 3 are removed while 40
    // stays.
    if (end < start) {
      //That is, the range wraps around the end of the list
      while (!cursor.isSentinel()) {
        next = cursor.getNext();
        if (cursor.getValue() >= start || cursor.getValue() <= end) {
          unlinkNode(cursor);
        }
        cursor = next;
      }

    } else {
      while (!cursor.isSentinel()) {
        next = cursor.getNext();

        if (cursor.getValue() >= start && cursor.getValue() <= end) {
          unlinkNode(cursor);
        }
        cursor = next;
      }
    }
  }

  protected boolean contains(short value) {
    RingNode cursor;

    cursor = head.getNext();
    // Relies on ascending order to stop at the first node whose value is not less than value.
    while (!cursor.isSentinel() && cursor.getValue() < value) {
      cursor = cursor.getNext();
    }

    if (cursor.getValue() == value) {
      return true;
    }
    return false;
  }

  /**
   * Its span is the whole screen size from screen._549(), its flag queries return constants, and
   * its attribute, character and short lookups return 0.
   */
  private final class SentinelNode extends RingNode {
    public boolean isSentinel() {
      return true;
    }

    public boolean isBits12()  {
      return false;
    }

    public boolean isProtected(){
      return false;
    }

    public boolean isBits16() {
      return false;
    }

    public boolean isBits8() {
      return false;
    }

    /**
     * Compares only the character at index, without the fallback to its own position that RingNode
     * uses.
     */
    protected boolean matchesChar(short index, char ch) {
      char[] tch = screen._584();
      if (tch[index] != ch) {
        return false;
      } else {
        return true;
      }
    }

    public String toString() {
      return "UF";
    }

    public boolean isFlagged() {
      return true;
    }

    public short getNextIndex() {
      return 0;
    }

    public short getPrevIndex() {
      return (short) (screen._549() - 1);
    }

    protected void setFlagBit() {
      //Noop
    }

    protected void clearFlagBit() {
      //Noop
    }

    public boolean isFlagBit() {
      return true;
    }

    public short getSpan() {
      return screen._549();
    }

    protected short getShortOrOwn(short index) {
      return 0;
    }

    protected short getCharOrOwn(short index) {
      return 0;
    }

    protected short getAttrOrOwn(short index) {
      return 0;
    }

    SentinelNode(_Pt43 screen, short value) {
      super(screen, value);
    }
  }
}
