/*
 * Shows ads in a FrameLayout and drives their loading through a SeparateHandler on its own
 * HandlerThread. loadNewBanner schedules a load; the handler posts the result back to the view's
 * thread, where own banners are rendered in an MRAIDView and external ones through an
 * ExternalBannerController from ExternalBannerFactory. On an external failure the view walks the
 * response's externalBannerInfo list by currentIndex, reporting each failed network, and at the
 * end either notifies an error or starts a new load when the server set retryGet. Impressions,
 * clicks and status reports are queued on the handler. onPause drops pending loads, onResume
 * restarts them and onDestroy quits the thread.
 */
package com.evvavo.sdk.android.view;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.IBannerViewListener;
import com.evvavo.sdk.android.WebViewPopup;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.utils.GooglePlayUtils;
import com.evvavo.sdk.android.utils.mraid.MRAIDNativeFeatureListener;
import com.evvavo.sdk.android.utils.mraid.MRAIDView;
import com.evvavo.sdk.android.utils.mraid.MRAIDViewListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerController;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerFactory;

public class BannerView extends FrameLayout {

    private BannerConfiguration bannerConfiguration;
    private IBannerViewListener bannerViewListener;
    /**
     * Created once in init with the same configuration object the view holds, so both threads see
     * one token and retry flag.
     */
    private SeparateHandler mHandler;
    /**
     * Set by the first loadNewBanner; before that, onResume starts no load.
     */
    private boolean mNeedUpdate;
    private int popupAnimationId;
    /**
     * LOADING from loadNewBanner until a load succeeds or fails; a loadNewBanner call meanwhile is
     * ignored.
     */
    private BannerState state;
    private boolean update = true;

    private ExternalBannerController externalBannerController;
    /**
     * Index into response.externalBannerInfo of the network being tried; reset to 0 for each new
     * external response and when the list is exhausted.
     */
    private int currentIndex;
    private MRAIDView mraidView;
    /**
     * Limits the MRAID click report and popup to one per loaded banner; cleared in
     * mraidViewLoaded.
     */
    private boolean isMRAIDClicked;

    /**
     * Native features the MRAID view is told it may use.
     */
    private final static String[] supportedNativeFeatures = { "calendar", "inlineVideo", "sms", "storePicture", "tel"};

    /*
    * Methods for creating of BannerView object
    * */

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    // Disable showing new banners
    private void disableReload() {
        // Removes only the pending load; reports already queued are still sent.
        mHandler.removeMessages(AbstractSeparateThreadHandler.MESSAGE_LOAD_BANNER);
    }

    // Enable showing new banners
    private void enableReload() {
        scheduleNextUpdate(0);
    }

    private String getNetworkID(BannerResponse response){
        // Callers must keep currentIndex within the array, otherwise this throws.
        return response.externalBannerInfo[currentIndex].getNetwork();
    }

    private void init(Context context) {
        bannerConfiguration = new BannerConfiguration(context);
        bannerConfiguration.setBannerSize(BannerSize.BANNER_SIZE_320x50);
        bannerConfiguration.setBannerType(BannerType.STANDARD);

        // start separate handler thread
        startHandler();
    }

    private void notifyOnBannerClick() {
        if (bannerViewListener != null) {
            bannerViewListener.onBannerClick();
        }
    }

    private void notifyOnBannerLoadError(BaseResponse response) {
        if (bannerViewListener != null) {
            bannerViewListener.onBannerLoadError(response);
        }
    }

    private void notifyOnBannerLoaded() {
        if (bannerViewListener != null) {
            bannerViewListener.onBannerLoaded();
        }
    }

    /**
     * Marks the state LOADED so a new load may be requested, clears any shown MRAID content and
     * retries after Ads.DEFAULT_REFRESH seconds.
     */
    private void onErrorResponse(BaseResponse response) {
        notifyOnBannerLoadError(response);
        state = BannerState.LOADED;
        if (mraidView != null) {
            mraidView.clearView();
        }
        scheduleNextUpdate(Ads.DEFAULT_REFRESH);
    }

