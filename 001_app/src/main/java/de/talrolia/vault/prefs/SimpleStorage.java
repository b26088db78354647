/*
 * Declares the work-profile flag, the list of ContactWhitelistedEvent items and the last contacts
 * backup date that SimpleStorage$$Impl implements; openPreferences obtains an instance through
 * Esperandro with App.instance as the context.
 */
package de.talrolia.vault.prefs;

import de.alrador.esperandro.Esperandro;
import de.talrolia.vault.App;

import app.event.ContactWhitelistedEvent;

import java.util.Date;
import java.util.List;

public interface SimpleStorage {
    boolean sentWorkProfileInfo();

    List<ContactWhitelistedEvent> unprocessedEvents();

    Date lastContactsBackup();

    void unprocessedEvents(List<ContactWhitelistedEvent> unprocessedEvents);

    void unprocessedEvents$Add(ContactWhitelistedEvent event);

    void lastContactsBackup(Date date);

    static SimpleStorage openPreferences() {
        return Esperandro.getPreferences(SimpleStorage.class, App.instance);
    }
}
