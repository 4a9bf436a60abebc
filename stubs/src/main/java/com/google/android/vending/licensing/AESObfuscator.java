// Stand-in for Google Play's licensing library (LVL): the obfuscator of the cached policy data.
// The stand-in caches nothing, so it keeps nothing of what it is given.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String packageName, String deviceId) {
    }
}
