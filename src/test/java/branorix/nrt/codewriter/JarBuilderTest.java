/*
 * Writes a bean's two sources and a manifest stub into a folder, has JarBuilder turn them into a
 * jar, and checks the jar's entries and that the bean class loads from it. Registry's message
 * catalog and properties are set first, with the class and package names matching the sources that
 * are written.
 */
package branorix.nrt.codewriter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.mri.MessageCatalog;
import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.Registry;

/** Builds the jar of a saved bean; the progress dialog needs a display. */
public class JarBuilderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theJarHoldsTheBeanItsBeanInfoAndTheManifest() throws Exception {
        assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
        Registry.kixRuntime = new MessageCatalog();
        Registry.properties = new ConfigProperties(folder.newFile("kixpf.ini").getPath());
        // The class and package names put here match the Hello sources and the manifest stub
        // written below.
        Registry.properties.put("class.name", "Hello");
        Registry.properties.put("package.name", "kixtest");
        File dir = folder.newFolder();
        write(dir, "Hello.java",
            "package kixtest; public class Hello { public void performWork() { } }");
        write(dir, "HelloBeanInfo.java",
            "package kixtest; public class HelloBeanInfo extends java.beans.SimpleBeanInfo { }");
        // The stub holds manifest text with a Java-Bean entry for the class; the jar must end up
        // with META-INF/MANIFEST.MF.
        write(dir, "Hello.ManifestStub",
            "Manifest-Version: 1.0\n\nName: kixtest/Hello.class\nJava-Bean: True\n\n");

        // build returns the jar's path; null counts as failure.
        String jar = new JarBuilder(new JFrame()).build(dir.getPath());

        assertNotNull("the jar was built", jar);
        ZipFile zip = new ZipFile(jar);
        assertNotNull(zip.getEntry("kixtest/Hello.class"));
        assertNotNull(zip.getEntry("kixtest/HelloBeanInfo.class"));
        assertNotNull(zip.getEntry("META-INF/MANIFEST.MF"));
        zip.close();
        // loadClass with true goes further than finding the entry: ZipClassLoader has to load the
        // class from the jar and link it.
        assertNotNull("the bean loads from the jar",
            new ZipClassLoader(new File(jar)).loadClass("kixtest.Hello", true));
    }

    private static void write(File dir, String name, String text) throws IOException {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }
}
