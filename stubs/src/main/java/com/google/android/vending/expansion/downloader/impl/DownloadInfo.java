// Stand-in for Google's expansion-file downloader library: the record of one file's download.
package com.google.android.vending.expansion.downloader.impl;

public class DownloadInfo {
    public String mFileName;
    public long mTotalBytes;
    public long mCurrentBytes;

    public DownloadInfo(String fileName, long totalBytes, long currentBytes) {
        mFileName = fileName;
        mTotalBytes = totalBytes;
        mCurrentBytes = currentBytes;
    }
}
