/*
 * Tests VideoBanner with external video networks. playsThrough answers vungle then the network
 * under test and loads. It checks that onPause and onResume are passed to that network's SDK, by
 * the first word of each log line under its tag. Then it shows and closes the ad, checking the
 * full listener order and the impression and video report sent with the network's id. Other tests
 * cover a load error when only vungle is offered and a second AdColonyBannerController that loads
 * after another was made.
 */
package com.evvavo.sdk.android.view.thirdParty;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.evvavo.sdk.android.IVideoBannerListener;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.VideoBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalVideoBannerTest extends ExternalAdsFixture {

    /**
     * lifecycle lists the first word of each message expected under sdkTag after one pause and one
     * resume, in order.
     */
    private void playsThrough(String network, String settings, String sdkTag, String... lifecycle) throws Exception {
        answer(false, entry("vungle", ""), entry(network, settings));
        VideoBanner banner = new VideoBanner(activity, "video");
        banner.setVideoBannerListener(listener(IVideoBannerListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoaded");

        // Clearing first leaves only the messages logged by this pause and resume.
        ShadowLog.clear();
        banner.onPause();
        banner.onResume();
        List<String> heard = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(sdkTag)) {
            // Only the first word is compared, so anything after the first space is ignored.
            heard.add(item.msg.split(" ")[0]);
        }
        assertEquals(Arrays.asList(lifecycle), heard);

        banner.showBanner();
        closeAd();
        await(calls, "onBannerClose");
        // Closing alone, without a click, must produce open, start and completion before close.
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerOpen", "onVideoStarted", "onVideoCompleted", "onBannerClose"), calls);
        String id = "\"adNetworkId\":\"" + network + "\"";
        awaitBody("/banner/impression", id);
        awaitBody("/banner/videoReport", id);
    }

    @Test
    public void noNetworkLeftGivesLoadError() throws Exception {
        // vungle alone leaves no network that can load.
        answer(false, entry("vungle", ""));
        VideoBanner banner = new VideoBanner(activity, "video");
        banner.setVideoBannerListener(listener(IVideoBannerListener.class));
        banner.loadBanner();
        await(calls, "onBannerLoadError");
    }

    @Test
    public void throughAdColony() throws Exception {
        playsThrough("adcolony", "\"appid\":\"app\",\"zoneid\":\"zone\"", "AdColony", "pause", "resume");
    }

    @Test
    public void everyAdColonyControllerLoads() throws Exception {
        ExternalBannerInfo info = new ExternalBannerInfo();
        info.getNetworkSettings().put("appid", "app");
        info.getNetworkSettings().put("zoneid", "zone-2");
        // A first controller with the same settings is made and left unused; the second must still
        // load and report onReceiveAd.
        new AdColonyBannerController(activity, info, null);
        new AdColonyBannerController(activity, info, null).loadBanner(listener(ExternalVideoAdListener.class));
        await(calls, "onReceiveAd");
    }

    @Test
    public void throughUnityAds() throws Exception {
        // The entry named applifier logs under UnityAds, and one pause and resume give only
        // changeActivity.
        playsThrough("applifier", "\"gameid\":\"game\",\"zoneid\":\"zone\"", "UnityAds", "changeActivity");
    }

    @Test
    public void throughChartboost() throws Exception {
        // Chartboost logs four callbacks for the same single pause and resume.
        playsThrough("chartboost", "\"app_id\":\"app\",\"signature\":\"sig\",\"location\":\"video\"", "Chartboost",
                "onPause", "onStop", "onStart", "onResume");
    }
}
