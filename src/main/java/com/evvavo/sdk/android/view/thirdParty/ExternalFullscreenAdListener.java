package com.evvavo.sdk.android.view.thirdParty;

/**
 * What a network's fullscreen ad tells the FullScreenBanner.
 */
public interface ExternalFullscreenAdListener {

    void onClick();

    void onClose();

    void onFailedToReceiveAd();

    void onReceiveAd();

    void onShow();
}
