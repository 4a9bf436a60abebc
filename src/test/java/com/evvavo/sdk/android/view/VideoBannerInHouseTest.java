/*
 * Robolectric tests for VideoBanner playing in-house videos, given either as a VAST document or as
 * a direct-deal entry with a video url and end-card html. loaded() serves a video file and a get
 * reply, loads a banner and waits for its first callback. showAndWatch takes the Intent the banner
 * started, builds VideoBannerActivity from it, plays to the end and clicks the end-card link.
 * Tests check callback order, the impression, click and video reports, error paths, and one video
 * cached by two callers at once.
 */
package com.evvavo.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvavo.sdk.android.IVideoBannerListener;
import com.evvavo.sdk.android.view.thirdParty.DirectDealsBannerController;
import com.evvavo.sdk.android.view.thirdParty.ExternalAdsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class VideoBannerInHouseTest extends ExternalAdsFixture {

    private VideoBanner loaded(String answer) throws Exception {
        // Both vast() and directDeal("ad.mp4") point at this file.
        serve("video/ad.mp4", "not really a video");
        serve("banner/get", "{\"responseStatus\":\"OK\",\"token\":\"t1\"," + answer + "}");
        VideoBanner banner = new VideoBanner(activity, "video");
        banner.setVideoBannerListener(listener(IVideoBannerListener.class));
        banner.loadBanner();
        await(() -> !calls.isEmpty());
        return banner;
    }

    /**
     * A VAST document with one ClickThrough and one MediaFile on the server.
     */
    private String vast() {
        return "\"banner\":{\"vastBanner\":\"<VAST version='2.0'><Ad><InLine><Creatives><Creative><Linear>"
                + "<VideoClicks><ClickThrough>http://shop.example/</ClickThrough></VideoClicks><MediaFiles><MediaFile>"
                + server.url() + "/video/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>\"}";
    }

    /**
     * Network id dd, a video under the server's /video/ path and end-card html that links to the
     * shop url.
     */
    private String directDeal(String video) {
        return "\"banner\":{},\"videoBannerInfo\":{\"network\":\"dd\",\"videoUrl\":\""
                + server.url() + "/video/" + video + "\",\"html\":\"<a href='http://shop.example/'>go</a>\"}";
    }

    /** Shows the banner and plays its video in VideoBannerActivity to the end, then clicks the end card. */
    private Intent showAndWatch(VideoBanner banner) {
        banner.showBanner();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoBannerActivity player = Robolectric.buildActivity(VideoBannerActivity.class, intent).setup().get();
        // The player is given a path to a file that already exists, so the video was cached before
        // the activity started.
        assertTrue(new File(shadowOf(player.videoView).getVideoURIString()).isFile());
        shadowOf(player.videoView).getOnPreparedListener().onPrepared(null);
        shadowOf(player.videoView).getOnCompletionListener().onCompletion(null);
        ViewGroup root = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        WebView endCard = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        // The end card carries the shop url, taken from ClickThrough for VAST or from the html for
        // a direct deal.
        assertTrue(shadowOf(endCard).getLastLoadDataWithBaseURL().data.contains("http://shop.example/"));
        shadowOf(endCard).getWebViewClient().shouldOverrideUrlLoading(endCard, "http://shop.example/");
        shadowOf(Looper.getMainLooper()).idle();
        return intent;
    }

    @Test
    public void vastVideoIsPlayedAndReported() throws Exception {
        VideoBanner banner = loaded(vast());
        assertEquals(Arrays.asList("onBannerLoaded"), calls);
        // The Intent holds only the file name, not the server url.
        assertEquals("ad.mp4", showAndWatch(banner).getStringExtra(VideoBannerActivity.VIDEO_URL));
        // For VAST onBannerOpen comes before onVideoStarted; the direct-deal order below is the
        // reverse.
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerOpen", "onVideoStarted", "onVideoCompleted",
                "onBannerClose"), calls);
        // Each report is sent exactly once.
        await(() -> bodies("/banner/impression").size() == 1 && bodies("/banner/click").size() == 1
                && bodies("/banner/videoReport").size() == 1);
        assertTrue(bodies("/banner/videoReport").get(0).contains("\"token\":\"t1\""));
    }

    @Test
    public void brokenVastDocumentGivesLoadErrorAndIsNotShown() throws Exception {
        // A cut-off VAST document fails the load, and a showBanner afterwards adds no callback.
        VideoBanner banner = loaded("\"banner\":{\"vastBanner\":\"<VAST><Ad>\"}");
        banner.showBanner();
        assertEquals(Arrays.asList("onBannerLoadError"), calls);
    }

    @Test
    public void directDealVideoIsDownloadedPlayedAndReported() throws Exception {
        // The direct-deal load runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VideoBanner banner = loaded(directDeal("ad.mp4"));
        assertEquals(Arrays.asList("onBannerLoaded"), calls);
        showAndWatch(banner);
        assertEquals(Arrays.asList("onBannerLoaded", "onVideoStarted", "onBannerOpen", "onVideoCompleted",
                "onBannerClose"), calls);
        awaitBody("/banner/impression", "\"adNetworkId\":\"dd\"");
        awaitBody("/banner/click", "\"adNetworkId\":\"dd\"");
        awaitBody("/banner/videoReport", "\"adNetworkId\":\"dd\"");
    }

    @Test
    public void videoThatWontPlayIsALoadErrorNotAClose() throws Exception {
        // For both kinds, a player error ends in onBannerLoadError and never in onBannerClose;
        // calls is cleared for each round.
        for (String answer : new String[] {vast(), directDeal("ad.mp4")}) {
            calls.clear();
            loaded(answer).showBanner();
            VideoBannerActivity player = Robolectric.buildActivity(VideoBannerActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            shadowOf(player.videoView).getOnErrorListener().onError(null, 1, 0);
            await(calls, "onBannerLoadError");
            assertFalse(calls.contains("onBannerClose"));
        }
    }

    @Test
    public void directDealFailingWithNoListenerLetsTheNextLoadGo() throws Exception {
        // missing.mp4 is never served, so the direct-deal download fails.
        serve("banner/get", "{\"responseStatus\":\"OK\",\"token\":\"t1\"," + directDeal("missing.mp4") + "}");
        VideoBanner banner = new VideoBanner(activity, "video");
        banner.loadBanner();
        // Fails with no listener set; the loading flag still has to clear, or the next loadBanner
        // would not produce the error awaited below.
        await(() -> !banner.isLoading());
        banner.setVideoBannerListener(listener(IVideoBannerListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoadError");
    }

    @Test
    public void videoCachedByTwoBannersAtOnceIsThereForBoth() throws Exception {
        // A body of 8 << 20 = 8,388,608 characters.
        serve("video/big.mp4", new String(new char[8 << 20]));
        final String url = server.url() + "/video/big.mp4";
        // One cacheVideo call for the same url runs on another thread while the test thread makes
        // the other; both must return the file name.
        FutureTask<String> other = new FutureTask<>(() -> DirectDealsBannerController.cacheVideo(activity, url));
        new Thread(other).start();
        assertEquals("big.mp4", DirectDealsBannerController.cacheVideo(activity, url));
        assertEquals("big.mp4", other.get());
    }
}
