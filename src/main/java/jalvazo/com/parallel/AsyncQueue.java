/*
 * Queues elements and hands them one at a time, in arrival order, to a background thread that
 * passes each one to a performance object running on one or several threads. perform and stop
 * share the queue and the alive flag under this object's monitor. stop ends the driver thread and
 * stops the performance, and elements still queued are then never performed.
 */
package jalvazo.com.parallel;

import java.util.Deque;
import java.util.LinkedList;

public class AsyncQueue<E, R> {

    private boolean alive;

    private Deque<E> elements;

    private AsyncPerformance<E, R> asyncPerformance;

    public AsyncQueue(Performance<E, R> performance) {
        this(1, performance);
    }

    public AsyncQueue(int numThreads, Performance<E, R> performance) {
        this.alive = true;
        this.elements = new LinkedList<E>();

        // A thread count of zero or less falls back to the single-thread performance.
        if (numThreads > 1) {
            this.asyncPerformance = new AsyncMultiplePerformance<E, R>(numThreads, performance);
        } else {
            this.asyncPerformance = new AsyncSinglePerformance<E, R>(performance);
        }

        // The driver thread starts in the constructor and runs until stop is called.
        Thread thread = new Thread(() -> this.driveQueue());
        thread.start();
    }

    private void driveQueue() {
        while (true) {
            E element = null;
            synchronized (this) {
                // The driver waits only while alive with an empty queue; notifyAll from perform or
                // stop wakes it.
                if (this.alive && this.elements.isEmpty()) {
                    try {
                        this.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                if (this.alive == false) {
                    return;
                }
                element = this.elements.poll();
            }
            // The element is handled outside the lock, so producers can keep adding while it runs.
            this.asyncPerformance.perform(element);
            synchronized (this) {
                // Rechecked after each element, so stop takes effect without waiting for the queue
                // to drain.
                if (this.alive == false) {
                    return;
                }
            }
        }
    }

    public final void stop() {
        synchronized (this) {
            this.alive = false;
            this.notifyAll();
        }
        this.asyncPerformance.stop();
    }

    public final boolean isPerforming() {
        return this.asyncPerformance.isPerforming();
    }

    public final void perform(E element) {
        synchronized (this) {
            this.elements.offer(element);
            this.notifyAll();
        }
    }

    public final void setOnPerformed(Performed<E, R> performed) {
        this.asyncPerformance.setOnPerformed(performed);
    }
}
