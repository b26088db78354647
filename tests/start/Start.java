/*
 * Sets up a fake device from system properties, then replays the app's start inside Robolectric
 * and captures the screen it ends on. Installed packages, system features, stored preferences and
 * work-profile forwarders are all registered before the first activity is built, because that
 * activity reads them while it is created. From the launcher intent, each started activity is
 * resolved, built and idled in turn until nothing more is started. Intents aimed at the system
 * forwarder take a detour through inOtherProfile. That detour flips the static flag Host reads to
 * pick which service instance a bind gets. The chosen screen, or its dialog, is then laid out at a
 * fixed 720x1280, its texts printed and a PNG written.
 */
import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the host here: builds the launcher activity as the home screen
 * would (MAIN/LAUNCHER through the manifest), follows the activities it starts, prints each one and
 * the texts on the last screen, and saves that screen as a PNG.
 * Input: -Dinstalled=pkg,pkg (other packages on the device), -Dfeatures=name,name (the device's system
 * features), -Dprefs=file.key=value,... (stored preferences: true/false or a string), -Dscreenshot=path,
 * -Dworkprofile=action,action (the device has a work profile with the app's copy in it, and the system
 * forwards these actions there: this process then plays that copy, as the app's tests do).
 * Run: mvn -q -pl MODULE test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Host.class)
public class Start {

    /** As Android does, the first bind of one of the app's own services creates it and hands over its binder. */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class Host extends ShadowContextImpl {
        /**
         * The key is the profile flag followed by the flattened component, such as "false" +
         * "pkg/.Svc". The same service therefore gets one instance per profile. That instance is
         * created on the first bind and handed back on every later bind, because the map is never
         * cleared.
         */
        static final Map<String, IBinder> bound = new HashMap<>();
        /** This process plays the work profile's copy of the app (its services are that copy's own). */
        static boolean inWorkProfile;

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            android.app.Application app = RuntimeEnvironment.getApplication();
            ComponentName name = intent.getComponent();
            // Implicit intents, which have a null component, and other packages' services skip
            // this block and get Robolectric's default bindService behaviour.
            if (name != null && name.getPackageName().equals(app.getPackageName())) {
                String key = inWorkProfile + name.flattenToString();
                if (!bound.containsKey(key)) {
                    try {
                        // create() runs the service's onCreate before onBind is asked for the
                        // binder, the order Android uses. A component whose class is not on the
                        // classpath ends the run with an IllegalStateException.
                        Service service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                        bound.put(key, service.onBind(intent));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
                // Registering the binder for this intent is what lets the super call below deliver
                // it to the connection as a connected service.
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, bound.get(key));
            }
            return super.bindService(intent, connection, flags);
        }
    }

