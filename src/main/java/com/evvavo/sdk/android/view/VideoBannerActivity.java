/*
 * Plays a cached video ad full screen, then swaps it for an HTML end card in a WebView with close
 * and repeat buttons. Intent extras supply the video file name, the HTML, a place id, an event
 * name and a listener hash. Lifecycle events go out as local broadcasts carrying those values.
 * onCreate builds the containers, browser, timer and video view, and the listener setup starts
 * playback at once. Completion hides the video and shows the browser, while a playback error or
 * any link tap ends the activity. A shared Handler runs a once-a-second countdown that onPause
 * stops and onResume restarts.
 */
package com.evvavo.sdk.android.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.resources.CloseButtons;
import com.evvavo.sdk.android.resources.RepeatButtons;
import com.evvavo.sdk.android.view.thirdParty.DirectDealsBannerController;

public class VideoBannerActivity extends Activity {

	/**
	 * Size in density-independent units; getButtonSize scales it by screen density.
	 */
	private static final int BUTTON_SIZE = 40;

    /**
     * These keys are read from the launching intent and reused as extras on every outgoing
     * broadcast.
     */
    public static final String PACKAGE_NAME = "packageName";
    public static final String PLACE_ID = "placeId";
    public static final String EVENT_NAME = "eventName";
    public static final String LISTENER_HASH = "listenerHash";
	/**
	 * Its value is appended to the cache directory path in initVideoView, so it is treated as a
	 * relative file name.
	 */
	public static final String VIDEO_URL = "VIDEO_URL";
	public static final String HTML_BODY = "HTML_BODY";
	/**
	 * Action strings sent through LocalBroadcastManager, so they reach only receivers inside this
	 * app's process.
	 */
	public static final String ON_SHOW_BROADCAST = "dd_video_onshow_broadcast";
	public static final String ON_CLICK_BROADCAST = "dd_video_onclick_broadcast";
	public static final String ON_STARTED_BROADCAST = "dd_video_onstarted_broadcast";
	public static final String ON_CLOSE_BROADCAST = "dd_video_onclose_broadcast";
    public static final String ON_RECEIVE_BROADCAST = "dd_video_onreceive_broadcast";
    public static final String ON_FAILED_BROADCAST = "dd_video_onfailed_broadcast";
    public static final String ON_FINISHED_BROADCAST = "dd_video_onfinished_broadcast";

	String htmlBody;
	Uri videoHost;
    private String placeId;
    private String eventName;

	private RelativeLayout mainVideoBannerActivity;
	private RelativeLayout mainVideoView;
	private RelativeLayout mainBrowserView;
	private TextView videoTimer;
	/**
	 * These three flags keep the show, click and finished broadcasts to one each; startVideo
	 * resets all three.
	 */
	private boolean isShowed;
	private boolean isClicked;
	private boolean isCompleted;
	/**
	 * Created while the activity is constructed on the main thread, so the timer runnable posted
	 * to it runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * Falls back to 0 when the intent has no LISTENER_HASH extra.
	 */
	private int listenerHash;

	VideoView videoView;

