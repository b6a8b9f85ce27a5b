/*
 * A singleton takes an operating-system file lock once and keeps it, and later calls answer from
 * the held lock without touching the file again. getDuplex is synchronized, so two threads of one
 * program never try the lock at the same time.
 */
package jalvazo.com.duplex;

import jalvazo.com.env.Environments;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Optional;

/**
 * Tells whether another copy of the program runs for this user: the first copy holds a lock on a
 * file in the settings folder while it runs.
 */
public final class DuplexMonitor {

    private static final String LOCK_FILE_NAME = "duplex.lock";

    private static final DuplexMonitor instance = new DuplexMonitor();

    public static DuplexMonitor getInstance() {
        return instance;
    }

    private FileLock lock;

    private DuplexMonitor() {
        this.lock = null;
    }

    /**
     * False for the holder of the lock, true when another holds it, empty when it can't be told.
     */
    public synchronized Optional<Boolean> getDuplex() {
        if (this.lock != null) {
            return Optional.of(false);
        }

        try {
            File dir = Environments.getSettingsPath();
            dir.mkdirs();
            // The file stays open, and the lock held, until the program ends.
            RandomAccessFile file = new RandomAccessFile(new File(dir, LOCK_FILE_NAME), "rw");
            // tryLock returns null when another process holds the lock; the file is then closed
            // and lock stays null, so the next call tries again.
            this.lock = file.getChannel().tryLock();
            if (this.lock == null) {
                file.close();
                return Optional.of(true);
            }
            return Optional.of(false);

        } catch (Exception e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }
}
