/*
 * Parses JSON into a ClickResponse; parse() uses ResponseParser's Gson field-name mapping.
 */
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.ClickResponse;

public class ClickResponseParser extends ResponseParser<ClickResponse> {

    public ClickResponseParser(String json) {
        super(json, ClickResponse.class);
    }
}