    @Override
    public void onBackPressed() {
        // Back is ignored until the video has completed once, so the ad cannot be skipped this
        // way.
        if (isCompleted) {
            sendEventBroadcast(ON_CLOSE_BROADCAST);
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON, WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// Keeps the display awake during playback; onPause and onResume also toggle keep-screen-on
		// on the VideoView itself.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// initParams must run first because initBrowser reads htmlBody and initVideoView reads
		// videoHost. initContainers must precede the other init calls, which add views into its
		// containers.
		initParams();
		initContainers();
		initBrowser();
		initVideoTimer();
		initVideoView();

		// The browser stays hidden until the completion listener reveals it.
		mainBrowserView.setVisibility(View.INVISIBLE);
        mainVideoView.setVisibility(View.VISIBLE);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		setContentView(mainVideoBannerActivity, params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback and the countdown stop together; onResume restarts both, posting the timer
		// again one second later.
		videoView.pause();
		videoView.setKeepScreenOn(false);
		handler.removeCallbacks(updateTimerThread);
	}

	@Override
	protected void onResume() {
		super.onResume();
		videoView.start();
		videoView.setKeepScreenOn(true);
		handler.postDelayed(updateTimerThread, 1000);
	}

	private void initBrowser() {
		WebView browser = new WebView(this);
		browser.setScrollContainer(false);
		browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		browser.setVerticalScrollBarEnabled(false);
		browser.setHorizontalScrollBarEnabled(false);
		try {
			WebSettings browserSettings = browser.getSettings();
			// If settings access throws, the error is logged and the page still loads, only
			// without JavaScript.
			browserSettings.setJavaScriptEnabled(true);
		} catch (Exception e) {
			AdsLogger.error("Direct Deals html code wrong: ", e);
		}

		browser.setWebViewClient(mWebClient);

		// A null base URL means relative links in the HTML have no base to resolve against.
		browser.loadDataWithBaseURL(null, htmlBody, "text/html", "UTF-8", null);
		mainBrowserView.addView(browser, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The buttons are added after the WebView so they sit on top of it.
		addCloseButton();
		addRepeatButton();
	}

	private void initContainers() {
		mainVideoBannerActivity = new RelativeLayout(this);
		mainBrowserView = new RelativeLayout(this);
		mainVideoView = new RelativeLayout(this);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mainVideoBannerActivity.setBackgroundColor(Color.rgb(0x0, 0x0, 0x0));

		// The video container is added second, so it draws above the browser while both are
		// present.
		mainVideoBannerActivity.addView(mainBrowserView, params);
		mainVideoBannerActivity.addView(mainVideoView, params);
	}

	private void initParams() {
		if (getIntent() != null) {
			videoHost = Uri.parse(getIntent().getStringExtra(VIDEO_URL));
			htmlBody = getIntent().getStringExtra(HTML_BODY);
            placeId = getIntent().getStringExtra(PLACE_ID);
            eventName = getIntent().getStringExtra(EVENT_NAME);
            listenerHash = getIntent().getIntExtra(LISTENER_HASH, 0);
		}
	}

	private void initVideoTimer() {
		videoTimer = new TextView(this);
		mainVideoView.addView(videoTimer, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		final RelativeLayout.LayoutParams videoTimerParams = (RelativeLayout.LayoutParams) videoTimer.getLayoutParams();
		videoTimerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Placeholder text, replaced with the real remaining time once the video is prepared.
		videoTimer.setText("xx seconds");
		videoTimer.bringToFront();
	}

	private void initVideoView() {
		videoView = new VideoView(this);
		mainVideoView.addView(videoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

		// Picks the cache root: external storage when writable, otherwise the app's private files
		// directory. For example, videoHost "ad.mp4" becomes "<external root>/mntpCache/ad.mp4".
		if (DirectDealsBannerController.isExternalStorageWritable()) {
			videoView.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory() + "/mntpCache/" + videoHost));
			AdsLogger.Log("Video banner loaded successfully from: " + Uri.parse(Environment.getExternalStorageDirectory() + "/mntpCache/" + videoHost));
		} else {
			videoView.setVideoURI(Uri.parse(getApplicationContext().getFilesDir() + "/mntpCache/" + videoHost));
			AdsLogger.Log("Video banner loaded successfully from: " + Uri.parse(getApplicationContext().getFilesDir() + "/mntpCache/" + videoHost));
		}

		// Listeners are attached before startVideo runs, so prepare, error and completion events
		// from this first start are caught.
		setupVideoViewListeners();
	}

	/**
	 * Each broadcast carries the package name, place id, event name and listener hash, so a
	 * receiver can tell which ad request the event belongs to.
	 */
	private void sendEventBroadcast(String broadcastType) {
		Intent event = new Intent(broadcastType);
		event.putExtra(PACKAGE_NAME, this.getPackageName());
        event.putExtra(PLACE_ID, placeId);
        event.putExtra(EVENT_NAME, eventName);
        event.putExtra(LISTENER_HASH, listenerHash);
		LocalBroadcastManager.getInstance(this).sendBroadcast(event);
    }

	private void addCloseButton() {
		ImageButton closeButton = new ImageButton(this);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		closeButton.setImageBitmap(CloseButtons.load(getDensityDpi()));
		int buttonSize = getButtonSize();
		mainBrowserView.addView(closeButton, buttonSize, buttonSize);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendEventBroadcast(ON_CLOSE_BROADCAST);
				finish();
			}
		});
		closeButton.bringToFront();
	}

	/**
	 * Truncates to whole pixels; at density 2.0 the 40 unit size becomes 80 px, and at 1.5 it
	 * becomes 60 px.
	 */
	private int getButtonSize() {
		return (int) (BUTTON_SIZE * getDensity());
	}

	private float getDensity() {
		return getResources().getDisplayMetrics().density;
	}

	private int getDensityDpi() {
		return getResources().getDisplayMetrics().densityDpi;
	}

