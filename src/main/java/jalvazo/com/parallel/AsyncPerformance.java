/*
 * Base of the asynchronous runners: it holds the Performance applied to each element and an
 * optional Performed callback, and leaves scheduling, stopping and the busy check to subclasses.
 */
package jalvazo.com.parallel;

public abstract class AsyncPerformance<E, R> {

    protected Performance<E, R> performance;

    /**
     * Volatile because worker threads read it while other threads may set it; null means results
     * are dropped.
     */
    protected volatile Performed<E, R> performed;

    protected AsyncPerformance(Performance<E, R> performance) {
        this.performance = performance;
        this.performed = null;
    }

    /**
     * Waits until a worker is free, starts the element on it and returns.
     */
    public abstract void perform(E element);

    public abstract void stop();

    public abstract boolean isPerforming();

    /**
     * Takes effect for elements that finish after the call.
     */
    public final void setOnPerformed(Performed<E, R> performed) {
        this.performed = performed;
    }
}
