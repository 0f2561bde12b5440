/*
 * Drives each page of the store-list wizard against a host whose ACCT screen lists accounts. setUp
 * builds a WizardContext over a frame, the host's emulator and a namespace holding one vector
 * variable. Every page shares the context's StoreListState and the header's SelectionTracker.
 * Tests call onEnter, feed selections or key presses through the tracker, and wait with settle for
 * the resulting events before reading isComplete and the state. The last test runs the list
 * advancer to the end, then disposes the context as a finished wizard to check the stored account
 * numbers.
 */
package branorix.nrt.wizard.storelistwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JRadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.namespacegui.NameSpaceChooser;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryPressedAid;
import branorix.nrt.wizard.WizardDialog;

/**
 * The pages of the store-list wizard against the host stand-in's ACCT list: when
 * each page may be left (a variable chosen, a list area selected, an end condition
 * set, an advance key recorded, the end of the list reached), and the advance to
 * the end of the list storing every account number. The wizard is a dialog, so
 * these run only where a display is available (e.g. under Xvfb); it is never shown.
 */
public class WizardPagesTest {

    private AcctHost acct;
    private JFrame frame;
    private NameSpace nameSpace;
    private NameSpaceVariableStringVector accounts;
    private WizardContext context;
    private StoreListState state;
    private SelectionTracker tracker;
    /**
     * Set once a test has disposed the context itself, so tearDown does not dispose it a second
     * time.
     */
    private boolean disposed;

    @Before
    public void setUp() throws Exception {
        // An assumption rather than an assertion, so the whole class is skipped, not failed, where
        // no display exists and the JFrame cannot be created.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        AcctHost.initRegistry();
        acct = new AcctHost();
        acct.start();
        nameSpace = new NameSpace();
        // The one vector variable the chooser can offer; the final test reads the account numbers
        // back from it.
        accounts = new NameSpaceVariableStringVector("accounts", "account numbers");
        nameSpace.addVariable(accounts);
        frame = new JFrame();
        // The state and tracker taken from the context are the same objects every page below reads
        // and writes, so assertions on them see what a page stored.
        context = new WizardContext(frame, acct.emulator, nameSpace);
        state = context.getState();
        tracker = context.getHeader().getTracker();
    }

    @After
    public void tearDown() {
        if (context != null && !disposed) {
            context.dispose();
        }
        if (frame != null) {
            frame.dispose();
        }
        if (acct != null) {
            acct.stop();
        }
    }

