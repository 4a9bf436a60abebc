/*
 * Each getter appends a fixed path to Ads.getServer() when called, with nothing cached, so a
 * server set later is used by the next call.
 */
package com.evvavo.sdk.android.datasource.server;

import com.evvavo.sdk.android.Ads;

/**
 * The ad server's endpoints, under the server set by Ads.init.
 */
public class NetworkConfig {

    public static String getGetBanner() {
        return Ads.getServer() + "/banner/get";
    }

    public static String getClick() {
        return Ads.getServer() + "/banner/click";
    }

    public static String getImpression() {
        return Ads.getServer() + "/banner/impression";
    }

    public static String getExternalReport() {
        return Ads.getServer() + "/banner/externalReport";
    }

    public static String getVideoReport() {
        return Ads.getServer() + "/banner/videoReport";
    }
}
