/*
 * One row of the contacts list. bind fills the name, photo, number and checkbox from a Contact. A
 * tap on the card or on the checkbox runs toggleWhitelist, which flips the contact's whitelisted
 * flag, updates the checkbox and badge, writes the flag back into the bound Contact and posts a
 * ContactWhitelistedEvent on the app event bus for the list fragment to pass on. setSelectedState
 * shows or hides the initial letter and the divider.
 */
package de.talrolia.vault.features.contacts;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.talrolia.vault.util.VaultUtils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.refactor.library.SmoothCheckBox;

import com.pkmmte.view.CircularImageView;
import com.squareup.picasso.Picasso;

import de.talrolia.vault.App;
import de.talrolia.vault.R;
import app.event.ContactWhitelistedEvent;
import app.contacts.Contact;
import app.contacts.ui.ContactRowHolder;
import app.contacts.ui.ContactsAdapter;

public class ContactsItemViewHolder extends ContactRowHolder {

    @BindView(R.id.card) public CardView card;
    @BindView(R.id.contactName) public TextView contactNameView;
    @BindView(R.id.contactCheckBox) public SmoothCheckBox checkBox;
    @BindView(R.id.contactPicture) public CircularImageView contactPicture;
    @BindView(R.id.firstLetter) public TextView firstLetter;
    @BindView(R.id.divider) public View divider;
    @BindView(R.id.contactPhoneNumber) public TextView contactPhoneNumber;
    @BindView(R.id.contactBadge) public TextView contactBadge;

    /**
     * Set by bind and changed in place by toggleWhitelist, so the new flag is seen by anything
     * holding the same Contact object.
     */
    public Contact contactItem;
    /**
     * setSelectedState shows the first character of this field (none for an empty name), so bind
     * runs first.
     */
    public String contactName = "";
    public Boolean selected = false;

    @OnClick(R.id.card)
    void onCardClick() {
        toggleWhitelist();
    }

    @OnClick(R.id.contactCheckBox)
    void onCheckboxClicked() {
        toggleWhitelist();
    }

    public final void toggleWhitelist() {
        // The new state inverts the model flag, not the checkbox.
        final boolean checked = !contactItem.whitelisted;
        VaultUtils.logItemEvent("feature",
               "contacts",
               checked
                       ? "contact_added_to_whitelisted"
                       : "contact_removed_from_whitelist");
        checkBox.setAnimDuration(1);
        checkBox.setChecked(checked, true);


        // INVISIBLE keeps the badge's space, so the row does not reflow on toggle.
        contactBadge.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
        contactItem.whitelisted = checked;
        // Posted after the flag is written, so subscribers see the updated contact.
        App.instance.eventBus.post(new ContactWhitelistedEvent(contactItem, checked));
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        this.selected = isSelected;
        firstLetter.setText(ContactsAdapter.initial(contactName));
        firstLetter.setVisibility(selected ? View.VISIBLE : View.GONE);
        divider.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bind(Contact contact) {
        contactItem = contact;
        contactName = contact.name;
        contactNameView.setText(contactName);
        final String photoUri = contact.photoUri;
        if (photoUri == null) {
            contactPicture.setImageResource(R.drawable.ic_contact_placeholder);
        } else {
            Picasso.get()
                   .load(Uri.parse(photoUri))
                   .placeholder(R.drawable.ic_contact_placeholder)
                   .into(contactPicture);
        }
        contactPhoneNumber.setText(contact.number);
        // Set without animation, so a recycled row shows its state at once.
        checkBox.setChecked(contact.whitelisted, false);
        final boolean show = checkBox.isChecked();
        contactBadge.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public ContactsItemViewHolder(View itemView) {
        super(itemView);
        // Fills the bound fields and click handlers; the views are null until this has run.
        ButterKnife.bind(this, itemView);
    }

}
