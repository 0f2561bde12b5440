/*
 * Builds a recorded ACCT search in memory, renders the bean class and its BeanInfo from it,
 * compiles both with the JDK compiler, and checks the result by reflection and by running it
 * against a local stub host. record prepares Registry, a name space with one String and one vector
 * variable, and a navigation list that the generators read. Each test then calls compile, which
 * writes the two sources through write and loads the compiled classes.
 */
package branorix.nrt.vnr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.clientapis.emulator.KixEmulator;
import branorix.mri.MessageCatalog;
import branorix.nrt.BeanInfoGenerator;
import branorix.nrt.codegen.BeanClassGenerator;
import branorix.nrt.codegen.CodeLines;
import branorix.nrt.codegen.CodeSource;
import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.EditorHints;
import branorix.nrt.glue.Registry;
import branorix.nrt.namespace.NameSpace;
import branorix.nrt.namespace.NameSpaceJavaGenerator;
import branorix.nrt.namespace.NameSpaceVariableString;
import branorix.nrt.namespace.NameSpaceVariableStringVector;
import branorix.nrt.navstore.NavStoreEntryDatastreamReceived;
import branorix.nrt.navstore.NavStoreEntryList;
import branorix.nrt.navstore.NavStoreEntryPressedAid;
import branorix.nrt.navstore.NavStoreEntryPressedChar;
import branorix.nrt.navstore.NavStoreEntrySetVectorVariable;
import branorix.nrt.navstore.NavStoreEntryTypeStringVariable;
import branorix.stub.Tn3270Host;

/**
 * Generates the bean and its BeanInfo for the ACCT search with a variable for
 * the name and one for the accounts found, compiles them and runs the bean.
 */
