/*
 * Two banner states: loading or loaded, nothing in between.
 */
package com.evvavo.sdk.android.view;

public enum BannerState {
    LOADING,
    LOADED
}
