// Stand-in for the AdColony SDK (not served): the outcome of one attempt to show an ad.
package com.jirbo.adcolony;

public abstract class AdColonyAd {
    boolean shown;
    boolean noFill;

    public boolean shown() {
        return shown;
    }

    public boolean noFill() {
        return noFill;
    }

    public boolean notShown() {
        return !shown;
    }
}
