/*
 * Checks KixEmulator's BeanInfo and its four property editors. The introspected descriptors must
 * name the expected editor classes, carry a short description and supply a 16-pixel colour icon.
 * Each editor must fall back to its default on unknown text, and every tag's Java initialization
 * string must compile. EDITORS is shared by the tests and keeps whatever value the last test set.
 */
package branorix.clientapis.emulator.editors;

import static org.junit.Assert.*;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.tools.ToolProvider;

import org.junit.Test;

import branorix.clientapis.emulator.KixEmulator;

public class PropertyEditorsTest
{
    /**
     * Tests index these by position, so the order must match the asserts in
     * invalidTextFallsBackToTheDefault.
     */
    private static final PropertyEditor[] EDITORS = {
        new CodepagePropertyEditor(), new CursorStylePropertyEditor(),
        new ModelPropertyEditor(), new PrintStylePropertyEditor() };

    @Test
    public void beanInfoAttachesEditorsAndIcon() throws Exception
    {
        BeanInfo info = Introspector.getBeanInfo(KixEmulator.class);
        Map editors = new HashMap();
        Map descriptions = new HashMap();
        PropertyDescriptor[] props = info.getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
            editors.put(props[i].getName(), props[i].getPropertyEditorClass());
            descriptions.put(props[i].getName(), props[i].getShortDescription());
        }
        assertEquals(ModelPropertyEditor.class, editors.get("model"));
        assertEquals(CodepagePropertyEditor.class, editors.get("hostCodepage"));
        assertEquals(PrintStylePropertyEditor.class, editors.get("printStyle"));
        assertEquals(CursorStylePropertyEditor.class, editors.get("insertCursorStyle"));
        assertEquals(CursorStylePropertyEditor.class, editors.get("overtypeCursorStyle"));
        assertEquals("TN3270 host", descriptions.get("TN3270Host"));
        // Only the descriptor's presence is checked; its editor class may be null.
        assertTrue(editors.containsKey("connectionState"));
        assertEquals(16, info.getIcon(BeanInfo.ICON_COLOR_16x16).getWidth(null));
    }

    @Test
    public void invalidTextFallsBackToTheDefault()
    {
        for (int e = 0; e < EDITORS.length; e++) {
            // Each editor needs at least three tags; setting the third one first means the asserts
            // show the value reset by the bad text rather than one left over from earlier.
            EDITORS[e].setAsText(EDITORS[e].getTags()[2]);
            EDITORS[e].setAsText("no such value");
        }
        assertEquals("default", EDITORS[0].getValue());
        assertEquals(Integer.valueOf(KixEmulator.CURSOR_BLOCK), EDITORS[1].getValue());
        assertEquals(Integer.valueOf(KixEmulator.MODEL_3278_2_E), EDITORS[2].getValue());
        assertEquals(Integer.valueOf(KixEmulator.PRINTSTYLE_NORMAL), EDITORS[3].getValue());
    }

    @Test
    public void initializationStringsCompile() throws Exception
    {
        // Every initialization string becomes one element of an array field in a class named Init;
        // Java accepts the trailing comma after the last element.
        StringBuffer src = new StringBuffer("class Init { Object[] values = {\n");
        for (int e = 0; e < EDITORS.length; e++) {
            String[] tags = EDITORS[e].getTags();
            for (int i = 0; i < tags.length; i++) {
                EDITORS[e].setAsText(tags[i]);
                src.append(EDITORS[e].getJavaInitializationString()).append(",\n");
            }
        }
        src.append("}; }\n");
        File dir = Files.createTempDirectory("init").toFile();
        File file = new File(dir, "Init.java");
        FileWriter out = new FileWriter(file);
        out.write(src.toString());
        out.close();
        // Null streams make the compiler use standard input, output and error; a return of 0 means
        // it compiled, and the source is shown in the failure message.
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", System.getProperty("java.class.path"), "-d", dir.getPath(), file.getPath());
        assertEquals(src.toString(), 0, rc);
    }
}
