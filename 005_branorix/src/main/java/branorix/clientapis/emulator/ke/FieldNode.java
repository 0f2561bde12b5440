/*
 * One field of a Tn3270Terminal buffer, identified by the buffer position of its attribute and
 * linked into a FieldList. Its extent comes from its neighbours: data starts just after its own
 * position and ends just before the next higher field, wrapping past the buffer end to the lowest
 * field. Attribute bits are read and written directly in the terminal's getChars array at the
 * field position. Per-position highlight, colour and character-set values fall back to the field's
 * own position when zero. Navigation helpers walk the ring to find editable fields.
 */
package branorix.clientapis.emulator.ke;

import branorix.util.Codepage;

public class FieldNode {
    // keys of the extra symbols accepted in numeric fields
    private static final short NUMERIC_SYMBOL_KEY_1 = 28,
                               NUMERIC_SYMBOL_KEY_2 = 30;

    /**
     * Buffer position of the attribute; the field data follows it.
     */
    private short index;
    private FieldNode prev;
    private FieldNode next;
    protected Tn3270Terminal screen;
    /**
     * Set by setFlag; when true, findPosition starts in double-byte mode for cells of type 1 or 2.
     */
    private boolean flag;

    protected FieldNode(Tn3270Terminal screen, short index) {
        this.index = index;
        prev = null;
        next = null;
        this.screen = screen;
    }

    public short getIndex() {
        return index;
    }

    public FieldNode getPrev() {
        return prev;
    }

    protected void setPrev(FieldNode prev) {
        this.prev = prev;
    }

    protected void setNext(FieldNode next) {
        this.next = next;
    }

    public FieldNode getNext() {
        return next;
    }

    private void unlink() {
        prev.next = next;
        next.prev = prev;
        prev = null;
        next = null;
    }

    public boolean isSentinel() {
        return false;
    }

    /**
     * First data position, wrapping from the last buffer position to 0.
     */
    public short nextIndex() {
        if (index == (short) (screen.getViewSize() - 1))
            return 0;
        else
            return (short) (index + 1);
    }

    /**
     * Last data position: one before the next higher field, or, for the highest field, one before
     * the lowest field, reached through the sentinel's prev. A neighbour at 0 wraps the result to
     * view size - 1.
     */
    public short prevIndex() {
        short p = prev.isSentinel() ? prev.prev.index : prev.index;
        if (p == 0)
            return (short) (screen.getViewSize() - 1);
        else
            return (short) (p - 1);
    }

    /**
     * Counts data positions from nextIndex to prevIndex across the wrap. In a 1920-position view
     * with fields at 10 and 50, field 10 gives (49 - 11 + 1921) % 1920 = 39. Field 50 gives (9 -
     * 51 + 1921) % 1920 = 1879, and adjacent fields at 10 and 11 give 0.
     */
    public short span() {
        short size = screen.getViewSize();
        int span = (prevIndex() - nextIndex() + size + 1) % size;
        return (short) span;
    }

    /**
     * Searches backwards around the ring, skipping the sentinel, protected fields and zero-span
     * fields, and stops on returning to a node with this index. If nothing qualifies it returns
     * that node, or null when this field is protected.
     */
    protected FieldNode findPrevEditable() {
        screen.getChars();
        FieldNode node;
        for (node = prev; node.index != index; node = node.prev)
            if (!node.isSentinel() && !node.isProtected() && node.span() != 0)
                return node;

        if (isProtected())
            return null;
        else
            return node;
    }

    /**
     * Mirror of findPrevEditable, walking forwards through next.
     */
    protected FieldNode findNextEditable() {
        screen.getChars();
        FieldNode node;
        for (node = next; node.index != index; node = node.next)
            if (!node.isSentinel() && !node.isProtected() && node.span() != 0)
                return node;

        if (isProtected())
            return null;
        else
            return node;
    }

    /**
     * Display bits under mask 12 equal to 12 mean hidden; isIntensified below checks for 8.
     */
    public boolean isHidden() {
        char ext[] = screen.getChars();
        return (ext[index] & '\f') == 12;
    }

    public boolean isIntensified() {
        char ext[] = screen.getChars();
        return (ext[index] & '\f') == 8;
    }

    public boolean isProtected() {
        return (screen.getChars()[index] & ' ') == 32;
    }

    public boolean isNumeric() {
        return (screen.getChars()[index] & '\020') == 16;
    }

