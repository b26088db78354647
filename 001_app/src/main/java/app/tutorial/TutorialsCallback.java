package app.tutorial;

import b.a.a.a.b.f_2;
import b.a.a.a.b.h.b_2;

import de.talrolia.vault.features.howto.TutorialsActivity;

/**
 * Stateless singleton. Each callback overwrites the static TutorialsActivity.youTubePlayer with
 * the player it receives.
 */
public final class TutorialsCallback implements b_2 {
    public static final TutorialsCallback INSTANCE = new TutorialsCallback();

    @Override
    public final void a(f_2 youTubePlayer) {
        TutorialsActivity.youTubePlayer = youTubePlayer;
    }

    private TutorialsCallback() {
    }
}