    /**
     * Tries the entry at currentIndex; when the factory gives no controller it recurses on the
     * next entry. With three entries where only the third has a controller, calls run at index 0,
     * 1 and 2.
     */
    private void onExternalBanner(final BannerResponse response) {
        Log.d(Ads.getTag(), "GooglePlayServices version: " + 5089000);
        if (externalBannerController != null) {
            externalBannerController = null;
        }
        if (mraidView != null) {
            removeView(mraidView);
            mraidView = null;
        }
        externalBannerController = ExternalBannerFactory.createBannerController(this, response.externalBannerInfo[currentIndex]);

        if (externalBannerController == null) {
            if (currentIndex + 1 < response.externalBannerInfo.length) {
                currentIndex++;
                onExternalBanner(response);
                return;
            } else {
                if (!response.retryGet) {
                    AdsLogger.Log("BannerFactory returned null.");
                    // Here currentIndex is the last entry, so onFailedToReceiveAd reports ERROR
                    // for it and, since retryGet is false, notifies the load error.
                    onFailedToReceiveAd(response);
                    currentIndex = 0;
                    mHandler.resetRetryGet();
                    return;
                } else {
                    AdsLogger.Log("Try to get next banner");
                    currentIndex = 0;
                    // With retryGet set, an immediate new load keeps the previous token, because
                    // onLoadNextBanner skips the reset.
                    scheduleNextUpdate(0);
                    return;
                }
            }
        }

        bannerConfiguration.update(getContext());
        externalBannerController.loadBanner(new ExternalAdListener() {

            // Per-load flag so a controller's repeated click callbacks send one click report.
            private boolean isClicked;

            @Override
            public void onClick(ExternalBannerController controller) {
                if(!isClicked) {
                    isClicked = true;
                    notifyOnBannerClick();
                    mHandler.registerClick(getNetworkID(response));
                }
            }

            @Override
            public void onFailedToReceiveAd(ExternalBannerController controller) {
                isClicked = false;
                BannerView.this.onFailedToReceiveAd(response);
            }

            @Override
            public void onReceiveAd(ExternalBannerController controller) {
                isClicked = false;
                // register current token for tracking
                mHandler.setCurrentToken(bannerConfiguration.getToken());
                // reset flag
                mHandler.resetRetryGet();
                BannerView.this.onReceiveAd(response);

                state = BannerState.LOADED;
            }
        });

        // Read from the first entry and scheduled right after loadBanner, before the ad arrives;
        // zero or less schedules nothing until loadNewBanner or onResume.
        int refreshInterval = response.externalBannerInfo[0].getRefreshInterval();
        if (refreshInterval > 0) {
            scheduleNextUpdate(refreshInterval);
        }
    }

    /**
     * Reports ERROR for the network at currentIndex, then tries the next entry or ends as
     * onExternalBanner does.
     */
    private void onFailedToReceiveAd(BannerResponse response) {
        bannerConfiguration.update(getContext());
        mHandler.registerExternalReport(getNetworkID(response), ExternalBannerStatus.ERROR);
        if (currentIndex + 1 < response.externalBannerInfo.length) {
            currentIndex++;
            onExternalBanner(response);
        } else {
            if (!response.retryGet) {
                currentIndex = 0;
                if (mraidView != null) {
                    mraidView.clearView();
                }
                notifyOnBannerLoadError(response);
                state = BannerState.LOADED;
            } else {
                AdsLogger.Log("Try to get next banner");
                currentIndex = 0;
                scheduleNextUpdate(0);
            }
        }
    }

    private void onEvvaVoBanner(final BannerResponse response) {
        if (mraidView != null) {
            // remove existing view
            removeView(mraidView);
            mraidView = null;
        }

        // The previous MRAID view is removed first so only one is attached; success is signalled
        // later by mraidViewLoaded.
        mraidView = new MRAIDView(getContext(), null, response.banner.getHtml(),supportedNativeFeatures, mraidViewListener, mraidNativeFeatureListener);
        // register current token for tracking
        mHandler.setCurrentToken(bannerConfiguration.getToken());
        addView(mraidView);
        AdsLogger.Log(String.format("started to load banner in web view: %s", response.banner.getHtml()));

        int refreshInterval = response.banner.getRefreshInterval();
        if (refreshInterval > 0) {
            scheduleNextUpdate(refreshInterval);
        }
    }

    private void onReceiveAd(BannerResponse response) {
        // Queued in this order, so the OK report is handled before the impression.
        mHandler.registerExternalReport(getNetworkID(response), ExternalBannerStatus.OK);
        mHandler.registerImpression(getNetworkID(response));

        notifyOnBannerLoaded();
    }

    private void scheduleNextUpdate(int seconds) {
        mHandler.scheduleBannerLoad(seconds);
    }

