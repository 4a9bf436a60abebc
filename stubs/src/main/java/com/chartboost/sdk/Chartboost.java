// Stand-in for the Chartboost SDK (not served): a location's interstitial is cached when the app
// id, signature and location are given and answers no fill (NO_AD_FOUND) when one is empty. A shown
// interstitial is a plain full-screen dialog in the current activity: displayed when it opens, a
// tap is a click, closing it is a close. Each callback goes to the delegate on the main thread.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static Activity activity;
    private static String appId;
    private static String appSignature;
    private static String customId;
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
    };
    private static final Set<String> cached = new HashSet<String>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.activity = activity;
        Chartboost.appId = appId;
        Chartboost.appSignature = appSignature;
    }

    /**
     * The level is ignored here; Chartboost's SDK uses it to set how much it logs.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    /**
     * Ignored here, so a location must be cached again by hand after each show; Chartboost's SDK,
     * with auto-caching on, fetches the next ad by itself.
     */
    public static void setAutoCacheAds(boolean autoCacheAds) {
    }

    public static void setImpressionsUseActivities(boolean impressionsUseActivities) {
    }

    public static String getCustomId() {
        return customId;
    }

    public static void onCreate(Activity activity) {
        lifecycle("onCreate", activity);
    }

    public static void onStart(Activity activity) {
        lifecycle("onStart", activity);
    }

    public static void onResume(Activity activity) {
        lifecycle("onResume", activity);
    }

    public static void onPause(Activity activity) {
        lifecycle("onPause", activity);
    }

    public static void onStop(Activity activity) {
        lifecycle("onStop", activity);
    }

    private static void lifecycle(String event, Activity activity) {
        Chartboost.activity = activity;
        Log.i("Chartboost", event);
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains(location);
    }

    public static void cacheInterstitial(final String location) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!delegate.shouldRequestInterstitial(location)) {
                    return;
                }
                if (isEmpty(appId) || isEmpty(appSignature)) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                } else if (isEmpty(location)) {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else {
                    cached.add(location);
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        if (!cached.remove(location)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                }
            });
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View ad = new View(activity);
        ad.setBackgroundColor(Color.YELLOW);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.didClickInterstitial(location);
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                delegate.didCloseInterstitial(location);
            }
        });
        dialog.show();
        delegate.didDisplayInterstitial(location);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
