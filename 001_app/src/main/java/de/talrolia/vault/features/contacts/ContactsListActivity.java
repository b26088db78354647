/*
 * Screen hosting the contacts list: inflates a layout with a container and, on first creation
 * only, places a ContactsListFragment in it.
 */
package de.talrolia.vault.features.contacts;

import android.os.Bundle;

import de.talrolia.vault.R;
import app.ui.base.BaseActivity;

public class ContactsListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_list_activity);
        // a re-created screen keeps the fragment the fragment manager restored
        if (savedInstanceState == null) {
            // commitNow attaches the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new ContactsListFragment(), null)
                    .commitNow();
        }
    }
}
