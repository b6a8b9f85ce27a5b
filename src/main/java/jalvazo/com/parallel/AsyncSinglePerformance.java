/*
 * A pool of one thread with one slot, so each perform waits until the previous element has
 * finished.
 */
package jalvazo.com.parallel;

/**
 * Performs one element at a time.
 */
public class AsyncSinglePerformance<E, R> extends AsyncMultiplePerformance<E, R> {

    public AsyncSinglePerformance(Performance<E, R> performance) {
        super(1, performance);
    }
}
