package com.evvavo.sdk.android.view.thirdParty;

/**
 * What a video network (or a direct-deal video) tells the VideoBanner.
 */
public interface ExternalVideoAdListener {

    void onClick();

    void onClose();

    void onFailedToReceiveAd();

    void onReceiveAd();

    void onShow();

    void onVideoFinished();

    void onVideoStarted();
}
