/*
 * Robolectric tests for the activity that takes a list of phone numbers and scans the device
 * contacts on a background AsyncTask. It queues a whitelisted event in SimpleStorage for each
 * matching contact and closes after a done toast. The fake provider installed before each test
 * holds three contacts. scanned waits for the task to finish and drains the main looper, and a
 * later three-second idle lets the delayed close happen. The last two tests cover the screen being
 * stopped, or destroyed, while the scan is under way.
 */
package de.talrolia.vault.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.contacts.FakeContactsProvider;
import app.event.ContactWhitelistedEvent;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.SimpleStorage;

@RunWith(RobolectricTestRunner.class)
public class MigrateActivityTest {

    @Before
    public void deviceContacts() {
        // Three contacts whose numbers carry spaces, a plus sign and a dash, so matching has to
        // look past formatting.
        FakeContactsProvider contacts = FakeContactsProvider.install();
        contacts.add("Anna", "+49 30 1111");
        contacts.add("bob", "555-1234");
        contacts.add("carl", "0171 22");
    }

    ActivityController<MigrateActivity> start(ArrayList<String> numbers) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MigrateActivity.class);
        // A null list leaves the extra out entirely, which the crash test relies on.
        if (numbers != null) {
            intent.putStringArrayListExtra("contacts", numbers);
        }
        return Robolectric.buildActivity(MigrateActivity.class, intent).setup();
    }

    /** The scan finished and its result reached the main thread. */
    static void scanned(MigrateActivity activity) throws InterruptedException {
        // Polls up to 3000 rounds of 10 ms, about 30 seconds, idling the main looper each round so
        // callbacks posted by the task can run.
        for (int i = 0; i < 3000 && activity.task.getStatus() != android.os.AsyncTask.Status.FINISHED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle delivers the result the task posted as it finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queuesTheListedContactsAsWhitelistedThenSaysDone() throws InterruptedException {
        // Only 49301111 equals a contact's digits once the formatting is dropped; 0171 and 555123
        // are only the leading digits of the other two contacts and are expected to match nothing.
        MigrateActivity activity = start(new ArrayList<>(List.of("49301111", "0171", "555123"))).get();
        scanned(activity);
        List<ContactWhitelistedEvent> events = SimpleStorage.openPreferences().unprocessedEvents();
        assertEquals(List.of("Anna"), events.stream().map(e -> e.contactData.name).collect(Collectors.toList()));
        // The queued event marks the contact as whitelisted.
        assertTrue(events.get(0).whiteListed);

        // The close and the toast come after a delay, so the clock is moved on by three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.migration_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftDuringTheScanItStillSaysDoneAndCloses() throws InterruptedException {
        List<Runnable> scans = new ArrayList<>();
        // Scans are held in a list instead of running, so the screen can be stopped before any
        // scan starts.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<MigrateActivity> screen = start(new ArrayList<>(List.of("49301111")));
        screen.pause().stop();
        // The scan runs while the screen is stopped; the done message must still follow once the
        // screen comes back.
        scans.forEach(Runnable::run);
        scanned(screen.get());
        screen.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.get().isFinishing());
        assertEquals(screen.get().getString(R.string.migration_done), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void neitherAMissingListNorAClosedScreenEndsInACrash() throws InterruptedException {
        // Without a contacts extra the scan finds nothing, yet the screen still closes and no
        // events are left.
        MigrateActivity activity = start(null).get();
        scanned(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(activity.isFinishing());
        assertTrue(SimpleStorage.openPreferences().unprocessedEvents().isEmpty());

        ActivityController<MigrateActivity> closed = start(new ArrayList<>(List.of("5551234")));
        scanned(closed.get());
        // Destroyed after the scan finished but before the delayed close fires.
        closed.pause().stop().destroy();
        closed.get().task.activityRef.clear(); // collected, as the weak reference allows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The one match, 5551234 against the dash-formatted number, is still stored even though
        // its activity is gone.
        assertEquals(1, SimpleStorage.openPreferences().unprocessedEvents().size());
    }
}
