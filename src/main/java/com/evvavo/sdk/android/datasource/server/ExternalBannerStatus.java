/*
 * External network outcome; ApiRequestBuilder writes its name under status.
 */
package com.evvavo.sdk.android.datasource.server;

public enum ExternalBannerStatus {
    OK,
    ERROR
}
