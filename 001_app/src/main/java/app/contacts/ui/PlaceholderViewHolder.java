/*
 * Holder for the adapter's trailing placeholder row; it has no contact, so binding and selection
 * leave its view unchanged.
 */
package app.contacts.ui;

import android.view.View;

import app.contacts.Contact;

public class PlaceholderViewHolder extends ContactRowHolder {
    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Contact contact) {
        // do nothing
    }

    @Override
    public void setSelectedState(boolean selectedState) {
        // do nothing
    }
}
