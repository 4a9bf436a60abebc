package com.sm.plugin.GooglePlayLicenseChecker;

import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.unity3d.player.UnityPlayer;

public class GooglePlayLicenseChecker
{

    private byte[] m_salt = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * The body is empty, so the logging call in StartCheking produces no output.
     */
    private void UnityLog(String msg)
    {
    }



    public void StartCheking(String publicKey)
    {
        UnityLog("StartCheking()  Public key: " + publicKey);
        String deviceId = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        AESObfuscator obfuscator = new AESObfuscator(m_salt,  UnityPlayer.currentActivity.getPackageName(), deviceId);
        ServerManagedPolicy policy = new ServerManagedPolicy(UnityPlayer.currentActivity, obfuscator);

        LicenseCheckerCallback callback = new GooglePlayLicenseCheckerCallback();
        LicenseChecker checker = new LicenseChecker(UnityPlayer.currentActivity, policy, publicKey);
        // checkAccess returns at once; the verdict arrives later through one of the callback's
        // methods.
        checker.checkAccess(callback);
    }

}
