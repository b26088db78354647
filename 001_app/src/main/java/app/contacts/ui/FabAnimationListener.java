/*
 * When the animation it listens to ends, whether it finished or was cancelled, the contacts
 * fragment's addContact button is extended.
 */
package app.contacts.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import de.talrolia.vault.features.contacts.ContactsListFragment;

public class FabAnimationListener extends AnimatorListenerAdapter {
    public final ContactsListFragment fragment;

    public FabAnimationListener(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.addContact.extend();
    }
}
