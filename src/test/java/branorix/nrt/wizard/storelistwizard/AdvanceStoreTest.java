/*
 * Feeds hand-built NavStoreEntryLists to AdvanceStore and checks the statements it renders for
 * moving to the next screen. generate gives AdvanceStore an unconnected KixEmulator and offset 0,
 * renders into CodeLines and returns the non-blank lines trimmed, so the assertions compare bare
 * statements.
 */
package branorix.nrt.wizard.storelistwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryPressedAid;
import branorix.nrt.navstore.NavStoreEntryPressedChar;

/**
 * The code that shows the next screen of a list: AdvanceStore turns the keys
 * recorded on the screen-advance page into the statements of the loop.
 */
public class AdvanceStoreTest {

    @BeforeClass
    public static void registry() {
        AcctHost.initRegistry();
    }

    private static List<String> generate(NavStoreEntryList store) {
        AdvanceStore advance = new AdvanceStore(store);
        advance.setTerminal(new KixEmulator());
        advance.setOffset(0);
        CodeLines lines = new CodeLines();
        advance.render(lines);
        List<String> out = new ArrayList<String>();
        // totalLines is read first and rewind resets the read position, so nextLine is called
        // exactly once per rendered line.
        int count = lines.totalLines();
        lines.rewind();
        for (int i = 0; i < count; i++) {
            String line = lines.nextLine().trim();
            if (line.length() > 0) {
                out.add(line);
            }
        }
        return out;
    }

    @Test
    public void pa2ThenWaitForTheHost() {
        NavStoreEntryList store = new NavStoreEntryList();
        // AID 26 is expected to render as pressPA(2), and the answer made with true as
        // waitUntilKeyboardUnlocked, with nothing else generated.
        store.addEntry(new NavStoreEntryPressedAid(26));
        store.addEntry(new NavStoreEntryDatastreamReceived(true, 150));
        List<String> code = generate(store);
        assertEquals("ke.pressPA(2);", code.get(0));
        assertEquals("ke.waitUntilKeyboardUnlocked();", code.get(1));
        assertEquals(2, code.size());
    }

    @Test
    public void pfKeyWithHeuristicWait() {
        NavStoreEntryList store = new NavStoreEntryList();
        store.addEntry(new NavStoreEntryPressedAid(8));
        // An answer made with false is expected to give a heuristic wait instead; only the start
        // of that call is checked.
        store.addEntry(new NavStoreEntryDatastreamReceived(false, 120));
        List<String> code = generate(store);
        assertEquals("ke.pressPF(8);", code.get(0));
        assertTrue(code.get(1), code.get(1).startsWith("ke.waitHeuristic("));
    }

    @Test
    public void typedTextThenEnter() {
        NavStoreEntryList store = new NavStoreEntryList();
        // Consecutive pressed characters are expected to merge into one typeString call, and AID 0
        // to become pressEnter.
        store.addEntry(new NavStoreEntryPressedChar('N'));
        store.addEntry(new NavStoreEntryPressedChar('X'));
        store.addEntry(new NavStoreEntryPressedAid(0));
        List<String> code = generate(store);
        assertEquals("ke.typeString(\"NX\");", code.get(0));
        assertEquals("ke.pressEnter();", code.get(1));
    }
}
