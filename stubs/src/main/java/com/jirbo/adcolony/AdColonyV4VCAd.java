// Stand-in for the AdColony SDK (not served): a rewarded video; played like any video, since no zone
// here is a V4VC zone.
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
}
