// Stand-in for Google Mobile Ads' AdSize (not served): a banner's width and height in dp, which the
// stand-in's plain banner doesn't use.
package com.google.android.gms.ads;

public final class AdSize {
    public AdSize(int width, int height) {
    }
}
