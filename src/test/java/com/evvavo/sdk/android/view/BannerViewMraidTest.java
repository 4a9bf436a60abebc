/*
 * Robolectric tests for BannerView's HTML banners shown in an MRAIDView: loading, impression and
 * click reports, the popup opened by a click, and reloads driven by refreshInterval or
 * Ads.DEFAULT_REFRESH that onPause and onDestroy stop. Replies come from serve, listener calls are
 * recorded by name in calls, and bodies lists the request bodies sent to a path. The main looper
 * is advanced by hand with idleFor, so refresh timers fire without real waiting.
 */
package com.evvavo.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.IBannerViewListener;
import com.evvavo.sdk.android.utils.mraid.MRAIDView;
import com.evvavo.sdk.android.view.thirdParty.ExternalAdsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BannerViewMraidTest extends ExternalAdsFixture {

    /**
     * Set as the activity's content so the banner is attached to a window before it loads.
     */
    private BannerView bannerView() {
        BannerView view = new BannerView(activity);
        activity.setContentView(view);
        view.setBannerViewListener(listener(IBannerViewListener.class));
        return view;
    }

    @Test
    public void htmlBannerIsShownCountedClickedAndRefreshed() throws Exception {
        serve("banner/get", "{\"responseStatus\":\"OK\",\"token\":\"t1\",\"banner\":{\"html\":\"<p>ad</p>\",\"refreshInterval\":1}}");
        final BannerView view = bannerView();
        view.setPopupAnimationId(android.R.style.Animation_Dialog);
        view.loadNewBanner();
        // The single child is the MRAIDView that renders the reply's html.
        await(() -> view.getChildCount() == 1);
        // A second load while the first banner is up; the get count below shows it sends nothing.
        view.loadNewBanner();
        MRAIDView mraid = (MRAIDView) view.getChildAt(0);
        assertTrue(shadowOf(mraid).getLastLoadDataWithBaseURL().data.endsWith("<p>ad</p>"));
        assertTrue(shadowOf(mraid).getLastLoadDataWithBaseURL().data.contains("'mraid://open?url='"));

        // Finishing the page sends the impression with the reply's token t1.
        shadowOf(mraid).getWebViewClient().onPageFinished(mraid, null);
        awaitBody("/banner/impression", "\"token\":\"t1\"");
        // the handler thread sends in order: a second load not ignored would have come before the impression
        assertEquals(1, bodies("/banner/get").size());
        // Both open links are intercepted and both reach the listener, but the counts below show
        // one click report and one popup.
        for (int i = 0; i < 2; i++) {
            assertTrue(shadowOf(mraid).getWebViewClient().shouldOverrideUrlLoading((WebView) mraid, "mraid://open?url=http%3A%2F%2Fshop.example%2F"));
        }
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup uses the animation passed to setPopupAnimationId.
        assertEquals(android.R.style.Animation_Dialog, popup.getAnimationStyle());
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerClick", "onBannerClick"), calls);
        // One second of looper time matches refreshInterval 1, so a second get goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> bodies("/banner/get").size() == 2);
        assertEquals(1, bodies("/banner/click").size());
        assertEquals(1, bodies("/banner/impression").size());
        // The reload keeps the same popup rather than opening another.
        assertSame(popup, shadowOf(activity.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void errorReloadsAfterDefaultRefreshAndPauseOrDestroyStopsReloads() throws Exception {
        // DEFAULT_REFRESH is a static shared by every test, so it is saved here and put back in
        // finally.
        int refresh = Ads.DEFAULT_REFRESH;
        // One second, so the reload after an error fires on the idleFor call below.
        Ads.DEFAULT_REFRESH = 1;
        try {
            serve("banner/get", "{\"responseStatus\":\"ERROR\"}");
            BannerView view = bannerView();
            view.loadNewBanner();
            // The ERROR reply gives onBannerLoadError; one second later the banner asks again and
            // fails again, making two gets and two calls.
            await(calls, "onBannerLoadError");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            await(() -> bodies("/banner/get").size() == 2);
            await(() -> calls.size() == 2);
            // While paused, two seconds of looper time plus 300 ms of real time bring no third
            // get; the sleep gives a background send time to show up if one were queued.
            view.onPause();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
            assertEquals(2, bodies("/banner/get").size());
            // Resuming loads at once, giving the third get and third error.
            view.onResume();
            await(() -> bodies("/banner/get").size() == 3);
            await(() -> calls.size() == 3);
            // After destroy the same wait brings no fourth get.
            view.onDestroy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
            assertEquals(3, bodies("/banner/get").size());
        } finally {
            Ads.DEFAULT_REFRESH = refresh;
        }
    }
}
