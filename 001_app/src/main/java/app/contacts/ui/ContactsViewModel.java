/*
 * Exposes the repository's contact list to the UI. Each getContacts call queues a fresh load on
 * the repository's worker thread; setQuery removes whitespace from the query, lower-cases it and
 * republishes the filtered list when no load is running.
 */
package app.contacts.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.contacts.Contact;

import java.util.List;

public class ContactsViewModel extends ViewModel {
    public ContactsRepository repository = new ContactsRepository();

    public void setQuery(String query) {
        repository.query = query.replaceAll("\\s", "").toLowerCase();
        // while loading, the loader publishes the filtered list itself
        if (!repository.loading) {
            repository.contactsLiveData.postValue(repository.filteredContacts());
        }
    }

    public LiveData<List<Contact>> getContacts() {
        repository.executor.execute(() -> repository.refresh());
        return repository.contactsLiveData;
    }
}
