// Stand-in for the Zaltator SDK's listener (a billing SDK that isn't served): the callbacks the
// SDK makes to the app.
package com.zaltator.api;

import android.content.Context;
import android.os.Bundle;

public abstract class ZaltatorListener {
    public enum ZaltatorExitCodes {
        USER_CANCELED
    }

    public abstract void generateDeveloperPayload(String transactionId);

    public abstract void grantCredits(String transactionId, String packageId, String developerPayload);

    public abstract void grantSku(String transactionId, String sku, String developerPayload);

    public abstract void onIncomingNotification(Bundle data);

    public abstract void onZaltatorClosed(Context context, ZaltatorExitCodes exitCode, String extraData);
}
