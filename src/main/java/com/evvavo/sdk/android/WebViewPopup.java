/*
 * Shows an ad URL in a full-screen popup holding a WebView, then hands the URL where navigation
 * settles to BannerUtils.openBannerLink. The popup and its close button are kept in static fields,
 * so only one popup exists at a time, and opening a new one first dismisses the old one. The
 * WebViewClient tracks load state in three flags so that pages reached by redirect do not count as
 * the end of loading. Its callbacks compare the current popup's content view with their own form,
 * so pages from a replaced popup cannot close or open anything.
 */
package com.evvavo.sdk.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.evvavo.sdk.android.resources.CloseButtons;
import com.evvavo.sdk.android.utils.BannerUtils;

public class WebViewPopup {

    /**
     * Null whenever no popup is showing. The WebView callbacks compare this popup's content view
     * with their own form.
     */
    private static PopupWindow webViewPopup;
    private static ImageView closeButton;

    @SuppressLint("SetJavaScriptEnabled")
    public static void showWebViewPopup(String url, Context context, Integer animationStyle) {
        // Only an Activity that is not finishing can host the popup window. Any other context
        // returns without doing anything.
        if (context == null || !(context instanceof Activity)) return;
        final Activity activity = (Activity) context;
        if (activity.isFinishing()) return;
        if (webViewPopup != null) closeWebViewPopup();
        final View v = activity.getWindow().getDecorView();
        final RelativeLayout form = new RelativeLayout(activity);
        form.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout wrapper = new RelativeLayout(activity);
        form.addView(wrapper, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A one-pixel padding on the white wrapper leaves a thin white border around the WebView.
        int wrapperBorderWidth = 1;
        wrapper.setPadding(wrapperBorderWidth, wrapperBorderWidth, wrapperBorderWidth, wrapperBorderWidth);
        wrapper.setBackgroundColor(Color.rgb(255,255,255));

        float kScale = wrapper.getResources().getDisplayMetrics().density;
        // The button is 36 density-independent pixels square. For example, a density of 2.0 gives
        // a 72-pixel button.
        int closeButtonWidth = (int)(36 * kScale);

        closeButton = new ImageView(activity);
        form.addView(closeButton, closeButtonWidth, closeButtonWidth);
        closeButton.setImageBitmap(CloseButtons.load(wrapper.getResources().getDisplayMetrics().densityDpi));
        RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWebViewPopup();
            }
        });
        final WebView webView = new WebView(activity);
        wrapper.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            // The flags work together across callbacks. loadingFinished is false while a page is
            // in progress, redirect marks a navigation that began before the current page
            // finished, and marketshown makes sure the final link is opened at most once.
            boolean loadingFinished = true;
            boolean redirect = false;
            boolean marketshown = false;
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingFinished = false;
                contentLoaded(true);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // A page of a popup that a newer one replaced no longer closes or opens anything.
                if (webViewPopup != null && webViewPopup.getContentView() != form) return;
                closeWebViewPopup();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                AdsLogger.Log(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
                // A new URL that arrives before the current page finishes is treated as a
                // redirect.
                if(!loadingFinished) {
                    redirect = true;
                }
                loadingFinished = false;
                // The WebView loads each URL itself, and returning true stops any other app from
                // handling it.
                view.loadUrl(url);

                return true;
            }

            // Traced example: page A starts, so loadingFinished becomes false. A redirects to B,
            // which sets redirect. When A finishes, the else branch clears redirect. When B
            // finishes, loadingFinished becomes true and B's URL is opened.
            @Override
            public void onPageFinished(WebView view, String url){
                if (webViewPopup != null && webViewPopup.getContentView() != form) return;
                if(!redirect){
                    loadingFinished = true;
                }

                if(loadingFinished && !redirect && !marketshown){
                    closeWebViewPopup();
                    BannerUtils.openBannerLink(url, activity);
                    marketshown = true;
                } else{
                    redirect = false;
                }
            }
        });

        // If creating or showing the popup throws, the error is logged and the page still loads
        // below.
        try {
            webViewPopup = new PopupWindow(form,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            if(animationStyle != null)
                webViewPopup.setAnimationStyle(animationStyle);
            webViewPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            AdsLogger.error("WebView creation failed!", e);
        }
        // The popup's content stays invisible. The page is loaded so that its navigation can be
        // followed to a final URL.
        form.setVisibility(View.INVISIBLE);
        AdsLogger.Log(String.format("in webview %s loaded url %s", webView.getClass().getCanonicalName(), url));
        webView.loadUrl(url);
        // This hides the close button until onPageStarted shows it again.
        contentLoaded(false);
    }

    /**
     * This acts on the static closeButton, which belongs to the most recently created popup.
     */
    private static void contentLoaded(boolean hasContent) {
        if (hasContent) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Because the field is set to null after dismissing, a second call does nothing.
     */
    public static void closeWebViewPopup() {
        try {
            if(webViewPopup != null) {
                webViewPopup.dismiss();
                webViewPopup = null;
            }
        } catch (Exception e) {
            AdsLogger.error("Close WebView error!", e);
        }
    }
}
