/*
 * Startup hook for background work; run ignores the context it receives and does nothing.
 */
package modules.app.core.setup;

import android.content.Context;

/**
 * The task App.onCreate posts to the background thread at start. What it did is not in the
 * program's files; nothing is done here.
 */
public class BackgroundStartupTasks {
    public static void run(Context context) {
    }
}
