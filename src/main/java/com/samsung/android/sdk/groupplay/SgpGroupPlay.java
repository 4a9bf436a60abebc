package com.samsung.android.sdk.groupplay;

import android.content.Intent;
import android.util.Log;

/**
 * <p>
 * The GroupPlay class allows a third-party application to use the Group Play
 * service.
 * </p>
 * <p>
 * <b><i>How to Start the Group Play Service</i></b></br> There are two ways to
 * start the Group Play service:
 * </p>
 * <p>
 * The first way is to start the actual activity of the Group Play service that
 * appears on screen:
 * </p>
 *
 * <pre>
 * <code>
 * if( sgpGroupPlay.runGroupPlay() ) {
 *   // Success
 * } else {
 *   // Fail
 * }
 * </code>
 * </pre>
 *
 * <p>
 * The second way is to directly start the Group Play service without the actual
 * activity:
 * </p>
 *
 * <pre>
 * <code>
 * // Create an object
 * private Context mContext;
 * private Sgp mSgp;
 * private SgpGroupPlay sgpGroupPlay;
 *
 * ...
 *
 * // Create a real object
 * mSgp = new Sgp();
 * try {
 *   mSgp.initialize(mContext);
 * } catch (SsdkUnsupportedException e) {
 * } catch (IllegalArgumentException e) {
 * }
 *
 * sgpGroupPlay = new SgpGroupPlay(null);
 * sgpGroupPlay.start();
 * </code>
 * </pre>
 * <p>
 * <i><b>How to check the status of Group Play</b></i></br> There are two ways
 * to check the status of Group Play. </p>
 * <p>
 * The first way is to use SgpGroupPlay.STATUS_<status>:
 * </p>
 *
 * <pre>
 * <code>
 * int status = sgpGroupPlay.getGroupPlayStatus();
 * switch( status ) {
 *   case SgpGroupPlay.STATUS_HAS_SESSION_AS_HOST :
 *     break; // Host
 *   case SgpGroupPlay.STATUS_HAS_SESSION_AS_CLIENT :
 *     break; // Client
 *   case SgpGroupPlay.STATUS_NO_SESSION :
 *     break; // No session
 * }
 * </code>
 * </pre>
 *
 * <p>
 * The second way is to use SgpGroupPlay.hasSession():
 * </p>
 *
 * <pre>
 * <code>
 * if( sgpGroupPlay.hasSession() ) {
 *   // The session exists. Refer to the first way to determine the detailed status.
 * } else {
 *   // No session
 * }
 * </code>
 * </pre>
 *
 * <p>
 * <i><b>How to Set In-Game Mode</b></i></br> While the Group Play service is
 * running, you can tell it whether the user is playing a game.
 * The method is as follows: </p>
 *
 * <pre>
 * <code>
 * // To gamer.
 * if( sgpGroupPlay.setParticipantInfo(true) ) {
 *   // Success
 * } else {
 *   // Fail
 * }
 *
 * // To player.
 * if( sgpGroupPlay.setParticipantInfo(false) ) {
 *   // Success
 * } else {
 *   // Fail
 * }
 * </code>
 * </pre>
 */
public class SgpGroupPlay {

  private final String TAG = SgpGroupPlay.class.getName();

  /**
   * The status of the Group Play service: No status
   */
  public static final int STATUS_UNKNOWN = 0;
  /**
   * The status of the Group Play service: No session
   */
  public static final int STATUS_NO_SESSION = 1;
  /**
   * The status of the Group Play service: Session exists as host.
   */
  public static final int STATUS_HAS_SESSION_AS_HOST = 2;
  /**
   * The status of the Group Play service: Session exists as client.
   */
  public static final int STATUS_HAS_SESSION_AS_CLIENT = 3;

  private final SgpConnectionStatusListener mConnectionStatusListener;
  private boolean bSgpGroupPlayInit = false;

  /**
   * Thrown when SgroupplayCore.getInstance returns null for the stored context.
   */
  public class ServiceDisconnectedException extends RuntimeException {
    private ServiceDisconnectedException() {
      super("Core was not ready. maybe null");
    }

    private ServiceDisconnectedException(String message) {
      super(message);
    }
  }

  /**
   * <p>
   * An interface used as a callback if the Group Play service is "connected" or
   * "disconnected" to the user application.
   * </p>
   */
  public interface SgpConnectionStatusListener {
    /**
     * This is called when the application is connected to the Group Play
     * service.
     */
    public void onConnected(SgpGroupPlay provider);

    /**
     * This is called when the application is disconnected
     * from the Group Play service.
     */
    public void onDisconnected();
  }

  /**
   * <p>
   * The constructor for the GroupPlay object.
   * </p>
   */
  public SgpGroupPlay() {
    this(null);
  }

  /**
   * listener may be null; the connect and disconnect callbacks are then skipped.
   */
  public SgpGroupPlay(SgpConnectionStatusListener listener) {
    Log.d(TAG, "[SgpGroupPlay]");
    mConnectionStatusListener = listener;
  }

