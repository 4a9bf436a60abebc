// Stand-in for the Chartboost SDK (not served): its logging levels.
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level {
        ALL
    }
}
