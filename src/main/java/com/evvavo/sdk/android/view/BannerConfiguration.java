/*
 * Holds the mutable state a banner request needs: device info collected once, dynamic device info
 * rebuilt by update, placement id, size, type, event name, the banner token, the retry flag and
 * the session token with its TTL. BannerView and its handler share one instance; the view sets
 * placement and size, and the handler writes the server's tokens and retry flag after each reply.
 */
package com.evvavo.sdk.android.view;

import android.content.Context;

import com.evvavo.sdk.android.datasource.SessionTokenElement;
import com.evvavo.sdk.android.device.DeviceInfo;
import com.evvavo.sdk.android.device.DeviceInfoBuilder;
import com.evvavo.sdk.android.device.DynamicDeviceInfo;

public class BannerConfiguration {
    /**
     * Starts empty and its setter rejects null, so getEventName never returns null.
     */
    private String eventName = "";
    private DeviceInfo deviceInfo;
    private DynamicDeviceInfo dynamicDeviceInfo;
    /**
     * Null until the first reply; created on the first setSessionToken and then updated in place.
     */
    private SessionTokenElement sessionTokenElement;
    private String token;
    private String bannerId;
    private BannerType bannerType;
    private BannerSize bannerSize;

    private boolean retryGet;

    public BannerConfiguration(Context context) {
        deviceInfo = DeviceInfoBuilder.build(context);
    }

    /**
     * Copies device info through copy constructors and the ids by value; session token and retry
     * flag are not copied, so the copy starts with none and false.
     */
    public BannerConfiguration(BannerConfiguration bannerConfiguration) {
        deviceInfo = new DeviceInfo(bannerConfiguration.deviceInfo);
        dynamicDeviceInfo = new DynamicDeviceInfo(bannerConfiguration.dynamicDeviceInfo);
        bannerId = bannerConfiguration.bannerId;
        bannerSize = bannerConfiguration.bannerSize;
        bannerType = bannerConfiguration.bannerType;
        eventName = bannerConfiguration.eventName;
        token = bannerConfiguration.token;
    }

    public String getBannerId() {
        return bannerId;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public BannerType getBannerType() {
        return bannerType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DynamicDeviceInfo getDynamicDeviceInfo() {
        return dynamicDeviceInfo;
    }

    public String getEventName() {
        return eventName;
    }

    /**
     * Returns null until a session token has been stored.
     */
    public String getSessionToken() {
        return sessionTokenElement != null ? sessionTokenElement.getSessionToken() : null;
    }

    public String getToken() {
        return token;
    }

    public boolean isRetryGet() {
        return retryGet;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public void setBannerType(BannerType bannerType) {
        this.bannerType = bannerType;
    }

    public void setEventName(String eventName) {
        if (eventName == null) {
            throw new IllegalArgumentException("Parameter eventName can't be null");
        }
        this.eventName = eventName;
    }

    public void setRetryGet(boolean retryGet) {
        this.retryGet = retryGet;
    }

    /**
     * The first call creates the element; later calls overwrite token and TTL on the same element,
     * storing whatever the reply held, null included.
     */
    public void setSessionToken(String sessionToken, int sessionTTL) {
        if (sessionTokenElement == null) {
            sessionTokenElement = new SessionTokenElement(sessionToken, sessionTTL);
        } else {
            sessionTokenElement.setToken(sessionToken);
            sessionTokenElement.setTTL(sessionTTL);
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Rebuilt from the context on each call; callers run it before each request so the request
     * carries current device state.
     */
    public void update(Context context) {
        dynamicDeviceInfo = DeviceInfoBuilder.buildDynamic(context);
    }
}
