/*
 * Base for the contacts adapter's rows; each holder takes a contact and a selected state, which
 * placeholder rows ignore.
 */
package app.contacts.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.Contact;

public abstract class ContactRowHolder extends RecyclerView.ViewHolder {
    public ContactRowHolder(View itemView) {
        super(itemView);
    }

    abstract public void bind(Contact contact);

    abstract public void setSelectedState(boolean selectedState);
}
