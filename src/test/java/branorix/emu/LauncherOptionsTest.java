/*
 * Checks how three launcher programs treat their command-line options by starting each one as a
 * separate java process from the test's own JDK and class path. run stores the child's exit status
 * and all it wrote to standard error in two fields, which each test reads right after the call.
 * reachedWindow reads that output for option lines that were accepted. All runs within one test
 * share one temporary home directory.
 */
package branorix.emu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The launcher's option rules. Each case starts a program in its own headless JVM:
 * a refused option line ends with the usage and exit status 1; an accepted one
 * goes on to open the window, which a headless JVM refuses with HeadlessException.
 */
public class LauncherOptionsTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /**
     * Exit status and standard-error text of the most recent run; each run overwrites both.
     */
    private int status;
    private String err;

    private void run(String program, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Djava.awt.headless=true");
        // Points user.home at the temporary folder, so whatever the program reads or writes under
        // the home directory stays inside the test's folder.
        cmd.add("-Duser.home=" + home.getRoot().getPath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(program);
        cmd.addAll(Arrays.asList(args));
        // Standard output goes to a file in that folder, so only the error stream has to be read
        // here and the child cannot stall on an unread output pipe.
        Process p = new ProcessBuilder(cmd).redirectOutput(new File(home.getRoot(), "out.txt")).start();
        InputStream in = p.getErrorStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Standard error is read to end of stream before waiting for exit; waiting first could
        // hang if the child filled the error pipe.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        status = p.waitFor();
        err = buf.toString();
    }

    private boolean reachedWindow() {
        // An accepted line gets past the option checks to the window, so its stack trace names
        // HeadlessException; the Usage text would mean the line was refused instead.
        return err.contains("HeadlessException") && !err.contains("Usage:");
    }

    @Test
    public void urlConflictsWithHostOrPort() throws Exception {
        run("j3270", "-u", "x", "-h", "y");
        assertEquals(1, status);
        assertTrue(err, err.startsWith("Usage: j3270 "));

        // A URL together with only a port is refused as well, not just a URL together with a host.
        run("j3270", "-u", "tn3270://host:23", "-p", "23");
        assertEquals(1, status);
        assertTrue(err, err.startsWith("Usage: j3270 "));
    }

    @Test
    public void netnameConflictsWithNoTn3270E() throws Exception {
        run("kixemu", "-n", "LU01", "-x");
        assertEquals(1, status);
        assertTrue(err, err.startsWith("Usage: kixemu "));
        assertTrue(err, err.contains("The options -n and -x must not both be specified."));
    }

    @Test
    public void printStyleNames() throws Exception {
        run("j3270", "-s", "WhiteOnBlack");
        assertFalse(err, err.contains("Invalid print style"));
        assertTrue(err, reachedWindow());

        // An unknown style name is reported and replaced by the default, and the program still
        // goes on to the window.
        run("j3270", "-s", "sepia");
        assertTrue(err, err.contains("Invalid print style sepia - Using BlackOnWhite"));
        assertTrue(err, reachedWindow());
    }

    @Test
    public void timeoutNeedsMinutes() throws Exception {
        // -t with no following value is refused; with 5 it is accepted.
        run("j3270", "-t");
        assertEquals(1, status);
        assertTrue(err, err.startsWith("Usage: j3270 "));

        run("j3270", "-t", "5");
        assertTrue(err, reachedWindow());
    }

    @Test
    public void captureToolHasNoModelOption() throws Exception {
        // The capture tool refuses -m outright.
        run("kixcapturetool", "-m", "2");
        assertEquals(1, status);
        assertTrue(err, err.startsWith("Usage: kixcapturetool "));
    }
}
