/*
 * Loads and shows a full-screen video ad for an Activity, using a background handler that fetches
 * a banner response and passes each result back to the UI thread. A response either lists external
 * network entries, which are tried one by one through factory-built controllers until one reports
 * a received ad, or carries a direct banner that plays through a VAST player or a direct-deals
 * controller. Controller callbacks reach this class's ExternalVideoAdListener methods through
 * LocalExternalVideoAdListener. Those methods set the ready and loading flags, report status,
 * clicks and impressions through the handler, and notify the app's listener. showBanner plays only
 * after a load has set ready, and the lifecycle methods forward pause, resume and destroy to the
 * current network and the handler.
 */
package com.evvavo.sdk.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.IVideoBannerListener;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.utils.vast.VASTPlayer;
import com.evvavo.sdk.android.view.thirdParty.DirectDealsBannerController;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerFactory;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoBannerController;
import com.unity3d.ads.android.UnityAds;
import com.vungle.publisher.VunglePub;

/**
 * Implements ExternalVideoAdListener itself, so the local listener can forward each controller
 * callback to the method of the same name here.
 */
public class VideoBanner implements ExternalVideoAdListener {
    /**
     * Controller for the current external or direct-deals banner. It is set to null whenever a new
     * response is handled, and it stays null on the VAST path.
     */
    private ExternalVideoBannerController bannerController;
    /**
     * Last banner response, replaced by each new response and set to null when a retry is
     * scheduled. onClick, onShow, onReceiveAd, onFailedToReceiveAd and onVideoFinished read it
     * without a null check, so they expect a response to be present.
     */
    BannerResponse mResponse;
    Activity mActivity;

    protected BannerConfiguration bannerConfiguration;

    /**
     * loadBanner sets loading. A received ad sets ready and clears loading, and a final error
     * clears both. showBanner clears ready, so each load gives at most one show.
     */
    protected boolean ready, loading;
    private SeparateHandler mHandler;
    private VASTPlayer mVastPlayer;
    private IVideoBannerListener videoAdListener;
    /**
     * Position in mResponse.externalBannerInfo of the entry being tried. It is reset to 0 for each
     * new response and advanced only by onNextExternalBanner.
     */
    int currentAdIndex;


    /**
     * Takes results from the base handler and posts each one with runOnUiThread, so the on*
     * methods below run on the Activity's UI thread.
     */
    private class SeparateHandler extends AbstractSeparateThreadHandler {

        public SeparateHandler(Looper looper, Context context, BannerConfiguration bannerConfiguration) {
            super(looper, context, bannerConfiguration);
        }

