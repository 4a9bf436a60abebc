/*
 * Tests NetworkUtils against a StubServer that answers from files under a temporary folder;
 * Ads.init points the SDK at the server's URL. getBanner and click are expected to POST their JSON
 * bodies to /banner/get and /banner/click. Each must return the answer text, whether it is stored
 * plain or gzip-compressed. A closed server must surface as ServerException.
 */
package com.evvavo.sdk.android.datasource.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.evvavo.sdk.android.Ads;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void postsJsonAndReadsPlainOrGzipAnswers() throws Exception {
        File banner = new File(folder.getRoot(), "banner");
        banner.mkdirs();
        // The stored answer ends in a newline that the expected result lacks, so NetworkUtils must
        // drop it.
        Files.write(new File(banner, "get").toPath(), "{\"responseStatus\":\"OK\"}\n".getBytes(StandardCharsets.UTF_8));
        // The click answer is stored compressed as click.gz. The test expects the decompressed
        // text back.
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(banner, "click.gz")))) {
            gz.write("{\"responseStatus\":\"ERROR\"}".getBytes(StandardCharsets.UTF_8));
        }
        try (StubServer server = new StubServer(folder.getRoot())) {
            Ads.init(server.url());
            // The body holds escaped non-ASCII characters, and the check on body below requires
            // them to reach the server unchanged.
            assertEquals("{\"responseStatus\":\"OK\"}", NetworkUtils.getInstance().getBanner("{\"a\":\"\u041c\u0422\u0421\"}"));
            assertEquals("{\"responseStatus\":\"ERROR\"}", NetworkUtils.getInstance().click("{\"b\":2}"));
            assertEquals("POST", server.received.get(0).method);
            assertEquals("/banner/get", server.received.get(0).path);
            assertEquals("{\"a\":\"\u041c\u0422\u0421\"}", server.received.get(0).body);
            assertEquals("/banner/click", server.received.get(1).path);
        }
    }

    @Test
    public void unreachableServerGivesServerException() throws Exception {
        StubServer server = new StubServer(folder.getRoot());
        server.close();
        Ads.init(server.url());
        try {
            NetworkUtils.getInstance().impression("{}");
            fail();
        } catch (ServerException expected) {
        }
    }
}
