/*
 * Finds which dynamic loader the licence programs should run under on this CPU, and starts the
 * licence manager lmgrd with the licence file from LicenseFile. The loader path has an LSB form
 * and an ld-linux form, and the ld-linux one is chosen only when the LSB one is absent. The shared
 * instance keeps the server process. startServer reuses that process while it is alive; otherwise
 * it launches the program in exec.LINUX/flex with its merged output in lmgrd.log, and reports
 * whether the process survives a short wait.
 */
package jalvazo.com.license.flexnet;

import jalvazo.com.license.LicenseFile;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * What FlexNet's Linux programs need: the LSB loader they are linked against, and the licence
 * manager in exec.LINUX/flex/.
 */
public final class FlexNetLinux {

    /**
     * A relative path, so it is resolved against the JVM's working directory, both for finding
     * lmgrd and as its working folder.
     */
    private static final File FLEX_DIR = new File("exec.LINUX", "flex");

    private static final String SERVER_NAME = "lmgrd";

    /**
     * A server that exits within this time counts as a failed start.
     */
    private static final long SERVER_WAIT = 1000L; // msec

    private static final FlexNetLinux instance = new FlexNetLinux();

    public static FlexNetLinux getInstance() {
        return instance;
    }

    private boolean arm;

    private Process server;

    private FlexNetLinux() {
        // Only an architecture string containing aarch64 selects the ARM paths; any other value,
        // or a missing property (read as ""), selects x86-64.
        this.arm = System.getProperty("os.arch", "").contains("aarch64");
        this.server = null;
    }

    public String getGlibc() {
        return this.arm ? "/lib/ld-lsb-aarch64.so.3" : "/lib64/ld-lsb-x86-64.so.3";
    }

    public String getAlternativeGlibc() {
        return this.arm ? "/lib/ld-linux-aarch64.so.1" : "/lib64/ld-linux-x86-64.so.2";
    }

    public boolean needAlternativeGlibc() {
        // True only when the LSB loader is missing and the ld-linux one exists; when both are
        // missing it stays false.
        return !new File(this.getGlibc()).exists() && new File(this.getAlternativeGlibc()).exists();
    }

    /**
     * Starts the licence manager with the licence file; true when it runs.
     */
    public synchronized boolean startServer() {
        // A live process is reused, so repeated calls never start a second server.
        if (this.server != null && this.server.isAlive()) {
            return true;
        }

        File program = new File(FLEX_DIR, SERVER_NAME);
        // Also false when the file does not exist at all.
        if (!program.canExecute()) {
            return false;
        }

        try {
            ProcessBuilder builder = new ProcessBuilder(program.getAbsolutePath(), "-z", "-c",
                    LicenseFile.getInstance().getFile().getPath());
            builder.directory(FLEX_DIR);
            builder.redirectErrorStream(true);
            // The log is rewritten on each start, not appended to.
            builder.redirectOutput(new File(FLEX_DIR, SERVER_NAME + ".log"));
            this.server = builder.start();
            // waitFor returns early when the process exits, so isAlive afterwards tells whether it
            // outlived the wait.
            this.server.waitFor(SERVER_WAIT, TimeUnit.MILLISECONDS);
            return this.server.isAlive();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
