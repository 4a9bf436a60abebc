package com.selnolia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.zaltator.unity.adapter.Adapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android starts it (the manifest's launcher intent, with the deep-link URL of
 * -Durl=... if given), then does the Unity scripts' part for a few calls and prints every message
 * Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            launch.setData(Uri.parse(url));
        }
        System.out.println("launching " + launch);
        Class<? extends Activity> game = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(game, launch).setup().windowFocusChanged(true);

        // the Unity scripts' part
        MainIGActivity.Instance().GetRecievedURL();
        Adapter.instance().startPurchase("gold_pack", false, "order-1");

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("Unity received: " + item.msg);
        }
    }
}
