/*
 * Wraps one ChordManager node in a bound service and passes every network, manager and channel
 * event on to a single IChordServiceListener. A client binds, gets the service through
 * ChordServiceBinder, calls initialize with its listener and then startChord. When the manager
 * reports onStarted, the node joins CHORD_CHANNEL. Because m_channel is set only there, GetChannel
 * returns null until then. Each forwarding callback reads m_listener when the event fires, so a
 * later initialize sends all further events to the newer listener. The manager is created once per
 * service instance and released in onDestroy.
 */
package com.sm.plugin.chordapi;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.samsung.chord.ChordChannel;
import com.samsung.chord.ChordManager;

import java.util.List;

/**
 * The plug-in's service: runs this device's Chord node for ChordAPI and reports its events to the
 * IChordServiceListener given to initialize. Once started, the node joins CHORD_CHANNEL.
 */
public class ChordApiDemoService extends Service
{
	/**
	 * Channel name passed to joinChannel from m_managerListener.onStarted.
	 */
	public static final String CHORD_CHANNEL = "com.sm.plugin.chordapi.CHANNEL";

	/**
	 * Union of the callbacks that the network listener, manager listener and channel listener
	 * forward one to one.
	 */
	public interface IChordServiceListener
	{
		void onConnected(int interfaceType);
		void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload);
		void onDisconnected(int interfaceType);
		void onError(int errorNumber);
		void onNetworkDisconnected();
		void onNodeEvent(String fromNode, String fromChannel, boolean isJoin);
		void onReceiveMessage(String fromNode, String fromChannel, String message);
		void onStarted(String name, int reason);
		void onUpdateNodeInfo(String nodeName, String ip);
	}

	/**
	 * Returned by onBind, so a client in the same process can call getService and use the
	 * service's methods directly.
	 */
	public class ChordServiceBinder extends Binder
	{
		public ChordApiDemoService getService()
		{
			return ChordApiDemoService.this;
		}
	}

	private final IBinder m_binder = new ChordServiceBinder();
	/**
	 * Null until the first initialize. getAvailableInterfaceTypes, GetIp, GetName,
	 * setNodeKeepAliveTimeout, startChord and stopChord dereference it, so calling them earlier
	 * throws NullPointerException.
	 */
	private ChordManager m_chord;
	/**
	 * Written only in onStarted, after startChord has succeeded.
	 */
	private ChordChannel m_channel;
	/**
	 * Replaced on every initialize. It is already set before the manager and its network listener
	 * exist, so no event can reach a null listener.
	 */
	private IChordServiceListener m_listener;

	/**
	 * Turns joins and leaves into a single onNodeEvent call, with isJoin true for a join and false
	 * for a leave.
	 */
	private final ChordChannel.IChordChannelListener m_channelListener = new ChordChannel.IChordChannelListener()
	{
		@Override
		public void onNodeJoined(String fromNode, String fromChannel)
		{
			m_listener.onNodeEvent(fromNode, fromChannel, true);
		}

		@Override
		public void onNodeLeft(String fromNode, String fromChannel)
		{
			m_listener.onNodeEvent(fromNode, fromChannel, false);
		}

		@Override
		public void onDataReceived(String fromNode, String fromChannel, String payloadType, byte[][] payload)
		{
			m_listener.onDataReceived(fromNode, fromChannel, payloadType, payload);
		}
	};

	private final ChordManager.IChordManagerListener m_managerListener = new ChordManager.IChordManagerListener()
	{
		@Override
		public void onStarted(String name, int reason)
		{
			// Joins before notifying, so a listener that calls GetChannel inside onStarted already
			// sees the channel.
			m_channel = m_chord.joinChannel(CHORD_CHANNEL, m_channelListener);
			m_listener.onStarted(name, reason);
		}

		@Override
		public void onNetworkDisconnected()
		{
			m_listener.onNetworkDisconnected();
		}
	};

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_binder;
	}

	@Override
	public void onDestroy()
	{
		// Covers a service that is destroyed without initialize ever having been called.
		if (m_chord != null)
			m_chord.release();
		super.onDestroy();
	}

	/**
	 * Called on each bind; the node is made once and keeps running for the newest listener.
	 */
	public void initialize(IChordServiceListener listener)
	{
		m_listener = listener;
		// On a later bind, only the listener is swapped. The network listener installed the first
		// time forwards through m_listener, so it reaches the new listener without a second
		// manager.
		if (m_chord != null)
			return;

		m_chord = new ChordManager(this);
		m_chord.setNetworkListener(new ChordManager.INetworkListener()
		{
			@Override
			public void onConnected(int interfaceType)
			{
				m_listener.onConnected(interfaceType);
			}

			@Override
			public void onDisconnected(int interfaceType)
			{
				m_listener.onDisconnected(interfaceType);
			}
		});
	}

	public List<Integer> getAvailableInterfaceTypes()
	{
		return m_chord.getAvailableInterfaceTypes();
	}

	public ChordChannel GetChannel()
	{
		return m_channel;
	}

	public String GetIp()
	{
		return m_chord.getIp();
	}

	public String GetName()
	{
		return m_chord.getName();
	}

	public void setNodeKeepAliveTimeout(long timeOutTime)
	{
		m_chord.setNodeKeepAliveTimeout(timeOutTime);
	}

	/**
	 * Returns ChordManager.ERROR_NONE when the node starts; onStarted follows.
	 */
	public int startChord(int interfaceType, boolean useTTHost)
	{
		// The return code comes straight from ChordManager.start, and the manager listener passed
		// here is the one that later joins the channel.
		return m_chord.start(interfaceType, m_managerListener);
	}

	public void stopChord()
	{
		m_chord.stop();
	}
}
