/*
 * The three banner kinds: standard, fullscreen or video.
 */
package com.evvavo.sdk.android.view;

public enum BannerType {
    STANDARD,
    FULLSCREEN,
    VIDEO
}
