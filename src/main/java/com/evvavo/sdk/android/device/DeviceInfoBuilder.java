/*
 * Fills DeviceInfo and DynamicDeviceInfo from Android's Build constants, the context's resources
 * and DeviceUtils, and lists installed package names. build wraps buildDevice. Country and
 * language from the current locale are kept only if each is exactly two ASCII letters.
 */
package com.evvavo.sdk.android.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import com.evvavo.sdk.android.utils.DeviceUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class DeviceInfoBuilder {
	/**
	 * matches() must cover the whole string, so this accepts exactly two ASCII letters; it is
	 * applied to the language code as well as the country.
	 */
	static Pattern COUNTRY = Pattern.compile("[A-Za-z]{2}");

	/**
	 * Create new DeviceInfo object
	 *
	 * @param context the context of your Activity. For example, call this as DeviceInfoBuilder.build(MainActivity.this); in your MainActivity class
	 * @return new DeviceInfo object
	 */
	public static DeviceInfo build(Context context) {
		DeviceInfo deviceInfo = new DeviceInfo();

		deviceInfo.device = buildDevice(context);

		return deviceInfo;
	}

	public static DeviceInfo.Device buildDevice(Context context) {
		DeviceInfo.Device device = new DeviceInfo.Device();

		device.vendor = Build.MANUFACTURER;
		device.model = Build.MODEL;
		device.platform = "Android";
		device.useragent = DeviceUtils.getUserAgent(context);
		device.osVersion = Build.VERSION.RELEASE;
        device.width  = DeviceUtils.getDisplayWidth(context);
		device.height = DeviceUtils.getDisplayHeight(context);

		// When the configuration or its locale is missing, country and locale stay null.
		Configuration conf = context.getResources().getConfiguration();
		if (conf!=null && conf.locale!=null) {
			device.country = conf.locale.getCountry();
			// An empty country, from a locale that has none, fails the pattern and is stored as
			// null.
			if (!isEngCharOnly(device.country)) {
				device.country = null;
			}

			device.locale = conf.locale.getLanguage();
			// A three-letter language such as "fil" fails the two-letter pattern and is stored as
			// null.
			if (!isEngCharOnly(device.locale)) {
				device.locale = null;
            }
        }

		return device;
	}

    /**
     * Setting the package-private operator field works because this class shares its package with
     * DynamicDeviceInfo.
     */
    public static DynamicDeviceInfo buildDynamic(Context context) {
        DynamicDeviceInfo dynamicDeviceInfo = new DynamicDeviceInfo();

        dynamicDeviceInfo.visitorDetectedLocation = DeviceUtils.getVisitorDetectedLocation(context);
        dynamicDeviceInfo.internetAccessType = DeviceUtils.getNetworkType(context);
        dynamicDeviceInfo.screenOrientation = DeviceUtils.getScreenOrientation(context);
        dynamicDeviceInfo.mobileNetworkOperatorParams = DeviceUtils.getMobileNetworkOperatorParams(context);

        return dynamicDeviceInfo;
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context) {
        List<ApplicationInfo> result = new LinkedList<ApplicationInfo>();

        final PackageManager pm = context.getPackageManager();
        // Flags of 0 ask for no extra metadata; only each package name is kept.
        List<android.content.pm.ApplicationInfo> packages = pm.getInstalledApplications(0);

        for (android.content.pm.ApplicationInfo applicationInfo : packages) {
            result.add(new ApplicationInfo(applicationInfo.packageName));
        }

        return result;
    }

	protected static boolean isEngCharOnly(String s) {
		if (s != null) {
			return COUNTRY.matcher(s).matches();
		} else {
			return false;
		}
	}

}
