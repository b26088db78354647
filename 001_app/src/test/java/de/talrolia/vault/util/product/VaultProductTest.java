/*
 * Checks under Robolectric that the account-sync check follows the contact-management preference.
 * With the preference on, onAppCreated enqueues unique work named checkAccountSync, and adding an
 * account to the shadow AccountManager enqueues further AccountSyncCheckWorker requests. With it
 * off, a second onAppCreated cancels that unique work, and a new account adds no requests. The
 * steps share one WorkManager and one preference instance, so they must run in this order.
 */
package de.talrolia.vault.util.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import de.talrolia.vault.features.contacts.AccountSyncCheckWorker;
import de.talrolia.vault.prefs.DefaultPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VaultProductTest {

    /**
     * Blocks on WorkManager's future with get(). A true unique looks up by unique-work name,
     * otherwise by tag. The worker's class name works as a tag because WorkManager tags every
     * request with its worker class.
     */
    static List<WorkInfo> work(String tagOrName, boolean unique) throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        return (unique ? workManager.getWorkInfosForUniqueWork(tagOrName) : workManager.getWorkInfosByTag(tagOrName)).get();
    }

    @Test
    public void accountSyncWorkFollowsContactManagement() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DefaultPrefs.instance().enableContactManagement(true);
        Product.getCurrent().onAppCreated();
        List<WorkInfo> infos = work("checkAccountSync", true);
        assertEquals(1, infos.size());
        assertEquals(WorkInfo.State.ENQUEUED, infos.get(0).getState());

        // an account change runs the check once more
        shadowOf(AccountManager.get(app)).addAccount(new Account("user", "com.example"));
        // The count under the worker's class tag must pass one, so the added account must have
        // enqueued a request beyond the one already there.
        assertTrue(work(AccountSyncCheckWorker.class.getName(), false).size() > 1);

        DefaultPrefs.instance().enableContactManagement(false);
        Product.getCurrent().onAppCreated();
        assertEquals(WorkInfo.State.CANCELLED, work("checkAccountSync", true).get(0).getState());
        // Counted after disabling, and cancelled requests stay in the list. If the account
        // listener no longer enqueues, the count after the next account change must stay the same.
        int checks = work(AccountSyncCheckWorker.class.getName(), false).size();
        shadowOf(AccountManager.get(app)).addAccount(new Account("other", "com.example"));
        assertEquals(checks, work(AccountSyncCheckWorker.class.getName(), false).size());
    }
}
