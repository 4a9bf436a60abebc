package com.evvavo.sdk.android;

import com.evvavo.sdk.android.datasource.responce.BaseResponse;

/**
 * Events of a VideoBanner, called on the UI thread.
 */
public interface IVideoBannerListener {
    void onBannerLoaded();

    void onBannerLoadError(BaseResponse response);

    void onBannerOpen();

    void onVideoStarted();

    void onVideoCompleted();

    void onBannerClose();
}
