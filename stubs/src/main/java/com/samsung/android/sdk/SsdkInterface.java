// Stand-in for Samsung's SDK base (com.samsung.android.sdk): the interface each Samsung SDK's entry class implements.
package com.samsung.android.sdk;

import android.content.Context;

public interface SsdkInterface {
    int getVersionCode();

    String getVersionName();

    void initialize(Context context) throws SsdkUnsupportedException;

    boolean isFeatureEnabled(int type);
}
