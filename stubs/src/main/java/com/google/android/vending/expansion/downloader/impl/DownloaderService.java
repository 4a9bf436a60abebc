// Stand-in for Google's expansion-file downloader library (not served by any registry): the
// download service, as the Unity plug-in's DownloadClient drives it through its static getters and
// Send... methods. From a custom server it downloads the file over HTTP into the app's
// expansion-file folder, keeping its record in DownloadsDB; Google's servers need the licence
// server, which refuses. The client's pause and continue requests arrive through its Messenger.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.plugin.downloader.DownloadClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs one download at a time on a daemon thread. A download from Google's server goes to the
 * licence check, and its refusal fails the download as unlicensed. Otherwise, with a network
 * connected, the worker streams the URL into a .tmp file, resuming with a Range request when a
 * refresh is asked, and renames the file once its size matches. Pause and continue messages on the
 * main thread set a flag that the worker waits on after each chunk, and onDestroy wakes the worker
 * so it stops.
 */
public abstract class DownloaderService extends Service {
    private final Object lock = new Object();
    private boolean paused;
    private volatile boolean stopped;
    private Thread worker;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                paused = msg.what == DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD;
                lock.notifyAll();
            }
            DownloadClient.thisClient.onDownloadStateChanged(paused
                    ? IDownloaderClient.STATE_PAUSED_BY_REQUEST : IDownloaderClient.STATE_DOWNLOADING);
        }
    });

    public abstract String getPublicKey();

    @Override
    public void onCreate() {
        super.onCreate();
        DownloadClient.thisClient.onServiceConnected(messenger);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (worker != null && worker.isAlive()) {
            return START_NOT_STICKY;
        }
        if (DownloadClient.IsDownloadFromGoogleServer()) {
            new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(new byte[20], getPackageName(), "")),
                    getPublicKey()).checkAccess(new LicenseCheckerCallback() {
                @Override
                public void allow(int reason) {
                    // the stand-in licence server never allows, so no file list comes from Google
                }

                @Override
                public void dontAllow(int reason) {
                    fail(IDownloaderClient.STATE_FAILED_UNLICENSED);
                }

                @Override
                public void applicationError(int errorCode) {
                    fail(IDownloaderClient.STATE_FAILED_UNLICENSED);
                }
            });
            return START_NOT_STICKY;
        }
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            DownloadClient.SendInfoAboutUnavailableNetwork();
            fail(IDownloaderClient.STATE_PAUSED_NETWORK_UNAVAILABLE);
            return START_NOT_STICKY;
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        worker.setDaemon(true);
        worker.start();
        return START_NOT_STICKY;
    }

    private void fail(int state) {
        DownloadClient.thisClient.onDownloadStateChanged(state);
        stopSelf();
    }

    private void download() {
        String name = DownloadClient.GetExpansionFileName();
        long total = DownloadClient.GetExpansionFileSize();
        File temp = new File(Helpers.getSaveFilePath(this), name + ".tmp");
        DownloadsDB db = DownloadsDB.getDB(this);
        DownloadInfo info = new DownloadInfo(name, total, 0);
        db.updateDownload(info);
        db.updateStatus(IDownloaderClient.STATE_DOWNLOADING);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(DownloadClient.GetDownloadURI()).openConnection();
            // A refresh continues the file an earlier run left; a server that sends it all starts it anew.
            if (DownloadClient.IsNeedRefreshDownloadState() && temp.isFile()) {
                connection.setRequestProperty("Range", "bytes=" + temp.length() + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            info.mCurrentBytes = code == HttpURLConnection.HTTP_PARTIAL ? temp.length() : 0;
            temp.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(temp, info.mCurrentBytes > 0)) {
                byte[] buffer = new byte[16384];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    info.mCurrentBytes += n;
                    DownloadClient.SendProgressToUnityDownloader(new DownloadProgressInfo(total, info.mCurrentBytes));
                    synchronized (lock) {
                        while (paused && !stopped) {
                            lock.wait();
                        }
                    }
                    if (stopped) {
                        db.updateDownload(info);
                        return;
                    }
                }
            }
            db.updateDownload(info);
            if (!temp.renameTo(new File(Helpers.getSaveFilePath(this), name)) || !Helpers.doesFileExist(this, name, total, false)) {
                throw new IOException("size differs: " + info.mCurrentBytes + " of " + total);
            }
            db.updateMetadata(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode, 0);
            DownloadClient.thisClient.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
            DownloadClient.SendDownloadComplete();
            stopSelf();
        } catch (Exception e) {
            DownloadClient.SendDownloadMessage(e.toString());
            fail(IDownloaderClient.STATE_FAILED);
        }
    }

    @Override
    public void onDestroy() {
        stopped = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Unlike the library's DownloaderService, which returns its Messenger's binder here, this
        // stub cannot be bound; the client gets the Messenger from onCreate instead.
        return null;
    }
}
