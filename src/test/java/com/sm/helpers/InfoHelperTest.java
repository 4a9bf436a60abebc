/*
 * Checks the getters of InfoHelper against Robolectric shadows: with nothing set, IMEI, Android ID
 * and advertising ID come back as empty strings. Once build fields, secure settings, telephony,
 * wifi, bluetooth, storage and memory values are set, each getter returns the matching value.
 */
package com.sm.helpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selnolia.MainIGActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoHelperTest
{
	@Test
	public void answersFromTheDeviceAndEmptyWhereItHasNothing() throws Exception
	{
		// MainIGActivity is launched before the helper is created or asked anything.
		Activity activity = Robolectric.setupActivity(MainIGActivity.class);
		InfoHelper info = new InfoHelper();
		assertEquals("", info.GetIMEI());
		assertEquals("", info.GetAndroidID());
		assertEquals("", info.GetAdvertisingID());

		ShadowBuild.setManufacturer("Samsung");
		ShadowBuild.setModel("GT-I9300");
		// SERIAL and CPU_ABI are static fields of Build, so they are set by reflection.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "4df1e80e3cd26fe3");
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("66:77:88:99:AA:BB");
		// Registers the data directory with block counts 2000000, 1500000 and 1000000; the
		// expected free size below is the shadow's 4096-byte block size times the 1000000
		// available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1000000);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3221225472 bytes is 3 × 1024 × 1024 × 1024, which the helper reports as 3072, a count of
		// MiB.
		memory.availMem = 3221225472L;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		assertEquals("Samsung", info.GetDeviceManufacturer());
		assertEquals("GT-I9300", info.GetDeviceModel());
		assertEquals("armeabi-v7a", info.GetCPUABI());
		assertEquals("4df1e80e3cd26fe3", info.GetSerialNumber());
		assertEquals("9774d56d682e549c", info.GetAndroidID());
		assertEquals("1.0", info.GetGameVersion());
		assertEquals("356938035643809", info.GetIMEI());
		assertEquals("00:11:22:33:44:55", info.GetWifiMacAddress());
		assertEquals("66:77:88:99:AA:BB", info.GetBluetoothMacAddress());
		assertEquals(4096L * 1000000, info.GetFreeInternalMemorySize());
		assertEquals(3072, info.GetFreeSystemMemorySize());
	}
}
