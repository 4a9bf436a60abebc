/*
 * Converts device data to and from JSON. Writing uses Gson's streaming JsonWriter:
 * serialize(DeviceInfo) runs through serializeToJsonWriter and serialize(JsonWriter, DeviceInfo)
 * to serializeBody and serializeDevice, producing {"sdkVersion":…,"device":{…}}. Dynamic data
 * takes its own path, which maps enums to the server's upper-case names. Reading and the
 * installed-app list use org.json instead. Most write methods do nothing when the writer or the
 * data is null.
 */
package com.evvavo.sdk.android.device;

import com.evvavo.sdk.android.Ads;
import com.evvavo.sdk.android.utils.DeviceUtils;
import com.evvavo.sdk.android.utils.MobileNetworkOperatorParams;
import com.evvavo.sdk.android.utils.VisitorDetectedLocation;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DeviceInfoSerializer {

    public static List<ApplicationInfo> parseAppList(String json) {
        List<ApplicationInfo> result = new ArrayList<ApplicationInfo>();
        // A null string gives an empty list; a JSON error is printed, and the names collected
        // before it are returned.
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    String name = array.getString(i);
                    result.add(new ApplicationInfo(name));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ApplicationInfo parseApplication(JSONObject obj) {
        ApplicationInfo result = null;
        if (obj != null) {
            // optString yields an empty name when "package" is absent.
            result = new ApplicationInfo(obj.optString("package"));
        }
        return result;
    }

    /**
     * Reads the keys serializeDevice writes, with "userAgent" going into useragent; country and
     * locale are not read and stay null, and missing keys give empty strings or 0.
     */
    public static DeviceInfo.Device parseDevice(JSONObject obj) {
        DeviceInfo.Device result = new DeviceInfo.Device();
        if (obj != null) {
            result.vendor = obj.optString("vendor");
            result.model = obj.optString("model");
            result.platform = obj.optString("platform");
            result.osVersion = obj.optString("osVersion");
            result.width = obj.optInt("width");
            result.height = obj.optInt("height");
            result.useragent = obj.optString("userAgent");
        }
        return result;
    }

    /**
     * Serialize DeviceInfo object to json string
     *
     * @param device DeviceInfo object
     * @return json string representation of DeviceInfo or null if device is null
     * @throws IOException if writing the json fails
     */
    public static String serialize(DeviceInfo device) throws IOException {
        String result = null;
        if (device != null) {
            StringWriter jsonBuffer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(jsonBuffer);
            // HTML-safe mode writes characters such as <, > and & as unicode escapes.
            jsonWriter.setHtmlSafe(true);
            serializeToJsonWriter(device, jsonWriter);
            // Gson's JsonWriter writes straight through to the StringWriter, so the buffer already
            // holds the whole object here.
            result = jsonBuffer.toString();
        }
        return result;
    }

    /**
     * Serialize DeviceInfo object to JsonWriter
     *
     * @param jw       JsonWriter object
     * @param deviceInfo DeviceInfo object
     * @throws IOException if writing the json fails
     */
    public static void serialize(JsonWriter jw, DeviceInfo deviceInfo) throws IOException {
        if (jw == null || deviceInfo == null) {
            return;
        }

        jw.beginObject();
        serializeBody(jw, deviceInfo);
        jw.endObject();
    }

    /**
     * Returns null for a null list and "[]" for an empty one; each entry becomes a JSON string
     * holding its package name.
     */
    public static String serializeAppList(List<ApplicationInfo> packages) {
        JSONStringer result = new JSONStringer();

        if (packages != null) {
            try {
                result.array();
                for (ApplicationInfo item : packages) {
                    result.value(item.packageName);
                }
                result.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result.toString();
        }
        return null;
    }

    /**
     * Writes only name/value pairs, so jw must already be inside an open object;
     * serialize(JsonWriter, DeviceInfo) supplies the braces.
     */
    public static void serializeBody(JsonWriter jw, DeviceInfo deviceInfo) throws IOException {
        if (jw == null || deviceInfo == null) {
            return;
        }

        jw.name("sdkVersion");
        jw.value(Ads.sdkVersion);

        jw.name("device");
        serializeDevice(jw, deviceInfo.device);
    }

    public static void serializeDevice(JsonWriter jw, DeviceInfo.Device device) throws IOException {
        if (jw == null || device == null) {
            return;
        }

        jw.beginObject();

        jw.name("vendor").value(device.vendor);
        jw.name("model").value(device.model);
        jw.name("platform").value(device.platform);
        jw.name("osVersion").value(device.osVersion);
        jw.name("userAgent").value(device.useragent);
        jw.name("width").value(device.width);
        jw.name("height").value(device.height);

        // Country and locale are left out, not written as null, when DeviceInfoBuilder rejected
        // them.
        if (device.country != null) {
            jw.name("country").value(device.country);
        }
        if (device.locale != null) {
            jw.name("locale").value(device.locale);
        }
        jw.endObject();
    }

    public static String serializeDynamicDeviceInfo(DynamicDeviceInfo dynamicDeviceInfo) throws IOException {
        String result = null;
        if (dynamicDeviceInfo != null) {
            StringWriter jsonBuffer = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(jsonBuffer);
            jsonWriter.setHtmlSafe(true);
            serializeDynamicDeviceInfoToWriter(dynamicDeviceInfo, jsonWriter);
            result = jsonBuffer.toString();
        }
        return result;
    }

    public static void serializeDynamicDeviceInfoToWriter(DynamicDeviceInfo dynamicDeviceInfo, JsonWriter jw) throws IOException {
        if (jw == null || dynamicDeviceInfo == null) {
            return;
        }

        jw.beginObject();

        // The location object is written only when both coordinates are present; if either is
        // missing the key is left out entirely.
        if (dynamicDeviceInfo.visitorDetectedLocation != null && dynamicDeviceInfo.visitorDetectedLocation.lat != null && dynamicDeviceInfo.visitorDetectedLocation.lon != null) {
            jw.name("visitorDetectedLocation");
            serializeVisitorDetectedLocation(jw, dynamicDeviceInfo.visitorDetectedLocation);
        }

        jw.name("internetAccessType");
        // For example, an access type of G3_5 is sent as "MOBILE_3_5G".
        jw.value(serverNetworkTypeFromNetworkType(dynamicDeviceInfo.internetAccessType));

        jw.name("screenOrientation");
        jw.value(serverScreenOrientation(dynamicDeviceInfo.screenOrientation));

        // The operator block is skipped when its name is null or empty, even if mcc and mnc are
        // set.
        if (dynamicDeviceInfo.mobileNetworkOperatorParams != null && dynamicDeviceInfo.mobileNetworkOperatorParams.name != null && !"".equals(dynamicDeviceInfo.mobileNetworkOperatorParams.name)) {
            jw.name("mobileNetworkOperator");
            serializeMobileNetworkOperator(jw, dynamicDeviceInfo.mobileNetworkOperatorParams);
        }

        jw.endObject();
    }

    public static void serializeMobileNetworkOperator(JsonWriter jw, MobileNetworkOperatorParams mobileNetworkOperatorParams) throws IOException {
        if (jw == null || mobileNetworkOperatorParams == null) {
            return;
        }

        jw.beginObject();
        jw.name("mcc").value(mobileNetworkOperatorParams.mcc);
        jw.name("mnc").value(mobileNetworkOperatorParams.mnc);
        jw.name("name").value(mobileNetworkOperatorParams.name);
        jw.endObject();
    }

    /**
     * Adapter with the argument order swapped for serialize(JsonWriter, DeviceInfo).
     */
    public static void serializeToJsonWriter(DeviceInfo device, JsonWriter jsonWriter) throws IOException {
        if (jsonWriter == null || device == null) {
            return;
        }

        serialize(jsonWriter, device);
    }

    public static void serializeVisitorDetectedLocation(JsonWriter jw, VisitorDetectedLocation visitorDetectedLocation) throws IOException {
        if (jw == null || visitorDetectedLocation == null) {
            return;
        }

        jw.beginObject();
        jw.name("lat").value(visitorDetectedLocation.lat);
        jw.name("lon").value(visitorDetectedLocation.lon);
        jw.endObject();
    }

    /**
     * accessType must not be null, since a switch on a null enum throws NullPointerException;
     * Unknown and any constant not listed map to "UNKNOWN".
     */
    private static String serverNetworkTypeFromNetworkType(DeviceUtils.InternetAccessType accessType) {
        switch (accessType) {
            case G2:
                return "MOBILE_2G";
            case G2_5:
                return "MOBILE_2_5G";
            case G3:
                return "MOBILE_3G";
            case G3_5:
                return "MOBILE_3_5G";
            case G4:
                return "MOBILE_4G";
            case Iden:
                return "MOBILE_IDEN";
            case Mobile:
                return "MOBILE";
            case Wifi:
                return "WIFI";
            case Unknown:
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Only Landscape and Portrait have their own names; any other constant becomes "UNKNOWN", and
     * null throws as in the access-type switch.
     */
    private static String serverScreenOrientation(DeviceUtils.ScreenOrientation screenOrientation) {
        switch (screenOrientation) {
            case Landscape:
                return "LANDSCAPE";
            case Portrait:
                return "PORTRAIT";
            default:
                return "UNKNOWN";
        }
    }

}
