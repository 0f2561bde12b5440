/*
 * Runs Sample3 in a separate JVM against a Tn3270Host shared by the whole class and checks the
 * account numbers it prints. It then drives a KixEmulator directly to check the 3270 behaviour
 * Sample3 depends on: field attributes and cursor placement, refused keys, what Enter sends, the
 * terminal-type answer, and a refused connection. JUnit makes a new instance for each test, so the
 * emulator field starts null; connect() creates the emulator or reuses one the test set up, and
 * the @After method ends any session still open. With data capture on, recordsSentToHost turns the
 * emulator's dump into hex records, which are compared with hex built by ebcdic and ascii.
 */
package branorix.clientapis.emulator;

import static org.junit.Assert.*;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import branorix.JavaProcess;
import branorix.stub.Tn3270Host;

/**
 * Sample3's job, a host session of the KixEmulator bean, against the TN3270
 * host stand-in, and the 3270 rules that job rests on.
 */
public class KixEmulatorHostSessionTest
{
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Tn3270Host host;

    private KixEmulator emulator;

    @BeforeClass
    public static void startHost() throws Exception
    {
        host = new Tn3270Host(0);
        host.start();
    }

    @AfterClass
    public static void stopHost()
    {
        host.stop();
    }

    @After
    public void disconnect()
    {
        // The null check covers tests that never create an emulator, and the connected check skips
        // ones that ended disconnected; waiting lets the session close before the next test
        // connects.
        if (emulator != null && emulator.isConnected()) {
            emulator.disconnect();
            emulator.waitUntilDisconnected();
        }
    }

    // ---------------------------------------------------------- the job (Sample3)

    @Test
    public void sample3ListsEveryAccountOfTheSearchPageByPage() throws Exception
    {
        File out = folder.newFile("sample3.txt");
        // Arguments are host, port and the search name; the output file receives both standard
        // output and error.
        Process sample3 = JavaProcess.start(out, "Sample3", "127.0.0.1", String.valueOf(host.getPort()), "SMITH");
        try {
            // waitFor blocks until Sample3 exits, and a non-zero exit fails the test; destroy in
            // finally ends the process if the wait is cut short by the timeout.
            assertEquals(0, sample3.waitFor());
        } finally {
            sample3.destroy();
        }

        List<String> accounts = new ArrayList<String>();
        for (String line : Files.readAllLines(out.toPath(), StandardCharsets.UTF_8)) {
            // The prefix is 17 characters including the leading space, so " Account number: 10001"
            // yields "10001".
            if (line.startsWith(" Account number: ")) {
                accounts.add(line.substring(17));
            }
        }
        // Comparing whole lists catches an account that is missing, repeated or out of order
        // across page breaks.
        assertEquals(Arrays.asList("10001", "10002", "10004", "10006", "10007", "10009",
                                   "10010", "10012", "10013", "10015", "10017", "10018",
                                   "10020", "10021", "10025"),
                     accounts);
    }

    // ---------------------------------------------------------- the rules it rests on

    @Test
    public void eraseWriteBuildsFieldsWithTheirAttributesAndPlacesTheCursor()
    {
        connect();
        transaction("BUY");

        // The field is found from a position inside it; its offset is 0, where the title field
        // starts.
        KixField title = emulator.findField(emulator.offsetFromRowColumn(1, 2));
        assertEquals(0, title.getOffset());
        assertTrue(title.isProtected());
        assertTrue(title.isIntense());
        assertEquals("BUY    Buy shares", title.getText().trim());

        KixField user = emulator.findField(emulator.offsetFromRowColumn(4, 21));
        // Probed at column 21 but starting at column 20: a field's offset is the cell just before
        // its first data cell.
        assertEquals(emulator.offsetFromRowColumn(4, 20), user.getOffset());
        assertFalse(user.isProtected());
        assertFalse(user.isNumeric());
        assertEquals(8, user.getDataLength());

        KixField shares = emulator.findField(emulator.offsetFromRowColumn(8, 21));
        assertFalse(shares.isProtected());
        assertTrue(shares.isNumeric());
        assertEquals(6, shares.getDataLength());

        // The host's screen places the cursor on the first data cell of the user ID field.
        assertEquals(4, emulator.getCursorRow());
        assertEquals(21, emulator.getCursorColumn());
    }

    @Test
    public void typingIntoAProtectedFieldIsRefused()
    {
        connect();
        transaction("BUY");
        // Column 5 of row 4 lies in protected label text; the character there is saved so the
        // final assert can show nothing was written.
        int offset = emulator.offsetFromRowColumn(4, 5);
        char before = emulator.getDisplayBuffer()[offset];

        // Moving the cursor onto a protected cell is allowed; only the key is refused, with
        // IllegalStateException.
        emulator.moveCursorToOffset(offset);
        try {
            emulator.typeChar('X');
            fail("typed into a protected field");
        } catch (IllegalStateException expected) {
        }
        assertEquals(before, emulator.getDisplayBuffer()[offset]);
    }

