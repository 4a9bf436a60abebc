package com.evvavo.sdk.android.utils;

/**
 * The device's last known position; null coordinates when unknown.
 */
public class VisitorDetectedLocation {
    public Double lat;
    public Double lon;

    public VisitorDetectedLocation(Double lat, Double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * A null source gives a location with no coordinates.
     */
    public VisitorDetectedLocation(VisitorDetectedLocation location) {
        if (location != null) {
            lat = location.lat;
            lon = location.lon;
        }
    }
}
