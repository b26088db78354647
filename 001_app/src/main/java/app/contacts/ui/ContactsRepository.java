/*
 * Loads the device contacts, skips any entry whose number converts to the same digits as an
 * earlier one, and marks each contact allowed when its digits are in the given whitelist. During a
 * load, the filtered list goes to LiveData after every 25 new contacts and once more at the end,
 * and a sticky event is posted when the load is done. filteredContacts applies the current query
 * and puts names that start with it first; it synchronizes on the repository, as does each change
 * to the contact list.
 */
package app.contacts.ui;

import android.os.RemoteException;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import de.talrolia.vault.App;
import de.talrolia.vault.prefs.SimpleStorage;

import app.contacts.Contact;
import app.contacts.ContactUtil;
import app.contacts.KeypadEncoder;
import app.event.ContactFetchFinishedEvent;
import app.event.ContactWhitelistedEvent;
import app.ipc.FileDialogLauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class ContactsRepository {
    /**
     * A single worker thread, so loads queued by getContacts run one after another.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(1);
    public String query = "";
    /**
     * Read from other threads to decide whether they should publish the filtered list themselves.
     */
    public volatile boolean loading = false;
    public final ArrayList<Contact> contacts = new ArrayList<>();

    public final MutableLiveData<List<Contact>> contactsLiveData = new MutableLiveData<>();
    /**
     * Replaced by the set of digit strings seen in the most recent load.
     */
    public HashSet<String> knownNumbers = new HashSet<>();

    public final void loadContacts(List<String> whitelistedPhoneNumbers) {
        loading = true;
        // a screen that starts after this load still hears that it finished (sticky event)
        App.instance.eventBus.removeStickyEvent(ContactFetchFinishedEvent.class);
        synchronized (this) {
            contacts.clear();
        }
        knownNumbers.clear();

        // Counts contacts added since the last intermediate publication.
        final AtomicInteger counter = new AtomicInteger();
        final HashSet<String> seen = new HashSet<>();

        ContactUtil.listContacts((name, photoUri, number, lookupKey) -> {
            // skip entries whose number was already added
            String digits = KeypadEncoder.convertToDigits(number);
            if (!seen.contains(digits)) {
                counter.getAndIncrement();

                // The whitelist is matched against the converted digits, not the raw number.
                final boolean allowed = whitelistedPhoneNumbers.contains(digits);
                final Contact contact = new Contact(name, photoUri, number, allowed);
                synchronized (this) {
                    contacts.add(contact);
                }
                // Intermediate snapshots let the list fill in during the load; with 60 contacts,
                // posts follow the 25th and 50th, and the final post delivers all 60.
                if (counter.get() >= 25) {
                    counter.set(0);
                    contactsLiveData.postValue(filteredContacts());
                }
            }
            seen.add(digits);
        });
        knownNumbers = seen;
        contactsLiveData.postValue(filteredContacts());


        loading = false;
        App.instance.eventBus.postSticky(new ContactFetchFinishedEvent(true));
    }

    /**
     * Case-insensitive order by comparing lower-cased names; a null name throws.
     */
    public static int compareByName(Contact a, Contact b) {
        final String aName = a.name;
        final String bName = b.name;

        return aName.toLowerCase().compareTo(bName.toLowerCase());
    }

    public final boolean matches(String query, String name) {
        // A plain substring test; the filter passes a lower-cased name with spaces removed.
        return name.contains(query);
    }

    public final synchronized List<Contact> filteredContacts() {
        // An empty query yields a read-only copy in load order, so later changes to contacts never
        // show through.
        if (query.isEmpty()) {
            return Collections.unmodifiableList(new ArrayList<>(contacts));
        }
        return contacts.stream()
                .filter(x -> matches(query, x.getDisplayName().replace(" ", "").toLowerCase()))
                .sorted((o1, o2) -> {
                    final String name1 = o1.getDisplayName().replaceAll("\\s", "").toLowerCase();
                    final String name2 = o2.getDisplayName().replaceAll("\\s", "").toLowerCase();

                    final boolean name1Starts = name1.startsWith(query);
                    final boolean name2Starts = name2.startsWith(query);
                    if (name1Starts == name2Starts) {
                        // same expected order
                        return 0;
                    }
                    return name1Starts ? -1 : 1;
                })
                .collect(Collectors.toList());
    }

    public void refresh() {
        try {
            loadContacts(FileDialogLauncher.getService().getAllowedNumbers());
        } catch (RemoteException e) {
            // the work copy is gone: the contacts are shown, none of them ticked
            Log.w("ContactsRepository", "refresh: no whitelist from the work profile", e);
            loadContacts(Collections.emptyList());
        }
    }

    /**
     * Sends the whitelist changes queued while the work copy's service was not connected, in their
     * order, once it is; they stay queued when it is not, or when sending fails.
     */
    public static void sendUnprocessedEvents() {
        final SimpleStorage storage = SimpleStorage.openPreferences();
        final List<ContactWhitelistedEvent> events = storage.unprocessedEvents();
        if (events.isEmpty() || !FileDialogLauncher.connection().isConnected()) {
            return;
        }
        try {
            for (ContactWhitelistedEvent event : events) {
                if (event.whiteListed) {
                    FileDialogLauncher.connection().service.whitelistContact(event.contactData);
                } else {
                    FileDialogLauncher.connection().service.unwhitelistContact(event.contactData);
                }
            }
            // The queue is cleared only after the loop completes, so a failure midway leaves every
            // event queued, including those already sent.
            storage.unprocessedEvents(new ArrayList<>());
        } catch (RemoteException e) {
            Log.w("ContactsRepository", "sendUnprocessedEvents: kept for the next connection", e);
        }
    }
}
