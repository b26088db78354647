/*
 * Profile helpers that all work through the application instance. They tell whether this copy runs
 * in the work profile, and they point an intent at the system forwarder so it crosses to the other
 * profile, or pin it to this package. They also build provider authorities and read raw resource
 * text. Every helper goes through context(), so App.instance must be set before the first call.
 */
package support.helper.base.platform.intent.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.App;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Profile helpers of this copy of the app: which side of the work profile it runs on, and intents
 * sent to the copy on the other side.
 */
public class BinaryXmlUtils {

    /**
     * True when this copy runs inside the work profile.
     */
    public static boolean isWorkProfile() {
        return VaultUtils.isWorkProfileSide(context());
    }

    public static boolean isWorkMode() {
        // Gives the same answer as isWorkProfile, so either name can be called.
        return isWorkProfile();
    }

    /**
     * Points the intent at the system's cross-profile forwarder (an activity of the "android"
     * package answering it), which hands it to the copy in the other profile. Throws
     * IllegalStateException when no other profile takes it.
     */
    public static void forwardIntentToProfile(Intent intent) {
        List<ResolveInfo> resolved = context().getPackageManager().queryIntentActivities(intent, 0);
        // The first match from the "android" package wins, in the order the package manager lists
        // the matches; matches from other packages are skipped.
        for (ResolveInfo info : resolved) {
            if ("android".equals(info.activityInfo.packageName)) {
                // The caller's intent is changed in place, so after a normal return it names the
                // forwarder explicitly.
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                return;
            }
        }
        throw new IllegalStateException("No other profile answers " + intent.getAction());
    }

    /**
     * The whole text of a raw resource, read as UTF-8.
     */
    public static String readRawResource(int id) {
        try (InputStream in = context().getResources().openRawResource(id)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers need no try block; the
            // stream is closed either way.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps the intent in this profile: only this app's own handler answers it.
     */
    public static void markIntent(Intent intent) {
        intent.setPackage(context().getPackageName());
    }

    /**
     * The authority of one of this app's providers: the package name, a dot and the given name.
     */
    public static String buildAuthority(String name) {
        return context().getPackageName() + "." + name;
    }

    private static Context context() {
        return App.instance;
    }
}
