/*
 * Sets up a work-profile copy with two fake contacts, an account whose contacts sync is on, and a
 * whitelist holding Anna's number in digits. runCheck then runs AccountSyncCheckWorker through
 * WorkManager and waits for it to succeed. Before the whitelist has been read through the service,
 * the check only turns the sync off. After a listEntries call, it also removes the contacts that
 * are not whitelisted.
 */
package de.talrolia.vault.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.ContactsContract;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.contacts.FakeContactsProvider;
import app.contacts.KeypadEncoder;
import common.app.core.ipc.ShelterBinder;
import de.talrolia.vault.FreshProcess;
import de.talrolia.vault.prefs.ContactWhitelist;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncCheckWorkerTest {
    Application app;
    FakeContactsProvider contacts;
    /**
     * setUp adds this account and turns on automatic contacts sync for it; the first test checks
     * that the worker turns it off.
     */
    Account account = new Account("user@example.com", "com.example");

    /** The work profile's copy, with two contacts synced in by an account; Anna is on its whitelist. */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before the fake provider is installed, so the whole setup is the work copy's.
        FreshProcess.enterWorkProfile();
        contacts = FakeContactsProvider.install();
        contacts.add("Anna", "+49 30 1111");
        contacts.add("bob", "555-1234");
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        // Stored in digit form, the same form that listEntries returns.
        ContactWhitelist.instance().whitelistedPhoneNumbers$Add(KeypadEncoder.convertToDigits("+49 30 1111"));
    }

    void runCheck() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        OneTimeWorkRequest check = OneTimeWorkRequest.from(AccountSyncCheckWorker.class);
        // get() waits only until the request is enqueued, not until the work is done.
        workManager.enqueue(check).getResult().get();
        // At most 3000 rounds of about 10 ms, so roughly 30 s. Each round idles the main looper
        // and stops once the work reaches a finished state.
        for (int i = 0; i < 3000 && !workManager.getWorkInfoById(check.getId()).get().getState().isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failed, cancelled or still-running worker fails here.
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(check.getId()).get().getState());
    }

    @Test
    public void turnsSyncOffButDeletesNothingBeforeTheWhitelistWasPopulated() throws Exception {
        runCheck();
        assertFalse(ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY));
        // Both names remain, in insertion order.
        assertEquals(List.of("Anna", "bob"), contacts.names());
    }

    @Test
    public void onceTheWhitelistSyncRanOnlyWhitelistedContactsStay() throws Exception {
        // the main copy's whitelist sync (ContactPermissionPrefController) reads it through this
        // copy's service; what the sync writes lands in the main copy's own store, not here
        new ShelterBinder(app).listEntries();
        runCheck();
        assertEquals(List.of("Anna"), contacts.names());
    }
}
