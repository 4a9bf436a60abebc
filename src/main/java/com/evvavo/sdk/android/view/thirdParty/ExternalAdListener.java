package com.evvavo.sdk.android.view.thirdParty;

/**
 * What a banner network tells the BannerView; each call names the controller it comes from.
 */
public interface ExternalAdListener {

    void onClick(ExternalBannerController controller);

    void onFailedToReceiveAd(ExternalBannerController controller);

    void onReceiveAd(ExternalBannerController controller);
}
