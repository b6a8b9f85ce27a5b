/*
 * Tests AsyncQueue by giving it integer elements whose work sleeps 30 ms and counts how many runs
 * overlap, and collects the results through the onPerformed callback. Each test waits on a
 * CountDownLatch sized to the number of elements. It then checks the collected results, the peak
 * overlap recorded in maxRunning, and isPerforming. The counters and the result list are instance
 * fields, and JUnit Jupiter by default creates a new test instance per method, so each test starts
 * from zero and an empty list.
 */
package jalvazo.com.parallel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class AsyncQueueTest {

    private final AtomicInteger running = new AtomicInteger();

    private final AtomicInteger maxRunning = new AtomicInteger();

    private final List<String> performed = Collections.synchronizedList(new ArrayList<String>());

    private String perform(Integer element) {
        // Raises maxRunning to the number of runs active once this one has entered. For example,
        // if three workers overlap, the third sees running at 3 and the peak becomes 3. The 30 ms
        // sleep keeps each run long enough for concurrent workers to overlap.
        this.maxRunning.accumulateAndGet(this.running.incrementAndGet(), Math::max);
        try {
            Thread.sleep(30L);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        this.running.decrementAndGet();
        return "result " + element;
    }

    /**
     * Polls isPerforming at most 100 times, 10 ms apart, so it gives up after about a second
     * instead of hanging; each caller asserts the final state itself.
     */
    private static void waitUntilIdle(AsyncQueue<?, ?> queue) throws InterruptedException {
        for (int i = 0; i < 100 && queue.isPerforming(); i++) {
            Thread.sleep(10L);
        }
    }

    @Test
    void oneThreadPerformsTheElementsInOrderOneAtATime() throws Exception {
        // The work function is written before the queue exists, so it reaches the queue through
        // this reference, which is set right after construction.
        AtomicReference<AsyncQueue<Integer, String>> queueRef = new AtomicReference<>();
        List<Boolean> performingWhileRunning = Collections.synchronizedList(new ArrayList<Boolean>());
        CountDownLatch done = new CountDownLatch(10);
        AsyncQueue<Integer, String> queue = new AsyncQueue<Integer, String>(element -> {
            performingWhileRunning.add(queueRef.get().isPerforming());
            return this.perform(element);
        });
        queueRef.set(queue);
        queue.setOnPerformed((element, result) -> {
            this.performed.add(element + ": " + result);
            done.countDown();
        });

        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 10; i++) {
            queue.perform(i);
            expected.add(i + ": result " + i);
        }

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(expected, this.performed);
        // With the one-argument constructor at most one element runs at any moment, and the
        // results arrive in submission order.
        assertEquals(1, this.maxRunning.get());
        // isPerforming was true inside every run, so the flag also covers the element that is
        // being worked on, not only the ones still waiting.
        assertEquals(Collections.nCopies(10, true), performingWhileRunning);
        waitUntilIdle(queue);
        assertFalse(queue.isPerforming());
        queue.stop();
    }

    @Test
    void threeThreadsNeverRunMoreThanThreeAtOnce() throws Exception {
        CountDownLatch done = new CountDownLatch(12);
        AsyncQueue<Integer, String> queue = new AsyncQueue<Integer, String>(3, this::perform);
        queue.setOnPerformed((element, result) -> {
            this.performed.add(result);
            done.countDown();
        });

        for (int i = 0; i < 12; i++) {
            queue.perform(i);
        }

        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(12, this.performed.size());
        // Twelve elements of 30 ms each keep three workers busy together, so the peak must be
        // exactly 3, neither lower nor higher.
        assertEquals(3, this.maxRunning.get());
        queue.stop();
    }

    @Test
    void nothingIsPerformedAfterStop() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncQueue<Integer, String> queue = new AsyncQueue<Integer, String>(this::perform);
        queue.setOnPerformed((element, result) -> {
            this.performed.add(result);
            done.countDown();
        });

        queue.perform(1);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Lets the first element finish completely, so stop is called on an idle queue.
        waitUntilIdle(queue);
        queue.stop();
        queue.perform(2);
        queue.perform(3);
        // Gives any worker 300 ms, ten times one run, in which elements 2 and 3 could show up
        // before the assertions.
        Thread.sleep(300L);

        assertEquals(List.of("result 1"), this.performed);
        assertFalse(queue.isPerforming());
    }
}
