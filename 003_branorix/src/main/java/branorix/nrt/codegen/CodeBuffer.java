/*
 * Collects indented lines of generated Java source for one block of code. A nesting level rises
 * after a line ending in " {" and falls before a line that is exactly "}" or "};". The indent
 * width is that level times the indent size from Registry.hints. The same hints decide brace
 * placement, comment style, whether doc comments are written, and which wait call addWait emits.
 * The buffer also gathers a set of key names, which CodeLines merges when the buffer is added to
 * it.
 */
package branorix.nrt.codegen;

import java.util.Hashtable;
import java.util.Vector;

import branorix.nrt.glue.EditorHints;
import branorix.nrt.glue.Registry;

public class CodeBuffer
{
    private Vector lines;
    /**
     * Nesting depth for the next stored line. It starts at baseLevel, taken from the constructor,
     * so a buffer can begin already indented.
     */
    private int level;
    private int baseLevel;
    /**
     * Key names from addKey, each mapped to itself so the table acts as a set. CodeLines.addBuffer
     * reads it through keys().
     */
    private Hashtable keys;
    private String indentString = "";


    public CodeBuffer(int level)
    {

        lines = new Vector();
        keys = new Hashtable();

        baseLevel = level;
        this.level = baseLevel;

        updateIndent();
    }


    public void finalize()
        throws Throwable
    {

        super.finalize();
        lines = null;
    }


    public int size()
    {

        return lines.size();
    }


    public Vector lines()
    {

        return lines;
    }


    public void addLine(String text)
    {

        boolean indent = false;

        // A closing brace is outdented before it is stored so that it lines up with its opening
        // line. Only the exact texts "}" and "};" count as closing.
        if (text.equals("}"))
        {

            outdent();
        }
        else if (text.equals("};"))
        {

            outdent();
        }

        if (text.endsWith(" {"))
        {

            indent = true;
        }

        // With newline braces the trailing space and brace are cut off, so "if (x) {" is stored as
        // "if (x)" and "{" follows on its own line at the same indent.
        if (Registry.hints.isNewlineBrace() && indent == true)
        {

            text = text.substring(0, text.length() - 2);
        }

        lines.addElement(indentString + text);

        if (Registry.hints.isNewlineBrace() && indent == true)
        {

            lines.addElement(indentString + "{");
        }

        // Indenting after the line is stored pushes only the lines that follow one level deeper.
        // At level 1 with indent size 4, "if (x) {" gets 4 spaces and the next line gets 8.
        if (indent == true)
        {

            indent();
        }
    }


    public void addWait(int ms)
    {

        // The recorded time is doubled, so 150 emits waitHeuristic(300). A zero delay makes the
        // first two strategies wait for the keyboard to unlock instead. A strategy value matching
        // none of the three adds no line.
        int delay = (ms * 2);

        // The wait mode chooses between the recorded delay and the waitOverride variable.
        if (Registry.hints.getWaitStrategy() == EditorHints.WAIT_STRATEGY_UNLOCK_OR_RECORDED_DELAY)
        {

            if (delay == 0)
            {

                addLine("ke.waitUntilKeyboardUnlocked();");
            }
            else
            {

                addLine("ke.waitHeuristic(" + delay + ");");
            }
        }
        else if (Registry.hints.getWaitStrategy() == EditorHints.WAIT_STRATEGY_UNLOCK_OR_INTERVAL)
        {

            if (delay == 0)
            {

                addLine("ke.waitUntilKeyboardUnlocked();");
            }
            else
            {

                addLine("ke.waitHeuristic(waitOverride);");
            }
        }
        else if (Registry.hints.getWaitStrategy() == EditorHints.WAIT_STRATEGY_ALWAYS_INTERVAL)
        {

            addLine("ke.waitHeuristic(waitOverride);");
        }
    }


    public void addBlankLine()
    {

        addLine("");
    }


    public void addComment(String comment)
    {

        switch (Registry.hints.getCommentStyle())
        {

            // A comment style matching neither case adds nothing.
            default:

                break;

            // one-line comment
            case EditorHints.COMMENT_STYLE_LINE:

                addLine("// " + comment);
                break;

            // block comment
            case EditorHints.COMMENT_STYLE_BLOCK:

                addLine("/* " + comment + " */");
                break;
        }
    }


    public void addDocComment(String docComment)
    {

        if (Registry.hints.isJdocComment())
        {

            char[] text = docComment.toCharArray();
            int start = 0;

            addLine("/**");

            // Each newline closes one " * " line, so "a\nb" gives " * a" and " * b". Text ending
            // in a newline adds no empty last line, and an empty string yields only the opening
            // and closing lines.
            for(int i = 0; i < text.length; i++)
            {

                if (text[i] == '\n')
                {

                    addLine(" * " + new String(text, start, i - start));
                    start = i + 1;
                }
            }

            if (start < text.length)
            {

                addLine(" * " + new String(text, start, text.length - start));
            }

            addLine(" */");
        }
    }


    public static String quote(String str)
    {

        StringBuffer newStr = new StringBuffer(34);
        newStr.append('\"');

        for (int i=0; i < str.length(); i++)
        {

            char c = str.charAt(i);
            // Quotes and backslashes get a backslash and then fall through to append themselves.
            // Newline and carriage return become their escape sequences, and continue skips the
            // raw character. Thus a"b becomes "a\"b".
            switch (c)
            {

                case '\"' :
                case '\\' :

                    newStr.append('\\');
                    break;

                case '\n' :

                    newStr.append("\\n");
                    continue;

                case '\r' :

                    newStr.append("\\r");
                    continue;
            }

            newStr.append(c);
        }

        newStr.append('\"');

        return newStr.toString();
    }


    private void setLevel(int tabs)
    {

        this.level = tabs;
        updateIndent();
    }


    public int getLevel()
    {

        return level;
    }


    private void indent()
    {

        level++;
        updateIndent();
    }


    private void outdent()
    {

        level--;
        updateIndent();
    }


    private void updateIndent()
    {

        int width = level * Registry.hints.getIndentSize();

        // The padding string is rebuilt only when the width changes.
        if (width != indentString.length())
        {

            StringBuffer indent = new StringBuffer(width);

            for (int i = 0; i < width; i++)
            {

                indent.append(' ');
            }

            indentString = indent.toString();
        }
    }


    public void clear()
    {

        // Only the lines are removed; the level and keys keep their values.
        lines.removeAllElements();
    }


    public void addKey(String keyName)
    {

        if (!keys.containsKey(keyName))
        {

            keys.put(keyName, keyName);
        }
    }


    Hashtable keys()
    {

        return keys;
    }
}
