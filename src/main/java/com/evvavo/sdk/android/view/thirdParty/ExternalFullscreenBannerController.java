package com.evvavo.sdk.android.view.thirdParty;

/**
 * A network's fullscreen ad: loaded first, shown once it was received.
 */
public abstract class ExternalFullscreenBannerController {

    public abstract void loadBanner(ExternalFullscreenAdListener adListener);

    public abstract void showBanner();
}
