/*
 * Parses JSON into a BannerResponse using ResponseParser's shared Gson instance through parse().
 */
package com.evvavo.sdk.android.datasource.jsonworkers;

import com.evvavo.sdk.android.datasource.responce.BannerResponse;

public class BannerResponseParser extends ResponseParser<BannerResponse> {

    public BannerResponseParser(String json) {
        super(json, BannerResponse.class);
    }
}
