package com.evvavo.sdk.android.view.thirdParty;

import android.os.Handler;
import android.os.Looper;

import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;

/**
 * A video ad: loaded first, shown once it was received. Load results go to the listener through
 * the shared handler, and only while shouldNotify is set: the first result of a load clears it, so
 * each load gives one result (a result arriving later, such as the timeout of
 * postDelayFailedToReceived, is dropped). Subclasses set shouldNotify again when a new load starts;
 * the handler runs on the UI thread unless a subclass created it on another thread with a Looper.
 */
public abstract class ExternalVideoBannerController {

    /**
     * A load that has given no result after this many milliseconds fails.
     */
    static final long LOAD_TIMEOUT = 30000;

    protected static Handler handler;

    protected ExternalBannerInfo externalBannerInfo;
    protected ExternalVideoAdListener adListener;
    protected boolean shouldNotify = true;

    public abstract void loadBanner(ExternalVideoAdListener adListener);

    public abstract void showBanner();

    private final Runnable receivedAd = new Runnable() {
        @Override
        public void run() {
            if (shouldNotify && adListener != null) {
                shouldNotify = false;
                adListener.onReceiveAd();
            }
        }
    };

    private final Runnable failedToReceive = new Runnable() {
        @Override
        public void run() {
            if (shouldNotify && adListener != null) {
                shouldNotify = false;
                adListener.onFailedToReceiveAd();
            }
        }
    };

    private static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected void postReceivedAd() {
        handler().post(receivedAd);
    }

    protected void postFailedToReceived() {
        handler().post(failedToReceive);
    }

    protected void postDelayFailedToReceived() {
        handler().postDelayed(failedToReceive, LOAD_TIMEOUT);
    }
}
