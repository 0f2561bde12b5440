/*
 * Assembles the Java source of a generated bean. Its parts are a header and footer it writes
 * itself, plus the variable code and performWork code from two nested sources. setOffset must run
 * before render, because it builds the header, helper and footer buffers and gives the nested
 * sources an indent one level deeper. render appends header, variables and performWork, then the
 * assertText helper only if rendered code registered its key, then the closing brace. Changes in
 * either nested source are passed on to this class's listeners, while a change to the editor hints
 * rebuilds every buffer first.
 */
package branorix.nrt.codegen;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.glue.Registry;

/**
 * Writes the bean class that replays a recorded navigation: the package,
 * the imports, the class header, the emulator and its properties, the
 * constructor and init(), followed by the code of the variables and of
 * performWork(), and the helper methods that code asks for.
 */
public class BeanClassGenerator extends CodeSourceBase
    implements CodeListener, PropertyChangeListener
{
    /**
     * Key for assertText(String, int); the helper method is emitted only when rendered lines carry
     * this key.
     */
    private static final String ASSERT_KEY = "assertText,String,int";

    private CodeSource variables;
    private CodeSource performWork;
    private KixEmulator emulator;
    /**
     * Indent level of the class header; members, helpers and the closing brace sit at level + 1.
     */
    private int level;

    private CodeBuffer header;
    private CodeBuffer helpers;
    private CodeBuffer footer;


    /**
     * @param variables the fields and accessors of the variables
     * @param performWork the performWork() method
     * @param emulator the emulator the navigation was recorded on; its
     * host and port become the bean's defaults.  May be null.
     */
    public BeanClassGenerator(CodeSource variables, CodeSource performWork,
                              KixEmulator emulator)
    {

        this.variables = variables;
        this.performWork = performWork;
        this.emulator = emulator;
        // Listening to both sources lets their edits reach this generator's own listeners through
        // stateChanged.
        variables.addListener(this);
        performWork.addListener(this);
    }


    public String getName()
    {

        return (String)Registry.properties.get("class.name");
    }


    public void setOffset(int offset)
    {

        level = offset;
        // The header must be rebuilt here because it reads the class name, package and wait
        // settings at build time rather than at render time.
        writeHeader();
        variables.setOffset(level + 1);
        performWork.setOffset(level + 1);
        writeHelpers();

        footer = new CodeBuffer(level + 1);
        footer.addLine("}");
    }


    public int render(CodeLines lines)
    {

        lines.addBuffer(header);
        variables.render(lines);
        performWork.render(lines);

        // This is checked after both nested sources have rendered, so only their lines can have
        // added the key.
        if (lines.hasKey(ASSERT_KEY))
        {

            lines.addBuffer(helpers);
        }

        lines.addBuffer(footer);

        return 0;
    }


    /**
     * Regenerates the whole class.
     */
    public void regenerate()
    {

        // Reapplying the current level rebuilds the buffers with the latest settings before
        // listeners are told to re-render.
        setOffset(level);
        fireChanged();
    }


    public void stateChanged(CodeEvent e)
    {

        fireChanged();
    }


    /**
     * The code style or the waits changed.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {

        regenerate();
    }


    private void writeHeader()
    {

        String className = (String)Registry.properties.get("class.name");
        String packageName = (String)Registry.properties.get("package.name");

        header = new CodeBuffer(level);

        // A null or empty package name writes no package statement, leaving the bean in the
        // default package.
        if (packageName != null && packageName.length() > 0)
        {

            header.addLine("package " + packageName + ";");
            header.addBlankLine();
        }

        header.addLine("import java.util.Vector;");
        header.addBlankLine();
        header.addLine("import branorix.clientapis.emulator.KixEmulator;");
        header.addBlankLine();

        header.addDocComment(Registry.kixRuntime.getMessage("code.class.desc",
            new Object[] { className }));
        header.addLine("public class " + className + " {");

        header.addLine("private KixEmulator ke;");
        // The emitted wait is the larger of the heuristic interval and twice getIndentSizeValue().
        // For example, interval 2000 with value 4 gives 2000, and interval 0 with value 4 gives 8.
        header.addLine("private int waitOverride = " +
            Math.max(Registry.hints.getHeuristicWaitInterval(),
                     2 * Registry.hints.getIndentSizeValue()) + ";");
        header.addBlankLine();

        header.addDocComment(Registry.kixRuntime.getString("code.constructor.desc"));
        header.addLine("public " + className + "() {");
        header.addLine("ke = new KixEmulator();");

        // Host and port lines are written only when an emulator was given and it has a host;
        // otherwise the bean keeps KixEmulator's own defaults.
        if (emulator != null && emulator.getTN3270Host() != null)
        {

            header.addLine("ke.setTN3270Host(" +
                CodeBuffer.quote(emulator.getTN3270Host()) + ");");
            header.addLine("ke.setTN3270Port(" + emulator.getTN3270Port() + ");");
        }

        header.addLine("}");
        header.addBlankLine();

        // Every property delegates to ke except KixEmulator itself, whose setter replaces the
        // emulator object.
        writeProperty("KixEmulator", "KixEmulator", "ke", "ke = value;");
        writeProperty("String", "TN3270Host", "ke.getTN3270Host()",
            "ke.setTN3270Host(value);");
        writeProperty("int", "TN3270Port", "ke.getTN3270Port()",
            "ke.setTN3270Port(value);");
        writeProperty("int", "Model", "ke.getModel()", "ke.setModel(value);");
        writeProperty("String", "HostCodepage", "ke.getHostCodepage()",
            "ke.setHostCodepage(value);");

        header.addDocComment(Registry.kixRuntime.getString("code.init.desc"));
        header.addLine("private void init() {");
        header.addLine("if (!ke.isConnected()) {");
        header.addLine("ke.connect();");
        header.addLine("ke.waitUntilConnected();");
        header.addLine("ke.waitUntilKeyboardUnlocked();");
        header.addLine("}");
        header.addLine("}");
        header.addBlankLine();
    }


    private void writeProperty(String type, String name, String getter,
                               String setter)
    {

        // The property name fills the {0} placeholder in both accessor descriptions.
        String[] args = new String[] { name };

        header.addDocComment(Registry.kixRuntime.getMessage("code.getmethod.desc", args));
        header.addLine("public " + type + " get" + name + "() {");
        header.addLine("return " + getter + ";");
        header.addLine("}");
        header.addBlankLine();

        header.addDocComment(Registry.kixRuntime.getMessage("code.setmethod.desc", args));
        header.addLine("public void set" + name + "(" + type + " value) {");
        header.addLine(setter);
        header.addLine("}");
        header.addBlankLine();
    }


    private void writeHelpers()
    {

        helpers = new CodeBuffer(level + 1);

        helpers.addDocComment(Registry.kixRuntime.getString("code.assert.desc"));
        helpers.addLine("private void assertText(String text, int offset) {");
        // The emitted check reads as many screen characters as the expected text has, starting at
        // the given offset.
        helpers.addLine("String found = ke.getReadableString(offset, text.length());");
        helpers.addLine("if (!found.equals(text)) {");
        // Each fixed piece goes through CodeBuffer.quote and is joined with the emitted variables
        // text, offset and found. The exception message therefore names the expected text, the
        // offset and what was actually read.
        helpers.addLine("throw new IllegalStateException(" +
            CodeBuffer.quote("Expected \"") + " + text + " +
            CodeBuffer.quote("\" at offset ") + " + offset + " +
            CodeBuffer.quote(", found \"") + " + found + " +
            CodeBuffer.quote("\"") + ");");
        helpers.addLine("}");
        helpers.addLine("}");
        helpers.addBlankLine();
    }
}
