/*
 * Parses JSON into an ExternalReportResponse; with an empty body, parse() returns null instead of
 * a response.
 */
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.ExternalReportResponse;

public class ExternalReportResponseParser extends ResponseParser<ExternalReportResponse> {

    public ExternalReportResponseParser(String json) {
        super(json, ExternalReportResponse.class);
    }
}
