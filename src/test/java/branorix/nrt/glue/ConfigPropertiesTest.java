package branorix.nrt.glue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Font;
import java.awt.Rectangle;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigPropertiesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingsAreSavedAndReadBack() throws Exception {
        String file = new File(folder.getRoot(), "kixpf.ini").getPath();
        ConfigProperties settings = new ConfigProperties(file);
        assertNull("no file yet", settings.get("class.name"));

        settings.put("class.name", "AccountList");
        settings.putBounds("workspace", new Rectangle(10, 20, 640, 480));
        settings.putFont("namespaceview", new Font("Monospaced", Font.BOLD, 14));
        settings.save();

        ConfigProperties reread = new ConfigProperties(file);
        assertEquals("AccountList", reread.get("class.name"));
        assertEquals(new Rectangle(10, 20, 640, 480), reread.getBounds("workspace"));
        Font font = reread.getFont("namespaceview");
        assertEquals("Monospaced", font.getName());
        assertEquals(Font.BOLD, font.getStyle());
        assertEquals(14, font.getSize());
        assertNull(reread.getBounds("vnr"));
        assertNull(reread.getFont("codeview"));
    }
}
