/*
 * Gives global static access to shared services. Nothing in it assigns them, so each stays null
 * until set, and EditorHints needs properties set first.
 */
package branorix.nrt.glue;

import branorix.mri.MessageCatalog;

public class Registry {
    public static MessageCatalog           kixRuntime;
    public static FileHandle       settings;
    public static Refreshable      refreshable;
    public static EditorView       view;
    public static EditorHints      hints;
    public static CursorActions    cursor;
    public static ConfigProperties properties;
}
