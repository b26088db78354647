/*
 * Wires a contacts row to its ContactsItemViewHolder. The constructor finds each view by id, casts
 * it to the field's type and assigns it, and routes clicks on the card and on the checkbox to
 * onCardClick and onCheckboxClicked. unbind undoes this by clearing the fields and both listeners,
 * and it can run only once per binder.
 */
package de.talrolia.vault.features.contacts;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.refactor.library.SmoothCheckBox;

import com.pkmmte.view.CircularImageView;

import de.talrolia.vault.R;

public class ContactsItemViewHolder_ViewBinding implements Unbinder {
    private ContactsItemViewHolder target;

    /**
     * Kept so unbind can remove the listener after target.card is cleared.
     */
    public View cardClickView;

    public View checkBoxClickView;

    public ContactsItemViewHolder_ViewBinding(final ContactsItemViewHolder target, View source) {
        this.target = target;

        View view;
        // A missing id throws, and this description names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.card, "field 'card' and method 'onCardClick'");
        target.card = Utils.castView(view, R.id.card, "field 'card'", CardView.class);
        cardClickView = view;
        // After an accepted click, the debouncing listener ignores further clicks until the main
        // thread runs its posted re-enable, so a quick double tap toggles only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCardClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.contactCheckBox, "field 'checkBox' and method 'onCheckboxClicked'");
        target.checkBox = Utils.castView(view, R.id.contactCheckBox, "field 'checkBox'", SmoothCheckBox.class);
        checkBoxClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onCheckboxClicked();
            }
        });
        target.contactNameView = Utils.findRequiredViewAsType(source, R.id.contactName, "field 'contactNameView'", TextView.class);
        target.contactPicture = Utils.findRequiredViewAsType(source, R.id.contactPicture, "field 'contactPicture'", CircularImageView.class);
        target.contactPhoneNumber = Utils.findRequiredViewAsType(source, R.id.contactPhoneNumber, "field 'contactPhoneNumber'", TextView.class);
        target.firstLetter = Utils.findRequiredViewAsType(source, R.id.firstLetter, "field 'firstLetter'", TextView.class);
        // divider is a plain View, so no cast is needed.
        target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
        target.contactBadge = Utils.findRequiredViewAsType(source, R.id.contactBadge, "field 'contactBadge'", TextView.class);
    }

    @Override
    public void unbind() {
        ContactsItemViewHolder target = this.target;
        // The target reference serves as the bound flag; a second unbind finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.card = null;
        target.contactNameView = null;
        target.checkBox = null;
        target.contactPicture = null;
        target.firstLetter = null;
        target.divider = null;
        target.contactPhoneNumber = null;
        target.contactBadge = null;

        cardClickView.setOnClickListener(null);
        cardClickView = null;
        checkBoxClickView.setOnClickListener(null);
        checkBoxClickView = null;
    }
}
