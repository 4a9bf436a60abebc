/*
 * Static helpers that read the display size, user agent, last known location, connection type,
 * screen orientation and mobile operator codes from a Context. Each call queries the system
 * afresh, and the class keeps no state between calls.
 */
package com.evvavo.sdk.android.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.evvavo.sdk.android.AdsLogger;

/**
 * Reads the device's data and state for the ad requests.
 */
public class DeviceUtils {

    /**
     * Values that getNetworkType reports: Wifi, the generation values G2 to G4 and Iden for known
     * mobile subtypes, Mobile for any other mobile subtype, and Unknown otherwise.
     */
    public enum InternetAccessType {
        Unknown, Wifi, Mobile, G2, G2_5, G3, G3_5, G4, Iden
    }

    public enum ScreenOrientation {
        Portrait, Landscape, Unknown
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The last known position of the network provider, else of GPS; null when none is known or
     * location is not permitted.
     */
    public static VisitorDetectedLocation getVisitorDetectedLocation(Context context) {
        // Any exception, such as a SecurityException when location permission is missing, is
        // logged and ends in null instead of propagating.
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The network provider is asked first; GPS is asked only when the network provider has
            // no fix.
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                return new VisitorDetectedLocation(location.getLatitude(), location.getLongitude());
            }
        } catch (Exception e) {
            AdsLogger.Log("No location", e);
        }
        return null;
    }

    public static InternetAccessType getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives Unknown, so a network that is still
        // connecting counts as neither Wifi nor Mobile.
        if (info == null || !info.isConnected()) {
            return InternetAccessType.Unknown;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return InternetAccessType.Wifi;
        }
        // Connections that are neither Wi-Fi nor mobile, such as ethernet, give Unknown rather
        // than Mobile.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return InternetAccessType.Unknown;
        }
        // Example: subtype NETWORK_TYPE_HSPAP gives G3_5 and NETWORK_TYPE_EDGE gives G2_5, while a
        // subtype this switch does not list falls to Mobile.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return InternetAccessType.G2;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return InternetAccessType.G2_5;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return InternetAccessType.G3;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return InternetAccessType.G3_5;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return InternetAccessType.G4;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return InternetAccessType.Iden;
            default:
                return InternetAccessType.Mobile;
        }
    }

    public static ScreenOrientation getScreenOrientation(Context context) {
        // ORIENTATION_UNDEFINED or any other value gives Unknown.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                return ScreenOrientation.Landscape;
            case Configuration.ORIENTATION_PORTRAIT:
                return ScreenOrientation.Portrait;
            default:
                return ScreenOrientation.Unknown;
        }
    }

    /**
     * mcc and mnc split from the operator's numeric code; null without a telephony service.
     */
    public static MobileNetworkOperatorParams getMobileNetworkOperatorParams(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        // The operator code is the MCC digits followed by the MNC digits.
        String operator = tm.getNetworkOperator();
        String mcc = null;
        String mnc = null;
        // The first three characters are the MCC and the rest the MNC, so "12345" gives mcc "123"
        // and mnc "45". A code of three characters or fewer, the empty string included, leaves
        // both null, but the operator name is still returned.
        if (operator != null && operator.length() > 3) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        }
        return new MobileNetworkOperatorParams(mcc, mnc, tm.getNetworkOperatorName());
    }
}
