/*
 * Packs a Unity method name and its string arguments into one message and delivers it to the
 * ZaltatorAndroidObject game object via UnitySendMessage.
 */
package com.zaltator.unity.adapter;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityMessage {
    private static final String GAME_OBJECT = "ZaltatorAndroidObject";
    private static final String MULTI_PARAMS_DELIMITER = ":::";

    private String mInvokedMethod;
    private String mParams;

    public UnityMessage(String invokedMethod, String... params) {
        mInvokedMethod = invokedMethod;
        // Unity receives a single string, so arguments a and b become a:::b. One argument is sent
        // unchanged, and none gives an empty string.
        mParams = join(params, MULTI_PARAMS_DELIMITER);
    }

    private static String join(String[] s, String delimiter) {
        StringBuilder newJoinedString = new StringBuilder();
        String curDelimiter = "";
        for (String str : s) {
            newJoinedString.append(curDelimiter).append(str);
            curDelimiter = delimiter;
        }
        return newJoinedString.toString();
    }

    public void send() {
        Log.v("UnityMessage", String.format("sending message. method: %s. params: %s", mInvokedMethod, mParams));
        UnityPlayer.UnitySendMessage(GAME_OBJECT, mInvokedMethod, mParams);
    }
}
