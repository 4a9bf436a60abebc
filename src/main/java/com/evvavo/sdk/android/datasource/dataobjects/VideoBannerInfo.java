package com.evvavo.sdk.android.datasource.dataobjects;

/**
 * A direct-deal video: the network name it is reported under, the video's URL and the end card's
 * HTML.
 */
public class VideoBannerInfo {
    private String network;
    private String videoUrl;
    private String html;

    public String getNetwork() {
        return network;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getHtml() {
        return html;
    }
}
