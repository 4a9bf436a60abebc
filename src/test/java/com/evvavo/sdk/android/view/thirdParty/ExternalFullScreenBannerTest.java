/*
 * Tests FullScreenBanner with external networks. It checks that loading passes over adcolony to a
 * filling AdMob or Chartboost entry, which is then shown, clicked and closed. The listener must
 * hear loaded, click and close in that order, and an OK report, impression and click must reach
 * the server with the network's id. It also checks load errors when no entry can fill, reloading
 * after close, and that onDestroy ends the banner's handler thread.
 */
package com.evvavo.sdk.android.view.thirdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Handler;

import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.view.FullScreenBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExternalFullScreenBannerTest extends ExternalAdsFixture {

    private void loadsAndShowsThrough(String network, String settings) throws Exception {
        installPlayServices();
        // adcolony comes first, so success means loading moved on to the network under test.
        answer(false, entry("adcolony", ""), entry(network, settings));
        FullScreenBanner banner = new FullScreenBanner(activity, "interstitial");
        banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoaded");
        banner.showBanner();
        // Click and close go through the latest dialog, as shown in the fixture.
        clickAd();
        closeAd();
        await(calls, "onBannerClose");
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerClick", "onBannerClose"), calls);
        String id = "\"adNetworkId\":\"" + network + "\"";
        awaitBody("/banner/externalReport", "\"status\":\"OK\"");
        awaitBody("/banner/impression", id);
        awaitBody("/banner/click", id);
    }

    @Test
    public void noNetworkLeftGivesLoadError() throws Exception {
        // no network is tried without Play services; vungle has no controller; admob with no ad unit throws on load
        for (String entry : new String[] {entry("admob", "\"adunitid\":\"unit-2\""), entry("vungle", ""), entry("admob", "")}) {
            // Each round starts with an empty record and a new answer, and the same listener call
            // must arrive again.
            calls.clear();
            answer(false, entry);
            FullScreenBanner banner = new FullScreenBanner(activity, "interstitial");
            banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
            banner.loadBanner();
            await(calls, "onBannerLoadError");
            // Installed after the first round, so only the first entry is tried without the
            // package.
            installPlayServices();
        }
    }

    @Test
    public void closedBannerLoadsAgainAndDestroyEndsItsThread() throws Exception {
        installPlayServices();
        answer(false, entry("admob", "\"adunitid\":\"unit-2\""));
        FullScreenBanner banner = new FullScreenBanner(activity, "interstitial");
        banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoaded");
        banner.showBanner();
        // After a close the same banner object must load again.
        closeAd();
        calls.clear();
        banner.loadBanner();
        await(calls, "onBannerLoaded");
        // The private mHandler is read by reflection, and its looper's thread is the one onDestroy
        // must end.
        Thread thread = ReflectionHelpers.<Handler>getField(banner, "mHandler").getLooper().getThread();
        banner.onDestroy();
        // Waits up to 5 s for the thread to stop before checking it.
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void throughAdMob() throws Exception {
        loadsAndShowsThrough("admob", "\"adunitid\":\"unit-2\"");
    }

    @Test
    public void throughChartboost() throws Exception {
        loadsAndShowsThrough("chartboost", "\"app_id\":\"app\",\"signature\":\"sig\",\"location\":\"fullscreen\"");
    }
}
