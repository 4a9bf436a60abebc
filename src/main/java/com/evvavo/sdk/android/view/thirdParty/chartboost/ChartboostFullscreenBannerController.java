/*
 * Forwards fullscreen load and show calls to the ChartBoostAdapter singleton. It passes along the
 * activity, network entry and configuration kept from construction. Load results go from the
 * adapter to the listener directly, and this controller keeps no load state.
 */
package com.evvavo.sdk.android.view.thirdParty.chartboost;

import android.app.Activity;

import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenBannerController;

/**
 * Loads and shows a Chartboost interstitial at the "location" network setting, through the
 * ChartBoostAdapter.
 */
public class ChartboostFullscreenBannerController extends ExternalFullscreenBannerController {

    private Activity activity;
    private ExternalBannerInfo externalBannerInfo;
    private BannerConfiguration bannerConfiguration;

    public ChartboostFullscreenBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {
        this.activity = activity;
        this.externalBannerInfo = eInfo;
        this.bannerConfiguration = bannerConfiguration;
        // The adapter's init runs on every construction, once for each controller the factory
        // makes.
        ChartBoostAdapter.getInstance().init(activity, eInfo, bannerConfiguration);
    }

    @Override
    public void loadBanner(ExternalFullscreenAdListener adListener) {
        // The listener goes straight to the adapter, so results come from its delegate, not from
        // this class.
        ChartBoostAdapter.getInstance().loadFullScreen(activity, externalBannerInfo, adListener, bannerConfiguration);
    }

    @Override
    public void showBanner() {
        // No check is made here that a load succeeded; showing is left to the adapter.
        ChartBoostAdapter.getInstance().showFullScreen(activity, externalBannerInfo, bannerConfiguration);
    }
}
