// Stand-in for the listener of Samsung's Zirconia licence library (not served).
package com.samsung.zirconia;

public interface LicenseCheckListener {
    void licenseCheckedAsValid();

    void licenseCheckedAsInvalid();
}
