/*
 * Renders StoreListWizard's method for each end condition on an unconnected KixEmulator and checks
 * which statements it contains and in what order. setUp builds a StoreListState for a list on rows
 * 17 to 22, columns 2 to 6, with the three characters PA2 at row 24 column 39 as the end text. The
 * step to the next screen is a recorded PA2 key with its answer, and the state is placed in the
 * wizard's private listSettings field. generate normalises the rendered lines and checks that
 * braces balance. index and the order assertions then pin the loop's shape without fixing every
 * line.
 */
package branorix.nrt.wizard.storelistwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryPressedAid;

/**
 * The loop the store-list wizard generates: for each end condition, the rows of
 * the list area are read into the vector, the end condition is tested before or
 * after reading a screen, and the recorded keys show the next screen.
 */
public class StoreListWizardCodeTest {

    private KixEmulator emulator;
    private StoreListState state;
    private StoreListWizard wizard;
    private int pa2Start;

    @BeforeClass
    public static void registry() {
        AcctHost.initRegistry();
    }

    @Before
    public void setUp() throws Exception {
        // The emulator is never connected; it only turns row and column into offsets, as for
        // pa2Start.
        emulator = new KixEmulator();
        state = new StoreListState();
        state.setArea(new NameSpaceVariableStringVector("accounts", "account numbers"));
        state.setLineStart(17);
        state.setColumnStart(2);
        state.setLineEnd(22);
        state.setColumnEnd(6);
        pa2Start = emulator.offsetFromRowColumn(24, 39);
        state.setRowStart(pa2Start);
        state.setRowEnd(pa2Start + 2);
        state.setLabel("PA2");
        // 300 is what getOffset is expected to report afterwards, even though generate passes 0 to
        // setOffset.
        state.setPosition(300);
        NavStoreEntryList store = new NavStoreEntryList();
        store.addEntry(new NavStoreEntryPressedAid(26));
        store.addEntry(new NavStoreEntryDatastreamReceived(true, 200));
        state.setStore(store);

        wizard = new StoreListWizard();
        wizard.setKixEmulator(emulator);
        Field f = StoreListWizard.class.getDeclaredField("listSettings");
        f.setAccessible(true);
        f.set(wizard, state);
    }

    private List<String> generate(int endCondition, boolean lastScreenUsed) {
        state.setEndCondition(endCondition);
        // Commit on close decides whether the last screen's rows are stored, hence the parameter
        // name lastScreenUsed.
        state.setCommitOnClose(lastScreenUsed);
        wizard.setOffset(0);
        CodeLines lines = new CodeLines();
        wizard.render(lines);
        // opening braces may stand on a line of their own: join them to their statement
        List<String> out = new ArrayList<String>();
        int count = lines.totalLines();
        lines.rewind();
        for (int i = 0; i < count; i++) {
            String line = lines.nextLine().trim();
            // A line holding only { is appended to the statement before it, so a for header and
            // its brace on two lines become the single line the tests look for; a { as the very
            // first line stays on its own.
            if (line.equals("{") && !out.isEmpty()) {
                out.set(out.size() - 1, out.get(out.size() - 1) + " {");
            } else {
                out.add(line);
            }
        }
        int open = 0, close = 0;
        for (String line : out) {
            if (line.startsWith("/*") || line.startsWith("*")) {
                continue;
            }
            for (char c : line.toCharArray()) {
                if (c == '{') open++;
                if (c == '}') close++;
            }
        }
        // Equal counts of { and } catch a rendered block that is left open or closed twice.
        assertEquals("balanced braces in " + out, open, close);
        return out;
    }

    private static int index(List<String> code, String line) {
        int i = code.indexOf(line);
        assertTrue("missing <" + line + "> in " + code, i >= 0);
        return i;
    }

    private static void assertReadsListRows(List<String> code) {
        // Each row from 17 to 22 is read at column 2 for 5 characters (columnEnd 6 - columnStart 2
        // + 1) and added to this.accounts, the area variable's name.
        int loop = index(code, "for (int row = 17; row <= 22; row++) {");
        int pos = index(code, "int pos = ke.offsetFromRowColumn(row, 2);");
        int read = index(code, "String tempString = ke.getReadableString(pos, 5);");
        int add = index(code, "this.accounts.addElement(tempString);");
        assertTrue(loop < pos && pos < read && read < add);
    }

