package com.samsung.android.sdk.groupplay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

import com.samsung.groupcast.service.IGroupPlayState;

/**
 * <p>
 * The GMSDK Core class is the core class, which has methods to control Group
 * Play. </p>
 * @hide
 */
class SgroupplayCore implements ServiceConnection {

  private static final String TAG = SgroupplayCore.class.getName();

  static final String GP_PACKAGE_NAME = "com.samsung.groupcast";

  /**
   * A Wi-Fi address equal to this is treated as host in getGroupPlayStatus. getWifiIP also returns
   * it when the station has no address.
   */
  static final String WIFI_AP_HOST_IP = "192.168.43.1";

  /**
   * <p>
   * Type value for the create room.
   * </p>
   */
  static final int TYPE_CREATE = 1;

  /**
   * <p>
   * Type value for the join room.
   * </p>
   */
  static final int TYPE_JOIN = 2;

  /**
   * <p>
   * Default type value.
   * </p>
   */
  static final int TYPE_DEFAULT = 0;

  static final String KEY_TYPE = "APPLICATION_INTERFACE_TYPE";
  static final String KEY_NEXT_ACTION = "APPLICATION_INTERFACE_NEXT_ACTION";
  private static final String KEY_IS_START_FROM_GPSDK = "APPLICATION_INTERFACE_IS_START_FROM_GPSDK";
  static final String INTENT_GP_FOR_EXTERNAL = "com.samsung.groupcast.action.SEND_GPSDK";
  static final String GAME_ACTION_GAMER_JOINED = "GROUPPLAY GAMER JOINED";
  static final String GAME_ACTION_GAMER_LEFT = "GROUPPLAY GAMER LEFT";
  static final String GAME_ACTION_EXTRA_GAME_NAME = "GAME NAME";

  static final String GP_STATE_SERVICE = "com.samsung.groupcast.service.GroupPlayState";

  /**
   * Process-wide singleton. Its context and SgpGroupPlay are fixed by whichever getInstance call
   * created it.
   */
  private static SgroupplayCore mGPSDK = null;
  private final Context mContext;
  private IGroupPlayState mState;
  private SgpGroupPlay mSgpGroupPlay;

  /**
   * <p>
   * Appends extra data to an intent.
   * </p>
   *
   * @param intent
   *          Intent
   * @param type
   *          Type value
   * @param nextAction
   *          Next action value passed to Group Play
   */
  static void addExtraIntent(Intent intent, int type, String nextAction) {
    Log.d(TAG, "[addExtraIntent] - Type : " + type + ", NextAction : " + nextAction);
    // Marks the launch as coming from this SDK.
    intent.putExtra(KEY_IS_START_FROM_GPSDK, true);
    intent.putExtra(KEY_TYPE, type);
    intent.putExtra(KEY_NEXT_ACTION, nextAction);
    // setFlags replaces any flags already on the intent. NEW_TASK is required when the activity is
    // started from a non-Activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  private SgroupplayCore(Context mContext, SgpGroupPlay sgpGroupPlay) {
    Log.d(TAG, "[SgroupplayCore]");
    this.mContext = mContext;
    this.mSgpGroupPlay = sgpGroupPlay;
  }

  /**
   * <p>
   * Binds the Group Play service.
   * </p>
   *
   * @return Bind result.
   */
  private boolean bind() {
    Log.d(TAG, "[bind]");
    Intent intent = new Intent(GP_STATE_SERVICE);
    intent.setPackage(GP_PACKAGE_NAME);
    // The intent names the action and Group Play's package. BIND_AUTO_CREATE starts the service if
    // needed. A false result means the bind failed and mState stays null.
    return this.mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
  }

  /**
   * <p>
   * Gets GMSDK instance.
   * </p>
   *
   * @param mContext
   *          Application context from the parent application
   * @return an instance of GMSDK.
   */
  static synchronized SgroupplayCore getInstance(Context mContext) {
    return getInstance(mContext, null);
  }

