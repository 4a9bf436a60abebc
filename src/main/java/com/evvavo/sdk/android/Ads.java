/*
 * Keeps the SDK's settings in static fields shared by the whole process: the server base address,
 * the log tag and a debug switch that AdsLogger checks before writing debug output. init(String)
 * replaces the default server, and the no-argument init changes nothing.
 */
package com.evvavo.sdk.android;

public class Ads {

    public final static String sdkVersion = "1.10.9";

    public static int DEFAULT_REFRESH = 30;

    private static String server = "https://api.evvavo.com";

    private static final String tag = "MONEY_TAPP";
    private static boolean debugMode;

    public static void init() {
    }

    public static void init(String hostname) {
        // The assert runs only when assertions are enabled, so otherwise a null hostname is stored
        // and getServer later returns null.
        assert hostname != null;
        server = hostname;
    }

    public static String getTag() {
        return tag;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        Ads.debugMode = debugMode;
    }

    public static String getServer() {
        return server;
    }
}
