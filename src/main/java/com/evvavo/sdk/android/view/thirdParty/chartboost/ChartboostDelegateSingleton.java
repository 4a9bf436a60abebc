/*
 * Receives Chartboost's interstitial callbacks and routes each one, by location, to the listener
 * the adapter registered. Three concurrent maps share the location key: one records whether the
 * location was last registered as fullscreen or video, and the other two hold the listener of each
 * kind. Every callback checks for a video location first, then for fullscreen, and only logs when
 * neither matches or the listener is missing. A listener has to be registered for a location
 * before Chartboost reports on it, or the event is only logged.
 */
package com.evvavo.sdk.android.view.thirdParty.chartboost;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.view.BannerType;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChartboostDelegateSingleton extends ChartboostDelegate {

    private static final ChartboostDelegateSingleton instance = new ChartboostDelegateSingleton();

    /**
     * ConcurrentHashMap, as registration comes from load calls while Chartboost callbacks may
     * arrive from elsewhere.
     */
    private Map<String, ExternalFullscreenAdListener> fullscreenListenersForLocation = new ConcurrentHashMap<String, ExternalFullscreenAdListener>();
    private Map<String, ExternalVideoAdListener> videoListenersForLocation = new ConcurrentHashMap<String, ExternalVideoAdListener>();
    /**
     * The last registration for a location decides its type. A listener of the other kind stays in
     * its map but is no longer reached, because dispatch reads the type first.
     */
    private Map<String, BannerType> bannerTypesByLocation =  new ConcurrentHashMap<String, BannerType> ();


    public static ChartboostDelegateSingleton getInstance() {
        return instance;
    }

    /**
     * Returns null, after logging, when no fullscreen listener is registered for the location.
     */
    private ExternalFullscreenAdListener getFullscreenAdListener(String location) {
        ExternalFullscreenAdListener fullscreenAdListener = fullscreenListenersForLocation.get(location);
        if (fullscreenAdListener == null) {
            AdsLogger.Log(String.format("Fullscreen ad listener not found for location: [%s]!", location));
        }
        return fullscreenAdListener;
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so both the location and the listener need
     * to be non-null here. The type is recorded before the listener.
     */
    public void setFullscreenListener( String location, ExternalFullscreenAdListener fullscreenAdListener ) {
        bannerTypesByLocation.put( location, BannerType.FULLSCREEN );
        fullscreenListenersForLocation.put(location, fullscreenAdListener);
    }

    private ExternalVideoAdListener getVideoAdListener(String location) {
        ExternalVideoAdListener videoAdListener = videoListenersForLocation.get(location);
        if (videoAdListener == null) {
            AdsLogger.Log(String.format("Video ad listener not found for location: [%s]!", location));
        }
        return videoAdListener;
    }

    public void setVideoListener( String location, ExternalVideoAdListener videoListener ) {
        bannerTypesByLocation.put( location, BannerType.VIDEO );
        videoListenersForLocation.put(location, videoListener);

    }

    /**
     * Returns false for an unregistered location. For such a location a dispatch method logs three
     * times: once from isVideoLocation, once here and once in its own else branch.
     */
    private boolean isInterstitialLocation(String location) {
        boolean res = false;

        BannerType bannerType = bannerTypesByLocation.get(location);
        if (bannerType != null) {
            res = bannerType == BannerType.FULLSCREEN;
        } else {
            AdsLogger.Log(String.format("Banner type  not found for location: [%s]!", location));

        }
        return res;
    }


    private boolean isVideoLocation(String location) {
        boolean res = false;

        BannerType bannerType = bannerTypesByLocation.get(location);
        if (bannerType != null) {
            res = bannerType == BannerType.VIDEO;
        } else {
            AdsLogger.Log(String.format("Banner type  not found for location: [%s]!", location));

        }
        return res;
    }

    /**
     * Lets Chartboost request an interstitial for any location.
     */
    @Override
    public boolean shouldRequestInterstitial(String location) {
         return true;
    }

    /**
     * A finished cache becomes onReceiveAd for whichever listener kind is registered for the
     * location.
     */
    @Override
    public void didCacheInterstitial(String location) {
        if (isVideoLocation(location)) {
            ExternalVideoAdListener videoAdListener = getVideoAdListener(location);
            if (videoAdListener != null) {
                videoAdListener.onReceiveAd();
            }
        } else if (isInterstitialLocation(location)) {
            ExternalFullscreenAdListener fullscreenAdListener = getFullscreenAdListener(location);
            if (fullscreenAdListener != null) {
                fullscreenAdListener.onReceiveAd();
            }
        } else {
            AdsLogger.Log(String.format("Ad listener not found for location: [%s]! In didCacheInterstitial", location));
        }
     }

    @Override
    public void didClickInterstitial(String location) {
        if (isVideoLocation(location)) {
            ExternalVideoAdListener videoAdListener = getVideoAdListener(location);
            if (videoAdListener != null) {
                videoAdListener.onClick();
            }
        } else if (isInterstitialLocation(location)) {
            ExternalFullscreenAdListener fullscreenAdListener = getFullscreenAdListener(location);
            if (fullscreenAdListener != null) {
                fullscreenAdListener.onClick();
            }
        } else {
            AdsLogger.Log(String.format("Ad listener not found for location: [%s]! In didClickInterstitial", location));
        }
     }

    /**
     * A video listener hears onVideoFinished immediately before onClose on every close. No
     * separate completion callback is used here.
     */
    @Override
    public void didCloseInterstitial(String location) {
        if (isVideoLocation(location)) {
            ExternalVideoAdListener videoAdListener = getVideoAdListener(location);
            if (videoAdListener != null) {
                videoAdListener.onVideoFinished();
                videoAdListener.onClose();
            }
        } else if (isInterstitialLocation(location)) {
            ExternalFullscreenAdListener fullscreenAdListener = getFullscreenAdListener(location);
            if (fullscreenAdListener != null) {
                fullscreenAdListener.onClose();
            }
        } else {
            AdsLogger.Log(String.format("Ad listener not found for location: [%s]! In didCloseInterstitial", location));
        }
     }

    /**
     * A video listener is told onShow and then onVideoStarted; a fullscreen listener gets only
     * onShow.
     */
    @Override
    public void didDisplayInterstitial(String location) {
        if (isVideoLocation(location)) {
            ExternalVideoAdListener videoAdListener = getVideoAdListener(location);
            if (videoAdListener != null) {
                videoAdListener.onShow();
                videoAdListener.onVideoStarted();

            }
        } else if (isInterstitialLocation(location)) {
            ExternalFullscreenAdListener fullscreenAdListener = getFullscreenAdListener(location);
            if (fullscreenAdListener != null) {
                fullscreenAdListener.onShow();
            }
        } else {
            AdsLogger.Log(String.format("Ad listener not found for location: [%s]! In didDisplayInterstitial", location));
        }
     }

    /**
     * The Chartboost error is not passed on; listeners only learn that the load failed.
     */
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        if (isVideoLocation(location)) {
            ExternalVideoAdListener videoAdListener = getVideoAdListener(location);
            if (videoAdListener != null) {
                videoAdListener.onFailedToReceiveAd();
            }
        } else if (isInterstitialLocation(location)) {
            ExternalFullscreenAdListener fullscreenAdListener = getFullscreenAdListener(location);
            if (fullscreenAdListener != null) {
                fullscreenAdListener.onFailedToReceiveAd();
            }
        } else {
            AdsLogger.Log(String.format("Ad listener not found for location: [%s]! In didFailToLoadInterstitial", location));
        }
     }
}
