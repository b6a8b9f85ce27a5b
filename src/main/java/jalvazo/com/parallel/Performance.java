/*
 * The work applied to each element, called on a worker thread of AsyncMultiplePerformance.
 */
package jalvazo.com.parallel;

@FunctionalInterface
public interface Performance<E, R> {

    /**
     * Performs the element and returns its result.
     */
    public abstract R perform(E element);

}
