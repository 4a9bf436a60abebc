package com.evvavo.sdk.android.utils.mraid;

/**
 * Calls from an MRAIDView: its page has loaded, or the creative asked to close, expand or resize.
 */
public interface MRAIDViewListener {

    void mraidViewLoaded(MRAIDView view);

    void mraidViewExpand(MRAIDView view);

    void mraidViewClose(MRAIDView view);

    boolean mraidViewResize(MRAIDView view, int width, int height, int offsetX, int offsetY);
}
