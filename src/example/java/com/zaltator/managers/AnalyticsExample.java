/*
 * Drives MixpanelManager against a StubServer. Mixpanel's events and decide endpoints are
 * redirected to the server, and a configuration file with both tokens and three reporting switches
 * on is written into the app's files directory. Three events are then sent and flushed, the /track
 * bodies are decoded, and every event that arrived is printed.
 */
package com.zaltator.managers;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MPConfig;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Points Mixpanel's events endpoint at the stand-in server, keeps a configuration that switches on
 * a few events, sends them through MixpanelManager and prints the events that arrive.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {
    @Test
    public void run() throws Exception {
        File answers = Files.createTempDirectory("analytics").toFile();
        // The file name track matches the /track endpoint set below; its body "1" is what the
        // server answers to each track request.
        Files.writeString(new File(answers, "track").toPath(), "1");
        try (StubServer server = new StubServer(answers)) {
            Context context = RuntimeEnvironment.getApplication();
            MPConfig.getInstance(context).setEventsEndpoint(server.url() + "/track");
            MPConfig.getInstance(context).setDecideEndpoint(server.url() + "/decide");
            // The configuration file is written before MixpanelManager.getInstance, so it already
            // exists when the manager is first obtained.
            Files.writeString(new File(context.getFilesDir(), ConfigurationManager.CONFIG_FILE_NAME).toPath(),
                    "{MIXPANEL_TOKEN_PRODUCT:'product-token',MIXPANEL_TOKEN_TECH:'tech-token',"
                    + "MIXPANEL_REPORT_SCREEN_SHOWN:true,MIXPANEL_REPORT_HOSTAPP_CLICK:true,MIXPANEL_REPORT_ERRORS:true}");

            MixpanelManager manager = MixpanelManager.getInstance(context);
            manager.sendScreenShown("screen://home");
            manager.sendHostClickEvent(MixpanelManager.Button.Center);
            manager.sendError("example", "an error report", new IllegalStateException("example"), null);
            manager.flushAll();
            // the Mixpanel worker sends on its own thread: wait until the error report, sent last, has arrived
            List<JSONObject> received = new ArrayList<>();
            boolean errorArrived = false;
            // Polls every 100 ms for at most 20 seconds. Each pass clears and rebuilds the list
            // from every request received so far, so events seen in an earlier pass are not
            // counted twice.
            for (long end = System.currentTimeMillis() + 20000; !errorArrived && System.currentTimeMillis() < end; Thread.sleep(100)) {
                received.clear();
                for (StubServer.Request request : server.received) {
                    if (request.path.equals("/track")) {
                        // A track body is form data, data= followed by URL-encoded base64. The
                        // prefix is cut, the rest is URL-decoded and then MIME base64-decoded,
                        // which tolerates line breaks, giving a JSON array of events.
                        String data = URLDecoder.decode(request.body.substring("data=".length()), "UTF-8");
                        JSONArray events = new JSONArray(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
                        for (int i = 0; i < events.length(); i++) {
                            received.add(events.getJSONObject(i));
                            errorArrived |= events.getJSONObject(i).getString("event").equals("Error");
                        }
                    }
                }
            }
            for (JSONObject event : received) {
                System.out.println("Mixpanel received: " + event);
            }
        }
    }
}
