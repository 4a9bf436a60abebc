/*
 * Loads one fullscreen ad and shows it at once, after the server's show interval, or when
 * showBanner is called. The ad is either an MRAID interstitial built from HTML the server returns,
 * or a chain of external network controllers tried one after another. Load requests are scheduled
 * on a background SeparateHandler, whose callbacks return to the UI thread through runOnUiThread
 * and end in onEvvaVoBanner, onExternalBanner or onErrorResponse. Those paths share
 * fullScreenState, ready, currentIndex and timeOfLoading. A loaded ad is kept for 60 seconds, and
 * during that time a new load request only repeats onBannerLoaded.
 */
package com.evvavo.sdk.android.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.evvavo.sdk.android.AdsLogger;
import com.evvavo.sdk.android.IFullScreenBannerViewListener;
import com.evvavo.sdk.android.WebViewPopup;
import com.evvavo.sdk.android.datasource.responce.BannerResponse;
import com.evvavo.sdk.android.datasource.responce.BaseResponse;
import com.evvavo.sdk.android.datasource.server.ExternalBannerStatus;
import com.evvavo.sdk.android.utils.GooglePlayUtils;
import com.evvavo.sdk.android.utils.mraid.MRAIDInterstitial;
import com.evvavo.sdk.android.utils.mraid.MRAIDInterstitialListener;
import com.evvavo.sdk.android.utils.mraid.MRAIDNativeFeatureListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalBannerFactory;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenAdListener;
import com.evvavo.sdk.android.view.thirdParty.ExternalFullscreenBannerController;

public class FullScreenBanner {

	/**
	 * Milliseconds per second, used to turn the server's showInterval in seconds into milliseconds
	 * and to log the remaining lifetime in seconds.
	 */
	private static final int TIME_TS_1_S = 1000;
	/**
	 * How long, in milliseconds, a LOADED banner counts as fresh; a load request within this
	 * window fetches nothing.
	 */
	private static final int TIME_LIFE_BANNER = 60000;

	/**
	 * Passed to every MRAIDInterstitial as the native features the creative may call.
	 */
	private static final String[] supportedNativeFeatures =
			new String[] {
		"calendar",
		"inlineVideo",
		"sms",
		"storePicture",
				"tel"
	};

	private MRAIDInterstitial fullScreenMraid;
	protected BannerConfiguration bannerConfiguration;
	private IFullScreenBannerViewListener fullScreenBannerViewListener;
	protected boolean ready;
	private Activity mActivity;
	private Handler showAfterInterval;
	private boolean show;
	private boolean delay;
	private ExternalFullscreenBannerController externalController;
	/**
	 * Position in response.externalBannerInfo of the external network now being tried; it is set
	 * to 0 when a new load starts and when the chain ends.
	 */
	private int currentIndex;
	private SeparateHandler mHandler;
	/**
	 * Time of the last load request; startTimerForDelay measures the show interval from this
	 * moment, not from when loading finished.
	 */
	private long startLoading;
	/**
	 * Time the current banner reached LOADED, compared against TIME_LIFE_BANNER.
	 */
	private long timeOfLoading = System.currentTimeMillis();

	private FullScreenState fullScreenState = FullScreenState.INITIAL;

	/**
	 * Makes sure an MRAID banner reports at most one click; it is cleared again when the next
	 * interstitial reports loaded.
	 */
	private boolean bannerWasClicked;

	protected BannerResponse lastBannerResponse;

