// Stand-in for the Vungle SDK's VunglePub (not served): only its pause and resume, which it logs.
package com.vungle.publisher;

import android.util.Log;

public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    public static VunglePub getInstance() {
        return instance;
    }

    public void onPause() {
        Log.i("Vungle", "onPause");
    }

    public void onResume() {
        Log.i("Vungle", "onResume");
    }
}
