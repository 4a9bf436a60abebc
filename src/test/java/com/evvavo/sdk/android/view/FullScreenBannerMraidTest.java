/*
 * Robolectric tests for FullScreenBanner showing an HTML interstitial in a dialog: show, click and
 * close reporting, delayed show measured against showInterval, and reuse of a loaded banner.
 * banner() serves a get reply with a chosen showInterval and sets the recording listener; dialog()
 * waits for the private fullScreenMraid field and reads its dialog by reflection; finishPage fires
 * onPageFinished on the page and runs queued main-looper tasks. The private fields startLoading
 * and timeOfLoading are rewritten by reflection to make time seem to have passed.
 */
package com.evvavo.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalAdsFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FullScreenBannerMraidTest extends ExternalAdsFixture {

    /**
     * Each call replaces the banner/get reply, so a later call changes what the next load of any
     * banner gets.
     */
    private FullScreenBanner banner(int showInterval) throws Exception {
        serve("banner/get", "{\"responseStatus\":\"OK\",\"token\":\"t1\",\"showInterval\":" + showInterval
                + ",\"banner\":{\"html\":\"<p>ad</p>\"}}");
        FullScreenBanner banner = new FullScreenBanner(activity, "full");
        banner.setFullScreenBannerViewListener(listener(IFullScreenBannerViewListener.class));
        return banner;
    }

    /** The interstitial's dialog, once the banner's answer has arrived. */
    private Dialog dialog(final FullScreenBanner banner) throws Exception {
        // The field stays null until the reply has been handled, so this polls for it first.
        await(() -> ReflectionHelpers.getField(banner, "fullScreenMraid") != null);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(banner, "fullScreenMraid"), "dialog");
    }

    /**
     * Child 0 of the layout is the page WebView; child 1 is the view whose click closes the
     * dialog.
     */
    private ViewGroup finishPage(Dialog dialog) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) layout.getChildAt(0);
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        // Runs tasks posted when the page finishes, such as showing the dialog, before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
        return layout;
    }

    @Test
    public void loadAndShowReportsShowClickAndCloseOnce() throws Exception {
        FullScreenBanner banner = banner(0);
        banner.loadAndShow();
        Dialog dialog = dialog(banner);
        ViewGroup layout = finishPage(dialog);
        assertTrue(dialog.isShowing());
        awaitBody("/banner/impression", "\"token\":\"t1\"");
        WebView page = (WebView) layout.getChildAt(0);
        // Two opens of the same link; calls and the click count below show one onBannerClick and
        // one click report.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://open?url=http%3A%2F%2Fshop.example%2F");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://open?url=http%3A%2F%2Fshop.example%2F");
        // Clicking the close view hides the dialog and gives onBannerClose.
        layout.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        awaitBody("/banner/click", "\"token\":\"t1\"");
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerClick", "onBannerClose"), calls);
        assertEquals(1, bodies("/banner/click").size());

        // the next banner's click is reported too, with no listener set
        final Object first = ReflectionHelpers.getField(banner, "fullScreenMraid");
        banner.setFullScreenBannerViewListener(null);
        banner.loadAndShow();
        // A different fullScreenMraid object means the second load's reply has been handled.
        await(() -> ReflectionHelpers.getField(banner, "fullScreenMraid") != first);
        page = (WebView) finishPage(dialog(banner)).getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mraid://open?url=http%3A%2F%2Fshop.example%2F");
        // The second banner's click is the second click report in total.
        await(() -> bodies("/banner/click").size() == 2);
    }

    @Test
    public void delayedShowOnlyWithinShowInterval() throws Exception {
        // showInterval 20: the finished page is not shown at once but is shown after 20 seconds of
        // looper time.
        FullScreenBanner banner = banner(20);
        banner.loadAndShowWithDelay();
        Dialog dialog = dialog(banner);
        finishPage(dialog);
        assertFalse(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(dialog.isShowing());

        banner = banner(1);
        banner.loadAndShowWithDelay();
        dialog = dialog(banner);
        // Moves the load's start 1100 ms back, so with showInterval 1 the interval has already
        // passed when the page finishes; the dialog then stays hidden while the banner still
        // reports ready.
        ReflectionHelpers.setField(banner, "startLoading", System.currentTimeMillis() - 1100);
        finishPage(dialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(dialog.isShowing());
        assertTrue(banner.isReady());
    }

    @Test
    public void loadedBannerStaysFreshFor60Seconds() throws Exception {
        FullScreenBanner banner = banner(0);
        // Load without show: the dialog stays hidden until showBanner.
        banner.loadBanner();
        Dialog dialog = dialog(banner);
        finishPage(dialog);
        // A second load of a banner already loaded answers onBannerLoaded again without a new get,
        // as the count of 1 shows.
        banner.loadBanner();
        assertEquals(Arrays.asList("onBannerLoaded", "onBannerLoaded"), calls);
        assertFalse(dialog.isShowing());
        banner.showBanner();
        assertTrue(dialog.isShowing());
        assertEquals(1, bodies("/banner/get").size());

        banner = banner(0);
        banner.loadBanner();
        finishPage(dialog(banner));
        // 61 seconds is past the 60-second freshness, so the next load sends the third get in
        // total: one for the first banner, two for this one.
        ReflectionHelpers.setField(banner, "timeOfLoading", System.currentTimeMillis() - 61000);
        banner.loadBanner();
        await(() -> bodies("/banner/get").size() == 3);
    }
}
