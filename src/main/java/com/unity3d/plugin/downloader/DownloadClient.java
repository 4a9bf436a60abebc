/*
 * Connects a Unity game to an expansion-file download service. Unity calls StartDownloadOBB, which
 * stores the download source, file name and size in static fields, sets the public key on
 * UnityDownloaderService and starts that service. When the service connects, onServiceConnected
 * builds the proxy that the pause and resume handlers depend on. Status goes back to Unity as
 * semicolon-ended strings sent to the AndroidReceiveMessage method of the
 * ObbDownloaderJavaListener object. All state except mState is static, so it is shared across
 * instances.
 */
package com.unity3d.plugin.downloader;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.google.android.vending.expansion.downloader.impl.DownloadsDB;
import com.unity3d.player.UnityPlayer;

public class DownloadClient implements IDownloaderClient
{
	private static final String LOG_TAG = "OBB";
	private static final String UNITY_OBJECT = "ObbDownloaderJavaListener";

	/**
	 * Stays null until a non-empty URI is passed to StartDownloadOBB. An empty URI later leaves an
	 * earlier value in place and only switches sm_isDownloadFromGoogleServer back to true.
	 */
	private static String sm_downloadURI = null;
	private static boolean sm_isDownloadFromGoogleServer = true;
	/**
	 * Set only by the four-argument StartDownloadOBB and read through IsNeedRefreshDownloadState.
	 */
	private static boolean m_isNeedRefreshDownlaodState = false;
	private static String sm_expansionFileName;
	private static long sm_obbFileSize;
	public static IDownloaderClient thisClient;
	private int mState;

	/**
	 * Null until onServiceConnected runs, so OnPauseButtonClick and OnResumeButtonClick need the
	 * service to have connected first.
	 */
	private static IDownloaderService mRemoteService;

	public static String GetDownloadURI()
	{
		return sm_downloadURI;
	}

	public static String GetExpansionFileName()
	{
		return sm_expansionFileName;
	}

	public static long GetExpansionFileSize()
	{
		return sm_obbFileSize;
	}

	/**
	 * The result starts as 0 and becomes 1 when the version codes differ. The database status
	 * check can then raise it to 2. For example, a version mismatch with status 0 and every file
	 * present gives 1. The same mismatch with one file missing gives 2.
	 */
	private int GetRequiredResult()
	{
		int res = 0;
		//0 - obb present, nothing to do
		//1 - LVL check
		//2 - new obb download (or continue downloading)

		String szPackageName = UnityPlayer.currentActivity.getPackageName();
		PackageInfo pi = null;
		try
		{
			pi = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(szPackageName, 0);
		}
		catch (Exception e)
		{
			UnityLog("PackageInfo exception: " + e.getMessage());
		}

		DownloadsDB downLoadDB = DownloadsDB.getDB(UnityPlayer.currentActivity);

		if (isLVLCheckRequired(downLoadDB , pi))
		{
			UnityLog("Lvl check request");
			res = 1;
		}

		// status 0: no download currently in progress
		if (0 == downLoadDB.mStatus)
		{
			DownloadInfo[] infos = downLoadDB.getDownloads();
			if (infos != null)
			{
				UnityLog("QuantitOfDownloads = " + infos.length);
			}
			else
			{
				UnityLog("infos NULLLL!");
			}
			if (infos != null)
			{
				for( DownloadInfo info : infos )
				{
					UnityLog("GET DOWNLOAD DATA!!");
					// The final true asks the helper to treat a size mismatch against mTotalBytes
					// as a missing file. The first missing file marks the database status -1 and
					// ends the scan.
					if (!Helpers.doesFileExist(UnityPlayer.currentActivity, info.mFileName, info.mTotalBytes, true))
					{
						res = 2;
						downLoadDB.updateStatus(-1);
						break;
					}
				}
			}
		}
		else
		{
			// Any nonzero status counts as a download still to be started or finished.
			res = 2;
		}

		return res;
	}

	public static boolean IsDownloadFromGoogleServer()
	{
		return sm_isDownloadFromGoogleServer;
	}

	public static boolean IsNeedRefreshDownloadState()
	{
		return m_isNeedRefreshDownlaodState;
	}

	public static void OnPauseButtonClick()
	{
		UnityLog("OnPauseButtonClick()");
		mRemoteService.requestPauseDownload();
	}

	public static void OnResumeButtonClick()
	{
		UnityLog("OnResumeButtonClick()");
		mRemoteService.requestContinueDownload();
	}

