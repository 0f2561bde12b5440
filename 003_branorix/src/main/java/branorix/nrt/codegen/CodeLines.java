/*
 * Joins CodeBuffers in order into one rendered document. A read cursor walks the lines across
 * buffer boundaries. A mark names one buffer whose lines a view highlights, and a key set gathers
 * the union of every added buffer's keys. Render code adds buffers and calls mark() right after
 * adding the buffer to highlight. Readers call rewind() before nextLine() and use linesBeforeMark
 * and linesThroughMark for the highlighted line range.
 */
package branorix.nrt.codegen;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CodeLines
{
    private Vector blocks;
    /**
     * Index of the marked buffer; -1 means no mark, and both line-range methods then return -1.
     */
    private int mark = -1;
    private Hashtable keys;


    public CodeLines()
    {

        blocks = new Vector();
        keys = new Hashtable();
    }


    public void finalize()
        throws Throwable
    {

        super.finalize();
        blocks = null;
    }


    public int totalLines()
    {

        int total = 0;

        for (int i = 0; i < blocks.size(); i++)
        {

            CodeBuffer buffer = (CodeBuffer)blocks.elementAt(i);
            total += buffer.size();
        }

        return total;
    }


    /**
     * Keys already present are skipped, so duplicates across buffers are stored once.
     */
    public void addBuffer(CodeBuffer buffer)
    {

        blocks.addElement(buffer);

        Enumeration keyEnum = buffer.keys().keys();

        while(keyEnum.hasMoreElements())
        {

            Object key = keyEnum.nextElement();

            if (!keys.containsKey(key))
            {

                keys.put(key, key);
            }
        }
    }


    /**
     * Read cursor shared by rewind and nextLine: the current buffer and the next line within it.
     */
    private int bufferIndex;
    private int lineIndex;


    public void rewind()
    {

        bufferIndex = 0;
        lineIndex = 0;
    }


    /**
     * Call rewind first and at most totalLines() times. When the current buffer is used up, the
     * cursor moves on and skips empty buffers; with sizes 2, 0, 3, the third call returns the
     * first line of the last buffer.
     */
    public String nextLine()
    {

        CodeBuffer buffer = (CodeBuffer)blocks.elementAt(bufferIndex);
        String line;

        if (lineIndex >= buffer.size())
        {

            lineIndex = 0;
            bufferIndex++;

            buffer = (CodeBuffer)blocks.elementAt(bufferIndex);

            while (buffer.size() == 0)
            {

                bufferIndex++;
                buffer = (CodeBuffer)blocks.elementAt(bufferIndex);
            }

            Vector lines = buffer.lines();
            line = (String)lines.elementAt(lineIndex);
        }
        else
        {

            Vector lines = buffer.lines();
            line = (String)lines.elementAt(lineIndex);
        }

        lineIndex++;
        return line;
    }


    public void mark()
    {

        // Marks the buffer added most recently; with no buffers this gives -1, the same as no
        // mark.
        mark = blocks.size() - 1;
    }


    public int getMark()
    {

        return mark;
    }


    public int linesBeforeMark()
    {

        if (mark == -1)
        {

            return -1;
        }

        // With buffer sizes 3, 4, 2 and mark 1, this returns 3 and linesThroughMark returns 6.
        // These are the zero-based first and last lines of the marked buffer.
        int total = 0;

        for (int i = 0; i < blocks.size(); i++)
        {

            if (i == mark)
            {

                break;
            }

            CodeBuffer buffer = (CodeBuffer)blocks.elementAt(i);
            total += buffer.size();
        }

        return total;
    }


    public int linesThroughMark()
    {

        if (mark == -1)
        {

            return -1;
        }

        int total = 0;

        for (int i = 0; i < blocks.size(); i++)
        {

            CodeBuffer buffer = (CodeBuffer)blocks.elementAt(i);
            total += buffer.size();

            if (i == mark)
            {

                break;
            }
        }

        // Subtracting one turns the line count into the index of the last marked line.
        return total - 1;
    }


    public void addKey(String name)
    {

        if (!keys.containsKey(name))
        {

            keys.put(name, name);
        }
    }


    public boolean hasKey(String name)
    {

        return keys.containsKey(name);
    }
}
