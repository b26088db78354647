/*
 * Shows the contacts from an activity-scoped ContactsViewModel in a searchable, letter-indexed
 * list, lets the user add a contact through the system editor, and relays each whitelist change.
 * Row toggles and saved new contacts arrive as ContactWhitelistedEvent on the event bus.
 * onContactChecked sends each one to the connected service or, when that is not connected, queues
 * it in SimpleStorage, and onCreate calls ContactsRepository.sendUnprocessedEvents before loading.
 * Adding runs onAddContactClick, the activity result, getContactIdsFromIntent, listContactsByIds,
 * showWhitelistDialog, then saveContact. ContactFetchFinishedEvent fades in the add button, and
 * the button hides while the soft keyboard is up.
 */
package de.talrolia.vault.features.contacts;

import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.reddit.indicatorfastscroll.FastScrollItemIndicator;
import com.reddit.indicatorfastscroll.FastScrollerThumbView;
import com.reddit.indicatorfastscroll.FastScrollerView;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import app.event.ContactFetchFinishedEvent;
import app.event.ContactWhitelistedEvent;
import app.ipc.FileDialogLauncher;
import de.talrolia.vault.prefs.SimpleStorage;
import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import de.talrolia.vault.ui.customview.ConstraintLayoutDetectSoftKeyboard;
import app.contacts.Contact;
import de.talrolia.vault.util.ContactUtil;
import app.contacts.KeypadEncoder;
import app.contacts.ui.ContactsAdapter;
import app.contacts.ui.ContactsRepository;
import app.contacts.ui.ContactsViewModel;
import app.contacts.ui.FabAnimationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactsListFragment extends BaseFragment implements ConstraintLayoutDetectSoftKeyboard.SoftKeyboardListener {

    @BindView(R.id.contacts_list) public RecyclerView contactsList;
    @BindView(R.id.contacts_search) public FloatingSearchView searchView;
    @BindView(R.id.add_contact) public ExtendedFloatingActionButton addContact;
    @BindView(R.id.add_contact_view) public View addContactView;
    @BindView(R.id.fetch_progress) public ProgressBar fetchProgress;
    @BindView(R.id.empty_contacts) public TextView emptyContacts;
    @BindView(R.id.alphabetIndex) public FastScrollerView alphabetIndex;
    @BindView(R.id.alphabetIndex_thumb) public FastScrollerThumbView alphabetIndexThumb;
    @BindView(R.id.constraint_contacts) public ConstraintLayoutDetectSoftKeyboard mainLayout;

    public ContactsAdapter adapter;
    public ContactsViewModel viewModel;

    /**
     * Adds a contact the user just created and scrolls the list to it. A contact with an empty
     * number returns at once: no event is posted and the list is unchanged.
     */
    public final void saveContact(Contact contact) {
        if (contact.number.isEmpty()) {
            return;
        }

        //Publish the whitelist state of the new contact
        App.instance.eventBus.post(new ContactWhitelistedEvent(contact, contact.whitelisted));
        //update contacts view
        ContactsRepository repository = viewModel.repository;
        // The repository's own list is changed in place and re-sorted by name. The same list is
        // then posted, so the observer in onActivityCreated passes it to the adapter.
        repository.contacts.add(contact);
        repository.contacts.sort(ContactsRepository::compareByName);
        repository.contactsLiveData.postValue(repository.contacts);
        // indexOf runs on the sorted list right away, while postValue delivers the list to
        // observers later on the main thread.
        int contactIndex = repository.contacts.indexOf(contact);
        int index = contactIndex;
        // Jumps 50 rows away first so the smooth scroll covers a short distance. For example,
        // index 120 jumps to 70 and index 10 jumps to 60, then both glide to the contact.
        int scrollTo = 50;
        if (index > scrollTo) {
            index -= scrollTo;
        } else {
            index += scrollTo;
        }
        contactsList.scrollToPosition(index);
        contactsList.smoothScrollToPosition(contactIndex);
    }

    /**
     * Returns the fast scroll indicator for the contact at the given position.
     *
     * @param position Position in the contact list
     * @return the first letter of the contact's name, or null past the end of the list
     */
    public FastScrollItemIndicator getSectionForPosition(Integer position) {
        // Positions past the end return null. The indicator is the uppercased first character of
        // the name, e.g. "anna" gives "A"; an empty name gives an empty one.
        if (position < adapter.contacts.size()) {
            Contact contact = adapter.contacts.get(position);
            return new FastScrollItemIndicator.Text(ContactsAdapter.initial(contact.name));
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the result listener to the inherited activityResultListeners, so the add-contact
        // result (request code 2) reaches it.
        activityResultListeners.add(activityResultListener);
        // changes kept while the work copy was not connected go out before the list is loaded
        ContactsRepository.sendUnprocessedEvents();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 1. Prepare ViewModel
        final FragmentActivity activity = requireActivity();
        // Scoped to the activity, so the ViewModel and its repository outlive re-creation of this
        // fragment.
        viewModel = new ViewModelProvider(activity).get(ContactsViewModel.class);
        // 2. Prepare RecyclerView
        adapter = new ContactsAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        contactsList.setLayoutManager(layoutManager);
        contactsList.setAdapter(adapter);
        // 3. Observe contacts
        viewModel.getContacts().observe(this, contacts -> {
            if (contacts == null) {
                contacts = Collections.emptyList();
            }
            adapter.setContacts(contacts);
            emptyContacts.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View contactsLayout = inflater.inflate(R.layout.contacts_list_fragment,
                                               container,
                                               false);
        ButterKnife.bind(this, contactsLayout);
        // The lambda reads viewModel only when the query changes, so it works even though
        // viewModel is assigned later, in onActivityCreated.
        searchView.setOnQueryChangeListener((oldQuery, newQuery) -> viewModel.setQuery(newQuery));
        searchView.setOnHomeActionClickListener(() -> requireActivity().finish());
        // The add button starts collapsed, transparent and gone; onContactFetchFinish fades it in
        // once loading finishes.
        addContact.shrink();
        addContact.setAlpha(0f);
        addContact.setVisibility(View.GONE);
        // getSectionForPosition reads adapter on each call, and adapter is likewise assigned after
        // this runs.
        alphabetIndex.setupWithRecyclerView(contactsList, position -> getSectionForPosition(position));
        alphabetIndexThumb.setupWithFastScroller(alphabetIndex);
        alphabetIndex.setTextAppearanceRes(R.style.ContactsIndexbarText);
        alphabetIndexThumb.setTextAppearanceRes(R.style.ContactsIndexbarThumbText);
        mainLayout.setListener(this);

        return contactsLayout;
    }

    @OnClick(R.id.add_contact)
    void onAddContactClick() {
        // The overlay is made visible before its screen position is read and the reveal runs on
        // it.
        addContactView.setVisibility(View.VISIBLE);
        //get coordinates of the add contact FAB
        int[] fabLocation = new int[2];
        addContact.getLocationOnScreen(fabLocation);
        int[] overlayLocation = new int[2];
        addContactView.getLocationOnScreen(overlayLocation);
        // The reveal starts at the button's centre in the overlay's coordinates. Its radius is that
        // point's distance from the top-left corner, e.g. centre (900, 1700) gives about 1923.
        int cx = fabLocation[0] - overlayLocation[0] + addContact.getWidth() / 2;
        int cy = fabLocation[1] - overlayLocation[1] + addContact.getHeight() / 2;
        float finalRadius = (float) Math.hypot(cx, cy);
        Animator anim = ViewAnimationUtils.createCircularReveal(addContactView,
                                                                cx,
                                                                cy,
                                                                0,
                                                                finalRadius);
        anim.start();
        // Opens the system editor for a new raw contact; finishActivityOnSaveCompleted asks it to
        // return right after saving. Request code 2 is the one activityResultListener checks.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivityForResult(intent, 2);
    }

    public final void showWhitelistDialog(String contactName, String photoUrl, String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A number whose digit form is already in the repository's knownNumbers gets no dialog and
        // is not saved again. Otherwise either answer saves the contact, whitelisted for Yes and
        // not whitelisted for No.
        if (viewModel.repository.knownNumbers.contains(KeypadEncoder.convertToDigits(number))) {
            viewModel.getContacts();
            return;
        }
        builder.setTitle(getString(R.string.new_contact_whitelist_title))
                .setMessage(Html.fromHtml(getResources().getString(R.string.new_contact_whitelist_message,
                                                        TextUtils.htmlEncode(contactName)), Html.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    saveContact(new Contact(contactName, photoUrl, number, true));
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    saveContact(new Contact(contactName, photoUrl, number, false));
                    dialog.dismiss();
                });
        builder.show();
    }

    @Subscribe
    public void onContactChecked(ContactWhitelistedEvent event) {
        // Receives toggles from rows and from saveContact alike, on the posting thread, since no
        // thread mode is given.
        if (FileDialogLauncher.connection().isConnected()) {
            try {
                //If the service is connected - send the change to it
                if (event.whiteListed) {
                    FileDialogLauncher.connection().service.whitelistContact(event.contactData);
                } else {
                    FileDialogLauncher.connection().service.unwhitelistContact(event.contactData);
                }
            } catch (RemoteException ex) {
                // A RemoteException is wrapped in an unchecked exception; the change is not
                // queued.
                throw new RuntimeException(ex);
            }
        } else {
            //keep the event in storage to process it later
            SimpleStorage.openPreferences().unprocessedEvents$Add(event);
        }
    }

    /**
     * Delivered on the main thread because it changes views.
     * Sticky, as the load may finish before this fragment registers in onStart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onContactFetchFinish(ContactFetchFinishedEvent event) {
        // Removing the sticky copy first means each finish is handled once and is not replayed on
        // a later registration.
        App.instance.eventBus.removeStickyEvent(event);
        // An event with finished false only clears the sticky copy.
        if (event.finished) {
            fetchProgress.setVisibility(View.GONE);
            addContact.setVisibility(View.VISIBLE);
            addContact.animate()
                       .alpha(1f)
                       .setDuration(400)
                       .setListener(new FabAnimationListener(this))
                       .start();
        }
    }

    /**
     * The add button makes way for the keyboard while the search is typed, and comes back (once
     * the contacts are loaded) when it hides.
     */
    @Override
    public void onSoftKeyboardShown(boolean shown) {
        // The progress bar's visibility stands for loading, since onContactFetchFinish hides it.
        // For example, if the keyboard hides while contacts are still loading, the button stays
        // gone.
        boolean loading = fetchProgress.getVisibility() == View.VISIBLE;
        addContact.setVisibility(shown || loading ? View.GONE : View.VISIBLE);
    }

    public BaseActivity.ActivityResultListener activityResultListener = new BaseActivity.ActivityResultListener() {
        @Override
        public void onResult(int requestCode, int resultCode, Intent data) {
            // Every result, for any request code, hides the overlay and clears the query, so the
            // full list shows again.
            addContactView.setVisibility(View.GONE);
            viewModel.setQuery("");
            searchView.setSearchText("");
            // Only request 2 with RESULT_OK goes on; a cancelled editor just resets the screen.
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        // listContactsByIds reports each inserted contact's row, and each report
                        // opens showWhitelistDialog.
                        String[] contactIds = getContactIdsFromIntent(requireContext(), data);
                        //Load the data of the inserted contacts
                        ContactUtil.listContactsByIds((name, photoUrl, phoneNumber, lookupKey) ->
                                                              showWhitelistDialog(name,
                                                                                  photoUrl,
                                                                                  phoneNumber),
                                                      contactIds);
                    } else {
                        viewModel.getContacts();
                    }
                }
            }
        }
    };

    /**
     * Queries the URI the editor returned, which requireNonNull demands, and collects the _ID
     * column of each row. A null or empty cursor gives an empty array.
     */
    public final String[] getContactIdsFromIntent(Context context, Intent contactIntent) {
        List<String> result = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Objects.requireNonNull(contactIntent.getData()),
                                                           null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                result.add(id);
            }
        }
        // A cursor with zero rows is still closed here.
        if (cursor != null) {
            cursor.close();
        }

        return result.toArray(new String[0]);
    }

}
