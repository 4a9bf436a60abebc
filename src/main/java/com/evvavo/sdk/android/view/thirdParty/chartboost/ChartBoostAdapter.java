/*
 * Bridges this SDK's fullscreen and video ad requests to the Chartboost SDK, keyed by the
 * "location" entry in a banner's network settings. One shared instance starts Chartboost once,
 * from the first banner's app id and signature, and installs ChartboostDelegateSingleton so
 * Chartboost's cache, display, click, close and failure events come back per location. Loading
 * registers the caller's listener with that delegate, then either reports an already cached
 * interstitial at once or asks Chartboost to cache it and leaves the result to the delegate.
 * Showing displays the interstitial for the same location. init is expected first, since only it
 * starts Chartboost and installs the delegate.
 */
package com.evvavo.sdk.android.view.thirdParty.chartboost;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Libraries.CBLogging;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoAdListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChartBoostAdapter {

    /**
     * Eager singleton, so every caller shares one initialized flag and one location map.
     */
    private static final ChartBoostAdapter instance = new ChartBoostAdapter();

    private static final String APP_ID = "app_id";
    private static final String SIGNATURE = "signature";
    private static final String LOCATION = "location";

    /**
     * Read and written only inside the synchronized initChartboost, so concurrent init calls start
     * Chartboost once.
     */
    private boolean initialized;
    /**
     * Maps a location to the identifier of the banner that first claimed it. ConcurrentHashMap
     * rejects null keys, which is one reason both load methods refuse a null location before
     * calling put.
     */
    private Map<String, BannerIdentifier> bannerIdentifierMap = new ConcurrentHashMap<String, BannerIdentifier>();

    private ChartBoostAdapter() {
    }

    public static ChartBoostAdapter getInstance() {
        return instance;
    }

    public void init(final Activity activity,  final ExternalBannerInfo bannerInfo, final BannerConfiguration adConfiguration ) {
        initChartboost(activity, bannerInfo, adConfiguration);
    }

    /**
     * Only the first call's app id and signature take effect; later calls with other network
     * settings change nothing. Auto caching is switched off, so an interstitial is fetched only
     * when a load method calls cacheInterstitial.
     */
    private synchronized void initChartboost(final Activity activity,  final ExternalBannerInfo bannerInfo, final BannerConfiguration adConfiguration) {
        if (!initialized) {

            String appId = ( String )bannerInfo.getNetworkSettings().get( APP_ID );
            String signature = ( String )bannerInfo.getNetworkSettings().get( SIGNATURE );
            Chartboost.startWithAppId(activity, appId, signature);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate( ChartboostDelegateSingleton.getInstance() );
            Chartboost.onCreate(activity);
            Chartboost.setAutoCacheAds(false);

            initialized = true;
        }
    }

    /**
     * On success the result arrives either directly here, when the interstitial is already cached,
     * or later through the delegate's didCacheInterstitial or didFailToLoadInterstitial.
     */
    public void loadFullScreen(final Activity activity,  final ExternalBannerInfo bannerInfo, final ExternalFullscreenAdListener callback, final BannerConfiguration bannerConfiguration) {
        String location = getLocation(bannerInfo);

        BannerIdentifier bannerIdentifier = new BannerIdentifier(bannerInfo, bannerConfiguration);

        // Each location stays bound to the first banner identifier (banner id, event name,
        // location) that loaded it, and this class never removes that binding. A load with a
        // different identifier for the same location fails at once and leaves the registered
        // listener untouched. An equal identifier reloads normally. Without a location the load
        // fails at once too.
        if (location == null || bannerIdentifierMap.containsKey(location) && !bannerIdentifierMap.get(location).equals(bannerIdentifier)) {
            if (callback != null) {
                callback.onFailedToReceiveAd();
            }
        } else {
            // For an equal identifier this put replaces the entry with an equal value, so the
            // binding is unchanged.
            bannerIdentifierMap.put(location, bannerIdentifier);

            // The listener is registered before caching starts so the delegate can find it when
            // Chartboost reports. This also marks the location as fullscreen in the delegate,
            // replacing any earlier video registration for it.
            setFullscreenListener(location, callback);
            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            if (Chartboost.hasInterstitial(location)) {
                String cacheMessage = "Loading Interstitial From Cache" + Chartboost.getCustomId();
                if (callback != null) {
                    callback.onReceiveAd();
                }
            } else {
                AdsLogger.Log("Loading Interstitial");
                Chartboost.cacheInterstitial(location);
            }
        }
    }


    private static void setFullscreenListener (String location, ExternalFullscreenAdListener fullscreenAdListener ) {
        ChartboostDelegateSingleton.getInstance().setFullscreenListener(location, fullscreenAdListener);
    }

    /**
     * Shows whatever is cached for the location; a null location from getLocation is passed
     * straight to Chartboost.
     */
    public void showFullScreen(Activity activity,  ExternalBannerInfo bannerInfo, BannerConfiguration adConfiguration  ) {
        Chartboost.onResume(activity);
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.showInterstitial(getLocation(bannerInfo) );
    }

    /**
     * Uses the same location map as loadFullScreen, so a location claimed by a fullscreen banner
     * can be loaded as video only by an equal identifier. Success then makes the delegate treat
     * the location as video.
     */
    public void loadVideo(final Activity activity,  final ExternalBannerInfo bannerInfo, final ExternalVideoAdListener callback, final BannerConfiguration bannerConfiguration) {

        String location = getLocation(bannerInfo);

        BannerIdentifier bannerIdentifier = new BannerIdentifier(bannerInfo, bannerConfiguration);

        if (location == null || bannerIdentifierMap.containsKey(location) && !bannerIdentifierMap.get(location).equals(bannerIdentifier)) {
            if (callback != null) {
                callback.onFailedToReceiveAd();
            }
        } else {
            bannerIdentifierMap.put(location, bannerIdentifier);

            setVideoListener(location, callback);

            Chartboost.onStart(activity);
            Chartboost.onResume(activity);
            AdsLogger.Log("Preloading Video Ad");
            if (Chartboost.hasInterstitial(location)) {
                if (callback != null) {
                    callback.onReceiveAd();
                }
            } else {
                Chartboost.cacheInterstitial(location);

            }
        }
    }


    private void setVideoListener (String location, ExternalVideoAdListener videoListener ) {
        ChartboostDelegateSingleton.getInstance().setVideoListener(location, videoListener);
    }


    public void showVideo(Activity activity,  ExternalBannerInfo bannerInfo, BannerConfiguration adConfiguration  ) {
        Chartboost.setImpressionsUseActivities(true);
        Chartboost.showInterstitial(getLocation(bannerInfo) );
     }



    /**
     * Returns null when the banner info is null or has no "location" key. A value that is not a
     * String makes the cast throw ClassCastException.
     */
    private static String getLocation(ExternalBannerInfo externalBannerInfo) {
        String res = null;
        if (externalBannerInfo != null ) {
            if (externalBannerInfo.getNetworkSettings().containsKey(LOCATION)) {
                res = (String) externalBannerInfo.getNetworkSettings().get(LOCATION);
            }
        }
        return res;
    }

    /**
     * Value object that ties a location to a banner id and event name. If either constructor
     * argument is null every field stays null, so all such identifiers are equal to each other.
     */
    private static class BannerIdentifier {

        private String bannerId;
        private String eventName;
        private String location;

        private BannerIdentifier(ExternalBannerInfo externalBannerInfo, BannerConfiguration bannerConfiguration) {
            if (bannerConfiguration != null && externalBannerInfo != null ) {
                bannerId = bannerConfiguration.getBannerId();
                eventName = bannerConfiguration.getEventName();
                location = getLocation(externalBannerInfo);
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            BannerIdentifier that = (BannerIdentifier) o;

            // Each field comparison is null-safe: two nulls match, and null against a value does
            // not.
            if (bannerId != null ? !bannerId.equals(that.bannerId) : that.bannerId != null) return false;
            if (eventName != null ? !eventName.equals(that.eventName) : that.eventName != null) return false;
            if (location != null ? !location.equals(that.location) : that.location != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, so equal identifiers hash alike; with all three fields null
            // the result is 0.
            int result = bannerId != null ? bannerId.hashCode() : 0;
            result = 31 * result + (eventName != null ? eventName.hashCode() : 0);
            result = 31 * result + (location != null ? location.hashCode() : 0);
            return result;
        }
    }
}
