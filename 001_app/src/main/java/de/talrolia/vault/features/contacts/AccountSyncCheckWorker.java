/*
 * Runs in the background and, only on the work-profile side, turns contact sync off and deletes
 * every contact whose number is not on the whitelist. doWork calls
 * disableSyncAndRemoveUnwhitelisted, which walks the contacts through ContactUtil.listContacts and
 * hands each one to removeContact together with the whitelist set. Sync is switched off first and
 * unconditionally. Deletion waits until whitelistPopulated returns true, so no contact is removed
 * before then.
 */
package de.talrolia.vault.features.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.talrolia.vault.util.VaultUtils;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.ContactWhitelist;
import de.talrolia.vault.util.ContactUtil;
import app.contacts.KeypadEncoder;

import java.util.Set;

/**
 * Disables the contact sync and removes every contact whose number is not whitelisted.
 */
public class AccountSyncCheckWorker extends Worker {

    private static final String TAG = "AccountSyncCheckWorker";

    public AccountSyncCheckWorker(Context context,
                                  WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        if (VaultUtils.isWorkProfileSide(App.instance)) {
            disableSyncAndRemoveUnwhitelisted();
        }


        // Success is returned on both sides, so WorkManager records the run as done and does not
        // retry it.
        return new Result.Success();
    }

    public static void disableSyncAndRemoveUnwhitelisted() {
        Log.d(TAG, "doWork: disabling Sync");
        ContactUtil.disableContactSync();
        Log.d(TAG, "doWork: populating remove unwhitelisted contacts");
        ContactWhitelist contactWhitelist = ContactWhitelist.instance();
        // The set is fetched once and captured by the callback, so every contact in this walk is
        // checked against the same set.
        final Set<String> whitelistPhoneNumbers = contactWhitelist.whitelistedPhoneNumbers();
        if (contactWhitelist.whitelistPopulated()) {
            ContactUtil.listContacts((name, photoUrl, number, lookupKey) ->
                                             removeContact(whitelistPhoneNumbers,
                                                           name,
                                                           photoUrl,
                                                           number,
                                                           lookupKey));
        }
    }

    public static void removeContact(Set<String> whitelistPhoneNumbers,
                                     String name,
                                     String photoUrl,
                                     String number,
                                     String lookupKey) {
        // The stored numbers must be in the form KeypadEncoder.convertToDigits produces, since
        // only that form of the contact's number is looked up.
        if (!whitelistPhoneNumbers.contains(KeypadEncoder.convertToDigits(number))) {
            Log.d(TAG, "doWork: remove contact " + number);
            // Deleting through the lookup URI removes the whole contact, not just this number.
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                                  lookupKey);
            App.instance.getContentResolver().delete(contactUri, null, null);
        }
    }
}