  /**
   * <p>
   * Gets GMSDK instance.
   * </p>
   *
   * @param mContext
   *          Application context from the parent application
   * @return an instance of GMSDK.
   */
  static synchronized SgroupplayCore getInstance(Context mContext, SgpGroupPlay sgpGroupPlay) {
    Log.d(TAG, "[getInstance]");
    // Once the instance exists, later arguments are ignored, including a different context or
    // SgpGroupPlay. An Activity context returns null and creates nothing, so a later call can
    // still create it.
    if (mGPSDK == null) {
      if (mContext instanceof Activity) {
        Log.e(TAG, "[getInstance] : Context is not Application Context");
        return null;
      }

      mGPSDK = new SgroupplayCore(mContext, sgpGroupPlay);
      // The bind result is not checked, so mState stays null until onServiceConnected runs.
      mGPSDK.init();
    }

    return mGPSDK;
  }

  /**
   * <p>
   * Gets IP address assigned in a Wi-Fi interface.
   * </p>
   *
   * @return IP address of a Wi-Fi interface.
   */
  private String getWifiIP() {
    Log.d(TAG, "[getWifiIP]");
    WifiManager wifiManager = (WifiManager) this.mContext.getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    int addr = wifiInfo.getIpAddress();

    // An address of 0 means no IPv4 address on the station interface. It is mapped to the hotspot
    // address and therefore counts as host.
    if (addr == 0)
      return WIFI_AP_HOST_IP; // Wifi AP Host

    return intToIP(addr);
  }

  /**
   * <p>
   * Initializes binding.
   * </p>
   *
   * @return Init result.
   */
  private boolean init() {
    Log.d(TAG, "[init]");
    boolean bResult = false;

    if (mState == null)
      bResult = bind();
    else
      bResult = true;

    return bResult;
  }

  /**
   * <p>
   * Converts IP address in integer to IP address in text.
   * </p>
   *
   * @param ip
   *          IP address in integer.
   * @return IP address in text.
   */
  private String intToIP(int ip) {
    return new StringBuilder().append((ip & 0xff)).append(".").append((ip >> 8) & 0xff).append(".")
        .append((ip >> 16) & 0xff).append(".").append((ip >> 24) & 0xff).toString();
  }

  /**
   * <p>
   * Checks whether Group Play is running or not.
   * </p>
   *
   * @return Checks result.
   */
  private boolean isGroupPlayRunning() {
    Log.d(TAG, "[isGroupPlayRunning]");

    ActivityManager activityManager = (ActivityManager) this.mContext
        .getSystemService(Context.ACTIVITY_SERVICE);
    // Asks for every task visible to the caller. A task whose base activity belongs to Group Play
    // counts as running, whatever activity is on top.
    List<RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

    for (RunningTaskInfo task : tasks) {
      if (task.baseActivity.getPackageName().equals(GP_PACKAGE_NAME)) {
        Log.d(TAG, "[isGroupPlayRunning] Found GroupPlay task - id : " + task.id + ", TopActivity : "
            + task.topActivity);
        Log.d(TAG, "[isGroupPlayRunning] running");
        return true;
      }
    }

    Log.d(TAG, "[isGroupPlayRunning] not running");
    return false;
  }

  /**
   * <p>
   * Terminates binding.
   * </p>
   */
  private void terminate() {
    Log.d(TAG, "[terminate]");
    // mState is cleared after unbinding so later calls see the service as unavailable.
    if (this.mContext != null) {
      unbind();
      mState = null;
    }
  }

  /**
   * <p>
   * Unbinds the Group Play service.
   * </p>
   */
  private void unbind() {
    Log.d(TAG, "[unbind]");
    this.mContext.unbindService(this);
  }

  @Override
  protected void finalize() {
    Log.e(TAG, "[finalize]");
    terminate();
  }

