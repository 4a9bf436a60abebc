/*
 * Sends analytics events to two Mixpanel projects, a product one and a tech one, through one
 * lazily created instance per process. Construction reads both project tokens from
 * ConfigurationManager and gets a MixpanelAPI for each token. It registers shared super properties
 * describing the app package and identifies both projects with the installation id. Each public
 * send method first checks its own boolean switch in the configuration. When the switch is on, it
 * builds a JSONObject and passes it to trackProduct or trackTech, which add time fields before
 * tracking. A missing configuration makes most send methods skip the event, but sendError reports
 * anyway.
 */
package com.zaltator.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zaltator.entities.Id;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelManager {

    /**
     * Target of trackProduct for attribution, host app click and push received events. It is
     * replaced each time initProjects runs.
     */
    private MixpanelAPI mProductMixpanel;
    /**
     * Target of trackTech for error, module state, screen shown and receiver or service action
     * events.
     */
    private MixpanelAPI mTechMixpanel;

    /**
     * Created on the first getInstance call and kept for the rest of the process; the synchronized
     * getInstance guards its creation.
     */
    private static MixpanelManager sInstance = null;

    private Context mAppContext;

    private MixpanelManager(Context context) {
        // Keeps the application context so the long-lived singleton does not hold on to the
        // caller's Activity or Service.
        mAppContext = context.getApplicationContext();
        reloadConfigAndInit();
    }

    /**
     * Only the context of the first call is used. Later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized MixpanelManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MixpanelManager(context);
        }

        return sInstance;
    }

    /**
     * Builds the properties Mixpanel attaches to every later event of a project. Any exception,
     * such as the package not being found, stops filling at that point. The keys added so far are
     * still returned, so the result is never null.
     */
    private JSONObject getSuperProperties(Context appContext) {
        JSONObject superProperties = new JSONObject();

        try {
            superProperties.put("sdk_version_code", 2000);

            String packageName = appContext.getPackageName();
            superProperties.put("package_name", packageName);

            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(packageName, 0);
            superProperties.put("app_version_name", packageInfo.versionName);
            superProperties.put("app_version_code", packageInfo.versionCode);

            // timestamps
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String firstInstallTime = simpleDateFormat.format(new Date(packageInfo.firstInstallTime));
            superProperties.put("first_install_time", firstInstallTime);
            String lastUpdateTime = simpleDateFormat.format(new Date(packageInfo.lastUpdateTime));
            superProperties.put("last_update_time", lastUpdateTime);
        } catch (Exception e) {}

        return superProperties;
    }

    /**
     * Runs from the constructor and again on every reloadConfigAndInit. MixpanelAPI.getInstance
     * returns the library's instance for the given token, and the super properties and distinct id
     * are applied to it again.
     */
    private void initProjects(String productToken, String techToken) {
        mProductMixpanel = MixpanelAPI.getInstance(mAppContext, productToken);
        mTechMixpanel = MixpanelAPI.getInstance(mAppContext, techToken);

        JSONObject superProperties = getSuperProperties(mAppContext);
        // Both projects get the same JSONObject, so events in either project carry the same
        // package and version fields.
        mProductMixpanel.registerSuperProperties(superProperties);
        mTechMixpanel.registerSuperProperties(superProperties);

        // The installation id becomes the distinct id in both projects, so events from one install
        // can be matched across them.
        String distinctId = Id.installationId(mAppContext);
        mProductMixpanel.identify(distinctId);
        mTechMixpanel.identify(distinctId);

        Logger.v("MixpanelManager", String.format("initialized with distinctId: %s", distinctId));
    }

    /**
     * Writes the time keys into the caller's object, or into a fresh one when null is passed, so a
     * caller reusing its object will see them added.
     */
    private void trackProduct(String eventName, JSONObject optionalProperties) {
        if (optionalProperties == null) {
            optionalProperties = new JSONObject();
        }

        try {
            // Integer division drops the fraction, e.g. 1234567 ms gives time = 1234 seconds.
            long utcTimeInSeconds = System.currentTimeMillis() / 1000;
            optionalProperties.put("time", utcTimeInSeconds);
            // local_time holds only the time of day in the device time zone, e.g. 14:05:09, with
            // no date.
            String formatedLocalTime = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
            optionalProperties.put("local_time", formatedLocalTime);
        } catch (JSONException e) {}

        mProductMixpanel.track(eventName, optionalProperties);
    }

    /**
     * Works like trackProduct but targets the tech project and writes a now key with milliseconds,
     * e.g. 14:05:09.123.
     */
    private void trackTech(String eventName, JSONObject optionalProperties) {
        if (optionalProperties == null) {
            optionalProperties = new JSONObject();
        }

        try {
            long utcTimeInSeconds = System.currentTimeMillis() / 1000;
            optionalProperties.put("time", utcTimeInSeconds);
            String formattedNow = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
            optionalProperties.put("now", formattedNow);
        } catch (JSONException e) {}

        mTechMixpanel.track(eventName, optionalProperties);
    }

    /**
     * Asks both MixpanelAPI instances to upload their queued events now instead of waiting for the
     * library's own schedule.
     */
    public void flushAll() {
        mProductMixpanel.flush();
        mTechMixpanel.flush();
    }

    /**
     * Public so the tokens can be read again after the configuration changes; it re-runs
     * initProjects with whatever tokens it finds.
     */
    public void reloadConfigAndInit() {
        String productToken;
        String techToken;

        try {
            Logger.v("MixpanelManager", "loading mixpanel projects from configuration");
            productToken = ConfigurationManager.getInstance().getConfig(mAppContext).getString(ConfigurationManager.Keys.MIXPANEL_TOKEN_PRODUCT.toString());
            techToken = ConfigurationManager.getInstance().getConfig(mAppContext).getString(ConfigurationManager.Keys.MIXPANEL_TOKEN_TECH.toString());
        } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration keys. Initializing with default projects");
            productToken = "YOUR_MIXPANEL_PRODUCT_TOKEN";
            techToken = "YOUR_MIXPANEL_TECH_TOKEN";
        }

        initProjects(productToken, techToken);
    }

    /**************** PUBLIC EVENTS API *****************/

    public void sendAttributionEvent(String offerId, AttributionMethod method, String referrer) {
        // The event is skipped when the flag is false or the configuration is missing; a JSON
        // error only logs a warning.
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_ATTRIBUTION.toString())) {
                JSONObject props = new JSONObject();
                props.put("offer_id", offerId);
                props.put("attribution_method", method.toString());
                props.put("referrer", referrer);

                // The attribution event is tracked with offerId as the distinct id. The current id
                // is saved and restored right after tracking, so later product events keep the
                // installation id.
                String baseId = mProductMixpanel.getDistinctId();
                mProductMixpanel.identify(offerId);
                trackProduct("Tmzp_Attribution", props);
                mProductMixpanel.identify(baseId);
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendAttributionEvent");
        }
    }

    /**
     * Tracked on the tech project without a flush, so the event waits for the library's next
     * upload or a flushAll.
     */
    public void sendDynamicReceiverActionReceived(String action) {
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_DYNAMIC_RECEIVER.toString())) {
                JSONObject props = new JSONObject();
                props.put("action", action);

                trackTech("DynamicReceiver_Action_Received", props);
                // do not flush
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendDynamicReceiverActionReceived");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendDynamicReceiverActionReceived");
        }
    }

    /**
     * Unlike the other senders, a missing configuration or flag does not stop the report; only an
     * explicit false flag returns early.
     */
    public void sendError(String subject, String description, Throwable throwable, String extra) {
        try {
            // check if error reporting is enabled
            try {
                if (!ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_ERRORS.toString())) {
                    return;
                }
            } catch (JSONException | ConfigurationManager.ConfigNotFoundException e) {
                Logger.v("MixpanelManager", "missing configuration. continue anyway with sendError");
            }

            JSONObject props = new JSONObject();
            props.put("subject", subject);
            props.put("description", description);
            // A null throwable or extra leaves those keys out. stack_trace holds the full text
            // that Log.getStackTraceString produces.
            if (throwable != null) {
                props.put("exception_message", throwable.getMessage());
                props.put("stack_trace", Log.getStackTraceString(throwable));
            }
            if (extra != null) {
                props.put("extra", extra);
            }
            trackTech("Error", props);
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendError");
        }
    }

    public void sendHostClickEvent(Button button) {
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_HOSTAPP_CLICK.toString())) {
                JSONObject props = new JSONObject();
                // button.toString() gives the wire name, e.g. Button.Ask2Buy is sent as
                // ask_to_buy.
                props.put("button", button.toString());
                trackProduct("HostApp_Click_Button", props);
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendHostClickEvent");
        }
    }

    public void sendModuleState(ModuleName moduleName, ModuleState moduleState) {
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_MODULE_STATE.toString())) {
                // The event name joins both enums, e.g. ConfigDownloader with Start gives
                // Config_Downloader_Start. The null properties become a fresh object in trackTech,
                // which holds only the time keys.
                trackTech(String.format("%s_%s", moduleName.toString(), moduleState.toString()), null);
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendModuleState");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendModuleState");
        }
    }

    public void sendPushNotificationReceivedEvent(boolean silentPush) {
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_PUSH_RECEIVED.toString())) {
                JSONObject props = new JSONObject();
                props.put("is_silent", silentPush);
                trackProduct("Tmzp_Push_Notification_Received", props);
                // Only the product project is flushed, right after tracking, so this event is
                // uploaded now rather than with a later batch.
                mProductMixpanel.flush();
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendPushNotificationReceivedEvent");
        }
    }

    public void sendScreenShown(String screenUri) {
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_SCREEN_SHOWN.toString())) {
                JSONObject props = new JSONObject();
                props.put("uri", screenUri);

                // Screen URIs go to the tech project, not the product one.
                trackTech("Screen_Shown", props);
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendScreenShown");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendScreenShown");
        }
    }

    public void sendServiceActionReceived(String action) {
        try {
            if (ConfigurationManager.getInstance().getConfig(mAppContext).getBoolean(ConfigurationManager.Keys.MIXPANEL_REPORT_ZALTATOR_SERVICE.toString())) {
                JSONObject props = new JSONObject();
                props.put("action", action);

                // Like the dynamic receiver event, this stays queued until a later upload.
                trackTech("ZaltatorService_Action_Received", props);
                // do not flush
            }
        } catch (JSONException e) {
            Logger.w("MixpanelManager", "Json exception in sendServiceActionReceived");
        } catch (ConfigurationManager.ConfigNotFoundException e) {
            Logger.v("MixpanelManager", "missing configuration. ignoring sendServiceActionReceived");
        }
    }

    /**************** EVENT PARAM OPTIONS *****************/

    public enum AttributionMethod {
        Installation("installation"),
        DeepLink("deep_link");

        /**
         * Returned by toString, so this string, not the constant's Java name, is what gets written
         * into events.
         */
        private final String name;

        AttributionMethod(String s) {
            name = s;
        }

        public String toString() {
            return name;
        }
    }

    public enum Button {
        Ask2Buy("ask_to_buy"),
        Ask2BuyMenu("ask_to_buy_menu"),
        Center("center");

        private final String name;

        Button(String s) {
            name = s;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Combined with ModuleState in sendModuleState to form the tech event name.
     */
    public enum ModuleName {
        ConfigDownloader("Config_Downloader"),
        PackageDownloader("Package_Downloader"),
        GcmRegistrar("Gcm_Registrar");

        private final String name;

        ModuleName(String s) {
            name = s;
        }

        public String toString() {
            return name;
        }
    }

    public enum ModuleState {
        Start("Start"),
        Success("Success");

        private final String name;

        ModuleState(String s) {
            name = s;
        }

        public String toString() {
            return name;
        }
    }
}
