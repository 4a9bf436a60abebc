/*
 * Three fullscreen banner states: initial, loading and loaded.
 */
package com.evvavo.sdk.android.view;

public enum FullScreenState {
    INITIAL,
    LOADING,
    LOADED
}
