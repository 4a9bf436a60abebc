/*
 * Parses JSON into a VideoReportResponse; the JSON keys must match the response class's field
 * names.
 */
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.VideoReportResponse;

public class VideoReportResponseParser extends ResponseParser<VideoReportResponse> {

    public VideoReportResponseParser(String json) {
        super(json, VideoReportResponse.class);
    }
}
