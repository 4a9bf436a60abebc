/*
 * Tests MainIGActivity through the log messages left by the Unity player and the Zaltator SDK.
 * Unity messages read as Object.method(argument); SDK messages start with the method name and a
 * colon. The tests cover window flags and immersive mode and which lifecycle calls reach the SDK.
 * They also cover deep links passed to Unity, the back button gate, notification data and messages
 * held while paused. Purchase flow and the rule that adapter calls reach the SDK only when the
 * current Unity activity is MainIGActivity are checked too. launch clears the logs and disables
 * back before each launch, so each test starts from the same state.
 */
package com.selnolia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.zaltator.api.ZaltatorSDK;
import com.zaltator.unity.adapter.Adapter;
import com.zaltator.unity.adapter.UnityZaltatorListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainIGActivityTest {
    /**
     * Tests AND with this mask, since other visibility bits may also be set.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private ActivityController<MainIGActivity> mController;

    @Before
    public void launch() {
        ShadowLog.clear();
        // The back-button switch is static, so an earlier test that enabled it must not carry
        // over.
        MainIGActivity.EnableMainButton(false);
        // setup() runs create and resume, whose SDK calls are the first logged after the clear.
        mController = Robolectric.buildActivity(MainIGActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> unity() {
        return log(UnityPlayer.TAG);
    }

    /**
     * Keeps the text before the first colon; a message without one would make substring(0, -1)
     * throw.
     */
    private static List<String> sdkCalls() {
        List<String> calls = new ArrayList<>();
        for (String msg : log(ZaltatorSDK.TAG)) {
            calls.add(msg.substring(0, msg.indexOf(':')));
        }
        return calls;
    }

    @Test
    public void launchKeepsScreenOnSetsImmersiveFlagsAndTellsTheSdk() {
        MainIGActivity activity = mController.get();
        // Both the static instance and UnityPlayer.currentActivity point at the launched activity.
        assertSame(activity, MainIGActivity.Instance());
        assertSame(activity, UnityPlayer.currentActivity);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        View decor = activity.getWindow().getDecorView();
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        // Losing focus leaves cleared flags alone; only regaining focus restores the immersive
        // bits.
        decor.setSystemUiVisibility(0);
        mController.windowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        mController.windowFocusChanged(true);
        assertEquals(IMMERSIVE, decor.getSystemUiVisibility() & IMMERSIVE);

        mController.newIntent(new Intent(Intent.ACTION_VIEW));
        mController.pause().stop().destroy();
        // stop is driven but expected nowhere in the list, and the pause and stop before destroy
        // add onPause alone.
        assertEquals(List.of("onCreate", "onResume", "onNewIntent", "onPause", "onDestroy"), sdkCalls());
    }

    @Test
    public void firstDeepLinkWaitsForUnityAndLaterOnesAreSentAtOnce() {
        MainIGActivity activity = Robolectric.buildActivity(MainIGActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("selnolia://invite?id=1"))).setup().get();
        // A link in the launch intent is held rather than sent at once.
        assertTrue(unity().isEmpty());
        activity.GetRecievedURL();
        // The first call hands over id=1; the second sends an empty argument, as the link was
        // consumed.
        activity.GetRecievedURL();
        // Once a link was collected, later ones go straight to Unity.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("selnolia://invite?id=2")));
        assertEquals(List.of("Prime31.FacebookManager.ReciveURL(selnolia://invite?id=1)",
                "Prime31.FacebookManager.ReciveURL()",
                "Prime31.FacebookManager.ReciveURL(selnolia://invite?id=2)"), unity());
    }

    @Test
    public void backIsIgnoredUntilEnabled() {
        // With back disabled the activity does not finish; after EnableMainButton(true) it does.
        mController.get().onBackPressed();
        assertFalse(mController.get().isFinishing());
        MainIGActivity.EnableMainButton(true);
        mController.get().onBackPressed();
        assertTrue(mController.get().isFinishing());
    }

    @Test
    public void notificationReachesUnityAndSurvivesRecreation() {
        // Before any notification intent, showNotification only logs that no data was found.
        Adapter.instance().showNotification();
        assertEquals(List.of("unable to show notification. no data was found in current activity"),
                log("ZALTATOR_UNITY_ADAPTER"));

        Bundle data = new Bundle();
        data.putString("message", "daily bonus");
        // A new intent carrying the notification bundle is stored and Unity is told of it.
        mController.newIntent(new Intent().putExtra(ZaltatorSDK.NOTIFICATION_EXTRA, data));
        assertEquals(List.of("ZaltatorAndroidObject.onIncomingNotificationMessage()"), unity());
        Bundle launch = new Bundle();
        launch.putString("message", "launched by it");
        MainIGActivity launched = Robolectric.buildActivity(MainIGActivity.class,
                new Intent().putExtra(ZaltatorSDK.NOTIFICATION_EXTRA, launch)).setup().get();
        assertEquals("launched by it", launched.getNotificationData().getString("message"));
        // A launch carrying the bundle also tells Unity, making two messages in all.
        assertEquals(2, unity().size());

        mController.recreate();
        // The data from the controller's activity survives recreate.
        assertEquals("daily bonus", mController.get().getNotificationData().getString("message"));
        Adapter.instance().showNotification();
        assertTrue(log(ZaltatorSDK.TAG).contains("showNotification: Bundle[{message=daily bonus}]"));
    }

    @Test
    public void messagesAreHeldWhilePausedAndDeliveredInOrderOnResume() {
        // While paused, grants reach no Unity message; resume releases them in the order granted.
        mController.pause();
        UnityZaltatorListener.instance().grantSku("t1", "sword", "p1");
        UnityZaltatorListener.instance().grantCredits("t2", "coins", "p2");
        assertTrue(unity().isEmpty());
        mController.resume();
        // The argument joins sku and payload with ":::", e.g. grantSku("t1", "sword", "p1") gives
        // sword:::p1.
        assertEquals(List.of("ZaltatorAndroidObject.grantSkuMessage(sword:::p1)",
                "ZaltatorAndroidObject.grantCreditsMessage(coins:::p2)"), unity());
    }

    @Test
    public void unpaidPurchaseClosesAndAPaidOneIsGrantedAfterConfirmation() {
        Adapter.instance().startPurchase("sword", false, "payload-7");
        List<String> sdk = log(ZaltatorSDK.TAG);
        // The SDK is given payload-7, and Unity hears USER_CANCELED with the same payload.
        assertTrue(sdk.get(sdk.size() - 1).startsWith("setDeveloperPayload: ") && sdk.get(sdk.size() - 1).endsWith(" payload-7"));
        assertEquals(List.of("ZaltatorAndroidObject.onZaltatorClosedMessage(USER_CANCELED:::payload-7)"), unity());

        // paid: the SDK grants the sku after asking for the payload
        UnityZaltatorListener.instance().generateDeveloperPayload("t9");
        UnityZaltatorListener.instance().grantSku("t9", "sword", "payload-7");
        List<ShadowLog.LogItem> all = ShadowLog.getLogs();
        // Across all tags, the grant result is the third-last message and the Unity grant message
        // the last.
        assertEquals("grantResult: t9 true", all.get(all.size() - 3).msg);
        assertEquals("ZaltatorAndroidObject.grantSkuMessage(sword:::payload-7)", all.get(all.size() - 1).msg);
    }

    @Test
    public void trackingReachesTheSdkOnlyFromTheGame() {
        Adapter adapter = Adapter.instance();
        adapter.track("level_up");
        adapter.track("level_up", "{\"level\":3}");
        adapter.track("level_up", "not json");
        adapter.trackStorePurchaseStarted("sword");
        adapter.trackStorePurchaseSuccess("sword");
        adapter.trackStorePurchaseFailure();
        adapter.trackStorePurchaseFailure(1);
        adapter.startZaltatorCenter("center");
        // The first ten SDK messages: onCreate and onResume from launch, then one per call.
        // Invalid JSON is logged as null, and the failure with no code and with code 1 show null
        // and STORE_ERROR.
        assertEquals(List.of("onCreate: ", "onResume: ", "track: level_up", "track: level_up {\"level\":3}",
                "track: level_up null", "trackStorePurchaseStarted: sword", "trackStorePurchaseSuccess: sword",
                "trackStorePurchaseFailure: null", "trackStorePurchaseFailure: STORE_ERROR",
                "startZaltatorCenter: "), trimmed(log(ZaltatorSDK.TAG)).subList(0, 10));

        ShadowLog.clear();
        // With another activity current, the same adapter calls log nothing under the SDK tag and
        // leave one adapter message each.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        adapter.track("level_up");
        adapter.startPurchase("sword", false, "p");
        assertTrue(log(ZaltatorSDK.TAG).isEmpty());
        assertEquals(2, log("ZALTATOR_UNITY_ADAPTER").size());
    }

    /**
     * A message containing "Activity" is cut after its first ": ", e.g. onCreate's compares as
     * "onCreate: "; without a colon indexOf gives -1 and only the first character is kept.
     */
    private static List<String> trimmed(List<String> calls) {
        List<String> out = new ArrayList<>();
        for (String call : calls) {
            out.add(call.contains("Activity") ? call.substring(0, call.indexOf(':') + 2) : call);
        }
        return out;
    }
}
