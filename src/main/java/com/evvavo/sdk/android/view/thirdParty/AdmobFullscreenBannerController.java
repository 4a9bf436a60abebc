/*
 * Wraps an AdMob InterstitialAd for the fullscreen banner flow. The constructor creates the
 * interstitial for the activity and sets the ad unit from the "adunitid" setting. loadBanner
 * builds the request, maps each AdListener callback onto the ExternalFullscreenAdListener and
 * posts the load. showBanner calls show with no readiness check, so it belongs after onReceiveAd.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;

public class AdmobFullscreenBannerController extends ExternalFullscreenBannerController {

    private InterstitialAd interstitialAd;
    /**
     * A controller field, not a listener field. Only the first leave-application event across all
     * loads of this object is reported as a click.
     */
    private boolean isClicked;
    private Activity activity;
    private ExternalBannerInfo externalBannerInfo;


    public AdmobFullscreenBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {

        this.activity = activity;
        this.externalBannerInfo = eInfo;

        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId((String) eInfo.getNetworkSettings().get("adunitid"));

    }


    @Override
    public void loadBanner(final ExternalFullscreenAdListener adListener) {

        // Built before the listener is set and captured as final by the posted Runnable.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("075B4422AF750AF8707E14C548CBB81A")
                .addTestDevice(
                        "E63B56B5F7823A7CDB1516D2FEB3B720")
                .addTestDevice(
                        "767A1BB07DB9ADE9C66638B5A8F67896")
                .addTestDevice(
                        "84B96A2A89EF73C46A30F22FF887E59E")
                .addTestDevice(
                        "940DE687F219D779C7A664BA824708B6")
                .addTestDevice(
                        "4BE87F0E24EDD24D2E3FF2E8F9F8147E")
                .addTestDevice(
                        "B216B3839BD20D888E0BFEF7C595B1DC")
                .addTestDevice(
                        "3B47B8876CA0116F56CD984FF7F403D6")
                .build();

        // Replaces any listener set by an earlier loadBanner call, so only the latest adListener
        // receives callbacks.
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adListener.onClose();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdsLogger.Log("Admob fullscreen banner failed: " + errorCode);
                adListener.onFailedToReceiveAd();
            }

            // Clicks are detected by the user leaving the app, because onAdOpened is used here to
            // signal onShow.
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                if (!isClicked) {
                    adListener.onClick();
                    isClicked = true;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adListener.onReceiveAd();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adListener.onShow();
            }
        });


        // Deferred to the calling thread's Looper. A thrown exception is logged and reported to
        // the listener as a failure.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    interstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                    AdsLogger.error("Fail loading FullscreenAdMob ", e);
                    adListener.onFailedToReceiveAd();
                }
            }
        };
        handler.post(r);


    }


    @Override
    public void showBanner() {
        interstitialAd.show();
    }
}
