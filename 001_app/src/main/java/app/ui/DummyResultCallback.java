/*
 * Binder callback that passes a status on to the listener held by a DummyActivity, after turning
 * the status code into an Activity result code.
 */
package app.ui;

import android.app.Activity;
import android.os.RemoteException;

import de.talrolia.vault.ui.DummyActivity;

import app.ipc.IStatusListener;

public class DummyResultCallback extends IStatusListener.Stub {

    public final DummyActivity activity;

    public DummyResultCallback(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStatus(int status) throws RemoteException {
        IStatusListener listener = DummyActivity.getStatusListener(activity);
        // With no listener, the status is dropped.
        if (listener != null) {
            // Status 0 maps to RESULT_OK (-1). Any other value, for example 1, maps to
            // RESULT_CANCELED (0).
            listener.onStatus(status == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
    }
}