	private void addRepeatButton() {
		ImageButton repeatButton = new ImageButton(this);
		repeatButton.setImageBitmap(RepeatButtons.load(getDensityDpi()));
		repeatButton.setBackgroundColor(Color.TRANSPARENT);
		int buttonSize = getButtonSize();
		mainBrowserView.addView(repeatButton, buttonSize, buttonSize);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) repeatButton.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		repeatButton.bringToFront();
		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The completion listener removed the video container, so it is added back here.
				// Added last, it draws above the browser. isCompleted is not reset, so the
				// finished broadcast is not sent again and back stays enabled.
				mainVideoBannerActivity.addView(mainVideoView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				mainBrowserView.setVisibility(View.INVISIBLE);
				videoView.start();
			}
		});
	}

	private Runnable updateTimerThread = new Runnable() {

		@Override
		public void run() {
			// Remaining time in whole seconds by integer division. For example, a duration of
			// 30000 ms at position 12500 ms gives 17500 / 1000 = 17 seconds.
			videoTimer.setText((videoView.getDuration() - videoView.getCurrentPosition()) / 1000 + " seconds");
			// Reposts itself every second until a removeCallbacks call in onPause or onCompletion
			// stops the loop.
			handler.postDelayed(this, 1000);
		}
	};

	private void startVideo() {
		try {
			isShowed = false;
			isCompleted = false;
			isClicked = false;
			videoView.start();
			// The started broadcast is sent right after start returns, before onPrepared fires.
			sendEventBroadcast(ON_STARTED_BROADCAST);
		} catch (final Exception e) {
			AdsLogger.error("Video file playing error: ", e);
		}
	}

	private void setupVideoViewListeners() {
		// Returning true marks the error as handled, so MediaPlayer does not also call the
		// completion listener. The video container is removed and the activity closes after the
		// failed broadcast.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(final MediaPlayer mp, final int what, final int extra) {
				AdsLogger.Log("Video play error");
				sendEventBroadcast(ON_FAILED_BROADCAST);
				mainVideoBannerActivity.removeView(mainVideoView);
				finish();
				return true;
			}

		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(final MediaPlayer mp) {
				if (!isShowed) {
					// We'll send ShowBroadcast only once
					sendEventBroadcast(ON_SHOW_BROADCAST);
					isShowed = true;
				}
				// Shows the remaining time at once rather than waiting one second for the first
				// timer tick.
				videoTimer.setText((videoView.getDuration() - videoView.getCurrentPosition()) / 1000 + " seconds");
				handler.postDelayed(updateTimerThread, 1000);
				AdsLogger.Log("Video prepared");
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				// Only the first completion sends the finished broadcast; replays from the repeat
				// button still run the rest of this listener.
				if (!isCompleted) {
					sendEventBroadcast(ON_FINISHED_BROADCAST);
					isCompleted = true;
				}
				AdsLogger.Log("Video stoped");
				handler.removeCallbacks(updateTimerThread);
				// Stops the countdown, drops the video container and raises the browser to show
				// the end card.
				mainVideoBannerActivity.removeView(mainVideoView);
				mainBrowserView.bringToFront();
				mainBrowserView.setVisibility(View.VISIBLE);
			}
		});
		startVideo();
	}

	private WebViewClient mWebClient = new WebViewClient() {
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
		}

		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			Log.d("WebView error loading: ", description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			String destinationUrl = "unknown";
			if (Uri.parse(url).isHierarchical()) {
				Log.d("Hierarchical uri: ", url);
				showRedirection(url);
			} else {
				// Opaque links carry either a direct target or a store app id
				int redirectToIndex = url.indexOf("redirect_to:");
				int appIdIndex = url.indexOf("app_id:");
				if (redirectToIndex >= 0) {
					destinationUrl = url.substring(redirectToIndex + "redirect_to:".length());
					showRedirection(destinationUrl);
				} else if (appIdIndex >= 0) {
					destinationUrl = url.substring(appIdIndex + "app_id:".length());
					String marketRedirectUrl = "http://play.google.com/store/apps/details?id=" + destinationUrl;
					showRedirection(marketRedirectUrl);
				} else {
					AdsLogger.Log("Unknown type of link: " + url);
				}
				// destinationUrl stays "unknown" when neither marker is present.
				Log.d("new URL: ", destinationUrl + ")");
			}
			Log.d("Redirect to: ", url);
			// Any tap sends a click broadcast (once only) and then a close broadcast, and the
			// activity ends even if no handler opened the link.
			if (!isClicked) {
				sendEventBroadcast(ON_CLICK_BROADCAST);
				isClicked = true;
			}
			sendEventBroadcast(ON_CLOSE_BROADCAST);
			finish();
			return true;
		}

	};

	/**
	 * Opens the path with ACTION_VIEW; a missing handler or any other failure is only logged, and
	 * the activity finishes in every case.
	 */
	private void showRedirection(final String path) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
		} catch (final ActivityNotFoundException e) {
			AdsLogger.Log(String.format("May be used wrong URL [%s], exception: %s", path, e.toString()));
		} catch (final Exception e) {
			AdsLogger.Log("Exception: " + e.toString());
		}

		finish();
	}

}
