package com.evvavo.sdk.android;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;

/**
 * Events of a BannerView, called on the UI thread.
 */
public interface IBannerViewListener {
    void onBannerLoaded();

    void onBannerLoadError(BaseResponse response);

    void onBannerClick();
}
