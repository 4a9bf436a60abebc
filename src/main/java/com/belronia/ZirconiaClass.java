/*
 * Bridges a Zirconia license check to Unity. The constructor registers this object as the check
 * listener, and CheckLicense starts a check. The outcome comes back through the listener methods
 * as OnLicenseChecked, with "1" for valid and "0" for invalid, sent to the given Unity listener.
 */
package com.belronia;

import android.app.Activity;

import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;
import com.unity3d.player.UnityPlayer;

public class ZirconiaClass implements LicenseCheckListener
{
    private Zirconia m_zirconia= null;
    private String m_listenerName= null;
    public ZirconiaClass(Activity mainActivity, String listenerName)
    {
        m_listenerName= listenerName;
        m_zirconia= new Zirconia(mainActivity);
        m_zirconia.setLicenseCheckListener(this);
    }

    public void CheckLicense(boolean ShowDialog, boolean Skip_By_Permission)
    {
        m_zirconia.checkLicense(ShowDialog, Skip_By_Permission);
    }

    public boolean DeleteLicense()
    {
        return m_zirconia.deleteLicense();
    }

    public int GetError()
    {
        return m_zirconia.getError();
    }

    public boolean IsWorking()
    {
        return m_zirconia.isWorking();
    }

    /**
     * The result is sent as a string because UnitySendMessage takes a single string argument.
     */
    @Override
    public void licenseCheckedAsInvalid()
    {
        UnityPlayer.UnitySendMessage(m_listenerName, "OnLicenseChecked", "0");
    }

    @Override
    public void licenseCheckedAsValid()
    {
        UnityPlayer.UnitySendMessage(m_listenerName, "OnLicenseChecked", "1");
    }
}
