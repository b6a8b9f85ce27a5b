/*
 * Runs a Performance on a fixed thread pool and allows at most numThreads elements in flight,
 * blocking the caller of perform while every slot is busy. Each worker performs its element,
 * passes the element and result to the current Performed callback, then frees its slot and wakes
 * waiting callers. All counters are guarded by this object's monitor, and stop both refuses new
 * elements and wakes any caller still waiting.
 */
package jalvazo.com.parallel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncMultiplePerformance<E, R> extends AsyncPerformance<E, R> {

    private int numThreads;

    /**
     * Elements handed to the pool and not yet finished.
     */
    private int numRunning;

    private boolean alive;

    private ExecutorService executor;

    public AsyncMultiplePerformance(int numThreads, Performance<E, R> performance) {
        super(performance);

        this.numThreads = numThreads;
        this.numRunning = 0;
        this.alive = true;
        this.executor = Executors.newFixedThreadPool(this.numThreads);
    }

    @Override
    public final synchronized void perform(E element) {
        // wait releases the monitor so workers can free slots; the loop re-checks after each
        // wake-up. Example: numThreads 2 with two running makes a third caller wait until one
        // finishes.
        while (this.alive && this.numRunning >= this.numThreads) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        if (!this.alive) {
            return;
        }

        // The slot is reserved under the lock before the task is queued, so the count already
        // includes it when the next caller checks.
        this.numRunning++;
        this.executor.execute(() -> this.performKernel(element));
    }

    private void performKernel(E element) {
        try {
            R result = this.performance.perform(element);
            // The volatile field is read once, so a concurrent setOnPerformed(null) cannot clear
            // it between the check and the call.
            Performed<E, R> performed = this.performed;
            if (performed != null) {
                performed.onPerformed(element, result);
            }

        } finally {
            synchronized (this) {
                this.numRunning--;
                this.notifyAll();
            }
        }
    }

    /**
     * Running elements finish; nothing more is started.
     */
    @Override
    public final synchronized void stop() {
        this.alive = false;
        // Wakes callers blocked in perform so they see alive false and return.
        this.notifyAll();
        this.executor.shutdown();
    }

    @Override
    public final synchronized boolean isPerforming() {
        return this.numRunning > 0;
    }
}
