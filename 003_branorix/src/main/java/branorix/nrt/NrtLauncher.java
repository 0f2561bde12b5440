/*
 * Builds and wires the navigation recorder at startup. Shared services go into Registry first.
 * Then one emulator and one name space are handed to the workspace, the wizards, the recorder, the
 * name-space window and the code generators, so they all work on the same objects. Both generators
 * listen to the editor hints, so the generated code is rebuilt when the code style changes. The
 * windows are opened only after everything is wired.
 */
package branorix.nrt;

import java.io.File;

import branorix.clientapis.emulator.KixEmulator;
import branorix.mri.MessageCatalog;
import branorix.nrt.codegen.BeanClassGenerator;
import branorix.nrt.codeview.CodeViewPlugin;
import branorix.nrt.codewriter.CodeWriter;
import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.EditorHints;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceJavaGenerator;
import branorix.nrt.namespacegui.NameSpaceFrameHolder;
import branorix.nrt.vnr.VnrManager;
import branorix.nrt.wizardmanager.WizardManager;
import branorix.nrt.workspace.WorkspaceWindow;

/**
 * Starts kixpf, the navigation recorder: the workspace window with the
 * recorder, the name space of variables and the code view.
 */
public class NrtLauncher {

    /** The settings file, in the user's home directory. */
    public static final String SETTINGS_FILE = "kixpf.ini";

    /** The class name of the bean until the user gives one. */
    public static final String DEFAULT_CLASS_NAME = "NavigationBean";

    private NrtLauncher() {
    }

    /**
     * Opens the workspace.
     *
     * @param args the command line
     */
    public static void launch(String[] args) {
        // Registry must be filled first, because the generators' setOffset calls below read texts,
        // settings and hints through it.
        Registry.kixRuntime = new MessageCatalog();
        Registry.properties = new ConfigProperties(
            System.getProperty("user.home") + File.separator + SETTINGS_FILE);
        Registry.hints = new EditorHints();
        // These defaults mean a first run produces a bean named NavigationBean with an empty
        // package name, so the generator writes no package line.
        if (Registry.properties.get("class.name") == null) {
            Registry.properties.put("class.name", DEFAULT_CLASS_NAME);
        }
        if (Registry.properties.get("package.name") == null) {
            Registry.properties.put("package.name", "");
        }

        KixEmulator emulator = new KixEmulator();
        WorkspaceWindow workspace = new WorkspaceWindow(emulator);
        NameSpace nameSpace = new NameSpace();

        WizardManager wizardManager = new WizardManager(nameSpace);
        wizardManager.setEmulator(emulator);
        wizardManager.loadWizards();

        VnrManager vnr = new VnrManager(emulator);
        vnr.setNameSpace(nameSpace);
        vnr.setWizardManager(wizardManager);
        vnr.setWorkspace(workspace);

        NameSpaceFrameHolder nameSpaceHolder = new NameSpaceFrameHolder(nameSpace);
        nameSpaceHolder.setWorkspace(workspace);

        // The class generator combines the variable code from the name space with the recorder's
        // performWork code. The emulator supplies the host and port defaults written into the
        // bean.
        BeanClassGenerator classSource = new BeanClassGenerator(
            new NameSpaceJavaGenerator(nameSpace), vnr.getPerformWorkCode(), emulator);
        BeanInfoGenerator beanInfoSource = new BeanInfoGenerator(nameSpace);
        // The class generator has no header, helper or footer until setOffset builds them, so this
        // must happen before anything renders.
        classSource.setOffset(0);
        beanInfoSource.setOffset(0);
        Registry.hints.addPropertyChangeListener(classSource);
        Registry.hints.addPropertyChangeListener(beanInfoSource);
        new CodeViewPlugin(classSource, beanInfoSource, workspace);
        Registry.settings = new CodeWriter(classSource, beanInfoSource, workspace.getFrame());

        workspace.setVisible(true);
        nameSpaceHolder.open();
        vnr.open();
    }
}
