/*
 * Runs a task's runnable on several threads at once and blocks until all of them finish. The
 * default runner builds a fresh pool for each call, sized to the processor count but at most 32.
 * It submits one runnable per thread and waits on a Phaser; each run deregisters in a finally
 * block, so a run that throws still releases the wait. The pool is then shut down.
 */
package app.storage.mapping;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Phaser;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public interface TaskRunner {
    void runAll(Task task);

    TaskRunner DEFAULT = new TaskRunner() {
        public final int threadCount = Math.min(32, Runtime.getRuntime().availableProcessors());

        @Override
        public void runAll(Task task) {
            ThreadPoolExecutor threadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(4), new ThreadPoolExecutor.CallerRunsPolicy());

            Phaser phaser = new Phaser(1);
            for (int i = 0; i < threadCount; i++) {
                Runnable r = () -> {
                    try {
                        task.getRunnable().run();
                    } finally {
                        phaser.arriveAndDeregister();
                    }
                };
                phaser.register();
                threadPool.execute(r);
            }
            // waits for task completion in all threads
            phaser.arriveAndAwaitAdvance();
            threadPool.shutdownNow();
        }
    };
}
