/*
 * Gathers device identifiers, hardware facts, the app's version name and free storage and memory
 * figures for a Unity game, each through its own getter with no shared state. Getters that need a
 * Context reach it through UnityPlayer.currentActivity, so they need a live Unity activity. Every
 * String getter turns a null platform value into an empty string. Some getters also catch
 * exceptions, log them through UnityLog and fall back to "" or 0, while the rest let exceptions
 * reach the caller.
 */
package com.sm.helpers;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.RandomAccessFile;

public class InfoHelper
{
    /**
     * Writes at debug level under the tag "Unity"; the constructor and every catch block in this
     * class report through it.
     */
    private void UnityLog(String msg)
    {
        Log.d("Unity", msg);
    }


    public InfoHelper()
    {
        UnityLog("Constructir");
    }

    public String GetDeviceManufacturer()
    {
        String deviceManufacturer = Build.MANUFACTURER;
        if (deviceManufacturer == null)
            deviceManufacturer = "";

        return deviceManufacturer;

    }

    public String GetDeviceModel()
    {
        String deviceModel= Build.MODEL;
        if (deviceModel == null)
            deviceModel = "";

        return deviceModel;

    }

    /**
     * Reads the first line of the cpuinfo_max_freq sysfs file for cpu0 only, which the kernel
     * gives in kHz. Any failure leaves maxFrequency at 0, so the result is 0; this includes a
     * missing file, a null line (parseLong throws) or non-numeric text.
     */
    public int GetCPUMaxFrequence()
    {
        long maxFrequency = 0;
        try
        {  RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String line = reader.readLine();
            reader.close();
            maxFrequency = Long.parseLong(line);
        }
        catch (Exception ex)
        {
            UnityLog("Exceprion: " + ex.getMessage());
        }

        // Divides kHz by 1000 to get MHz, e.g. 2400000 becomes 2400, and then narrows to int.
        return (int)(maxFrequency / 1000);
    }

    public String GetCPUABI()
    {
        String CPUAbi= Build.CPU_ABI;
        if (CPUAbi == null)
            CPUAbi= "";

        return CPUAbi;

    }

    @SuppressLint("NewApi")
    public String GetSerialNumber()
    {
        String serialNumber = Build.SERIAL;
        if (serialNumber == null)
            serialNumber= "";
        return serialNumber;
    }

    public String GetAndroidID()
    {
        // There is no try/catch here, so an exception from the resolver lookup reaches the caller
        // instead of yielding "".
        String androidID = Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(),Settings.Secure.ANDROID_ID);
        if (androidID == null)
            androidID = "";

        return androidID;
    }

    public String GetGameVersion()
    {
        String gameVersion = "";
        try
        {
            // Looks up this app's own package with flags 0; a lookup failure is caught below and
            // leaves gameVersion as "".
            PackageInfo pInfo = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            gameVersion = pInfo.versionName;
            if (gameVersion == null) {

                gameVersion = "";
            }
        }
        catch (Exception ex)
        {
            UnityLog("Exceprion: " + ex.getMessage());
        }
        return gameVersion;
    }

    /**
     * Catches any exception from getDeviceId, such as a SecurityException when phone-state
     * permission is missing, and returns "" in that case.
     */
    public String GetIMEI()
    {
        String imei = "";
        try
        {
            TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.TELEPHONY_SERVICE);
            if (tm != null)
            {
                imei = tm.getDeviceId();
                if (imei == null)
                    imei = "";

            }
            else
            {
                imei = "";
            }
        }
        catch (Exception ex)
        {
            UnityLog("Exceprion: " + ex.getMessage());
        }
        return imei;
    }

    /**
     * Performs the same getDeviceId lookup as GetIMEI but without a try/catch, so a
     * SecurityException or other failure reaches the caller.
     */
    public String GetDeviceID()
    {
        String idDevice = "";
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.TELEPHONY_SERVICE);
        if (tm != null)
        {
            idDevice = tm.getDeviceId();
            if (idDevice == null)
                idDevice = "";

        }
        else
        {
            idDevice = "";
        }
        return idDevice;
    }

    public String GetAdvertisingID()
    {
        String advertisingID = "";
        try
        {
            AdvertisingIdClient.Info idInfo = null;
            // This Play services call blocks and throws if made on the main thread. That failure,
            // and a null idInfo dereference, are caught below and give "".
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
            advertisingID = idInfo.getId();
            if (advertisingID == null)
                advertisingID = "";

        }
        catch (Exception ex)
        {
            UnityLog("Exceprion: " + ex.getMessage());
        }
        return advertisingID;
    }

    public String GetWifiMacAddress()
    {
        String wifiMacAddress = "";
        try
        {
            // Each missing step (no WifiManager, no connection info, null address) falls back to
            // "", as does any exception.
            WifiManager manager = (WifiManager) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.WIFI_SERVICE);
            if (manager == null)
            {
                wifiMacAddress = "";
            }
            else {
                WifiInfo info = manager.getConnectionInfo();
                if (info == null)
                {
                    wifiMacAddress = "";
                }
                else {
                    wifiMacAddress = info.getMacAddress();
                    if (wifiMacAddress == null)
                        wifiMacAddress = "";
                }
            }
        }
        catch (Exception ex)
        {
            UnityLog("Exceprion: " + ex.getMessage());
        }

        return wifiMacAddress;
    }

    public String GetBluetoothMacAddress()
    {
        String macAddress = "";
        try  {
            BluetoothAdapter m_BluetoothAdapter = null; // Local Bluetooth adapter
            // getDefaultAdapter returns null on devices without Bluetooth, which yields "".
            m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (m_BluetoothAdapter == null) {
                macAddress = "";
            }
            else {
                macAddress = m_BluetoothAdapter.getAddress();
                if (macAddress == null)
                    macAddress = "";
            }
        }
        catch (Exception ex)
        {
            UnityLog("Exceprion: " + ex.getMessage());
        }

        return macAddress;
    }

    public long GetFreeInternalMemorySize()
    {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are widened to long before multiplying, so large volumes don't overflow
        // int. For example, 4096-byte blocks × 3,000,000 available blocks = 12,288,000,000 bytes.
        // The result is in bytes, unlike GetFreeSystemMemorySize.
        long bytesAvailable = (long)stat.getBlockSize() *(long)stat.getAvailableBlocks();
        return bytesAvailable;
    }

    public long GetFreeSystemMemorySize()
    {
        long freeMemory = 0;
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(UnityPlayer.currentActivity.ACTIVITY_SERVICE);
        // A missing ActivityManager reports 0 rather than throwing.
        if (activityManager == null)
        {
            freeMemory = 0;
        }
        else {
            activityManager.getMemoryInfo(mi);
            // availMem is in bytes, and dividing by 1,048,576 gives whole MiB, e.g. 2147483648
            // bytes becomes 2048.
            freeMemory = mi.availMem / 0x100000L;
        }

        return freeMemory;

    }
}
