/*
 * Wraps the connected emulator from AcctHost in a SelectionTracker whose StoreListState describes
 * the ACCT list, then presses keys and makes selections through the tracker. The first test checks
 * that the list rows are stored into the state's variable names before a SelectionEvent goes out.
 * It also checks how a listener added twice, and then removed, is handled. The second test checks
 * that a KeyboardLockMonitor's lock time covers a slowed screen change, and the third checks the
 * selection property and the selected text.
 */
package branorix.nrt.wizard.storelistwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import branorix.clientapis.emulator.KixEmulatorEvent;
import branorix.clientapis.emulator.KixEmulatorListener;

/**
 * The selection tracker against the host stand-in's ACCT list: it tells its
 * listeners about each key that changes the screen, storing the rows of the list
 * area first, and reports selections on the screen as a "selection" property.
 */
public class SelectionTrackerTest {

    private AcctHost acct;
    private StoreListState state;
    private SelectionTracker tracker;

    @Before
    public void setUp() throws Exception {
        AcctHost.initRegistry();
        acct = new AcctHost();
        acct.start();
        state = new StoreListState();
        acct.fillState(state);
        tracker = new SelectionTracker(acct.emulator, state, null);
    }

    @After
    public void tearDown() {
        if (tracker != null) {
            // The tracker is disposed only if setUp got as far as building it.
            tracker.dispose();
        }
        acct.stop();
    }

    private List<String> pageNumbers() {
        List<String> numbers = new ArrayList<String>();
        // Reads the five-character number on each list row, 17 to 22, of the screen shown now.
        for (int row = AcctHost.FIRST_ROW; row <= AcctHost.LAST_ROW; row++) {
            numbers.add(acct.text(row, AcctHost.NUMBER_COLUMN, AcctHost.NUMBER_LENGTH));
        }
        return numbers;
    }

    @Test
    public void keyPressIsReportedAfterTheListRowsAreStored() throws Exception {
        final List<SelectionEvent> events = new ArrayList<SelectionEvent>();
        final List<Integer> storedWhenReported = new ArrayList<Integer>();
        SelectionListener listener = new SelectionListener() {
            public void selectionChanged(SelectionEvent evt) {
                events.add(evt);
                // The size is taken inside the callback to show how many rows had already been
                // stored when the event arrived.
                storedWhenReported.add(state.getVariableNames().size());
            }
        };
        tracker.addSelectionListener(listener);
        // The same listener is added twice; the single event asserted below shows that it is not
        // called twice.
        tracker.addSelectionListener(listener);
        List<String> first = pageNumbers();

        tracker.pressPA(2);

        assertEquals(1, events.size());
        assertSame(tracker, events.get(0).getSource());
        assertEquals(SelectionEvent.TYPE_CHANGED, events.get(0).getType());
        // 6 means all six rows, 17 to 22, were stored before the event, and they equal the numbers
        // read from the first page.
        assertEquals(Integer.valueOf(6), storedWhenReported.get(0));
        assertEquals(new Vector<String>(first), state.getVariableNames());
        assertTrue(acct.waitForText(15, 2, "15 accounts match SMITH   page 2", 5000));

        tracker.removeSelectionListener(listener);
        // Waits for the keyboard to unlock after the first page change before PA2 is pressed
        // again.
        acct.emulator.waitUntilKeyboardUnlocked();
        tracker.pressPA(2);
        assertEquals(1, events.size());
        // No event comes after removal, yet rows are still stored: six more make 12.
        assertEquals(12, state.getVariableNames().size());
    }

    @Test
    public void theWaitForTheNextPageIsMeasuredFromTheKeyPress() throws Exception {
        tracker.addKixEmulatorListener(new KixEmulatorListener() {
            public void hostChangedScreen(KixEmulatorEvent event) {
                try {
                    Thread.sleep(100);      // the next page is seen 100 ms after it came
                } catch (InterruptedException e) {
                }
            }
        });
        // The monitor is registered for both kinds of tracker event, after the listener that slows
        // the screen change.
        KeyboardLockMonitor monitor = new KeyboardLockMonitor(tracker);
        tracker.addPropertyChangeListener(monitor);
        tracker.addKixEmulatorListener(monitor);

        long pressed = System.currentTimeMillis();
        tracker.pressPA(2);
        assertTrue(acct.waitForText(15, 2, "15 accounts match SMITH   page 2", 5000));
        acct.emulator.waitUntilKeyboardUnlocked();
        Thread.sleep(200);
        long waited = System.currentTimeMillis() - pressed;

        // The lock must include the 100 ms sleep yet not exceed the time since the key press,
        // which holds only if it is measured from the press.
        assertTrue("measured " + monitor.getMaxLockTime() + " ms of " + waited,
                   monitor.getMaxLockTime() >= 100 && monitor.getMaxLockTime() <= waited);
    }

    @Test
    public void selectionOnTheScreenIsReported() throws Exception {
        final CountDownLatch selected = new CountDownLatch(1);
        tracker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (evt.getPropertyName().equals("selection")) {
                    selected.countDown();
                }
            }
        });
        int start = acct.offset(AcctHost.MORE_ROW, AcctHost.MORE_COLUMN);
        tracker.setSelectMode(SelectionTracker.SELECT_LINE);
        // The end offset is inclusive: start to start + 2 covers the three characters PA2 at row
        // 24 column 39.
        tracker.setSelection(start, start + 2);

        // The property change may come later, so the latch waits up to 5 s for it.
        assertTrue(selected.await(5, TimeUnit.SECONDS));
        assertEquals(start, tracker.getSelectionStart());
        assertEquals(start + 2, tracker.getSelectionEnd());
        assertEquals("PA2", tracker.getSelectedText());

        // After clearSelection the selected text is empty, not null.
        tracker.clearSelection();
        assertEquals("", tracker.getSelectedText());
    }
}
