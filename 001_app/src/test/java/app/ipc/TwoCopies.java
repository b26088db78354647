/*
 * Helpers that let one Robolectric process act as two copies of the app. They provide a binder
 * that forces AIDL calls through the Proxy and onTransact, and a swap of FileDialogLauncher's
 * static hub fields so that each copy keeps its own. They also provide shadow setups that make
 * this copy the work profile's or give it another profile.
 */
package app.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers for the two copies of the app played by one Robolectric process.
 */
public class TwoCopies {

    /**
     * A binder of "the other process": it hides the local object behind it, so calls go through
     * the Proxy and the Stub's onTransact, and it records the transaction codes.
     */
    public static class RemoteBinder extends Binder {
        public final IBinder target;
        public final List<Integer> codes = new ArrayList<>();

        public RemoteBinder(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning null makes Stub.asInterface build a Proxy around this binder.
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The code is recorded before the call is forwarded, so a call that throws still shows
            // up in codes.
            codes.add(code);
            return target.transact(code, data, reply, flags);
        }
    }

    /** The service as the other copy reaches it: through IShelterService.Proxy. */
    public static IShelterService remote(IBinder service) {
        return IShelterService.Stub.asInterface(new RemoteBinder(service));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void resetHub() {
        // Nulls the hub fields an earlier test may have set, because FileDialogLauncher.instance
        // is shared by every test in the process.
        FileDialogLauncher.instance.service = null;
        FileDialogLauncher.instance.mainService = null;
        FileDialogLauncher.instance.linkListener = null;
    }

    /**
     * Puts one copy's hub fields (service, mainService, linkListener) in place and returns the
     * ones that stood there: as in two processes, each copy keeps its own.
     */
    public static Object[] swapHub(Object[] copy) {
        FileDialogLauncher hub = FileDialogLauncher.instance;
        // The array order is service, mainService, linkListener; entries of the wrong type fail
        // the casts with ClassCastException, while nulls pass.
        Object[] was = {hub.service, hub.mainService, hub.linkListener};
        hub.service = (IShelterService) copy[0];
        hub.mainService = (IShelterService) copy[1];
        hub.linkListener = (Runnable) copy[2];
        // Passing the returned array back to swapHub restores the earlier copy, as in was =
        // swapHub(b) followed by swapHub(was).
        return was;
    }

    public static ComponentName workAdmin() {
        return new ComponentName(app(), "de.talrolia.vault.receivers.WorkDeviceAdminReceiver");
    }

    /** This copy becomes the work profile's: the app owns the profile, its work admin active. */
    public static void enterWorkProfile() {
        DevicePolicyManager dpm = app().getSystemService(DevicePolicyManager.class);
        shadowOf(dpm).setProfileOwner(workAdmin());
        shadowOf(dpm).setActiveAdmin(workAdmin());
    }

    /** The system's cross-profile forwarder answers the action: there is another profile. */
    public static void addOtherProfile(String action) {
        ResolveInfo forwarder = new ResolveInfo();
        forwarder.activityInfo = new ActivityInfo();
        // forwardIntentToProfile looks for the package "android", so it finds this entry and
        // points intents at the forwarder.
        forwarder.activityInfo.packageName = "android";
        forwarder.activityInfo.name = "com.android.internal.app.IntentForwarderActivity";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), forwarder);
    }
}
