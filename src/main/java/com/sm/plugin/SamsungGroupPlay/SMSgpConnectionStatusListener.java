/*
 * Forwards Group Play SDK connection changes to Unity by calling ReceiveAndroidMessage on the
 * SMSamsungGroupPlay object with the text "Connected" or "Disconnected".
 */
package com.sm.plugin.SamsungGroupPlay;

import com.samsung.android.sdk.groupplay.SgpGroupPlay;
import com.unity3d.player.UnityPlayer;

public class SMSgpConnectionStatusListener implements SgpGroupPlay.SgpConnectionStatusListener
{
	/**
	 * Must match the name of the Unity scene object that receives these messages.
	 */
	private static String sm_unityObjectName = "SMSamsungGroupPlay";
	private SgpGroupPlay m_sgpGroupPlaySdk;
	
	public SMSgpConnectionStatusListener()
	{}
	
	@Override
	public void onConnected(SgpGroupPlay groupPlaySdk)
	{
		UnityLog("OnConnected()");
		UnityPlayer.UnitySendMessage(sm_unityObjectName, "ReceiveAndroidMessage", "Connected");
	}

	@Override
	public void onDisconnected()
	{
		UnityLog("OnDisconnected()");
		UnityPlayer.UnitySendMessage(sm_unityObjectName, "ReceiveAndroidMessage", "Disconnected");
	}
	
	// Logging is disabled.
	private void UnityLog(String message)
    {
    }
}
