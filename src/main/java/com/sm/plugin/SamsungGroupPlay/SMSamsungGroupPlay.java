/*
 * Wraps the Group Play SDK for calls from Unity. Initialize sets up the Sgp entry point, which
 * only the version getters read. StartSgpGroupPlay creates the SgpGroupPlay instance that the
 * status, session, launch and participant methods use. Before those calls the getters return -1 or
 * an empty string, and the launch and participant methods log and return early.
 */
package com.sm.plugin.SamsungGroupPlay;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.groupplay.Sgp;
import com.samsung.android.sdk.groupplay.SgpGroupPlay;
import com.unity3d.player.UnityPlayer;

public class SMSamsungGroupPlay 
{
	/**
	 * Its ordinals are what RunGroupPlay returns to Unity: 0 for an existing session, 1 for a
	 * successful launch and 2 for a failed one, beside -1 when nothing has been started.
	 */
	private enum GroupPlaySdkLaunchResult 
	{
		SessionAlreadyRunned,
		SuccessLaunchig,
		UnsuccessLaunching		
	}
	
	private Sgp m_sgp;
	private SgpGroupPlay m_sgpGroupPlaySdk;
	private SMSgpConnectionStatusListener m_sgpConnectionListener;
	
	public SMSamsungGroupPlay()
	{}
	
	public int GetGroupStatus()
	{
		if(m_sgpGroupPlaySdk != null)
			return m_sgpGroupPlaySdk.getGroupPlayStatus();
		return -1;
	}
	
	public int GetVersionCode()
	{
		if(m_sgp != null)
			return m_sgp.getVersionCode();
		
		return -1;
	}
	
	public String GetVersionName()
	{
		if(m_sgp != null)
			return m_sgp.getVersionName();
		
		return "";
	}
	
	/**
	 * Returns false when the SDK throws SsdkUnsupportedException on this device and true
	 * otherwise; the application context is passed, not the activity.
	 */
	public boolean Initialize()
	{
		UnityLog("Initialize");
		m_sgp = new Sgp();
		try 
		{
			m_sgp.initialize(UnityPlayer.currentActivity.getApplicationContext());
		} 
		catch (SsdkUnsupportedException e) 
		{		
			UnityLog("Initialize exception: "+e.getMessage());
			return false;
		}
		return true;
	}
	
	public boolean IsGroupPlayHasSession ()
	{
		// Uses the SDK object without a null check, so StartSgpGroupPlay must have run first.
		boolean hasSession = m_sgpGroupPlaySdk.hasSession();

		UnityLog("IsGroupPlayHasSession: "+hasSession);

		return hasSession;
	}
	
	public int RunGroupPlay()
	{
		if(m_sgpGroupPlaySdk == null)
		{
			UnityLog("RunGroupPlay() m_sgpGroupPlaySdk = null");
			return -1;
		}
		
		// Checked before launching so that an active session is reported instead of a second
		// launch.
		if(m_sgpGroupPlaySdk.hasSession())
		{
			UnityLog("RunGroupPlay() SessionAlreadyRunned"); 
			return GroupPlaySdkLaunchResult.SessionAlreadyRunned.ordinal();
		}

		boolean launchingResult = m_sgpGroupPlaySdk.runGroupPlay();
		if(launchingResult)
		{
			UnityLog("RunGroupPlay() SuccessLaunchig"); 
			return GroupPlaySdkLaunchResult.SuccessLaunchig.ordinal();
		}
		else
		{
			UnityLog("RunGroupPlay() UnsuccessLaunching"); 
			return GroupPlaySdkLaunchResult.UnsuccessLaunching.ordinal();
		}
	}
	
	public void SendParticipantInfo(boolean isAvaliable)
	{
		UnityLog("SendParticipantInfo() isAvaliable: "+isAvaliable);
		if(m_sgpGroupPlaySdk == null)
		{
			UnityLog("SendParticipantInfo() m_sgpGroupPlaySdk = null"); 
			return;
		}
		
		if(!m_sgpGroupPlaySdk.hasSession())
		{
			UnityLog("SendParticipantInfo() HasntSession()");
			return;
		}

		m_sgpGroupPlaySdk.setParticipantInfo(isAvaliable);
	}
	
    public void StartSgpGroupPlay() 
    {
		UnityLog("StartSgpGroupPlay");
    	// Each call replaces the previous listener and SDK object; start() then reports connection
    	// changes to Unity through the listener.
    	m_sgpConnectionListener = new SMSgpConnectionStatusListener();
        m_sgpGroupPlaySdk = new SgpGroupPlay(m_sgpConnectionListener);
        m_sgpGroupPlaySdk.start();
    }
    
    // Logging is disabled.
    public void UnityLog(String message)
    {
    }
}
