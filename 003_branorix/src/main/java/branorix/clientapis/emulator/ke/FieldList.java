/*
 * A circular, doubly linked list of ScreenNode objects kept in ascending position order. A
 * sentinel at position -1 anchors the list, and its links point to itself when the list is empty.
 * Traversals stop at the sentinel through isSentinel, not by checking positions. The sentinel
 * spans the whole buffer and answers attribute queries with fixed values. findNode returns the
 * node that owns a position, wrapping before the first node. removeRange also handles ranges that
 * wrap past the end of the buffer.
 */
package branorix.clientapis.emulator.ke;

    public class FieldList {

        private ScreenNode sentinel;

        protected FieldList(_Na203 buffer) {
            sentinel = new Sentinel(buffer, (short)-1);
            sentinel.setNext(sentinel);
            sentinel.setPrevious(sentinel);
        }

        public ScreenNode sentinel() {
            return sentinel;
        }

        /**
         * Given nodes at 5 and 20, inserting 12 stops p at 5 and links the new node between 5 and
         * 20. An equal position goes before the existing node, because the comparison is strict.
         */
        protected void insertSorted(ScreenNode node) {
            ScreenNode p = sentinel;
            while (!p.next().isSentinel() && p.next().getPosition() < node.getPosition()) {
                p = p.next();
            }
            node.setNext(p.next());
            node.setPrevious(p);
            // The new successor's back link must be set before p.setNext, while p.next() still
            // refers to the old successor.
            p.next().setPrevious(node);
            p.setNext(node);
        }

        /**
         * Only the sentinel's links are reset; the nodes that were in the list keep their own
         * links.
         */
        protected void clear() {
            sentinel.setNext(sentinel);
            sentinel.setPrevious(sentinel);
        }

        public boolean isEmpty() {
            if (sentinel.next() != sentinel) return false;
            else return true;
        }

        /**
         * The list is walked twice, once to count and once to fill. An empty list returns null,
         * not an empty array.
         */
        protected short[] toPositions() {
            int size = 0;
            //an empty chain yields null
            if (isEmpty()) {
                return null;
            }
            ScreenNode next = sentinel.next();
            while (!next.isSentinel()) {
                size++;
                next = next.next();
            }
            short[] nl = new short[size];
            int index = 0;
            next = sentinel.next();
            while (!next.isSentinel()) {
                nl[index] = next.getPosition();
                index++;
                next = next.next();
            }
            return nl;
        }

        public ScreenNode findNode(short position) {
            // An empty list returns the sentinel itself.
            if (isEmpty()) return sentinel;
            ScreenNode next = sentinel.next();
            //last node at or before position; before the first node it wraps to the last one
            while (next.getPosition() > position || next.next().getPosition() <= position && !next.next().isSentinel())
                next = next.next();
            if (next.isSentinel()) {
                return sentinel.previous();
            }
            return next;
        }

        /**
         * Removes only the first node at that position and does nothing if there is none.
         */
        protected void removeAt(short position) {
            ScreenNode next = sentinel.next();
            while (!next.isSentinel()) {
                if (next.getPosition() == position) {
                    removeNode(next);
                    return;
                }
                next = next.next();
            }
        }

        /**
         * The node's links are nulled, so it cannot be walked after removal.
         */
        protected void removeNode(ScreenNode node) {
            node.next().setPrevious(node.previous());
            node.previous().setNext(node.next());
            node.setNext(null);
            node.setPrevious(null);
        }

        /**
         * Both bounds are inclusive. When end is less than start, the range wraps; start 1900 with
         * end 100 removes positions 1900 or above and 100 or below.
         */
        protected void removeRange(short start, short end) {
            if (isEmpty()) return;
            ScreenNode next = sentinel.next();
            if (end < start) {
                while (!next.isSentinel()) {
                    // The successor is saved first, because removeNode nulls the links of the
                    // current node.
                    ScreenNode temp = next.next();
                    if (start <= next.getPosition() || next.getPosition() <= end) {
                        removeNode(next);
                    }
                    next = temp;
                }
            } else {
                while (!next.isSentinel()) {
                    ScreenNode temp = next.next();
                    if (start <= next.getPosition() && next.getPosition() <= end) {
                        removeNode(next);
                    }
                    next = temp;
                }
            }
        }

        protected boolean contains(short dp) {
            ScreenNode p = sentinel.next();
            // The scan stops at the first position at or after dp; this relies on the ascending
            // order.
            while (!p.isSentinel() && p.getPosition() < dp) {
                p = p.next();
            }
            if (p.getPosition() == dp) return true;
            else return false;
        }

        /**
         * The anchor node. It never reads or writes attribute bits, and its span covers the whole
         * buffer.
         */
        private final class Sentinel extends ScreenNode {

            public boolean isSentinel() {
                return true;
            }

            public boolean isProtected() {
                return false;
            }

            public boolean isAutoSkip() {
                return false;
            }

            public boolean isNumeric() {
                return false;
            }

            public boolean isIntensified() {
                return false;
            }

            protected boolean matchesAt(short index, char c) {
                char[] chars = buffer._1143();
                if (chars[index] != c) return false;
                else return true;
            }

            public String toString() {
                return "UF";
            }

            public boolean isFlag() {
                return true;
            }

            /**
             * Together with previousPosition, this makes the sentinel span positions 0 through
             * buffer._1108() - 1, and length returns the full buffer._1108().
             */
            public short nextPosition() {
                return 0;
            }

            public short previousPosition() {
                return (short) (buffer._1108() - 1);
            }

            /**
             * The mark operations do nothing and isMarked always answers true, so the attribute
             * array is never touched through the sentinel.
             */
            protected void setMarked() {
            }
            protected void clearMarked() {
            }
            public boolean isMarked() {
                return true;
            }

            public short length() {
                return buffer._1108();
            }

            /**
             * These lookups return 0 for any index instead of falling back to a position of their
             * own.
             */
            protected short valueOrOwn(short index) {
                return 0;
            }
            protected short charOrOwn(short index) {
                return 0;
            }
            protected short attrOrOwn(short index) {
                return 0;
            }
            Sentinel(_Na203 buffer, short p) {
                super(buffer, p);
            }
        }
    }
