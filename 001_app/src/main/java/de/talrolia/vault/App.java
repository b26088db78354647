/*
 * Runs process-wide setup when the application starts and holds shared handlers and one service
 * binding. onCreate records the instance and runs four work-profile self checks that toast on
 * contradictory answers. When not inside the work profile, it tries to start the service. It then
 * runs startup tasks, installs the default EventBus, applies preference defaults and dark mode,
 * records the version, registers notification channels, prunes WorkManager, builds the SKU
 * configuration and posts background startup work. rebindService and unbindShelterService share
 * the serviceConnection field, so only one connection to ShelterService is tracked at a time.
 */
package de.talrolia.vault;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.features.darkmode.DarkModePrefs;
import de.talrolia.vault.features.pin.PinPrefs;
import de.talrolia.vault.prefs.VersionPrefs;
import de.talrolia.vault.receivers.DeviceAdminSettings;
import de.talrolia.vault.services.ShelterService;
import de.talrolia.vault.util.product.Product;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import modules.app.core.setup.BackgroundStartupTasks;
import modules.app.core.setup.StartupTasks;
import app.contacts.ComponentController;
import app.contacts.UpdateAspect;
import app.util.profile.aspect.OnlyInside;
import app.util.profile.aspect.OnlyInsideAspect;
import app.util.profile.aspect.OnlyOutside;
import app.util.profile.aspect.OnlyOutsideAspect;
import app.util.profile.aspect.SelfCheckAspect;
import modules.billing.core.client.SkuConfig;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Serves as the application object and as WorkManager's configuration source. Its static handlers
 * exist from class load, before onCreate runs.
 */
public class App extends Application implements Configuration.Provider {
    /**
     * Posts work to the main thread's looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final Handler backgroundHandler;
    static {
        // Starts one thread named appBackground when the class loads. getLooper waits until that
        // thread's looper is ready, and the thread is never quit, so backgroundHandler stays
        // usable for the life of the process.
        HandlerThread handlerThread = new HandlerThread("appBackground");
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Assigned at the start of onCreate; getInstance returns null before that.
     */
    public static App instance;
    /**
     * The one connection bound to ShelterService by rebindService, or null; unbindShelterService
     * releases it.
     */
    public ServiceConnection serviceConnection = null;
    public ServiceConnection spareServiceConnection = null;

    /**
     * Replaces the tracked connection. The old one is unbound and any unbind failure is ignored.
     * The new one is bound with BIND_AUTO_CREATE, so the service is created if it is not running,
     * and the foreground flag reaches the service as an intent extra.
     */
    public void rebindService(ServiceConnection serviceConnection, boolean foreground) {
        if (this.serviceConnection != null){
            try {
                unbindService(this.serviceConnection);
            }
            catch (Exception e) {
            }
        }
        // Cleared before binding so that, if bindService throws, the field does not still point at
        // the connection just unbound.
        this.serviceConnection = null;
        Intent intent = new Intent(getApplicationContext(), ShelterService.class);
        intent.putExtra("foreground", foreground);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        this.serviceConnection = serviceConnection;
    }

    public static App getInstance() {
        return instance;
    }

    public EventBus eventBus;

    /**
     * Runs on the main thread. Every statement sits in one try, so any Throwable, including
     * checked reflection exceptions, leaves through rethrow unchanged.
     */
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            // Set before the self checks, whose toasts use instance as their context.
            instance = this;

