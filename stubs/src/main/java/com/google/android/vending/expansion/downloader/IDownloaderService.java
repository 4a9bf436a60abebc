// Stand-in for Google's expansion-file downloader library: the requests a client sends its
// download service.
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService {
    void requestPauseDownload();

    void requestContinueDownload();
}
