// Stand-in for the Zaltator SDK (a billing SDK that isn't served). It answers unpaid: a purchase
// or the Zaltator center asks the listener for the developer payload, then closes without a
// grant. Notification data in an intent's NOTIFICATION_EXTRA reaches the listener. Every other
// call is only noted in the log.
package com.zaltator.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.UUID;

public class ZaltatorSDK {
    public static final String TAG = "ZaltatorSDK";
    public static final String NOTIFICATION_EXTRA = "com.zaltator.api.NOTIFICATION";

    public enum StoreFailureReasons {
        USER_CANCELED, STORE_ERROR, UNKNOWN
    }

    private static ZaltatorListener sListener;
    private static String sDeveloperPayload;

    public static void onCreate(final Activity activity, ZaltatorListener listener) {
        note("onCreate", activity);
        sListener = listener;
        // delivered once onCreate has returned, as the host registers itself after this call
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverNotification(activity.getIntent());
            }
        });
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        note("onNewIntent", activity);
        deliverNotification(intent);
    }

    public static void onResume(Activity activity) {
        note("onResume", activity);
    }

    public static void onPause(Activity activity) {
        note("onPause", activity);
    }

    public static void onDestroy(Activity activity) {
        note("onDestroy", activity);
    }

    public static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static void setLogEnabled(boolean isEnabled) {
        note("setLogEnabled", isEnabled);
    }

    public static void showNotification(Activity activity, Bundle data) {
        note("showNotification", data);
    }

    public static void startPurchase(Activity activity, String sku, boolean isRecurring) {
        note("startPurchase", sku + " " + isRecurring);
        closeUnpaid(activity);
    }

    public static void startZaltatorCenter(Activity activity) {
        note("startZaltatorCenter", activity);
        closeUnpaid(activity);
    }

    public static void setDeveloperPayload(String transactionId, String developerPayload) {
        note("setDeveloperPayload", transactionId + " " + developerPayload);
        sDeveloperPayload = developerPayload;
    }

    public static void grantResult(String transactionId, boolean granted) {
        note("grantResult", transactionId + " " + granted);
    }

    public static void track(Activity activity, String eventName) {
        note("track", eventName);
    }

    public static void track(Activity activity, String eventName, JSONObject properties) {
        note("track", eventName + " " + properties);
    }

    public static void trackStorePurchaseStarted(Activity activity, String sku) {
        note("trackStorePurchaseStarted", sku);
    }

    public static void trackStorePurchaseSuccess(Activity activity, String sku) {
        note("trackStorePurchaseSuccess", sku);
    }

    public static void trackStorePurchaseFailure(Activity activity) {
        note("trackStorePurchaseFailure", null);
    }

    public static void trackStorePurchaseFailure(Activity activity, StoreFailureReasons reason) {
        note("trackStorePurchaseFailure", reason);
    }

    private static void closeUnpaid(Activity activity) {
        sDeveloperPayload = null;
        sListener.generateDeveloperPayload(UUID.randomUUID().toString());
        sListener.onZaltatorClosed(activity, ZaltatorListener.ZaltatorExitCodes.USER_CANCELED, sDeveloperPayload);
    }

    private static void deliverNotification(Intent intent) {
        Bundle data = intent == null ? null : intent.getBundleExtra(NOTIFICATION_EXTRA);
        if (data != null) {
            sListener.onIncomingNotification(data);
        }
    }

    private static void note(String call, Object value) {
        Log.i(TAG, call + ": " + value);
    }
}
