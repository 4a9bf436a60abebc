package com.evvavo.sdk.android.utils.vast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.view.VideoBannerActivity;
import com.evvavo.sdk.android.view.thirdParty.DirectDealsBannerController;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Plays a VAST ad: the document's first MediaFile is cached like a direct-deal video and played by
 * VideoBannerActivity, whose end card links to the ClickThrough. Its broadcasts become the
 * listener's click, on close complete (when the video finished) or else dismiss, and an error when
 * the video can't be played.
 */
public class VASTPlayer {

    /**
     * VAST error codes: the XML can't be parsed, the video file can't be fetched, no MediaFile, the
     * video can't be played.
     */
    public static final int ERROR_XML_PARSE = 100;
    public static final int ERROR_FILE_NOT_FOUND = 401;
    public static final int ERROR_NO_MEDIA_FILE = 403;
    public static final int ERROR_MEDIA_FILE_NOT_PLAYED = 405;

    public interface VASTPlayerListener {
        void vastReady();

        void vastError(int errorCode);

        void vastClick();

        void vastComplete();

        void vastDismiss();
    }

    private final Context context;
    private final VASTPlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String fileName;
    private String clickThrough;
    private boolean completed;

    public VASTPlayer(Context context, VASTPlayerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the document, then fetches its video on another thread; ready or error comes on the UI
     * thread.
     */
    public void loadVideoWithData(String xml) {
        final String mediaFile;
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
            mediaFile = firstText(document, "MediaFile");
            clickThrough = firstText(document, "ClickThrough");
        } catch (Exception e) {
            AdsLogger.error("VAST document unreadable", e);
            listener.vastError(ERROR_XML_PARSE);
            return;
        }
        if (mediaFile == null) {
            listener.vastError(ERROR_NO_MEDIA_FILE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                fileName = DirectDealsBannerController.cacheVideo(context, mediaFile);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fileName != null) {
                            listener.vastReady();
                        } else {
                            listener.vastError(ERROR_FILE_NOT_FOUND);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing until the video is ready.
     */
    public void play() {
        if (fileName == null) {
            return;
        }
        completed = false;
        String endCard = clickThrough == null ? "<html><body></body></html>"
                : "<html><body><a href=\"" + TextUtils.htmlEncode(clickThrough) + "\">Learn more</a></body></html>";
        DirectDealsBannerController.showVideo(context, fileName, endCard, null, null, hashCode(), receiver);
    }

    private static String firstText(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        if (nodes.getLength() == 0) {
            return null;
        }
        String text = nodes.item(0).getTextContent().trim();
        return text.length() == 0 ? null : text;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(VideoBannerActivity.LISTENER_HASH, 0) != VASTPlayer.this.hashCode()) {
                return;
            }
            String action = intent.getAction();
            if (VideoBannerActivity.ON_CLICK_BROADCAST.equals(action)) {
                listener.vastClick();
            } else if (VideoBannerActivity.ON_FINISHED_BROADCAST.equals(action)) {
                completed = true;
            } else if (VideoBannerActivity.ON_CLOSE_BROADCAST.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                if (completed) {
                    listener.vastComplete();
                } else {
                    listener.vastDismiss();
                }
            } else if (VideoBannerActivity.ON_FAILED_BROADCAST.equals(action)) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                listener.vastError(ERROR_MEDIA_FILE_NOT_PLAYED);
            }
        }
    };
}
