package branorix;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a program's main class in a JVM of its own, on the tests' class
 * path, with its output (standard output and error) going to a file.
 */
public final class JavaProcess {

    private JavaProcess() {
    }

    public static Process start(File output, String mainClass, String... args) throws IOException {
        List<String> cmd = new ArrayList<String>();
        // Uses the same Java installation as the JVM running the tests.
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // The child gets the tests' headless setting, so both behave alike without a display.
        cmd.add("-Djava.awt.headless=" + GraphicsEnvironment.isHeadless());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into standard output, and both overwrite the given file.
        return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(output).start();
    }
}
