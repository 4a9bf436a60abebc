// Stand-in for the AdColony SDK (not served): the reward of a rewarded video; never given here, as
// no zone is a V4VC zone.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
    public boolean success() {
        return false;
    }

    public String name() {
        return null;
    }
}
