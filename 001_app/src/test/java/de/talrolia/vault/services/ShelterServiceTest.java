/*
 * Robolectric tests for the app's bound service and for the handshake that links the main
 * profile's copy with the work profile's copy, with both played inside one process. Each test
 * starts from a reset hub and builds services through startService. It switches sides with
 * enterWorkProfile, so the shared FileDialogLauncher singleton stands for whichever copy is
 * current. Binders are compared by identity with assertSame, because a link only holds when the
 * exact object each copy registered reaches the other. The main looper is idled wherever a bind or
 * a result is posted instead of delivered at once.
 */
package de.talrolia.vault.services;

import static app.ipc.TwoCopies.addOtherProfile;
import static app.ipc.TwoCopies.app;
import static app.ipc.TwoCopies.enterWorkProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.DummyActivity;

import app.ipc.FileDialogLauncher;
import app.ipc.IShelterService;
import app.ipc.TwoCopies;

@RunWith(RobolectricTestRunner.class)
public class ShelterServiceTest {

    /**
     * The singleton both copies register with; because it is static, state set in one test would
     * carry into the next without setUp.
     */
    final FileDialogLauncher hub = FileDialogLauncher.instance;

    @Before
    public void setUp() {
        // Runs before each test, so a mainService, service or linkListener left by an earlier test
        // cannot make the identity checks pass or fail by accident.
        TwoCopies.resetHub();
    }

    static ShelterService startService() {
        // Only create() runs, so each test calls onBind itself and can pass its own intent extras.
        return Robolectric.buildService(ShelterService.class).create().get();
    }

