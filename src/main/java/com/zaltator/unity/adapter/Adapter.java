/*
 * Forwards calls made from Unity scripts into ZaltatorSDK, passing the Activity taken from
 * UnityPlayer.currentActivity at the moment of each call. Purchase and center launches first hand
 * their string to UnityZaltatorListener, which holds it until the SDK asks for a developer
 * payload. Showing a notification reads back the bundle that the listener stored when the
 * notification arrived.
 */
package com.zaltator.unity.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.zaltator.api.ZaltatorSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * Singleton entry point called from Unity; creation is not synchronized. Every call acts only when
 * UnityPlayer.currentActivity implements IZaltatorUnityActivity; otherwise it just logs.
 */
public class Adapter {
    private static final String TAG = "ZALTATOR_UNITY_ADAPTER";

    private static Adapter sInstance = null;

    private Adapter() {}

    public static Adapter instance() {
        if (sInstance == null) {
            sInstance = new Adapter();
        }
        return sInstance;
    }

    /**************** UNITY PUBLIC API *****************/

    public void setLogEnabled(boolean isEnabled) {
        // Passed straight to ZaltatorSDK; this call does not look up the current activity.
        ZaltatorSDK.setLogEnabled(isEnabled);
    }

    public void showNotification() {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            // This is the bundle that UnityZaltatorListener.onIncomingNotification stores through
            // setNotificationData. Null means none has been stored there, and nothing is shown.
            Bundle data = ((IZaltatorUnityActivity) unityActivity).getNotificationData();
            if (data != null) {
                ZaltatorSDK.showNotification(unityActivity, data);
            } else {
                Log.e(TAG, "unable to show notification. no data was found in current activity");
            }
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void startPurchase(String sku, boolean isRecurring, String developerPayload) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            // Must come before startPurchase, because
            // UnityZaltatorListener.generateDeveloperPayload reads this value when the SDK asks
            // for a payload. The value stays stored until it is replaced, so later transactions
            // reuse it if no new one is set.
            UnityZaltatorListener.instance().storeTemporaryDeveloperPayload(developerPayload);
            ZaltatorSDK.startPurchase(unityActivity, sku, isRecurring);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void startZaltatorCenter(String contextData) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            // contextData goes into the same slot as a purchase's developerPayload, so whichever
            // of the two calls ran last supplies the payload.
            UnityZaltatorListener.instance().storeTemporaryDeveloperPayload(contextData);
            ZaltatorSDK.startZaltatorCenter(unityActivity);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void track(String eventName) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            ZaltatorSDK.track(unityActivity, eventName);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void track(String eventName, String jsonParams) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            // If jsonParams cannot be parsed, the error is logged and the event is still tracked
            // with null properties.
            JSONObject eventProperties = null;
            try {
                eventProperties = new JSONObject(jsonParams);
            } catch (Exception e) {
                Log.e(TAG, "error while creating json object from jsonParams: " + jsonParams);
            }

            ZaltatorSDK.track(unityActivity, eventName, eventProperties);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void trackStorePurchaseFailure() {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            ZaltatorSDK.trackStorePurchaseFailure(unityActivity);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void trackStorePurchaseFailure(int reasonIndex) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            // reasonIndex is an ordinal of ZaltatorSDK.StoreFailureReasons, so Unity must use the
            // same order. An index outside 0 to values().length - 1 throws
            // ArrayIndexOutOfBoundsException.
            ZaltatorSDK.trackStorePurchaseFailure(unityActivity, ZaltatorSDK.StoreFailureReasons.values()[reasonIndex]);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void trackStorePurchaseStarted(String sku) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            ZaltatorSDK.trackStorePurchaseStarted(unityActivity, sku);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }

    public void trackStorePurchaseSuccess(String sku) {
        Activity unityActivity = UnityPlayer.currentActivity;
        if (unityActivity instanceof IZaltatorUnityActivity) {
            ZaltatorSDK.trackStorePurchaseSuccess(unityActivity, sku);
        } else {
            Log.e(TAG, "activity is not IZaltatorUnityActivity. " + unityActivity);
        }
    }
}
