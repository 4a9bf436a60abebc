/*
 * Tests WebViewPopup, which shows a PopupWindow whose WebView loads a link and watches its pages.
 * A page that finishes after a redirect away from it keeps the popup open. A page that finishes
 * with no redirect pending closes the popup and opens its URL in an ACTION_VIEW intent.
 * closeWebViewPopup closes a popup the caller holds no reference to.
 */
package com.evvavo.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewPopupTest {

    @Test
    public void pageFinishedAfterRedirectsClosesPopupAndOpensLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPopup.showWebViewPopup("http://track.example/c", activity, null);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The WebView sits two ViewGroup levels deep: the first child of the content view's first
        // child.
        WebView webView = (WebView) ((ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0)).getChildAt(0);
        assertEquals("http://track.example/c", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        client.onPageStarted(webView, "http://track.example/c", null);
        // The redirect comes before the first page finishes, so that finish must neither close the
        // popup nor start an activity.
        client.shouldOverrideUrlLoading(webView, "http://shop.example/item");
        client.onPageFinished(webView, "http://track.example/c");
        assertTrue(popup.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        client.onPageStarted(webView, "http://shop.example/item", null);
        // The redirect target finishes with nothing pending, so the popup closes and the link
        // opens in a view intent.
        client.onPageFinished(webView, "http://shop.example/item");
        assertFalse(popup.isShowing());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://shop.example/item", opened.getDataString());

        WebViewPopup.showWebViewPopup("http://track.example/d", activity, null);
        popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // Closes the popup shown just before, without passing it in.
        WebViewPopup.closeWebViewPopup();
        assertFalse(popup.isShowing());
    }
}