    @Test
    public void foregroundBindShowsNotificationThatReturnsAndCloses() {
        ShelterService service = startService();
        // A plain bind must not put the service in the foreground; only the foreground extra,
        // checked next, does that.
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertSame(service.binder, service.onBind(new Intent(app(), ShelterService.class)));
        assertNull(shadowOf(service).getLastForegroundNotification());

        IBinder binder = service.onBind(new Intent(app(), ShelterService.class).putExtra("foreground", true));
        assertSame(service.binder, binder);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(app().getString(R.string.service_title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app().getString(R.string.service_desc), notification.extras.getString(Notification.EXTRA_TEXT));

        // getSavedIntent reads back the intent wrapped in the PendingIntent, so its action can be
        // checked without firing it.
        Intent returnIntent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("de.talrolia.vault.action.RETURN_TO_APP", returnIntent.getAction());
        // The close button is expected as the first action on the notification.
        Notification.Action close = notification.actions[0];
        assertEquals(app().getString(R.string.notification_button_close), close.title.toString());
        Intent closeIntent = shadowOf(close.actionIntent).getSavedIntent();
        assertEquals("de.talrolia.vault.action.CLOSE_APP", closeIntent.getAction());
        // both are answered by this copy's own handler
        for (Intent intent : new Intent[] {returnIntent, closeIntent}) {
            // Both actions must resolve to DummyActivity, so tapping either lands in this copy's
            // own handler.
            assertEquals(DummyActivity.class.getName(),
                    app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
    }

    @Test
    public void workCopyHandsItsServiceBackThroughDummyActivity() {
        ShelterService main = startService();
        // Creating the service in the main profile registers its binder as mainService straight
        // away.
        assertSame(main.binder, hub.mainService);
        // Makes the forwarder answer the start action so that an other profile exists; without it
        // the call returns false, as noOtherProfileStartsNothing shows.
        addOtherProfile("de.talrolia.vault.action.TRY_START_SERVICE");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the lambda set a flag the test can read; it must stay false
        // until the work copy has answered.
        boolean[] linked = {false};
        assertTrue(hub.s(caller, 4, () -> linked[0] = true));
        // The request goes out with code 4 to the android package's forwarder, carrying the main
        // binder under the key main.
        ShadowActivity.IntentForResult sent = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(4, sent.requestCode);
        assertEquals("de.talrolia.vault.action.TRY_START_SERVICE", sent.intent.getAction());
        assertEquals("android", sent.intent.getComponent().getPackageName());
        assertSame(main.binder, sent.intent.getExtras().getBinder("main"));

        // the work profile's copy, whose process knows nothing of the main copy yet
        hub.mainService = null;
        enterWorkProfile();
        ShelterService work = startService();
        assertSame(work.binder, hub.service);
        assertFalse(linked[0]);
        // From here, binding ShelterService yields the work binder, as Android would connect the
        // work copy's own running service.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ShelterService.class), work.binder);
        // A copy of the sent intent retargeted at DummyActivity, the way the forwarder hands it
        // over in the other profile.
        Intent delivered = new Intent(sent.intent).setComponent(new ComponentName(app(), DummyActivity.class));
        ActivityController<DummyActivity> handler = Robolectric.buildActivity(DummyActivity.class, delivered).setup();
        // The service connection is posted to the main looper; only after idling does the handler
        // get the binder, reply and finish.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(main.binder, hub.mainService);
        assertTrue(linked[0]);
        assertTrue(handler.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(handler.get()).getResultCode());
        // The reply carries the work binder under the key work, the counterpart of main in the
        // request.
        assertSame(work.binder, shadowOf(handler.get()).getResultIntent().getExtras().getBinder("work"));
        // linked: connect answers at once
        boolean[] connected = {false};
        // With both binders known, connect runs its callback synchronously, which is why connected
        // is true without idling.
        hub.connect(() -> connected[0] = true);
        assertTrue(connected[0]);
        assertTrue(hub.hasWorkProfile());
    }

    @Test
    public void eachCopyLinksItselfToTheOtherOnCreate() {
        ShelterService main = startService();
        // Wraps the main binder so that calls through it are recorded; codes lists every
        // transaction code sent.
        TwoCopies.RemoteBinder mainRemote = new TwoCopies.RemoteBinder(main.binder);
        hub.mainService = IShelterService.Stub.asInterface(mainRemote);
        boolean[] linked = {false};
        // Watched to prove that creating the work copy alone triggers the link listener, with no
        // activity round trip.
        hub.linkListener = () -> linked[0] = true;

        enterWorkProfile();
        ShelterService work = startService();
        // the work copy called the main copy's linkService over the binder, with its own service
        assertTrue(mainRemote.codes.contains(IShelterService.Stub.FIRST_CALL_TRANSACTION + 3));
        assertSame(work.binder, hub.service.asBinder());
        assertTrue(linked[0]);
        assertTrue(hub.isConnected());
    }

    @Test
    public void noOtherProfileStartsNothing() {
        startService();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(hub.s(caller, 4, () -> { }));
        assertNull(shadowOf(caller).getNextStartedActivityForResult());
        // With no profile to link, no listener is left waiting and no intent for starting the work
        // side is built.
        assertNull(hub.linkListener);
        assertNull(hub.startWorkIntent());
    }

    @Test
    public void startMainBindsOwnServiceAndKillerServiceEndsTheWorkWithTheTask() {
        ShelterService main = startService();
        // Cleared right after creation, so the main binder must come back through the bind below.
        TwoCopies.resetHub();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ShelterService.class), main.binder);
        boolean[] started = {false};
        hub.o(() -> started[0] = true);
        // The bind result is posted; idling delivers it before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);
        assertSame(main.binder, hub.mainService);
        // Besides binding, a KillerService is started; its intent is reused below to build that
        // service.
        Intent killer = shadowOf(app()).getNextStartedService();
        assertEquals(KillerService.class.getName(), killer.getComponent().getClassName());
        assertTrue(shadowOf(app()).getBoundServiceConnections().size() > 0);

        KillerService killerService = Robolectric.buildService(KillerService.class, killer).create().get();
        // Removing the task must drop mainService and unbind every connection, leaving the count
        // at zero.
        killerService.onTaskRemoved(new Intent());
        assertNull(hub.mainService);
        assertEquals(0, shadowOf(app()).getBoundServiceConnections().size());
    }
}
