/*
 * Fluent builder for an ad server request body. bannerRequest or one of the register methods sets
 * the token, and withAdNetworkId and withExternalBannerStatus add the network id and status. build
 * then writes everything in one pass through a Gson JsonWriter, together with the placement, type,
 * size, event and session data that the BannerConfiguration supplies.
 */
package com.evvavo.sdk.android.datasource;

import android.content.Context;

import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.device.DeviceInfoSerializer;
import com.evvavo.sdk.android.view.BannerConfiguration;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

/**
 * Builds the JSON body of a request to the ad server: the placement, banner type and size, event
 * name, banner token, session token and the device data. Values that are null are left out.
 */
public class ApiRequestBuilder {
    private final BannerConfiguration bannerConfiguration;
    private String token;
    private String adNetworkId;
    private ExternalBannerStatus externalBannerStatus;

    public ApiRequestBuilder(BannerConfiguration bannerConfiguration, Context context) {
        this.bannerConfiguration = bannerConfiguration;
    }

    /**
     * Asks for a banner, with the token the configuration holds (kept for a retry).
     */
    public ApiRequestBuilder bannerRequest() {
        token = bannerConfiguration.getToken();
        return this;
    }

    /**
     * The register methods differ only in name: each stores the given token, which build writes
     * under the token key.
     */
    public ApiRequestBuilder registerClick(String token) {
        this.token = token;
        return this;
    }

    public ApiRequestBuilder registerImpression(String token) {
        this.token = token;
        return this;
    }

    public ApiRequestBuilder registerExternalReport(String token) {
        this.token = token;
        return this;
    }

    public ApiRequestBuilder registerVideoReport(String token) {
        this.token = token;
        return this;
    }

    public ApiRequestBuilder withAdNetworkId(String adNetworkId) {
        this.adNetworkId = adNetworkId;
        return this;
    }

    public ApiRequestBuilder withExternalBannerStatus(ExternalBannerStatus status) {
        this.externalBannerStatus = status;
        return this;
    }

    public String build() throws IOException {
        StringWriter buffer = new StringWriter();
        JsonWriter jw = new JsonWriter(buffer);
        // With nulls not serialized, the writer drops a name whose value is null, so a plain
        // banner request carries no adNetworkId or status key.
        jw.setSerializeNulls(false);
        jw.beginObject();
        jw.name("placementId").value(bannerConfiguration.getBannerId());
        jw.name("bannerType").value(nameOf(bannerConfiguration.getBannerType()));
        jw.name("bannerSize").value(nameOf(bannerConfiguration.getBannerSize()));
        jw.name("eventName").value(bannerConfiguration.getEventName());
        jw.name("token").value(token);
        jw.name("sessionToken").value(bannerConfiguration.getSessionToken());
        jw.name("adNetworkId").value(adNetworkId);
        // Example: ExternalBannerStatus.ERROR is written as "status":"ERROR"; a null status gives
        // no key.
        jw.name("status").value(nameOf(externalBannerStatus));
        // The static device fields go straight into the top-level object, while the dynamic device
        // info is nested under its own key.
        DeviceInfoSerializer.serializeBody(jw, bannerConfiguration.getDeviceInfo());
        jw.name("dynamicDeviceInfo");
        DeviceInfoSerializer.serializeDynamicDeviceInfoToWriter(bannerConfiguration.getDynamicDeviceInfo(), jw);
        jw.endObject();
        jw.close();
        return buffer.toString();
    }

    private static String nameOf(Enum<?> value) {
        return value != null ? value.name() : null;
    }
}
