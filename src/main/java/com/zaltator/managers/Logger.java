package com.zaltator.managers;

import android.util.Log;

/** The SDK's log, written through android.util.Log. */
public class Logger {

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
