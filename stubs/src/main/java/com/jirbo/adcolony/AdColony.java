// Stand-in for the AdColony SDK (not served): a zone fills when an app id and the zone are given
// ("active", reported available) and answers no fill when either is empty; zones never configured
// are "unknown". Ads play in the activity given to configure or resume.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony {
    static Activity activity;
    private static final Map<String, String> zoneStatus = new HashMap<String, String>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.activity = activity;
        for (final String zone : zoneIds) {
            final boolean fill = appId != null && !appId.isEmpty() && zone != null && !zone.isEmpty();
            zoneStatus.put(zone, fill ? "loading" : "invalid");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fill) {
                        zoneStatus.put(zone, "active");
                    }
                    for (AdColonyAdAvailabilityListener listener : availabilityListeners) {
                        listener.onAdColonyAdAvailabilityChange(fill, zone);
                    }
                }
            });
        }
    }

    public static String statusForZone(String zone) {
        String status = zoneStatus.get(zone);
        return status == null ? "unknown" : status;
    }

    public static boolean isZoneV4VC(String zone) {
        return false;
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    /** No zone here is a V4VC zone, so no reward is ever given. */
    public static void addV4VCListener(AdColonyV4VCListener listener) {
    }

    public static void pause() {
        Log.i("AdColony", "pause");
    }

    public static void resume(Activity activity) {
        AdColony.activity = activity;
        Log.i("AdColony", "resume");
    }
}
