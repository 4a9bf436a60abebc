// Stand-in for Google Play's licensing library (LVL): the obfuscator of the cached policy data.
// The stand-in caches nothing, so it only holds what it is given.
package com.google.android.vending.licensing;

public class AESObfuscator {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
        this.salt = salt;
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
