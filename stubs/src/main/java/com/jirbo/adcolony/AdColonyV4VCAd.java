// Stand-in for the AdColony SDK (not served): a rewarded video; its V4VC listeners get the reward
// when it was shown.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyVideoAd {

    public AdColonyV4VCAd(String zone) {
        super(zone);
    }

    @Override
    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        super.withListener(listener);
        return this;
    }

    @Override
    void finished() {
        super.finished();
        for (AdColonyV4VCListener v4vcListener : AdColony.v4vcListeners) {
            v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(shown, zone));
        }
    }
}
