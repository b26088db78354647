/*
 * Empty startup hook; run returns at once, so calling it has no effect.
 */
package modules.app.core.setup;

/**
 * Work the app's modules do once at application start, before the default event bus exists (so
 * nothing here may create it). The modules of this product register no such work.
 */
public class StartupTasks {
    public static void run() {
    }
}
