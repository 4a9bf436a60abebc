// Stand-in for Google Play's licensing library (LVL, not served by any registry): the callback
// through which a licence check answers.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    int ERROR_INVALID_PUBLIC_KEY = 5;

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