    private void startHandler() {
        // The null check keeps one handler thread per view; the thread is named after the class
        // and view id.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread(getClass().getSimpleName() + getId() + " handler");
            handlerThread.start();
            mHandler = new SeparateHandler(handlerThread.getLooper(), getContext(), bannerConfiguration);
        }
    }

    /*
    * Methods for getting and setting of BannerView parameters
    * */

    public BannerSize getBannerSize() {
        return bannerConfiguration.getBannerSize();
    }

    public String getPlaceId() {
        return bannerConfiguration.getBannerId();
    }

    public int getPopupAnimationId() {
        return popupAnimationId;
    }

    protected boolean isOnScreen() {
        // Always true here; a subclass can override it to hold back impressions.
        return true;
    }

    public boolean isUpdate() {
        return update;
    }

    public void loadNewBanner() {
        if (state != BannerState.LOADING) {
            state = BannerState.LOADING;
            // Clears the token for this load even if a retry flag is still set, since
            // onLoadNextBanner keeps the token only when that flag is set.
            mHandler.resetToken();
            mNeedUpdate = true;
            scheduleNextUpdate(0);
        } else {
            AdsLogger.Log("Please wait for the download of the previous banner");
        }
    }

    /**
     * Quits the handler thread at once, so nothing queued or scheduled is sent any more.
     */
    public void onDestroy() {
        if (externalBannerController != null) {
            externalBannerController.onDestroy();
        }
        if (mHandler != null) {
            // Quits the looper directly instead of via stop(), so reports still queued are
            // dropped.
            mHandler.getLooper().quit();
        }
    }

    /*
    * Methods that change banner state
    * */

    public void onPause() {
        disableReload();
        if (externalBannerController != null) {
            externalBannerController.onPause();
        }
    }

    public void onResume() {
        // Starts an immediate load, but only after loadNewBanner has been called once.
        if (mNeedUpdate) {
            enableReload();
        }
        if (externalBannerController != null) {
            externalBannerController.onResume();
        }
    }

    public void setBannerSize(BannerSize bannerSize) {
        bannerConfiguration.setBannerSize(bannerSize);
    }

    public void setBannerViewListener(IBannerViewListener bannerViewListener) {
        this.bannerViewListener = bannerViewListener;
    }

    public void setPlaceId(String placeId) {
        bannerConfiguration.setBannerId(placeId);
    }

    public void setPopupAnimationId(Integer popupAnimationId) {
        // Unboxed into an int; a null argument throws.
        this.popupAnimationId = popupAnimationId;
    }

    /**
     * Listener to exchanging messages with mraid javascript
     */
    private MRAIDViewListener mraidViewListener=new MRAIDViewListener()
    {

        @Override
        public void mraidViewClose(MRAIDView view) {
            AdsLogger.Log("******  mraidInterstitialHide ******");
        }

        @Override
        public void mraidViewExpand(MRAIDView view) {
            AdsLogger.Log("******  mraidInterstitialExpand ******");
        }

        // Success path for own banners: clears the click guard and the retry flag, queues the
        // impression and marks the state LOADED.
        @Override
        public void mraidViewLoaded(MRAIDView view) {
            isMRAIDClicked = false;
            AdsLogger.Log("******  mraidInterstitialLoaded ******");
            mHandler.resetRetryGet();
            bannerConfiguration.update(getContext());
            mHandler.registerImpression();
            notifyOnBannerLoaded();
            state = BannerState.LOADED;
        }

        @Override
        public boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY) {
            // Returning false leaves resize requests unhandled.
            return false;
        }

    };

    private MRAIDNativeFeatureListener mraidNativeFeatureListener = new MRAIDNativeFeatureListener() {
        @Override
        public void mraidNativeFeatureCallTel(String url) {
            AdsLogger.Log("******  MRAID script try to Call Tel ******");
        }

        @Override
        public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
            AdsLogger.Log("******  MRAID script try to Create Calendar Event ******");
        }

        @Override
        public void mraidNativeFeaturePlayVideo(String url) {
            AdsLogger.Log("******  MRAID script try to Play Video ******");
        }

        @Override
        public void mraidNativeFeatureOpenBrowser(String url) {
            // The listener hears every open-browser call, but the click report and popup happen
            // only on the first per loaded banner.
            notifyOnBannerClick();
            if (isMRAIDClicked) {
                AdsLogger.Log("Too many clicks on the unrefreshed banner");
            } else {
                isMRAIDClicked = true;
                mHandler.registerClick();
                // A popupAnimationId of 0 means none was set, so null is passed instead.
                WebViewPopup.showWebViewPopup(url, getContext(), popupAnimationId != 0 ? popupAnimationId : null);
            }
            AdsLogger.Log("******  MRAID script try to Open Browser ******");
        }

        @Override
        public void mraidNativeFeatureStorePicture(String url) {
            AdsLogger.Log("******  MRAID script try to Store Picture ******");
        }

        @Override
        public void mraidNativeFeatureSendSms(String url) {
            AdsLogger.Log("******  MRAID script try to Send Sms ******");
        }
    };

    private class SeparateHandler extends AbstractSeparateThreadHandler {

        public SeparateHandler(Looper looper, Context context, BannerConfiguration bannerConfiguration) {
            super(looper, context, bannerConfiguration);
        }

        @Override
        protected void onImpression(String networkId) {
            // Evaluated on the handler thread when the impression is handled, so it is skipped if
            // the view is not shown at that moment.
            if (BannerView.this.isShown() && BannerView.this.isOnScreen()) {
                super.onImpression(networkId);
            }
        }

        @Override
        void processErrorResponse(final BaseResponse response) {
            // Posted so the UI work in onErrorResponse runs on the view's thread, not the handler
            // thread.
            BannerView.this.post(new Runnable() {

                @Override
                public void run() {
                    onErrorResponse(response);
                }
            });
        }

        @Override
        void processExternalBannerResponse(final BannerResponse response) {
            // make sure play service available on this device
            if (GooglePlayUtils.isGooglePlayServicesAvailable(BannerView.this.getContext())) {
                BannerView.this.post(new Runnable() {

                    @Override
                    public void run() {
                        // Each new external response starts from its first entry.
                        currentIndex = 0;
                        onExternalBanner(response);
                    }
                });
            }
        }

        @Override
        void processEvvaVoBannerResponse(final BannerResponse response) {
            BannerView.this.post(new Runnable() {

                @Override
                public void run() {
                    onEvvaVoBanner(response);
                }
            });
        }
    }
}
