/*
 * Checks TaskRunner.DEFAULT.runAll. The supplier is called once on each worker thread, and the
 * Runnable it returns runs there. runAll returns only after every Runnable has finished, and it
 * does not hang when one throws.
 */
package app.storage.mapping;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskRunnerTest {

    @Test
    public void runsTheTaskOncePerWorkerAndReturnsWhenAllHaveFinished() {
        // The expected worker count: 8 processors give 8 workers, and 64 give 32.
        int workers = Math.min(32, Runtime.getRuntime().availableProcessors());
        AtomicInteger finished = new AtomicInteger();
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        // The outer lambda records its worker thread. The 200 ms sleep makes the finished count
        // correct only if runAll waits for every Runnable.
        TaskRunner.DEFAULT.runAll(() -> {
            threads.add(Thread.currentThread());
            return () -> {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                finished.incrementAndGet();
            };
        });
        assertEquals(workers, finished.get());
        assertEquals(workers, threads.size());
    }

    /**
     * If a throwing task left runAll waiting, the test would fail after 10 s instead of blocking.
     */
    @Test(timeout = 10_000)
    public void returnsWhenTheTaskThrows() {
        TaskRunner.DEFAULT.runAll(() -> () -> {
            throw new IllegalStateException("task failed");
        });
    }
}
