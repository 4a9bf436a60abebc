package com.evvavo.sdk.android.datasource.dataobjects;

/**
 * The ad server's own creative: HTML for MRAID, or a VAST document for video.
 */
public class Banner {
    private String html;
    private String vastBanner;
    private int refreshInterval;

    public String getHtml() {
        return html;
    }

    public String getVASTBanner() {
        return vastBanner;
    }

    /**
     * Seconds until the next banner; zero or less means no automatic refresh.
     */
    public int getRefreshInterval() {
        return refreshInterval;
    }
}
