package branorix.clientapis.emulator;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.stub.Tn3270Host;

/**
 * Sample2's job: the property changes and host-changed-screen events a
 * KixEmulator reports over one host session, in the order they happen.
 */
public class Sample2EventsTest
{
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private static Tn3270Host host;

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

    @Test
    public void sessionReportsItsEventsInOrder() throws Exception
    {
        final List<String> events = new ArrayList<String>();
        KixEmulator emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent pce) {
                    if (pce.getPropertyName().equals("background")) {
                        return;     // the constructor's colour, delivered late on the event thread
                    }
                    synchronized (events) {
                        events.add(pce.getPropertyName() + " " + pce.getOldValue() + " -> " + pce.getNewValue());
                        events.notifyAll();
                    }
                }
            });
        emulator.addKixEmulatorListener(new KixEmulatorListener() {
                public void hostChangedScreen(KixEmulatorEvent kee) {
                    synchronized (events) {
                        events.add("hostChangedScreen " + kee.hostUnlockedKeyboard());
                        events.notifyAll();
                    }
                }
            });

        // connect, the host's first screen, then a logoff the host ends by closing
        emulator.connect();
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        emulator.typeString("CSSF LOGOFF");
        emulator.pressEnter();
        emulator.waitUntilDisconnected();

        List<String> expected = Arrays.asList(
                "disconnected true -> false",
                "connectionState 0 -> 2",
                "connecting false -> true",
                "connecting true -> false",
                "connectionState 2 -> 3",
                "connected false -> true",
                "terminalMode 72 -> 0",
                "keyboardLockState true -> false",
                "hostChangedScreen true",
                "keyboardLockState false -> true",
                "terminalMode 0 -> 72",
                "connected true -> false",
                "connectionState 3 -> 0",
                "disconnected false -> true");
        synchronized (events) {
            while (events.size() < expected.size()) {   // events are delivered on their own thread
                events.wait();
            }
            assertEquals(expected, events);
        }
    }
}
