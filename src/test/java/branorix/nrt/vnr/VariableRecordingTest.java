/*
 * Builds a VnrManager on an emulator connected to a local Tn3270Host and gives it a NameSpace with
 * two string variables. It then records a search in which one variable is typed and a screen area
 * is stored into the other. The dialog that typeVariable and storeSelection open is found among
 * the open windows and answered on the Swing event thread by answerDialog, while the action itself
 * runs on a second thread. The recorded steps are read from VnrManager's private editor and
 * navStore fields and flattened with NavigationRecordingTest.describe.
 */
package branorix.nrt.vnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.clientapis.emulator.KixEmulator;
import branorix.mri.MessageCatalog;
import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.EditorHints;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceVariable;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespacegui.NameSpaceEvent;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.stub.Tn3270Host;

/**
 * Types a variable into the name field and stores a selected area into a
 * variable while recording; the variable dialog is answered as a user would.
 */
public class VariableRecordingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Tn3270Host host;
    private KixEmulator emulator;

    @Before
    public void connect() throws Exception {
        // Without a display the test is skipped; this happens before host is set, which is why
        // disconnect checks host for null.
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        Registry.kixRuntime = new MessageCatalog();
        // ConfigProperties gets a file in the temporary folder, so each run starts with a new
        // settings file.
        Registry.properties = new ConfigProperties(folder.newFile("kixpf.ini").getPath());
        Registry.hints = new EditorHints();
        host = new Tn3270Host(0);
        host.start();
        emulator = new KixEmulator();
        emulator.setTN3270Host("127.0.0.1");
        emulator.setTN3270Port(host.getPort());
        emulator.connect();
        emulator.waitUntilConnected();
        emulator.waitUntilKeyboardUnlocked();
    }

    @After
    public void disconnect() {
        if (host != null) {
            emulator.disconnect();
            host.stop();
        }
    }

    @Test
    public void typingAndStoringVariablesAreRecorded() throws Exception {
        NameSpace nameSpace = new NameSpace();
        // customerName holds SMITH, which typeVariable types into the name field; firstAccount is
        // given no value here and must hold 10001 once the selected area is stored.
        NameSpaceVariableString name = new NameSpaceVariableString("customerName", "name");
        name.setValue("SMITH");
        NameSpaceVariableString account = new NameSpaceVariableString("firstAccount", "account");
        nameSpace.addVariable(name);
        nameSpace.addVariable(account);

        final VnrManager vnr = new VnrManager(emulator);
        vnr.setNameSpace(nameSpace);
        vnr.getPerformWorkCode().setOffset(1);
        // VnrManager builds its own terminal and recording list, and reflection reaches them
        // through the private fields editor and navStore.
        VnrEmulatorSupport terminal = (VnrEmulatorSupport) field(vnr, "editor");
        NavStoreEntryList list = (NavStoreEntryList) field(vnr, "navStore");
        terminal.setRecording(true);

        NavigationRecordingTest.type(terminal, "ACCT");
        terminal.pressEnter();
        NavigationRecordingTest.waitForHost(list);
        // The variable takes the place of typed text: the recording shows $customerName where
        // NavigationRecordingTest shows SMITH.
        answerDialog(new Runnable() { public void run() { vnr.typeVariable(); } }, name);
        terminal.pressEnter();
        NavigationRecordingTest.waitForHost(list);

        // the first account number of the list: row 17, columns 2-6
        terminal.setSelectMode(VnrEmulatorSupport.SELECT_LINE);
        // With 80 columns a row and offsets counted from zero, 16 * 80 + 1 = 1281 is row 17 column
        // 2 and 1285 is column 6, which is five characters.
        terminal.setSelection(16 * 80 + 1, 16 * 80 + 5);
        answerDialog(new Runnable() { public void run() { vnr.storeSelection(); } }, account);

        // Storing the selection adds =firstAccount after the host's answer, with no key pressed,
        // and puts the screen text 10001 into the variable.
        assertEquals("ACCT<0>~$customerName<0>~=firstAccount",
            NavigationRecordingTest.describe(list));
        assertEquals("10001", account.getValue());
    }

    /** Runs the action, and picks the variable in the dialog it opens. */
    private static void answerDialog(Runnable action, final NameSpaceVariable variable)
            throws Exception {
        // The action runs on its own thread so that this one stays free to look for the dialog it
        // opens; the join at the end waits up to 10 s for the action to finish.
        Thread t = new Thread(action);
        t.start();
        SelectVariableDialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        // Window.getWindows is polled every 20 ms for up to 10 s until a showing
        // SelectVariableDialog is found.
        while (dialog == null && System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof SelectVariableDialog && windows[i].isShowing()) {
                    dialog = (SelectVariableDialog) windows[i];
                }
            }
            Thread.sleep(20);
        }
        final SelectVariableDialog shown = dialog;
        final JButton ok = (JButton) field(shown, "okButton");
        // The choice and the OK click are made on the Swing event thread, and invokeAndWait
        // returns only after both have run.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                shown.eventOccurred(new NameSpaceEvent(shown, variable));
                ok.doClick();
            }
        });
        t.join(10000);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
