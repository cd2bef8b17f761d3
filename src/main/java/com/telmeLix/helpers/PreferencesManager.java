/*
 * Reads and writes string values in the app's private shared preferences file, which is named
 * after the package, through one shared instance created on first use.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.SharedPreferences;

// String values kept in the app's shared preferences
public class PreferencesManager {
    private static PreferencesManager ourInstance = null;
    private Context mContext;

    public static PreferencesManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new PreferencesManager();
        }
        // Rebound on every call, so the instance always uses the latest caller's application
        // context rather than an activity context.
        ourInstance.mContext = context.getApplicationContext();
        return ourInstance;
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void setStringValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
