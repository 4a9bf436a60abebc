/*
 * Bridges a Chord networking service to Unity. The constructor builds the service connection, then
 * starts and binds ChordApiDemoService. Once bound, onServiceConnected stores the service,
 * registers a listener and tells Unity. Listener events go to the ChordManager object's
 * ReceiveJavaMessage as semicolon-separated strings. Received payloads are queued under
 * ChordLocker and read back one at a time with GetLastBytes. Most query and send methods use
 * m_chordService directly, so they need the service to be bound first.
 */
package com.sm.plugin.chordapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ChordAPI
{
	public enum InterfaceType
	{
		WiFi,
		WiFiP2P,
		WiFiAP
	}
	
	/**
	 * Guards m_reievedBytes, which the data listener fills and GetLastBytes drains, possibly from
	 * different threads.
	 */
	private ChordLocker m_lock;
	/**
	 * Set only in onServiceConnected and cleared in onServiceDisconnected, so null means not
	 * bound.
	 */
	private ChordApiDemoService m_chordService = null;
	private ServiceConnection m_connection = null;
	private String m_unityObject = "ChordManager";
	private Queue<byte[]> m_reievedBytes;
	
	/**
	 * Returns the oldest queued payload, or null when the queue is empty, so Unity can call it
	 * once per onDataReceived message.
	 */
	public byte[] GetLastBytes()
	{
		m_lock.LockWithoutSleep();
		byte[] result = m_reievedBytes.poll();
		
		m_lock.Unlock();
		
		return result;
	}
	
	public void bindChordService()
	{
		UnityLog("bindChordService()");
		// Skipped once the service is bound; BIND_AUTO_CREATE creates the service if it is not
		// already running.
		if (m_chordService == null)
		{
			Intent intent = new Intent(UnityPlayer.currentActivity, ChordApiDemoService.class);
			UnityPlayer.currentActivity.bindService(intent, m_connection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Maps each interface number to InterfaceType by ordinal and joins the names, each with a
	 * trailing semicolon. For example [0, 2] gives "WiFi;WiFiAP;" and an empty list gives "". A
	 * number outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	public String getAvailableInterfaces()
	{
		UnityLog("GetInterfaces");
		
		List<Integer> availableInterfaces = m_chordService.getAvailableInterfaceTypes();
		String result = "";
		
		for(int i=0;i<availableInterfaces.size();i++)
		{
			InterfaceType type = InterfaceType.values()[availableInterfaces.get(i)];
			result +=type.toString()+";";
		}

		return result;
	}
	
	public String getIp()
	{
		// "*" is returned while no service is bound.
		String result = "*";

		if (m_chordService != null)
			result = m_chordService.GetIp();

		return result;
	}

	public String getJoinedNodeListAtString()
	{
		List<String> lastJoinedNodes = m_chordService.GetChannel().getJoinedNodeList();
		
		UnityLog("joind node list: ");
		for(String node : lastJoinedNodes)
			UnityLog(node);
		
		String result = "";
		
		// An empty list leaves the result as ""; otherwise each node name ends with ";", as in
		// "A;B;".
		if(lastJoinedNodes.size() > 0)
		{
			for(String node : lastJoinedNodes)
				result += node + ";";
		}
		
		return result;
	}

	public String getName()
	{
		String rname = m_chordService.GetChannel().getName();
		
		UnityLog("getName() rname: "+rname);
		
		return rname;
	}

	public  String getNodeIpAddress(String name)
	{
		String rIp =  m_chordService.GetChannel().getNodeIpAddress(name);
		
		UnityLog("getNodeIpAddress() \n"
				+ "nodeName: "+name+"\n"
				+ " rIp: "+rIp);
		return rIp;
	}
	
	public String getServiceName()
	{
		String result = "*";

		UnityLog("getServiceName()");

		if (m_chordService != null)
		{
			UnityLog("name: " + m_chordService.GetName());

			result = m_chordService.GetName();
		}

		return result;
	}
	
	public boolean sendData(String name, String type, byte[] payload) throws IOException
	{
		// Wraps the single payload in the array-of-arrays form that the channel's sendData takes.
		byte[][] payloads = new byte[1][];
		payloads[0] = payload;
		
		UnityLog("Sending data: ");
		for(int byteNumber =0 ;byteNumber<payload.length;byteNumber++)
			UnityLog(Integer.toString(payload[byteNumber]));

		boolean rresult = m_chordService.GetChannel().sendData(name, type, payloads);
		
		UnityLog("sendData() \n"
				+ "payloadType: "+type+"\n "
				+ "payload lenght: "+new String(payload) +"\n "
				+ "rresult: "+rresult);

		return rresult;
	}
	
	public boolean sendDataToAll(String type, byte[] payload) throws IOException
	{
		// Same single-payload wrapping as sendData, passed on to the channel's sendDataToAll.
		byte[][] payloads = new byte[1][];
		payloads[0] = payload;

		boolean rresult = m_chordService.GetChannel().sendDataToAll(type, payloads);
		
		UnityLog("sendData() \n"
				+ "payloadType: "+type+"\n "
				+ "payload lenght: "+Integer.toString(payload.length) +"\n "
				+ "rresult: "+rresult);
		return rresult;
	}
	
	public void setNodeKeepAliveTimeout(long timeOutTime)
	{
		UnityLog("SetNodeKeepAliveTimeout() timeOutTime: "+timeOutTime);
		
		m_chordService.setNodeKeepAliveTimeout(timeOutTime);
	}

	public int startChord(int workigMode, boolean isUseTTHost)
	{
		return m_chordService.startChord(workigMode, isUseTTHost);
	}

	public void startService()
	{
		UnityLog("startService");
		
		Intent serviceIntent = new Intent(UnityPlayer.currentActivity, ChordApiDemoService.class);
		UnityPlayer.currentActivity.startService(serviceIntent);
	}

	public void stopChord()
	{
		m_chordService.stopChord();
	}
	
	public void stopService()
	{
		UnityLog("stopService()");
		
		// Stops the service by action name, with the package set so the intent resolves only
		// within this app.
		Intent stopIntent = new Intent("com.sm.plugin.chordapi.ChordApiDemoService.SERVICE_STOP");
		stopIntent.setPackage(UnityPlayer.currentActivity.getPackageName());
		UnityPlayer.currentActivity.stopService(stopIntent);
	}
	
	public ChordAPI()
	{
		m_lock = new ChordLocker();
		m_reievedBytes = new LinkedList<byte[]>();
		
		UnityLog("Start service");

		// Must exist before bindChordService, called below, passes it to bindService.
		m_connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				UnityLog("onServiceConnected()");

				// The cast assumes the binder is ChordApiDemoService's own ChordServiceBinder.
				ChordApiDemoService.ChordServiceBinder binder = (ChordApiDemoService.ChordServiceBinder) service;
				m_chordService = binder.getService();

				try
				{
					m_chordService.initialize(new ChordApiDemoService.IChordServiceListener()
					{
						@Override
						public void onConnected(int interfaceType)
						{
							UnityLog("onConnected() interfaceType" + interfaceType);
							UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onConnected;" + interfaceType + ";");
						}

						@Override
						public void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload)
						{
							// Lock sleeps between checks instead of spinning like
							// LockWithoutSleep.
							m_lock.Lock();

							// Only the first payload array is queued; Unity is told after the lock
							// is released and fetches the bytes with GetLastBytes.
							m_reievedBytes.add(payload[0]);

							m_lock.Unlock();

							UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onDataReceived;" + fromNode + ";" + fromChannel + ";" + payloadType + ";");
						}

						@Override
						public void onDisconnected(int interfaceType)
						{
							UnityLog("onDisconnected() interfaceType: " + interfaceType);
							UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onDisconnected;" + interfaceType + ";");
						}

						@Override
						public void onError(int errorNumber)
						{
							UnityLog("onError() errorNambet: " + errorNumber);
							UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onError;" + errorNumber + ";");
						}

						@Override
						public void onNetworkDisconnected()
						{
							UnityLog("onNetworkDisconnected()");
							UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onNetworkDisconnected");
						}

						@Override
						public void onNodeEvent(String fromNode, String fromChannel, boolean isJoin)
						{
							// isJoin chooses between the onNodeJoined and onNodeLeft messages,
							// both in the form "name;node;channel;".
							if(isJoin)
							{
								UnityLog("onNodeJoined() fromNode: " + fromNode + "fromChannel: " + fromChannel);
								UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onNodeJoined;" + fromNode + ";"+ fromChannel+";");
							}
							else
							{
								UnityLog("onNodeLeft() fromNode: " + fromNode + "fromChannel: " + fromChannel);
								UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onNodeLeft;" + fromNode + ";"+ fromChannel+";");
							}
							UnityLog("onNodeEvent()");
						}

						@Override
						public void onReceiveMessage(String fromNode, String fromChannel, String message)
						{
							// Received messages are only logged, not forwarded to Unity.
							UnityLog("onReceiveMessage nide" + fromNode + " channel: " + fromChannel + " message: " + message);
						}

						@Override
						public void onStarted(String name, int reason)
						{
							UnityLog("onStarted() nodeName: " + name + " reason: " + reason);
							UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onStarted;" + name + ";" + reason+";");
						}

						@Override
						public void onUpdateNodeInfo(String nodeName, String ip)
						{
							UnityLog("onUpdateNodeInfo() nide name: " + nodeName + " ip: " + ip);
						}

					});
				}
				catch (Exception e)
				{
					UnityLog("Exception message: " + e.getMessage());
					e.printStackTrace();
				}

				// Sent even when initialize threw, since that exception is caught above.
				UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onServiceConnected");
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				UnityLog("onServiceDisconnected()");
				UnityPlayer.UnitySendMessage(m_unityObject, "ReceiveJavaMessage", "onServiceDisconnected");

				// Cleared so that getIp and getServiceName fall back to "*" and bindChordService
				// binds again.
				m_chordService = null;
			}
		};

		// Starting as well as binding keeps the service running after it is unbound, until
		// stopService is called.
		startService();
		bindChordService();
	}
	
    // Logging is disabled.
    private void UnityLog(String message)
    {
    }
    
    // Simple spin lock guarding the received data queue. Lock and LockWithoutSleep test and set the
    // flag as one step; Unlock takes no monitor, so it can release a caller waiting in them.
    class ChordLocker 
    { 
        /**
         * Boxed volatile flag, true while a caller holds the lock.
         */
        private volatile Boolean m_isLocked = false; 
        
        public Boolean IsLocked()
        {
        	return m_isLocked;
        }
   
        public synchronized void Lock() 
        { 
            // An InterruptedException is printed and the wait continues.
            while (m_isLocked == true) 
            { 
                try 
                { 
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                { 
                    e.printStackTrace(); 
                } 
            } 
            m_isLocked = true; 
        } 
   
        /**
         * Busy-waits with no pause. As a synchronized method it holds the monitor while spinning,
         * so other Lock or LockWithoutSleep callers wait behind it.
         */
        public synchronized void LockWithoutSleep() 
        { 
            while (m_isLocked == true) 
            { 
            } 
            m_isLocked = true; 
        } 
   
        public void Unlock() 
        { 
        	m_isLocked = false; 
        } 
    } 
}