            // Profile separation self checks
            JoinPoint insideStaticOuter = Factory.makeJP(SelfCheckAspect.insideStaticOuterPart, null, null);
            // All four checks share one shape. An "inside" check shows its error only when
            // isInWorkProfile() holds at both levels and isOutsideWorkProfile() then also holds. An
            // "outside" check needs isOutsideWorkProfile() twice and then isInWorkProfile().
            OnlyInsideAspect.aspectOf();
            ProceedingJoinPoint insideStaticOuterPjp = (ProceedingJoinPoint) insideStaticOuter;
            Annotation insideStaticOuterAnnotation = SelfCheckAspect.insideStaticOuterAnnotation;
            // The checked method's annotation is looked up by reflection once and cached in a
            // static field of SelfCheckAspect. A missing method makes getDeclaredMethod throw
            // NoSuchMethodException, which ends onCreate.
            if (insideStaticOuterAnnotation == null) {
                insideStaticOuterAnnotation = SelfCheckAspect.class.getDeclaredMethod("b").getAnnotation(OnlyInside.class);
                SelfCheckAspect.insideStaticOuterAnnotation = insideStaticOuterAnnotation;
            }
            Log.d("OnlyInsideAspect",
                    "around() called with: pjp = [" + insideStaticOuterPjp + "], onlyInside = [" + insideStaticOuterAnnotation + "]");
            // Outside the work profile this check does nothing beyond the debug log.
            if (VaultUtils.isInWorkProfile()) {
                Log.d("OnlyInsideAspect", "around: calling proceed");
                JoinPoint insideStaticInner = Factory.makeJP(SelfCheckAspect.insideStaticInnerPart, null, null);
                OnlyInsideAspect.aspectOf();
                ProceedingJoinPoint insideStaticInnerPjp = (ProceedingJoinPoint) insideStaticInner;
                Annotation insideStaticInnerAnnotation = SelfCheckAspect.insideStaticInnerAnnotation;
                if (insideStaticInnerAnnotation == null) {
                    insideStaticInnerAnnotation = SelfCheckAspect.class.getDeclaredMethod("b").getAnnotation(OnlyInside.class);
                    SelfCheckAspect.insideStaticInnerAnnotation = insideStaticInnerAnnotation;
                }
                Log.d("OnlyInsideAspect",
                        "around() called with: pjp = [" + insideStaticInnerPjp + "], onlyInside = [" + insideStaticInnerAnnotation + "]");
                if (VaultUtils.isInWorkProfile()) {
                    Log.d("OnlyInsideAspect", "around: calling proceed");
                    if (VaultUtils.isOutsideWorkProfile()) {
                        Log.e("ApsectJSelfCheck", "assertInsideStatic: error in profile separation");
                        // The toast is shown and startup continues, so a failed check never stops
                        // onCreate.
                        Toast.makeText(instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // The static outside check repeats the same steps for method d, with the two profile
            // tests swapped.
            JoinPoint outsideStaticOuter = Factory.makeJP(SelfCheckAspect.outsideStaticOuterPart, null, null);
            OnlyOutsideAspect.aspectOf();
            ProceedingJoinPoint outsideStaticOuterPjp = (ProceedingJoinPoint) outsideStaticOuter;
            Annotation outsideStaticOuterAnnotation = SelfCheckAspect.outsideStaticOuterAnnotation;
            if (outsideStaticOuterAnnotation == null) {
                outsideStaticOuterAnnotation = SelfCheckAspect.class.getDeclaredMethod("d").getAnnotation(OnlyOutside.class);
                SelfCheckAspect.outsideStaticOuterAnnotation = outsideStaticOuterAnnotation;
            }
            Log.d("OnlyOutsideAspect",
                    "around() called with: pjp = [" + outsideStaticOuterPjp + "], onlyOutside = [" + outsideStaticOuterAnnotation + "]");
            if (VaultUtils.isOutsideWorkProfile()) {
                Log.d("OnlyOutsideAspect", "around: calling proceed");
                JoinPoint outsideStaticInner = Factory.makeJP(SelfCheckAspect.outsideStaticInnerPart, null, null);
                OnlyOutsideAspect.aspectOf();
                ProceedingJoinPoint outsideStaticInnerPjp = (ProceedingJoinPoint) outsideStaticInner;
                Annotation outsideStaticInnerAnnotation = SelfCheckAspect.outsideStaticInnerAnnotation;
                if (outsideStaticInnerAnnotation == null) {
                    outsideStaticInnerAnnotation = SelfCheckAspect.class.getDeclaredMethod("d").getAnnotation(OnlyOutside.class);
                    SelfCheckAspect.outsideStaticInnerAnnotation = outsideStaticInnerAnnotation;
                }
                Log.d("OnlyOutsideAspect",
                        "around() called with: pjp = [" + outsideStaticInnerPjp + "], onlyOutside = [" + outsideStaticInnerAnnotation + "]");
                if (VaultUtils.isOutsideWorkProfile()) {
                    Log.d("OnlyOutsideAspect", "around: calling proceed");
                    if (VaultUtils.isInWorkProfile()) {
                        Log.e("ApsectJSelfCheck", "assertOutsideStatic: error in profile separation");
                        Toast.makeText(instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // The two instance checks need a SelfCheckAspect object: the outer join point gets it
            // as target only, the inner one as both this and target.
            SelfCheckAspect selfCheck = new SelfCheckAspect();
            JoinPoint insideOuter = Factory.makeJP(SelfCheckAspect.insideOuterPart, null, selfCheck);
            OnlyInsideAspect.aspectOf();
            ProceedingJoinPoint insideOuterPjp = (ProceedingJoinPoint) insideOuter;
            Annotation insideOuterAnnotation = SelfCheckAspect.insideOuterAnnotation;
            if (insideOuterAnnotation == null) {
                // Method a backs both inside-instance join points. Each level has its own cache
                // field, filled the first time that level runs.
                insideOuterAnnotation = SelfCheckAspect.class.getDeclaredMethod("a").getAnnotation(OnlyInside.class);
                SelfCheckAspect.insideOuterAnnotation = insideOuterAnnotation;
            }
            Log.d("OnlyInsideAspect",
                    "around() called with: pjp = [" + insideOuterPjp + "], onlyInside = [" + insideOuterAnnotation + "]");
            if (VaultUtils.isInWorkProfile()) {
                Log.d("OnlyInsideAspect", "around: calling proceed");
                JoinPoint insideInner = Factory.makeJP(SelfCheckAspect.insideInnerPart, selfCheck, selfCheck);
                OnlyInsideAspect.aspectOf();
                ProceedingJoinPoint insideInnerPjp = (ProceedingJoinPoint) insideInner;
                Annotation insideInnerAnnotation = SelfCheckAspect.insideInnerAnnotation;
                if (insideInnerAnnotation == null) {
                    insideInnerAnnotation = SelfCheckAspect.class.getDeclaredMethod("a").getAnnotation(OnlyInside.class);
                    SelfCheckAspect.insideInnerAnnotation = insideInnerAnnotation;
                }
                Log.d("OnlyInsideAspect",
                        "around() called with: pjp = [" + insideInnerPjp + "], onlyInside = [" + insideInnerAnnotation + "]");
                if (VaultUtils.isInWorkProfile()) {
                    Log.d("OnlyInsideAspect", "around: calling proceed");
                    if (VaultUtils.isOutsideWorkProfile()) {
                        Log.e("ApsectJSelfCheck", "assertInside: error in profile separation");
                        Toast.makeText(instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            // Method c backs the outside-instance check, which follows the same steps.
            JoinPoint outsideOuter = Factory.makeJP(SelfCheckAspect.outsideOuterPart, null, selfCheck);
            OnlyOutsideAspect.aspectOf();
            ProceedingJoinPoint outsideOuterPjp = (ProceedingJoinPoint) outsideOuter;
            Annotation outsideOuterAnnotation = SelfCheckAspect.outsideOuterAnnotation;
            if (outsideOuterAnnotation == null) {
                outsideOuterAnnotation = SelfCheckAspect.class.getDeclaredMethod("c").getAnnotation(OnlyOutside.class);
                SelfCheckAspect.outsideOuterAnnotation = outsideOuterAnnotation;
            }
            Log.d("OnlyOutsideAspect",
                    "around() called with: pjp = [" + outsideOuterPjp + "], onlyOutside = [" + outsideOuterAnnotation + "]");
            if (VaultUtils.isOutsideWorkProfile()) {
                Log.d("OnlyOutsideAspect", "around: calling proceed");
                JoinPoint outsideInner = Factory.makeJP(SelfCheckAspect.outsideInnerPart, selfCheck, selfCheck);
                OnlyOutsideAspect.aspectOf();
                ProceedingJoinPoint outsideInnerPjp = (ProceedingJoinPoint) outsideInner;
                Annotation outsideInnerAnnotation = SelfCheckAspect.outsideInnerAnnotation;
                if (outsideInnerAnnotation == null) {
                    outsideInnerAnnotation = SelfCheckAspect.class.getDeclaredMethod("c").getAnnotation(OnlyOutside.class);
                    SelfCheckAspect.outsideInnerAnnotation = outsideInnerAnnotation;
                }
                Log.d("OnlyOutsideAspect",
                        "around() called with: pjp = [" + outsideInnerPjp + "], onlyOutside = [" + outsideInnerAnnotation + "]");
                if (VaultUtils.isOutsideWorkProfile()) {
                    Log.d("OnlyOutsideAspect", "around: calling proceed");
                    if (VaultUtils.isInWorkProfile()) {
                        Log.e("ApsectJSelfCheck", "assertOutside: error in profile separation");
                        Toast.makeText(instance, "Error in profile separation, call support!", Toast.LENGTH_LONG).show();
                    }
                }
            }

            boolean serviceStartFailed;
            // The service start is attempted only when VaultUtils.isInWorkProfile() is false.
            if (VaultUtils.isInWorkProfile()) {
                serviceStartFailed = false;
            } else {
                // The action intent is prepared for the other profile and then launched; an
                // Application context can start an activity only with FLAG_ACTIVITY_NEW_TASK. An
                // IllegalStateException from either step leaves serviceStarted false, while any
                // other exception ends onCreate.
                Intent intent = new Intent("de.talrolia.vault.action.TRY_START_SERVICE");
                boolean serviceStarted = false;
                try {
                    VaultUtils.prepareForOtherProfile(intent);
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    serviceStarted = true;
                } catch (IllegalStateException e) {
                }
                serviceStartFailed = !serviceStarted;
            }
            // Example: outside the work profile, if prepareForOtherProfile throws
            // IllegalStateException, serviceStartFailed becomes true and every DeviceAdminSettings
            // value is cleared. Inside the work profile nothing is cleared.
            if (serviceStartFailed) DeviceAdminSettings.getInstance().clearAll();

            StartupTasks.run();

            // Install the default EventBus instance
            // If the default EventBus already exists, startup throws EventBusException. Nothing
            // that runs earlier, StartupTasks.run() included, may create the default bus.
            eventBus = EventBus.builder().installDefaultEventBus();
            PinPrefs.getInstance().initDefaults();
            VersionPrefs versionPrefs = VersionPrefs.getInstance();
            DarkModePrefs darkModePrefs = DarkModePrefs.getInstance();
            // initDefaults runs before darkMode() is read, so the first start has a stored value.
            // That value must be an integer string, since parseInt otherwise throws
            // NumberFormatException and onCreate fails.
            darkModePrefs.initDefaults();
            AppCompatDelegate.setDefaultNightMode(Integer.parseInt(darkModePrefs.darkMode()));
            // onUpdate gets the stored version code as the old value and 20100000 as the new one
            // before the store is overwritten. Swapping these two lines would pass 20100000 twice.
            // Example: a stored 20000000 gives onUpdate(20000000, 20100000), and the next start
            // passes 20100000 as old.
            UpdateAspect.onUpdate(versionPrefs.versionCode(), 20100000);
            versionPrefs.versionCode(20100000);

            // Register notification channels
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = getSystemService(NotificationManager.class);
                if (manager != null) {
                    String channelName = getString(R.string.vault_app_name);
                    // Minimum importance with no vibration or lights. setImportance repeats the
                    // constructor value.
                    NotificationChannel shelterServiceChannel = new NotificationChannel("ShelterService", channelName, NotificationManager.IMPORTANCE_MIN);
                    shelterServiceChannel.enableVibration(false);
                    shelterServiceChannel.enableLights(false);
                    shelterServiceChannel.setImportance(NotificationManager.IMPORTANCE_MIN);
                    manager.createNotificationChannel(shelterServiceChannel);

                    channelName = getString(R.string.channel_information);
                    // Information alerts at high importance with vibration and lights; Start App
                    // also uses high importance but without them.
                    NotificationChannel infoServiceChannel = new NotificationChannel("Information", channelName, NotificationManager.IMPORTANCE_HIGH);
                    infoServiceChannel.enableVibration(true);
                    infoServiceChannel.enableLights(true);
                    infoServiceChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(infoServiceChannel);

                    channelName = getString(R.string.channel_start_app);
                    NotificationChannel startServiceChannel = new NotificationChannel("Start App", channelName, NotificationManager.IMPORTANCE_HIGH);
                    startServiceChannel.enableVibration(false);
                    startServiceChannel.enableLights(false);
                    startServiceChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(startServiceChannel);
                }
            }

            ComponentController.instance = new ComponentController(this);
            // pruneWork deletes the stored records of finished work, whether it succeeded, failed
            // or was cancelled.
            WorkManager.getInstance(this).pruneWork();

            Product.getCurrent().onAppCreated();

            // SKU groups and the group of each SKU
            final Map<String, List<String>> skuGroups = new HashMap<>();
            final Map<String, String> skuAliases = new HashMap<>();
            final List<String> allSkus = new ArrayList<>();
            final List<String> allAliases = new ArrayList<>();
            final Map<String, String> skuToGroup = new HashMap<>();
            // Each SKU goes through the same get-or-create step: a group's first SKU creates its
            // list and later ones append to it, so each group keeps insertion order.
            List<String> group = skuGroups.get("simple");
            if (group == null) {
                group = new ArrayList<>();
                skuGroups.put("simple", group);
            }
            group.add("simple_yearly_loyalty");
            allSkus.add("simple_yearly_loyalty");
            skuToGroup.put("simple_yearly_loyalty", "simple");
            group = skuGroups.get("simple");
            if (group == null) {
                group = new ArrayList<>();
                skuGroups.put("simple", group);
            }
            group.add("simple_monthly");
            allSkus.add("simple_monthly");
            skuToGroup.put("simple_monthly", "simple");
            group = skuGroups.get("simple");
            if (group == null) {
                group = new ArrayList<>();
                skuGroups.put("simple", group);
            }
            group.add("simple_yearly");
            allSkus.add("simple_yearly");
            skuToGroup.put("simple_yearly", "simple");
            group = skuGroups.get("business");
            if (group == null) {
                group = new ArrayList<>();
                skuGroups.put("business", group);
            }
            group.add("business_monthly");
            allSkus.add("business_monthly");
            skuToGroup.put("business_monthly", "business");
            group = skuGroups.get("business");
            if (group == null) {
                group = new ArrayList<>();
                skuGroups.put("business", group);
            }
            group.add("business_yearly");
            allSkus.add("business_yearly");
            skuToGroup.put("business_yearly", "business");
            // Result: simple holds simple_yearly_loyalty, simple_monthly and simple_yearly,
            // business holds business_monthly and business_yearly, and allSkus lists all five in
            // that order. skuToGroup maps each SKU to its group, and both alias collections stay
            // empty. Only the two lists are wrapped read-only; the maps are passed as they are.
            SkuConfig.config = new SkuConfig(skuGroups, Collections.unmodifiableList(allSkus), skuAliases,
                    Collections.unmodifiableList(allAliases), skuToGroup, null);

            // Posted last, so it is queued only after the configuration above is in place. It runs
            // on the appBackground thread, possibly while onCreate is still finishing on the main
            // thread.
            Runnable runnable = () -> BackgroundStartupTasks.run(this);
            backgroundHandler.post(runnable);
        } catch (Throwable thrown) {
            // The throw lets the catch block end the method under Java's flow rules; rethrow
            // itself never returns.
            throw rethrow(thrown);
        }
    }

    /**
     * WorkManager starts on demand with its default configuration, as the host may not run its
     * initializing provider.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Builds a new default configuration on each call.
        return new Configuration.Builder().build();
    }

    /**
     * Releases the tracked connection, ignoring unbind failures, and clears the field so a later
     * rebindService has nothing to unbind.
     */
    public void unbindShelterService(){
        if (serviceConnection != null){
            try {
                unbindService(serviceConnection);
            }
            catch (Exception e) {
            }
        }
        serviceConnection = null;
    }

    // Rethrows checked exceptions of the reflective annotation lookups unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is cast at run time. The original
        // Throwable object is thrown as is, with its stack trace.
        throw (T) thrown;
    }

}
