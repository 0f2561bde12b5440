package branorix.nrt.codewriter;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorix.nrt.glue.ConfigProperties;
import branorix.nrt.glue.Registry;

public class JdkCompilerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void settings() throws IOException {
        Registry.properties = new ConfigProperties(folder.newFile("kixpf.ini").getPath());
    }

    @Test
    public void aSourceWithAnErrorIsReportedThroughCompileException() throws IOException {
        File source = write(folder.getRoot(), "Broken.java",
            "public class Broken { void f() { int i = \"text\"; } }");
        Compiler compiler = CompilerFactory.createCompiler();
        assertTrue("the JDK has a compiler", compiler.isAvailable());
        try {
            compiler.compile(source.getPath(), folder.newFolder().getPath());
            fail("the error was not reported");
        } catch (CompileException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith("Broken.java"));
            assertTrue(e.getOutput(), e.getOutput().contains("incompatible types"));
        }
    }

    static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }
}
