/*
 * Service connection for a DummyActivity. When the service binds, its binder is packed into an
 * intent, set as the activity's result, and the request is then finished.
 */
package app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import de.talrolia.vault.services.ShelterService;
import de.talrolia.vault.ui.DummyActivity;

public class ShelterConnection implements ServiceConnection {

    public final DummyActivity activity;

    public ShelterConnection(DummyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Intent intent = ShelterService.createServiceData(service);

        // The result is set first, so it is already in place when the request is finished.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finishRequest(false);
    }

    /**
     * A disconnect changes nothing, because the result intent was already handed over on connect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // nop
    }
}
