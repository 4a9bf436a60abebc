// Stand-in for Google Play's licensing library (LVL) and the licence server behind it: the key
// must be a Base64 RSA public key (else applicationError), and the server refuses every check
// (dontAllow with NOT_LICENSED). Answers come later, on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

public class LicenseChecker {
    private final String publicKey;

    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
        this.publicKey = publicKey;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        boolean validKey;
        try {
            KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            validKey = true;
        } catch (Exception e) {
            validKey = false;
        }
        final boolean checked = validKey;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (checked) {
                    callback.dontAllow(ServerManagedPolicy.NOT_LICENSED);
                } else {
                    callback.applicationError(LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY);
                }
            }
        });
    }
}