    /** Returns once the tracker has delivered every event fired so far. */
    private void settle() throws InterruptedException {
        // The listener counts down only for the marker property, so events fired earlier and
        // delivered to other listeners do not release the wait.
        final CountDownLatch done = new CountDownLatch(1);
        PropertyChangeListener l = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("settled")) {
                    done.countDown();
                }
            }
        };
        tracker.addPropertyChangeListener(l);
        // The marker is fired after everything already queued on the tracker, so seeing it means
        // the earlier events have been delivered, provided delivery keeps firing order.
        tracker.firePropertyChange("settled", null, Boolean.TRUE);
        // Fails the test rather than hanging if the marker has not arrived within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Removing the listener keeps repeated settle calls from stacking up listeners on the
        // shared tracker.
        tracker.removePropertyChangeListener(l);
    }

    private void select(int startRow, int startColumn, int endRow, int endColumn) throws InterruptedException {
        // Both corners are turned into screen offsets by the host before the tracker sees them;
        // settle then lets the page react before the caller asserts.
        tracker.setSelection(acct.offset(startRow, startColumn), acct.offset(endRow, endColumn));
        settle();
    }

    /**
     * Depth-first search of the whole component tree, nested containers included, keeping the
     * order in which components are laid out; tests depend on that order when they pick a match by
     * index.
     */
    private static List<Component> find(Container c, Class type) {
        List<Component> found = new ArrayList<Component>();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(find((Container) children[i], type));
            }
        }
        return found;
    }

    @Test
    public void introCanAlwaysBeLeft() {
        assertTrue(new IntroPage().isComplete());
    }

    @Test
    public void vectorVariableMustBeChosen() {
        SelectVariablePage page = new SelectVariablePage(context, nameSpace);
        assertFalse(page.isComplete());
        page.onEnter();
        // The chooser exists only after onEnter has built the page's contents.
        NameSpaceChooser chooser = (NameSpaceChooser) find(page, NameSpaceChooser.class).get(0);
        chooser.setSelectedVariable(accounts);
        assertTrue(page.isComplete());
        // Choosing the variable both completes the page and stores the very same variable object
        // as the state's area.
        assertSame(accounts, state.getArea());
        page.onExit();
    }

    @Test
    public void listAreaMustBeSelected() throws Exception {
        SelectListAreaPage page = new SelectListAreaPage(context);
        assertFalse(page.isComplete());
        page.onEnter();
        // Settling before the first check makes sure entering the page alone, with no selection
        // yet, does not complete it.
        settle();
        assertFalse(page.isComplete());
        select(17, 2, 22, 6);
        assertTrue(page.isComplete());
        // The list area is kept as row and column numbers, so the selection from (17, 2) to (22,
        // 6) reads back as exactly those four values, unlike the later pages, which store screen
        // offsets.
        assertEquals(17, state.getLineStart());
        assertEquals(2, state.getColumnStart());
        assertEquals(22, state.getLineEnd());
        assertEquals(6, state.getColumnEnd());
        assertNotNull(state.getVariableNames());
        page.onExit();
    }

    @Test
    public void endConditionMustBeChosen() {
        EndConditionPage page = new EndConditionPage(context);
        assertFalse(page.isComplete());
        page.onEnter();
        List<Component> options = find(page, JRadioButton.class);
        // Exactly three options; the first is tied to STOP_DIS and the third to STOP_MATCH, and
        // the choice also decides which card comes next.
        assertEquals(3, options.size());
        assertFalse(page.isComplete());
        ((JRadioButton) options.get(0)).doClick();
        assertTrue(page.isComplete());
        assertEquals(StoreListWizard.STOP_DIS, state.getEndCondition());
        assertEquals("selectdisappearingtext", context.getNextCard());
        ((JRadioButton) options.get(2)).doClick();
        // Clicking another option replaces the earlier choice and redirects the next card, so the
        // page reflects only the latest click.
        assertEquals(StoreListWizard.STOP_MATCH, state.getEndCondition());
        assertEquals("match2textareas", context.getNextCard());
        page.onExit();
    }

    @Test
    public void disappearingTextMustBeSelected() throws Exception {
        acct.fillState(state);
        DisappearingTextPage page = new DisappearingTextPage(context);
        assertFalse(page.isComplete());
        page.onEnter();
        settle();
        assertFalse(page.isComplete());
        // Columns 39 to 41 on row 24 are a three-character text, read back as the label "PA2"; its
        // ends are stored as offsets, not as row and column.
        select(24, 39, 24, 41);
        assertTrue(page.isComplete());
        assertEquals("PA2", state.getLabel());
        assertEquals(acct.offset(24, 39), state.getRowStart());
        assertEquals(acct.offset(24, 41), state.getRowEnd());
        assertEquals(StoreListWizard.STOP_DIS, state.getEndCondition());
        // a text within one row of the list area may be tested on each item
        select(17, 2, 17, 6);
        assertEquals(StoreListWizard.STOP_ITEM_DIS, state.getEndCondition());
        page.onExit();
    }

    @Test
    public void advanceKeyMustBeRecorded() throws Exception {
        acct.fillState(state);
        ScreenAdvancePage page = new ScreenAdvancePage(context);
        page.onEnter();
        assertFalse(page.isComplete());
        // The key press is recorded into a NavStoreEntryList in the state; its first entry must be
        // a pressed-aid entry whose aid is 26.
        tracker.pressPA(2);
        assertTrue(page.isComplete());
        NavStoreEntryList store = state.getStore();
        assertNotNull(store);
        Object first = store.elements().nextElement();
        assertEquals(26, ((NavStoreEntryPressedAid) first).getAid());
        page.onExit();
    }

    @Test
    public void twoAreasMustMatchInLengthAndNotOverlap() throws Exception {
        MatchTwoAreasPage page = new MatchTwoAreasPage(context);
        page.onEnter();
        assertFalse(page.isComplete());
        // Slot 1 holds the first area and slot 2 the second; each select goes to whichever slot is
        // active.
        tracker.setActiveSlot(1);
        // Row 17, columns 2 to 6 inclusive, gives length 5 (6 - 2 + 1).
        select(17, 2, 17, 6);
        assertFalse(page.isComplete());
        tracker.setActiveSlot(2);
        // Columns 4 to 8 share columns 4 to 6 with the first area, so the page stays incomplete
        // even though both are 5 long.
        select(17, 4, 17, 8);
        assertFalse(page.isComplete());           // overlapping
        // Columns 2 to 7 on another row no longer overlap but are 6 long against 5, so the page is
        // still incomplete.
        select(18, 2, 18, 7);
        assertFalse(page.isComplete());           // other length
        // Same length 5 and no overlap, so the page completes and both areas are stored as start
        // offset plus length.
        select(18, 2, 18, 6);
        assertTrue(page.isComplete());
        assertEquals(acct.offset(17, 2), state.getStart1());
        assertEquals(5, state.getLength1());
        assertEquals(acct.offset(18, 2), state.getStart2());
        assertEquals(5, state.getLength2());
        page.onExit();
    }

    /**
     * Shows a card and checks that the context reports it as current, along with the cards on
     * either side; "Start" and "End" stand for the two ends of the sequence.
     */
    private void assertSteps(String card, String previous, String next) {
        context.showCard(card);
        assertEquals(card, context.getCurrentCard());
        assertEquals(previous, context.getPreviousCard());
        assertEquals(next, context.getNextCard());
    }

    @Test
    public void pagesFollowTheEndCondition() {
        assertSteps("intro", "Start", "selectvariable");
        assertSteps("selectvariable", "intro", "selectlistarea");
        assertSteps("selectlistarea", "selectvariable", "selectendcondition");

        // From here the neighbours of a card depend on the end condition in the state, so the same
        // card is checked under each condition.
        state.setEndCondition(StoreListWizard.STOP_DIS);
        assertSteps("selectdisappearingtext", "selectendcondition", "screenadvance");
        assertSteps("screenadvance", "selectdisappearingtext", "automovetoendoflist");
        assertSteps("automovetoendoflist", "screenadvance", "End");

        state.setEndCondition(StoreListWizard.STOP_APP);
        // Under STOP_APP the screenadvance card follows the end-condition page directly and leads
        // to the manual move, the reverse of the STOP_DIS order.
        assertSteps("screenadvance", "selectendcondition", "manualmovetoendoflist");
        assertSteps("manualmovetoendoflist", "screenadvance", "selectappearingtext");
        assertSteps("selectappearingtext", "manualmovetoendoflist", "End");

        state.setEndCondition(StoreListWizard.STOP_MATCH);
        // Under STOP_MATCH the area-matching card takes the place of the disappearing-text card
        // before screenadvance.
        assertSteps("match2textareas", "selectendcondition", "screenadvance");
        assertSteps("screenadvance", "match2textareas", "automovetoendoflist");
    }

    /**
     * Reads the account file relative to the working directory. A line counts when it has at least
     * three comma-separated fields and its second field contains SMITH in any case; its trimmed
     * first field is kept.
     */
    private static List<String> smithAccounts() throws Exception {
        List<String> numbers = new ArrayList<String>();
        for (String line : Files.readAllLines(new File("stubs/accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split(",");
            if (p.length >= 3 && p[1].toUpperCase().contains("SMITH")) {
                numbers.add(p[0].trim());
            }
        }
        return numbers;
    }

    @Test
    public void advancesToTheEndOfTheListAndStoresEveryAccount() throws Exception {
        // Prepares the state the way the earlier pages would: the target variable, commit on
        // close, and one pressed-aid entry (aid 26) as the advance key.
        acct.fillState(state);
        state.setArea(accounts);
        state.setCommitOnClose(true);
        NavStoreEntryList store = new NavStoreEntryList();
        store.addEntry(new NavStoreEntryPressedAid(26));
        state.setStore(store);
        // The shared heuristic wait interval is shortened to 100 for this test and restored in the
        // finally block, so later tests see the old value even if this one fails.
        int wait = Registry.hints.getHeuristicWaitInterval();
        Registry.hints.setHeuristicWaitInterval(100);
        try {
            AutoMoveToEndPage page = new AutoMoveToEndPage(context);
            page.onEnter();
            assertFalse(page.conditionHolds());
            assertFalse(page.isComplete());

            // The advancer repeats the recorded advance on its own; the test polls every 50 ms for
            // up to 20 seconds until the page reports the end condition.
            ListEndAdvancer advancer = new ListEndAdvancer(page);
            advancer.start();
            long end = System.currentTimeMillis() + 20000;
            while (!page.conditionHolds() && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            advancer.stop();
            assertTrue(page.conditionHolds());
            assertTrue(page.isComplete());
            // The host's last page of three must be on screen, which shows the advance really
            // reached the end of the list.
            assertTrue(acct.waitForText(15, 2, "15 accounts match SMITH   page 3 of 3", 5000));
            assertEquals(12, state.getVariableNames().size());
            page.onExit();
        } finally {
            Registry.hints.setHeuristicWaitInterval(wait);
        }

        // finishing the wizard stores the last screen too and fills the variable
        Field finished = WizardDialog.class.getDeclaredField("finished");
        // The finished flag is private to WizardDialog, so it is set through reflection on the
        // context; dispose then behaves as at the end of a completed wizard.
        finished.setAccessible(true);
        finished.set(context, Boolean.TRUE);
        context.dispose();
        // Recorded so tearDown skips a second dispose.
        disposed = true;

        Vector values = accounts.getValueList();
        // The variable holds 18 entries, blank ones included; blanks are dropped so only real
        // account numbers are compared.
        assertEquals(18, values.size());
        List<String> stored = new ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            String v = ((String) values.elementAt(i)).trim();
            if (v.length() > 0) {
                stored.add(v);
            }
        }
        List<String> expected = smithAccounts();
        assertEquals(AcctHost.MATCHES, expected.size());
        // Both lists are sorted, so only the set of numbers must match, not the order they were
        // stored in.
        Collections.sort(stored);
        Collections.sort(expected);
        assertEquals(expected, stored);
    }
}
