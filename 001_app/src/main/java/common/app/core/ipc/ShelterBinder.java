/*
 * Server side of IShelterService for one copy of the app, acting on its own profile through
 * DevicePolicyManager, PackageManager and the contact whitelist. workProfile is read once at
 * construction; it decides which FileDialogLauncher field peer() returns and whether
 * removeWorkProfile does anything. The lock state, password and auth flags live only in this
 * object's fields. cloneApp ties an InstallCallback and a UserActionReceiver to one
 * PackageInstaller session; the callback reports the result and unregisters both.
 */
package common.app.core.ipc;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import de.talrolia.vault.prefs.ContactWhitelist;
import de.talrolia.vault.prefs.OnBoardingPrefs;

import app.contacts.Contact;
import app.contacts.KeypadEncoder;
import app.contacts.PackageEntry;
import app.ipc.AppsCallback;
import app.ipc.FileDialogLauncher;
import app.ipc.FileTransferCallback;
import app.ipc.IShelterService;
import app.ipc.IStatusListener;
import app.ipc.IconCallback;

import support.helper.base.platform.intent.util.BinaryXmlUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The service of one copy: each operation works on the profile this copy runs in. The other copy
 * reaches it through IShelterService.Proxy.
 */
public class ShelterBinder extends IShelterService.Stub {

    public final Context context;
    /** This copy runs in the work profile; fixed when the service starts. */
    public final boolean workProfile;
    /**
     * Set by lock and cleared only by authenticate with the matching password.
     */
    public boolean locked;
    public boolean autoLock;
    public boolean saveAuth;
    public boolean keyStretching;
    /**
     * While null, authenticate matches only a null attempt.
     */
    public String password;

    public ShelterBinder(Context context) {
        this.context = context;
        this.workProfile = BinaryXmlUtils.isWorkMode();
    }

    /** This copy's active device admin: the profile owner in the work profile. */
    public ComponentName admin() {
        // getActiveAdmins gives null when no admin is active, so this can return null, and the
        // DevicePolicyManager calls below receive that value as the admin.
        List<ComponentName> admins = dpm().getActiveAdmins();
        return admins == null ? null : admins.stream()
                .filter(admin -> admin.getPackageName().equals(context.getPackageName())).findFirst().orElse(null);
    }

    public DevicePolicyManager dpm() {
        return context.getSystemService(DevicePolicyManager.class);
    }

    /** The other copy's service, once linked. */
    public IShelterService peer() {
        // The work copy uses mainService and the other copy uses service; either may still be
        // null, which connect checks.
        return workProfile ? FileDialogLauncher.instance.mainService : FileDialogLauncher.instance.service;
    }

    /** Links this copy to the other copy again. */
    @Override
    public void connect() {
        IShelterService peer = peer();
        if (peer != null) {
            // The peer's linkService passes this binder to FileDialogLauncher.link on its side, so
            // each copy ends up holding the other.
            peer.linkService(this);
        }
    }

    /** Shows this profile's contacts to the other profile (caller id and contacts search). */
    @Override
    public void setContactsShared(boolean shared) {
        // Both restrictions are inverted from shared: sharing true clears the two "disabled"
        // flags.
        dpm().setCrossProfileCallerIdDisabled(admin(), !shared);
        dpm().setCrossProfileContactsSearchDisabled(admin(), !shared);
    }

