/*
 * Tests the tutorials screen. Its card grid is revealed after a delay, and Lottie animations play
 * only for cards fully in the viewport. A YouTube player in a WebView is driven through
 * javascript: URLs. startWithReadyPlayer reports the network as up and calls the player's ready
 * callbacks through the bridge registered on the WebView. TutorialsActivity keeps the player and
 * the playing flag in static fields that outlive an activity, so they are reset after every test.
 */
package de.talrolia.vault.features.howto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.airbnb.lottie.LottieAnimationView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;

import de.talrolia.vault.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialsActivityTest {

    @After
    public void resetPlayer() {
        TutorialsActivity.youTubePlayer = null;
        TutorialsActivity.isVideoPlaying = false;
    }

    /**
     * Depth-first search through the view tree; returns the first WebView in child order, or null
     * if none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the screen and lets the player's page report ready, as its JavaScript would. */
    static ShadowWebView startWithReadyPlayer(ActivityController<TutorialsActivity> controller) {
        TutorialsActivity activity = controller.setup().get();
        // the player loads its page once the network is reported up
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWebView webView = shadowOf(findWebView(activity.youTubePlayerView));
        // The bridge is the JavaScript interface registered under this name; calling its ready
        // methods stands in for the page's script.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) webView.getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    static LottieAnimationView animationOf(TutorialsActivity activity, int card) {
        // Reaches the animation as the second child of the first child of a grid card; this
        // depends on the card layout.
        return (LottieAnimationView) ((ViewGroup) ((ViewGroup) activity.gridLayout.getChildAt(card)).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void cardsAppearLateAndOnlyFullyVisibleCardsAnimateOnScroll() {
        TutorialsActivity activity = Robolectric.buildActivity(TutorialsActivity.class).setup().get();
        // Invisible right after setup; it shows after 1800 ms of main looper time.
        assertEquals(View.INVISIBLE, activity.scrollView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());

        // scroll the second row to the top: its cards play, the first row's leave the viewport and stop
        activity.scrollView.scrollTo(0, activity.gridLayout.getChildAt(2).getTop());
        assertTrue(animationOf(activity, 2).isAnimating());
        assertFalse(animationOf(activity, 0).isAnimating());
    }

    @Test
    public void cardClickLoadsVideoAndBackClosesPlayerThenLeaves() {
        ActivityController<TutorialsActivity> controller = Robolectric.buildActivity(TutorialsActivity.class);
        ShadowWebView webView = startWithReadyPlayer(controller);
        TutorialsActivity activity = controller.get();
        assertTrue(TutorialsActivity.youTubePlayer != null);

        activity.findViewById(R.id.tutorial_freeze_apps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the screen is resumed, a card click loads its video from 0.0 and shows the player.
        assertEquals("javascript:loadVideo('qaYIJH0lI1U', 0.0)", webView.getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.youTubePlayerView.getVisibility());

        // The first back press pauses the video and hides the player but keeps the activity. The
        // second back press finishes it and destroys the WebView.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:pauseVideo()", webView.getLastLoadedUrl());
        assertEquals(View.GONE, activity.youTubePlayerView.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(webView.wasDestroyCalled());
    }

    @Test
    public void clickWhileNotResumedOnlyCuesVideo() {
        ActivityController<TutorialsActivity> controller = Robolectric.buildActivity(TutorialsActivity.class);
        ShadowWebView webView = startWithReadyPlayer(controller);
        // While paused, the click sends cueVideo instead of loadVideo, so the video is prepared
        // but not played.
        controller.pause();
        controller.get().findViewById(R.id.tutorial_uninstall_vault_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cueVideo('9OyP7mCm_Bw', 0.0)", webView.getLastLoadedUrl());
    }
}