	/**
	 * Only openBrowser has an effect; the other native features are only logged.
	 */
	MRAIDNativeFeatureListener mraidNativeFeatureListener =
			new MRAIDNativeFeatureListener() {

		/**
		 * An ad creative invoked playVideo Native Feature
		 */
		public void mraidNativeFeaturePlayVideo(String url) {
			AdsLogger.Log("******  MRAID script try to Play Video ******");
		}

		/**
		 * An ad creative invoked openBrowser Native Feature
		 */
		public void mraidNativeFeatureOpenBrowser(String url) {
            WebViewPopup.showWebViewPopup(url, mActivity, null);
			// The popup opens on every call, but the click listener, the configuration update and
			// the click report run only on the first call per loaded banner.
			if (!bannerWasClicked) {
				if (fullScreenBannerViewListener != null) {
					fullScreenBannerViewListener.onBannerClick();
				}
				bannerConfiguration.update(mActivity);
				mHandler.registerClick();
				bannerWasClicked = true;
			}
            AdsLogger.Log("******  MRAID script try to Open Browser ******");
		}

		/**
		 * An ad creative invoked storePicture Native Feature
		 */
		public void mraidNativeFeatureStorePicture(String url) {
			AdsLogger.Log("******  MRAID script try to Store Picture ******");
		}

		/**
		 * An ad creative invoked use SMS Native Feature
		 */
		public void mraidNativeFeatureSendSms(String url) {
			AdsLogger.Log("******  MRAID script try to Send Sms ******");
		}

		/**
		 * An ad creative invoked use Call Native Feature
		 */
		public void mraidNativeFeatureCallTel(String url) {
			AdsLogger.Log("******  MRAID script try to Call Tel ******");
		}

		/**
		 * An ad creative invoked create Calendar Event Native Feature
		 */
		public void mraidNativeFeatureCreateCalendarEvent(String eventJSON) {
			AdsLogger.Log("******  MRAID script try to Create Calendar Event ******");
		}
	};

/**
 * @deprecated
 * Please use FullScreenBanner(Activity activity, String placementId) instead.
 */
	@Deprecated
	public FullScreenBanner(Activity activity) {
		init(activity);
	}
	/**
	 * The constructor of the FullScreenBanner.
	 *
	 * @param activity
	 *            Required parameter.
	 * @param placementId
	 *            Required parameter.
	 */
	public FullScreenBanner(Activity activity, String placementId) {
		init(activity);
		if (placementId == null) {
			throw new IllegalArgumentException("Parameter placeId can't be null");
		}
		bannerConfiguration.setBannerId(placementId);
	}

