// Stand-in for Google's expansion-file downloader library: turns the service's Messenger, handed
// to the client on connection, into an IDownloaderService that sends it the client's requests.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(MSG_REQUEST_PAUSE_DOWNLOAD);
            }

            @Override
            public void requestContinueDownload() {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD);
            }

            private void send(int what) {
                try {
                    service.send(Message.obtain(null, what));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
