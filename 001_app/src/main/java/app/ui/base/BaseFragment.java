/*
 * Fragment counterpart of BaseActivity. It registers with the event bus while started, passes
 * activity and permission results on to listener lists, and offers a helper that runs code on the
 * host's UI thread.
 */
package app.ui.base;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import de.talrolia.vault.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment  {

    /**
     * Read only when a result arrives. Each delivery iterates over a snapshot, so listeners may
     * change the list while being called.
     */
    public final List<BaseActivity.ActivityResultListener> activityResultListeners = new ArrayList<>();
    public final List<BaseActivity.PermissionResultListener> permissionResultListeners = new ArrayList<>();

    /**
     * Hands the runnable to the host activity's runOnUiThread.
     */
    public void runOnUi(Runnable runnable) {
        // When getActivity() returns null, the runnable is dropped rather than queued.
        Optional.ofNullable(getActivity())
                .ifPresent(activity -> activity.runOnUiThread(runnable));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matched by the unregister call in onStop.
        App.instance.eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        App.instance.eventBus.unregister(this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The super implementation is not called here. Only the listeners see the result.
        new ArrayList<>(activityResultListeners).forEach(r -> r.onResult(requestCode, resultCode, data));
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same snapshot delivery as onActivityResult, for permission results.
        new ArrayList<>(permissionResultListeners).forEach(r -> r.onPermissionResult(requestCode, permissions, grantResults));
    }

    public static class Subscriber {
    }

    @Subscribe
    public void dummySubscribe(Subscriber e){

    }

}
