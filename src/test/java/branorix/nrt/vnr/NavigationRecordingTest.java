/*
 * Drives a VnrEmulatorSupport terminal connected to a local Tn3270Host and checks what it records
 * into a NavStoreEntryList while recording is on. Each test gets a fresh host and emulator from
 * connect, and disconnect tears both down, so no screen state carries over between tests. Keys go
 * through the static type helper. waitForHost polls the list until the host's answer that resets
 * the keyboard has been recorded, and only then is the next field typed. describe flattens the
 * list into a short string so that a whole recording can be checked with one assertEquals;
 * VariableRecordingTest reuses all three helpers.
 */
package branorix.nrt.vnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import branorix.clientapis.emulator.KixEmulator;
import branorix.mri.MessageCatalog;
import branorix.nrt.glue.Registry;
import branorix.nrt.navstore.NavStoreEntry;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryPressedAid;
import branorix.nrt.navstore.NavStoreEntryPressedChar;
import branorix.nrt.navstore.NavStoreEntrySetVariableValue;
import branorix.nrt.navstore.NavStoreEntryTypeStringVariable;
import branorix.nrt.navstore.NavStoreEvent;
import branorix.nrt.navstore.NavStoreListener;
import branorix.stub.Tn3270Host;

/** Records the ACCT search on the host stand-in through the recorder's terminal. */
public class NavigationRecordingTest {

    private Tn3270Host host;
    private KixEmulator emulator;

    @Before
    public void connect() throws Exception {
        // Registry.kixRuntime is a static field, so each test sets it again before the host and
        // emulator are built.
        Registry.kixRuntime = new MessageCatalog();
        // The host is made with port 0, and the emulator is then given the port read back from
        // getPort, so no fixed port is used.
        host = new Tn3270Host(0);
        host.start();
        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.connect();
        // Both waits must finish before a test types: keys sent while the keyboard is locked are
        // refused, as the second test shows by catching IllegalStateException.
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
    }

    @After
    public void disconnect() {
        emulator.disconnect();
        host.stop();
    }

    @Test
    public void aRecordedSearchListsItsStepsInOrder() throws Exception {
        VnrEmulatorSupport terminal = new VnrEmulatorSupport(emulator);
        NavStoreEntryList list = new NavStoreEntryList();
        // Collects each entry passed to entryAdded, so the test can later check that the listener
        // saw the same objects, in the same order, that the list holds.
        final Vector seen = new Vector();
        list.addListener(new NavStoreListener() {
            public void entryAdded(NavStoreEvent e) { seen.addElement(e.getEntry()); }
            public void listChanged(NavStoreEvent e) { }
        });
        terminal.setRecorder(list);
        terminal.setRecording(true);

        // Each search step waits for the host before typing on, so the next field is typed on the
        // new screen and the recorded order is keys, Enter, answer.
        type(terminal, "ACCT");
        terminal.pressEnter();
        waitForHost(list);
        type(terminal, "SMITH");
        terminal.pressEnter();
        waitForHost(list);

        // Recording is switched off and the count is taken; then X and a tab are sent, and neither
        // may add an entry.
        terminal.setRecording(false);
        int recorded = count(list);
        type(terminal, "X");
        terminal.tab();

        // Traces as: the four letters, Enter recorded as AID 0, and one ~ for the host's answer
        // (several answers in a row collapse into it), then the same again for SMITH.
        assertEquals("ACCT<0>~SMITH<0>~", describe(list));
        assertEquals("nothing is added once recording stops", recorded, count(list));
        assertEquals(recorded, seen.size());
        Enumeration e = list.elements();
        // Entries are compared by identity, so the listener must get the very objects stored in
        // the list, in the order they were added.
        for (int i = 0; e.hasMoreElements(); i++) {
            assertTrue("the listener saw each entry", seen.elementAt(i) == e.nextElement());
        }
    }

    @Test
    public void recordingStoppedWhileTheKeyboardIsLockedRecordsNothing() throws Exception {
        VnrEmulatorSupport terminal = new VnrEmulatorSupport(emulator);
        NavStoreEntryList list = new NavStoreEntryList();
        terminal.setRecorder(list);
        // Enter is pressed before recording starts, so the keyboard is still locked while
        // recording is turned on and off again.
        terminal.pressEnter();
        terminal.setRecording(true);
        terminal.setRecording(false);

        // typeChar throws IllegalStateException while the keyboard is locked, so X is retried
        // every 20 ms until the host's answer unlocks it, and the exception is rethrown after 10
        // s.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                type(terminal, "X");
                break;
            } catch (IllegalStateException locked) {
                if (System.currentTimeMillis() > end) throw locked;
                Thread.sleep(20);
            }
        }
        // Neither the host's answer that arrived nor the X typed after recording stopped may
        // appear in the list.
        assertEquals("", describe(list));
    }

    static void type(KixEmulator terminal, String text) {
        for (int i = 0; i < text.length(); i++) {
            terminal.typeChar(text.charAt(i));
        }
    }

    /** Waits until the host's answer that unlocks the keyboard has been recorded. */
    static void waitForHost(NavStoreEntryList list) throws InterruptedException {
        // Only the last entry counts on each pass: an answer with isReset true ends the wait, any
        // other last entry means a new poll 20 ms later, and after 10 s the test fails with the
        // list described.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            NavStoreEntry last = null;
            for (Enumeration e = list.elements(); e.hasMoreElements();) {
                last = (NavStoreEntry) e.nextElement();
            }
            if (last instanceof NavStoreEntryDatastreamReceived
                && ((NavStoreEntryDatastreamReceived) last).isReset()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the host's answer was not recorded: " + describe(list));
    }

    static int count(NavStoreEntryList list) {
        int n = 0;
        for (Enumeration e = list.elements(); e.hasMoreElements(); e.nextElement()) {
            n++;
        }
        return n;
    }

    /**
     * Characters as typed, an AID as &lt;aid&gt;, a run of host answers as ~,
     * a typed variable as $name, a stored variable as =name.
     */
    static String describe(NavStoreEntryList list) {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = list.elements(); e.hasMoreElements();) {
            Object entry = e.nextElement();
            if (entry instanceof NavStoreEntryPressedChar) {
                sb.append(((NavStoreEntryPressedChar) entry).getCharacter());
            } else if (entry instanceof NavStoreEntryPressedAid) {
                sb.append('<').append(((NavStoreEntryPressedAid) entry).getAid()).append('>');
            } else if (entry instanceof NavStoreEntryDatastreamReceived) {
                // A ~ is added only if the text does not already end with one, so a run of host
                // answers shows as a single ~; an empty list gives an empty string.
                if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '~') {
                    sb.append('~');
                }
            } else if (entry instanceof NavStoreEntryTypeStringVariable) {
                sb.append('$').append(((NavStoreEntryTypeStringVariable) entry).getVariable().getName());
            } else if (entry instanceof NavStoreEntrySetVariableValue) {
                sb.append('=').append(((NavStoreEntrySetVariableValue) entry).getVariableName());
            } else {
                // Any other entry type shows as ? followed by its toString, so an unexpected entry
                // breaks an exact comparison.
                sb.append('?').append(entry);
            }
        }
        return sb.toString();
    }
}
