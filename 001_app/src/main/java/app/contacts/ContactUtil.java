package app.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import de.talrolia.vault.App;
import de.talrolia.vault.features.contacts.AccountSyncCheckWorker;

/**
 * Device contacts of this profile, their sync, and the watch on accounts that may bring contacts
 * back in.
 */
public class ContactUtil {

    /**
     * Gets one phone number of a contact at a time.
     */
    public interface ContactListener {
        void onContact(String name, String photoUri, String number, String lookupKey);
    }

    private static OnAccountsUpdateListener accountsListener;

    /**
     * Runs the account-sync check once whenever the accounts of this profile change.
     */
    public static synchronized void listenForAccountChanges() {
        if (accountsListener == null) {
            accountsListener = accounts -> WorkManager.getInstance(App.instance)
                    .enqueue(OneTimeWorkRequest.from(AccountSyncCheckWorker.class));
            AccountManager.get(App.instance).addOnAccountsUpdatedListener(accountsListener, App.mainHandler, false);
        }
    }

    public static synchronized void stopListenForAccountChanges() {
        if (accountsListener != null) {
            AccountManager.get(App.instance).removeOnAccountsUpdatedListener(accountsListener);
            accountsListener = null;
        }
    }

    /**
     * Turns off automatic contact sync for every account of this profile.
     */
    public static void disableContactSync() {
        for (Account account : AccountManager.get(App.instance).getAccounts()) {
            ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
        }
    }

    /**
     * Calls the listener for each phone number of the device contacts.
     */
    public static void listContacts(ContactListener listener) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        try (Cursor cursor = App.instance.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                listener.onContact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
        }
    }
}
