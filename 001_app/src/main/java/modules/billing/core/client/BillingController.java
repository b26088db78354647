/*
 * Extends PurchaseManager with work that waits for the billing connection. runWhenConnected either
 * runs a task at once or queues it together with its failure handler. On connect, every queued
 * task runs and the failure handlers are discarded. On disconnect, every failure handler runs and
 * the tasks are discarded.
 */
package modules.billing.core.client;

import android.content.Context;

import app.billing.lib.client.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A billing manager that can hold work back until the billing client is connected.
 */
public class BillingController extends PurchaseManager {

    public final List<Runnable> pendingTasks = new ArrayList<>();
    public final List<Runnable> pendingFailures = new ArrayList<>();

    public BillingController(Context context, Listener listener) {
        super(context, listener);
    }

    public void purchase(String sku, String skuType) {
        launchPurchaseFlow(sku, skuType);
    }

    /**
     * Runs task now if connected, else once the connection is made; onFailure (may be null) runs
     * instead if it fails.
     */
    public void runWhenConnected(Runnable task, Runnable onFailure) {
        if (connected) {
            task.run();
            return;
        }
        pendingTasks.add(task);
        // A null failure handler simply leaves the task without a fallback.
        if (onFailure != null) {
            pendingFailures.add(onFailure);
        }
    }

    @Override
    public void onBillingConnected() {
        super.onBillingConnected();
        // Copying and clearing first means work queued while the tasks run does not feed back into
        // this loop.
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        pendingFailures.clear();
        tasks.forEach(Runnable::run);
    }

    @Override
    public void onBillingDisconnected() {
        super.onBillingDisconnected();
        List<Runnable> failures = new ArrayList<>(pendingFailures);
        pendingTasks.clear();
        pendingFailures.clear();
        failures.forEach(Runnable::run);
    }
}