	public static void OnStopButtonClick()
	{
		UnityLog( " OnStopButtonClick() ");
		// Stops the service outright rather than pausing it through the remote proxy.
		Intent intent = new Intent(UnityPlayer.currentActivity, UnityDownloaderService.class);
		UnityPlayer.currentActivity.stopService(intent);
	}

	public static void OnWiFiSettingButtonClick()
	{
		UnityLog("OnWiFiSettingButtonClick");
		UnityPlayer.currentActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	public static void SendContinueDownloading()
	{
		UnityLog("SendContinueDownloading()");
		// Each message is a name followed by a semicolon. Arguments, when present, are also
		// semicolon-terminated.
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "AndroidReceiveMessage", "DownloadContinued;");
	}

	public static void SendDownloadComplete()
	{
		UnityLog("SendDownloadComplete()");

		// The service is stopped before Unity is told the download is complete.
		Intent intent = new Intent(UnityPlayer.currentActivity, UnityDownloaderService.class);
		UnityPlayer.currentActivity.stopService(intent);

		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "AndroidReceiveMessage", "DownloadComplete;");
		return;
	}

	public static void SendDownloadMessage(String text)
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "AndroidReceiveMessage", "DownloadMessage;" +  text + ";");
	}

	public static void SendInfoAboutUnavailableNetwork()
	{
		UnityLog("SendInfoAboutUnavailableNetwork()");
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "AndroidReceiveMessage", "UnavailableNetvork;");
	}

	public static void SendProgressToUnityDownloader(DownloadProgressInfo progressInfo)
	{
		UnityLog("SendProgressToUnityDownloader():  total:" + progressInfo.mOverallTotal + 
				" overal: " + progressInfo.mOverallProgress + 
				" ");

		// For example, a total of 1000 and progress of 250 sends "NewProgress;1000;250;".
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "AndroidReceiveMessage", "NewProgress;"  + progressInfo.mOverallTotal + ";" + progressInfo.mOverallProgress + ";");
	}

	private static void UnityLog(String msg)
	{
		Log.d("Unity", "Download client: " + msg);
	}

	private static boolean isLVLCheckRequired(DownloadsDB downLoadDB , PackageInfo pi)
	{
		boolean result;
		// Any difference, older or newer, requires the check. For example, a database code of 3
		// and a package code of 4 returns true.
		if (downLoadDB.mVersionCode != pi.versionCode)
		{
			result = true;
			UnityLog("dbVersCode: " + downLoadDB.mVersionCode + " piVersionCode: " + pi.versionCode);
		}
		else 
		{
			result = false;
			UnityLog("dbVersCode: " + downLoadDB.mVersionCode + " piVersionCode: " + pi.versionCode);
		}
		return result;
	}


	public void StartDownloadOBB(String publicKey, String downloadURI)
	{
		UnityLog("StartDownloadOBB()  publicKey: " + publicKey);

		// An empty string selects the Google server. Any other value is stored as the custom
		// download address.
		if (!downloadURI.equals(""))
		{
			sm_downloadURI = downloadURI;
			sm_isDownloadFromGoogleServer = false;
		}
		else
			sm_isDownloadFromGoogleServer = true;

		UnityLog("sm_isDownloadFromGoogleServer: " + sm_isDownloadFromGoogleServer);

		Log.d("Unity", "ON start download obb!");

		// Later calls replace this static reference with the newest client.
		thisClient = this;
		// The key is stored on the service class before the service is started.
		UnityDownloaderService.BASE64_PUBLIC_KEY = publicKey;

		Intent intent = new Intent(UnityPlayer.currentActivity, UnityDownloaderService.class);
		UnityPlayer.currentActivity.startService(intent);
	}

	public void StartDownloadOBB(String downloadURI, String expansionFileName, long obbFileSize, boolean isNeedRefreshDownlaodState)
	{
		UnityLog("StartDownloadOBB() uri: " + downloadURI 
				+ " fileName: " + expansionFileName 
				+ "obbSize: " + obbFileSize + 
				"IsTempFileExist: " + isNeedRefreshDownlaodState);

		m_isNeedRefreshDownlaodState = isNeedRefreshDownlaodState;
		sm_expansionFileName = expansionFileName;
		sm_obbFileSize = obbFileSize;

		StartDownloadOBB("", downloadURI);
	}

	/**
	 * The progress and state callbacks only log. Progress reaches Unity through SendProgressToUnityDownloader.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progressInfo)
	{
		UnityLog("***onDownloadProgress()");
	}
	@Override
	public void onDownloadStateChanged(int newState)
	{
		UnityLog("***onDownloadStateChanged() state: " + newState);
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		UnityLog("***OnServiceConnected() msg: " + m);
		// Each new connection replaces the proxy used by the pause and resume handlers.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	}
}
