/*
 * Checks that SettingsFile keeps each program's settings in its own named section of a shared
 * file, and that loading reports whether the file exists.
 */
package branorix.emu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sectionsKeepTheProgramsApart() throws Exception {
        String name = new File(tmp.getRoot(), "shared.ini").getPath();
        SettingsFile j3270 = new SettingsFile(name, "J3270");
        j3270.setSetting("Host", "terminal-host");
        j3270.saveSettings();

        SettingsFile capture = new SettingsFile(name, "KixCapturetool");
        // The file exists, so loading succeeds, but the J3270 section's Host is not visible under
        // KixCapturetool.
        assertTrue(capture.loadSettings());
        assertNull(capture.getSetting("Host"));
        assertNull(capture.loadFont());
    }

    @Test
    public void missingFileIsNotLoaded() {
        SettingsFile none = new SettingsFile(new File(tmp.getRoot(), "absent.ini").getPath(), "J3270");
        // No file exists at that path, so loadSettings returns false.
        assertFalse(none.loadSettings());
    }
}
