package com.evvavo.sdk.android.utils;

/**
 * The mobile network the device is registered on: country code, network code and name.
 */
public class MobileNetworkOperatorParams {
    public String mcc;
    public String mnc;
    public String name;

    public MobileNetworkOperatorParams(String mcc, String mnc, String name) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.name = name;
    }

    /**
     * A null source gives empty params.
     */
    public MobileNetworkOperatorParams(MobileNetworkOperatorParams params) {
        if (params != null) {
            mcc = params.mcc;
            mnc = params.mnc;
            name = params.name;
        }
    }
}
