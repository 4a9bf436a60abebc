package com.evvavo.sdk.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.evvavo.sdk.android.AdsLogger;

public class BannerUtils {

    /**
     * Opens a banner's link outside the app (browser or store). A link nothing handles is only
     * logged.
     */
    public static void openBannerLink(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            AdsLogger.Log(String.format("No activity opens the link [%s]", url));
        }
    }
}
