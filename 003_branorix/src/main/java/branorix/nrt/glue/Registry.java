package branorix.nrt.glue;

import branorix.mri._Na127;

public class Registry {
    public static _Na127           kixRuntime;
    public static FileHandle       settings;
    public static Refreshable      refreshable;
    public static EditorView       view;
    public static EditorHints      hints;
    public static CursorActions    cursor;
    public static ConfigProperties properties;
}
