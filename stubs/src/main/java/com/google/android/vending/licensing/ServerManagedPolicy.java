// Stand-in for Google Play's licensing library (LVL): the policy that follows the licence
// server's answers. The stand-in server always refuses, so it keeps nothing of what it is given.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy {
    public static final int NOT_LICENSED = 0x0231;

    public ServerManagedPolicy(Context context, AESObfuscator obfuscator) {
    }
}
