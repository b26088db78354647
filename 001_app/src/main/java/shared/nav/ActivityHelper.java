/*
 * Up navigation for any activity: it goes to the parent the manifest declares, or, when none is
 * declared, it just finishes and returns to the screen that opened it.
 */
package shared.nav;

import android.app.Activity;
import android.content.Intent;

import androidx.core.app.NavUtils;

public class ActivityHelper {
    /**
     * Up navigation: to the parent the manifest names, or else back to the screen that opened this
     * one.
     */
    public static void navigateUp(Activity activity) {
        Intent parent = NavUtils.getParentActivityIntent(activity);
        if (parent == null) {
            activity.finish();
        } else {
            NavUtils.navigateUpTo(activity, parent);
        }
    }
}