	/**
	 * The constructor of the FullScreenBanner.
	 * Contructor with event name as third parameter.
	 *
	 * @param activity
	 *            Required parameter.
	 * @param placementId
	 *            Required parameter.
	 * @param eventName
	 * 			  Required parameter.
	 */
	public FullScreenBanner(Activity activity, String placementId, String eventName) {
		init(activity);
		if (placementId == null) {
			throw new IllegalArgumentException("Parameter placeId can't be null");
		}
		bannerConfiguration.setBannerId(placementId);
		if (eventName == null) {
			throw new IllegalArgumentException("Parameter eventName can't be null");
		}
		bannerConfiguration.setEventName(eventName);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the constructors must run on a thread
	 * that has one; the ad is later shown from that thread.
	 */
	private void init(Activity activity) {
		fullScreenState = FullScreenState.INITIAL;
		timeOfLoading = System.currentTimeMillis();
		this.mActivity = activity;
		showAfterInterval = new Handler();
		bannerConfiguration = new BannerConfiguration(activity);
		bannerConfiguration.setBannerSize(BannerSize.BANNER_SIZE_FULLSCREEN);
		bannerConfiguration.setBannerType(BannerType.FULLSCREEN);

		// Called last because the handler needs mActivity and the bannerConfiguration built above.
		startHandler();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Stops the background load handler and drops a pending delayed show; nothing else is released
	 * here.
	 */
	public void onDestroy() {
		AdsLogger.Log("Unregister broadcast receiver " + mActivity.getPackageName());

		if (mHandler != null) {
			mHandler.stop();
		}
		showAfterInterval.removeCallbacks(runnableDelay);
	}

	/**
	 * method for check readiness of the FullScreenBanner.
	 */
	public boolean isReady() {
		return ready;
	}


	public void loadAndShow() {
		loadAndShowWithDelay(true, false);
	}

	public void loadAndShowWithDelay() {
		loadAndShowWithDelay(true, true);
	}

	public void loadBanner() {
		loadAndShowWithDelay(false, false);
	}

	/**
	 * Example: a banner loaded 30 s ago is LOADED and 30000 is not above 60000, so the else branch
	 * fires onBannerLoaded and logs 60 - 30 = 30 seconds. At 61 s a new load starts. While
	 * LOADING, neither branch matches and the call is ignored.
	 */
	private void loadAndShowWithDelay(boolean show, boolean delay) {
		if (fullScreenState == FullScreenState.INITIAL ||
				(fullScreenState == FullScreenState.LOADED &&
						(System.currentTimeMillis() - timeOfLoading) > TIME_LIFE_BANNER)) {
			fullScreenState = FullScreenState.LOADING;
			this.show = show;
			this.delay = delay;
			currentIndex = 0;
			// Recreates the handler thread if onClose or onDestroy stopped it.
			startHandler();
			startLoading = System.currentTimeMillis();
			AdsLogger.Log("Time FSB started at " + startLoading + " millis");
			bannerConfiguration.update(mActivity);
			mHandler.scheduleBannerLoad(0);

		// Cleared so that a showBanner call during the new load does not show the previous ad.
		ready = false;
		} else if (fullScreenState == FullScreenState.LOADED) {
			if (fullScreenBannerViewListener != null) {
				fullScreenBannerViewListener.onBannerLoaded();
			}
			AdsLogger.Log("Next loadng of fullscreen banner must be after "
					+ (TIME_LIFE_BANNER/TIME_TS_1_S - ((System.currentTimeMillis() - timeOfLoading)/TIME_TS_1_S))
					+ " seconds");
		}
	}
	public void showBanner() {
		// When nothing is ready, the call only cancels a pending delayed show.
		if (ready) {
			if (externalController != null) {
				// The configuration's token is handed to the handler before display; the
				// configuration is updated only afterwards.
				mHandler.setCurrentToken(bannerConfiguration.getToken());
				externalController.showBanner();
			} else {
				AdsLogger.Log("Time FSB stopped");
				mHandler.setCurrentToken(bannerConfiguration.getToken());
				fullScreenMraid.show();
				mHandler.registerImpression();
			}
			bannerConfiguration.update(mActivity);
			ready = false;
			// Back to INITIAL so the next load request fetches a new ad instead of reusing this
			// one.
			fullScreenState = FullScreenState.INITIAL;
		}
		if (showAfterInterval != null) {
			showAfterInterval.removeCallbacks(runnableDelay);
		}
	}

	public void setFullScreenBannerViewListener(
			IFullScreenBannerViewListener fullScreenBannerViewListener) {
		this.fullScreenBannerViewListener = fullScreenBannerViewListener;
	}

	@Deprecated
	public void setPlaceId(String placeId) {
		if (placeId == null) {
			throw new IllegalArgumentException("Parameter placeId can't be null");
		}
		bannerConfiguration.setBannerId(placeId);
	}

	/**
	 * Tries the external network at currentIndex. Every failure path goes on through
	 * onNextExternalBanner, which either moves to the next entry or ends the load.
	 */
	private void onExternalBanner(final BannerResponse response) {
		if (externalController != null) {
			// The previous controller is only dropped; no method is called on it.
			externalController = null;
		}
		// A null controller means no controller is made for this entry, so the chain moves
		// straight to the next one.
		externalController = ExternalBannerFactory.createFullScreenBannerController(mActivity, response.externalBannerInfo[currentIndex], bannerConfiguration);
		if (externalController == null) {
			AdsLogger.Log("BannerFactory returned null.");
			onNextExternalBanner(response);
		} else {
			bannerConfiguration.update(mActivity);
			externalController.loadBanner(new ExternalFullscreenAdListener() {
				@Override
				public void onReceiveAd() {
					// A successful load turns off the configuration's retry flag.
					bannerConfiguration.setRetryGet(false);
					startTimerForDelay(response);
					ready = true;
					mHandler.registerExternalReport(
							response.externalBannerInfo[currentIndex].getNetwork(),
							ExternalBannerStatus.OK);
					if (fullScreenBannerViewListener != null) {
						fullScreenBannerViewListener.onBannerLoaded();
					}
					fullScreenState = FullScreenState.LOADED;
					timeOfLoading = System.currentTimeMillis();
				}

				@Override
				public void onFailedToReceiveAd() {
					mHandler.registerExternalReport(
							response.externalBannerInfo[currentIndex].getNetwork(),
							ExternalBannerStatus.ERROR);
					onNextExternalBanner(response);
				}

				@Override
				public void onClick() {
					mHandler.registerClick(
							response.externalBannerInfo[currentIndex].getNetwork());
					if (fullScreenBannerViewListener != null) {
						fullScreenBannerViewListener.onBannerClick();
					}
				}

				@Override
				public void onClose() {
					if (fullScreenBannerViewListener != null) {
						fullScreenBannerViewListener.onBannerClose();
					}
					// After a close the handler thread is stopped; the next load creates a new one
					// through startHandler.
					fullScreenState = FullScreenState.INITIAL;
					currentIndex = 0;
					mHandler.stop();
				}

				@Override
				public void onShow() {
					mHandler.registerImpression(
							response.externalBannerInfo[currentIndex].getNetwork());
					fullScreenState = FullScreenState.INITIAL;
				}


			});
		}
	}



	/**
	 * Also used when the factory has no controller for the current entry.
	 */
	private void onNextExternalBanner(BannerResponse response) {
		// Example: with 3 entries and currentIndex 2, 3 < 3 is false, so the chain either restarts
		// through retryGet or ends in an error.
		if (currentIndex + 1 < response.externalBannerInfo.length) {
			currentIndex++;
			onExternalBanner(response);
		} else if (response.retryGet) {
			// The state must be INITIAL first, or loadAndShowWithDelay would ignore the request
			// while LOADING; the retry keeps the original show and delay flags and starts again at
			// index 0.
			fullScreenState = FullScreenState.INITIAL;
			currentIndex = 0;
			loadAndShowWithDelay(show, delay);
		} else {
			onErrorResponse(response);
			currentIndex = 0;
		}
	}

	MRAIDInterstitialListener mraidInterstitialListener
			= new MRAIDInterstitialListener() {

		/**
		 * An ad is loaded and ready to be displayed
		 */
		public void mraidInterstitialLoaded(MRAIDInterstitial interstitial) {
			// lastBannerResponse was stored by onEvvaVoBanner before the interstitial was created,
			// so its showInterval is available here.
			startTimerForDelay(lastBannerResponse);
			ready = true;
			if (fullScreenBannerViewListener != null) {
				fullScreenBannerViewListener.onBannerLoaded();
			}
			bannerWasClicked = false;
			fullScreenState = FullScreenState.LOADED;
			timeOfLoading = System.currentTimeMillis();
			bannerConfiguration.setRetryGet(false);
			AdsLogger.Log("******  mraidInterstitialLoaded ******");
		}

		public void mraidInterstitialShow(MRAIDInterstitial interstitial) {
			fullScreenState = FullScreenState.INITIAL;
			AdsLogger.Log("******  mraidInterstitialShow ******");
		}

		public void mraidInterstitialHide(MRAIDInterstitial interstitial) {
			if (fullScreenBannerViewListener != null) {
				fullScreenBannerViewListener.onBannerClose();
			}
			fullScreenState = FullScreenState.INITIAL;
			AdsLogger.Log("******  mraidInterstitialHide ******");
		}
	};

	/**
	 * Marks the banner ready and LOADED as soon as the interstitial is created; the delayed-show
	 * timer starts only when mraidInterstitialLoaded fires.
	 */
	private void onEvvaVoBanner(BannerResponse response) {
		ready = true;
		externalController = null;
		lastBannerResponse = response;
		AdsLogger.Log("Length of banner HTML: " + response.banner.getHtml().length());
		fullScreenMraid = new MRAIDInterstitial(mActivity, null, response.banner.getHtml(),
				supportedNativeFeatures, mraidInterstitialListener, mraidNativeFeatureListener);
		fullScreenState = FullScreenState.LOADED;
		timeOfLoading = System.currentTimeMillis();
	}


	private void startHandler() {
		// One handler thread per banner; later loads reuse it until it is stopped.
		if (mHandler == null || mHandler.isStopped()) {
			// The thread name carries the activity's task id.
			HandlerThread thread = new HandlerThread(getClass().getSimpleName()
					+ mActivity.getTaskId() + " handler");
			thread.start();
			mHandler = new SeparateHandler(thread.getLooper(), mActivity, bannerConfiguration);
		}
	}

	// BANNER LOAD HANDLER
	private class SeparateHandler extends AbstractSeparateThreadHandler {

		public SeparateHandler(Looper looper, Context context, BannerConfiguration bannerConfiguration) {
			super(looper, context, bannerConfiguration);
		}

		@Override
		void processEvvaVoBannerResponse(final BannerResponse response) {
			// The handler runs on its own thread, so each response is passed to the UI thread
			// before it touches views or shared state.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onEvvaVoBanner(response);
				}
			});
		}

