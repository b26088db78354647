/*
 * Bound service that hands a ShelterBinder to its clients and links that binder to the contact
 * service of the other profile. onCreate builds the binder, registers it with
 * FileDialogLauncher.instance and, when that other profile's ContactService reports itself
 * available, passes the binder through linkService. onBind can also promote the service to the
 * foreground, with a notification offering return and close actions. createServiceData wraps a
 * received binder in an Intent extra whose key names the profile the binder reports.
 */
package de.talrolia.vault.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import support.helper.base.platform.intent.util.BinaryXmlUtils;

import de.talrolia.vault.R;

import app.ipc.ContactService;
import app.ipc.FileDialogLauncher;
import app.ipc.IShelterService;
import common.app.core.ipc.ShelterBinder;
import app.contacts.StringMatchUtils;

public class ShelterService extends Service {

    /**
     * Set in onCreate, which the system runs before onBind, so onBind returns this instance rather
     * than null.
     */
    public ShelterBinder binder;

    public ShelterService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only a bind whose "foreground" extra is true starts foreground; any other bind just gets
        // the binder, with no notification.
        if(intent.getBooleanExtra("foreground", false)){
            Intent returnToApp = new Intent("de.talrolia.vault.action.RETURN_TO_APP");
            returnToApp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BinaryXmlUtils.markIntent(returnToApp);

            // FLAG_UPDATE_CURRENT makes a repeated bind update the existing PendingIntent's extras
            // instead of creating a new one.
            PendingIntent resumeActivityIntent =
                    PendingIntent.getActivity(this.getApplicationContext(),
                            Math.round(0x1ce), returnToApp,
                            PendingIntent.FLAG_UPDATE_CURRENT);


            Intent closeApp = new Intent("de.talrolia.vault.action.CLOSE_APP");
            BinaryXmlUtils.markIntent(closeApp);

            PendingIntent exitIntent =
                    PendingIntent.getActivity(this.getApplicationContext(),
                            Math.round(0x3d9), closeApp,
                            PendingIntent.FLAG_UPDATE_CURRENT);


            // The notification id is fixed, so each foreground bind replaces the same notification
            // rather than stacking new ones.
            startForeground(301585, StringMatchUtils.buildNotification(this, getString(R.string.service_title), getString(R.string.service_desc), resumeActivityIntent, exitIntent, getString(R.string.notification_button_close), "ShelterService", false));
        }


        return binder;
    }

    @Override
    public void onCreate() {
        binder = new ShelterBinder(this);

        Log.d("ShelterService", "onCreate: 0");
        FileDialogLauncher.instance.register(binder);
        try {
            ContactService contacts;
            // Outside work mode the service links to the work profile's contacts, and in work mode
            // to the main profile's, so each side reaches the other.
            if (!BinaryXmlUtils.isWorkMode())
                contacts = FileDialogLauncher.getWorkContacts();
            else
                contacts = FileDialogLauncher.getMainContacts();
            Log.d("ShelterService", "onCreate: 1");
            // A RemoteException from the availability check or from linkService is only logged,
            // and the binder stays registered with FileDialogLauncher.
            if (contacts.isAvailable()) {
                Log.d("ShelterService", "onCreate: 2");
                contacts.remote.linkService(binder);
            }
        } catch (RemoteException e) {
            Log.e("ShelterService", "onCreate: ", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("ShelterService", "onDestroy");
    }

    /**
     * Returns an otherwise empty Intent carrying the binder as an extra.
     */
    public static Intent createServiceData(IBinder serviceBinder) {
        Intent intent = new Intent();

        IShelterService service = IShelterService.Stub.asInterface(serviceBinder);
        // With no usable interface the intent has no extras; if isWorkProfile fails, the
        // bundle is not attached.
        if (service != null) {
            Bundle bundle = new Bundle();
            try {
                // The key follows what the remote side reports; for example, a binder whose
                // isWorkProfile returns true is stored under "work".
                bundle.putBinder(service.isWorkProfile() ? "work" : "main", serviceBinder);
                intent.putExtras(bundle);
            } catch (RemoteException ignored) {
                Log.w("ShelterService", "createServiceData: service not alive");
            }
        }

        return intent;
    }
}
