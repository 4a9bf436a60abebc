/*
 * Tests MixpanelManager sending events to two Mixpanel projects, a product one and a tech one,
 * through a StubServer that Mixpanel's endpoints are pointed at. Each test writes the
 * configuration file the manager reads, with the two project tokens and one report flag per event
 * kind, then checks what reached /track. events() decodes every posted batch into event objects,
 * and await() polls them until an event of a given name arrives under a given token. To show that
 * an event was not sent, a test tracks a "Marker" event on each token after the events under test
 * and checks the rest once the markers have arrived.
 */
package com.zaltator.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zaltator.entities.Id;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MixpanelManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The server's folder holds only "track", so /track is answered "1", and /decide, which
        // has no file, gets 404.
        File answers = folder.newFolder();
        Files.writeString(new File(answers, "track").toPath(), "1");
        server = new StubServer(answers);
        context = RuntimeEnvironment.getApplication();
        // MPConfig is one per process; the endpoints are set before getInstance is called in the
        // test.
        MPConfig.getInstance(context).setEventsEndpoint(server.url() + "/track");
        MPConfig.getInstance(context).setDecideEndpoint(server.url() + "/decide");
        // MixpanelManager's singleton outlives a test, holding that test's context: start it anew
        Field instance = MixpanelManager.class.getDeclaredField("sInstance");
        // The field is looked up by its name, so setUp breaks if the field is renamed.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.close();
    }

    private void config(String json) throws Exception {
        // The text is loose JSON with unquoted keys and single-quoted strings. Tests rewrite or
        // delete this file after the manager exists and expect the change to govern later sends.
        Files.writeString(new File(context.getFilesDir(), ConfigurationManager.CONFIG_FILE_NAME).toPath(), json);
    }

    private List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (StubServer.Request request : server.received) {
            // A post body is form-encoded; only the data= field of a /track request holds events.
            for (String param : request.body.split("&")) {
                if (request.path.equals("/track") && param.startsWith("data=")) {
                    // The value is URL-decoded, then MIME Base64-decoded (which tolerates line
                    // breaks) into UTF-8 JSON: an array holding one object per event in the batch.
                    String json = new String(Base64.getMimeDecoder().decode(URLDecoder.decode(param.substring(5), "UTF-8")),
                            StandardCharsets.UTF_8);
                    JSONArray batch = new JSONArray(json);
                    for (int i = 0; i < batch.length(); i++) {
                        events.add(batch.getJSONObject(i));
                    }
                }
            }
        }
        return events;
    }

    /** Waits for the event of that name and project to arrive and answers its properties. */
    private JSONObject await(String name, String token) throws Exception {
        // Re-decodes every received request every 50 ms for up to 10 s and answers the first
        // match.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (JSONObject event : events()) {
                JSONObject properties = event.getJSONObject("properties");
                if (event.getString("event").equals(name) && properties.getString("token").equals(token)) {
                    return properties;
                }
            }
        }
        // fail throws an AssertionError; the return only satisfies the compiler.
        fail(name + " did not arrive");
        return null;
    }

    private List<String> eventNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) {
            names.add(event.getString("event"));
        }
        return names;
    }

    /**
     * One call per flag in FLAGS; sendError has its own flag, tested separately.
     */
    private void sendAllButError(MixpanelManager manager) {
        manager.sendAttributionEvent("offer-7", MixpanelManager.AttributionMethod.DeepLink, "utm_source=mail");
        manager.sendDynamicReceiverActionReceived("dynamic.ACTION");
        manager.sendHostClickEvent(MixpanelManager.Button.Ask2Buy);
        manager.sendModuleState(MixpanelManager.ModuleName.ConfigDownloader, MixpanelManager.ModuleState.Start);
        manager.sendPushNotificationReceivedEvent(true);
        manager.sendScreenShown("screen://shop");
        manager.sendServiceActionReceived("service.ACTION");
    }

    /**
     * %1$s puts the single argument after every key, so String.format(FLAGS, true) sets all seven
     * flags to true.
     */
    private static final String FLAGS = "MIXPANEL_REPORT_ATTRIBUTION:%1$s,MIXPANEL_REPORT_DYNAMIC_RECEIVER:%1$s,"
            + "MIXPANEL_REPORT_HOSTAPP_CLICK:%1$s,MIXPANEL_REPORT_MODULE_STATE:%1$s,MIXPANEL_REPORT_PUSH_RECEIVED:%1$s,"
            + "MIXPANEL_REPORT_SCREEN_SHOWN:%1$s,MIXPANEL_REPORT_ZALTATOR_SERVICE:%1$s";
    /**
     * Ends with a comma so that FLAGS can follow it in the same object.
     */
    private static final String TOKENS = "MIXPANEL_TOKEN_PRODUCT:'product-token',MIXPANEL_TOKEN_TECH:'tech-token',";

    private static void assertSuperProperties(JSONObject properties, String distinctId) throws Exception {
        // Every event carries these super properties, whichever project it goes to; the two times
        // are checked only for their yyyy-MM-dd HH:mm:ss form.
        assertEquals(2000, properties.getInt("sdk_version_code"));
        assertEquals("com.selnolia", properties.getString("package_name"));
        assertEquals("1.0", properties.getString("app_version_name"));
        assertEquals(1, properties.getInt("app_version_code"));
        assertTrue(properties.getString("first_install_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(properties.getString("last_update_time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(distinctId, properties.getString("distinct_id"));
    }

    @Test
    public void getInstanceSetsUpBothProjectsFromConfiguration() throws Exception {
        config("{" + TOKENS + String.format(FLAGS, true) + "}");
        MixpanelManager manager = MixpanelManager.getInstance(context);
        manager.sendHostClickEvent(MixpanelManager.Button.Center);
        manager.sendScreenShown("screen://home");
        manager.flushAll();

        String installationId = Id.installationId(context);
        // The click goes to the product project and the screen to the tech project, both with the
        // installation id as distinct_id.
        assertSuperProperties(await("HostApp_Click_Button", "product-token"), installationId);
        assertSuperProperties(await("Screen_Shown", "tech-token"), installationId);
    }

    @Test
    public void eachEventWithItsFlagSendsItsProperties() throws Exception {
        config("{" + TOKENS + String.format(FLAGS, true) + "}");
        MixpanelManager manager = MixpanelManager.getInstance(context);
        manager.sendPushNotificationReceivedEvent(true);
        JSONObject push = await("Tmzp_Push_Notification_Received", "product-token"); // flushed at once
        assertTrue(push.getBoolean("is_silent"));
        assertTrue(push.getString("local_time").matches("\\d\\d:\\d\\d:\\d\\d"));
        // The event time is in seconds and must be within 60 of now.
        assertEquals(System.currentTimeMillis() / 1000, push.getLong("time"), 60);

        sendAllButError(manager);
        manager.flushAll();
        JSONObject attribution = await("Tmzp_Attribution", "product-token");
        // An attribution event takes the offer id as distinct_id, unlike the click below, which
        // keeps the installation id.
        assertEquals("offer-7", attribution.getString("distinct_id"));
        assertEquals("offer-7", attribution.getString("offer_id"));
        // The enum value DeepLink is sent as "deep_link", just as Ask2Buy is sent as "ask_to_buy".
        assertEquals("deep_link", attribution.getString("attribution_method"));
        assertEquals("utm_source=mail", attribution.getString("referrer"));
        assertTrue(attribution.has("local_time"));
        JSONObject click = await("HostApp_Click_Button", "product-token");
        assertEquals("ask_to_buy", click.getString("button"));
        assertEquals(Id.installationId(context), click.getString("distinct_id"));
        assertEquals("dynamic.ACTION", await("DynamicReceiver_Action_Received", "tech-token").getString("action"));
        // Module and state together name the event: ConfigDownloader with Start gives
        // "Config_Downloader_Start".
        JSONObject module = await("Config_Downloader_Start", "tech-token");
        assertTrue(module.getString("now").matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        assertEquals(System.currentTimeMillis() / 1000, module.getLong("time"), 60);
        assertEquals("screen://shop", await("Screen_Shown", "tech-token").getString("uri"));
        assertEquals("service.ACTION", await("ZaltatorService_Action_Received", "tech-token").getString("action"));
    }

    @Test
    public void eventsAreDroppedWithFlagFalseOrWithoutConfiguration() throws Exception {
        config("{" + TOKENS + String.format(FLAGS, false) + "}");
        MixpanelManager manager = MixpanelManager.getInstance(context);
        // First with every flag false, then with the file gone: in neither case may any of the
        // seven events be sent.
        sendAllButError(manager);
        new File(context.getFilesDir(), ConfigurationManager.CONFIG_FILE_NAME).delete();
        sendAllButError(manager);
        // Tracked after the events under test, the markers mark the point by which those events
        // would already have been posted.
        MixpanelAPI.getInstance(context, "product-token").track("Marker");
        MixpanelAPI.getInstance(context, "tech-token").track("Marker");
        manager.flushAll();

        await("Marker", "product-token");
        await("Marker", "tech-token");
        List<String> names = eventNames();
        for (String name : new String[] {"Tmzp_Attribution", "DynamicReceiver_Action_Received", "HostApp_Click_Button",
                "Config_Downloader_Start", "Tmzp_Push_Notification_Received", "Screen_Shown",
                "ZaltatorService_Action_Received"}) {
            // The event name is the failure message, so a failing run names the event that went
            // out.
            assertFalse(name, names.contains(name));
        }
    }

    @Test
    public void sendErrorGoesWithoutConfigurationButNotWhenSwitchedOff() throws Exception {
        // No configuration is written in this test, so the tech project's token is the placeholder
        // YOUR_MIXPANEL_TECH_TOKEN.
        MixpanelManager manager = MixpanelManager.getInstance(context);
        manager.sendError("subject-1", "description-1", new IllegalStateException("boom"), "extra-1");
        manager.flushAll();
        JSONObject error = await("Error", "YOUR_MIXPANEL_TECH_TOKEN");
        assertEquals("subject-1", error.getString("subject"));
        assertEquals("description-1", error.getString("description"));
        assertEquals("boom", error.getString("exception_message"));
        assertTrue(error.getString("stack_trace").contains("IllegalStateException: boom"));
        // The exception is created in this method, so the stack trace names the method.
        assertTrue(error.getString("stack_trace").contains("sendErrorGoesWithoutConfigurationButNotWhenSwitchedOff"));
        assertEquals("extra-1", error.getString("extra"));
        assertTrue(error.has("now"));

        // Only the error flag is set, and still no tokens: the placeholder stays, and errors are
        // switched off.
        config("{MIXPANEL_REPORT_ERRORS:false}");
        manager.sendError("subject-2", "description-2", null, null);
        MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TECH_TOKEN").track("Marker");
        manager.flushAll();
        await("Marker", "YOUR_MIXPANEL_TECH_TOKEN");
        for (JSONObject event : events()) {
            // optString gives "" for events without a subject, so only the second error could
            // match.
            assertNotEquals("subject-2", event.getJSONObject("properties").optString("subject"));
        }
    }

    @Test
    public void reloadConfigAndInitTakesTheNewTokens() throws Exception {
        // one token missing: both projects take the placeholders
        config("{MIXPANEL_TOKEN_PRODUCT:'product-token'," + String.format(FLAGS, true) + "}");
        MixpanelManager manager = MixpanelManager.getInstance(context);
        manager.sendHostClickEvent(MixpanelManager.Button.Center);
        manager.flushAll();
        await("HostApp_Click_Button", "YOUR_MIXPANEL_PRODUCT_TOKEN");

        config("{" + TOKENS + String.format(FLAGS, true) + "}");
        // The file has been rewritten with both tokens; this call makes the manager take them up,
        // and Ask2BuyMenu is then sent as "ask_to_buy_menu".
        manager.reloadConfigAndInit();
        manager.sendHostClickEvent(MixpanelManager.Button.Ask2BuyMenu);
        manager.sendScreenShown("screen://reloaded");
        manager.flushAll();
        assertEquals("ask_to_buy_menu", await("HostApp_Click_Button", "product-token").getString("button"));
        assertSuperProperties(await("Screen_Shown", "tech-token"), Id.installationId(context));
    }
}
