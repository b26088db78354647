/*
 * Binder callback that, whatever status arrives, asks the fragment to refresh its app list through
 * VaultInsideFragment.postRunnable.
 */
package app.ui.appsearch;

import de.talrolia.vault.ui.main.VaultInsideFragment;

import app.ipc.IStatusListener;

public class VaultFragmentCallback extends IStatusListener.Stub {

    public final VaultInsideFragment fragment;

    public VaultFragmentCallback(VaultInsideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStatus(int status){
        VaultInsideFragment.postRunnable(fragment, fragment::refreshApps);
    }
}
