/*
 * Calls each operation of a ShelterBinder through remote(binder), the proxy the other copy uses,
 * so that arguments, nulls and callbacks are marshalled as in real use. The state a call reads is
 * staged in Robolectric's shadows: the package manager, the DevicePolicyManager, app ops,
 * permissions and the installer. Callbacks are collected in lists and arrays, and are read right
 * after the call or once the main looper has idled. After enterWorkProfile, the tests build a new
 * ShelterBinder instead of reusing the one from setUp.
 */
package common.app.core.ipc;

import static app.ipc.TwoCopies.app;
import static app.ipc.TwoCopies.enterWorkProfile;
import static app.ipc.TwoCopies.remote;
import static app.ipc.TwoCopies.workAdmin;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.talrolia.vault.prefs.OnBoardingPrefs;

import app.contacts.Contact;
import app.contacts.PackageEntry;
import app.ipc.AppsCallback;
import app.ipc.ContactService;
import app.ipc.FileTransferCallback;
import app.ipc.IShelterService;
import app.ipc.IStatusListener;
import app.ipc.IconCallback;
import app.ipc.TwoCopies;

/**
 * Each operation of a copy's service, called as the other copy calls it: through the Proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelterBinderTest {

    /**
     * The local object. service is the proxy to it, and every test call goes through the proxy.
     */
    ShelterBinder binder;
    IShelterService service;

    @Before
    public void setUp() {
        // Runs before the binder is built, so it starts without what earlier tests left in the
        // TwoCopies hub.
        TwoCopies.resetHub();
        binder = new ShelterBinder(app());
        service = remote(binder);
    }

    /**
     * Registers the package as installed. With launcher set, it also adds a "<package>.Main"
     * activity with a MAIN/LAUNCHER filter; the listing test shows that apps without one are
     * listed as hidden. It returns the ApplicationInfo so that tests can build a PackageEntry from
     * it.
     */
    static ApplicationInfo install(String packageName, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launcher) {
            ComponentName activity = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
        return info.applicationInfo;
    }

    /**
     * Keeps every status in the order it arrived, so tests can assert both the values and that
     * none came early.
     */
    static class Status extends IStatusListener.Stub {
        final List<Integer> received = new ArrayList<>();

        @Override
        public void onStatus(int status) {
            received.add(status);
        }
    }

    /**
     * Assumes the callback ran before getInstalledApps returned; if it did not, get(0) throws
     * IndexOutOfBoundsException.
     */
    static List<PackageEntry> apps(IShelterService service) throws Exception {
        List<List<PackageEntry>> received = new ArrayList<>();
        service.getInstalledApps(new AppsCallback.Stub() {
            @Override
            public void onAppsLoaded(List<PackageEntry> apps) {
                received.add(apps);
            }
        });
        return received.get(0);
    }

    /**
     * Returns null when the package is not listed, so a caller reading a flag then gets a
     * NullPointerException.
     */
    static PackageEntry find(List<PackageEntry> apps, String packageName) {
        return apps.stream().filter(e -> e.applicationInfo.packageName.equals(packageName)).findFirst().orElse(null);
    }

    @Test
    public void listsThisProfilesAppsWithTheirState() throws Exception {
        ApplicationInfo chat = install("com.example.chat", true);
        install("com.example.sync", false);
        List<PackageEntry> apps = apps(service);
        PackageEntry entry = find(apps, "com.example.chat");
        assertFalse(entry.hidden);
        assertFalse(entry.frozen);
        // sync was installed without a launcher activity.
        assertTrue(find(apps, "com.example.sync").hidden);
        // the same app of the other profile is equal
        assertEquals(entry, new PackageEntry(chat));
        assertTrue(apps.contains(new PackageEntry(chat)));

        // in the work profile, an app hidden by the profile owner is listed as frozen
        enterWorkProfile();
        DevicePolicyManager dpm = app().getSystemService(DevicePolicyManager.class);
        // Hidden with the work admin as the admin, so that the new binder sees it as frozen.
        dpm.setApplicationHidden(workAdmin(), "com.example.chat", true);
        assertTrue(find(apps(remote(new ShelterBinder(app()))), "com.example.chat").frozen);
    }

    @Test
    public void loadsAnAppsIcon() throws Exception {
        ApplicationInfo chat = install("com.example.chat", true);
        Bitmap[] icon = {null};
        // The callback is expected to run before loadIcon returns; the array lets the anonymous
        // class write the result.
        service.loadIcon(new PackageEntry(chat), new IconCallback.Stub() {
            @Override
            public void onIconLoaded(Bitmap bitmap) {
                icon[0] = bitmap;
            }
        });
        assertNotNull(icon[0]);
        assertTrue(icon[0].getWidth() > 0);
    }

    @Test
    public void installsAnAppIntoThisProfileAndReportsTheStatus() throws Exception {
        enterWorkProfile();
        binder = new ShelterBinder(app());
        File apk = File.createTempFile("chat", ".apk");
        // Three arbitrary bytes act as the APK. Success comes from setSessionSucceeds below, not
        // from parsing them.
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        ApplicationInfo chat = new ApplicationInfo();
        chat.packageName = "com.example.chat";
        chat.sourceDir = apk.getPath();
        Status status = new Status();
        // Goes through ContactService over the proxy, the way the other copy starts an install.
        new ContactService(remote(binder)).cloneApp(new PackageEntry(chat), status);
        PackageInstaller installer = app().getPackageManager().getPackageInstaller();
        List<PackageInstaller.SessionInfo> sessions = installer.getAllSessions();
        assertEquals(1, sessions.size());
        // No status may arrive while the session is still open.
        assertTrue(status.received.isEmpty());
        shadowOf(installer).setSessionSucceeds(sessions.get(0).getSessionId());
        // The session result is delivered on the main looper, so it has to idle before exactly one
        // STATUS_SUCCESS is expected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(PackageInstaller.STATUS_SUCCESS), status.received);

        // a system app is enabled in the profile
        ApplicationInfo camera = new ApplicationInfo();
        camera.packageName = "com.android.camera";
        // A FLAG_SYSTEM app is enabled through the DevicePolicyManager, not through an installer
        // session, and it still reports STATUS_SUCCESS.
        camera.flags = ApplicationInfo.FLAG_SYSTEM;
        Status enabled = new Status();
        remote(binder).cloneApp(new PackageEntry(camera), false, enabled);
        assertTrue(shadowOf(app().getSystemService(DevicePolicyManager.class)).wasSystemAppEnabled("com.android.camera"));
        assertEquals(Arrays.asList(PackageInstaller.STATUS_SUCCESS), enabled.received);
    }

    @Test
    public void aMissingEntryCrossesAsNull() throws Exception {
        // Starts out non-null, so assertNull proves that null was delivered and not that the
        // override never ran.
        PackageEntry[] received = {new PackageEntry(new ApplicationInfo())};
        ShelterBinder recorder = new ShelterBinder(app()) {
            @Override
            public void cloneApp(PackageEntry entry, boolean lock, IStatusListener callback) {
                received[0] = entry;
            }
        };
        // Both a null entry and a null callback have to cross the proxy without throwing.
        remote(recorder).cloneApp(null, true, null);
        assertNull(received[0]);
    }

    @Test
    public void keepsTheContactWhitelistInDigits() throws Exception {
        // "+49 (151) 23" is stored as "4915123": the plus sign, spaces and parentheses are dropped
        // and the digits are kept in order.
        Contact contact = new Contact("Ann", null, "+49 (151) 23");
        service.whitelistContact(contact);
        assertEquals(Arrays.asList("4915123"), service.listEntries());
        // ContactService reads the same list through the proxy.
        assertEquals(Arrays.asList("4915123"), new ContactService(service).getAllowedNumbers());
        service.unwhitelistContact(contact);
        assertTrue(service.listEntries().isEmpty());
    }

    @Test
    public void importDescriptorWritesTheFileAndReportsTheEnd() throws Exception {
        List<Boolean> states = new ArrayList<>();
        // The path is relative to external storage. The callback reports the transfer's end.
        ParcelFileDescriptor descriptor = service.openImportFile("WhatsApp/Media/a.txt", new FileTransferCallback.Stub() {
            @Override
            public void onTransferStateChanged(boolean done) {
                states.add(done);
            }
        });
        // Closing the stream at the end of the try closes the descriptor, and that ends the
        // transfer.
        try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(descriptor)) {
            out.write("backup".getBytes(StandardCharsets.UTF_8));
        }
        // The end of the transfer is reported on the main looper, once, with true.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true), states);
        File file = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/a.txt");
        assertArrayEquals("backup".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void answersTheProfilesFlags() throws Exception {
        assertFalse(service.isWorkProfile());
        assertFalse(service.hasPermission(Manifest.permission.READ_CONTACTS));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        assertTrue(service.hasPermission(Manifest.permission.READ_CONTACTS));

        // isUnknownSourcesAllowed follows canRequestPackageInstalls in both directions.
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(false);
        assertFalse(service.isUnknownSourcesAllowed());
        shadowOf(app().getPackageManager()).setCanRequestPackageInstalls(true);
        assertTrue(service.isUnknownSourcesAllowed());
        assertTrue(new ContactService(service).isUnknownSourcesAllowed());

        // The mode is set for this process's uid and this package, the pair the service asks
        // about.
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertTrue(service.isAppOpAllowed(AppOpsManager.OPSTR_GET_USAGE_STATS));

        assertFalse(service.isReady());
        // isReady becomes true once the onboarding prefs record that the work profile was set up.
        OnBoardingPrefs.openPreferences().workProfileSetup(true);
        assertTrue(service.isReady());

        // the main copy has no profile to remove
        service.removeWorkProfile();
        DevicePolicyManager dpm = app().getSystemService(DevicePolicyManager.class);
        // No wipe happened outside the work profile.
        assertEquals(0, shadowOf(dpm).getWipeCalledTimes());

        enterWorkProfile();
        IShelterService work = remote(new ShelterBinder(app()));
        assertTrue(work.isWorkProfile());
        assertFalse(work.hasGrantedPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA));
        shadowOf(dpm).grantPolicy(workAdmin(), 4);
        assertTrue(work.hasGrantedPolicy(DeviceAdminInfo.USES_POLICY_WIPE_DATA));
        work.removeWorkProfile();
        // In the work profile, once the wipe policy is granted, removeWorkProfile wipes exactly
        // once.
        assertEquals(1, shadowOf(dpm).getWipeCalledTimes());
    }
}
