/*
 * Tests DeviceInfoSerializer: JSON for DeviceInfo, app lists and DynamicDeviceInfo, plus plain
 * Java serialization of DeviceInfo. serialize is expected to add sdkVersion and a device object
 * that leaves out unset codes; parseDevice reads that object back. App lists become JSON arrays of
 * package names. Dynamic info uses server-side enum names and drops the location or operator
 * object while its parts are incomplete.
 */
package com.evvavo.sdk.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvavo.sdk.android.utils.DeviceUtils;
import com.evvavo.sdk.android.utils.MobileNetworkOperatorParams;
import com.evvavo.sdk.android.utils.VisitorDetectedLocation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoSerializerTest {

    @Test
    public void deviceJsonLeavesOutUnknownCodesAndParsesBackWithAppList() throws Exception {
        DeviceInfo info = new DeviceInfo();
        info.device.model = "M1";
        info.device.useragent = "UA";
        info.device.width = 320;
        info.device.locale = "en";
        JSONObject obj = new JSONObject(DeviceInfoSerializer.serialize(info));
        assertEquals("1.10.9", obj.getString("sdkVersion"));
        JSONObject device = obj.getJSONObject("device");
        // country was never set, so its key must be absent.
        assertFalse(device.has("country"));
        assertEquals("en", device.getString("locale"));
        // The JSON carries locale "en", but the parsed device is expected to have none, so locale
        // is cleared before comparing.
        info.device.locale = null;
        assertTrue(info.device.equals(DeviceInfoSerializer.parseDevice(device)));

        // Two packages become ["a.b","c.d"], and parsing back keeps the order, so index 1 is c.d.
        String apps = DeviceInfoSerializer.serializeAppList(Arrays.asList(new ApplicationInfo("a.b"), new ApplicationInfo("c.d")));
        assertEquals("[\"a.b\",\"c.d\"]", apps);
        assertEquals("c.d", DeviceInfoSerializer.parseAppList(apps).get(1).packageName);
    }

    @Test
    public void dynamicJsonUsesServerNames() throws Exception {
        DynamicDeviceInfo info = new DynamicDeviceInfo();
        // A location with lon null and an operator with an empty name must both be left out. Once
        // lon and name are set further down, both appear.
        info.visitorDetectedLocation = new VisitorDetectedLocation(1.5, null);
        // G3_5 maps to MOBILE_3_5G, Landscape to LANDSCAPE, Wifi to WIFI and Unknown to UNKNOWN.
        info.internetAccessType = DeviceUtils.InternetAccessType.G3_5;
        info.screenOrientation = DeviceUtils.ScreenOrientation.Landscape;
        info.mobileNetworkOperatorParams = new MobileNetworkOperatorParams("310", "260", "");
        JSONObject obj = new JSONObject(DeviceInfoSerializer.serializeDynamicDeviceInfo(info));
        assertEquals("MOBILE_3_5G", obj.getString("internetAccessType"));
        assertEquals("LANDSCAPE", obj.getString("screenOrientation"));
        assertFalse(obj.has("visitorDetectedLocation"));
        assertFalse(obj.has("mobileNetworkOperator"));

        info.visitorDetectedLocation.lon = 2.0;
        info.internetAccessType = DeviceUtils.InternetAccessType.Wifi;
        info.screenOrientation = DeviceUtils.ScreenOrientation.Unknown;
        info.mobileNetworkOperatorParams.name = "Operator";
        obj = new JSONObject(DeviceInfoSerializer.serializeDynamicDeviceInfo(info));
        assertEquals("WIFI", obj.getString("internetAccessType"));
        assertEquals("UNKNOWN", obj.getString("screenOrientation"));
        assertEquals(2.0, obj.getJSONObject("visitorDetectedLocation").getDouble("lon"), 0);
        assertEquals("260", obj.getJSONObject("mobileNetworkOperator").getString("mnc"));
    }

    @Test
    public void deviceInfoSurvivesJavaSerialization() throws Exception {
        // writeObject throws NotSerializableException unless DeviceInfo and everything it holds
        // are Serializable. The round trip must give back an equal device.
        DeviceInfo info = new DeviceInfo();
        info.device.model = "M1";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(info);
        DeviceInfo back = (DeviceInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(info.device.equals(back.device));
    }
}
