package com.evvavo.sdk.android;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;

/**
 * Events of a FullScreenBanner, called on the UI thread.
 */
public interface IFullScreenBannerViewListener {
    void onBannerLoaded();

    void onBannerLoadError(BaseResponse response);

    void onBannerClick();

    void onBannerClose();
}
