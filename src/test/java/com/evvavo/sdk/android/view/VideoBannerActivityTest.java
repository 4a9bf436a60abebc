/*
 * Robolectric tests for VideoBannerActivity, the player that plays a video and then shows an HTML
 * end card. Each test builds the activity from an Intent with video url, html body, place id and
 * listener hash, then drives the VideoView's prepared and completion listeners by hand. The
 * receiver keeps only broadcasts for place "place" and hash 7 and records their actions in order;
 * it is registered before each test and unregistered after. Tests check the views, the started
 * activity and the broadcast sequence.
 */
package com.evvavo.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoBannerActivityTest {

    private final List<String> broadcasts = new ArrayList<String>();
    private VideoBannerActivity player;
    private ViewGroup root;
    private ViewGroup endCard;

    /**
     * Broadcasts for another place or hash, or with no hash extra (read as 0), are dropped.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("place".equals(intent.getStringExtra(VideoBannerActivity.PLACE_ID))
                    && intent.getIntExtra(VideoBannerActivity.LISTENER_HASH, 0) == 7) {
                broadcasts.add(intent.getAction());
            }
        }
    };

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String action : Arrays.asList(VideoBannerActivity.ON_STARTED_BROADCAST, VideoBannerActivity.ON_SHOW_BROADCAST,
                VideoBannerActivity.ON_CLICK_BROADCAST, VideoBannerActivity.ON_FINISHED_BROADCAST, VideoBannerActivity.ON_CLOSE_BROADCAST)) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(receiver, filter);
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
    }

    /**
     * Starts a player with place "place" and hash 7, then plays to the end. Duration is set before
     * prepare so the player can read 5000 ms. onPrepared runs twice, yet the broadcast lists show
     * one started and one show, so a repeated prepare sends nothing. After start three broadcasts
     * have been recorded: started, show, finished.
     */
    private void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoBannerActivity.class)
                .putExtra(VideoBannerActivity.VIDEO_URL, "ad.mp4").putExtra(VideoBannerActivity.HTML_BODY, "<a href='x'>x</a>")
                .putExtra(VideoBannerActivity.PLACE_ID, "place").putExtra(VideoBannerActivity.LISTENER_HASH, 7);
        player = Robolectric.buildActivity(VideoBannerActivity.class, intent).setup().get();
        root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        // Child 0 of the root is the end-card container; its child 0 is the page and child 2 the
        // repeat button.
        endCard = (ViewGroup) root.getChildAt(0);
        shadowOf(player.videoView).setDuration(5000);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsCachedVideoThenEndCardWithRepeatAndClose() {
        start();
        // The VIDEO_URL extra is a file name looked up in the app's files dir under mntpCache.
        assertEquals(player.getFilesDir() + "/mntpCache/ad.mp4", shadowOf(player.videoView).getVideoURIString());
        assertEquals(1, root.getChildCount());
        assertEquals(View.VISIBLE, endCard.getVisibility());

        // Repeat adds a second child holding a timer and hides the end card; the 5000 ms duration
        // prints as "5 seconds".
        endCard.getChildAt(2).performClick();
        assertEquals(2, root.getChildCount());
        assertEquals(View.INVISIBLE, endCard.getVisibility());
        TextView timer = (TextView) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        assertEquals("5 seconds", timer.getText().toString());
        // The second completion sends no second finished broadcast, and back after it finishes the
        // activity with a close broadcast.
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        player.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList(VideoBannerActivity.ON_STARTED_BROADCAST, VideoBannerActivity.ON_SHOW_BROADCAST,
                VideoBannerActivity.ON_FINISHED_BROADCAST, VideoBannerActivity.ON_CLOSE_BROADCAST), broadcasts);
    }

    @Test
    public void backIsIgnoredUntilTheVideoHasFinished() {
        // The video never completes here, so back leaves the player running.
        player = Robolectric.buildActivity(VideoBannerActivity.class, new Intent()
                .putExtra(VideoBannerActivity.VIDEO_URL, "ad.mp4")).setup().get();
        player.onBackPressed();
        assertFalse(player.isFinishing());
    }

    @Test
    public void endCardLinkIsOpenedAndClosesThePlayer() {
        // Pairs of clicked link and expected started-activity data: a plain url goes through
        // unchanged, an ad:redirect_to: prefix is stripped, and ad:app_id: becomes a store details
        // url with that id.
        String[][] links = {{"http://shop.example/a", "http://shop.example/a"},
                {"ad:redirect_to:http://shop.example/b", "http://shop.example/b"},
                {"ad:app_id:com.example.game", "http://play.google.com/store/apps/details?id=com.example.game"}};
        for (String[] link : links) {
            // Each round starts a new player, which adds its own three broadcasts.
            broadcasts.clear();
            start();
            WebView page = (WebView) endCard.getChildAt(0);
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(link[1], shadowOf(player).getNextStartedActivity().getDataString());
            assertTrue(player.isFinishing());
            // Skips the three broadcasts from start; a link click sends click and then close.
            assertEquals(Arrays.asList(VideoBannerActivity.ON_CLICK_BROADCAST, VideoBannerActivity.ON_CLOSE_BROADCAST),
                    broadcasts.subList(3, broadcasts.size()));
        }
    }
}
