/*
 * Drives YoutubeEmbedded on the game activity through loading a movie page and placing its web
 * view in mViewContainer. It is then cleared, removed, re-added and destroyed, and its
 * page-finished and link-override callbacks are also tested. UI changes are posted, so each step
 * is followed by Device.idle before checking. A video built while no activity is set must ignore
 * every later call.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.taltatia.standin.Device;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The embedded video's web view, its pages and its links. */
public class YoutubeEmbeddedTest extends AppTestBase {
    /**
     * Returns a WebView with a fixed title, because onPageFinished decides by the page title.
     */
    private static WebView titled(MortarGameActivity game, String title) {
        return new WebView(game) {
            @Override
            public String getTitle() {
                return title;
            }
        };
    }

    @Test
    public void videoViewLoadsThePageIsPlacedThenSizedClearedRemovedAndDestroyed() {
        MortarGameActivity game = startGame();
        YoutubeEmbedded video = new YoutubeEmbedded();
        video.LoadMovie("dQw4", "");
        // Both calls are queued before idling and then applied in order. Here the last two
        // arguments are width and height, 300 by 200, at 10,20.
        video.SetRenderPos(10, 20, 300, 200);
        Device.idle();
        WebView web = video.mWebView;
        // The page is loaded with a base URL and embeds the movie id in the embed URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("https://www.youtube.com/embed/dQw4?"));
        assertEquals("https://www.youtube.com/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(game.mViewContainer, 300, 200, 10, 20),
                Arrays.asList(web.getParent(), params.width, params.height, params.leftMargin, params.topMargin));

        video.ClearContents();
        video.RemoveFromView();
        Device.idle();
        // After ClearContents, a black page is loaded with loadData, and RemoveFromView detaches
        // the view.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("background-color: black"));
        assertNull(web.getParent());
        // Setting a render position after removal adds the view to the container again.
        video.SetRenderPos(0, 0, 50, 40);
        Device.idle();
        assertEquals(game.mViewContainer, web.getParent());
        video.Destroy();
        Device.idle();
        assertNull(web.getParent());
        // Destroy detaches the view, destroys it and drops the reference.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(video.mWebView);
    }

    @Test
    public void aVideoWhoseWebViewFailedToBuildDoesNothingToTheEnd() {
        MortarGameActivity game = startGame();
        // With no activity during construction the web view can't be built. The activity is
        // restored before the later calls, which still leave mWebView null and the container's
        // child count unchanged.
        MortarGameActivity.sActivity = null;
        YoutubeEmbedded video = new YoutubeEmbedded();
        Device.idle();
        MortarGameActivity.sActivity = game;
        int children = game.mViewContainer.getChildCount();
        video.LoadMovie("dQw4", "");
        video.SetRenderPos(10, 20, 300, 200);
        video.ClearContents();
        video.Destroy();
        Device.idle();
        assertNull(video.mWebView);
        assertEquals(children, game.mViewContainer.getChildCount());
    }

    @Test
    public void onlyTheMoviePageTellsTheEngineItFinishedLoading() {
        MortarGameActivity game = startGame();
        YoutubeEmbedded video = new YoutubeEmbedded();
        video.onPageFinished(titled(game, null), "about:blank");
        video.onPageFinished(titled(game, "Other"), "https://www.youtube.com/");
        // A null title and any title other than EmbeddedYoutubeVideo make no FinishedLoading call.
        assertTrue(calls("FinishedLoading").isEmpty());
        video.onPageFinished(titled(game, "EmbeddedYoutubeVideo"), "https://www.youtube.com/");
        assertEquals(List.of("FinishedLoading()"), calls("FinishedLoading"));
    }

    @Test
    public void youtubeLinksOpenTheAppThatHandlesThemOrElseTheWatchPage() {
        MortarGameActivity game = startGame();
        YoutubeEmbedded video = new YoutubeEmbedded();
        WebView web = new WebView(game);
        // Ordinary https YouTube pages are left to the web view, so the override returns false.
        assertFalse(video.shouldOverrideUrlLoading(web, "https://www.youtube.com/other"));
        assertTrue(video.shouldOverrideUrlLoading(web, "vnd.youtube:dQw4"));
        // With no app handling vnd.youtube, the link opens the watch page for the same id with
        // autoplay=1 and showinfo=0.
        assertEquals("http://www.youtube.com/watch?v=dQw4&autoplay=1&showinfo=0", shadowOf(game).getNextStartedActivity().getDataString());

        Intent app = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:dQw4"));
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.tube", "com.example.tube.Watch"));
        // Registers an activity that views vnd.youtube data in the default category, so the
        // package manager can resolve the app link.
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.tube", "com.example.tube.Watch"),
                new android.content.IntentFilter(Intent.ACTION_VIEW) {{
                    addCategory(Intent.CATEGORY_DEFAULT);
                    addDataScheme("vnd.youtube");
                }});
        assertTrue(video.shouldOverrideUrlLoading(web, "vnd.youtube:dQw4"));
        // Once an app resolves the link, the started intent carries the vnd.youtube URI itself.
        assertEquals(app.getDataString(), shadowOf(game).getNextStartedActivity().getDataString());
    }
}
