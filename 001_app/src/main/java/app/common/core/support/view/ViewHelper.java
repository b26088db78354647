/*
 * Holds ViewAction, the callback type for work done on a view.
 */
package app.common.core.support.view;

import android.view.View;

public class ViewHelper {

    /**
     * Work to run on a view once it exists.
     */
    public interface ViewAction {
        void perform(View view);
    }
}
