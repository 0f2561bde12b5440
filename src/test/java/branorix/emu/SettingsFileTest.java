package branorix.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesAndReadsBackConnectionAndFont() throws Exception {
        String name = new File(tmp.getRoot(), "user.j3270.ini").getPath();
        SettingsFile out = new SettingsFile(name, "J3270");
        out.setSetting("Host", "127.0.0.1");
        out.setSetting("Port", "3270");
        out.setSetting("Model", "6");
        out.setSetting("Codepage", "branorix/codepages/IBM-285.codepage");
        out.saveFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, 14));
        out.saveSettings();

        SettingsFile in = new SettingsFile(name, "J3270");
        assertTrue(in.loadSettings());
        assertEquals("127.0.0.1", in.getSetting("Host"));
        assertEquals("3270", in.getSetting("Port"));
        assertEquals("6", in.getSetting("Model"));
        assertEquals("branorix/codepages/IBM-285.codepage", in.getSetting("Codepage"));
        Font font = in.loadFont();
        assertEquals("Monospaced", font.getName());
        assertEquals(Font.BOLD | Font.ITALIC, font.getStyle());
        assertEquals(14, font.getSize());
    }

    @Test
    public void sectionsKeepTheProgramsApart() throws Exception {
        String name = new File(tmp.getRoot(), "shared.ini").getPath();
        SettingsFile j3270 = new SettingsFile(name, "J3270");
        j3270.setSetting("Host", "terminal-host");
        j3270.saveSettings();

        SettingsFile capture = new SettingsFile(name, "KixCapturetool");
        assertTrue(capture.loadSettings());
        assertNull(capture.getSetting("Host"));
        assertNull(capture.loadFont());
    }

    @Test
    public void missingFileIsNotLoaded() {
        SettingsFile none = new SettingsFile(new File(tmp.getRoot(), "absent.ini").getPath(), "J3270");
        assertFalse(none.loadSettings());
    }
}
