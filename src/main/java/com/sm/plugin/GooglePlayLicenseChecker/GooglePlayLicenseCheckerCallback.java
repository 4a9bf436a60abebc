/*
 * Forwards each licensing result to the Unity GameObject named GooglePlayLicenseChecker through
 * UnitySendMessage, with the reason or error code as a decimal string. The Unity scene must
 * contain that GameObject with OnLicenseAllow, OnLicenseDontAllow and OnCheckingLicenseError
 * methods to receive them.
 */
package com.sm.plugin.GooglePlayLicenseChecker;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.unity3d.player.UnityPlayer;

public class GooglePlayLicenseCheckerCallback implements LicenseCheckerCallback
{
    private String m_unityObject = "GooglePlayLicenseChecker";


    /**
     * The body is empty, so the Log calls below are no-ops and only the UnitySendMessage calls
     * have an effect.
     */
    private void Log(String msg)
    {

    }

    @Override
    public void allow(int reason)
    {
        Log("allow() reason: " + reason);
        UnityPlayer.UnitySendMessage(m_unityObject, "OnLicenseAllow", Integer.toString(reason));

    }

    @Override
    public void dontAllow(int reason)
    {
        Log("dontAllow() reason: " + reason);
        UnityPlayer.UnitySendMessage(m_unityObject, "OnLicenseDontAllow", Integer.toString(reason) );

    }

    @Override
    public void applicationError(int errorCode)
    {
        Log("applicationError() error code: " + errorCode);
        UnityPlayer.UnitySendMessage(m_unityObject, "OnCheckingLicenseError", Integer.toString(errorCode));

    }
}
