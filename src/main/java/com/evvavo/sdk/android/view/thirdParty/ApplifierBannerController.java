/*
 * Adapts the UnityAds SDK to the video banner flow. loadBanner creates an IUnityAdsListener that
 * forwards fetch results through the inherited post helpers while shouldNotify is set. It also
 * forwards show, hide and video events to the stored listener. It then initializes UnityAds with
 * the "gameid" setting, schedules a delayed failure, and posts an immediate success when ads can
 * already be shown. showBanner plays the "zoneid" zone only when UnityAds reports it can show.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.os.Handler;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.HashMap;
import java.util.Map;

public class ApplifierBannerController extends ExternalVideoBannerController {

    IUnityAdsListener unityAdsListener;
    private Activity activity;

    public ApplifierBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {


        this.activity = activity;
        this.externalBannerInfo = eInfo;
        // Created on the constructing thread's Looper if the inherited handler is not set yet.
        if (handler == null) {
            handler = new Handler();
        }

    }

    @Override
    public void loadBanner(final ExternalVideoAdListener adListener) {

        // Reset on each load so fetch callbacks can report a result again.
        shouldNotify = true;
        this.adListener = adListener;

        unityAdsListener = new IUnityAdsListener() {
            // Set after the first completed or skipped video, so only the first onVideoStarted for
            // this listener reaches the caller.
            boolean isShowed;

            @Override
            public void onFetchCompleted() {
                if (shouldNotify) {
                    postReceivedAd();

                }
                AdsLogger.Log("Applifier banner: Fetch Completed");
            }

            @Override
            public void onFetchFailed() {
                if (shouldNotify) {
                    postFailedToReceived();
                }
                AdsLogger.Log("Applifier banner: Fetch Failed");
            }

            @Override
            public void onHide() {
                if (adListener != null) {
                    adListener.onClose();
                }
                AdsLogger.Log("VideoBanner Applifier onHide ");
            }

            @Override
            public void onShow() {
                if (adListener != null) {
                    adListener.onShow();
                }
                AdsLogger.Log("VideoBanner Applifier onShow ");
            }

            @Override
            public void onVideoCompleted(String rewardItemKey, boolean skipped) {
                // A skipped video reports nothing to the caller, and only a full view triggers
                // onVideoFinished.
                if (skipped) {
                    AdsLogger.Log("Applifier banner: video skipped");

                } else {

                    if (adListener != null) {
                        adListener.onVideoFinished();
                    }
                    AdsLogger.Log("VideoBanner Applifier onVideoFinished ");
                }
                this.isShowed = true;
            }

            @Override
            public void onVideoStarted() {

                if (!this.isShowed) {
                    if (adListener != null) {
                        adListener.onVideoStarted();

                    }
                }

                AdsLogger.Log("VideoBanner Applifier onVideoStarted ");
            }
        };

        try {
            // init registers the listener with the game id, then changeActivity points the SDK at
            // the current activity, and setListener installs this load's listener.
            UnityAds.setDebugMode(Ads.isDebugMode());
            UnityAds.init(activity, (String) externalBannerInfo.getNetworkSettings().get("gameid"), unityAdsListener);
            UnityAds.changeActivity(activity);
            UnityAds.setListener(unityAdsListener);
            // Scheduled even when ads are already available; the success below is posted after it.
            postDelayFailedToReceived();

            // Both checks must pass, the same pair that showBanner tests before showing.
            if (UnityAds.canShow() && UnityAds.canShowAds()) {
                postReceivedAd();
            }
        } catch (Exception e) {
            AdsLogger.error("Applifier Banner Controller initialization error: ", e);
            this.postFailedToReceived();
        }


    }


    @Override
    public void showBanner() {
        AdsLogger.Log("VideoBanner Applifier showing ");
        Map<String, Object> options = new HashMap<String, Object>();
        // Tells show not to take video orientation from the device.
        options.put("useDeviceOrientationForVideo", false);
        if (UnityAds.canShow() && UnityAds.canShowAds()) {
            // The zone is set just before each show from the current banner info, so a changed
            // setExternalBannerInfo value takes effect on the next show.
            UnityAds.setZone((String) externalBannerInfo.getNetworkSettings().get("zoneid"));
            UnityAds.show(options);
        }
    }
}
