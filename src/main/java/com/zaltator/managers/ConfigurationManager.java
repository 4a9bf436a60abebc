package com.zaltator.managers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's configuration: a JSON object the app keeps as the file "config.json" in its files
 * folder. Each read takes the file as it is now.
 */
public class ConfigurationManager {

    public static final String CONFIG_FILE_NAME = "config.json";

    private static ConfigurationManager sInstance = null;

    public static synchronized ConfigurationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }

        return sInstance;
    }

    public JSONObject getConfig(Context context) throws ConfigNotFoundException, JSONException {
        File file = new File(context.getFilesDir(), CONFIG_FILE_NAME);
        String text;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            text = bytes.toString("UTF-8");
        } catch (IOException e) {
            throw new ConfigNotFoundException("no configuration in " + file);
        }

        return new JSONObject(text);
    }

    /** The configuration's keys; each is written in the JSON under its own name. */
    public enum Keys {
        MIXPANEL_TOKEN_PRODUCT,
        MIXPANEL_TOKEN_TECH,
        MIXPANEL_REPORT_ATTRIBUTION,
        MIXPANEL_REPORT_DYNAMIC_RECEIVER,
        MIXPANEL_REPORT_ERRORS,
        MIXPANEL_REPORT_HOSTAPP_CLICK,
        MIXPANEL_REPORT_MODULE_STATE,
        MIXPANEL_REPORT_PUSH_RECEIVED,
        MIXPANEL_REPORT_SCREEN_SHOWN,
        MIXPANEL_REPORT_ZALTATOR_SERVICE
    }

    public static class ConfigNotFoundException extends Exception {
        public ConfigNotFoundException(String message) {
            super(message);
        }
    }
}