    /**
     * True for display-bit values 4 or 8.
     */
    public boolean isAutoSkipOrHidden() {
        char ext[] = screen.getChars();
        int attr = ext[index] & '\f';
        return attr == 4 || attr == 8;
    }

    /**
     * The attribute position itself never matches. Another position matches when its highlight
     * equals ch, or when its highlight is 0 and the field's attribute position carries ch.
     */
    protected boolean matchesChar(short index, char ch) {
        char text[] = screen.getHighlights();
        if (getIndex() != index) {
            if (text[index] == ch)
                return true;
            if (text[index] == '\0' && text[getIndex()] == ch)
                return true;
        }
        return false;
    }

    /**
     * '\362', '\364' and '\361' equal HIGHLIGHT_REVERSE, HIGHLIGHT_UNDERSCORE and HIGHLIGHT_BLINK
     * in KeEncoding.
     */
    public boolean isF2Marker(short index) {
        return matchesChar(index, '\362');
    }

    public boolean isF4Marker(short index) {
        return matchesChar(index, '\364');
    }

    public boolean isF1Marker(short index) {
        return matchesChar(index, '\361');
    }

    public Tn3270Terminal getScreen() {
        return screen;
    }

    /**
     * Protected fields reject everything. Numeric fields accept digits, ',', '.', '-' and two
     * codepage symbols, and any other char only while EOR is off. Other fields accept all chars.
     */
    public boolean acceptsChar(char ch) {
        if (isProtected())
            return false;
        if (isNumeric()) {
            Codepage symbols = screen.getSbcsCodepage();
            if (!Character.isDigit(ch) && ch != ',' && ch != '.' && ch != '-' && ch != symbols.decode(NUMERIC_SYMBOL_KEY_2) && ch != symbols.decode(NUMERIC_SYMBOL_KEY_1))
                return !screen.isEorEnabled();
        }
        return true;
    }

    /**
     * Returns the ordinal-th position, counting from 1, between index and the field's end whose
     * value is 0 outside double-byte mode, or -1 if there are fewer. The values 14 and 15 toggle
     * that mode. The end is raised by the view size when it lies before index, so the loop runs
     * past the wrap, and each position is reduced modulo the size.
     */
    protected short findPosition(short index, int ordinal) {
        short end = prevIndex();
        char exts[] = screen.getChars();
        int currentCount = 0;
        if (end < index)
            end += screen.getViewSize();
        boolean isDbcs = false;
        int fieldType = screen.getCellType(index);
        if (getFlag() && (fieldType == 1 || fieldType == 2))
            isDbcs = true;
        for (short i = index; i <= end; i++) {
            short p = (short) (i % screen.getViewSize());
            if (exts[p] == 14)
                isDbcs = true;
            else if (exts[p] == 15)
                isDbcs = false;
            else if (!isDbcs && exts[p] == 0)
                if (++currentCount == ordinal)
                    return p;
        }

        return -1;
    }

    protected void setFlag(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }

    public short getAttr() {
        return getAttrOf(index);
    }

    /**
     * Sets bit 1 in the attribute cell; clearDirty masks with -2 to drop only that bit.
     */
    protected void setDirty() {
        screen.getChars()[index] |= '\001';
    }

    protected void clearDirty() {
        screen.getChars()[index] &= -2;
    }

    public boolean isDirty() {
        return (screen.getChars()[index] & 1) == 1;
    }

    /**
     * Per-position value, or the field's own value when the position holds 0; getColorOf and
     * getAttrOf apply the same fallback to colours and character sets.
     */
    protected short getTextOf(short index) {
        short modified = (short) screen.getHighlights()[index];
        if (modified == 0)
            modified = (short) screen.getHighlights()[this.index];
        return modified;
    }

    protected short getColorOf(short index) {
        short modified = (short) screen.getColors()[index];
        if (modified == 0)
            modified = (short) screen.getColors()[this.index];
        return modified;
    }

    public short getColor() {
        return (short) screen.getColors()[index];
    }

    protected short getAttrOf(short index) {
        short ext[] = screen.getCharSets();
        short modified = ext[index];
        if (modified == 0)
            modified = ext[this.index];
        return modified;
    }

    /**
     * The range includes the attribute position. When the field wraps, e.g. start 50 and end 9,
     * pos 5 is inside and pos 30 outside.
     */
    public boolean containsPos(short pos) {
        short start = getIndex();
        short end = prevIndex();
        if (end >= start) {
            if (end < pos || start > pos)
                return false;
        } else if (start > pos && end < pos)
            return false;
        return true;
    }
}
