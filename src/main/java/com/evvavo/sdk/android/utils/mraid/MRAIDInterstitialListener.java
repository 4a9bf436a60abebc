package com.evvavo.sdk.android.utils.mraid;

/**
 * Calls from an MRAIDInterstitial: its page has loaded, it was shown, it was hidden.
 */
public interface MRAIDInterstitialListener {

    void mraidInterstitialLoaded(MRAIDInterstitial interstitial);

    void mraidInterstitialShow(MRAIDInterstitial interstitial);

    void mraidInterstitialHide(MRAIDInterstitial interstitial);
}
