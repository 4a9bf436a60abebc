package com.evvavo.sdk.android;

import android.util.Log;

public class AdsLogger {

    /**
     * Writes only in debug mode. A null message becomes "null", because the platform logger
     * rejects null.
     */
    public static void Log(String LogTost) {
        try {
            if (Ads.isDebugMode()) {
                if (LogTost == null) LogTost = "null";
                Log.d(Ads.getTag(), LogTost);
            }
        }
        catch(Exception ex){
            Log.e(Ads.getTag(), Log.getStackTraceString(ex));
        }
    }


    public static void Log(String LogTost, Exception exp){
        try
        {
            if (Ads.isDebugMode())
            {
                if (LogTost == null) LogTost = "null";
                Log.d(Ads.getTag(), LogTost, exp);
            }
        }
        catch(Exception ex){
            Log.e(Ads.getTag(), Log.getStackTraceString(ex));
        }
    }

    /**
     * Always logs, whatever the debug mode.
     */
    public static void error(String sb,Exception ex){
        Log.e(Ads.getTag(),sb,ex);
    }
}
