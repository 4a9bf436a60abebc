/*
 * Checks whether Google Play services is installed by looking up its package, with no need to hold
 * a connection to it.
 */
package com.evvavo.sdk.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * External networks are tried only on devices with Google Play services.
 */
public class GooglePlayUtils {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Flags 0 asks for no extra package details. The lookup throws NameNotFoundException
            // when the package is absent, which gives false.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
