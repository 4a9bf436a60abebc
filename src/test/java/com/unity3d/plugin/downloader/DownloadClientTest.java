/*
 * Tests DownloadClient and UnityDownloaderService downloading an expansion file from a StubServer
 * that serves a temporary folder. setUp writes 300000 seeded random bytes there as main.obb.
 * startDownload calls StartDownloadOBB with that URL, the target name and the size, then builds
 * the service from the intent the activity started and runs only its onCreate, leaving
 * startCommand to each test. The download runs off the test thread, so waitFor polls the INFO
 * lines logged under "Unity", with the listener prefix stripped by unity(). GetRequiredResult is
 * private and is reached by reflection.
 */
package com.unity3d.plugin.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.selnolia.MainIGActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadClientTest
{
	/**
	 * The name the file is saved under in the expansion folder, which differs from main.obb, the
	 * name it is served as.
	 */
	private static final String OBB = "main.1.com.selnolia.obb";
	private static final int SIZE = 300000;

	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();
	private Activity m_activity;
	private byte[] m_content = new byte[SIZE];
	private StubServer m_server;

	@Before
	public void setUp() throws Exception
	{
		m_activity = Robolectric.setupActivity(MainIGActivity.class);
		// Seed 7 gives the same bytes on every run.
		new Random(7).nextBytes(m_content);
		Files.write(new File(m_folder.getRoot(), "main.obb").toPath(), m_content);
		// The server answers "/main.obb" with this file and records each request.
		m_server = new StubServer(m_folder.getRoot());
	}

	@After
	public void tearDown()
	{
		m_server.close();
	}

	/** Unity's StartDownloadOBB, then Android creating the service it starts. */
	private ServiceController<UnityDownloaderService> startDownload()
	{
		new DownloadClient().StartDownloadOBB(m_server.url() + "/main.obb", OBB, SIZE, false);
		// The service is built from the intent that StartDownloadOBB started, so it sees that
		// intent; create() runs onCreate only.
		return Robolectric.buildService(UnityDownloaderService.class, shadowOf(m_activity).getNextStartedService()).create();
	}

	private List<String> unity()
	{
		// Only INFO lines count here; logged() searches lines of every level.
		return ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.type == Log.INFO)
				.map(l -> l.msg.replace("ObbDownloaderJavaListener.AndroidReceiveMessage", "")).collect(Collectors.toList());
	}

	private boolean waitFor(String message, long millis) throws InterruptedException
	{
		// Checks, then sleeps 20 ms, until the deadline, so 10000 ms allows about 500 checks. A
		// message counts if it starts with the given text.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			if (unity().stream().anyMatch(m -> m.startsWith(message)))
			{
				return true;
			}
		}
		return false;
	}

	private boolean logged(String text)
	{
		return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.contains(text));
	}

	private static int requiredResult() throws Exception
	{
		// getDeclaredMethod finds the private method on DownloadClient itself, and setAccessible
		// lets it be called.
		Method required = DownloadClient.class.getDeclaredMethod("GetRequiredResult");
		required.setAccessible(true);
		return (Integer) required.invoke(new DownloadClient());
	}

	@Test
	public void downloadsTheFileIntoTheExpansionFolderWithProgress() throws Exception
	{
		startDownload().startCommand(0, 1);
		assertTrue(waitFor("(DownloadComplete;)", 10000));
		List<String> messages = unity();
		// The last message is DownloadComplete, and the one before it reports 300000 of 300000;
		// every earlier one is a NewProgress whose first field is the total.
		assertEquals("(NewProgress;" + SIZE + ";" + SIZE + ";)", messages.get(messages.size() - 2));
		assertTrue(messages.subList(0, messages.size() - 1).stream().allMatch(m -> m.startsWith("(NewProgress;" + SIZE + ";")));
		// The saved file must match the served bytes exactly.
		assertArrayEquals(m_content, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Android/obb/com.selnolia/" + OBB).toPath()));
		assertEquals(0, requiredResult());
	}

	@Test
	public void withoutNetworkTellsUnity()
	{
		shadowOf((ConnectivityManager) m_activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startDownload().startCommand(0, 1);
		// Without a network, this is the only message, and the server never receives a request.
		assertEquals(List.of("(UnavailableNetvork;)"), unity());
		assertTrue(m_server.received.isEmpty());
	}

	@Test
	public void requiredResultFollowsTheRecord() throws Exception
	{
		DownloadsDB db = DownloadsDB.getDB(m_activity);
		// A record for the file and the metadata are set directly in the downloads database, then
		// varied one at a time.
		db.updateDownload(new DownloadInfo(OBB, 3, 3));
		db.updateMetadata(1, 0);
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.selnolia/" + OBB);
		obb.getParentFile().mkdirs();
		Files.write(obb.toPath(), new byte[3]);
		// Metadata (1, 0) with the 3-byte file present gives 0.
		assertEquals(0, requiredResult());
		db.updateMetadata(2, 0);
		// Metadata (2, 0) gives 1.
		assertEquals(1, requiredResult());
		db.updateMetadata(1, 4);
		// Metadata (1, 4) gives 2.
		assertEquals(2, requiredResult());
		db.updateMetadata(1, 0);
		obb.delete();
		// Back at (1, 0) but with the file deleted, the result is 2.
		assertEquals(2, requiredResult());
	}

	@Test
	public void buttonsReachTheServiceAndMessagesReachUnity() throws Exception
	{
		ServiceController<UnityDownloaderService> service = startDownload();
		// Pause is pressed before the service's startCommand, and its state change is logged once
		// the looper runs.
		DownloadClient.OnPauseButtonClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("onDownloadStateChanged() state: 7"));
		service.startCommand(0, 1);
		assertTrue(waitFor("(NewProgress;" + SIZE + ";", 10000));
		// While paused, a progress message still comes, but no completion within 300 ms.
		assertFalse(waitFor("(DownloadComplete;)", 300));

		DownloadClient.OnResumeButtonClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Resume moves to state 4, and the download runs to completion.
		assertTrue(logged("onDownloadStateChanged() state: 4"));
		assertTrue(waitFor("(DownloadComplete;)", 10000));

		// Empties the stopped-service record, so the next read sees only the stop caused by
		// OnStopButtonClick.
		while (shadowOf(m_activity).getNextStoppedService() != null)
		{
		}
		DownloadClient.OnStopButtonClick();
		assertEquals(UnityDownloaderService.class.getName(), shadowOf(m_activity).getNextStoppedService().getComponent().getClassName());
		DownloadClient.OnWiFiSettingButtonClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(m_activity).getNextStartedActivity().getAction());
		DownloadClient.SendDownloadMessage("Checking files");
		DownloadClient.SendContinueDownloading();
		List<String> messages = unity();
		// Both messages are the last two logged, in call order.
		assertEquals(List.of("(DownloadMessage;Checking files;)", "(DownloadContinued;)"), messages.subList(messages.size() - 2, messages.size()));
	}
}
