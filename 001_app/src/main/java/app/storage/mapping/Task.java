/*
 * Supplies a runnable each time TaskRunner starts a worker.
 */
package app.storage.mapping;

public interface Task {
    Runnable getRunnable();
}
