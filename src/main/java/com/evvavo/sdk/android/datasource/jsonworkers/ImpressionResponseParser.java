/*
 * Parses JSON into an ImpressionResponse; unreadable JSON makes parse() throw JsonParseException
 * instead of returning.
 */
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.ImpressionResponse;

public class ImpressionResponseParser extends ResponseParser<ImpressionResponse> {

    public ImpressionResponseParser(String json) {
        super(json, ImpressionResponse.class);
    }
}
