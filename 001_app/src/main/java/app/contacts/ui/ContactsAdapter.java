/*
 * Shows contacts in a RecyclerView with one extra placeholder row after the last contact, and
 * offers sections by initial letter for fast scrolling. The whole list is swapped in through
 * setContacts, which also recomputes the set of contacts that begin a new initial; a bound row is
 * marked selected when its contact is in that set. The list is guarded by lock and the header set
 * by its own monitor, and every method that holds both takes lock first.
 */
package app.contacts.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.Contact;

import de.talrolia.vault.R;
import de.talrolia.vault.features.contacts.ContactsItemViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter implements SectionIndexer {
    public final Object lock = new Object();
    public List<Contact> contacts = new ArrayList<>();
    public final HashSet<Contact> sectionHeaders = new HashSet<>();
    public ArrayList<Integer> mSectionPositions = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        // The view type is the layout resource id itself, so it is inflated directly; any other
        // type becomes a placeholder.
        View v = li.inflate(viewType, parent, false);
        if (viewType == R.layout.contacts_list_item)
            return new ContactsItemViewHolder(v);
        return new PlaceholderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactRowHolder holder1 = (ContactRowHolder)holder;
        synchronized (lock) {
            // The trailing placeholder sits at position contacts.size() and is skipped here, so it
            // is never bound.
            if (position < contacts.size()) {
                final Contact contact = contacts.get(position);
                holder1.bind(contact);
                synchronized (sectionHeaders) {
                    holder1.setSelectedState(sectionHeaders.contains(contact));
                }
            }
        }
    }

    @Override
    public Object[] getSections() {
        // One section per distinct initial in list order, with its first position kept in
        // mSectionPositions for getPositionForSection; names Anna, Adam, Ben give sections A and B
        // at positions 0 and 2.
        List<String> sections = new ArrayList<>(26);
        mSectionPositions = new ArrayList<>(26);
        for (int i = 0, size = contacts.size(); i < size; i++) {
            String section = initial(contacts.get(i).name);
            if (!sections.contains(section)) {
                sections.add(section);
                mSectionPositions.add(i);
            }
        }
        return sections.toArray(new String[0]);
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Depends on getSections having run first, since mSectionPositions is rebuilt there.
        return mSectionPositions.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    public void setContacts(List<Contact> contacts) {
        synchronized (lock) {
            this.contacts = contacts;
            updateSectionHeaders();
            notifyDataSetChanged();
        }
    }

    public final void updateSectionHeaders() {
        synchronized (lock) {
            if (contacts.isEmpty()) {
                return;
            }

            // Starting from the first contact, each contact whose initial differs from the last
            // header's becomes a header; with Anna, Adam, Ben the headers are Anna and Ben.
            Contact last = contacts.get(0);
            synchronized (sectionHeaders) {
                sectionHeaders.clear();
                sectionHeaders.add(contacts.get(0));
                for (final Contact c : contacts) {
                    if (!initial(last.name).equals(initial(c.name))) {
                        sectionHeaders.add(c);
                        last = c;
                    }
                }
            }
        }
    }

    /**
     * The upper-case first letter of a name, that sections and headers go by; none for an empty name.
     */
    public static String initial(String name) {
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase();
    }

    @Override
    public int getItemCount() {
        synchronized (lock) {
            // The +1 is the placeholder row after the contacts, so an empty list still shows one
            // row.
            return contacts.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (lock) {
            if (position == contacts.size()) {
                return R.layout.contacts_list_item_dummy;
            }
            return R.layout.contacts_list_item;
        }
    }
}
