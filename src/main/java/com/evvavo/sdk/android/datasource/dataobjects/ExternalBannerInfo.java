package com.evvavo.sdk.android.datasource.dataobjects;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of the external networks' list: the network's name and its settings (ad unit, zone,
 * app id, ...).
 */
public class ExternalBannerInfo {
    private String network;
    private int refreshInterval;
    private Map<String, Object> networkSettings = new HashMap<String, Object>();

    public String getNetwork() {
        return network;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public Map<String, Object> getNetworkSettings() {
        return networkSettings;
    }
}
