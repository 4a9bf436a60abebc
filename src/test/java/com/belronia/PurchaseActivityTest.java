/*
 * Robolectric tests of the purchase flow that runs from SamsungInApp through PurchaseActivity,
 * read through the messages last() finds under the "Unity" log tag. pay drives one purchase:
 * StartPurchase starts PurchaseActivity from the main activity, and PurchaseActivity asks the IAP
 * app's payment screen for a result. The test checks that request and then feeds back a chosen
 * result code and extras. A paid result that carries mVerifyUrl makes a request to a StubServer,
 * which answers with the files written to the temporary folder. That answer arrives later, so
 * awaitFinish pumps the main looper until the activity finishes.
 */
package com.belronia;

import static com.belronia.SamsungInAppTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selnolia.MainIGActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainIGActivity main;
    private SamsungInApp iap;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainIGActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        iap = new SamsungInApp("Iap");
    }

    /** Starts a purchase of "gem" and answers the IAP app's payment screen. */
    private PurchaseActivity pay(int resultCode, Intent data) {
        iap.StartPurchase("grp", "gem");
        Intent intent = shadowOf(main).getNextStartedActivity();
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
        // PurchaseActivity starts the payment screen for a result during setup, and this picks up
        // that request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName("com.sec.android.iap", "com.sec.android.iap.activity.PaymentMethodListActivity"),
                request.intent.getComponent());
        // Item group, item id and package name are joined into one string, so a mismatch shows all
        // three at once.
        assertEquals("grp gem com.selnolia", request.intent.getStringExtra("ITEM_GROUP_ID") + " "
                + request.intent.getStringExtra("ITEM_ID") + " " + request.intent.getStringExtra("THIRD_PARTY_NAME"));
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        return activity;
    }

    /**
     * ERROR_STRING is always "Already purchased". The expected messages show it only where the
     * status is not 0.
     */
    private static Intent result(int status, String object) {
        return new Intent().putExtra("STATUS_CODE", status).putExtra("ERROR_STRING", "Already purchased")
                .putExtra("RESULT_OBJECT", object);
    }

    /**
     * Polls up to 400 times at 25 ms, about 10 seconds, idling the main looper each turn so
     * callbacks posted from the verification run. It returns quietly on timeout, so callers assert
     * afterwards.
     */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 400 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void paidPurchaseIsVerifiedByServer() throws Exception {
        // These bodies are what the test expects the StubServer to answer at /verify and /other.
        String ok = "{\"status\":\"true\",\"paymentId\":\"PAY1\"}";
        String other = "{\"status\":\"true\",\"paymentId\":\"PAY2\"}";
        Files.write(new File(folder.getRoot(), "verify").toPath(), ok.getBytes());
        Files.write(new File(folder.getRoot(), "other").toPath(), other.getBytes());
        try (StubServer server = new StubServer(folder.getRoot())) {
            String object = "{\"mPurchaseId\":\"PUR1\",\"mPaymentId\":\"PAY1\",\"mVerifyUrl\":\"" + server.url()
                    + "/verify?app=1\"}";
            PurchaseActivity activity = pay(Activity.RESULT_OK, result(0, object));
            // The raw purchase object is reported at once, before any verification.
            assertEquals("Iap.OnPurchasedData(" + object + ")", last());
            awaitFinish(activity);
            assertEquals("Iap.OnItemPurchased(" + ok + ")", last());
            // Verification is a GET to mVerifyUrl with purchaseID appended to its query, which
            // gives app=1&purchaseID=PUR1.
            assertEquals("GET /verify app=1&purchaseID=PUR1", server.received.get(0).method + " "
                    + server.received.get(0).path + " " + server.received.get(0).query);

            // The /other answer carries paymentId PAY2 while the object says PAY1, so a failure
            // carrying the server's answer is expected.
            activity = pay(Activity.RESULT_OK, result(0, object.replace("/verify", "/other")));
            awaitFinish(activity);
            assertEquals("Iap.OnItemPurchaseFail(" + other + ")", last());
        }
        // The server is closed and the object has no mVerifyUrl. The activity still finishes, with
        // a generic failure.
        PurchaseActivity activity = pay(Activity.RESULT_OK, result(0, "{\"mPurchaseId\":\"PUR1\",\"mPaymentId\":\"PAY1\"}"));
        awaitFinish(activity);
        assertTrue(activity.isFinishing());
        assertEquals("Iap.OnItemPurchaseFail(Unknown error!)", last());
    }

    @Test
    public void unpaidOrFailedPaymentReachesUnity() {
        // A cancelled payment reports the item id, here "gem".
        assertTrue(pay(Activity.RESULT_CANCELED, result(1, null)).isFinishing());
        assertEquals("Iap.OnItemPurchaseCanceled(gem)", last());
        // A non-zero status under RESULT_OK puts the code and the ERROR_STRING into the failure
        // message.
        assertTrue(pay(Activity.RESULT_OK, result(-1003, null)).isFinishing());
        assertEquals("Iap.OnItemPurchaseFail(Purchase error statusCode -1003: Already purchased)", last());
        // An Intent with no extras at all.
        assertTrue(pay(Activity.RESULT_OK, new Intent()).isFinishing());
        assertEquals("Iap.OnItemPurchaseFail(extras is null)", last());
    }
}
