/*
 * Holds editor and recording preferences, seeded from the shared Registry.properties when
 * constructed. Each setter writes the new value back under a "hints." key and then notifies
 * registered listeners. copyFrom replaces every value at once, rewrites all keys and sends one
 * "all" event. Registry.properties must be set before any EditorHints is constructed, because the
 * constructor reads it straight away.
 */
package branorix.nrt.glue;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class EditorHints {
    private int indentSize = 4;
    private boolean newlineBrace = true;
    private boolean absCursorMovement = false;
    /**
     * The three allowed values of waitStrategy. The setter stores any int it is given without
     * checking it against them.
     */
    public static final int WAIT_STRATEGY_UNLOCK_OR_RECORDED_DELAY = 1;
    public static final int WAIT_STRATEGY_UNLOCK_OR_INTERVAL = 2;
    public static final int WAIT_STRATEGY_ALWAYS_INTERVAL = 3;
    private int waitStrategy = WAIT_STRATEGY_UNLOCK_OR_RECORDED_DELAY;
    /**
     * Default interval, used unless the properties hold a parseable "hints.heuristicwaitinterval".
     */
    private int heuristicWaitInterval = 2000;
    /**
     * Set from a constant declared further down, which is legal because static constants are
     * initialised before any instance field.
     */
    private int commentStyle = COMMENT_STYLE_BLOCK;
    private boolean jdocComment = true;
    /**
     * Holds the listeners. Every setter and copyFrom fire through it with this object as source.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    /**
     * Event names seen by listeners. Only PROP_ALL has no matching stored key, and it is fired
     * only by copyFrom.
     */
    private static final String PROP_ALL                       = "all";
    private static final String PROP_INDENT_SIZE               = "indentsize";
    private static final String PROP_NEWLINE_BRACE             = "newlinebrace";
    private static final String PROP_ABS_CURSOR_MOVEMENT       = "abscursomovement";
    private static final String PROP_COMMENT_STYLE             = "commentstyle";
    private static final String PROP_WAIT_STRATEGY             = "waitStrategy";
    private static final String PROP_HEURISTIC_WAIT_INTERVAL   = "heuristicwaitinterval";
    private static final String PROP_JDOC_COMMENT              = "jdoccomm";

    public static final int COMMENT_STYLE_NONE = 0;
    public static final int COMMENT_STYLE_LINE = 1;
    public static final int COMMENT_STYLE_BLOCK = 2;

    /**
     * Each stored value overrides its default only if the key exists. An int that cannot be parsed
     * keeps the default. Boolean.valueOf gives true only for "true" in any case, so any other text
     * becomes false.
     */
    public EditorHints() {
        String v;

        // The cast means the stored value must be a String, as it always is when the value comes
        // from load or from the setters here.
        if ((v = (String)Registry.properties.get("hints.indentsize")) != null) {
            try {
                indentSize = Integer.parseInt(v);
            }
            catch (NumberFormatException nfe) {
            }
        }

        if ((v = (String)Registry.properties.get("hints.newlinebrace")) != null) {
            try {
                newlineBrace = Boolean.valueOf(v).booleanValue();
            }
            catch (NumberFormatException nfe) {
            }
        }

        if ((v = (String)Registry.properties.get("hints.abscursomovement")) != null) {
            try {
                absCursorMovement = Boolean.valueOf(v).booleanValue();
            }
            catch (NumberFormatException nfe) {
            }
        }

        if ((v = (String)Registry.properties.get("hints.waitStrategy")) != null) {
            try {
                waitStrategy = Integer.parseInt(v);
            }
            catch (NumberFormatException nfe) {
            }
        }

        if ((v = (String)Registry.properties.get("hints.heuristicwaitinterval")) != null) {
            try {
                heuristicWaitInterval = Integer.parseInt(v);
            }
            catch (NumberFormatException nfe) {
            }
        }

        if ((v = (String)Registry.properties.get("hints.commentstyle")) != null) {
            try {
                commentStyle = Integer.parseInt(v);
            }
            catch (NumberFormatException nfe) {
            }
        }

        if ((v = (String)Registry.properties.get("hints.jdoccomm")) != null) {
            try {
                jdocComment = Boolean.valueOf(v).booleanValue();
            }
            catch (NumberFormatException nfe) {
            }
        }
    }

    /**
     * Takes effect only when the value really changes. It updates the field, records it in
     * Registry.properties, and then fires with the old and new values. The change reaches disk
     * only when the properties are saved.
     */
    public void setIndentSize(int value) {
        if (value != indentSize) {
            int oldValue = indentSize;
            indentSize = value;
            Registry.properties.put("hints.indentsize", Integer.toString(indentSize));
            changeSupport.firePropertyChange(PROP_INDENT_SIZE, new Integer(oldValue), new Integer(indentSize));
        }
    }

    public int getIndentSize() {
        return indentSize;
    }

    public boolean isNewlineBrace() {
        return newlineBrace;
    }

    /**
     * Same pattern as setIndentSize: the boolean is stored as the text "true" or "false".
     */
    public void setNewlineBrace(boolean value) {
        if (value != newlineBrace) {
            boolean oldValue = newlineBrace;
            newlineBrace = value;
            Registry.properties.put("hints.newlinebrace", (new Boolean(value)).toString());
            changeSupport.firePropertyChange(PROP_NEWLINE_BRACE, new Boolean(oldValue), new Boolean(newlineBrace));
        }
    }

    public boolean isAbsCursorMovement() {
        return absCursorMovement;
    }

    public void setAbsCursorMovement(boolean value) {
        if (value != absCursorMovement) {
            boolean oldValue = absCursorMovement;
            absCursorMovement = value;
            Registry.properties.put("hints.abscursomovement", (new Boolean(value)).toString());
            changeSupport.firePropertyChange(PROP_ABS_CURSOR_MOVEMENT, new Boolean(oldValue), new Boolean(absCursorMovement));
        }
    }

    /**
     * Stores any int, including values other than 1 to 3, and persists it as decimal text.
     */
    public void setWaitStrategy(int value) {
        if (value != waitStrategy) {
            int oldValue = waitStrategy;
            waitStrategy = value;
            Registry.properties.put("hints.waitStrategy", Integer.toString(waitStrategy));
            changeSupport.firePropertyChange(PROP_WAIT_STRATEGY, new Integer(oldValue), new Integer(waitStrategy));
        }
    }

    public int getWaitStrategy() {
        return waitStrategy;
    }

    /**
     * Persisted under "hints.heuristicwaitinterval". It is notified only on a real change.
     */
    public void setHeuristicWaitInterval(int value) {
        if (value != heuristicWaitInterval) {
            int oldValue = heuristicWaitInterval;
            heuristicWaitInterval = value;
            Registry.properties.put("hints.heuristicwaitinterval", Integer.toString(heuristicWaitInterval));
            changeSupport.firePropertyChange(PROP_HEURISTIC_WAIT_INTERVAL, new Integer(oldValue), new Integer(heuristicWaitInterval));
        }
    }

    public int getHeuristicWaitInterval() {
        return heuristicWaitInterval;
    }

    /**
     * Expected values are the COMMENT_STYLE constants from 0 to 2, but no range check is made.
     */
    public void setCommentStyle(int value) {
        if (value != commentStyle) {
            int oldValue = commentStyle;
            commentStyle = value;
            Registry.properties.put("hints.commentstyle", Integer.toString(commentStyle));
            changeSupport.firePropertyChange(PROP_COMMENT_STYLE, new Integer(oldValue), new Integer(commentStyle));
        }
    }

    public int getCommentStyle() {
        return commentStyle;
    }

    public boolean isJdocComment() {
        return jdocComment;
    }

    public void setJdocComment(boolean value) {
        if (value != jdocComment) {
            boolean oldValue = jdocComment;
            jdocComment = value;
            Registry.properties.put("hints.jdoccomm", (new Boolean(value)).toString());
            changeSupport.firePropertyChange(PROP_JDOC_COMMENT, new Boolean(oldValue), new Boolean(jdocComment));
        }
    }

    /**
     * Builds a new instance, which first reads Registry.properties, and then overwrites every
     * value from this one. This also rewrites all the keys and fires "all" on the new object,
     * which has no listeners yet.
     */
    public Object clone() {
        EditorHints result = new EditorHints();
        result.copyFrom(this);
        return result;
    }

    /**
     * Copies all seven values, then persists every one even if unchanged, so the stored properties
     * match src afterwards.
     */
    public void copyFrom(EditorHints src) {
        indentSize = src.indentSize;
        newlineBrace = src.newlineBrace;
        absCursorMovement = src.absCursorMovement;
        waitStrategy = src.waitStrategy;
        heuristicWaitInterval = src.heuristicWaitInterval;
        commentStyle = src.commentStyle;
        jdocComment = src.jdocComment;

        Registry.properties.put("hints.indentsize", Integer.toString(indentSize));
        Registry.properties.put("hints.newlinebrace", (new Boolean(newlineBrace)).toString());
        Registry.properties.put("hints.abscursomovement", (new Boolean(absCursorMovement)).toString());
        Registry.properties.put("hints.waitStrategy", Integer.toString(waitStrategy));
        Registry.properties.put("hints.heuristicwaitinterval", Integer.toString(heuristicWaitInterval));
        Registry.properties.put("hints.commentstyle", Integer.toString(commentStyle));
        Registry.properties.put("hints.jdoccomm", (new Boolean(jdocComment)).toString());

        // Fires with null for both old and new values. PropertyChangeSupport still delivers it
        // because the two values are null, so listeners must reread every getter.
        changeSupport.firePropertyChange(PROP_ALL, null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Separate from indentSize. It starts at 0, is never read from or written to
     * Registry.properties, and is not copied by copyFrom.
     */
    private int indentSizeValue;

    /**
     * Fires under the same event name as setIndentSize, so listeners cannot tell the two apart by
     * name. PropertyChangeSupport drops the event when the old and new values are equal.
     */
    public void setIndentSizeValue(int value) {
        int oldValue = indentSizeValue;
        indentSizeValue = value;
        changeSupport.firePropertyChange(PROP_INDENT_SIZE, new Integer(oldValue), new Integer(value));
    }

    public int getIndentSizeValue() {
        return indentSizeValue;
    }
}
