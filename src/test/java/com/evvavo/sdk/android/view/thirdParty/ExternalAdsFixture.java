/*
 * Base class for the external-network ad tests. Before each test it starts a StubServer over a
 * temporary folder, points Ads at the server's url and builds a resumed activity. A test writes
 * the server's answers as files with serve or answer, drives an ad, then polls with await, which
 * idles the main looper between checks. It then inspects what listener proxies recorded in calls
 * and what bodies the server received. answer rewrites banner/get, so a later call changes what
 * the next banner request receives.
 */
package com.evvavo.sdk.android.view.thirdParty;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.evvavo.sdk.android.Ads;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The stand-in ad server, an activity to show ads in, listeners that record what they hear.
 * The networks' stand-ins and ChartBoostAdapter keep static state across tests, so each test uses its own Chartboost location.
 */
public abstract class ExternalAdsFixture {
    /**
     * A fresh root for each test, so files served in one test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StubServer server;
    protected Activity activity;
    /**
     * Listener proxies append method names here in call order, and a timed-out await prints it;
     * the synchronized wrapper keeps adds and reads from different threads from corrupting the
     * list.
     */
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void startServer() throws Exception {
        // The server must exist before Ads.init, which needs its url.
        server = new StubServer(folder.getRoot());
        Ads.init(server.url());
        // setup() runs the activity through create, start and resume, so ads can attach views or
        // show dialogs on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Settings are raw JSON members pasted inside the braces without escaping, e.g. entry("admob",
     * "\"adunitid\":\"unit-1\"") gives
     * {"network":"admob","networkSettings":{"adunitid":"unit-1"}}; empty settings give {}.
     */
    static String entry(String network, String settings) {
        return "{\"network\":\"" + network + "\",\"networkSettings\":{" + settings + "}}";
    }

    /** The file the stand-in server answers on this path. */
    protected void serve(String path, String content) throws Exception {
        File file = new File(folder.getRoot(), path);
        // Creates intermediate folders, e.g. banner/ for "banner/get".
        file.getParentFile().mkdirs();
        // Overwrites any earlier file on the same path.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The server's answer to the next banner requests: these external networks in turn. */
    protected void answer(boolean retryGet, String... entries) throws Exception {
        // Tests that retry expect the token t1 to come back in the second get body.
        serve("banner/get", "{\"responseStatus\":\"OK\",\"token\":\"t1\",\"retryGet\":" + retryGet
                + ",\"externalBannerInfo\":[" + String.join(",", entries) + "]}");
    }

    protected void installPlayServices() {
        // Installs the com.google.android.gms package in the shadow package manager; tests that
        // skip this see no network tried.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Every call on the proxy, including toString, equals or hashCode, records the method name and
     * returns null, so a method with a primitive return type would throw NullPointerException on
     * unboxing.
     */
    protected <T> T listener(Class<T> type, final List<String> heard) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
    }

    protected <T> T listener(Class<T> type) {
        return listener(type, calls);
    }

    /** Bodies the server received on this path. */
    protected List<String> bodies(String path) {
        List<String> result = new ArrayList<String>();
        // Paths must match exactly, leading slash included, as in "/banner/get"; bodies keep the
        // order the server received them.
        for (StubServer.Request request : server.received) {
            if (request.path.equals(path)) {
                result.add(request.body);
            }
        }
        return result;
    }

    /** Runs the main thread until the condition holds (10 s at most). */
    protected void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of a 20 ms sleep give the 10 s limit, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            // Runs tasks posted to the main looper before each check, so callbacks delivered there
            // become visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; heard " + calls + ", server got " + server.received.size());
    }

    protected void await(final List<String> heard, final String call) throws Exception {
        await(() -> heard.contains(call));
    }

    protected void awaitBody(final String path, final String part) throws Exception {
        await(() -> bodies(path).stream().anyMatch(body -> body.contains(part)));
    }

    protected void clickAd() {
        // Assumes the ad is shown in the most recent dialog and its first content child takes the
        // click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Runs what the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
