/*
 * Holds stateless static helpers: profile checks that defer to BinaryXmlUtils or system services,
 * intent forwarding to the other profile, the bitmap sample size used for FileShuttle thumbnails,
 * analytics events and video start. Every analytics method builds a Bundle and passes it through
 * log(), which drops the event unless analytics is allowed. log and noOtherProfileRunsApp read
 * App.instance, so the application object must exist before they run.
 */
package de.talrolia.vault.util;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.DefaultPrefs;

import support.helper.base.platform.intent.util.BinaryXmlUtils;

import java.util.List;

/**
 * The program's own helpers: which side of the work profile this copy runs on, intents for the
 * other side, and analytics events.
 */
public class VaultUtils {

    /**
     * True when this copy runs inside the work profile.
     */
    public static boolean isInWorkProfile() {
        return BinaryXmlUtils.isWorkProfile();
    }

    /**
     * True when this copy runs outside the work profile.
     */
    public static boolean isOutsideWorkProfile() {
        return !BinaryXmlUtils.isWorkProfile();
    }

    /**
     * True when the given context belongs to the work-profile side: the app owns the profile it
     * runs in, or that profile is a managed one.
     */
    public static boolean isWorkProfileSide(Context context) {
        DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        // Being the profile owner is enough on every API level.
        if (dpm != null && dpm.isProfileOwnerApp(context.getPackageName())) {
            return true;
        }
        UserManager userManager = context.getSystemService(UserManager.class);
        // isManagedProfile is only asked on Android 11 and later. Below that, a context that is
        // not the profile owner counts as outside.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && userManager != null && userManager.isManagedProfile();
    }

    /**
     * Prepares the intent for the copy in the other profile; IllegalStateException when there is
     * no other profile.
     */
    public static void prepareForOtherProfile(Intent intent) {
        BinaryXmlUtils.forwardIntentToProfile(intent);
    }

    public static boolean isTrue(Boolean value) {
        // A null Boolean counts as false, so unboxing never throws here.
        return value != null && value;
    }

    /**
     * The largest power-of-two sample size that still decodes the image to at least the given
     * width and height.
     */
    public static int sampleSizeFor(BitmapFactory.Options options, int width, int height) {
        int inSampleSize = 1;
        // Doubles only while the next step still leaves both sides at or above the target. For
        // example, 1000x800 with a 300x300 target: 2 gives 500x400, 4 would give 250x200, so the
        // result is 2. A target bigger than the image gives 1.
        while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * An event of the given category and action, with the side it happened on.
     */
    public static void logAppEvent(boolean inside, String category, String action) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        // Records the side that sent the event, so inside and outside copies can be told apart.
        params.putBoolean("work_profile", inside);
        log("app_event", params);
    }

    public static void logAppEvent(String category, String action) {
        // Takes the side from this copy's own profile.
        logAppEvent(isInWorkProfile(), category, action);
    }

    /**
     * An event of a category (e.g. "feature") for one item of it and what happened.
     */
    public static void logItemEvent(String category, String item, String action) {
        Bundle params = new Bundle();
        params.putString("item", item);
        params.putString("action", action);
        // Here the category becomes the event name, whereas logAppEvent always uses app_event.
        log(category, params);
    }

    /**
     * A survey's answers: the chosen options and the free text (null when none was given).
     */
    public static void logSurvey(String survey, String text, List<String> options) {
        Bundle params = new Bundle();
        params.putString("survey", survey);
        params.putString("text", text);
        // The options are joined with commas, so [a, b] becomes "a,b"; a null list throws
        // NullPointerException.
        params.putString("options", String.join(",", options));
        log("survey", params);
    }

    /**
     * Events are sent only while the user allows analytics.
     */
    private static void log(String event, Bundle params) {
        // The preference is read on every call, so withdrawing consent stops events from the next
        // call on.
        if (DefaultPrefs.instance().analyticsAllowed()) {
            FirebaseAnalytics.getInstance(App.instance).logEvent(event, params);
        }
    }

    /**
     * Loads the video (starts playing) when the player's screen may play, else only cues it.
     */
    public static void loadOrCueVideo(YouTubePlayer player, boolean canLoad, String videoId, float startSeconds) {
        if (canLoad) {
            player.loadVideo(videoId, startSeconds);
        } else {
            player.cueVideo(videoId, startSeconds);
        }
    }

    /**
     * Gate of the offboarding's "remove work profile" slide: open once no other profile of this
     * device user runs the app (there was none, or it has been removed).
     */
    public static boolean noOtherProfileRunsApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android 9, CrossProfileApps lists the other profiles of this user in which this
            // same app is installed, and an empty list opens the gate.
            return App.instance.getSystemService(android.content.pm.CrossProfileApps.class).getTargetUserProfiles().isEmpty();
        }
        // Before Android 9 this counts every profile of the user, the current one included, so one
        // or fewer means no other profile exists at all.
        return App.instance.getSystemService(UserManager.class).getUserProfiles().size() <= 1;
    }
}
