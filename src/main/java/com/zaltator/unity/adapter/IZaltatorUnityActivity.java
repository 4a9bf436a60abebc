package com.zaltator.unity.adapter;

import android.os.Bundle;

/**
 * The activity that hosts Unity and keeps the data of the last incoming notification.
 */
public interface IZaltatorUnityActivity {
    Bundle getNotificationData();

    void setNotificationData(Bundle data);
}
