/*
 * Runs ad-server requests on the thread of the looper it is given, and hands banner results back
 * through three abstract process methods. The public register and schedule methods refresh the
 * dynamic device info and queue a typed message. handleMessage dispatches each message to a
 * private method that builds a request with ApiRequestBuilder, sends it through NetworkUtils,
 * parses the JSON reply and stores the returned session token in the shared BannerConfiguration. A
 * banner load also stores the banner token and retry flag, and turns any exception into an
 * ErrorResponse. Report failures are only logged.
 */
package com.evvavo.sdk.android.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.datasource.ApiRequestBuilder;
import com.evvavo.sdk.android.datasource.jsonworkers.BannerResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.ClickResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.ExternalReportResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.ImpressionResponseParser;
import com.evvavo.sdk.android.datasource.jsonworkers.VideoReportResponseParser;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.responce.ClickResponse;
import com.evvavo.sdk.android.datasource.responce.ErrorResponse;
import com.evvavo.sdk.android.datasource.responce.ExternalReportResponse;
import com.evvavo.sdk.android.datasource.responce.ImpressionResponse;
import com.evvavo.sdk.android.datasource.responce.VideoReportResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.datasource.server.NetworkUtils;
import com.evvavo.sdk.android.datasource.server.ServerException;

/**
 * Handles requests in a separate thread and passes the results to the process* methods
 */
public abstract class AbstractSeparateThreadHandler extends Handler {

    /**
     * Converts scheduleBannerLoad's seconds to the millisecond delay Handler expects, e.g. 30 s
     * becomes 30000 ms.
     */
    public static final int SECONDS_TO_MS = 1000;

    /**
     * Message codes; public so the owner can also remove pending loads by code, as
     * BannerView.disableReload does.
     */
    public static final int MESSAGE_LOAD_BANNER = 1;
    public static final int MESSAGE_IMPRESSION = 2;
    public static final int MESSAGE_CLICK = 3;
    public static final int MESSAGE_EXTERNAL_REPORT = 4;
    public static final int MESSAGE_VIDEO_REPORT = 5;

    /**
     * Private so only stop() can queue the looper quit.
     */
    private static final int MESSAGE_CLOSE_HANDLER = 6;

    /**
     * Carried in arg1 of an external-report message, because Message has no field for the enum;
     * onExternalReport maps it back.
     */
    private static final int STATUS_OK = 0;
    private static final int STATUS_ERROR = 1;
    private Context mContext;
    /**
     * The same instance the owning view holds, so token, retry flag and session token written here
     * are seen by the view and by later requests.
     */
    private BannerConfiguration mBannerConfiguration;

    /**
     * Token of the banner currently shown, set by the owner; used for click, impression and video
     * reports, while banner loads and external reports use the configuration's token.
     */
    private String currentToken;

    /**
     * Set once stop() runs and read only through isStopped().
     */
    private boolean stopped;

    /**
     * The looper decides which thread handleMessage, and so every network call, runs on.
     */
    protected AbstractSeparateThreadHandler(Looper looper, Context context, BannerConfiguration bannerConfiguration) {
        super(looper);
        mContext = context;
        this.mBannerConfiguration = bannerConfiguration;
    }

    /**
     * Wraps the exception message, which may be null, into an ErrorResponse with status "ERROR",
     * so local failures reach processErrorResponse the same way server errors do.
     */
    private ErrorResponse buildErrorResponse(Exception e) {
        AdsLogger.Log(Log.getStackTraceString(e), e);
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.responseStatus = "ERROR";
        errorResponse.message = e.getMessage();
        return errorResponse;
    }

