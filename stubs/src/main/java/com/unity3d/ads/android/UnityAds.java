// Stand-in for the Unity Ads SDK (not served): init fetches ads when a game id is given (fetch
// completed) and answers no fill when it is empty (fetch failed). A shown ad is a plain full-screen
// dialog in the current activity: shown and video started when it opens, video completed and hidden
// when it is closed.
package com.unity3d.ads.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Map;

public class UnityAds {
    private static Activity activity;
    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static boolean showing;
    private static String zone;

    public static void setDebugMode(boolean debugMode) {
        Log.i("UnityAds", "debug mode " + debugMode);
    }

    public static void init(Activity activity, final String gameId, IUnityAdsListener listener) {
        UnityAds.activity = activity;
        UnityAds.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = gameId != null && !gameId.isEmpty();
                if (UnityAds.listener == null) {
                    return;
                }
                if (fetched) {
                    UnityAds.listener.onFetchCompleted();
                } else {
                    UnityAds.listener.onFetchFailed();
                }
            }
        });
    }

    public static void changeActivity(Activity activity) {
        UnityAds.activity = activity;
        Log.i("UnityAds", "changeActivity " + activity);
    }

    public static void setListener(IUnityAdsListener listener) {
        UnityAds.listener = listener;
    }

    public static boolean canShow() {
        return fetched && !showing;
    }

    public static boolean canShowAds() {
        return fetched;
    }

    public static boolean setZone(String zoneId) {
        zone = zoneId;
        return zoneId != null && !zoneId.isEmpty();
    }

    public static boolean show(Map<String, Object> options) {
        if (!canShow() || zone == null || zone.isEmpty()) {
            return false;
        }
        showing = true;
        final IUnityAdsListener shownTo = listener;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View video = new View(activity);
        video.setBackgroundColor(Color.MAGENTA);
        dialog.setContentView(video);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                showing = false;
                shownTo.onVideoCompleted(zone, false);
                shownTo.onHide();
            }
        });
        dialog.show();
        shownTo.onShow();
        shownTo.onVideoStarted();
        return true;
    }
}
