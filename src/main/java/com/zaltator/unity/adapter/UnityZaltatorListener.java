/*
 * Receives ZaltatorSDK callbacks in a Unity game, answers the SDK where it expects a reply, and
 * relays each outcome to Unity as a UnityMessage. Messages pass through an inner proxy that sends
 * them at once while sending is allowed and queues them otherwise. The queue is released in order
 * once sending is allowed again. The callbacks also read shared state set from outside: the
 * developer payload stored by Adapter and the assigned IZaltatorUnityActivity.
 */
package com.zaltator.unity.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zaltator.api.ZaltatorListener;
import com.zaltator.api.ZaltatorSDK;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class UnityZaltatorListener extends ZaltatorListener {
    private static final String TAG = "UNITY_ZALTATOR_LISTENER";

    private static UnityZaltatorListener sInstance = null;

    // this zaltatorUnityActivity allows communicating
    // and accessing state data from unity
    private IZaltatorUnityActivity mZaltatorUnityActivity;

    private UnityMessagesProxy mUnityMessagesProxy = new UnityMessagesProxy();
    /**
     * Holds the last payload given by Adapter.startPurchase or startZaltatorCenter; nothing in
     * this class clears it.
     */
    private String mDeveloperPayload;

    public static UnityZaltatorListener instance() {
        if (sInstance == null) {
            sInstance = new UnityZaltatorListener();
        }
        return sInstance;
    }

    private UnityZaltatorListener() {}

    @Override
    public void generateDeveloperPayload(String transactionId) {
        Log.v(TAG, "BasicZaltatorListener.generateDeveloperPayload was triggered");
        String contextData = "";
        // A null or empty stored payload is sent to the SDK as an empty string.
        if (!TextUtils.isEmpty(mDeveloperPayload)) {
            contextData = mDeveloperPayload;
        }
        ZaltatorSDK.setDeveloperPayload(transactionId, contextData);
    }

    @Override
    public void grantCredits(String transactionId, String packageId, String developerPayload) {
        try
        {
            Log.v(TAG, "BasicZaltatorListener.grantCredits was triggered");
            // The grant is confirmed to the SDK before Unity is told, so a failure while messaging
            // Unity, caught below, does not undo the confirmation.
            ZaltatorSDK.grantResult(transactionId, true);
            // Unity receives packageId and developerPayload joined as
            // packageId:::developerPayload; grantSku below sends sku the same way.
            mUnityMessagesProxy.send(new UnityMessage("grantCreditsMessage", packageId, developerPayload));
        } catch (Exception e) {
            Log.e(TAG, "failed to send message to unity");
        }
    }

    @Override
    public void grantSku(String transactionId, String sku, String developerPayload) {
        try
        {
            Log.v(TAG, "BasicZaltatorListener.grantSku was triggered");
            ZaltatorSDK.grantResult(transactionId, true);
            mUnityMessagesProxy.send(new UnityMessage("grantSkuMessage", sku, developerPayload));
        } catch (Exception e) {
            Log.e(TAG, "failed to send message to unity");
        }
    }

    @Override
    public void onIncomingNotification(Bundle data) {
        try
        {
            Log.v(TAG, "BasicZaltatorListener.onIncomingNotification was triggered");
            if (mZaltatorUnityActivity != null)
            {
                // The bundle is stored on the activity before Unity is notified, so the data is
                // already in place when Unity receives the message.
                mZaltatorUnityActivity.setNotificationData(data);
                mUnityMessagesProxy.send(new UnityMessage("onIncomingNotificationMessage"));
            }
            else {
                Log.e(TAG, "no zaltatorUnityActivity is assigned. ignoring request");
            }
        } catch (Exception e) {
            Log.e(TAG, "failed to send message to unity");
        }
    }

    @Override
    public void onZaltatorClosed(Context context, ZaltatorExitCodes exitCode, String extraData) {
        try
        {
            Log.v(TAG, "BasicZaltatorListener.onZaltatorClosed was triggered");
            // exitCode.toString() is called directly. A null exitCode throws, lands in the catch,
            // and Unity gets no message.
            mUnityMessagesProxy.send(new UnityMessage("onZaltatorClosedMessage", exitCode.toString(), extraData));
        } catch (Exception e) {
            Log.e(TAG, "failed to send message to unity");
        }
    }

    /**
     * While this is false, messages are queued; switching it to true sends the queued ones in
     * arrival order.
     */
    public void setIsAllowedToSendUnityMessages(boolean isAllowedToSend) {
        mUnityMessagesProxy.setIsAllowedToSendUnityMessages(isAllowedToSend);
    }

    public void setZaltatorUnityActivity(IZaltatorUnityActivity activity) {
        Log.v(TAG, "setZaltatorUnityActivity");
        mZaltatorUnityActivity = activity;
    }

    public void storeTemporaryDeveloperPayload(String payload) {
        mDeveloperPayload = payload;
    }

    private class UnityMessagesProxy {
        /**
         * Holds the messages produced while sending is off, oldest first.
         */
        private Queue<UnityMessage> mMessagesQueue = new LinkedBlockingQueue<>();

        private boolean mIsAllowedToSend = true;

        public UnityMessagesProxy() {
            // starts allowed to send (the default)
            mIsAllowedToSend = true;
        }

        /**
         * Called only from the synchronized setter, so it runs under the proxy's lock and no send
         * can slip in. Each message is removed right after it is sent.
         */
        private void flush() {
            if (mIsAllowedToSend) {
                Log.v(TAG, "flushing");
                Iterator<UnityMessage> iterator = mMessagesQueue.iterator();
                while (iterator.hasNext()) {
                    UnityMessage msg = iterator.next();
                    msg.send();
                    iterator.remove();
                }
            }
        }

        /**
         * Shares the lock with the setter, so a message cannot be queued after the flush that
         * should have sent it.
         */
        public synchronized void send(UnityMessage msg)
        {
            if (mIsAllowedToSend)
            {
                msg.send();
            }
            else
            {
                mMessagesQueue.add(msg);
            }
        }

        public synchronized void setIsAllowedToSendUnityMessages(boolean isAllowedToSendUnityMessages)
        {
            Log.v(TAG, String.format("UnityProxy allow to send is set to: %s", isAllowedToSendUnityMessages));
            mIsAllowedToSend = isAllowedToSendUnityMessages;
            if (mIsAllowedToSend)
            {
                flush();
            }
        }
    }
}
