package com.unity3d.plugin.downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The download service DownloadClient starts and stops. StartDownloadOBB sets the public key
 * before each start; the licence check of a download from Google's servers uses it.
 */
public class UnityDownloaderService extends DownloaderService
{
	public static String BASE64_PUBLIC_KEY = "";

	@Override
	public String getPublicKey()
	{
		return BASE64_PUBLIC_KEY;
	}
}
