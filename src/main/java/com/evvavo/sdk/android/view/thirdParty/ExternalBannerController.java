package com.evvavo.sdk.android.view.thirdParty;

/**
 * A network's banner shown inside a BannerView.
 */
public abstract class ExternalBannerController {

    public abstract void loadBanner(ExternalAdListener adListener);

    public abstract void onDestroy();

    public abstract void onPause();

    public abstract void onResume();
}
