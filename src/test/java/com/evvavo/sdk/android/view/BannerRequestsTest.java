/*
 * Robolectric tests that drive FullScreenBanner and VideoBanner against a local StubServer and
 * check the JSON bodies of the requests they send. setUp writes reply files under a temporary
 * folder's banner directory, builds the server on that folder, passes its url to Ads.init and
 * builds an Activity. Listener callbacks are recorded as words in heard, and server.received holds
 * each request in arrival order. await polls until a list grows, and fields prints chosen keys of
 * the request at a given index. Tests rewrite a reply with answer between loads, so each load gets
 * whatever file was written last.
 */
package com.evvavo.sdk.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.IVideoBannerListener;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BannerRequestsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private Activity activity;
    /**
     * Filled from listener callbacks and read by the polling loop and toString, so a copy-on-write
     * list lets appends and reads overlap without a ConcurrentModificationException.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The banner directory must exist before answer writes into it, or Files.write fails
        // because the parent directory is missing.
        new File(folder.getRoot(), "banner").mkdirs();
        // Every report endpoint answers OK with session token S9, so only the get reply differs
        // per test; the impression request in the second test carries S9 because of these replies.
        for (String report : new String[] {"impression", "click", "externalReport", "videoReport"}) {
            answer(report, "{\"responseStatus\":\"OK\",\"sessionToken\":\"S9\",\"sessionTTL\":600}");
        }
        // Built only after the reply files are in place under the same root.
        server = new StubServer(folder.getRoot());
        Ads.init(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Replaces any earlier reply for the endpoint; for example answer("get", ...) writes
     * banner/get, the reply for later /banner/get requests.
     */
    private void answer(String endpoint, String json) throws Exception {
        Files.write(new File(folder.getRoot(), "banner/" + endpoint).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Up to 1000 rounds of running queued main-looper tasks and sleeping 10 ms, ending as soon as
     * the list holds at least size items. A timeout fails the final assert instead of hanging.
     * Idling is needed because callbacks posted to the main looper only run when the test lets it
     * run.
     */
    private void await(List<?> list, int size) throws Exception {
        for (int i = 0; i < 1000 && list.size() < size; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(list.size() >= size);
    }

    /**
     * Waits for index + 1 requests, so index 0 is the first request; a body that is not JSON makes
     * the JSONObject constructor throw.
     */
    private JSONObject awaitRequest(int index, String path) throws Exception {
        await(server.received, index + 1);
        assertEquals(path, server.received.get(index).path);
        return new JSONObject(server.received.get(index).body);
    }

    /**
     * Placement place1 with event level_end; each callback appends one word to heard.
     */
    private FullScreenBanner fullScreenBanner() {
        FullScreenBanner banner = new FullScreenBanner(activity, "place1", "level_end");
        banner.setFullScreenBannerViewListener(new IFullScreenBannerViewListener() {
            public void onBannerLoaded() { heard.add("loaded"); }
            public void onBannerLoadError(BaseResponse response) { heard.add("error"); }
            public void onBannerClick() { heard.add("click"); }
            public void onBannerClose() { heard.add("close"); }
        });
        return banner;
    }

    /**
     * A missing key prints as "-" and values are joined by single spaces, with trim dropping the
     * last one; a body with neither token nor sessionToken gives "- -".
     */
    private String fields(int index, String path, String... keys) throws Exception {
        JSONObject body = awaitRequest(index, path);
        StringBuilder result = new StringBuilder();
        for (String key : keys) {
            result.append(body.optString(key, "-")).append(' ');
        }
        return result.toString().trim();
    }

    @Test
    public void bannerRequestsKeepSessionAndRetryTokenAndReportErrors() throws Exception {
        // The reply is an ERROR yet carries token T1, session S1 with a TTL of 600 and retryGet
        // true.
        answer("get", "{\"responseStatus\":\"ERROR\",\"token\":\"T1\",\"sessionToken\":\"S1\",\"sessionTTL\":600,\"retryGet\":true}");
        FullScreenBanner banner = fullScreenBanner();
        banner.loadBanner();
        await(heard, 1);
        // The first request has nothing to send back yet, so token and sessionToken both print
        // "-".
        assertEquals("place1 FULLSCREEN BANNER_SIZE_FULLSCREEN level_end - -", fields(0, "/banner/get",
                "placementId", "bannerType", "bannerSize", "eventName", "token", "sessionToken"));
        JSONObject body = awaitRequest(0, "/banner/get");
        assertTrue(body.getJSONObject("device").has("model") && body.getJSONObject("dynamicDeviceInfo").has("internetAccessType"));

        // No retryGet and a TTL of 0 this time.
        answer("get", "{\"responseStatus\":\"ERROR\",\"token\":\"T2\",\"sessionToken\":\"S2\",\"sessionTTL\":0}");
        banner.loadBanner();
        await(heard, 2);
        // The second request sends back T1 and S1 from the first reply.
        assertEquals("T1 S1", fields(1, "/banner/get", "token", "sessionToken"));

        // A reply that is not JSON still ends in an error callback, as the heard list shows next.
        answer("get", "not json");
        banner.loadBanner();
        await(heard, 3);
        // After the second reply (no retryGet, TTL 0) neither token nor session is sent on the
        // third request.
        assertEquals("- -", fields(2, "/banner/get", "token", "sessionToken"));
        assertEquals("[error, error, error]", heard.toString());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the load reports an error without reaching the server, so the
        // request count stays at 3.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        banner.loadBanner();
        await(heard, 4);
        assertEquals("[error, error, error, error]", heard.toString());
        assertEquals(3, server.received.size());
        // Restoring the saved network lets the next load go out as the fourth request.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        banner.loadBanner();
        awaitRequest(3, "/banner/get");
    }

    @Test
    public void reportsCarryTokenNetworkAndStatus() throws Exception {
        // Makes the SDK see this package as installed before the load.
        shadowOf(activity.getPackageManager()).addPackage("com.google.android.gms");
        // Two entries for the same network: the first has an empty adunitid, the second has
        // "unit".
        answer("get", "{\"responseStatus\":\"OK\",\"token\":\"T1\",\"externalBannerInfo\":["
                + "{\"network\":\"admob\",\"networkSettings\":{\"adunitid\":\"\"}},"
                + "{\"network\":\"admob\",\"networkSettings\":{\"adunitid\":\"unit\"}}]}");
        FullScreenBanner banner = fullScreenBanner();
        banner.loadBanner();
        await(heard, 1);
        // Request 0 is the get, 1 reports the empty-unit entry as ERROR and 2 reports the next
        // entry as OK, so a failing entry is reported and the next one tried.
        assertEquals("T1 admob ERROR", fields(1, "/banner/externalReport", "token", "adNetworkId", "status"));
        assertEquals("T1 admob OK", fields(2, "/banner/externalReport", "token", "adNetworkId", "status"));

        banner.showBanner();
        // The impression carries S9, the session token from the report replies written in setUp.
        assertEquals("T1 admob S9", fields(3, "/banner/impression", "token", "adNetworkId", "sessionToken"));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertEquals("T1 admob", fields(4, "/banner/click", "token", "adNetworkId"));

        // A new get reply with token T3 for the video banner's load.
        answer("get", "{\"responseStatus\":\"OK\",\"token\":\"T3\",\"externalBannerInfo\":["
                + "{\"network\":\"applifier\",\"networkSettings\":{\"gameid\":\"g1\",\"zoneid\":\"z1\"}}]}");
        VideoBanner video = new VideoBanner(activity, "place2");
        video.setVideoBannerListener(new IVideoBannerListener() {
            public void onBannerLoaded() { heard.add("video loaded"); }
            public void onBannerLoadError(BaseResponse response) { heard.add("video error"); }
            public void onBannerOpen() { }
            public void onVideoStarted() { }
            public void onVideoCompleted() { heard.add("video completed"); }
            public void onBannerClose() { }
        });
        video.loadBanner();
        // Three entries: the full-screen loaded and click, then video loaded.
        await(heard, 3);
        video.showBanner();
        // Dismissing the video's dialog gives video completed, and the video report is the ninth
        // request.
        ShadowDialog.getLatestDialog().dismiss();
        await(heard, 4);
        assertEquals("T3 applifier", fields(8, "/banner/videoReport", "token", "adNetworkId"));
        // The full-screen banner's close is not in the list, and no error was heard.
        assertEquals("[loaded, click, video loaded, video completed]", heard.toString());
    }
}