  /**
   * Requires start() to have run, otherwise IllegalStateException. Binding completes later, so
   * until the service connects this returns STATUS_UNKNOWN rather than throwing.
   */
  public int getGroupPlayStatus() throws IllegalStateException, ServiceDisconnectedException {
    Log.d(TAG, "[getGroupPlayStatus]");

    if (bSgpGroupPlayInit == false) {
      Log.e(TAG, "[getGroupPlayStatus] SgpGroupPlay is not initialized.");
      throw new IllegalStateException("initialization is not completed..");
    }

    if (SgroupplayCore.getInstance(Sgp.mContext) == null) {
      Log.e(TAG, "[getGroupPlayStatus] Group Play service is not connected.");
      throw new ServiceDisconnectedException();
    }

    return SgroupplayCore.getInstance(Sgp.mContext).getGroupPlayStatus();
  }

  /**
   * Same preconditions as getGroupPlayStatus. A failed session query is logged and the same
   * RuntimeException is rethrown, so callers must handle it.
   */
  public boolean hasSession() throws IllegalStateException, ServiceDisconnectedException {
    Log.d(TAG, "[hasSession]");

    if (bSgpGroupPlayInit == false) {
      Log.e(TAG, "[hasSession] SgpGroupPlay is not initialized.");
      throw new IllegalStateException("initialization is not completed..");
    }

    if (SgroupplayCore.getInstance(Sgp.mContext) == null) {
      Log.e(TAG, "[hasSession] Group Play service is not connected.");
      throw new ServiceDisconnectedException();
    }

    try {
      return SgroupplayCore.getInstance(Sgp.mContext).hasSession();
    } catch (RuntimeException e) {
      Log.e(TAG, "[hasSession] Group Play's session information is unknown.");
      throw e;
    }
  }

  /**
   * Called from SgroupplayCore's ServiceConnection callbacks. Only the SgpGroupPlay passed when
   * the core singleton was first created receives them.
   */
  void onServiceConnected() {
    Log.d(TAG, "[onServiceConnected]");
    if (mConnectionStatusListener != null)
      mConnectionStatusListener.onConnected(this);
  }

  void onServiceDisconnected() {
    Log.d(TAG, "[onServiceDisconnected]");
    if (mConnectionStatusListener != null)
      mConnectionStatusListener.onDisconnected();
  }

  /**
   * Needs only Sgp.initialize, not start(). Any failure to launch, such as no activity for the
   * action, is logged and returned as false.
   */
  public boolean runGroupPlay() throws IllegalStateException {
    Log.d(TAG, "[runGroupPlay]");
    boolean bResult = false;

    if (Sgp.bSgpInit == false) {
      Log.e(TAG, "[runGroupPlay] Sgp is not initialized.");
      throw new IllegalStateException("Sgp initialization is not completed..");
    }

    try {
      Intent intent = new Intent(SgroupplayCore.INTENT_GP_FOR_EXTERNAL);
      // The next action carries the caller's package name. addExtraIntent also sets
      // FLAG_ACTIVITY_NEW_TASK, which starting an activity from a non-Activity context requires.
      SgroupplayCore.addExtraIntent(intent, SgroupplayCore.TYPE_DEFAULT, Sgp.mContext.getPackageName());
      Sgp.mContext.startActivity(intent);
      bResult = true;
    } catch (Exception e) {
      Log.e(TAG, "[runGroupPlay] " + e.getMessage());
    }

    return bResult;
  }

  /**
   * Unlike SgroupplayCore.setParticipantInfo, this broadcasts without checking that Group Play is
   * running or has a session. true means only that sendBroadcast did not throw.
   */
  public boolean setParticipantInfo(boolean isGamer) throws IllegalStateException {
    Log.d(TAG, "[setParticipantInfo]");
    boolean bResult = false;

    if (Sgp.bSgpInit == false) {
      Log.e(TAG, "[setParticipantInfo] Sgp is not initialized.");
      throw new IllegalStateException("Sgp initialization is not completed..");
    }

    try {
      String ACTION = "";
      if (isGamer == true) {
        ACTION = SgroupplayCore.GAME_ACTION_GAMER_JOINED;  // Gamer
      } else {
        ACTION = SgroupplayCore.GAME_ACTION_GAMER_LEFT;  // Player
      }

      Intent intent = new Intent(ACTION);
      // Limits delivery to the Group Play package.
      intent.setPackage(SgroupplayCore.GP_PACKAGE_NAME);
      intent.putExtra(SgroupplayCore.GAME_ACTION_EXTRA_GAME_NAME, Sgp.mContext.getApplicationInfo().packageName);
      Sgp.mContext.sendBroadcast(intent);
      bResult = true;
    } catch (Exception e) {
      Log.e(TAG, "[setParticipantInfo] error : " + e.getMessage());
    }

    return bResult;
  }

  /**
   * The first call creates and binds the core singleton with this instance as callback target.
   * Later calls, from any instance, reuse it and register nothing. The flag is set before the bind
   * has connected.
   */
  public void start() {
    if (Sgp.bSgpInit == false) {
      Log.e(TAG, "[start] Sgp is not initialized");
      throw new IllegalStateException("Sgp is not initialized");
    }
    SgroupplayCore.getInstance(Sgp.mContext, this);
    bSgpGroupPlayInit = true;
  }
}
