/*
 * Renders the store-list wizard's method and wraps it in a class that holds a KixEmulator field ke
 * and a public Vector accounts. The class is compiled with the JDK compiler and run on an emulator
 * showing the test host's ACCT list. setUp connects through AcctHost and fills a StoreListState
 * with the list area, the PA2 end text, and a recorded PA2 key with its answer. It then injects
 * that state into the wizard's private listSettings field. compile renders, writes, compiles and
 * loads the class; returnsEveryAccountOfTheList checks the stored numbers against the host's
 * accounts file.
 */
package branorix.nrt.wizard.storelistwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.clientapis.emulator.KixEmulator;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryPressedAid;

/**
 * The method the store-list wizard generates, compiled into a small class and run
 * against the host stand-in's ACCT list: with "PA2" at row 24 column 39 as the
 * disappearing text and PA2 to advance, it returns every account number.
 */
public class GeneratedListCodeTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private AcctHost acct;
    private StoreListState state;
    private StoreListWizard wizard;

    @Before
    public void setUp() throws Exception {
        AcctHost.initRegistry();
        acct = new AcctHost();
        acct.start();
        state = new StoreListState();
        acct.fillState(state);
        // The variable's name accounts matches the public field the wrapping class declares, since
        // the generated code adds to this.accounts.
        state.setArea(new NameSpaceVariableStringVector("accounts", "account numbers"));
        // Commit on close true makes the rows of the last screen be stored too, which the count of
        // 18 below depends on.
        state.setCommitOnClose(true);
        state.setPosition(50);
        NavStoreEntryList store = new NavStoreEntryList();
        // The step to the next screen is a recorded PA2 key followed by an answer made with true,
        // the pair AdvanceStoreTest expects to become pressPA(2) and a wait for the unlocked
        // keyboard.
        store.addEntry(new NavStoreEntryPressedAid(26));
        store.addEntry(new NavStoreEntryDatastreamReceived(true, 40));
        state.setStore(store);
        wizard = new StoreListWizard();
        wizard.setKixEmulator(acct.emulator);
        // listSettings is set by reflection so that the wizard renders from the state prepared
        // above.
        Field f = StoreListWizard.class.getDeclaredField("listSettings");
        f.setAccessible(true);
        f.set(wizard, state);
    }

    @After
    public void tearDown() {
        acct.stop();
    }

    /** Compiles the generated method into a class with the emulator and the vector. */
    private Class compile(int endCondition) throws Exception {
        state.setEndCondition(endCondition);
        wizard.setOffset(1);
        CodeLines lines = new CodeLines();
        wizard.render(lines);
        StringBuffer src = new StringBuffer();
        src.append("public class GeneratedList {\n");
        src.append("    private branorix.clientapis.emulator.KixEmulator ke;\n");
        src.append("    public java.util.Vector accounts = new java.util.Vector();\n");
        src.append("    public GeneratedList(branorix.clientapis.emulator.KixEmulator ke) { this.ke = ke; }\n");
        // run's body is the call statement returned by getName, so run invokes the generated
        // method that follows it in the class.
        src.append("    public void run() { " + wizard.getName() + " }\n");
        int count = lines.totalLines();
        lines.rewind();
        for (int i = 0; i < count; i++) {
            src.append(lines.nextLine()).append('\n');
        }
        src.append("}\n");
        File source = new File(dir.getRoot(), "GeneratedList.java");
        Writer w = new FileWriter(source);
        w.write(src.toString());
        w.close();

        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        assertNotNull("needs a JDK", javac);
        // The classpath is the location KixEmulator was loaded from, so the generated class
        // compiles against the same emulator classes.
        String classes = new File(KixEmulator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Compiler messages go to err, and if the exit code is not 0 the assertion message shows
        // the full source followed by those messages.
        int rc = javac.run(null, null, err, "-nowarn", "-cp", classes, "-d", dir.getRoot().getPath(), source.getPath());
        assertEquals(src + "\n" + err, 0, rc);
        // The loader's parent is KixEmulator's own loader, so the loaded class sees the same
        // KixEmulator type and getConstructor(KixEmulator.class) matches it.
        URLClassLoader loader = new URLClassLoader(new URL[] {dir.getRoot().toURI().toURL()},
                                                   KixEmulator.class.getClassLoader());
        return loader.loadClass("GeneratedList");
    }

    @Test
    public void everyEndConditionCompiles() throws Exception {
        state.setStart1(acct.offset(17, 2));
        state.setLength1(5);
        state.setStart2(acct.offset(18, 2));
        state.setLength2(5);
        // The loop relies on the end-condition constants being consecutive ints from STOP_DIS to
        // STOP_MATCH; the two areas set above are needed only by the match condition.
        for (int c = StoreListWizard.STOP_DIS; c <= StoreListWizard.STOP_MATCH; c++) {
            compile(c);
        }
    }

    @Test
    public void returnsEveryAccountOfTheList() throws Exception {
        Class generated = compile(StoreListWizard.STOP_DIS);
        Object list = generated.getConstructor(KixEmulator.class).newInstance(acct.emulator);
        Method run = generated.getMethod("run");
        run.invoke(list);

        Vector values = (Vector) generated.getField("accounts").get(list);
        // Three pages of six rows give 18 stored entries; the 15 matches leave three blank rows on
        // the last page, which the trimming below drops.
        assertEquals(18, values.size());
        List<String> stored = new ArrayList<String>();
        for (int i = 0; i < values.size(); i++) {
            String v = ((String) values.elementAt(i)).trim();
            if (v.length() > 0) {
                stored.add(v);
            }
        }
        List<String> expected = new ArrayList<String>();
        // Lines with at least three comma-separated fields and SMITH, in any case, in the second
        // field give the expected numbers from the first field.
        for (String line : Files.readAllLines(new File("stubs/accounts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split(",");
            if (p.length >= 3 && p[1].toUpperCase().contains("SMITH")) {
                expected.add(p[0].trim());
            }
        }
        assertEquals(AcctHost.MATCHES, expected.size());
        // Both lists are sorted, so the comparison ignores the order in which the pages were read.
        Collections.sort(stored);
        Collections.sort(expected);
        assertEquals(expected, stored);
        // Page 3 of 3 on the screen shows that the loop went through every page before it stopped.
        assertTrue(acct.waitForText(15, 2, "15 accounts match SMITH   page 3 of 3", 5000));
    }
}
