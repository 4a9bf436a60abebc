/*
 * Tests BannerView with external networks from the server's answer. One test checks that the first
 * entry that fills is shown, that reports, impression and one click reach the server, and that
 * lifecycle calls reach the AdMob view. Another checks that when every entry fails, retryGet
 * decides between asking again and reporting an error. A third checks that nothing is tried when
 * the com.google.android.gms package is absent.
 */
package com.evvavo.sdk.android.view.thirdParty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvavo.sdk.android.IBannerViewListener;
import com.evvavo.sdk.android.view.BannerView;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ExternalBannerViewTest extends ExternalAdsFixture {

    /**
     * The view is attached as content before loading, and its listener records into the shared
     * calls list.
     */
    private BannerView bannerView() {
        BannerView view = new BannerView(activity);
        activity.setContentView(view);
        view.setPlaceId("top");
        view.setBannerViewListener(listener(IBannerViewListener.class));
        return view;
    }

    @Test
    public void firstNetworkThatFillsIsShownAndReported() throws Exception {
        installPlayServices();
        // Only two external reports are expected: vungle is passed over without one, the empty ad
        // unit reports ERROR and unit-1 reports OK.
        answer(false, entry("vungle", ""), entry("admob", "\"adunitid\":\"\""), entry("admob", "\"adunitid\":\"unit-1\""));
        BannerView view = bannerView();
        view.loadNewBanner();
        await(calls, "onBannerLoaded");
        awaitBody("/banner/impression", "\"adNetworkId\":\"admob\"");
        List<String> reports = bodies("/banner/externalReport");
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).contains("\"status\":\"ERROR\""));
        assertTrue(reports.get(1).contains("\"status\":\"OK\""));
        assertTrue(view.getChildAt(0) instanceof AdView);

        // Two clicks, yet the listener hears one onBannerClick and the server gets one click body.
        view.getChildAt(0).performClick();
        view.getChildAt(0).performClick();
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerClick"), calls);
        view.loadNewBanner();
        // Waiting for the second get gives the earlier click request time to reach the server
        // before clicks are counted.
        await(() -> bodies("/banner/get").size() == 2);
        assertEquals(1, bodies("/banner/click").size());
        assertTrue(bodies("/banner/click").get(0).contains("\"adNetworkId\":\"admob\""));

        // Clearing the log leaves only the messages under the AdMob tag that these three lifecycle
        // calls produce, in order.
        ShadowLog.clear();
        view.onPause();
        view.onResume();
        view.onDestroy();
        assertEquals(Arrays.asList("pause", "resume", "destroy"),
                ShadowLog.getLogsForTag("AdMob").stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void whenAllFailTheAnswerDecidesRetryOrError() throws Exception {
        installPlayServices();
        // retryGet true with an admob entry lacking an ad unit, so the first round fails and a
        // second get must follow.
        answer(true, entry("admob", ""));
        BannerView view = bannerView();
        // Drains tasks already queued, so the loop below waits only for the first answer to be
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        view.loadNewBanner();
        // the first answer was read in full once it is posted to the main thread, which stands still until then
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(20);
        }
        // Written after the first get, so the retry receives retryGet false and the failure ends
        // in onBannerLoadError.
        answer(false, entry("admob", ""));
        await(calls, "onBannerLoadError");
        assertEquals(Arrays.asList("onBannerLoadError"), calls);
        assertEquals(2, bodies("/banner/get").size());
        // The retry sends back the token t1 from the first answer.
        assertTrue(bodies("/banner/get").get(1).contains("\"token\":\"t1\""));
        // Each of the two failed admob attempts is reported once.
        await(() -> bodies("/banner/externalReport").size() == 2);
    }

    @Test
    public void nothingIsTriedWithoutGooglePlayServices() throws Exception {
        answer(false, entry("admob", "\"adunitid\":\"unit-1\""));
        BannerView view = bannerView();
        view.loadNewBanner();
        // After the get arrives, the sleep gives any attempt time to start, and await(() -> true)
        // idles the main looper once to run what it posted.
        await(() -> bodies("/banner/get").size() == 1);
        Thread.sleep(300);
        await(() -> true);
        assertEquals(0, view.getChildCount());
        assertTrue(calls.isEmpty());
        assertTrue(bodies("/banner/externalReport").isEmpty());
    }
}
