/*
 * Downloads a direct-deal video on a worker thread and reports the result once through the base
 * class's posted callbacks. showBanner hands the cached file name and end-card HTML to
 * VideoBannerActivity and registers a receiver. That receiver keeps only broadcasts whose place,
 * event and listener hash match this banner, and stops listening on close or failure. The static
 * cache helpers are shared with other video players. cacheVideo and clearCacheInBackground lock on
 * the class.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.VideoBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A direct-deal video: its file is downloaded into mntpCache, then played by VideoBannerActivity
 * with the end card's HTML. The activity's local broadcasts for this place, event and listener
 * become the listener's calls.
 */
public class DirectDealsBannerController extends ExternalVideoBannerController {

    /**
     * Folder name under external storage or the app's files directory; see getCacheFolder.
     */
    private static final String CACHE_FOLDER = "mntpCache";
    /**
     * Process-wide; once true, clearCacheInBackground never deletes again.
     */
    private static boolean cacheCleared;

    private final Activity activity;
    private final BannerResponse response;
    private final BannerConfiguration bannerConfiguration;
    /**
     * Set by the load thread and read by showBanner, so showBanner needs a successful load first.
     */
    private String fileName;

    public DirectDealsBannerController(Activity activity, BannerResponse response, BannerConfiguration bannerConfiguration) {
        this.activity = activity;
        this.response = response;
        this.bannerConfiguration = bannerConfiguration;
    }

    @Override
    public void loadBanner(ExternalVideoAdListener adListener) {
        this.adListener = adListener;
        // Re-arms the base class's once-per-load guard, so this load can report a result.
        shouldNotify = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread because cacheVideo blocks on the network.
                fileName = cacheVideo(activity, response.videoBannerInfo.getVideoUrl());
                if (fileName != null) {
                    // The base class posts to the main looper, so listener calls arrive on the UI
                    // thread.
                    postReceivedAd();
                } else {
                    postFailedToReceived();
                }
            }
        }).start();
    }

    @Override
    public void showBanner() {
        // The listener's hash is sent to the activity and compared in the receiver, tying
        // broadcasts to this banner's current listener.
        showVideo(activity, fileName, response.videoBannerInfo.getHtml(), bannerConfiguration.getBannerId(),
                bannerConfiguration.getEventName(), adListener.hashCode(), receiver);
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three extras must match. A null place or event matches only a null extra, and a
            // missing hash reads as 0.
            if (!TextUtils.equals(bannerConfiguration.getBannerId(), intent.getStringExtra(VideoBannerActivity.PLACE_ID))
                    || !TextUtils.equals(bannerConfiguration.getEventName(), intent.getStringExtra(VideoBannerActivity.EVENT_NAME))
                    || adListener.hashCode() != intent.getIntExtra(VideoBannerActivity.LISTENER_HASH, 0)) {
                return;
            }
            String action = intent.getAction();
            if (VideoBannerActivity.ON_SHOW_BROADCAST.equals(action)) {
                adListener.onShow();
            } else if (VideoBannerActivity.ON_STARTED_BROADCAST.equals(action)) {
                adListener.onVideoStarted();
            } else if (VideoBannerActivity.ON_CLICK_BROADCAST.equals(action)) {
                adListener.onClick();
            } else if (VideoBannerActivity.ON_FINISHED_BROADCAST.equals(action)) {
                adListener.onVideoFinished();
            } else if (VideoBannerActivity.ON_CLOSE_BROADCAST.equals(action)) {
                // Close and failure are final, so the receiver is removed before the listener
                // hears them. Later broadcasts cannot reach it.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                adListener.onClose();
            } else if (VideoBannerActivity.ON_FAILED_BROADCAST.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                adListener.onFailedToReceiveAd();
            }
        }
    };

    /**
     * Starts VideoBannerActivity on a cached video and end card; the receiver hears its broadcasts.
     */
    public static void showVideo(Context context, String fileName, String html, String placeId, String eventName,
                                 int listenerHash, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(VideoBannerActivity.ON_SHOW_BROADCAST);
        filter.addAction(VideoBannerActivity.ON_STARTED_BROADCAST);
        filter.addAction(VideoBannerActivity.ON_CLICK_BROADCAST);
        filter.addAction(VideoBannerActivity.ON_FINISHED_BROADCAST);
        filter.addAction(VideoBannerActivity.ON_CLOSE_BROADCAST);
        filter.addAction(VideoBannerActivity.ON_FAILED_BROADCAST);
        // Registered before the activity starts, so none of its early broadcasts is missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        Intent intent = new Intent(context, VideoBannerActivity.class);
        // The extra carries the cache file name, not a network URL.
        intent.putExtra(VideoBannerActivity.VIDEO_URL, fileName);
        intent.putExtra(VideoBannerActivity.HTML_BODY, html);
        intent.putExtra(VideoBannerActivity.PLACE_ID, placeId);
        intent.putExtra(VideoBannerActivity.EVENT_NAME, eventName);
        intent.putExtra(VideoBannerActivity.LISTENER_HASH, listenerHash);
        context.startActivity(intent);
    }

    /**
     * Downloads the video into mntpCache unless it is there already; blocking, one download at a
     * time, so banners caching the same video don't share its part file. Returns the file's name in
     * the cache, or null when the download failed.
     */
    public static synchronized String cacheVideo(Context context, String url) {
        try {
            // The cache key is the URL's last path segment, e.g. a URL ending in /videos/ad.mp4
            // gives ad.mp4.
            String name = Uri.parse(url).getLastPathSegment();
            File folder = getCacheFolder(context);
            File file = new File(folder, name);
            // An existing file counts as fully cached, and its name is returned without
            // downloading.
            if (!file.isFile()) {
                folder.mkdirs();
                // Bytes go to a .part file that is renamed only after a full copy. An interrupted
                // download therefore never leaves a file under the final name.
                File part = new File(folder, name + ".part");
                OutputStream out = new FileOutputStream(part);
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns end of stream (-1).
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    out.close();
                }
                // When the rename fails, the caller gets null, the same as a failed download.
                if (!part.renameTo(file)) {
                    return null;
                }
            }
            return name;
        } catch (Exception e) {
            // Any failure, including an unparsable URL, a missing path segment or a network or
            // disk error, is logged and gives null.
            AdsLogger.error("Direct Deals video download failed: " + url, e);
            return null;
        }
    }

    /**
     * Deletes, on another thread, the videos cached before the first call in this process; later
     * calls do nothing, so videos other banners have ready stay.
     */
    public static synchronized void clearCacheInBackground(final Context context) {
        // The flag is checked and set under the class lock, so only the first caller starts a
        // deletion thread.
        if (cacheCleared) {
            return;
        }
        cacheCleared = true;
        // Taken before the thread starts: only files last modified before this call are deleted,
        // so videos cached meanwhile survive.
        final long now = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] files = getCacheFolder(context).listFiles();
                // listFiles returns null when the folder does not exist yet, e.g. before any
                // download.
                if (files != null) {
                    for (File file : files) {
                        if (file.lastModified() < now) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * True only while external storage is mounted read-write.
     */
    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The folder VideoBannerActivity plays from: external storage when writable, else the app's files.
     */
    private static File getCacheFolder(Context context) {
        // The choice is made on every call, so it can change if storage is mounted or unmounted
        // between caching and clearing.
        return new File(isExternalStorageWritable() ? Environment.getExternalStorageDirectory() : context.getFilesDir(),
                CACHE_FOLDER);
    }
}
