package com.evvavo.sdk.android.view.thirdParty;

import static org.junit.Assert.assertEquals;

import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.view.FullScreenBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExternalFullScreenBannerTest extends ExternalAdsFixture {

    private void loadsAndShowsThrough(String network, String settings) throws Exception {
        installPlayServices();
        answer(false, entry("adcolony", ""), entry(network, settings));
        FullScreenBanner banner = new FullScreenBanner(activity, "interstitial");
        banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoaded");
        banner.showBanner();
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
        installPlayServices();
        answer(false, entry("vungle", ""));
        FullScreenBanner banner = new FullScreenBanner(activity, "interstitial");
        banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoadError");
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
