/*
 * Robolectric tests that run several ChordAPI plug-ins in one process as nodes of a Chord network
 * and check what each one reports. A node is made by creating a ChordApiDemoService and
 * registering its binder for bindService, then building a ChordAPI and idling the main looper so
 * the connection arrives; started() also calls startChord. Everything a plug-in reports is read
 * back from log lines under the tag "Unity", so a check sees only that some node logged a message,
 * not which node did. setUp brings up MainIGActivity and reports Wi-Fi as connected before any
 * node exists, and tearDown destroys the services made during the test.
 */
package com.sm.plugin.chordapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.selnolia.MainIGActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ChordAPITest
{
	/**
	 * The Robolectric application; its shadow holds the registered binders and records started and
	 * stopped services.
	 */
	private Application m_app;
	/**
	 * Every service controller created by bindNewService during one test, kept so that tearDown
	 * can destroy each of them.
	 */
	private final List<ServiceController<ChordApiDemoService>> m_services = new ArrayList<ServiceController<ChordApiDemoService>>();

	@Before
	public void setUp()
	{
		// The main activity is created and brought fully up before any plug-in is built in the
		// test.
		Robolectric.buildActivity(MainIGActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		m_app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the Wi-Fi network is given a state, connected; startChord on the WiFi interface
		// meets this state, and nodeInfoAndLosingNetwork later turns it to disconnected.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi(NetworkInfo.State.CONNECTED));
	}

	@After
	public void tearDown()
	{
		// The Chord network lives as long as the process; its services end with each test.
		for (ServiceController<ChordApiDemoService> service : m_services)
			service.destroy();
	}

	private static NetworkInfo wifi(NetworkInfo.State state)
	{
		// The detailed state is taken by the same name, so CONNECTED gives CONNECTED;
		// State.UNKNOWN has no DetailedState of that name, and valueOf would throw
		// IllegalArgumentException.
		NetworkInfo.DetailedState detailed = NetworkInfo.DetailedState.valueOf(state.name());
		// Arguments: the detailed state, the Wi-Fi type, subtype 0, available, and the coarse
		// state.
		return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	private static void idle()
	{
		// Runs every task queued on the main looper; service connections and the plug-ins'
		// callbacks are delivered there, so their log lines appear only after this call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> unity()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg.replace("ChordManager.ReceiveJavaMessage(", "").replace(")", ""));
		return messages;
	}

	private void bindNewService()
	{
		// create() runs only the service's onCreate; the controller is kept so that tearDown can
		// destroy it.
		ServiceController<ChordApiDemoService> service = Robolectric.buildService(ChordApiDemoService.class).create();
		m_services.add(service);
		// The binder is registered per component name, so each call replaces the one before, and
		// the next ChordAPI binds to this newest service.
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, ChordApiDemoService.class), service.get().onBind(null));
	}

	/** A plug-in bound to its own service: one node of the process's Chord network. */
	private ChordAPI plugin()
	{
		bindNewService();
		ChordAPI plugin = new ChordAPI();
		// Lets the bind complete, so the plug-in is connected when it is returned.
		idle();
		return plugin;
	}

	private ChordAPI started()
	{
		ChordAPI plugin = plugin();
		assertEquals(0, plugin.startChord(0, false));
		// Delivers onStarted and any join notices before the caller checks them.
		idle();
		return plugin;
	}

	@Test
	public void newPluginStartsAndBindsService()
	{
		bindNewService();
		ChordAPI plugin = new ChordAPI();
		// Before the connection arrives, both calls answer "*".
		assertEquals("*", plugin.getIp());
		assertEquals("*", plugin.getServiceName());
		assertEquals(ChordApiDemoService.class.getName(), shadowOf(m_app).getNextStartedService().getComponent().getClassName());
		// The connection message is not logged until the looper runs.
		assertFalse(unity().contains("onServiceConnected"));

		idle();
		assertTrue(unity().contains("onServiceConnected"));
	}

	@Test
	public void startChordTellsStartedAndNodesJoiningAndLeaving()
	{
		ChordAPI a = plugin();
		// With only Wi-Fi connected, WiFiP2P gives a non-zero result and WiFi gives 0.
		assertNotEquals(0, a.startChord(ChordAPI.InterfaceType.WiFiP2P.ordinal(), false));
		assertEquals(0, a.startChord(ChordAPI.InterfaceType.WiFi.ordinal(), false));
		idle();
		assertTrue(unity().contains("onStarted;" + a.getServiceName() + ";0;"));

		ChordAPI b = started();
		String channel = a.getName();
		// Each node hears of the other joining on the channel that a.getName() gives, so both join
		// messages appear.
		assertTrue(unity().contains("onNodeJoined;" + b.getServiceName() + ";" + channel + ";"));
		assertTrue(unity().contains("onNodeJoined;" + a.getServiceName() + ";" + channel + ";"));
		b.stopChord();
		idle();
		assertTrue(unity().contains("onNodeLeft;" + b.getServiceName() + ";" + channel + ";"));
	}

	@Test
	public void sentDataReachesOtherNodeOnce() throws Exception
	{
		ChordAPI a = started();
		ChordAPI b = started();
		assertTrue(a.sendData(b.getServiceName(), "move", new byte[] { 1, 2 }));
		// A name that no node has gives false.
		assertFalse(a.sendData("nobody", "move", new byte[] { 3 }));
		idle();
		// The receiver reports the sender's service name, the channel and the tag.
		assertTrue(unity().contains("onDataReceived;" + a.getServiceName() + ";" + a.getName() + ";move;"));
		assertArrayEquals(new byte[] { 1, 2 }, b.GetLastBytes());
		// GetLastBytes hands out each payload once; the second call gives null.
		assertNull(b.GetLastBytes());

		assertTrue(b.sendDataToAll("all", new byte[] { 7 }));
		idle();
		assertArrayEquals(new byte[] { 7 }, a.GetLastBytes());
		assertNull(a.GetLastBytes());
	}

	@Test
	public void nodeInfoAndLosingNetwork()
	{
		ChordAPI a = started();
		ChordAPI b = started();
		// The joined list is each other node's service name followed by ";".
		assertEquals(b.getServiceName() + ";", a.getJoinedNodeListAtString());
		assertEquals(b.getIp(), a.getNodeIpAddress(b.getServiceName()));
		assertEquals(ChordApiDemoService.CHORD_CHANNEL, a.getName());
		assertTrue(a.getAvailableInterfaces().startsWith("WiFi;"));
		a.setNodeKeepAliveTimeout(5000);

		Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		lost.putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi(NetworkInfo.State.DISCONNECTED));
		m_app.sendBroadcast(lost);
		// The broadcast is handled on the main looper, hence the idle before the checks.
		idle();
		assertTrue(unity().contains("onNetworkDisconnected"));
		assertTrue(unity().contains("onDisconnected;0;"));
		// After the disconnect, no nodes remain joined.
		assertEquals("", a.getJoinedNodeListAtString());

		a.stopChord();
		a.stopService();
		Intent stop = shadowOf(m_app).getNextStoppedService();
		// The stop intent is resolved through the package manager to the service class it targets.
		assertEquals(ChordApiDemoService.class.getName(), m_app.getPackageManager().resolveService(stop, 0).serviceInfo.name);
	}

	@Test
	public void unityThreadSeesLockReleasedByCallbackThread() throws Exception
	{
		// ChordLocker is an inner class, so it is created through a plug-in instance.
		final ChordAPI.ChordLocker lock = plugin().new ChordLocker();
		lock.Lock();
		Thread unity = new Thread(() -> {
			// Blocks while the test thread holds the lock, and takes it once Unlock runs.
			lock.LockWithoutSleep();
			lock.Unlock();
		});
		// As a daemon, a thread that stays blocked cannot keep the test JVM running.
		unity.setDaemon(true);
		unity.start();
		// Gives the second thread time to reach its lock attempt while the lock is still held.
		Thread.sleep(1000);
		lock.Unlock();
		unity.join(5000);
		// If the thread were still alive after the 5000 ms join, the waiting thread would never
		// have seen the release.
		assertFalse(unity.isAlive());
	}
}
