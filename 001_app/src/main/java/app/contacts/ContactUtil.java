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

import java.util.Collections;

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
     * Calls the listener for each phone number of the device contacts, in the order of their names.
     */
    public static void listContacts(ContactListener listener) {
        listPhones(listener, null, null);
    }

    /**
     * Calls the listener for each phone number of the contacts with these ids (Contacts._ID).
     */
    public static void listContactsByIds(ContactListener listener, String[] ids) {
        String placeholders = String.join(",", Collections.nCopies(ids.length, "?"));
        listPhones(listener, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN (" + placeholders + ")", ids);
    }

    private static void listPhones(ContactListener listener, String selection, String[] selectionArgs) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        try (Cursor cursor = App.instance.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY)) {
            while (cursor != null && cursor.moveToNext()) {
                listener.onContact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3));
            }
        }
    }
}
