// Stand-in for the AdColony SDK (not served): told of the reward after a rewarded video.
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
