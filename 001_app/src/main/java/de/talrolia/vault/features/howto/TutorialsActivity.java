/*
 * Runs the tutorials screen. The background layers and the header slide in, the scroll view with
 * its grid of cards appears after a delay, and each card's Lottie animation plays only while the
 * card is fully on screen. Tapping a tutorial calls loadVideo through the view binding, which
 * shows the embedded YouTube player and sets the static isVideoPlaying flag. The next back press
 * then closes the player instead of the screen.
 */
package de.talrolia.vault.features.howto;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Lifecycle;

import de.talrolia.vault.util.VaultUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.airbnb.lottie.LottieAnimationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import de.talrolia.vault.R;

import app.tutorial.TutorialsCallback;

public class TutorialsActivity extends AppCompatActivity {
    /**
     * Shared across instances. It is true from loadVideo until the next back press, and decides
     * whether back closes the player or the screen.
     */
    public static boolean isVideoPlaying;
    /**
     * Read by loadVideo and onBackPressed but never assigned in this class, so it has to be set
     * before either of them runs.
     */
    public static YouTubePlayer youTubePlayer;

    @BindView(R.id.tutorial_vault_layers_style)
    public ImageView backgroundLayers;
    @BindView(R.id.tutorial_header)
    public TextView tutorialHeader;
    @BindView(R.id.tutorial_big_video)
    public YouTubePlayerView youTubePlayerView;
    @BindView(R.id.tutorial_scroll_view)
    public ScrollView scrollView;
    @BindView(R.id.tutorials_grid)
    public GridLayout gridLayout;
    @BindView(R.id.tutorial_change_icon_name_video)
    public ImageView changeIconNameVideo;
    @BindView(R.id.tutorial_clone_apps_video)
    public ImageView cloneAppsVideo;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorials);
        ButterKnife.bind(this);

        scrollView.setVisibility(View.INVISIBLE); //prevent from popup without animation
        getLifecycle().addObserver(youTubePlayerView);
        // hand the player to the callback right away if it is ready, otherwise queue the callback
        youTubePlayerView.getYouTubePlayerWhenReady(TutorialsCallback.INSTANCE);

        // Both slides start 1500 px to the left and end at their laid-out place. The layers run
        // from 200 to 1000 ms and the header from 400 to 1200 ms.
        TranslateAnimation vaultLayers = new TranslateAnimation(-1500, 0, 0, 0);
        vaultLayers.setDuration(800);
        vaultLayers.setStartOffset(200);
        backgroundLayers.setAnimation(vaultLayers);

        TranslateAnimation tutorialTitle = new TranslateAnimation(-1500, 0, 0, 0);
        tutorialTitle.setDuration(800);
        tutorialTitle.setStartOffset(400);
        tutorialHeader.setAnimation(tutorialTitle);

        // 1800 ms falls after both slides end at 1200 ms, so the hidden scroll view appears only
        // once the header has settled, and then runs its layout animation.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            scrollView.setVisibility(View.VISIBLE);
            scrollView.scheduleLayoutAnimation();
        }, 1800);

        // Posting to the decor view delays the check until after the first layout, when the cards
        // have sizes and visible rectangles.
        getWindow().getDecorView().post(this::playFullyVisibleAnimations);
        scrollView.setOnScrollChangeListener(this::updateCardAnimationsOnScroll);
    }

    /**
     * scrollBounds is the visible window of the scrolled content, and each card's hit rect, in the
     * grid's coordinates, must lie wholly inside it. For example, scrollY 300 and height 1000 give
     * 300..1300, so a card at 400..700 resumes and one at 1200..1500 pauses.
     */
    public final void updateCardAnimationsOnScroll(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Rect scrollBounds = new Rect(v.getScrollX(), v.getScrollY(), v.getScrollX() + v.getWidth(), v.getScrollY() + v.getHeight());

        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            CardView card = (CardView) gridLayout.getChildAt(i);
            // Each grid child must be a CardView whose first child is a RelativeLayout holding the
            // Lottie view second; any other layout throws ClassCastException here.
            LottieAnimationView animView = (LottieAnimationView) ((RelativeLayout) card.getChildAt(0)).getChildAt(1);
            Rect cardBounds = new Rect();
            card.getHitRect(cardBounds);
            //play animation only when card is fully visible
            if (scrollBounds.contains(cardBounds)) {
                animView.resumeAnimation();
            } else {
                animView.pauseAnimation();
            }
        }
    }

    public final void playFullyVisibleAnimations() {
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            CardView card = (CardView) gridLayout.getChildAt(i);
            LottieAnimationView animationView = (LottieAnimationView) ((RelativeLayout) card.getChildAt(0)).getChildAt(1);

            Rect bounds = new Rect();
            card.getGlobalVisibleRect(bounds);

            // getGlobalVisibleRect yields only the on-screen part. A 300x200 card with 120 px
            // showing gives height 120 and is not started here.
            if (bounds.height() == card.getHeight() && bounds.width() == card.getWidth()) {
                animationView.playAnimation();
            }
        }
    }

    public final void loadVideo(String videoId) {
        // load the video while resumed, otherwise only cue it
        VaultUtils.loadOrCueVideo(youTubePlayer, getLifecycle().getCurrentState() == Lifecycle.State.RESUMED, videoId, 0F);
        // Showing the player and setting the flag makes the next back press close the video
        // instead of the screen.
        youTubePlayerView.setVisibility(View.VISIBLE);
        isVideoPlaying = true;
    }

    @Override
    public void onBackPressed() {
        if (isVideoPlaying) {
            youTubePlayer.pause();
            youTubePlayerView.setVisibility(View.GONE);
            isVideoPlaying = false;
        } else {
            super.onBackPressed();
            youTubePlayerView.release();
        }
    }

}
