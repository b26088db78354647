/*
 * Single shared callback that stores the YouTubePlayer it receives in TutorialsActivity's static
 * field, where that activity can reach it. The private constructor keeps INSTANCE as the only
 * instance.
 */
package app.tutorial;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import de.talrolia.vault.features.howto.TutorialsActivity;

public final class TutorialsCallback implements YouTubePlayerCallback {
    public static final TutorialsCallback INSTANCE = new TutorialsCallback();

    @Override
    public final void onYouTubePlayer(YouTubePlayer youTubePlayer) {
        TutorialsActivity.youTubePlayer = youTubePlayer;
    }

    private TutorialsCallback() {
    }
}