  /**
   * <p>
   * Gets the status of Group Play.
   * </p>
   *
   * @return Status code. Please refer to the SgpGroupPlay.STATUS_*.
   */
  int getGroupPlayStatus() {
    Log.d(TAG, "[getGroupPlayStatus]");
    int result = SgpGroupPlay.STATUS_UNKNOWN;

    // Returns STATUS_UNKNOWN while unbound or when the remote call throws. Session and role are
    // reported only when mState answers.
    if (mState == null) {
      Log.e(TAG, "[getGroupPlayStatus] initialization is not completed");
    } else {
      try {
        if (mState.hasSession()) {
          // Host versus client is inferred from the local Wi-Fi address alone.
          String ip = getWifiIP();
          if (ip == null) {
            Log.e(TAG, "[getGroupPlayStatus] has session. But can't discriminate host or client");
          } else if (ip.equals(WIFI_AP_HOST_IP)) {
            Log.d(TAG, "[getGroupPlayStatus] host");
            result = SgpGroupPlay.STATUS_HAS_SESSION_AS_HOST;
          } else {
            Log.d(TAG, "[getGroupPlayStatus] client");
            result = SgpGroupPlay.STATUS_HAS_SESSION_AS_CLIENT;
          }
        } else {
          result = SgpGroupPlay.STATUS_NO_SESSION;
        }
      } catch (Exception e) {
        Log.e(TAG, "[getGroupPlayStatus] " + e.getMessage());
      }
    }

    return result;
  }

  /**
   * <p>
   * Gets whether Group Play has a session.
   * </p>
   *
   * @return Has session or not.
   * @throws RuntimeException
   */
  boolean hasSession() {
    Log.d(TAG, "[hasSession]");

    if (mState == null) {
      Log.e(TAG, "[hasSession] initialization is not completed");
    }

    // Any failure of the remote call surfaces as a RuntimeException with a fixed message; the
    // original exception is only logged.
    try {
      if (mState.hasSession() == true) {
        Log.d(TAG, "[hasSession] has session");
        return true;
      } else {
        Log.d(TAG, "[hasSession] has not session");
        return false;
      }
    } catch (Exception e) {
      Log.e(TAG, "[hasSession] " + e.getMessage());
      throw new RuntimeException("Group Play's session information is unknown.");
    }
  }

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    Log.d(TAG, "[onServiceConnected]");
    // mState is set before the listener is told, so status queries made from onConnected already
    // see the service.
    mState = IGroupPlayState.Stub.asInterface(service);
    if( mSgpGroupPlay != null)
      mSgpGroupPlay.onServiceConnected();
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    Log.d(TAG, "[onServiceDisconnected]");
    // Clearing mState first makes init() call bind() again, so the core tries to reconnect by
    // itself.
    mState = null;
    mGPSDK.init();
    if( mSgpGroupPlay != null)
      mSgpGroupPlay.onServiceDisconnected();
  }

  /**
   * <p>
   * Executes Group Play.
   * </p>
   *
   * @return Execution result.
   */
  boolean runGroupPlay() {
    Log.d(TAG, "[runGroupPlay]");
    boolean bResult = false;

    try {
      Intent intent = new Intent(INTENT_GP_FOR_EXTERNAL);
      addExtraIntent(intent, TYPE_DEFAULT, mContext.getPackageName());
      this.mContext.startActivity(intent);
      bResult = true;
    } catch (Exception e) {
      Log.e(TAG, "[runGroupPlay] " + e.getMessage());
    }

    return bResult;
  }

  /**
   * <p>
   * Notifies Group Play whether the player of this application has joined or
   * left.
   * </p>
   *
   * @param bJoined
   *          Join or leave
   * @return Notification result.
   */
  boolean setParticipantInfo(boolean bJoined) {
    Log.d(TAG, "[setParticipantInfo]");
    boolean bResult = false;

    if (this.mContext == null) {
      Log.e(TAG, "[setParticipantInfo] Context is null");
    } else if (isGroupPlayRunning() && hasSession()) {
      try {
        String ACTION = "";
        if (bJoined) {
          ACTION = GAME_ACTION_GAMER_JOINED;
        } else {
          ACTION = GAME_ACTION_GAMER_LEFT;
        }

        Intent intent = new Intent(ACTION);
        intent.setPackage(GP_PACKAGE_NAME);
        intent.putExtra(GAME_ACTION_EXTRA_GAME_NAME, this.mContext.getApplicationInfo().packageName);
        this.mContext.sendBroadcast(intent);
        bResult = true;
      } catch (Exception e) {
        Log.e(TAG, "[setParticipantInfo] error : " + e.getMessage());
      }
    }

    return bResult;
  }
}
