/*
 * Robolectric tests of DeviceInfoBuilder. build gathers static device facts from Build,
 * WebSettings and the resource configuration. buildDynamic reads location, network type,
 * orientation and operator from shadowed system services. getInstalledApplications lists packages.
 * Each test's Config qualifiers fix the locale, screen size or orientation it depends on.
 */
package com.evvavo.sdk.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.evvavo.sdk.android.utils.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoBuilderTest {
    /**
     * Application context used by both tests; the qualifiers are applied to each test on its own.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * At mdpi one dp is one pixel, so 400dp by 600dp is expected as a width of 400 and a height of
     * 600.
     */
    @Test
    @Config(qualifiers = "fr-rFR-w400dp-h600dp-mdpi")
    public void buildsDeviceAndDropsCodesThatAreNotTwoLetters() {
        DeviceInfo.Device device = DeviceInfoBuilder.build(context).device;
        assertEquals(Build.MANUFACTURER, device.vendor);
        assertEquals(Build.MODEL, device.model);
        assertEquals("Android", device.platform);
        assertEquals(WebSettings.getDefaultUserAgent(context), device.useragent);
        assertEquals(Build.VERSION.RELEASE, device.osVersion);
        assertEquals(400, device.width);
        assertEquals(600, device.height);
        // Country comes from region FR and locale from language fr.
        assertEquals("FR", device.country);
        assertEquals("fr", device.locale);

        // Locale "fil" has a three-letter language and no region, so both codes are expected to be
        // null. The field is set directly and build reads it again.
        context.getResources().getConfiguration().locale = new Locale("fil");
        device = DeviceInfoBuilder.build(context).device;
        assertNull(device.country);
        assertNull(device.locale);
    }

    @Test
    @Config(qualifiers = "land")
    public void buildsDynamicStateAndAppList() throws Exception {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // An active mobile LTE connection is expected to map to G4.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true,
                        NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The operator string is expected to split after three digits, into mcc 310 and mnc 260.
        shadowOf(tm).setNetworkOperator("310260");
        shadowOf(tm).setNetworkOperatorName("Operator");

        DynamicDeviceInfo info = DeviceInfoBuilder.buildDynamic(context);
        assertEquals(48.5, info.visitorDetectedLocation.lat, 0);
        assertEquals(2.25, info.visitorDetectedLocation.lon, 0);
        assertEquals(DeviceUtils.InternetAccessType.G4, info.internetAccessType);
        assertEquals(DeviceUtils.ScreenOrientation.Landscape, info.screenOrientation);
        assertEquals("310", info.mobileNetworkOperatorParams.mcc);
        assertEquals("260", info.mobileNetworkOperatorParams.mnc);
        assertEquals("Operator", info.mobileNetworkOperatorParams.name);

        shadowOf(context.getPackageManager()).addPackage("com.example.other");
        boolean found = false;
        // The loop ORs over the whole list, so the added package counts wherever it appears in it.
        for (ApplicationInfo app : DeviceInfoBuilder.getInstalledApplications(context)) {
            found |= app.packageName.equals("com.example.other");
        }
        assertTrue(found);
    }
}
