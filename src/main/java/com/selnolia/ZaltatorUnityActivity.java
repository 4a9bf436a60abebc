/*
 * Passes each lifecycle callback and activity results to ZaltatorSDK, and lets the shared
 * UnityZaltatorListener send messages to Unity only while the activity is resumed. Notification
 * data is held in a Bundle that is saved in onSaveInstanceState and restored in onCreate. mContext
 * points statically to the most recently created instance.
 */
package com.selnolia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prime31.UnityPlayerNativeActivity;
import com.zaltator.api.ZaltatorSDK;
import com.zaltator.unity.adapter.IZaltatorUnityActivity;
import com.zaltator.unity.adapter.UnityZaltatorListener;

/**
 * Base activity that forwards lifecycle events to ZaltatorSDK and keeps notification data across
 * recreation.
 */
public class ZaltatorUnityActivity extends UnityPlayerNativeActivity implements
		IZaltatorUnityActivity {

	private static final String SAVED_STATE_NOTIFICATION_DATA = "notification_data";

	private Bundle mNotificationData = null;
	private UnityZaltatorListener mZaltatorListener = null;
	public static Context mContext;

	@Override
	public Bundle getNotificationData() {
		return mNotificationData;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the SDK reports as handled stop here. All others go to the superclass.
		if (ZaltatorSDK.handleActivityResult(this, requestCode, resultCode, data)) {  
	    } else {  
	        super.onActivityResult(requestCode, resultCode, data);
	    }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start has no saved state, so mNotificationData stays null until
		// setNotificationData is called.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(SAVED_STATE_NOTIFICATION_DATA)) {
				mNotificationData = savedInstanceState
						.getParcelable(SAVED_STATE_NOTIFICATION_DATA);
			}
		}

		// The listener is a shared singleton. This activity registers itself only after
		// ZaltatorSDK.onCreate.
		mZaltatorListener = UnityZaltatorListener.instance();
		ZaltatorSDK.onCreate(this, mZaltatorListener);
		mZaltatorListener.setZaltatorUnityActivity(this);
		// This overwrites any earlier instance, so mContext always refers to the activity created
		// last.
		mContext = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ZaltatorSDK.onDestroy(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZaltatorSDK.onNewIntent(this, intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		ZaltatorSDK.onPause(this);
		// Unity messages are blocked from onPause until the next onResume turns them back on.
		UnityZaltatorListener.instance().setIsAllowedToSendUnityMessages(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		ZaltatorSDK.onResume(this);
		UnityZaltatorListener.instance().setIsAllowedToSendUnityMessages(true);
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The data is stored even when null, so after recreation containsKey succeeds and restores
		// null.
		state.putParcelable(SAVED_STATE_NOTIFICATION_DATA, mNotificationData);
		super.onSaveInstanceState(state);
	}

	@Override
	public void setNotificationData(Bundle data) {
		mNotificationData = data;
	}
}
