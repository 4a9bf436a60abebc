/*
 * Loads creative HTML into a WebView behind a small injected mraid object whose state is fixed.
 * Navigations to the mraid scheme are caught and become calls on the view listener or the native
 * feature listener. Other URLs load as usual. The view listener also hears the first page load.
 */
package com.evvavo.sdk.android.utils.mraid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a banner's HTML behind a small mraid object. The creative's mraid.open(url) and
 * mraid.close() navigate to mraid://open?url=... and mraid://close, which this view turns into
 * listener calls instead of loading them.
 */
@SuppressLint({"SetJavaScriptEnabled", "ViewConstructor"})
public class MRAIDView extends WebView {

    // %s is replaced by a JavaScript array of the supported feature names. Ready listeners run
    // asynchronously through setTimeout. Other events are never fired, and state and viewability
    // are constant.
    private static final String MRAID_SCRIPT = "<script>window.mraid={"
            + "getVersion:function(){return '2.0';},"
            + "getState:function(){return 'default';},"
            + "isViewable:function(){return true;},"
            + "supports:function(f){return %s.indexOf(f)>=0;},"
            + "addEventListener:function(e,f){if(e=='ready')setTimeout(f,0);},"
            + "removeEventListener:function(){},"
            + "open:function(u){location.href='mraid://open?url='+encodeURIComponent(u);},"
            + "close:function(){location.href='mraid://close';}};</script>";

    private final MRAIDViewListener listener;
    private final MRAIDNativeFeatureListener nativeFeatureListener;
    // The first finished page is the banner; later ones (frames, navigation) are not new loads.
    private boolean loaded;

    public MRAIDView(Context context, String baseUrl, String data, String[] supportedNativeFeatures,
                     MRAIDViewListener listener, MRAIDNativeFeatureListener nativeFeatureListener) {
        super(context);
        this.listener = listener;
        this.nativeFeatureListener = nativeFeatureListener;
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The flag stays set, so mraidViewLoaded fires at most once per view.
                if (!loaded) {
                    loaded = true;
                    if (MRAIDView.this.listener != null) {
                        MRAIDView.this.listener.mraidViewLoaded(MRAIDView.this);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the mraid URL itself; non-mraid
                // URLs return false and load normally.
                return onMraidCommand(Uri.parse(url));
            }
        });

        StringBuilder features = new StringBuilder("[");
        for (String feature : supportedNativeFeatures) {
            // The length is 1 only while just "[" is written, so the first name gets no comma.
            // E.g. {"sms","tel"} gives ['sms','tel'], and an empty array gives [].
            features.append(features.length() > 1 ? ",'" : "'").append(feature).append('\'');
        }
        features.append(']');
        // The script is prepended, so window.mraid exists before any creative script runs.
        loadDataWithBaseURL(baseUrl, String.format(MRAID_SCRIPT, features) + data, "text/html", "UTF-8", null);
    }

    private boolean onMraidCommand(Uri command) {
        if (!"mraid".equals(command.getScheme())) {
            return false;
        }
        if ("open".equals(command.getHost()) && nativeFeatureListener != null) {
            // getQueryParameter decodes what encodeURIComponent encoded, so the listener gets the
            // original URL.
            nativeFeatureListener.mraidNativeFeatureOpenBrowser(command.getQueryParameter("url"));
        } else if ("close".equals(command.getHost()) && listener != null) {
            listener.mraidViewClose(this);
        }
        // Every mraid URL is consumed, even with an unknown host or no listener, so none is ever
        // loaded.
        return true;
    }
}
