/*
 * Robolectric tests for how an external network entry with a location setting is bound to a
 * placement and event. A full-screen banner with placement "place" and event "win" loads it first;
 * a second banner with the same placement but event "lose" then fails and an ERROR external report
 * is sent, while a video banner with the first placement and event loads. Each banner records into
 * its own list, so the final checks show which listener heard what. A second test shows that an
 * entry without a location fails both full-screen and video loads.
 */
package com.evvavo.sdk.android.view.thirdParty;

import static org.junit.Assert.assertEquals;

import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.IVideoBannerListener;
import com.evvavo.sdk.android.view.FullScreenBanner;
import com.evvavo.sdk.android.view.VideoBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChartboostLocationTest extends ExternalAdsFixture {

    @Test
    public void locationStaysWithItsFirstPlacementAndEvent() throws Exception {
        installPlayServices();
        // Entry with app_id, signature and location "level-end".
        answer(false, entry("chartboost", "\"app_id\":\"app\",\"signature\":\"sig\",\"location\":\"level-end\""));
        FullScreenBanner first = new FullScreenBanner(activity, "place", "win");
        first.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        first.loadBanner();
        await(calls, "onBannerLoaded");

        // A separate list so the second banner's callbacks can be checked apart from the first's.
        List<String> other = new ArrayList<String>();
        FullScreenBanner second = new FullScreenBanner(activity, "place", "lose");
        second.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class, other));
        second.loadBanner();
        await(other, "onBannerLoadError");
        awaitBody("/banner/externalReport", "\"status\":\"ERROR\"");

        // the same placement and event as a video: the location's callbacks now reach the video
        List<String> video = new ArrayList<String>();
        VideoBanner videoBanner = new VideoBanner(activity, "place", "win");
        videoBanner.setVideoBannerListener(listener(IVideoBannerListener.class, video));
        videoBanner.loadBanner();
        await(video, "onBannerLoaded");
        // The first banner's list still holds just its one onBannerLoaded, so the video's load did
        // not reach it.
        assertEquals(Arrays.asList("onBannerLoaded"), calls);
        assertEquals(Arrays.asList("onBannerLoadError"), other);
    }

    @Test
    public void missingLocationFailsTheLoad() throws Exception {
        installPlayServices();
        // Same network entry but with no location.
        answer(false, entry("chartboost", "\"app_id\":\"app\",\"signature\":\"sig\""));
        FullScreenBanner banner = new FullScreenBanner(activity, "nowhere");
        banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoadError");
        VideoBanner video = new VideoBanner(activity, "nowhere");
        video.setVideoBannerListener(listener(IVideoBannerListener.class));
        video.loadBanner();
        // Both banners record into calls, so two entries means both loads have failed.
        await(() -> calls.size() == 2);
        assertEquals(Arrays.asList("onBannerLoadError", "onBannerLoadError"), calls);
    }
}
