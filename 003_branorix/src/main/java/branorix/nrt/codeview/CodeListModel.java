/*
 * List model holding the lines of a rendered CodeLines document, plus the range of lines to
 * highlight. load() reuses existing rows and fires removal, change and addition events for the
 * parts that shrink, change and grow. It also marks the workspace unsaved. CodeView calls load,
 * and its cell renderer asks isHighlighted.
 */
package branorix.nrt.codeview;

import java.util.Vector;

import javax.swing.AbstractListModel;

import branorix.nrt.codegen.CodeLines;
import branorix.nrt.workspace.WorkspaceFrame;

public class CodeListModel extends AbstractListModel
{
    private Vector items;
    private int firstMarked;
    private int lastMarked;
    
    
    public CodeListModel()
    {
        
        items = new Vector();
    }

    
    public void load(CodeLines lines)
    {

        WorkspaceFrame.setUnsaved(true);

        int theirSize = lines.totalLines();
        int mySize = items.size();
        int loadSize = Math.min(mySize, theirSize);

        // The CodeLines cursor must be rewound before nextLine is read.
        lines.rewind();

        firstMarked = lines.linesBeforeMark();
        lastMarked = lines.linesThroughMark();

        if (loadSize < mySize)
        {

            // Removing at loadSize each time works because later rows shift down; with 10 rows and
            // 6 new lines, rows 6 to 9 go.
            for (int i = loadSize; i < mySize; i++)
            {

                items.removeElementAt(loadSize);
            }

            fireIntervalRemoved(this, items.size(), mySize - 1);
        }

        int i = 0;

        for (i = 0; i < loadSize; i++)
        {

            items.setElementAt(lines.nextLine(), i);
        }

        fireContentsChanged(this, 0, loadSize - 1);

        // With 4 rows and 9 new lines, rows 0 to 3 are overwritten and rows 4 to 8 are appended
        // and reported as added.
        if (loadSize < theirSize)
        {

            int start = loadSize;

            // Copy over any remaining elements.
            for (; i < theirSize; i++)
            {

                items.addElement(lines.nextLine());
            }

            fireIntervalAdded(this, start, items.size() - 1);
        }
    }


    public int getSize()
    {

        return items.size();
    }


    public Object getElementAt(int index)
    {

        return items.elementAt(index);
    }


    public void clear()
    {

        // No list event is fired here; CodeView.reset repaints the list after calling this.
        items = new Vector();
    }
    
    
    public boolean isHighlighted(int index)
    {
        
        // The range is inclusive. With no mark both ends are -1, so no row matches.
        if (index <= lastMarked && index >= firstMarked)
        {
            
            return true;
        }
        
        return false;
    }
}
