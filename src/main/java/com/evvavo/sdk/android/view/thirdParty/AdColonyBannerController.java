/*
 * Drives one AdColony video zone for the video banner flow. loadBanner configures the SDK on first
 * use and registers this object for availability and V4VC callbacks, then reports a result through
 * the inherited post helpers. showBanner plays either a V4VC ad or a plain video ad for the same
 * "zoneid" setting. After configuration, results arrive through onAdColonyAdAvailabilityChange,
 * which also records availability for later loadBanner calls. Playback callbacks are forwarded to
 * the listener stored by loadBanner, so loadBanner must run before showBanner for any events to
 * reach a caller.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;

public class AdColonyBannerController extends ExternalVideoBannerController implements AdColonyAdListener, AdColonyAdAvailabilityListener, AdColonyV4VCListener {

    /**
     * Static, so it is shared by every controller and set once, by the first constructor.
     */
    public static AdColonyBannerController instance = null;
    /**
     * Last availability reported by the SDK. It stays false until onAdColonyAdAvailabilityChange
     * fires, so a load that skips configuration before then reports failure.
     */
    boolean adAvailable;
    /**
     * Per-object flag. A second controller whose zone status is already known skips configure and
     * goes straight to the availability check.
     */
    boolean configured;
    AdColonyV4VCAd v4VCAd;

    private Activity activity;
    AdColonyVideoAd videoAd;


    public AdColonyBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {

        this.activity = activity;
        this.externalBannerInfo = eInfo;
        // only the first controller created is kept as the shared instance
        if (instance == null) {


            // Created on the constructing thread's Looper, and only for the controller that
            // becomes the shared instance.
            if (handler == null) {
                handler = new Handler();
            }

            instance = this;
        }
    }

    /**
     * True only for the exact status "unknown". loadBanner uses this to decide whether configure
     * is still needed.
     */
    private boolean isUnknownStatusZone(String zone) {
        String status = AdColony.statusForZone(zone);
        Log.d("statusForZone AdColony ", status);
        return "unknown".equals(status);
    }

    /**
     * Falls back to "1.0" when the package lookup throws or gives no versionName. The result goes
     * into the configure client options.
     */
    public String getPackageVersion() {
        PackageInfo pInfo;
        String version = "1.0";
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            if (pInfo != null && pInfo.versionName != null) {
                version = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdsLogger.error("AdColony Banner Controller initialization error: ", e);
        }
        return version;
    }

    /**
     * Only "loading" and "active" count as valid. Any other status, including "unknown", makes
     * loadBanner report failure.
     */
    boolean isValidStatusZone(String zone) {
        String status = AdColony.statusForZone(zone);
        Log.d("statusForZone AdColony ", status);
        return "loading".equals(status) || "active".equals(status);
    }

    @Override
    public void loadBanner(final ExternalVideoAdListener adListener) {
        // Stored so that SDK callbacks arriving later can reach the caller.
        this.adListener = adListener;
        String zone = (String) this.externalBannerInfo.getNetworkSettings().get("zoneid");
        String appId = (String) this.externalBannerInfo.getNetworkSettings().get("appid");
        // Lets onAdColonyAdAvailabilityChange forward its next availability change as a load
        // result.
        shouldNotify = true;


        // Both conditions must hold. If configured is already true, or the zone status is anything
        // but "unknown", the else branch answers at once from adAvailable.
        if (!configured && isUnknownStatusZone(zone)) {
            try {
                String version = getPackageVersion();
                // For versionName 2.3 the client options read "version:2.3,store:google".
                AdColony.configure(activity, "version:" + version + ",store:google", appId, zone); //appid zoneid
                AdColony.addAdAvailabilityListener(this);
                AdColony.addV4VCListener(this);
                configured = true;

                // If the status is still "unknown" right after configure, a delayed failure is
                // scheduled. Otherwise the availability callback delivers the result.
                if (isUnknownStatusZone(zone)) {
                    postDelayFailedToReceived();
                }

            } catch (Exception e) {
                AdsLogger.error("AdColony Banner Controller initialization error: ", e);
                // Reported directly on the listener rather than through the post helpers.
                adListener.onFailedToReceiveAd();
            }
        } else {

            // Success needs both the cached availability and a valid zone status.
            if (adAvailable && isValidStatusZone(zone)) {
                if (this.adListener != null) {
                    postReceivedAd();
                }
            } else {
                if (this.adListener != null) {
                    postFailedToReceived();
                    AdsLogger.Log("AdColony banner: nothing to show");
                }
            }
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(final AdColonyAd ad) {
        // A shown ad reports onVideoFinished, and a noFill or notShown attempt reports a failure
        // instead. onClose is sent in every case while a listener is set.
        if (ad.shown()) {
            if (this.adListener != null) {
                this.adListener.onVideoFinished();
            }
        }
        if (ad.noFill() || ad.notShown()) {
            if (this.adListener != null) {
                postFailedToReceived();

            }
        }

        if (this.adListener != null) {
            this.adListener.onClose();
        }
    }

    @Override
    public void onAdColonyAdAvailabilityChange(final boolean available, final String zone_id) {
        // Recorded even when shouldNotify is false, so a later loadBanner can answer from it.
        adAvailable = available;

        if (shouldNotify) {
            if (available) {
                postReceivedAd();
            } else {
                postFailedToReceived();
            }
        }
    }

    @Override
    public void onAdColonyAdStarted(final AdColonyAd ad) {
        if (this.adListener != null) {
            this.adListener.onShow();
            this.adListener.onVideoStarted();
        }


    }

    /**
     * The reward is only logged and nothing is forwarded to the listener.
     */
    @Override
    public void onAdColonyV4VCReward(final AdColonyV4VCReward reward) {
        if (reward.success()) {
            AdsLogger.Log("AdColony V4VCR banner: success");
        }
        AdsLogger.Log("AdColony V4VCR banner name: " + reward.name());
        AdsLogger.Log("AdColony V4VCR banner: reward");
    }

    public void setExternalBannerInfo(ExternalBannerInfo externalBannerInfo) {
        this.externalBannerInfo = externalBannerInfo;
    }

    @Override
    public void showBanner() {
        String zone = (String) this.externalBannerInfo.getNetworkSettings().get("zoneid");
        // V4VC zones use the reward-aware ad type. In either branch, show is skipped silently when
        // the ad is not ready.
        if (AdColony.isZoneV4VC(zone)) {
            v4VCAd = new AdColonyV4VCAd(zone).withListener(this);
            if (v4VCAd.isReady()) {
                v4VCAd.show();
            }
        } else {
            videoAd = new AdColonyVideoAd(zone).withListener(this);
            if (videoAd.isReady()) {
                videoAd.show();
            }
        }
    }

}
