/*
 * Connects an emulator to a local stub TN3270 host, moves to one screen and checks the byte layout
 * that ScreenExporter writes for it. connect and disconnect bracket every test, so each test gets
 * a fresh host on its own port. The exporter is handed the connected emulator, and the file is
 * read back with DataInputStream in the order it was written.
 */
package branorix.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.clientapis.emulator.KixEmulator;
import branorix.clientapis.emulator.KixField;
import branorix.stub.Tn3270Host;

public class ScreenExporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Tn3270Host host;
    private KixEmulator emulator;

    @Before
    public void connect() throws Exception {
        // Port 0 lets the stub bind any free port, which getPort then hands to the emulator.
        host = new Tn3270Host(0);
        host.start();
        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.setModel(1);
        emulator.connect();
        // The test types only after both waits return.
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
    }

    @After
    public void disconnect() {
        emulator.disconnect();
        host.stop();
    }

    private String screenText() {
        return new String(emulator.getDisplayBuffer());
    }

    @Test
    public void writesTheScreenInItsBinaryLayout() throws Exception {
        emulator.typeString("ACCT");
        emulator.pressEnter();
        // Polls up to 100 times, 100 ms apart, so the host's answer has about ten seconds to
        // appear.
        for (int i = 0; i < 100 && !screenText().contains("Account inquiry"); i++) {
            Thread.sleep(100);
        }
        emulator.waitUntilKeyboardUnlocked();
        // The screen text and field list are taken before the export, so the file can be compared
        // with exactly what was shown.
        String shown = screenText();
        Vector fields = emulator.getFields();

        File file = new File(tmp.getRoot(), "screen.3270");
        new ScreenExporter(emulator).export(file.getPath());

        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
        try {
            // Fixed header: an int, a UTF string, five ints, then the columns and rows as shorts
            // (80 by 24 here).
            assertEquals(0, in.readInt());
            assertEquals("WebClient 3270", in.readUTF());
            int[] header = {1, 4, 1, 2, 4};
            for (int i = 0; i < header.length; i++) {
                assertEquals(header[i], in.readInt());
            }
            assertEquals(80, in.readShort());
            assertEquals(24, in.readShort());

            // Tagged blocks follow, each an int tag and an int byte length: block 3 holds the
            // screen as chars, 80 × 24 = 1920 chars at 2 bytes each = 3840 bytes.
            assertEquals(3, in.readInt());
            assertEquals(3840, in.readInt());
            char[] screen = new char[1920];
            for (int i = 0; i < screen.length; i++) {
                screen[i] = in.readChar();
            }
            assertEquals(shown.substring(0, 1920), new String(screen));
            assertTrue(new String(screen, 0, 80), new String(screen, 0, 80).contains("ACCT   Account inquiry"));

            // Block 4 holds one short offset per field, so its length is 2 bytes times the field
            // count.
            assertEquals(4, in.readInt());
            assertTrue(fields.size() > 1);
            assertEquals(2 * fields.size(), in.readInt());
            for (int i = 0; i < fields.size(); i++) {
                assertEquals(((KixField) fields.elementAt(i)).getOffset(), in.readShort());
            }
            // -1 shows the file ends right after the field block.
            assertEquals(-1, in.read());
        } finally {
            in.close();
        }
    }
}
