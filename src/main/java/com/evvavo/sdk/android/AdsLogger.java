/*
 * Writes SDK log lines under the tag from Ads. Both Log overloads write debug output only while
 * Ads debug mode is on, and they log the text "null" in place of a null message. error logs at
 * error level whether or not debug mode is on.
 */
package com.evvavo.sdk.android;

import android.util.Log;

public class AdsLogger {

    public static void Log(String message) {
        try {
            if (Ads.isDebugMode()) {
                if (message == null) message = "null";
                Log.d(Ads.getTag(), message);
            }
        }
        catch(Exception ex){
            Log.e(Ads.getTag(), Log.getStackTraceString(ex));
        }
    }


    public static void Log(String message, Exception exp){
        try
        {
            if (Ads.isDebugMode())
            {
                if (message == null) message = "null";
                Log.d(Ads.getTag(), message, exp);
            }
        }
        catch(Exception ex){
            Log.e(Ads.getTag(), Log.getStackTraceString(ex));
        }
    }

    public static void error(String message,Exception ex){
        Log.e(Ads.getTag(),message,ex);
    }
}
