/*
 * Forwards video load and show calls to the ChartBoostAdapter singleton, using the activity, entry
 * and configuration kept from construction.
 */
package com.evvavo.sdk.android.view.thirdParty.chartboost;

import android.app.Activity;

import com.evvavo.sdk.android.datasource.dataobjects.ExternalBannerInfo;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalVideoBannerController;

/**
 * Loads and shows a Chartboost video at the "location" network setting, through the
 * ChartBoostAdapter, whose delegate calls the listener directly.
 */
public class ChartboostVideoBannerController extends ExternalVideoBannerController {

    private Activity activity;
    private BannerConfiguration bannerConfiguration;

    public ChartboostVideoBannerController(Activity activity, ExternalBannerInfo eInfo, BannerConfiguration bannerConfiguration) {
        this.activity = activity;
        // Stored in the inherited field that the base class declares for subclasses.
        this.externalBannerInfo = eInfo;
        this.bannerConfiguration = bannerConfiguration;
        ChartBoostAdapter.getInstance().init(activity, eInfo, bannerConfiguration);
    }

    @Override
    public void loadBanner(ExternalVideoAdListener adListener) {
        // The listener is never stored in the inherited adListener. The base class's shouldNotify
        // guard and posting helpers therefore play no part in this controller's results.
        ChartBoostAdapter.getInstance().loadVideo(activity, externalBannerInfo, adListener, bannerConfiguration);
    }

    @Override
    public void showBanner() {
        // Shows with the same entry and configuration used for loading.
        ChartBoostAdapter.getInstance().showVideo(activity, externalBannerInfo, bannerConfiguration);
    }
}
