// Stand-in for the AdColony SDK (not served): the reward of a rewarded video.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    private final boolean success;
    private final String name;

    AdColonyV4VCReward(boolean success, String name) {
        this.success = success;
        this.name = name;
    }

    public boolean success() {
        return success;
    }

    public String name() {
        return name;
    }
}
