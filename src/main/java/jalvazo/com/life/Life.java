/*
 * Keeps one process-wide alive flag and a list of hooks; the first call to die clears the flag and
 * runs the hooks on the calling thread, and later calls do nothing.
 */
package jalvazo.com.life;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's life: alive from the start until die() runs the onDead hooks, once.
 */
public final class Life {

    private static final Life instance = new Life();

    public static Life getInstance() {
        return instance;
    }

    private boolean alive;

    private List<Runnable> onDeads;

    private Life() {
        this.alive = true;
        this.onDeads = new ArrayList<Runnable>();
    }

    public synchronized boolean isAlive() {
        return this.alive;
    }

    public synchronized void addOnDead(Runnable onDead) {
        // A null hook is ignored rather than stored.
        if (onDead != null) {
            this.onDeads.add(onDead);
        }
    }

    public void die() {
        List<Runnable> onDeads;
        synchronized (this) {
            if (!this.alive) {
                return;
            }
            this.alive = false;
            // The copy is taken and cleared under the lock, and the hooks run outside it, so a
            // hook can call isAlive or addOnDead without blocking; hooks added after die are kept
            // but never run.
            onDeads = new ArrayList<Runnable>(this.onDeads);
            this.onDeads.clear();
        }

        for (Runnable onDead : onDeads) {
            onDead.run();
        }
    }
}
