/*
 * Drives the kixpf workspace through its Swing menus and dialogs against a local stub host, as a
 * user would, and inspects what it records. start launches kixpf in this JVM and keeps its showing
 * WorkspaceFrame. fileNew clicks File > New and fills in the new-class dialog. find and field
 * reach components and private fields, and code reads the generated source from the code view.
 * until polls a condition for up to ten seconds. Recording progress is read from the terminal's
 * recorder, whose last entry tells whether the host's answer has arrived.
 */
package branorix.nrt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.vnr.VnrEmulatorSupport;
import branorix.nrt.vnr.VnrFrame;
import branorix.nrt.workspace.NewClassDialog;
import branorix.nrt.workspace.WorkspaceFrame;
import branorix.stub.Tn3270Host;

/**
 * kixpf started as a user starts it: File > New connects and starts
 * recording, a second File > New leaves an empty bean, and a host going
 * away while nothing is recorded adds no step.
 */
public class KixpfJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Tn3270Host host;
    private String home;
    private WorkspaceFrame workspace;

    @Before
    public void start() throws Exception {
        // Without a display the assumption stops the test before anything starts, and host stays
        // null.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        host = new Tn3270Host(0);
        host.start();
        home = System.getProperty("user.home");
        // kixpf runs with its home in the temporary folder; stop puts the old value back.
        System.setProperty("user.home", folder.getRoot().getPath());
        // Resets the static unsaved state, which would otherwise carry over between tests run in
        // one JVM.
        WorkspaceFrame.setUnsaved(false);
        // kixpf.main(new String[0]); kixpf lies in the unnamed package
        Class.forName("kixpf").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        // Keeps the WorkspaceFrame that is showing; a frame disposed by an earlier test may still
        // be listed but is not showing.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof WorkspaceFrame && f.isShowing()) workspace = (WorkspaceFrame) f;
        }
    }

    @After
    public void stop() {
        // A null host means start was stopped by the display assumption, so there is nothing to
        // undo.
        if (host == null) return;
        host.stop();
        System.setProperty("user.home", home);
        if (workspace != null) workspace.dispose();
    }

    @Test
    public void fileNewRecordsAtOnceAndEmptiesTheBean() throws Exception {
        fileNew("AcctBean", true);
        final VnrEmulatorSupport terminal = find(workspace, VnrEmulatorSupport.class);
        // With recordImmediately true, the recorder is already running when fileNew returns.
        assertTrue("recording starts at once", terminal.isRecording());
        pressClear(terminal);
        for (char c : "ACCT".toCharArray()) terminal.typeChar(c);
        terminal.pressEnter();
        // The name space is a private field of Registry.cursor, read by reflection so the test can
        // add a variable to the bean's name space.
        final NameSpace nameSpace = (NameSpace) field(Registry.cursor, "nameSpace");
        nameSpace.addVariable(new NameSpaceVariableString("customerName", "name"));
        // Waits until the code view shows the typed ACCT and the variable, and the host's answer
        // to Enter has been recorded.
        until(() -> code().contains("ke.typeString(\"ACCT\");") && code().contains("customerName")
            && answered(terminal));

        // A second File > New without recording must leave the recorder, the name space and the
        // generated class with none of the first bean's steps or its variable.
        fileNew("EmptyBean", false);
        assertEquals(0, steps(terminal));
        assertEquals(0, nameSpace.getVariableCount());
        String code = code();
        assertTrue(code, code.contains("public class EmptyBean"));
        assertFalse(code, code.contains("ke.typeString") || code.contains("ke.press"));
        assertFalse(code, code.contains("customerName"));

        // Recording > Start Recording, a Clear, Recording > Stop Recording
        final VnrFrame recorder = find(workspace, VnrFrame.class);
        // invokeAndWait runs each menu click on the event thread and returns only after it.
        SwingUtilities.invokeAndWait(() -> recorder.getJMenuBar().getMenu(0).getItem(0).doClick());
        pressClear(terminal);
        SwingUtilities.invokeAndWait(() -> recorder.getJMenuBar().getMenu(0).getItem(1).doClick());
        // The count after stopping is the baseline; the disconnect that follows must not change
        // it.
        int recorded = steps(terminal);
        host.stop();
        terminal.waitUntilDisconnected();
        assertEquals("the host going away adds no step", recorded, steps(terminal));
    }

    /** File > New, answering No to saving; a new connection to the host if not connected. */
    private void fileNew(String className, boolean recordImmediately) throws Exception {
        // invokeLater, not invokeAndWait: the click opens modal dialogs, and waiting for the click
        // would block this thread until they closed.
        SwingUtilities.invokeLater(() -> workspace.getJMenuBar().getMenu(0).getItem(0).doClick());
        NewClassDialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        // For up to ten seconds, any showing option pane (the save question) is answered No, and
        // the loop ends once the NewClassDialog is showing.
        while (dialog == null && System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                final JOptionPane ask = w.isShowing() ? find(w, JOptionPane.class) : null;
                if (ask != null) SwingUtilities.invokeAndWait(() -> ask.setValue(JOptionPane.NO_OPTION));
                if (w instanceof NewClassDialog && w.isShowing()) dialog = (NewClassDialog) w;
            }
            Thread.sleep(20);
        }
        // The dialog's controls are private fields, reached by reflection by their names.
        final JTextField name = (JTextField) field(dialog, "classNameField");
        final JTextField port = (JTextField) field(dialog, "portField");
        final AbstractButton newConnection = (AbstractButton) field(dialog, "newConnRadio");
        final AbstractButton record = (AbstractButton) field(dialog, "recordCheck");
        final AbstractButton ok = (AbstractButton) field(dialog, "okButton");
        final JTextField hostName = (JTextField) field(dialog, "hostField");
        SwingUtilities.invokeAndWait(() -> {
            name.setText(className);
            // Host and port are filled in only when the new-connection choice is selected;
            // otherwise those fields are left as they are.
            if (newConnection.isSelected()) {
                hostName.setText("127.0.0.1");
                port.setText(String.valueOf(host.getPort()));
            }
            record.setSelected(recordImmediately);
            ok.doClick();
        });
        // An empty task queued with invokeAndWait returns only after the events queued before it
        // have run, so the dialog's OK handling is finished before fileNew returns.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** The main class as the code view shows it. */
    private static String code() {
        // The code view is the first JList found inside Registry.view; each list element is one
        // line of source.
        ListModel lines = find((Container) Registry.view, JList.class).getModel();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.getSize(); i++) sb.append(lines.getElementAt(i)).append('\n');
        return sb.toString();
    }

    /** Presses Clear once the terminal takes input, and waits until the host's answer is recorded. */
    private static void pressClear(VnrEmulatorSupport terminal) throws Exception {
        // pressClear throws IllegalStateException while the terminal cannot take input, so it is
        // retried until it succeeds.
        until(() -> {
            try {
                terminal.pressClear();
                return true;
            } catch (IllegalStateException notReady) {
                return false;
            }
        });
        until(() -> answered(terminal));
    }

    private static boolean answered(VnrEmulatorSupport terminal) {
        List steps = Collections.list(terminal.getRecorder().elements());
        // The host has answered when the last recorded step is a received datastream whose isReset
        // is true; an empty recorder counts as not answered.
        Object last = steps.isEmpty() ? null : steps.get(steps.size() - 1);
        return last instanceof NavStoreEntryDatastreamReceived && ((NavStoreEntryDatastreamReceived) last).isReset();
    }

    private static int steps(VnrEmulatorSupport terminal) {
        return Collections.list(terminal.getRecorder().elements()).size();
    }

    /**
     * Polls every 20 ms; after ten seconds it fails and shows the current generated code, so the
     * point where things stopped can be seen.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out:\n" + code());
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search in component order; returns the first component of the type, or null if
     * there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            T found = child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses; setAccessible
     * opens private fields.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
