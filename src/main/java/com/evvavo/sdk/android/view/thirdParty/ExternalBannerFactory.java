/*
 * Maps an external entry's network name to a controller for one of three ad formats: banner,
 * fullscreen or video. It returns null for names the format does not support. AdColony video
 * entries all share one controller.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;

import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.BannerView;
import com.evvavo.sdk.android.view.thirdParty.chartboost.ChartboostFullscreenBannerController;
import com.evvavo.sdk.android.view.thirdParty.chartboost.ChartboostVideoBannerController;

/**
 * Makes the controller for an external entry by its network name; null for a network it doesn't
 * know, so the caller goes on to the next entry.
 */
public class ExternalBannerFactory {

    public static ExternalBannerController createBannerController(BannerView bannerView, ExternalBannerInfo eInfo) {
        // Only admob is supported for inline banners; a string compare keeps a null network from
        // throwing.
        if ("admob".equals(eInfo.getNetwork())) {
            return new AdmobBannerController(bannerView, eInfo);
        }
        return null;
    }

    public static ExternalFullscreenBannerController createFullScreenBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {
        String network = eInfo.getNetwork();
        if ("admob".equals(network)) {
            // Fullscreen supports admob and chartboost; any other network gives null.
            return new AdmobFullscreenBannerController(activity, eInfo, bannerConfiguration);
        } else if ("chartboost".equals(network)) {
            return new ChartboostFullscreenBannerController(activity, eInfo, bannerConfiguration);
        }
        return null;
    }

    public static ExternalVideoBannerController createVideoBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {
        String network = eInfo.getNetwork();
        if ("adcolony".equals(network)) {
            // AdColony is configured once, so its first controller is kept and given each new entry.
            if (AdColonyBannerController.instance == null) {
                // The new controller is not kept here; it is reached only through instance on the
                // next line.
                new AdColonyBannerController(activity, eInfo, bannerConfiguration);
            }
            // Each adcolony entry gets the same controller back, with its info replaced by the
            // newest entry.
            AdColonyBannerController.instance.setExternalBannerInfo(eInfo);
            return AdColonyBannerController.instance;
        } else if ("applifier".equals(network)) {
            // Applifier and Chartboost get a fresh controller per entry.
            return new ApplifierBannerController(activity, eInfo, bannerConfiguration);
        } else if ("chartboost".equals(network)) {
            return new ChartboostVideoBannerController(activity, eInfo, bannerConfiguration);
        }
        return null;
    }
}