    @Test
    public void start() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Splitting an empty property gives one empty string, and "a,,b" gives an empty middle
        // item; the isEmpty check skips both.
        for (String name : System.getProperty("installed", "").split(",")) {
            if (name.isEmpty()) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            // Each package carries only its name and a blank ApplicationInfo, which is enough to
            // be found by package queries but declares no activities or services.
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        for (String feature : System.getProperty("features", "").split(",")) {
            if (!feature.isEmpty()) shadowOf(app.getPackageManager()).setSystemFeature(feature, true);
        }
        for (String pref : System.getProperty("prefs", "").split(",")) {
            if (pref.isEmpty()) continue;
            // The first '.' separates file from key, and the first '=' separates key from value.
            // For example, "a.b.c=x=y" gives file "a", key "b.c" and value "x=y". An item with no
            // '.' or no '=' makes substring throw. Values cannot contain ',' because the list is
            // split on it first.
            String file = pref.substring(0, pref.indexOf('.')), key = pref.substring(pref.indexOf('.') + 1, pref.indexOf('='));
            String value = pref.substring(pref.indexOf('=') + 1);
            android.content.SharedPreferences.Editor editor = app.getSharedPreferences(file, 0).edit();
            (value.matches("true|false") ? editor.putBoolean(key, Boolean.parseBoolean(value)) : editor.putString(key, value)).commit();
        }
        for (String action : System.getProperty("workprofile", "").split(",")) {
            if (action.isEmpty()) continue;
            android.content.pm.ResolveInfo forwarder = new android.content.pm.ResolveInfo();
            forwarder.activityInfo = new ActivityInfo();
            forwarder.activityInfo.packageName = "android";
            forwarder.activityInfo.name = "com.android.internal.app.IntentForwarderActivity";
            // Every listed action now resolves to the system's forwarder in package "android". An
            // implicit intent for it fails the package check below and stops the run. The detour
            // is only taken when an activity names the forwarder explicitly as its component.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(action), forwarder);
        }
        // setPackage limits resolution to the app's own launcher activity, even though other
        // installed packages were added above.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        Activity shown = null;
        Activity activity = null;
        // The cap of 20 steps ends a chain of activities that keep starting one another.
        for (int step = 0; intent != null && step < 20; step++) {
            // The detour needs a previous activity to act as the caller that gets the result back.
            // On the very first step, an intent like this goes through normal resolution instead.
            if (activity != null && "android".equals(intent.getComponent() == null ? null : intent.getComponent().getPackageName())) {
                intent = inOtherProfile(activity, intent);
                continue;
            }
            android.content.pm.ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) {
                System.out.println("forwarded out of the app: " + intent);
                break;
            }
            ActivityInfo info = target.activityInfo;
            System.out.println("activity: " + info.name + " <- " + intent);
            // setup() drives the activity through creation to resumed and visible. setClassName
            // makes the intent explicit to the class that was resolved.
            activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                    intent.setClassName(app, info.name)).setup().get();
            // Idling runs work the activity posted while starting, so activities it starts from
            // handlers or callbacks are also seen by getNextStartedActivity.
            ShadowLooper.idleMainLooper();
            // A finishing activity replaces the kept one only when nothing is kept yet. For
            // example, with A (finishes), then B (stays), then C (finishes), shown becomes A, then
            // B, and stays B.
            if (!activity.isFinishing() || shown == null) shown = activity;
            // Null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // the screen's background work (a progress dialog while it runs) ends on its own, as on a device
        for (int wait = 0; wait < 50 && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(); wait++) {
            // At most 50 rounds of 100 ms, about 5 seconds of real time. Sleeping lets background
            // threads move on, and idling the looper delivers the results they post, which can
            // dismiss the dialog.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // shown is still null here, and this line throws, when the launcher intent resolved to no
        // activity of the app.
        View root = shown.getWindow().getDecorView();
        System.out.println("final screen: " + shown.getClass().getName());
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog on it:");
            // A dialog that is still showing is drawn and read instead of the activity, so the
            // screen behind it appears in neither the text list nor the PNG.
            root = dialog.getWindow().getDecorView();
        }
        // These fixed pixel sizes do not depend on Robolectric's configured display. printTexts
        // and the bitmap use the same 720x1280 bounds, so all three must change together.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        // Animations are ended before the texts are read and the view is drawn, so both see the
        // views where they finally rest.
        endAnimations(root);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw produce real pixels in the
        // bitmap.
        root.draw(new android.graphics.Canvas(bitmap));
        // The default path is relative to the working directory. Its parent directory must already
        // exist, or FileOutputStream throws.
        File png = new File(System.getProperty("screenshot", "target/start.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /**
     * The system forwarded the intent to the app's copy in the work profile: this process becomes
     * that copy (a managed profile) while the app's own activity answering the intent runs, then
     * hands its result back to the caller; returns what the caller starts next.
     */
    private static Intent inOtherProfile(Activity caller, Intent forwarded) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The copy drops the forwarder component and pins the app's package, so resolution looks
        // for the app's own activity that answers the action. If no activity of the app answers
        // it, the next line throws.
        Intent delivered = new Intent(forwarded).setComponent(null).setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveActivity(delivered, 0).activityInfo.name;
        System.out.println("activity in the work profile: " + name + " <- " + forwarded);
        // The managed-profile flag and Host.inWorkProfile are set before the handler is built, so
        // its onCreate sees a managed profile. Any service it binds gets the profile's own
        // instance, whose key starts with "true".
        shadowOf(app.getSystemService(android.os.UserManager.class)).setManagedProfile(true);
        Host.inWorkProfile = true;
        Activity handler = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                delivered.setClassName(app, name)).setup().get();
        ShadowLooper.idleMainLooper();
        // Both flags are reset only after the looper idles, so work the handler queued while
        // starting also ran as the work-profile copy.
        shadowOf(app.getSystemService(android.os.UserManager.class)).setManagedProfile(false);
        Host.inWorkProfile = false;
        // The handler's result code and data go to the caller as the result of the forwarded
        // intent it started, matched by that intent.
        shadowOf(caller).receiveResult(forwarded, shadowOf(handler).getResultCode(), shadowOf(handler).getResultIntent());
        ShadowLooper.idleMainLooper();
        // This is what the caller starts after taking the result. Null ends the main loop in
        // start().
        return shadowOf(caller).getNextStartedActivity();
    }

    /** Ends each view's pending animation (a card sliding in, say): the screen is drawn as it stands after them. */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            // Recursion is depth-first over the whole tree, so nested views inside lists and cards
            // are reached too.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void printTexts(View view) {
        int[] at = new int[2];
        // Coordinates are relative to the view's window, which the root filled from (0,0). They
        // therefore match the bitmap even when the root is a dialog's window.
        view.getLocationInWindow(at);
        // The view counts as on screen when it overlaps [0,720) by [0,1280). For example, x=700
        // with width 40 overlaps, since 700<720 and 740>0, while a view whose top is at y=1300
        // does not.
        boolean onScreen = at[0] < 720 && at[0] + view.getWidth() > 0 && at[1] < 1280 && at[1] + view.getHeight() > 0;
        // isShown also requires every ancestor to be visible, and empty texts are skipped.
        if (view instanceof TextView && view.isShown() && onScreen && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        // Children are visited even when their parent is off screen, because each child's position
        // is checked on its own.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