        @Override
        void processErrorResponse(final BaseResponse response) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onErrorResponse(response);
                }
            });
        }

        @Override
        void processExternalBannerResponse(final BannerResponse response) {
            // Index and response are stored before the post, so the posted step starts from the
            // first external entry of this response.
            currentAdIndex = 0;
            mResponse = response;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onExternalBanner(response);
                }
            });
        }

        @Override
        void processEvvaVoBannerResponse(final BannerResponse response) {
            currentAdIndex = 0;
            mResponse = response;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onEvvaVoBanner(response);
                }
            });
        }
    }

    /**
     * With retryGet set, the index and response are reset and a new load is scheduled while
     * loading stays true. Otherwise the app gets the error and both flags are cleared, so the next
     * loadBanner issues a fresh request.
     */
    private void onErrorResponse(BaseResponse response) {
        if (response.retryGet) {
            currentAdIndex = 0;
            mResponse = null;
            mHandler.scheduleBannerLoad(0);
        } else {
            if (videoAdListener != null) {
                videoAdListener.onBannerLoadError(response);
            }
            ready = false;
            loading = false;
        }
    }

    /**
     * Builds a controller for the entry at currentAdIndex. A null from the factory moves straight
     * to the next entry. Otherwise loading continues asynchronously and ends in onReceiveAd or
     * onFailedToReceiveAd through the local listener.
     */
    private void onExternalBanner(final BannerResponse response) {
        if (bannerController != null) {
            bannerController = null;
        }
        // Cleared so showBanner takes the controller branch for this response and not a player
        // left over from an earlier VAST banner.
        mVastPlayer = null;

        bannerController = ExternalBannerFactory.createVideoBannerController(
                mActivity,
                response.externalBannerInfo[currentAdIndex],
                bannerConfiguration
        );
        if (bannerController == null) {
            AdsLogger.Log("BannerFactory returned null.");
            onNextExternalBanner();
        } else {
            bannerController.loadBanner(new LocalExternalVideoAdListener());
        }
    }

    private void onEvvaVoBanner(final BannerResponse response) {
        if (bannerController != null) {
            bannerController = null;
        }
        mVastPlayer = null;

        // A VAST banner plays through VASTPlayer, whose callbacks in myVASTListener set the flags.
        // Any other direct banner goes to a DirectDealsBannerController.
        if (response.banner.getVASTBanner() != null) {
            mVastPlayer = new VASTPlayer(mActivity, myVASTListener);
            mVastPlayer.loadVideoWithData(response.banner.getVASTBanner());
        } else {
            bannerController = new DirectDealsBannerController(
                    mActivity,
                    response,
                    bannerConfiguration
            );
            if (bannerController == null) {
                AdsLogger.Log("BannerFactory returned null.");
            } else {
                bannerController.loadBanner(new LocalExternalVideoAdListener());
            }
        }

    }


    /**
     * Don't use this constructor.
     */
    @Deprecated
    public VideoBanner(final Activity mainActivity) {
        init(mainActivity);
    }

    /**
     * Throws IllegalArgumentException on a null bannerId, and init has already started the handler
     * thread by the time it does.
     */
    public VideoBanner(final Activity mainActivity, String bannerId) {
        init(mainActivity);

        if (bannerId == null) {
            throw new IllegalArgumentException("Parameter placeId can't be null");
        }
        bannerConfiguration.setBannerId(bannerId);

    }

    public VideoBanner(final Activity mainActivity, String bannerId, String eventName) {
        init(mainActivity);

        if (bannerId == null) {
            throw new IllegalArgumentException("Parameter placeId can't be null");
        }
        bannerConfiguration.setBannerId(bannerId);

        if (eventName == null) {
            throw new IllegalArgumentException("Parameter eventName can't be null");
        }
        bannerConfiguration.setEventName(eventName);
    }

    /**
     * The configuration is created and set to a full-screen video banner before startHandler,
     * because the handler is built with that configuration.
     */
    private void init(Activity mainActivity) {
        mActivity = mainActivity;

        DirectDealsBannerController.clearCacheInBackground(mActivity);
        bannerConfiguration = new BannerConfiguration(mainActivity);

        bannerConfiguration.setBannerSize(BannerSize.BANNER_SIZE_FULLSCREEN);
        bannerConfiguration.setBannerType(BannerType.VIDEO);

        startHandler();
    }

    private void startHandler() {
        // The handler thread is created on the first call and again once it was stopped. Other
        // calls return at once.
        if (mHandler == null || mHandler.isStopped()) {
            AdsLogger.Log("HandlerThread started");
            HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName() + " handler");
            handlerThread.start();
            mHandler = new SeparateHandler(handlerThread.getLooper(), mActivity, bannerConfiguration);
        }

    }

    protected boolean isLoading() {
        return loading;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Three cases. If an ad is already ready, onBannerLoaded is only repeated. If a load is in
     * progress, the call is dropped with a log. Otherwise the token is cleared, loading is set and
     * a fetch is scheduled. startHandler first rebuilds the handler if onClose or onDestroy
     * stopped it.
     */
    public void loadBanner() {
        startHandler();
        if(isReady()) {
            if(videoAdListener!= null) {
                videoAdListener.onBannerLoaded();
            }
        } else if (isLoading()) {
            AdsLogger.Log("Video request cancelled: downloaded banner not shown");
        } else {
            bannerConfiguration.setToken(null);
            loading = true;
            ready = false;
            mHandler.scheduleBannerLoad(0);
        }
    }

    /**
     * Reports a click for the current network: the external entry at currentAdIndex when the
     * response has external entries, otherwise the direct video banner's info.
     */
    @Override
    public void onClick() {
        bannerConfiguration.update(mActivity);
        String network = mResponse.externalBannerInfo != null
                ? mResponse.externalBannerInfo[currentAdIndex].getNetwork()
                : mResponse.videoBannerInfo.getNetwork();
        mHandler.registerClick(network);

    }

    /**
     * Stops the handler, and the next loadBanner or onResume restarts it through startHandler.
     */
    @Override
    public void onClose() {
        mHandler.stop();
        if(videoAdListener != null) {
            videoAdListener.onBannerClose();
        }
        AdsLogger.Log("Banner closed");
    }

    public void onDestroy() {
        if (mHandler != null) {
            mHandler.stop();
        }
    }

    /**
     * For external entries, this reports ERROR for the failing network and moves on to the next
     * entry. For a direct banner, it retries when retryGet is set, and otherwise it reports the
     * error to the app and clears both flags.
     */
    @Override
    public void onFailedToReceiveAd() {
        bannerConfiguration.update(mActivity);
        if(mResponse.externalBannerInfo!= null) {
            String network = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
            mHandler.registerExternalReport(network, ExternalBannerStatus.ERROR);
            onNextExternalBanner();
        } else if(mResponse.videoBannerInfo != null) {
            if (mResponse.retryGet) {
                currentAdIndex = 0;
                mResponse = null;
                mHandler.scheduleBannerLoad(0);
            } else {
                AdsLogger.Log("Direct Deals banner failed to receive");
                if(videoAdListener != null) {
                    videoAdListener.onBannerLoadError(mResponse);
                }
                ready = false;
                loading = false;
            }
        }
    }

    /**
     * Goes on to the next external entry, also when the factory had no controller for this one.
     */
    private void onNextExternalBanner() {
        // Example with three entries: failures at index 0 and 1 lead to tries at 1 and 2. At index
        // 2, 2+1 < 3 is false, so the response goes to onErrorResponse, which retries only if
        // retryGet is set.
        if (currentAdIndex + 1 < mResponse.externalBannerInfo.length) {
            currentAdIndex++;
            onExternalBanner(mResponse);
        } else {
            onErrorResponse(mResponse);
        }
    }

    /**
     * Forwards the pause to the SDK of the current external network, matched by its network
     * string. Networks without a branch are left alone.
     */
    public void onPause() {
        AdsLogger.Log("Video banner was paused");
        // Skips the forwarding when there is no response yet, when the banner is direct, or when
        // the slot at currentAdIndex is empty.
        if(mResponse != null && mResponse.externalBannerInfo != null && mResponse.externalBannerInfo[currentAdIndex] != null) {
            String network = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
            AdsLogger.Log(network);
            if (network.equals("applifier")) {
            } else if (network.equals("vungle")) {
                final VunglePub vunglePub = VunglePub.getInstance();
                vunglePub.onPause();
            } else if (network.equals("adcolony")) {
                AdColony.pause();
            } else if (network.equals("chartboost")) {
                Chartboost.onPause(mActivity);
                Chartboost.onStop(mActivity);
            }
        }
    }

    /**
     * Reports OK for an external network, then notifies the app and marks the ad ready. After
     * this, showBanner can run and loadBanner only repeats the notification.
     */
    @Override
    public void onReceiveAd() {
        bannerConfiguration.update(mActivity);
        if(mResponse.externalBannerInfo!= null) {
            String network = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
            mHandler.registerExternalReport(network, ExternalBannerStatus.OK);
        } else {
            AdsLogger.Log("Direct Deals banner loaded");
        }

        if(videoAdListener != null) {
            videoAdListener.onBannerLoaded();
        }
        ready = true;
        loading = false;
    }

    /**
     * Restarts the handler if it was stopped, then hands the Activity back to the current
     * network's SDK, using the same checks as onPause.
     */
    public void onResume() {
        startHandler();
        AdsLogger.Log("Video banner was resumed");
        if(mResponse != null && mResponse.externalBannerInfo != null && mResponse.externalBannerInfo[currentAdIndex] != null) {
            String network = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
            AdsLogger.Log(network);
            if (network.equals("applifier")) {
                UnityAds.changeActivity(mActivity);
            } else if (network.equals("vungle")) {
                final VunglePub vunglePub = VunglePub.getInstance();
                vunglePub.onResume();
            } else if (network.equals("adcolony")) {
                AdColony.resume(mActivity);
            } else if (network.equals("chartboost")) {
                Chartboost.onStart(mActivity);
                Chartboost.onResume(mActivity);
            }
        }
    }

    @Deprecated
    public void setPlaceId(String bannerId) {
        if (bannerId == null) {
            throw new IllegalArgumentException("Parameter placeId can't be null");
        }
        bannerConfiguration.setBannerId(bannerId);
    }

    public void setVideoBannerListener(IVideoBannerListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }


    /**
     * The app hears onBannerOpen before the impression is registered, for the external entry or
     * for the direct video banner.
     */
    @Override
    public void onShow() {
        if(videoAdListener != null) {
            videoAdListener.onBannerOpen();
        }
        bannerConfiguration.update(mActivity);
        if(mResponse.externalBannerInfo!= null) {
            String network = mResponse.externalBannerInfo[currentAdIndex].getNetwork();
            mHandler.registerImpression(network);
        } else {
            String network = mResponse.videoBannerInfo.getNetwork();
            mHandler.registerImpression(network);
        }
    }

    /**
     * The VAST branch comes first and requires ready. For controller-shown banners, a show requires
     * ready and not loading. Both branches clear ready, so showing again needs another loadBanner.
     */
    public void showBanner() {
        // The VAST branch sets the handler's token from the configuration before playing. It
        // registers the impression here and tells the app about the open and the video start.
        if(mVastPlayer != null && isReady()) {
            mHandler.setCurrentToken(bannerConfiguration.getToken());
            mVastPlayer.play();
            mHandler.registerImpression();
            if(videoAdListener != null) {
                videoAdListener.onBannerOpen();
                videoAdListener.onVideoStarted();
            }
            ready = false;
        } else if (isReady() && !isLoading()) {
            if(bannerController != null) {
                mHandler.setCurrentToken(bannerConfiguration.getToken());
                bannerController.showBanner();
            } else {
                AdsLogger.Log("Cannot show ad. No suitable controller");
            }
            bannerConfiguration.update(mActivity);
            ready = false;
        } else {
            AdsLogger.Log("Video showing cancelled: video is not ready.");
        }
    }

    /**
     * Reports the finished video under the same network choice as onClick, tells the app the video
     * completed, and then updates the configuration.
     */
    @Override
    public void onVideoFinished() {
        String network = mResponse.externalBannerInfo != null
                ? mResponse.externalBannerInfo[currentAdIndex].getNetwork()
                : mResponse.videoBannerInfo.getNetwork();

        mHandler.registerVideoReport(network);
        if(videoAdListener!= null) {
            videoAdListener.onVideoCompleted();
        }
        bannerConfiguration.update(mActivity);
    }

    @Override
    public void onVideoStarted() {
        if(videoAdListener != null) {
            videoAdListener.onVideoStarted();
        }
    }

    /**
     * Callbacks for the VAST path. An error sends mResponse through the handler's error step,
     * which posts onErrorResponse to the UI thread to retry or report. The flags are then cleared
     * at once.
     */
    VASTPlayer.VASTPlayerListener myVASTListener = new VASTPlayer.VASTPlayerListener() {

        @Override
        public void vastError(int errorCode) {
            mHandler.processErrorResponse(mResponse);
            ready = false;
            loading = false;
        }

        @Override
        public void vastReady() {
            if (videoAdListener != null) {
                videoAdListener.onBannerLoaded();
            }
            ready = true;
            loading = false;

        }

        @Override
        public void vastDismiss() {
            if(videoAdListener != null) {
                videoAdListener.onBannerClose();
            }
        }


        @Override
        public void vastComplete() {
            // Reports completion with null in place of a network name. The app then hears both
            // onVideoCompleted and onBannerClose.
            mHandler.registerVideoReport(null);
            if(videoAdListener!= null) {
                videoAdListener.onVideoCompleted();
                videoAdListener.onBannerClose();
            }
        }

        @Override
        public void vastClick() {
            mHandler.registerClick();
            AdsLogger.Log("VAST banner was clicked");
        }

    };


    /**
     * Passed to each controller's loadBanner, and it forwards every callback to the outer class. A
     * new instance is made for each controller, so its guard lets through only the first click of
     * each banner.
     */
    public class LocalExternalVideoAdListener implements ExternalVideoAdListener {
        private boolean isClicked;
        @Override
        public void onClick() {
            if (!isClicked) {
                VideoBanner.this.onClick();
                isClicked = true;
            }
        }

        @Override
        public void onClose() {
            VideoBanner.this.onClose();
        }

        @Override
        public void onFailedToReceiveAd() {
            VideoBanner.this.onFailedToReceiveAd();
        }

        @Override
        public void onReceiveAd() {
            VideoBanner.this.onReceiveAd();
        }

        @Override
        public void onShow() {
            VideoBanner.this.onShow();
        }

        @Override
        public void onVideoFinished() {
            VideoBanner.this.onVideoFinished();
        }

        @Override
        public void onVideoStarted() {
            VideoBanner.this.onVideoStarted();
        }
    }
}
