import branorix.nrt.NrtLauncher;

/**
 * Command line access to all the subcommands of the Kix package.
 *
 * Provides a single method called "main" which hands the command
 * line on.
 *
 */
public class kixpf {

    /** This class should not be instantiated. */
    private kixpf() { }

    /**
     * Processes the command line.
     *
     * @param cargs The command line to process.
     */
    public static final void main(String[] cargs) {
        // Passes the arguments unchanged to NrtLauncher; this class does no parsing itself.
        NrtLauncher.launch(cargs);
    }
}