    @Test
    public void textDisappearsLastScreenStored() {
        List<String> code = generate(StoreListWizard.STOP_DIS, true);
        index(code, "private void storeListWizard_0() {");
        index(code, "String terminationString = \"PA2\";");
        assertReadsListRows(code);
        int loop = index(code, "while(true) {");
        int rows = index(code, "for (int row = 17; row <= 22; row++) {");
        // 3 is rowEnd - rowStart + 1, with rowEnd set to pa2Start + 2.
        int test = index(code, "if (!(ke.getReadableString(" + pa2Start + ", 3).equals(terminationString))) {");
        int brk = index(code, "break;");
        int key = index(code, "ke.pressPA(2);");
        // Rows are read, then the disappearing text is tested and the loop broken before PA2 is
        // pressed, so the last screen is stored before the loop ends.
        assertTrue(loop < rows && rows < test && test < brk && brk < key);
        assertEquals("storeListWizard_0();", wizard.getName());
        assertEquals(300, wizard.getOffset());
    }

    @Test
    public void textDisappearsLastScreenNotStored() {
        List<String> code = generate(StoreListWizard.STOP_DIS, false);
        assertReadsListRows(code);
        int test = index(code, "if (!(ke.getReadableString(" + pa2Start + ", 3).equals(terminationString))) {");
        int rows = index(code, "for (int row = 17; row <= 22; row++) {");
        int key = index(code, "ke.pressPA(2);");
        // Without the last screen, the test comes before the rows are read, so the screen without
        // PA2 is not stored.
        assertTrue(test < rows && rows < key);
    }

    @Test
    public void textAppears() {
        List<String> code = generate(StoreListWizard.STOP_APP, true);
        index(code, "String confirmationString = \"PA2\";");
        assertReadsListRows(code);
        int rows = index(code, "for (int row = 17; row <= 22; row++) {");
        int test = index(code, "if (ke.getReadableString(" + pa2Start + ", 3).equals(confirmationString)) {");
        // For appearing text, the test follows the rows and compares positively against
        // confirmationString.
        assertTrue(rows < test && test < index(code, "ke.pressPA(2);"));
    }

    @Test
    public void itemDisappearsTestedOnEachRow() {
        List<String> code = generate(StoreListWizard.STOP_ITEM_DIS, true);
        int rows = index(code, "for (int row = 17; row <= 22; row++) {");
        // Per-row conditions take the column of rowStart, 39, and test it on each list row before
        // that row is read.
        int off = index(code, "int endCondOff = ke.offsetFromRowColumn(row, 39);");
        int test = index(code, "if (!ke.getReadableString(endCondOff, 3).equals(terminationString)) {");
        int pos = index(code, "int pos = ke.offsetFromRowColumn(row, 2);");
        assertTrue(rows < off && off < test && test < pos && pos < index(code, "ke.pressPA(2);"));
        // The statement right after the test is return, so the method ends at the first row that
        // fails the check, without reading that row.
        assertEquals("return;", code.get(test + 1));
    }

    @Test
    public void itemAppearsTestedOnEachRow() {
        List<String> code = generate(StoreListWizard.STOP_ITEM_APP, true);
        int off = index(code, "int endCondOff = ke.offsetFromRowColumn(row, 39);");
        int test = index(code, "if (ke.getReadableString(endCondOff, 3).equals(confirmationString)) {");
        assertTrue(off < test && test < index(code, "int pos = ke.offsetFromRowColumn(row, 2);"));
        assertEquals("return;", code.get(test + 1));
    }

    @Test
    public void twoAreasMatch() {
        state.setStart1(100);
        state.setLength1(4);
        state.setStart2(200);
        state.setLength2(4);
        List<String> code = generate(StoreListWizard.STOP_MATCH, true);
        assertReadsListRows(code);
        int rows = index(code, "for (int row = 17; row <= 22; row++) {");
        // The match condition compares the two areas set above, 4 characters at offsets 100 and
        // 200, after the rows are read.
        int test = index(code, "if (ke.getReadableString(100, 4).equals(ke.getReadableString(200, 4))) {");
        assertTrue(rows < test && test < index(code, "ke.pressPA(2);"));
    }
}
