/*
 * Robolectric tests of SamsungInApp's binding to the IAP service, item loading and restoring,
 * account screen, package checks and install prompt. Each test first builds MainIGActivity, then a
 * SamsungInApp whose listener name is "Iap". Results are read with last(), the newest message
 * logged under "Unity", which PurchaseActivityTest and ZirconiaClassTest import as well. connect
 * registers a StandInIapService for the IAP bind intent, starts the service and idles the main
 * looper so the connection callback runs. recording overrides init and getItemsInbox to append
 * each call to calls, so tests can compare the exact arguments.
 */
package com.belronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.sec.android.iap.StandInIapService;
import com.selnolia.MainIGActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SamsungInAppTest {
    /**
     * Item ids the StandInIapService lists in this order; LoadItems results are keyed by position
     * in this list.
     */
    static final List<String> CATALOGUE = Arrays.asList("gem", "coin", "star");
    /**
     * Component reported on bind, and handed back to onServiceDisconnected in the disconnect
     * check.
     */
    static final ComponentName SERVICE = new ComponentName("com.sec.android.iap", "com.sec.android.iap.service.IAPService");

    private MainIGActivity main;
    private ShadowApplication app;
    private SamsungInApp iap;
    /**
     * JUnit makes a new test instance for each test, so this starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainIGActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        app = shadowOf(main.getApplication());
        iap = new SamsungInApp("Iap");
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been logged under "Unity", because it then
     * asks for index -1.
     */
    static String last() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    private void connect(StandInIapService service) {
        // The bind intent is matched by action and package, so SamsungInApp must bind with exactly
        // this pair to receive the service.
        app.setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.sec.android.iap.service.iapService").setPackage("com.sec.android.iap"), SERVICE, service);
        iap.StartIapService();
        // The connection callback runs on the main looper, so nothing is reported until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StandInIapService recording(List<String> catalogue) {
        return new StandInIapService(catalogue) {
            @Override
            public Bundle init(int mode) {
                calls.add("init " + mode);
                return super.init(mode);
            }

            @Override
            public Bundle getItemsInbox(String pkg, String group, int start, int end, String from, String to) {
                calls.add("inbox " + pkg + " " + group + " " + start + " " + end + " " + from + " " + to);
                return super.getItemsInbox(pkg, group, start, end, from, to);
            }
        };
    }

    private static Bundle status(int code, String error) {
        Bundle bundle = new Bundle();
        bundle.putInt("STATUS_CODE", code);
        bundle.putString("ERROR_STRING", error);
        return bundle;
    }

    @Test
    public void startIapServiceBindsInitsWithDeveloperFlagAndReportsDisconnect() {
        // The developer flag reaches init as its mode, which is why the call is recorded as "init
        // 1".
        iap.SetDeveloperFlag(1);
        assertEquals(1, iap.GetDeveloperFlag());
        connect(recording(CATALOGUE));
        assertEquals(Arrays.asList("init 1"), calls);
        assertEquals("Iap.OnServiceConnected()", last());

        // A second StartIapService while bound must log exactly one more message,
        // OnServiceConnected, and leave a single bound connection.
        int before = ShadowLog.getLogsForTag("Unity").size();
        iap.StartIapService();
        assertEquals(before + 1, ShadowLog.getLogsForTag("Unity").size());
        assertEquals("Iap.OnServiceConnected()", last());
        assertEquals(1, app.getBoundServiceConnections().size());

        // A disconnect the test triggers by hand is reported with the reason "Unknown error".
        app.getBoundServiceConnections().get(0).onServiceDisconnected(SERVICE);
        assertEquals("Iap.OnServiceDisconnected(Unknown error)", last());
    }

    @Test
    public void initFailureReportsServiceErrorStringAndBindsAgainNextTime() {
        connect(new StandInIapService(CATALOGUE) {
            @Override
            public Bundle init(int mode) {
                calls.add("init");
                return status(-1000, "Samsung account needed");
            }
        });
        assertEquals("Iap.OnServiceConnectFail(Samsung account needed)", last());
        iap.StartIapService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.size());
    }

    @Test
    public void loadItemsSendsCataloguePositionsAsObject() {
        connect(recording(CATALOGUE));
        // Count 2 maps the first two catalogue ids by position, {"0":"gem","1":"coin"}; count 0
        // gives {}.
        iap.LoadItems("grp", 2);
        assertEquals("Iap.OnItemsLoaded({\"0\":\"gem\",\"1\":\"coin\"})", last());
        iap.LoadItems("grp", 0);
        assertEquals("Iap.OnItemsLoaded({})", last());
    }

    @Test
    public void restoreItemsAsksInboxUpToTodayAndSendsEmptyObjectWhenUnpaid() {
        connect(recording(CATALOGUE));
        // calls[0] is the init, so the inbox query is entry 1. It covers positions 1 to 10 from a
        // fixed start date to today, in yyyyMMdd form. Nothing was bought, so the result is {}.
        iap.RestoreItems("grp", 10);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        assertEquals("inbox com.selnolia grp 1 10 20130720 " + today, calls.get(1));
        assertEquals("Iap.OnItemsRestored({})", last());
    }

    @Test
    public void nonZeroStatusOfListsReachesUnityAsFailure() {
        connect(new StandInIapService(CATALOGUE) {
            @Override
            public Bundle getItemList(int mode, String pkg, String group, int start, int end, String type) {
                return status(-1002, "");
            }

            @Override
            public Bundle getItemsInbox(String pkg, String group, int start, int end, String from, String to) {
                return status(-1002, "");
            }
        });
        iap.LoadItems("grp", 2);
        assertEquals("Iap.OnItemsLoadFail(StatusCode is -1002)", last());
        iap.RestoreItems("grp", 2);
        assertEquals("Iap.OnItemsRestoreFail(statusCode is -1002)", last());
    }

    @Test
    public void accountActivityReportsIapAccountScreenResult() {
        // Two rounds. RESULT_CANCELED is 0, and that value appears in the failure message.
        int[] results = {Activity.RESULT_OK, Activity.RESULT_CANCELED};
        String[] expected = {"Iap.OnAuthenticated()", "Iap.OnAuthenticationFail(resultCode not OK but (0))"};
        for (int i = 0; i < 2; i++) {
            iap.StartAccountActivity();
            Intent intent = shadowOf(main).getNextStartedActivity();
            AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
            // AccountActivity opens the IAP app's account screen for a result during setup. The
            // result is fed back with null data.
            ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
            assertEquals(new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.AccountActivity"),
                    request.intent.getComponent());
            shadowOf(account).receiveResult(request.intent, results[i], null);
            assertEquals(expected[i], last());
            assertTrue(account.isFinishing());
        }
    }

    @Test
    public void installIapPackageOpensSamsungAppsAndFinishesOnOk() {
        // The dialog is shown through the main looper, so the looper is idled before the positive
        // button is clicked and again after it. The click is expected to open the store URI and
        // finish the main activity.
        iap.InstallIapPackage("Samsung IAP", "Install it?");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("samsungapps://ProductDetail/com.sec.android.iap"),
                shadowOf(main).getNextStartedActivity().getData());
        assertTrue(main.isFinishing());
    }

    @Test
    public void iapPackageChecksAndDeInit() {
        assertFalse(iap.IsInstalledIapPackage());
        assertFalse(iap.IsValidIapPackage());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sec.android.iap";
        // Once the package is installed, IsInstalledIapPackage turns true, but this signature
        // still leaves IsValidIapPackage false.
        info.signatures = new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(main.getPackageManager()).installPackage(info);
        assertTrue(iap.IsInstalledIapPackage());
        assertFalse(iap.IsValidIapPackage());

        connect(recording(CATALOGUE));
        ServiceConnection first = app.getBoundServiceConnections().get(0);
        // DeInit must unbind the first connection and clear the listener name to "". A new
        // StartIapService then binds and inits again, each time with mode 0, since no developer
        // flag was set.
        iap.DeInit();
        assertTrue(app.getUnboundServiceConnections().contains(first));
        assertEquals("", SamsungInApp.GetListenerName());
        iap.StartIapService();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("init 0", "init 0"), calls);
    }
}