    @Test
    public void numericFieldRefusesLettersWhenNumericInputValidationIsOn()
    {
        connect();
        transaction("BUY");
        // Validation is switched on after the screen arrives; (8,21) is the first data cell of the
        // shares field, which the first rule test shows is numeric.
        emulator.setNumericInputValidation(true);
        emulator.moveCursorToRowColumn(8, 21);

        try {
            emulator.typeChar('A');
            fail("typed a letter into a numeric field");
        } catch (IllegalStateException expected) {
        }
        // The digit is accepted after the refused letter, and the field text being just "7" shows
        // the letter left nothing behind.
        emulator.typeChar('7');
        assertEquals("7", emulator.findField(emulator.getCursorOffset()).getText());
    }

    @Test
    public void enterSendsAidCursorAddressAndOnlyTheModifiedFields()
    {
        connect();
        transaction("BUY");
        // Capture starts after the BUY screen, so the last terminal-to-host record is the one
        // Enter sends.
        emulator.setCapturingData(true);
        emulator.moveCursorToRowColumn(6, 21);
        // Five characters typed from column 21 leave the cursor at column 26.
        emulator.typeString("comp2");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();

        // AID Enter, cursor (6,26), then SBA (6,21) and the company field alone
        List<String> sent = recordsSentToHost();
        // The user ID and shares fields were not typed into, so they are absent from the record.
        assertEquals("7dc6e9" + "11c6e4" + ebcdic("comp2") + "ffef", sent.get(sent.size() - 1));
        // The host's answer puts its 15-character message at row 23, column 2.
        assertEquals("Type a user ID.", text(23, 2, 15));
    }

    @Test
    public void terminalTypeAnswerNamesTheModelSet()
    {
        // Created before connect() so that the model and capture settings are already in place
        // when the session is negotiated.
        emulator = new KixEmulator();
        emulator.setModel(KixEmulator.MODEL_3278_3);
        emulator.setCapturingData(true);
        connect();

        // IAC SB TERMINAL-TYPE IS "IBM-3278-3" IAC SE
        assertTrue(recordsSentToHost().contains("fffa1800" + ascii("IBM-3278-3") + "fff0"));
    }

    @Test
    public void refusedConnectionEndsDisconnectedWithItsReason() throws Exception
    {
        // Binding to port 0 gets a free port number, and closing the socket leaves nothing in this
        // test listening there.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();

        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(closedPort);
        emulator.connect();
        // The test waits for the disconnected state and does not check right after connect.
        emulator.waitUntilDisconnected();

        assertEquals(KixEmulator.CONNECTION_STATE_DISCONNECTED, emulator.getConnectionState());
        assertEquals(KixEmulator.DISC_REASON_NO_CONNECTION_ESTABLISHED,
                     emulator.getLastDisconnectionReason());
        assertEquals("Connection to 127.0.0.1:" + closedPort + " could not be established.",
                     emulator.getLastDisconnectionString());
    }

    // ---------------------------------------------------------- helpers

    private void connect()
    {
        // Keeps an emulator the test configured before calling this method.
        if (emulator == null) {
            emulator = new KixEmulator();
        }
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.connect();
        emulator.waitUntilConnected();
        // Typing before the first screen unlocks the keyboard would be refused.
        emulator.waitUntilKeyboardUnlocked();
    }

    /** Types a transaction code on the blank screen and waits for its screen. */
    private void transaction(String code)
    {
        // On the blank first screen the cursor starts at row 1, column 2, so the code is typed
        // there.
        emulator.typeString(code);
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
    }

    private String text(int row, int column, int length)
    {
        return new String(emulator.getDisplayBuffer(),
                          emulator.offsetFromRowColumn(row, column), length);
    }

    /** The records the terminal sent, in hex, read from the capture-data dump. */
    private List<String> recordsSentToHost()
    {
        // Each "Number of bytes = " header starts a record, and only TERMINAL TO HOST headers open
        // a new entry. The dump rows that follow contribute the text between the first five
        // characters and " ["; for example, "0000: 7d c6 [..." adds "7dc6".
        StringWriter dump = new StringWriter();
        emulator.dump(new PrintWriter(dump));
        List<String> records = new ArrayList<String>();
        boolean sent = false;
        for (String line : dump.toString().split("\\r?\\n")) {
            if (line.startsWith("Number of bytes = ")) {
                // Host-to-terminal headers set the flag to false, so their hex rows are skipped.
                sent = line.contains("TERMINAL TO HOST");
                if (sent) {
                    records.add("");
                }
            } else if (sent && line.matches("[0-9a-f]{4}:.*")) {
                int last = records.size() - 1;
                records.set(last, records.get(last)
                            + line.substring(5, line.indexOf(" [")).replace(" ", ""));
            } else {
                // Any other line ends the current record, so stray text is never appended to it.
                sent = false;
            }
        }
        return records;
    }

    private static String ebcdic(String s)
    {
        // IBM037 is the JDK's EBCDIC charset, matching the bytes the terminal sends for field
        // data.
        return hex(s.getBytes(Charset.forName("IBM037")));
    }

    private static String ascii(String s)
    {
        return hex(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hex(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF keeps negative bytes to two digits: byte -16 prints as "f0", not
            // "fffffff0".
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
