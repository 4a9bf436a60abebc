/*
 * Tests SMSamsungGroupPlay against a Group Play package and state service set up with Robolectric
 * shadows. setUp resets the SDK core singleton, launches MainIGActivity, sets the manufacturer,
 * installs Group Play 2001001 and binds its state service to m_state, whose hasSession reports
 * m_session. Tests then check version gating in Initialize, the Connected and Disconnected
 * messages to Unity, and group status by wifi address. They also check the result codes of
 * RunGroupPlay and the join and leave broadcasts. started() must succeed Initialize before
 * StartSgpGroupPlay.
 */
package com.sm.plugin.SamsungGroupPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.samsung.android.sdk.groupplay.SgpGroupPlay;
import com.samsung.groupcast.service.IGroupPlayState;
import com.selnolia.MainIGActivity;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SMSamsungGroupPlayTest
{
	private static final String GP = "com.samsung.groupcast";
	private static final String GP_STATE = "com.samsung.groupcast.service.GroupPlayState";
	/**
	 * Static, so cores taken from earlier tests stay reachable across test instances.
	 */
	private static final List<Object> s_oldCores = new ArrayList<Object>();
	private Application m_app;
	/**
	 * Tests flip this to change what m_state answers.
	 */
	private boolean m_session;
	// Group Play's state service, as the Group Play app answers it.
	private final IGroupPlayState.Stub m_state = new IGroupPlayState.Stub()
	{
		@Override
		public boolean hasSession()
		{
			return m_session;
		}
	};

	@Before
	public void setUp() throws Exception
	{
		// The SDK's core is a process-wide singleton; each test is a fresh process. An old core is
		// kept from finalizing, which would unbind it into a later test.
		Class<?> core = Class.forName("com.samsung.android.sdk.groupplay.SgroupplayCore");
		// The current core is kept in the list and the field cleared, so Initialize builds a new
		// one.
		s_oldCores.add(ReflectionHelpers.getStaticField(core, "mGPSDK"));
		ReflectionHelpers.setStaticField(core, "mGPSDK", null);
		Robolectric.buildActivity(MainIGActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
		m_app = RuntimeEnvironment.getApplication();
		// The lowercase "samsung" passes Initialize; "LGE" fails it.
		ShadowBuild.setManufacturer("samsung");
		// 2001001 passes; the initialize test shows 2001000 is rejected.
		installGroupPlay(2001001, "2.1");
		// A bind for the state action in Group Play's package connects to m_state.
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(new Intent(GP_STATE).setPackage(GP), new ComponentName(GP, GP_STATE), m_state);
	}

	private void installGroupPlay(int versionCode, String versionName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = GP;
		info.versionCode = versionCode;
		info.versionName = versionName;
		shadowOf(m_app.getPackageManager()).installPackage(info);
	}

	private SMSamsungGroupPlay started()
	{
		SMSamsungGroupPlay plugin = new SMSamsungGroupPlay();
		assertTrue(plugin.Initialize());
		plugin.StartSgpGroupPlay();
		// Runs the service connection callbacks, posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		return plugin;
	}

	private static List<String> unity()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void initializeNeedsSamsungDeviceWithGroupPlay21()
	{
		SMSamsungGroupPlay plugin = new SMSamsungGroupPlay();
		// -1 until Initialize succeeds; after that the plugin reports 10100 and "1.0.100", not the
		// installed 2001001.
		assertEquals(-1, plugin.GetVersionCode());
		assertTrue(plugin.Initialize());
		assertEquals(10100, plugin.GetVersionCode());
		assertEquals("1.0.100", plugin.GetVersionName());

		installGroupPlay(2001000, "2.0");
		assertFalse(plugin.Initialize());
		shadowOf(m_app.getPackageManager()).removePackage(GP);
		assertFalse(plugin.Initialize());
		installGroupPlay(2001001, "2.1");
		ShadowBuild.setManufacturer("LGE");
		assertFalse(plugin.Initialize());
	}

	@Test
	public void startTellsUnityConnectedThenDisconnected()
	{
		started();
		assertTrue(unity().contains("SMSamsungGroupPlay.ReceiveAndroidMessage(Connected)"));

		List<ServiceConnection> bound = shadowOf(m_app).getBoundServiceConnections();
		// The last bound connection is the state service's, told here that it was lost.
		bound.get(bound.size() - 1).onServiceDisconnected(new ComponentName(GP, GP_STATE));
		assertTrue(unity().contains("SMSamsungGroupPlay.ReceiveAndroidMessage(Disconnected)"));
	}

	@Test
	public void groupStatusTellsNoSessionHostAndClient() throws Exception
	{
		SMSamsungGroupPlay plugin = started();
		assertEquals(SgpGroupPlay.STATUS_NO_SESSION, plugin.GetGroupStatus());
		assertFalse(plugin.IsGroupPlayHasSession());

		m_session = true;
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.43.1"));
		WifiManager wifiManager = (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		assertTrue(plugin.IsGroupPlayHasSession());
		assertEquals(SgpGroupPlay.STATUS_HAS_SESSION_AS_HOST, plugin.GetGroupStatus());
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.43.20"));
		assertEquals(SgpGroupPlay.STATUS_HAS_SESSION_AS_CLIENT, plugin.GetGroupStatus());
	}

	@Test
	public void runGroupPlayLaunchesItUnlessRunningOrMissing()
	{
		SMSamsungGroupPlay plugin = new SMSamsungGroupPlay();
		plugin.Initialize();
		// -1 when StartSgpGroupPlay has not been called.
		assertEquals(-1, plugin.RunGroupPlay());

		plugin = started();
		// Makes startActivity throw when nothing resolves, so a missing Group Play activity gives
		// 2.
		shadowOf(m_app).checkActivities(true);
		assertEquals(2, plugin.RunGroupPlay());

		ComponentName main = new ComponentName(GP, GP + ".MainActivity");
		IntentFilter filter = new IntentFilter("com.samsung.groupcast.action.SEND_GPSDK");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(m_app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(m_app.getPackageManager()).addIntentFilterForActivity(main, filter);
		// With the activity and its SEND_GPSDK filter registered, the launch succeeds with 1, and
		// the intent carries this app's package as the next action.
		assertEquals(1, plugin.RunGroupPlay());
		Intent launch = shadowOf(m_app).getNextStartedActivity();
		assertEquals("com.samsung.groupcast.action.SEND_GPSDK", launch.getAction());
		assertEquals("com.selnolia", launch.getStringExtra("APPLICATION_INTERFACE_NEXT_ACTION"));

		m_session = true;
		// With a session already open, 0 and no launch.
		assertEquals(0, plugin.RunGroupPlay());
	}

	@Test
	public void participantInfoReachesGroupPlayOnlyInSession()
	{
		SMSamsungGroupPlay plugin = started();
		// The first call, made before a session exists, sends nothing.
		plugin.SendParticipantInfo(true);
		m_session = true;
		plugin.SendParticipantInfo(true);
		plugin.SendParticipantInfo(false);

		List<String> sent = new ArrayList<String>();
		for (Intent intent : shadowOf(m_app).getBroadcastIntents())
			if (GP.equals(intent.getPackage()))
				sent.add(intent.getAction() + ":" + intent.getStringExtra("GAME NAME"));
		List<String> expected = new ArrayList<String>();
		expected.add("GROUPPLAY GAMER JOINED:com.selnolia");
		expected.add("GROUPPLAY GAMER LEFT:com.selnolia");
		assertEquals(expected, sent);
	}
}
