package com.zaltator.entities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Ids of the SDK's entities. */
public class Id {

    private static final String PREFERENCES_NAME = "zaltator_id";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    /** An id made on the first call of an installation and kept in the app's preferences. */
    public static synchronized String installationId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_INSTALLATION_ID, id).commit();
        }

        return id;
    }
}
