/*
 * Takes a list of digit strings from the "contacts" extra and scans the device contacts in a
 * background task. A contact matches when its phone numbers, converted to digits, appear in that
 * list, and each match is stored in SimpleStorage as a whitelisting event. A non-cancellable wait
 * dialog stays up during the scan. Three seconds after the scan the dialog closes, the activity
 * finishes and a toast reports completion; destroying the activity first cancels the task so these
 * UI steps are skipped.
 */
package de.talrolia.vault.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import de.talrolia.vault.R;
import de.talrolia.vault.prefs.SimpleStorage;

import app.util.WaitDialogFactory;
import app.contacts.Contact;
import app.contacts.ContactUtil;
import app.contacts.KeypadEncoder;
import app.event.ContactWhitelistedEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class MigrateActivity extends AppCompatActivity {

    public static class MigrationTask extends AsyncTask<Set<String>, Void, Void> {

        /**
         * Weak, so a long contact scan does not keep a destroyed activity alive.
         */
        public WeakReference<Activity> activityRef;
        public AlertDialog progressDialog;

        public final SimpleStorage storage = SimpleStorage.openPreferences();

        public MigrationTask(MigrateActivity activity) {
            activityRef = new WeakReference<>(activity);
            progressDialog = WaitDialogFactory.createWaitDialog(activity, activity.getString(R.string.migration_loading));
        }

        @SafeVarargs
        @Override
        public final Void doInBackground(Set<String> ... search) {
            ContactUtil.listContacts((id, name, phoneNumbers, lookupKey) -> {
                // Only search[0] is read; a contact matches when its digit form is an exact member
                // of the set.
                if (search[0].contains(KeypadEncoder.convertToDigits(phoneNumbers))) {
                    Contact contact = new Contact(id, name, phoneNumbers);
                    ContactWhitelistedEvent event = new ContactWhitelistedEvent(contact, true);
                    // Nothing is whitelisted directly here; the event, flagged true, is added to
                    // the unprocessed events in storage.
                    storage.unprocessedEvents$Add(event);
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // cancel(false) in onDestroy lets the scan finish but skips the UI steps here.
            if (isCancelled() || activityRef.get() == null) {
                return;
            }
            // onPostExecute runs on the main thread, so this Handler posts to the main looper and
            // the 3000 ms delay passes before the dialog closes.
            new Handler().postDelayed(
                () -> Optional.ofNullable(activityRef.get()).filter(activity -> !activity.isDestroyed()).ifPresent(activity -> activity.runOnUiThread(() -> {
                    progressDialog.dismiss();
                    activity.finish();
                    Toast.makeText(activity, R.string.migration_done, Toast.LENGTH_LONG).show();
                })), 3000
            );
        }

        @Override
        public void onPreExecute() {
            // Non-cancellable so the dialog cannot be dismissed while the scan runs.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    public MigrationTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.migration_page);
        Intent intent = getIntent();
        // A missing "contacts" extra migrates nothing; the set gives constant-time lookups per contact.
        Set<String> search = new HashSet<>(Optional.ofNullable(intent.getStringArrayListExtra("contacts")).orElse(new ArrayList<>()));
        task = new MigrationTask(this);
        task.execute(search);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With false the background scan is not interrupted; only the later UI steps are skipped.
        task.cancel(false);
    }

}
