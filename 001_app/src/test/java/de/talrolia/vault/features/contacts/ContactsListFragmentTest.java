package de.talrolia.vault.features.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.contacts.Contact;
import app.contacts.FakeContactsProvider;
import app.ipc.FileDialogLauncher;
import common.app.core.ipc.ShelterBinder;
import de.talrolia.vault.App;
import de.talrolia.vault.R;
import de.talrolia.vault.prefs.ContactWhitelist;
import de.talrolia.vault.prefs.SimpleStorage;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ContactsListFragmentTest {
    FakeContactsProvider contacts;
    ContactsListActivity activity;
    ContactsListFragment fragment;

    /** The device's contacts; the work copy's service linked, Bob's number already whitelisted there. */
    @Before
    public void setUp() {
        contacts = FakeContactsProvider.install();
        contacts.add("bob", "555-1234", "(555) 1234");
        contacts.add("Anna", "+49 30 1111");
        contacts.add("Bud", "555 1234");
        contacts.add("carl", "0171 22");
        contacts.add("", "999");
        FileDialogLauncher.instance.service = new ShelterBinder(RuntimeEnvironment.getApplication());
        FileDialogLauncher.instance.mainService = new ShelterBinder(RuntimeEnvironment.getApplication());
        ContactWhitelist.instance().whitelistedPhoneNumbers$Add("5551234");
    }

    @After
    public void unlink() {
        FileDialogLauncher.instance.service = null;
        FileDialogLauncher.instance.mainService = null;
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    void open() throws InterruptedException {
        activity = Robolectric.buildActivity(ContactsListActivity.class).setup().get();
        fragment = (ContactsListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitUntil(() -> fragment.fetchProgress.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> shown() {
        return fragment.adapter.contacts.stream().map(c -> c.name + (c.whitelisted ? "+" : "")).collect(Collectors.toList());
    }

    ContactsItemViewHolder row(int position) {
        fragment.contactsList.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        fragment.contactsList.layout(0, 0, 1000, 3000);
        return (ContactsItemViewHolder) fragment.contactsList.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsContactsByNameOncePerNumberWithWhitelistTicksAndSearch() throws InterruptedException {
        open();
        // bob's second number and Bud's are the same digits: shown once, under the first name
        assertEquals(List.of("", "Anna", "bob+", "carl"), shown());
        assertEquals(View.VISIBLE, fragment.addContact.getVisibility());
        ContactsItemViewHolder bob = row(2);
        assertTrue(bob.checkBox.isChecked());
        assertEquals(View.VISIBLE, bob.contactBadge.getVisibility());
        assertEquals("B", bob.firstLetter.getText().toString());
        assertEquals(View.VISIBLE, bob.firstLetter.getVisibility());
        assertFalse(row(1).checkBox.isChecked());
        assertEquals("A", fragment.getSectionForPosition(1).toString());

        fragment.searchView.setSearchText("ar");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("carl"), shown());
        assertEquals(View.GONE, fragment.emptyContacts.getVisibility());
        fragment.searchView.setSearchText("xyz");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fragment.emptyContacts.getVisibility());
    }

    @Test
    public void tappingAContactWhitelistsItInTheWorkCopyAndTappingAgainRemovesIt() throws InterruptedException {
        open();
        ContactsItemViewHolder anna = row(1);
        anna.card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("49301111"));
        assertTrue(anna.checkBox.isChecked());
        assertEquals(View.VISIBLE, anna.contactBadge.getVisibility());

        anna.checkBox.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("49301111"));
        assertEquals(View.INVISIBLE, anna.contactBadge.getVisibility());
        assertTrue(SimpleStorage.openPreferences().unprocessedEvents().isEmpty());
    }

    @Test
    public void changesWhileTheCopiesAreApartAreQueuedAndSentOnceLinked() throws InterruptedException {
        FileDialogLauncher.instance.mainService = null;
        open();
        row(1).card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(2).card.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, SimpleStorage.openPreferences().unprocessedEvents().size());
        assertFalse(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("49301111"));
        assertTrue(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("5551234"));

        FileDialogLauncher.instance.link(new ShelterBinder(RuntimeEnvironment.getApplication()));
        assertTrue(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("49301111"));
        assertFalse(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("5551234"));
        assertTrue(SimpleStorage.openPreferences().unprocessedEvents().isEmpty());
    }

    @Test
    public void aNewContactIsOfferedForTheWhitelistAndInsertedInOrder() throws InterruptedException {
        open();
        fragment.addContact.performClick();
        Intent insert = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals(View.VISIBLE, fragment.addContactView.getVisibility());

        long id = contacts.add("Bert", "0800 55");
        shadowOf(activity).receiveResult(insert, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
        assertEquals(View.GONE, fragment.addContactView.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ContactWhitelist.instance().whitelistedPhoneNumbers().contains("080055"));
        assertEquals(List.of("", "Anna", "Bert+", "bob+", "carl"), shown());
        assertTrue(fragment.adapter.contacts.contains(new Contact("Bert", null, "0800 55")));
    }
}
