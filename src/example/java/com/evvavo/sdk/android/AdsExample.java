/*
 * Runs the ads SDK end to end under Robolectric. It writes a banner/get answer naming an external
 * network and starts a StubServer on that directory, then points Ads.init at the server. It then
 * loads and shows a FullScreenBanner and drives the main looper until the listener reports a close
 * or a load error. Last, it prints the path of each request the server recorded. The volatile
 * closed flag is the only state that the listener callbacks and the polling loop share.
 */
package com.evvavo.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.view.FullScreenBanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The ads SDK as a game uses it: Ads.init points it at the stand-in ad server, whose answer names
 * an external network (-Dnetwork=admob, the default, or chartboost); a FullScreenBanner is loaded
 * and shown as soon as it is ready, the player taps it and closes it, and every call its listener hears is
 * printed, then what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsExample {
    /**
     * Set by onBannerClose and onBannerLoadError and read by the polling loop; volatile, so the
     * loop sees the write whichever thread runs the callback.
     */
    private volatile boolean closed;

    @Test
    public void run() throws Exception {
        String network = System.getProperty("network", "admob");
        // Only chartboost gets app_id, signature and location; any other value, the admob default
        // included, gets just an adunitid.
        String settings = "chartboost".equals(network)
                ? "{\"app_id\":\"app\",\"signature\":\"sig\",\"location\":\"menu\"}" : "{\"adunitid\":\"unit\"}";
        File answers = Files.createTempDirectory("ads-answers").toFile();
        new File(answers, "banner").mkdirs();
        // The file path banner/get mirrors the /banner/get endpoint that
        // NetworkConfig.getGetBanner appends to the server URL.
        Files.write(new File(answers, "banner/get").toPath(), ("{\"responseStatus\":\"OK\",\"token\":\"t1\","
                + "\"externalBannerInfo\":[{\"network\":\"" + network + "\",\"networkSettings\":" + settings + "}]}")
                .getBytes(StandardCharsets.UTF_8));

        try (StubServer server = new StubServer(answers)) {
            Ads.init(server.url());
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Registers a package named com.google.android.gms with the shadow package manager, so
            // a lookup of that package finds it installed.
            PackageInfo playServices = new PackageInfo();
            playServices.packageName = "com.google.android.gms";
            playServices.applicationInfo = new ApplicationInfo();
            shadowOf(activity.getPackageManager()).installPackage(playServices);

            FullScreenBanner banner = new FullScreenBanner(activity, "main-menu");
            banner.setFullScreenBannerViewListener(new IFullScreenBannerViewListener() {
                public void onBannerLoaded() {
                    System.out.println("listener: onBannerLoaded");
                }

                public void onBannerLoadError(BaseResponse response) {
                    System.out.println("listener: onBannerLoadError " + response.message);
                    closed = true;
                }

                public void onBannerClick() {
                    System.out.println("listener: onBannerClick");
                }

                public void onBannerClose() {
                    System.out.println("listener: onBannerClose");
                    closed = true;
                }
            });
            System.out.println("loading a full-screen banner from " + server.url() + " through " + network);
            banner.loadAndShow();
            // At most 500 rounds of about 20 ms, roughly 10 seconds, ending early once closed is
            // set; each round first runs the main looper's pending tasks so posted callbacks and
            // the dialog can appear.
            for (int i = 0; i < 500 && !closed; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Dialog ad = ShadowDialog.getLatestDialog();
                if (ad != null && ad.isShowing()) {
                    System.out.println("the ad is shown; the player taps it, then closes it");
                    ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
                    ad.dismiss();
                }
                Thread.sleep(20);
            }
            // Gives requests fired after the close time to reach the server before server.received
            // is printed.
            Thread.sleep(500);
            for (StubServer.Request request : server.received) {
                System.out.println("server got " + request.path);
            }
        }
    }
}
