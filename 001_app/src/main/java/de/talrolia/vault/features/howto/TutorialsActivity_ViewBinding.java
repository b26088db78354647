/*
 * Wires TutorialsActivity to its layout. The constructor looks up required views in source, fills
 * the seven view fields the activity reads, and attaches click listeners that call
 * target.loadVideo with a fixed video id. Seven tutorials each have two tappable views loading the
 * same id, for fourteen listeners in all. Every listened view is kept in a field so unbind can
 * clear the activity's fields and detach the listeners; unbind works once, and a second call
 * throws IllegalStateException.
 */
package de.talrolia.vault.features.howto;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.talrolia.vault.R;

public class TutorialsActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind and checked there, so a second unbind throws instead of clearing
     * twice.
     */
    public TutorialsActivity target;
    /**
     * References to every view given a listener, kept so unbind can detach them; most of them have
     * no matching field in the activity.
     */
    public View changeIconNameVideoView, cloneAppsVideoView;
    public View changeIconNameButton, cloneAppsButton;
    public View freezeAppsButton, freezeAppsVideoButton;
    public View importFilesButton, importFilesVideoButton;
    public View installAppButton, installAppVideoButton;
    public View manageContactsButton, manageContactsVideoButton;
    public View uninstallVaultButton, uninstallVaultVideoButton;

    /**
     * Each findRequiredView throws IllegalStateException, with the quoted description in its
     * message, when the id is absent from source. A layout missing any of these views therefore
     * fails at bind time.
     */
    public TutorialsActivity_ViewBinding(final TutorialsActivity target, View source) {
        this.target = target;
        View view;

        target.backgroundLayers = Utils.findRequiredViewAsType(source, R.id.tutorial_vault_layers_style, "field 'backgroundLayers'", ImageView.class);
        target.tutorialHeader = Utils.findRequiredViewAsType(source, R.id.tutorial_header, "field 'tutorialHeader'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.tutorial_scroll_view, "field 'scrollView'", ScrollView.class);
        target.gridLayout = Utils.findRequiredViewAsType(source, R.id.tutorials_grid, "field 'gridLayout'", GridLayout.class);
        // Found and cast in two steps because this view is both a field of the activity and a
        // click target; castView throws if it is not an ImageView.
        view = Utils.findRequiredView(source, R.id.tutorial_change_icon_name_video, "field 'changeIconNameVideo' and method 'openChangeIconNameVideo'");
        target.changeIconNameVideo = Utils.castView(view, R.id.tutorial_change_icon_name_video, "field 'changeIconNameVideo'", ImageView.class);
        changeIconNameVideoView = view;
        // DebouncingOnClickListener drops further clicks, on any such listener, until the main
        // thread has run once more, so a double tap loads the video once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("zWjYXLicMIE");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_clone_apps_video, "field 'cloneAppsVideo' and method 'openCloneAppVideo'");
        target.cloneAppsVideo = Utils.castView(view, R.id.tutorial_clone_apps_video, "field 'cloneAppsVideo'", ImageView.class);
        cloneAppsVideoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("p4c2qwURvyQ");
            }
        });

        // Bound after the click listeners, but still before ButterKnife.bind returns, so onCreate
        // can use it straight away.
        target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.tutorial_big_video, "field 'youTubePlayerView'", YouTubePlayerView.class);

        // No activity field takes this view; only its listener and the reference kept for unbind
        // remain.
        view = Utils.findRequiredView(source, R.id.tutorial_change_icon_name, "method 'openChangeIconNameVideo'");
        changeIconNameButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("zWjYXLicMIE");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_clone_apps, "method 'openCloneAppVideo'");
        cloneAppsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("p4c2qwURvyQ");
            }
        });

        // The views from freezeAppsButton through uninstallVaultVideoButton follow one pattern:
        // look up, store for unbind, attach a listener calling loadVideo.
        view = Utils.findRequiredView(source, R.id.tutorial_freeze_apps, "method 'openFreezeAppVideo'");
        freezeAppsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("qaYIJH0lI1U");
            }
        });

        // Every tutorial has a text view and a video view that load the same literal id, so
        // changing one id means changing both listeners.
        view = Utils.findRequiredView(source, R.id.tutorial_freeze_apps_video, "method 'openFreezeAppVideo'");
        freezeAppsVideoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("qaYIJH0lI1U");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_import_files, "method 'openFileTransportVideo'");
        importFilesButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("jCGo__m_0Nk");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_import_files_video, "method 'openFileTransportVideo'");
        importFilesVideoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("jCGo__m_0Nk");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_install_app, "method 'openInstallNewAppVideo'");
        installAppButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("d7RNbe5RB9s");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_install_app_video, "method 'openInstallNewAppVideo'");
        installAppVideoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("d7RNbe5RB9s");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_manage_contacts, "method 'openManageContactsVideo'");
        manageContactsButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("qingJx9juq4");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_manage_contacts_video, "method 'openManageContactsVideo'");
        manageContactsVideoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("qingJx9juq4");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_uninstall_vault, "method 'openUninstallAppVideo'");
        uninstallVaultButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("9OyP7mCm_Bw");
            }
        });

        view = Utils.findRequiredView(source, R.id.tutorial_uninstall_vault_video, "method 'openUninstallAppVideo'");
        uninstallVaultVideoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loadVideo("9OyP7mCm_Bw");
            }
        });
    }

    /**
     * The listeners capture the constructor's target parameter rather than this field. Clearing
     * the field alone would leave the activity reachable, so the listeners are detached as well.
     */
    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target.backgroundLayers = null;
        target.tutorialHeader = null;
        target.scrollView = null;
        target.gridLayout = null;
        target.changeIconNameVideo = null;
        target.cloneAppsVideo = null;
        target.youTubePlayerView = null;
        target = null;
        // Covers all fourteen stored views; a view added to the constructor must be added here
        // too, or its listener stays attached.
        for (View view : new View[] {changeIconNameVideoView, cloneAppsVideoView, changeIconNameButton, cloneAppsButton,
                freezeAppsButton, freezeAppsVideoButton, importFilesButton, importFilesVideoButton, installAppButton,
                installAppVideoButton, manageContactsButton, manageContactsVideoButton, uninstallVaultButton,
                uninstallVaultVideoButton}) {
            view.setOnClickListener(null);
        }
    }
}
