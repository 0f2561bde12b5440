package branorix.nrt.wizard.storelistwizard;

import java.io.File;
import java.io.IOException;

import branorix.clientapis.emulator.KixEmulator;
import branorix.mri.MessageCatalog;
import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.EditorHints;
import branorix.nrt.glue.Registry;
import branorix.stub.Tn3270Host;

/**
 * The host stand-in with an emulator showing the first page of its ACCT list for
 * "SMITH": 15 accounts, six a page on rows 17 to 22 from column 2, "PA2" at row 24
 * column 39 while more pages follow.
 */
class AcctHost {

    /**
     * The number field spans columns 2 to 6. 15 matches at six a page fill two pages and three
     * rows of a third.
     */
    static final int FIRST_ROW = 17, LAST_ROW = 22, NUMBER_COLUMN = 2, NUMBER_LENGTH = 5;
    static final int MORE_ROW = 24, MORE_COLUMN = 39;
    static final int MATCHES = 15;

    Tn3270Host host;
    KixEmulator emulator;

    /** Fills the recorder's registry as the program does. */
    static void initRegistry() {
        // Only fields that are still null are set, so values another test put in the shared
        // registry are kept; the ini file has a fixed name in the temporary directory.
        if (Registry.kixRuntime == null) {
            Registry.kixRuntime = new MessageCatalog();
        }
        if (Registry.properties == null) {
            Registry.properties = new ConfigProperties(
                new File(System.getProperty("java.io.tmpdir"), "storelistwizard-test.ini").getPath());
        }
        if (Registry.hints == null) {
            Registry.hints = new EditorHints();
        }
    }

    void start() throws IOException {
        // Built with port 0; the emulator connects to whatever port the host reports.
        host = new Tn3270Host(0);
        host.start();
        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.connect();
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        // Clear, then ACCT, then SMITH, each followed by a wait for the keyboard, so no keys are
        // typed into a locked screen.
        emulator.pressClear();
        emulator.waitUntilKeyboardUnlocked();
        emulator.typeString("ACCT");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
        emulator.typeString("SMITH");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();
    }

    void stop() {
        if (emulator != null) {
            emulator.disconnect();
        }
        if (host != null) {
            host.stop();
        }
    }

    int offset(int row, int column) {
        return emulator.offsetFromRowColumn(row, column);
    }

    /** The text the emulator shows at row, column. */
    String text(int row, int column, int length) {
        return emulator.getReadableString(offset(row, column), length);
    }

    /** Waits until the text at row, column reads as expected. */
    boolean waitForText(int row, int column, String expected, long millis) throws InterruptedException {
        // Polls every 20 ms; false means the text never matched within millis.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (text(row, column, expected.length()).equals(expected)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Sets up the state for the ACCT list, ended when "PA2" at row 24 column 39 disappears. */
    void fillState(StoreListState state) {
        state.setLineStart(FIRST_ROW);
        state.setColumnStart(NUMBER_COLUMN);
        state.setLineEnd(LAST_ROW);
        // The end is inclusive: 2 + 5 - 1 = column 6.
        state.setColumnEnd(NUMBER_COLUMN + NUMBER_LENGTH - 1);
        state.createVariableNames();
        state.setEndCondition(StoreListWizard.STOP_DIS);
        state.setRowStart(offset(MORE_ROW, MORE_COLUMN));
        // PA2 is three characters, so the inclusive end is column 41.
        state.setRowEnd(offset(MORE_ROW, MORE_COLUMN + 2));
        state.setLabel("PA2");
    }
}
