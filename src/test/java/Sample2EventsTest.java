/*
 * Runs Sample2EventListener against a KixEmulator connected to a local Tn3270Host and captures
 * what it prints by swapping System.out for a buffer. It then compares the capture, character for
 * character, with the property changes and the single hostChangedScreen event expected from a
 * connect, the first screen, and a logoff that the host ends by closing. The event queue is
 * drained before the capture starts, so output from the emulator's construction is not counted.
 * The test polls until the final disconnected change arrives.
 */
import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.clientapis.emulator.KixEmulator;
import branorix.stub.Tn3270Host;

/**
 * Sample2's job: Sample2EventListener prints the property changes and
 * host-changed-screen events of a KixEmulator over one host session, in
 * the order they happen, with the states by name.
 */
public class Sample2EventsTest
{
    /**
     * Bounds the polling loop below, which would otherwise spin forever if the last expected line
     * never appeared.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    @Test
    public void listenerPrintsTheSessionsEventsInOrder() throws Exception
    {
        Tn3270Host host = new Tn3270Host(0);
        host.start();
        KixEmulator emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        // An empty invokeAndWait returns only after every event queued before it has been
        // dispatched, so nothing from construction reaches the buffer.
        EventQueue.invokeAndWait(new Runnable() {   // the constructor's colour change goes first
                public void run() {
                }
            });

        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Autoflush pushes each println into the buffer at once, so the polling loop sees it.
        System.setOut(new PrintStream(printed, true));
        // Serves both as the end marker the loop waits for and as the tail of the expected text.
        String last = "propertyChange: disconnected\n  Old Value: false\n  New Value: true\n";
        try {
            // Created after System.out is redirected, so everything it prints lands in the buffer;
            // no reference is kept.
            new Sample2EventListener(emulator);
            // connect, the host's first screen, then a logoff the host ends by closing
            emulator.connect();
            emulator.waitUntilConnected();
            emulator.waitUntilKeyboardUnlocked();
            emulator.typeString("CSSF LOGOFF");
            emulator.pressEnter();
            emulator.waitUntilDisconnected();
            // Carriage returns are stripped so endsWith matches on platforms that print CRLF; the
            // loop checks every 20 ms.
            while (!printed.toString().replace("\r", "").endsWith(last)) {   // events have their own thread
                Thread.sleep(20);
            }
        } finally {
            // Restored in finally so a failed wait does not leave later tests writing into the
            // buffer, and the host is stopped either way.
            System.setOut(out);
            host.stop();
        }

        assertEquals(change("disconnected", "true", "false")
                     + change("connectionState", "CONNECTION_STATE_DISCONNECTED", "CONNECTION_STATE_CONNECTING")
                     + change("connecting", "false", "true")
                     + change("connecting", "true", "false")
                     + change("connectionState", "CONNECTION_STATE_CONNECTING", "CONNECTION_STATE_CONNECTED")
                     + change("connected", "false", "true")
                     + change("terminalMode", "TERMINAL_MODE_NONE", "TERMINAL_MODE_3270_NORMAL")
                     + change("keyboardLockState", "true", "false")
                     + "hostChangedScreen:\n  hostUnlockedKeyboard: true\n"
                     + change("keyboardLockState", "false", "true")
                     + change("terminalMode", "TERMINAL_MODE_3270_NORMAL", "TERMINAL_MODE_NONE")
                     + change("connected", "true", "false")
                     + change("connectionState", "CONNECTION_STATE_CONNECTED", "CONNECTION_STATE_DISCONNECTED")
                     + last,
                     printed.toString().replace("\r", ""));
    }

    /**
     * Formats one change as three lines; for example change("connecting", "false", "true") gives
     * "propertyChange: connecting\n  Old Value: false\n  New Value: true\n".
     */
    private static String change(String property, String oldValue, String newValue)
    {
        return "propertyChange: " + property + "\n  Old Value: " + oldValue + "\n  New Value: " + newValue + "\n";
    }
}
