/*
 * Called on the worker thread that performed the element, so with several threads it can be called
 * concurrently.
 */
package jalvazo.com.parallel;

@FunctionalInterface
public interface Performed<E, R> {

    /**
     * Called with the element and its result once it has been performed.
     */
    public abstract void onPerformed(E element, R result);

}
