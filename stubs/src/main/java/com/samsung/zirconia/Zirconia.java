// Stand-in for Samsung's Zirconia licence library and the licence server it asks (not served):
// it holds no licence and the server always refuses, so each check ends, on the main thread,
// in licenseCheckedAsInvalid.
package com.samsung.zirconia;

import android.content.Context;
import android.os.Handler;

public class Zirconia {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_LICENSE_REFUSED = 1;

    private final Handler handler;
    private LicenseCheckListener listener;
    private boolean working;
    private int error = ERROR_NONE;

    public Zirconia(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setLicenseCheckListener(LicenseCheckListener listener) {
        this.listener = listener;
    }

    public void checkLicense(boolean showDialog, boolean skipByPermission) {
        working = true;
        handler.post(new Runnable() {
            public void run() {
                working = false;
                error = ERROR_LICENSE_REFUSED;
                if (listener != null) {
                    listener.licenseCheckedAsInvalid();
                }
            }
        });
    }

    public boolean isWorking() {
        return working;
    }

    public int getError() {
        return error;
    }

    /** There is no stored licence to delete. */
    public boolean deleteLicense() {
        return false;
    }
}