public class BeanGenerationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Generators for the two source files; compile renders both each time it runs.
     */
    private BeanClassGenerator classSource;
    private BeanInfoGenerator beanInfoSource;
    private NameSpaceVariableString name;
    private NameSpaceVariableStringVector accounts;

    @Before
    public void record() throws IOException {
        // Registry's catalog, properties and editor hints are static and are set before the
        // generators are built; the class and package names give kixtest.AcctSearch.
        Registry.kixRuntime = new MessageCatalog();
        Registry.properties = new ConfigProperties(folder.newFile("kixpf.ini").getPath());
        Registry.properties.put("class.name", "AcctSearch");
        Registry.properties.put("package.name", "kixtest");
        Registry.hints = new EditorHints();

        NameSpace nameSpace = new NameSpace();
        name = new NameSpaceVariableString("customerName", "name");
        // The empty default holds for most tests; the quoted-default test replaces it.
        name.setDefaultValue("");
        accounts = new NameSpaceVariableStringVector("accounts", "accounts found");
        nameSpace.addVariable(name);
        nameSpace.addVariable(accounts);

        KixEmulator emulator = new KixEmulator();
        NavStoreEntryList list = new NavStoreEntryList();
        PerformWorkCode performWork = new PerformWorkCode(list);
        // This emulator is never connected in this test.
        performWork.setTerminal(emulator);
        classSource = new BeanClassGenerator(new NameSpaceJavaGenerator(nameSpace),
            performWork, emulator);
        // The class generator is registered as a listener for property changes on the editor
        // hints.
        Registry.hints.addPropertyChangeListener(classSource);
        classSource.setOffset(0);
        beanInfoSource = new BeanInfoGenerator(nameSpace);
        beanInfoSource.setOffset(0);

        // The recorded steps: type ACCT key by key, press AID 0, wait for the answer, type the
        // name variable, press AID 0 again, wait, then read the accounts vector from the screen.
        for (int i = 0; i < 4; i++) {
            list.addEntry(new NavStoreEntryPressedChar("ACCT".charAt(i)));
        }
        list.addEntry(new NavStoreEntryPressedAid(0));
        list.addEntry(new NavStoreEntryDatastreamReceived(true, 20));
        list.addEntry(new NavStoreEntryTypeStringVariable(name));
        list.addEntry(new NavStoreEntryPressedAid(0));
        list.addEntry(new NavStoreEntryDatastreamReceived(true, 20));
        // 16 * 80 + 1 = 1281, the offset of row 16, column 1, counted from 0 on an 80-column
        // screen.
        list.addEntry(new NavStoreEntrySetVectorVariable(accounts, 16 * 80 + 1, 5));
    }

    @Test
    public void theBeanCompilesAndHasTheVariablesAccessorsAndPerformWork() throws Exception {
        Class bean = compile().loadClass("kixtest.AcctSearch");

        // getMethod throws if an accessor is missing, so each call is itself a check.
        bean.getMethod("setCustomerName", new Class[] { String.class });
        assertEquals(String.class, bean.getMethod("getCustomerName", new Class[0]).getReturnType());
        bean.getMethod("setAccounts", new Class[] { Vector.class });
        assertEquals(Vector.class, bean.getMethod("getAccounts", new Class[0]).getReturnType());
        bean.getMethod("performWork", new Class[0]);
    }

    @Test
    public void theBeanInfoDescribesTheProperties() throws Exception {
        Class beanInfo = compile().loadClass("kixtest.AcctSearchBeanInfo");

        PropertyDescriptor[] properties =
            ((BeanInfo) beanInfo.newInstance()).getPropertyDescriptors();
        Set names = new HashSet();
        for (int i = 0; i < properties.length; i++) {
            names.add(properties[i].getName());
        }
        // The two variables plus the five emulator properties that the bean exposes.
        assertEquals(new HashSet(Arrays.asList(new String[] { "accounts", "customerName",
            "HostCodepage", "KixEmulator", "Model", "TN3270Host", "TN3270Port" })), names);
    }

    @Test
    public void aQuotedDefaultAndAWriteOnlyVariableGiveACompilingBeanAndItsBeanInfo() throws Exception {
        // The quotes and backslash in the default have to come out escaped in the generated
        // literal for the source to compile and for the getter to return the same text;
        // setGetter(false) makes accounts write-only.
        name.setDefaultValue("a \"b\" \\c");
        accounts.setGetter(false);
        // Both generators' offsets are set to 0 again, as in record, before they render the
        // changed variables.
        classSource.setOffset(0);
        beanInfoSource.setOffset(0);
        ClassLoader loader = compile();

        Object bean = loader.loadClass("kixtest.AcctSearch").newInstance();
        assertEquals("a \"b\" \\c", call(bean, "getCustomerName", null, null));
        PropertyDescriptor[] properties = ((BeanInfo) loader.loadClass(
            "kixtest.AcctSearchBeanInfo").newInstance()).getPropertyDescriptors();
        // Still seven properties; the accounts descriptor comes first and has a setter but no
        // getter.
        assertEquals(7, properties.length);
        assertEquals("setAccounts", properties[0].getWriteMethod().getName());
        assertEquals(null, properties[0].getReadMethod());
    }

    @Test
    public void theBeanRunsTheSearchOnTheHost() throws Exception {
        Tn3270Host host = new Tn3270Host(0);
        host.start();
        try {
            Class beanClass = compile().loadClass("kixtest.AcctSearch");
            Object bean = beanClass.newInstance();
            // The bean connects to the stub's port; setCustomerName supplies the name that
            // performWork types.
            call(bean, "setTN3270Port", int.class, new Integer(host.getPort()));
            call(bean, "setCustomerName", String.class, "SMITH");
            call(bean, "performWork", null, null);

            // The stub's answer to the SMITH search yields one account, 10001, which performWork
            // has read into the vector.
            Vector found = (Vector) call(bean, "getAccounts", null, null);
            assertEquals(1, found.size());
            assertEquals("10001", found.elementAt(0));
            ((KixEmulator) call(bean, "getKixEmulator", null, null)).disconnect();
        } finally {
            host.stop();
        }
    }

    /** Writes both sources, compiles them with the JDK's compiler and loads them. */
    private ClassLoader compile() throws IOException {
        // Each call uses a new folder, so the sources and classes of an earlier compile in the
        // same test do not mix.
        File dir = folder.newFolder();
        File main = write(classSource, new File(dir, "AcctSearch.java"));
        File info = write(beanInfoSource, new File(dir, "AcctSearchBeanInfo.java"));
        // The compiler gets the test's class path so the generated code can refer to the project's
        // classes; run returns 0 on success.
        int result = ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-nowarn", "-d", dir.getPath(), "-classpath", System.getProperty("java.class.path"),
            main.getPath(), info.getPath());
        assertTrue("the generated sources compile", result == 0);
        // The test's own loader is the parent, so the loaded beans share the project classes with
        // the test.
        return new URLClassLoader(new URL[] { dir.toURI().toURL() },
            getClass().getClassLoader());
    }

    /**
     * Renders the generator into CodeLines, rewinds to the first line and writes totalLines lines,
     * each ending in a newline.
     */
    static File write(CodeSource source, File file) throws IOException {
        CodeLines lines = new CodeLines();
        source.render(lines);
        lines.rewind();
        FileWriter out = new FileWriter(file);
        for (int i = 0; i < lines.totalLines(); i++) {
            out.write(lines.nextLine());
            out.write('\n');
        }
        out.close();
        return file;
    }

    private static Object call(Object bean, String name, Class type, Object arg)
            throws Exception {
        // A null type selects a method with no parameters; otherwise one parameter of that type,
        // called with the single argument.
        Method m = bean.getClass().getMethod(name,
            type == null ? new Class[0] : new Class[] { type });
        return m.invoke(bean, arg == null ? new Object[0] : new Object[] { arg });
    }
}
