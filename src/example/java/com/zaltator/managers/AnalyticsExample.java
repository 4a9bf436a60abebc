package com.zaltator.managers;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MPConfig;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONArray;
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
        Files.writeString(new File(answers, "track").toPath(), "1");
        try (StubServer server = new StubServer(answers)) {
            Context context = RuntimeEnvironment.getApplication();
            MPConfig.getInstance(context).setEventsEndpoint(server.url() + "/track");
            MPConfig.getInstance(context).setDecideEndpoint(server.url() + "/decide");
            Files.writeString(new File(context.getFilesDir(), ConfigurationManager.CONFIG_FILE_NAME).toPath(),
                    "{MIXPANEL_TOKEN_PRODUCT:'product-token',MIXPANEL_TOKEN_TECH:'tech-token',"
                    + "MIXPANEL_REPORT_SCREEN_SHOWN:true,MIXPANEL_REPORT_HOSTAPP_CLICK:true,MIXPANEL_REPORT_ERRORS:true}");

            MixpanelManager manager = MixpanelManager.getInstance(context);
            manager.sendScreenShown("screen://home");
            manager.sendHostClickEvent(MixpanelManager.Button.Center);
            manager.sendError("example", "an error report", new IllegalStateException("example"), null);
            manager.flushAll();
            Thread.sleep(3000);

            for (StubServer.Request request : server.received) {
                if (request.path.equals("/track")) {
                    String data = URLDecoder.decode(request.body.substring("data=".length()), "UTF-8");
                    JSONArray events = new JSONArray(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8));
                    for (int i = 0; i < events.length(); i++) {
                        System.out.println("Mixpanel received: " + events.getJSONObject(i));
                    }
                }
            }
        }
    }
}
