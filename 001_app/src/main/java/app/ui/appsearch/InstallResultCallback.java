package app.ui.appsearch;

import android.app.Activity;
import android.widget.Toast;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.main.MainActivity;

import app.ipc.IStatusListener;

public class InstallResultCallback extends IStatusListener.Stub {

    public final MainActivity activity;

    public InstallResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(int status) {
        // Binder stub calls can arrive off the main thread, so the toast is posted to the UI
        // thread. Only RESULT_OK shows it.
        activity.runOnUiThread(() -> {
            if (status == Activity.RESULT_OK) {
                Toast.makeText(activity, R.string.install_app_to_profile_success, Toast.LENGTH_LONG).show();
            }
        });
    }
}
