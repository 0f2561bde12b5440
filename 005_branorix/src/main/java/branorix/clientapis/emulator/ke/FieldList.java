/*
 * Keeps the fields of a Tn3270Terminal buffer in a circular doubly linked list anchored by a
 * sentinel node. Walking through getPrev from the sentinel visits fields in ascending buffer
 * index, and getNext runs the other way. So the sentinel's prev is the lowest field and its next
 * the highest. insertSorted keeps that order, removals unlink nodes and null their links, and the
 * lookups depend on the ordering. With no fields the sentinel links to itself and describes the
 * whole buffer.
 */
package branorix.clientapis.emulator.ke;

public class FieldList
{
    /**
     * Anchor node with index -1 whose answers describe the buffer as one unprotected plain field.
     * It starts at 0, ends at view size - 1, spans the full view and always reports dirty.
     */
    private final class Sentinel extends FieldNode
    {

        public boolean isSentinel()
        {
            return true;
        }

        public boolean isHidden()
        {
            return false;
        }

        public boolean isProtected()
        {
            return false;
        }

        public boolean isNumeric()
        {
            return false;
        }

        public boolean isIntensified()
        {
            return false;
        }

        protected boolean matchesChar(short index, char ch)
        {
            // Unlike FieldNode.matchesChar, there is no fallback to an attribute position and no
            // exclusion of an index; only the highlight at the given index counts.
            return screen.getHighlights()[index] == ch;
        }

        public String toString()
        {
            return "UF";
        }

        public boolean getFlag()
        {
            return true;
        }

        public short nextIndex()
        {
            return 0;
        }

        public short prevIndex()
        {
            return (short)(screen.getViewSize() - 1);
        }

        protected void setDirty()
        {
        }

        protected void clearDirty()
        {
        }

        public boolean isDirty()
        {
            return true;
        }

        public short span()
        {
            return screen.getViewSize();
        }

        protected short getColorOf(short index)
        {
            return 0;
        }

        protected short getTextOf(short index)
        {
            return 0;
        }

        protected short getAttrOf(short index)
        {
            return 0;
        }

        Sentinel(Tn3270Terminal screen, short index)
        {
            super(screen, index);
        }
    }


    /**
     * Sentinel that is never removed; its prev and next point at itself when the list is empty.
     */
    private FieldNode head;

    protected FieldList(Tn3270Terminal screen)
    {
        head = new Sentinel(screen, (short)-1);
        head.setPrev(head);
        head.setNext(head);
    }

    public FieldNode getHead()
    {
        return head;
    }

    /**
     * Walks upward from the lowest field until one is not below the new node's index, then links
     * the node just before it. E.g. with 5 and 10, inserting 7 stops at 5, because its prev 10 is
     * not below 7, and places 7 between them. An equal index goes ahead of the existing node, so
     * duplicates are kept.
     */
    protected void insertSorted(FieldNode node)
    {
        FieldNode cursor = head;
        while(!cursor.getPrev().isSentinel() && cursor.getPrev().getIndex() < node.getIndex()) 
            cursor = cursor.getPrev();
        node.setPrev(cursor.getPrev());
        node.setNext(cursor);
        cursor.getPrev().setNext(node);
        cursor.setPrev(node);
    }

    /**
     * Resets only the sentinel links; detached nodes keep their old links.
     */
    protected void clear()
    {
        head.setPrev(head);
        head.setNext(head);
    }

    public boolean isEmpty()
    {
        return head.getPrev() == head;
    }

    /**
     * Counts first so the array is exactly sized, then fills it in ascending index order. Returns
     * null, not an empty array, when there are no fields.
     */
    protected short[] indices()
    {
        if(isEmpty())
            return null;
        int i = 0;
        for(FieldNode node = head.getPrev(); !node.isSentinel(); node = node.getPrev())
            i++;

        short result[] = new short[i];
        i = 0;
        for(FieldNode node = head.getPrev(); !node.isSentinel(); node = node.getPrev())
            result[i++] = node.getIndex();

        return result;
    }

    /**
     * Returns the field with the greatest index not above pos. With fields at 10 and 50, pos 30
     * gives 10. For pos 5 no field qualifies: the walk reaches the sentinel, whose prev 10 exceeds
     * 5, and the highest field, 50, is returned because the buffer wraps. An empty list returns
     * the sentinel.
     */
    public FieldNode findAtOrBefore(short pos)
    {
        if(isEmpty())
            return head;
        FieldNode node = head.getPrev();
        do
        {
            if(node.getIndex() <= pos && (node.getPrev().getIndex() > pos || node.getPrev().isSentinel()))
                break;
            node = node.getPrev();
        } while(true);
        if(node.isSentinel())
            return head.getNext();
        else
            return node;
    }

    /**
     * Unlinks only the first node with that index.
     */
    protected void removeIndex(short index)
    {
        for(FieldNode node = head.getPrev(); !node.isSentinel(); node = node.getPrev())
            if(node.getIndex() == index)
            {
                unlinkNode(node);
                return;
            }

    }

    protected void unlinkNode(FieldNode node)
    {
        node.getPrev().setNext(node.getNext());
        node.getNext().setPrev(node.getPrev());
        node.setPrev(null);
        node.setNext(null);
    }

    /**
     * The range is inclusive; when end is below start it wraps past the buffer end. E.g. start
     * 1900 and end 20 removes indexes from 1900 up and from 20 down. The following node is saved
     * before unlinking because unlinkNode nulls the links.
     */
    protected void removeRange(short start, short end)
    {
        if(isEmpty())
            return;
        FieldNode node = head.getPrev();
        if(end < start)
        {
            while(!node.isSentinel())
            {
                FieldNode following = node.getPrev();
                if(node.getIndex() >= start || node.getIndex() <= end)
                    unlinkNode(node);
                node = following;
            }
        } else
        {
            while(!node.isSentinel()) 
            {
                FieldNode following = node.getPrev();
                if(node.getIndex() >= start && node.getIndex() <= end)
                    unlinkNode(node);
                node = following;
            }
        }
    }

    /**
     * Stops at the first node not below index, or at the sentinel, whose index of -1 makes any
     * non-negative index report false there.
     */
    protected boolean contains(short index)
    {
        FieldNode node;
        for(node = head.getPrev(); !node.isSentinel() && node.getIndex() < index; node = node.getPrev());
        if(node.getIndex() == index)
            return true;
        else
            return false;
    }
}
