package com.samsung.android.sdk.groupplay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;

/**
 * <p>
 * The main class that allows third-party applications to check information such
 * as the version of the GMSDK, whether a specific function is available, etc.
 * </p>
 * <p>
 * <b><i>How to Initialize Sgp</i></b></br> The Sgp is initialized as shown
 * below. </p>
 *
 * <pre>
 * <code>
 * private Context mContext;
 * private Sgp mSgp;
 *
 * ...
 *
 * mSgp = new Sgp();
 * try {
 *   mSgp.initialize(mContext);
 * } catch (SsdkUnsupportedException e) {
 *   if( e.getType() == SsdkUnsupportedException.VENDOR_NOT_SUPPORTED ) {
 *   } else if( e.getType() == SsdkUnsupportedException.DEVICE_NOT_SUPPORTED ) {
 *   }
 * } catch (IllegalArgumentException e) {
 * }
 * </code>
 * </pre>
 */
public class Sgp implements SsdkInterface {

  /**
   * Logging tag for every message from this class.
   */
  private final String TAG = Sgp.class.getName();

  /**
   * @hide
   */
  static Context mContext = null;
  /**
   * Static, so shared by every Sgp and SgpGroupPlay instance. It is set only at the end of a fully
   * successful initialize and never cleared here.
   */
  static boolean bSgpInit = false;

  /**
   * The installed Group Play versionCode must be at least this value. The version name below only
   * feeds the error message.
   */
  private final int SUPPORTED_MIN_GP_VERSION_CODE = 2001001;
  private final String SUPPORTED_MIN_GP_VERSION_NAME = "2.1";
  private final String GROUP_PLAY_PACKAGE_NAME = "com.samsung.groupcast";

  public Sgp() {
    Log.d(TAG, "[Sgp]");
  }

  @Override
  public int getVersionCode() {
    Log.d(TAG, "[getVersionCode] 10100");
    // SDK version reported as code 10100 with name "1.0.100"; keep the two in step.
    return 10100;
  }

  @Override
  public String getVersionName() {
    Log.d(TAG, "[getVersionName] 1.0.100");
    return "1.0.100";
  }

  /**
   * <p>
   * Initializes the GMSDK. Also, you can check whether the device is a Samsung
   * device and whether Group Play is installed.
   * </p>
   *
   * <p>
   * Throw IllegalArgumentException. If
   *
   * - The mContext is null in case of SdkContext. - The mContext is instance of
   * Activity in case of SdkContext.
   * </p>
   *
   * @param mContext
   *          Application context from the parent application
   * @see SsdkVendorCheck
   * @exception SsdkUnsupportedException
   * @exception IllegalArgumentException
   */
  @Override
  public void initialize(Context mContext) throws SsdkUnsupportedException {
    Log.d(TAG, "[initialize]");

    // The vendor check runs before the argument checks. On a non-Samsung device even a null
    // context yields VENDOR_NOT_SUPPORTED, not IllegalArgumentException.
    if (!SsdkVendorCheck.isSamsungDevice()) {
      Log.e(TAG, "[initialize] this devices is not Samsung device.");
      throw new SsdkUnsupportedException("this devices is not Samsung device.",
          SsdkUnsupportedException.VENDOR_NOT_SUPPORTED);
    }

    if (mContext == null) {
      Log.e(TAG, "[initialize] illegal argument : null");
      throw new IllegalArgumentException("Illegal argument : null");
    }

    // The context is kept in a static field and later passed to SgroupplayCore.getInstance, which
    // returns null for an Activity.
    if (mContext instanceof Activity) {
      Log.e(TAG, "[initialize] illegal argument : Activity Context");
      throw new IllegalArgumentException("Illegal argument : Activity Context");
    }

    // Check installation
    PackageInfo version = null;

    // A missing package is only logged here and reported below as DEVICE_NOT_SUPPORTED.
    try {
      version = mContext.getPackageManager().getPackageInfo(GROUP_PLAY_PACKAGE_NAME, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    if (version == null) {
      Log.e(TAG, "[initialize] Group Play is not installed");
      throw new SsdkUnsupportedException("Group play is not installed.",
          SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    if (version.versionCode < SUPPORTED_MIN_GP_VERSION_CODE) {
      String msg = "The current version of Group Play is " + version.versionName
          + ". The version must be " + SUPPORTED_MIN_GP_VERSION_NAME + " or above.";
      Log.e(TAG, "[initialize] " + msg);
      throw new SsdkUnsupportedException(msg,
          SsdkUnsupportedException.DEVICE_NOT_SUPPORTED);
    }

    // Reached only when every check passed. A failed call leaves any earlier context and flag as
    // they were.
    Sgp.mContext = mContext;
    bSgpInit = true;
  }

  /**
   * Always false, whatever access value is passed.
   */
  @Override
  public boolean isFeatureEnabled(int access) {
    Log.e(TAG, "[isFeatureEnabled] this method is not supported.");
    return false;
  }
}