    /** This profile's apps; frozen ones (hidden by the profile owner) included. */
    @Override
    public void getInstalledApps(AppsCallback callback) throws RemoteException {
        PackageManager pm = context.getPackageManager();
        // When this copy is not profile owner, frozen stays false for every entry and
        // isApplicationHidden is never called.
        boolean owner = dpm().isProfileOwnerApp(context.getPackageName());
        List<PackageEntry> apps = new ArrayList<>();
        // MATCH_UNINSTALLED_PACKAGES also lists packages whose installed flag is clear, which is
        // how hidden packages reach the loop.
        for (ApplicationInfo info : pm.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)) {
            PackageEntry entry = new PackageEntry(info);
            entry.frozen = owner && dpm().isApplicationHidden(admin(), info.packageName);
            // A package that is neither installed nor frozen is dropped; a frozen one is kept
            // whatever its installed flag says.
            if ((info.flags & ApplicationInfo.FLAG_INSTALLED) == 0 && !entry.frozen) {
                continue;
            }
            entry.label = pm.getApplicationLabel(info).toString();
            // Having no launch intent marks an entry hidden; this is separate from frozen.
            entry.hidden = pm.getLaunchIntentForPackage(info.packageName) == null;
            entry.suspended = (info.flags & ApplicationInfo.FLAG_SUSPENDED) != 0;
            apps.add(entry);
        }
        // The whole list arrives in one callback after the loop; if anything in the loop throws,
        // the callback is not called.
        callback.onAppsLoaded(apps);
    }

    @Override
    public void linkService(IShelterService shelterService) {
        FileDialogLauncher.instance.link(shelterService);
    }

    /** The app's icon as a bitmap. */
    @Override
    public void loadIcon(PackageEntry entry, IconCallback callback) throws RemoteException {
        Drawable icon = context.getPackageManager().getApplicationIcon(entry.applicationInfo);
        // Drawables without an intrinsic size report -1, so both sides are clamped to at least 1
        // pixel: a 48x48 icon gives a 48x48 bitmap, and a colour drawable gives 1x1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1), Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw, or the drawable paints into an empty area.
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        callback.onIconLoaded(bitmap);
    }

    /**
     * Installs the app into this profile: a system app by enabling it, any other from the APK of
     * the other profile's copy. The listener gets a PackageInstaller status (0 = success); with
     * lock the app is frozen once installed.
     */
    @Override
    public void cloneApp(PackageEntry entry, boolean lock, IStatusListener callback) throws RemoteException {
        String packageName = entry.applicationInfo.packageName;
        // A system app is already on the device image, so enabling it for this profile is enough,
        // and success is reported at once without a session.
        if ((entry.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            dpm().enableSystemApp(admin(), packageName);
            callback.onStatus(PackageInstaller.STATUS_SUCCESS);
            return;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            UserActionReceiver receiver = new UserActionReceiver();
            // Registered before the APK is written and committed, so this session's onFinished
            // can't be missed; it runs on the main looper.
            installer.registerSessionCallback(new InstallCallback(sessionId, packageName, lock, callback, receiver), new Handler(Looper.getMainLooper()));
            // The APK is read from the entry's sourceDir and written as a single split named
            // base.apk with unknown length (-1).
            try (PackageInstaller.Session session = installer.openSession(sessionId);
                 InputStream in = new FileInputStream(entry.applicationInfo.sourceDir);
                 OutputStream out = session.openWrite("base.apk", 0, -1)) {
                IOUtils.copy(in, out);
                // fsync pushes the bytes into the session, and the stream is closed before commit,
                // which needs all session streams closed.
                session.fsync(out);
                out.close();
                // The session id in the action gives each install its own broadcast, so two
                // installs at once don't share a receiver.
                String action = "de.talrolia.vault.action.INSTALL_STATUS_" + sessionId;
                context.registerReceiver(receiver, new IntentFilter(action));
                Intent status = new Intent(action).setPackage(context.getPackageName());
                // Using the session id as request code keeps one session's PendingIntent from
                // replacing another's; FLAG_MUTABLE lets the installer add its status extras.
                session.commit(PendingIntent.getBroadcast(context, sessionId, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException e) {
            // Any IOException, from createSession onward, is reported to the listener as
            // STATUS_FAILURE.
            Log.e("ShelterBinder", "cloneApp: install failed", e);
            callback.onStatus(PackageInstaller.STATUS_FAILURE);
        }
    }

    /** Reports the end of one install session. */
    public class InstallCallback extends PackageInstaller.SessionCallback {
        public final int sessionId;
        public final String packageName;
        public final boolean lock;
        public final IStatusListener listener;
        public final UserActionReceiver receiver;
        /**
         * Set on the first matching onFinished so the listener hears only one result.
         */
        public boolean finished;

        public InstallCallback(int sessionId, String packageName, boolean lock, IStatusListener listener, UserActionReceiver receiver) {
            this.sessionId = sessionId;
            this.packageName = packageName;
            this.lock = lock;
            this.listener = listener;
            this.receiver = receiver;
        }

        @Override
        public void onFinished(int finishedId, boolean success) {
            // This callback sees every session of the installer, so other ids are ignored.
            if (finishedId != sessionId || finished) {
                return;
            }
            finished = true;
            // Both registrations made in cloneApp are dropped here, once the session has finished.
            context.getPackageManager().getPackageInstaller().unregisterSessionCallback(this);
            context.unregisterReceiver(receiver);
            // The app is hidden before the listener hears success, so it is already frozen when
            // the caller reacts.
            if (success && lock) {
                dpm().setApplicationHidden(admin(), packageName, true);
            }
            try {
                listener.onStatus(success ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE);
            } catch (RemoteException e) {
                // The listener's process has gone away; the result is only logged.
                Log.w("ShelterBinder", "onFinished: caller gone", e);
            }
        }

        @Override
        public void onCreated(int id) {
        }

        @Override
        public void onBadgingChanged(int id) {
        }

        @Override
        public void onActiveChanged(int id, boolean active) {
        }

        @Override
        public void onProgressChanged(int id, float progress) {
        }
    }

    /** Shows the installer's confirmation when the install needs the user. */
    public static class UserActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only PENDING_USER_ACTION is handled here, because InstallCallback reports success
            // and failure; a missing status extra counts as failure.
            if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
                Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                // NEW_TASK is required to start an activity from a receiver's context.
                context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    @Override
    public void lock() {
        locked = true;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    /** Drops a number from the whitelist. */
    @Override
    public void deleteEntry(String name) {
        // Removes the string exactly as given; unwhitelistContact passes it in the same converted
        // form that whitelistContact stores.
        ContactWhitelist.instance().whitelistedPhoneNumbers$Remove(name);
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void setAutoLock(boolean autoLock) {
        this.autoLock = autoLock;
    }

    /** Whitelists the contact's number (in its keypad-digit form). */
    @Override
    public void whitelistContact(Contact contact) {
        ContactWhitelist.instance().whitelistedPhoneNumbers$Add(KeypadEncoder.convertToDigits(contact.number));
    }

    @Override
    public void unwhitelistContact(Contact contact) {
        deleteEntry(KeypadEncoder.convertToDigits(contact.number));
    }

    /** Moves the contact to the other list (whitelisted or not). */
    @Override
    public void moveItem(Contact contact) {
        // Flips the flag first, so updateItem applies the new state: a contact with whitelisted
        // true becomes false and its number is removed.
        contact.whitelisted = !contact.whitelisted;
        updateItem(contact);
    }

    /** Whitelists the contact or not, as its flag says. */
    @Override
    public void updateItem(Contact contact) {
        if (contact.whitelisted) {
            whitelistContact(contact);
        } else {
            unwhitelistContact(contact);
        }
    }

    /** The users of this device that belong to this profile group. */
    @Override
    public List<String> listShelters() {
        // Each UserHandle becomes its toString text; the list includes the calling user.
        return context.getSystemService(UserManager.class).getUserProfiles().stream()
                .map(Object::toString).collect(Collectors.toList());
    }

    /** Apps may be installed from unknown sources in this profile. */
    @Override
    public boolean isUnknownSourcesAllowed() {
        return unknownSourcesAllowed(context);
    }

    public static boolean unknownSourcesAllowed(Context context) {
        // From Android O the app's own canRequestPackageInstalls answer is used; older releases
        // read the global setting, where a missing value defaults to 0, meaning not allowed.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? context.getPackageManager().canRequestPackageInstalls()
                : Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0;
    }

    /** This copy holds the permission. */
    @Override
    public boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The admin of this copy is active and holds the DeviceAdminInfo policy (4 = wipe data). */
    @Override
    public boolean hasGrantedPolicy(int policy) {
        // An inactive admin short-circuits to false before hasGrantedPolicy is asked.
        return dpm().isAdminActive(admin()) && dpm().hasGrantedPolicy(admin(), policy);
    }

    /** This copy finished setting up its profile. */
    @Override
    public boolean isReady() {
        return OnBoardingPrefs.openPreferences().workProfileSetup();
    }

    /**
     * The whitelist, as the other copy's whitelist sync reads it: from then on it counts as
     * populated, so AccountSyncCheckWorker (run in this copy) deletes the contacts not on it.
     */
    @Override
    public List<String> listEntries() {
        // The populated flag is set before the copy is taken, and it stays set even when the list
        // is empty.
        ContactWhitelist.instance().whitelistPopulated(true);
        // A new ArrayList, so the caller gets a snapshot apart from the whitelist's own
        // collection.
        return new ArrayList<>(ContactWhitelist.instance().whitelistedPhoneNumbers());
    }

    @Override
    public boolean authenticate(String password, boolean saveAuth) {
        boolean matches = Objects.equals(this.password, password);
        // A wrong password leaves locked unchanged and a right one clears it; this line never sets
        // locked to true.
        locked &= !matches;
        // saveAuth is recorded whether or not the password matched.
        this.saveAuth = saveAuth;
        return matches;
    }

    /**
     * A descriptor to write the file at the path (relative to this profile's external storage);
     * the callback hears when the writer closed it (true unless the close failed).
     */
    @Override
    public ParcelFileDescriptor openImportFile(String path, FileTransferCallback callback) {
        // path is joined to the external storage root as given: "Download/a.pdf" names a.pdf in
        // the root's Download folder.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        try {
            // Parent folders are created first, because MODE_CREATE creates only the file itself.
            Objects.requireNonNull(file.getParentFile()).mkdirs();
            // CREATE with TRUNCATE drops any earlier content; the listener runs on the main looper
            // once the writer closes its end.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE
                    | ParcelFileDescriptor.MODE_TRUNCATE, new Handler(Looper.getMainLooper()), error -> {
                try {
                    // error is null on a clean close, so the callback gets true; any close error
                    // gives false.
                    callback.onTransferStateChanged(error == null);
                } catch (RemoteException e) {
                    Log.w("ShelterBinder", "openImportFile: caller gone", e);
                }
            });
        } catch (IOException e) {
            Log.e("ShelterBinder", "openImportFile: " + path, e);
            // A failed open returns null to the caller instead of throwing across the binder.
            return null;
        }
    }

    /** The app-op (e.g. AppOpsManager.OPSTR_GET_USAGE_STATS) is allowed for this copy. */
    @Override
    public boolean isAppOpAllowed(String op) {
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Checked for this app's own uid and package; any mode other than MODE_ALLOWED,
        // MODE_DEFAULT included, counts as not allowed.
        return appOps.checkOpNoThrow(op, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /** This copy is the work profile's. */
    @Override
    public boolean isWorkProfile() {
        return workProfile;
    }

    @Override
    public void configure(boolean saveAuth, boolean keyStretching) {
        this.saveAuth = saveAuth;
        this.keyStretching = keyStretching;
    }

    /** Removes the work profile (only the work copy has one to remove). */
    @Override
    public void removeWorkProfile() {
        // Only the work copy wipes; called by the profile owner, wipeData removes that profile
        // rather than the whole device.
        if (workProfile) {
            dpm().wipeData(0);
        }
    }
}