		@Override
		void processExternalBannerResponse(final BannerResponse response) {
			// Without Google Play services no external banner is tried; the load ends as an error.
			if (GooglePlayUtils.isGooglePlayServicesAvailable(mActivity)) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onExternalBanner(response);
					}
				});
			} else {
				processErrorResponse(response);
			}
		}

		@Override
		void processErrorResponse(final BaseResponse response) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onErrorResponse(response);
				}
			});
		}

	}

	private void onErrorResponse(BaseResponse response) {
		if (fullScreenBannerViewListener != null) {
			fullScreenBannerViewListener.onBannerLoadError(response);
		}
		// Returning to INITIAL lets the next load request start at once.
		fullScreenState = FullScreenState.INITIAL;
	}

	private void startTimerForDelay(BaseResponse response) {
		if (showAfterInterval != null) {
			showAfterInterval.removeCallbacks(runnableDelay);
		}

		AdsLogger.Log("timer for delay from " + startLoading + " with show interval " + response.showInterval * TIME_TS_1_S);
		// Remaining wait = start of the load + interval - now. Example: load started at 0, now is
		// 2000, showInterval 5 gives 5000 - 2000 = 3000 ms. With showInterval 1 the result is
		// -1000, so nothing is scheduled.
		long time = (startLoading - System.currentTimeMillis()) + response.showInterval * TIME_TS_1_S;
		AdsLogger.Log("time of waiting " + time);
		// Nothing is scheduled when the load was only a preload; the caller must call showBanner
		// itself.
		if (show) {
			if (delay) {
				// An interval of 0 means show at once, even if loading took long.
				if (response.showInterval == 0) {
					showAfterInterval.post(runnableDelay);
				} else {
					if (time > 0) {
						showAfterInterval.postDelayed(runnableDelay, time);
					} else {
						AdsLogger.Log("Banner isn't valid. Time for showing is out.");
					}
				}
			} else {
				showAfterInterval.post(runnableDelay);
			}
		}
	}

	private Runnable runnableDelay = new Runnable() {
		@Override
		public void run() {
			// The ready check skips the show when an earlier showBanner already used this ad or a
			// new load has cleared the flag.
			if (isReady()) {
				showBanner();
				showAfterInterval.removeCallbacks(this);
			}
		}
	};
}
