/*
 * Shows an AdMob AdView inside the given BannerView. The constructor maps the banner size to an
 * AdSize and sets the ad unit from the "adunitid" network setting. loadBanner installs an
 * AdListener that swaps the view into the BannerView on load and detaches it on failure. It
 * reports each outcome to the ExternalAdListener with this controller as the source, then posts
 * the request to a Handler. onPause, onResume and onDestroy forward to the AdView's own lifecycle
 * methods.
 */
package com.evvavo.sdk.android.view.thirdParty;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerView;

public class AdmobBannerController extends ExternalBannerController {

    AdView adView;
    BannerView bannerView;
    ExternalBannerInfo externalBannerInfo;

    public AdmobBannerController(BannerView bannerView, final ExternalBannerInfo eInfo) {
        this.bannerView = bannerView;
        this.externalBannerInfo = eInfo;
        AdSize adSize;
        // Any size other than 728x90 falls back to 320x50.
        switch (bannerView.getBannerSize()) {
            case BANNER_SIZE_320x50:
                adSize = new AdSize(320, 50);
                break;
            case BANNER_SIZE_728x90:
                adSize = new AdSize(728, 90);
                break;
            default:
                adSize = new AdSize(320, 50);
                break;
        }
        // adView is still null in a freshly built object, so a new AdView is always made with the
        // banner's context.
        if (adView == null) {
            adView = new AdView(bannerView.getContext());
        }

        adView.setAdSize(adSize);
        adView.setAdUnitId((String) eInfo.getNetworkSettings().get("adunitid"));

    }


    @Override
    public void loadBanner(final ExternalAdListener adListener) {
        adView.setAdListener(new AdListener() {
            // Lives on the listener object, so each loadBanner call allows one click report.
            private boolean isClicked;

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdsLogger.Log("Admob banner failed: " + errorCode);
                // Detaches the AdView from the banner before the failure is reported.
                bannerView.removeView(adView);
                adListener.onFailedToReceiveAd(AdmobBannerController.this);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Clears any earlier content so the BannerView holds only this AdView.
                bannerView.removeAllViews();
                bannerView.addView(adView);
                adListener.onReceiveAd(AdmobBannerController.this);

                // Paused right after being attached; onResume resumes it.
                adView.pause();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // onAdOpened can fire more than once, and only the first time is forwarded as a
                // click.
                if (!isClicked) {
                    adListener.onClick(AdmobBannerController.this);
                    isClicked = true;
                }
            }
        });


        // Bound to the calling thread's Looper, so loadAd runs on that thread after loadBanner
        // returns. An exception from the request is only logged and the listener is not told.
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            public void run() {
                try {
                    // The listed test device ids are registered on the request before it is built.
                    AdRequest adRequest = new AdRequest.Builder()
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
                    adView.loadAd(adRequest);
                } catch (Exception e) {
                    AdsLogger.error("Fail loading standardAdMob ", e);
                }
            }
        };
        handler.post(r);
    }

    @Override
    public void onDestroy() {
        adView.destroy();
    }

    @Override
    public void onPause() {
        adView.pause();
    }

    @Override
    public void onResume() {
        adView.resume();
    }
}
