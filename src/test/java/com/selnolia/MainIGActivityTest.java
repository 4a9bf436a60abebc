package com.selnolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainIGActivityTest {
    @Test
    public void launchKeepsScreenOnAndAnswersInstance() {
        ActivityController<MainIGActivity> controller = Robolectric.buildActivity(MainIGActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        MainIGActivity activity = controller.get();
        assertSame(activity, MainIGActivity.Instance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals("com.selnolia", activity.getPackageName());
    }
}
