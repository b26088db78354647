package de.talrolia.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The copy of the app in the other profile, as one Robolectric process plays it: the system's
 * cross-profile forwarder takes the app's actions, and what it forwards reaches this app's
 * handler after a trip through a parcel.
 */
public final class OtherProfile {
    public static final ComponentName FORWARDER = new ComponentName("android", "com.android.internal.app.IntentForwarderActivity");

    /** The forwarder answers these actions, as the profile's cross-profile filters make it. */
    public static void forwards(String... actions) {
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(FORWARDER);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(FORWARDER, filter);
        }
    }

    /**
     * Waits (up to 5 s, the sender may be on another thread) for the action sent to the forwarder
     * and starts the other copy's handler with it.
     */
    public static CrossProfileFileActivity receive(String action) throws InterruptedException {
        Intent sent = null;
        for (long end = System.currentTimeMillis() + 5000; sent == null && System.currentTimeMillis() < end; ) {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(10);
            } else if (action.equals(next.getAction())) {
                sent = next;
            }
        }
        assertNotNull(action + " not sent", sent);
        assertEquals(FORWARDER, sent.getComponent());
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        received.setComponent(new ComponentName(app(), CrossProfileFileActivity.class));
        return Robolectric.buildActivity(CrossProfileFileActivity.class, received).create().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
