package com.selnolia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.belronia.SamsungInApp;
import com.belronia.ZirconiaClass;
import com.sec.android.iap.StandInIapService;
import com.sm.helpers.InfoHelper;
import com.sm.plugin.GooglePlayLicenseChecker.GooglePlayLicenseChecker;
import com.sm.plugin.SamsungGroupPlay.SMSamsungGroupPlay;
import com.sm.plugin.chordapi.ChordAPI;
import com.sm.plugin.chordapi.ChordApiDemoService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.plugin.downloader.DownloadClient;
import com.unity3d.plugin.downloader.UnityDownloaderService;
import com.zaltator.unity.adapter.Adapter;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/**
 * Starts the game as Android starts it (the manifest's launcher intent, with the deep-link URL of
 * -Durl=... if given), then does the Unity scripts' part for a few calls of the activity, the
 * Zaltator adapter and each plug-in, and prints every message Unity receives. The device's part:
 * Samsung's IAP app is the billing stand-in with a small catalogue, the Chord service is bound on
 * Wi-Fi, and the expansion file comes from the stand-in server.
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

        InfoHelper info = new InfoHelper();
        System.out.println("InfoHelper: model " + info.GetDeviceModel() + ", Android id '" + info.GetAndroidID()
                + "', game version " + info.GetGameVersion() + ", free memory (MB) " + info.GetFreeSystemMemorySize());

        KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
        keys.initialize(1024);
        new GooglePlayLicenseChecker().StartCheking(
                Base64.encodeToString(keys.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP));
        new ZirconiaClass(UnityPlayer.currentActivity, "Zirconia").CheckLicense(false, false);
        shadowOf(Looper.getMainLooper()).idle();

        // the device's part: Samsung's IAP app is the billing stand-in, with a small catalogue
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(SamsungInApp.IAP_SERVICE_NAME).setPackage(SamsungInApp.IAP_PACKAGE_NAME),
                new ComponentName(SamsungInApp.IAP_PACKAGE_NAME, "com.sec.android.iap.service.IAPService"),
                new StandInIapService(Arrays.asList("gem", "coin", "star")));
        SamsungInApp iap = new SamsungInApp("SamsungIAP");
        iap.StartIapService();
        shadowOf(Looper.getMainLooper()).idle();
        iap.LoadItems("game", 3);
        iap.RestoreItems("game", 3);

        System.out.println("SMSamsungGroupPlay.Initialize(): " + new SMSamsungGroupPlay().Initialize());
        // the device's part: Wi-Fi, and the Chord service as Android binds it
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChordApiDemoService.class),
                Robolectric.buildService(ChordApiDemoService.class).create().get().onBind(null));
        ChordAPI chord = new ChordAPI();
        shadowOf(Looper.getMainLooper()).idle();
        chord.startChord(ChordAPI.InterfaceType.WiFi.ordinal(), false);
        shadowOf(Looper.getMainLooper()).idle();

        // the device's part: the expansion file on the stand-in server, the download service Android creates
        File files = Files.createTempDirectory("obb").toFile();
        Files.write(new File(files, "main.obb").toPath(), new byte[20000]);
        try (StubServer server = new StubServer(files)) {
            new DownloadClient().StartDownloadOBB(server.url() + "/main.obb", "main.1.com.selnolia.obb", 20000, false);
            Robolectric.buildService(UnityDownloaderService.class).create().startCommand(0, 1);
            String unity = "";
            for (int i = 0; i < 500 && !unity.contains("DownloadComplete;"); i++) {
                Thread.sleep(20);
                unity = ShadowLog.getLogsForTag(UnityPlayer.TAG).toString();
            }
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.type == Log.INFO) {
                System.out.println("Unity received: " + item.msg);
            }
        }
    }
}
