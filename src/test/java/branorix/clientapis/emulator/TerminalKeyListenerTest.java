/*
 * Feeds hand-made KeyEvents straight to the first KeyListener of a connected KixEmulator, then
 * checks the buffer, cursor, fields and keyboard lock. A host runs once for the whole class.
 * Before each test a new emulator connects and waits for the unlocked first screen, and after each
 * test it is disconnected. The events' source is a bare Component, so no window or focus is
 * involved. typed() builds KEY_TYPED events that carry a character; pressed() builds KEY_PRESSED
 * events that carry a key code and modifiers.
 */
package branorix.clientapis.emulator;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import branorix.stub.Tn3270Host;

/**
 * The keys a user of Sample1 relies on, given to the KixEmulator's own key
 * listener while it is connected to the TN3270 host stand-in.
 */
public class TerminalKeyListenerTest
{
    @Rule
    public Timeout timeout = Timeout.seconds(30);

    private static Tn3270Host host;

    /**
     * An anonymous subclass because Component is abstract; it is never displayed.
     */
    private final Component source = new Component() { };

    private KixEmulator emulator;

    private KeyListener keys;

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

    @Before
    public void connect()
    {
        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.connect();
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        // Index 0 is used; the deserialization test checks there is exactly one listener.
        keys = emulator.getKeyListeners()[0];
    }

    @After
    public void disconnect()
    {
        // The guard skips an emulator that is already disconnected.
        if (emulator.isConnected()) {
            emulator.disconnect();
            emulator.waitUntilDisconnected();
        }
    }

    @Test
    public void typedCharacterLandsAtTheCursor()
    {
        // The blank first screen puts the cursor at row 1, column 2.
        int offset = emulator.offsetFromRowColumn(1, 2);
        assertEquals(offset, emulator.getCursorOffset());

        keys.keyTyped(typed('Q'));

        assertEquals('Q', emulator.getDisplayBuffer()[offset]);
        assertEquals(offset + 1, emulator.getCursorOffset());
    }

    @Test
    public void tabAndBacktabMoveBetweenUnprotectedFields()
    {
        emulator.typeString("BUY");
        emulator.pressEnter();
        emulator.waitUntilKeyboardUnlocked();

        // From the user ID field at (4,21), Tab goes to (6,21) and then to (8,21), skipping the
        // protected labels between them; Shift+Tab goes back.
        keys.keyPressed(pressed(KeyEvent.VK_TAB, 0));
        assertEquals(emulator.offsetFromRowColumn(6, 21), emulator.getCursorOffset());
        keys.keyPressed(pressed(KeyEvent.VK_TAB, 0));
        assertEquals(emulator.offsetFromRowColumn(8, 21), emulator.getCursorOffset());
        keys.keyPressed(pressed(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK));
        assertEquals(emulator.offsetFromRowColumn(6, 21), emulator.getCursorOffset());
    }

    @Test
    public void enterSendsTheModifiedFieldToTheHost()
    {
        // "ACCT" is typed from (1,2) on the blank screen, and Enter sends it as the transaction
        // code.
        for (char c : "ACCT".toCharArray()) {
            keys.keyTyped(typed(c));
        }
        keys.keyPressed(pressed(KeyEvent.VK_ENTER, 0));
        emulator.waitUntilKeyboardUnlocked();

        assertEquals("ACCT   Account inquiry",
                     emulator.findField(emulator.offsetFromRowColumn(1, 2)).getText().trim());
    }

    @Test
    public void keyOnALockedKeyboardIsRefused()
    {
        int offset = emulator.getCursorOffset();
        KeyEvent key = typed('Z');

        // holding the emulator keeps the host's answer out until the key is given
        synchronized (emulator) {
            keys.keyPressed(pressed(KeyEvent.VK_ENTER, 0));
            // Enter locks the keyboard as soon as it is pressed, before any answer arrives.
            assertTrue(emulator.isKeyboardLocked());
            keys.keyTyped(key);

            // A refused key is consumed and changes neither the buffer nor the cursor.
            assertTrue(key.isConsumed());
            assertNotEquals('Z', emulator.getDisplayBuffer()[offset]);
            assertEquals(offset, emulator.getCursorOffset());
        }
        // Waiting after releasing the lock lets the host's answer arrive before @After
        // disconnects.
        emulator.waitUntilKeyboardUnlocked();
    }

    @Test
    public void deserializedEmulatorTakesTypedKeys() throws Exception
    {
        // Ends the session opened by @Before first, so only the restored emulator is connected;
        // @After then disconnects it.
        disconnect();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // A new, never-connected emulator is written out and read back through object streams.
        out.writeObject(new KixEmulator());
        out.close();
        emulator = (KixEmulator) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.connect();
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
        int offset = emulator.getCursorOffset();

        // The restored emulator has exactly one key listener, neither lost nor doubled.
        assertEquals(1, emulator.getKeyListeners().length);
        emulator.getKeyListeners()[0].keyTyped(typed('Q'));

        assertEquals('Q', emulator.getDisplayBuffer()[offset]);
    }

    private KeyEvent typed(char c)
    {
        // KEY_TYPED events carry the character with VK_UNDEFINED as their key code.
        return new KeyEvent(source, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                            KeyEvent.VK_UNDEFINED, c);
    }

    private KeyEvent pressed(int keyCode, int modifiers)
    {
        return new KeyEvent(source, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
                            keyCode, KeyEvent.CHAR_UNDEFINED);
    }
}
