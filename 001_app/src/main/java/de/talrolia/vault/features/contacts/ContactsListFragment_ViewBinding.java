/*
 * Wires ContactsListFragment to its inflated layout. The constructor finds each view by id, casts
 * it to the field's type and assigns it, and sends taps on the add button to onAddContactClick
 * through a debouncing listener. unbind nulls every view field and detaches that listener. The
 * target reference is cleared too, so a second unbind throws IllegalStateException.
 */
package de.talrolia.vault.features.contacts;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.reddit.indicatorfastscroll.FastScrollerThumbView;
import com.reddit.indicatorfastscroll.FastScrollerView;

import de.talrolia.vault.R;
import de.talrolia.vault.ui.customview.ConstraintLayoutDetectSoftKeyboard;

public class ContactsListFragment_ViewBinding implements Unbinder {
    private ContactsListFragment target;

    /**
     * Held so unbind can detach the listener after target.addContact is nulled.
     */
    public View addContactClickView;

    public ContactsListFragment_ViewBinding(final ContactsListFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is absent, naming the field in the message, so a layout
        // missing one of these views fails at bind time.
        target.contactsList = Utils.findRequiredViewAsType(source, R.id.contacts_list, "field 'contactsList'", RecyclerView.class);
        target.searchView = Utils.findRequiredViewAsType(source, R.id.contacts_search, "field 'searchView'", FloatingSearchView.class);
        // addContact needs both the field and a click handler, so it is found once and then cast,
        // instead of using findRequiredViewAsType.
        view = Utils.findRequiredView(source, R.id.add_contact, "field 'addContact' and method 'onAddContactClick'");
        target.addContact = Utils.castView(view, R.id.add_contact, "field 'addContact'", ExtendedFloatingActionButton.class);
        addContactClickView = view;
        // Further taps are ignored until the main thread runs the listener's posted re-enable, so
        // a quick double tap opens only one editor.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddContactClick();
            }
        });
        // addContactView is a plain View, so no cast is needed.
        target.addContactView = Utils.findRequiredView(source, R.id.add_contact_view, "field 'addContactView'");
        target.fetchProgress = Utils.findRequiredViewAsType(source, R.id.fetch_progress, "field 'fetchProgress'", ProgressBar.class);
        target.emptyContacts = Utils.findRequiredViewAsType(source, R.id.empty_contacts, "field 'emptyContacts'", TextView.class);
        target.alphabetIndex = Utils.findRequiredViewAsType(source, R.id.alphabetIndex, "field 'alphabetIndex'", FastScrollerView.class);
        target.alphabetIndexThumb = Utils.findRequiredViewAsType(source, R.id.alphabetIndex_thumb, "field 'alphabetIndexThumb'", FastScrollerThumbView.class);
        target.mainLayout = Utils.findRequiredViewAsType(source, R.id.constraint_contacts, "field 'mainLayout'", ConstraintLayoutDetectSoftKeyboard.class);
    }

    @Override
    public void unbind() {
        ContactsListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.contactsList = null;
        target.searchView = null;
        target.addContact = null;
        target.addContactView = null;
        target.fetchProgress = null;
        target.emptyContacts = null;
        target.alphabetIndex = null;
        target.alphabetIndexThumb = null;
        target.mainLayout = null;

        addContactClickView.setOnClickListener(null);
        addContactClickView = null;
    }
}