    /**
     * False when there is no context or no connected active network. A banner load then takes the
     * error path; the reports return without sending anything.
     */
    private boolean isInternetAvailable() {
        if (mContext != null) {
            ConnectivityManager conMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no default network, hence the null
            // check below.
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isConnected()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Any messageStatus other than STATUS_OK is reported as ERROR.
     */
    private void onExternalReport(String networkId, int messageStatus) {
        ExternalBannerStatus status = (messageStatus == STATUS_OK) ? ExternalBannerStatus.OK : ExternalBannerStatus.ERROR;
        try {
            if (!isInternetAvailable()) {
                return;
            }
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder(mBannerConfiguration, mContext);
            String resultJson = NetworkUtils.getInstance().externalReport(requestBuilder.registerExternalReport(mBannerConfiguration.getToken())
                    .withAdNetworkId(networkId)
                    .withExternalBannerStatus(status)
                    .build());
            ExternalReportResponse response = new ExternalReportResponseParser(resultJson).parse();

            // Every reply carries a fresh session token and TTL, stored so the next request sends
            // it.
            mBannerConfiguration.setSessionToken(response.sessionToken, response.sessionTTL);
        } catch (Exception e) {
            // Failures, including parse errors, are logged and dropped; the report is not retried.
            AdsLogger.error("Failed to register external get!", e);
        }
    }

    private void onLoadNextBanner() {
        try {
            // Device info is refreshed before the connectivity check, so even a failed load leaves
            // it current.
            mBannerConfiguration.update(mContext);
            if (!isInternetAvailable()) {
                // Thrown rather than returned so the catch below turns it into an error response
                // and the owner's error path runs.
                throw new ServerException("No internet connection");
            }
            // Without a pending retry the old token is cleared; with retryGet set, the token from
            // the last reply stays in the configuration for this request.
            if (!mBannerConfiguration.isRetryGet()) {
                resetToken();
            }

            ApiRequestBuilder requestBuilder = new ApiRequestBuilder(mBannerConfiguration, mContext);
            String resultJson = NetworkUtils.getInstance().getBanner(requestBuilder.bannerRequest().build());
            BannerResponse response = new BannerResponseParser(resultJson).parse();
            // Stored before isOk() is checked, so even an error reply updates token, retry flag
            // and session token.
            mBannerConfiguration.setSessionToken(response.sessionToken, response.sessionTTL);
            mBannerConfiguration.setToken(response.token);
            mBannerConfiguration.setRetryGet(response.retryGet);

            // An error status wins; an OK reply that is neither kind reaches no process method.
            if (!response.isOk()) {
                processErrorResponse(response);
            } else if (response.isEvvaVoBanner()) {
                processEvvaVoBannerResponse(response);
            } else if (response.isExternalBanner()) {
                processExternalBannerResponse(response);
            }
        } catch (Exception e) {
            processErrorResponse(buildErrorResponse(e));
        }

    }

    private void onRegisterClick(String networkId) {
        try {
            if (!isInternetAvailable()) {
                return;
            }
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder(mBannerConfiguration, mContext);
            String resultJson = NetworkUtils.getInstance()
                    .click(requestBuilder.registerClick(currentToken).withAdNetworkId(networkId).build());
            ClickResponse response = new ClickResponseParser(resultJson).parse();

            mBannerConfiguration.setSessionToken(response.sessionToken, response.sessionTTL);
        } catch (Exception e) {
            AdsLogger.error("Failed to register click!", e);
        }
    }

    private void onVideoReport(String networkId) {
        try {
            if (!isInternetAvailable()) {
                return;
            }
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder(mBannerConfiguration, mContext);
            String resultJson = NetworkUtils.getInstance()
                    .videoReport(requestBuilder.registerVideoReport(currentToken).withAdNetworkId(networkId).build());
            VideoReportResponse response = new VideoReportResponseParser(resultJson).parse();

            mBannerConfiguration.setSessionToken(response.sessionToken, response.sessionTTL);
        } catch (Exception e) {
            AdsLogger.error("Failed to register video completed!", e);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Prefixed with the thread id so logs show the request ran off the caller's thread.
        AdsLogger.Log(getLooper().getThread().getId() + " handleMessage: " + msg.toString());

        // obj holds the network id (null for the SDK's own banners); arg1 is read only for the
        // external report.
        switch (msg.what) {
            case MESSAGE_LOAD_BANNER:
                onLoadNextBanner();
                break;
            case MESSAGE_IMPRESSION:
                onImpression((String) msg.obj);
                break;
            case MESSAGE_CLICK:
                onRegisterClick((String) msg.obj);
                break;
            case MESSAGE_EXTERNAL_REPORT:
                onExternalReport((String) msg.obj, msg.arg1);
                break;
            case MESSAGE_VIDEO_REPORT:
                onVideoReport((String) msg.obj);
                break;
            case MESSAGE_CLOSE_HANDLER:
                Log.d("ThreadHandler ", "quit " + toString());
                // After the quit the looper's thread ends and no later message is handled.
                getLooper().quit();
                break;
            default:
                break;
        }
    }

    /**
     * Protected so a subclass can gate impressions; BannerView's subclass skips them while the
     * view is not shown.
     */
    protected void onImpression(String networkId) {
        try {
            if (!isInternetAvailable()) {
                return;
            }
            ApiRequestBuilder requestBuilder = new ApiRequestBuilder(mBannerConfiguration, mContext);
            String resultJson = NetworkUtils.getInstance().impression(
                    requestBuilder.registerImpression(currentToken).withAdNetworkId(networkId).build());
            ImpressionResponse response = new ImpressionResponseParser(resultJson).parse();

            mBannerConfiguration.setSessionToken(response.sessionToken, response.sessionTTL);
        } catch (Exception e) {
            AdsLogger.error("Failed to register impression!", e);
        }
    }

    /**
     * Called on the handler thread, so implementations must move to the UI thread before touching
     * views.
     */
    abstract void processErrorResponse(BaseResponse response);

    abstract void processExternalBannerResponse(BannerResponse response);

    abstract void processEvvaVoBannerResponse(BannerResponse response);

    public void registerClick() {
        // A null network id stands for the SDK's own banner.
        registerClick(null);
    }

    public void registerClick(String networkId) {
        // Refreshed at call time; the request itself is built later on the handler thread from
        // whatever the configuration holds then.
        mBannerConfiguration.update(mContext);
        sendMessage(obtainMessage(MESSAGE_CLICK, networkId));
    }

    public void registerExternalReport(String networkId, ExternalBannerStatus status) {
        mBannerConfiguration.update(mContext);
        // Status goes in arg1, arg2 is 0, the network id in obj.
        sendMessage(obtainMessage(MESSAGE_EXTERNAL_REPORT,
                (status == ExternalBannerStatus.OK) ? STATUS_OK : STATUS_ERROR, 0, networkId));
    }

    public void registerImpression() {
        registerImpression(null);
    }

    public void registerImpression(String networkId) {
        mBannerConfiguration.update(mContext);
        sendMessage(obtainMessage(MESSAGE_IMPRESSION, networkId));
    }

    public void registerVideoReport(String networkId) {
        mBannerConfiguration.update(mContext);
        sendMessage(obtainMessage(MESSAGE_VIDEO_REPORT, networkId));
    }

    public void resetRetryGet() {
        // With the flag cleared, the next onLoadNextBanner resets the token before requesting.
        mBannerConfiguration.setRetryGet(false);
    }

    public void resetToken() {
        mBannerConfiguration.setToken(null);
    }

    public void scheduleBannerLoad(int timeOutSeconds) {
        AdsLogger.Log("Schedule next update: " + timeOutSeconds);
        // Removing first keeps at most one load pending: scheduling 30 s and then 0 s leaves only
        // the immediate load. Handler treats a negative delay as zero.
        removeMessages(MESSAGE_LOAD_BANNER);
        sendMessageDelayed(obtainMessage(MESSAGE_LOAD_BANNER), SECONDS_TO_MS * timeOutSeconds);
    }

    /**
     * Must be set before the impression or click for a banner is queued, since those requests read
     * it when handled.
     */
    public void setCurrentToken(String token) {
        currentToken = token;
    }

    /**
     * Drops the pending banner load, then quits the looper; the quit is queued like other messages,
     * so the reports already posted are sent first. Messages sent after stop are dropped.
     */
    public void stop() {
        AdsLogger.Log("Handler will be clear and stop");
        stopped = true;
        removeMessages(MESSAGE_LOAD_BANNER);
        sendEmptyMessage(MESSAGE_CLOSE_HANDLER);
    }

    boolean isStopped() {
        return stopped;
    }
}
